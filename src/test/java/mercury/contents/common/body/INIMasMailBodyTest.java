/*
 * Checks INIMasMailBody against a base page whose ####OBJECT#### marker receives the body: with
 * EMS_M_SECURE 1 the rendered body goes in unencrypted and the preview returns it alone; otherwise
 * the body and each attachment are sealed under the default id and the recipient password joined
 * by a colon.
 */
package mercury.contents.common.body;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import freemarker20.template.SimpleHash;
import modules.secure.initech.INIMasMailBody;

class INIMasMailBodyTest extends SecureBodyTesting {
	static String base;

	@BeforeAll
	static void init() throws Exception {
		base = file("base.html", "<html>####OBJECT####</html>");
		// init runs once for the class, so every test shares these settings and the same base
		// file.
		INIMasMailBody.init(props("initec.config", "stubs/com/initech/inimas/inisym.properties", "initec.default.id", "ems",
				"default.base.url", base, "initech.charset", "UTF-8"));
	}

	@Test
	void plainBodyAtDefaultMarkerAndPreview() throws Exception {
		SecureMailBody body = body(new INIMasMailBody(), "<p>${NAME}</p>");
		SimpleHash info = hash("EMS_M_SECURE", "1", "NAME", "Kim");
		assertEquals("<html><p>Kim</p></html>", body.getSecureMailBody(info, null, props("SECURE_BASE_TEMPLATE", base)));
		assertEquals("<p>Kim</p>", ((INIMasMailBody) body).getPreViewMailBody(info, null, new Properties()));
	}

	@Test
	void encryptedBodyAndAttachmentInDefaultBase() throws Exception {
		// SECURE_PWD in the schedule names the recipient field that holds the password, here PW
		// with the value secret.
		String out = body(new INIMasMailBody(), "<p>${NAME}</p>", "<p>${NAME} detail</p>")
				.getSecureMailBody(hash("NAME", "Kim", "PW", "secret"), null, props("SECURE_PWD", "PW"));
		assertEquals("<html><div class=\"inimas\">" + sealed("ems:secret", "<p>Kim</p>")
				+ "<div class=\"inimas-files\"><inimas-file name=\"part1.html\">" + sealed("ems:secret", "<p>Kim detail</p>")
				+ "</inimas-file></div></div><p>Open this mail with the INIMas viewer.</p></html>", out);
	}
}
