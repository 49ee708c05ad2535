/*
 * Checks XeiSecureMailBody on a base page with a <------> marker: EMS_M_SECURE 1 puts the plain
 * body in, N gives null, and other records get an enveloped body whose password comes from the PW
 * field by the rules in the case table. An M record with a blank template ends in an error naming
 * the post and message ids.
 */
package mercury.contents.common.body;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import modules.secure.softforum.XeiSecureMailBody;

class XeiSecureMailBodyTest extends SecureBodyTesting {
	static Properties schedule;

	@BeforeAll
	static void init() throws Exception {
		XeiSecureMailBody.init(props("softforum.config", "stubs/xei/conf/xecure.properties", "softforum.template", "stubs/xei/conf/template.html"));
		schedule = props("SECURE_PWD", "PW", "POST_ID", "7", "SECURE_BASE_TEMPLATE", file("base.html", "<html><------></html>"));
	}

	static String make(String template, String... fields) throws Exception {
		return body(new XeiSecureMailBody(), template).getSecureMailBody(hash(fields), null, schedule);
	}

	@Test
	void plainBodyOrNull() throws Exception {
		assertEquals("<html><p>Kim</p></html>", make("<p>${NAME}</p>", "EMS_M_SECURE", "1", "NORMAL_ATTACH_YN", "Y", "NAME", "Kim"));
		assertNull(make("<p>${NAME}</p>", "EMS_M_SECURE", "N", "NAME", "Kim"));
	}

	@Test
	void envelopedUnderPasswordRules() throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(), "AES"));
		String social = Base64.getEncoder().encodeToString(cipher.doFinal("8001019876543".getBytes()));
		// Each pair is the field value, then the expected password: 13 characters keep the last 7,
		// 10 are used whole, and the Base64 AES form is decrypted with the crypto.key set in
		// SecureBodyTesting before its last 7 are taken.
		String[][] cases = { { "8001011234567", "1234567" }, { "1234567890", "1234567890" }, { social, "9876543" } };
		for (String[] c : cases) {
			String out = make("<p>${NAME}</p>", "NAME", "Kim", "PW", c[0]);
			assertTrue(out.startsWith("<html><div class=\"xecure\"><object "), out);
			// The sealed text is the header and the separator exactly as written, followed by the
			// rendered body.
			assertTrue(out.contains("\"" + sealed(c[1], "Content-Type : text/html\n\r\n\r\n<p>Kim</p>") + "\""), c[0]);
		}
	}

	@Test
	void markAnyErrorCodeEnds() {
		Exception e = assertThrows(Exception.class, () -> make(" ", "EMS_M_SECURE", "M", "TMS_M_ID", "3", "PW", "1234567890"));
		assertEquals("[ERROR] MarkAny.[POST_ID]7[post_id/TMS_M_ID]7_3", e.getMessage());
	}
}
