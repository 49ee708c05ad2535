/*
 * Checks YettieSecureMailBody: the rendered body is sealed with the recipient password, each
 * ATTACHnn file is added as a sealed block named after the file, the shared
 * SECURE_ATTACH_FILE_NAME follows each recipient, and a missing file or an empty password throws.
 */
package mercury.contents.common.body;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import modules.secure.yettie.YettieSecureMailBody;

class YettieSecureMailBodyTest extends SecureBodyTesting {

	@BeforeAll
	static void init() throws Exception {
		YettieSecureMailBody.init(props("config.path", "stubs/com/yettiesoft/vestmail/vestmail.properties", "attach.cnt", "3", "base.charset", "UTF-8"));
	}

	static String make(String... fields) throws Exception {
		// The schedule maps SECURE_PWD to the field of the same name, so the recipient's
		// SECURE_PWD value is the password.
		return body(new YettieSecureMailBody(), "<p>${NAME}</p>").getSecureMailBody(hash(fields), null, props("SECURE_PWD", "SECURE_PWD"));
	}

	@Test
	void bodyWithoutAndWithAttachment() throws Exception {
		String plain = make("NAME", "Kim", "SECURE_PWD", "pw");
		assertTrue(plain.contains(sealed("pw", "<p>Kim</p>")));
		assertFalse(plain.contains("vestmail-file"));
		String attached = make("NAME", "Kim", "SECURE_PWD", "pw", "ATTACH01", file("a.pdf", "PDF"));
		assertTrue(attached.contains(sealed("pw", "<p>Kim</p>")));
		assertTrue(attached.contains("<div class=\"vestmail-file\" name=\"a.pdf\">" + sealed("pw", "PDF") + "</div>"));
	}

	@Test
	void passwordFieldDefaultsAndFileNameIsPerRecipient() throws Exception {
		SecureMailBody body = body(new YettieSecureMailBody(), "<p>${NAME}</p>");
		// With an empty schedule the password still comes from the SECURE_PWD field, so that is
		// the default field name.
		assertTrue(body.getSecureMailBody(hash("NAME", "Lee", "SECURE_PWD", "pw"), null, new Properties()).contains(sealed("pw", "<p>Lee</p>")));
		make("NAME", "Kim", "SECURE_PWD", "pw", "SECURE_FILENAME", "kim.html");
		// SECURE_ATTACH_FILE_NAME is static, so each call overwrites it: a record without
		// SECURE_FILENAME falls back to message.html instead of keeping kim.html.
		assertEquals("kim.html", SecureMailBody.SECURE_ATTACH_FILE_NAME);
		make("NAME", "Lee", "SECURE_PWD", "pw");
		assertEquals("message.html", SecureMailBody.SECURE_ATTACH_FILE_NAME);
	}

	@Test
	void missingFileOrEmptyPasswordEnds() {
		// The path sits in the temp directory but was never written.
		Exception missing = assertThrows(Exception.class, () -> make("NAME", "Kim", "SECURE_PWD", "pw", "ATTACH01", dir + "/none.pdf"));
		assertTrue(missing.getMessage().contains("ATTACH FILE IS NOT FILE"), missing.getMessage());
		Exception noPwd = assertThrows(Exception.class, () -> make("NAME", "Kim", "SECURE_PWD", ""));
		assertEquals("getSecureMailBody pwd is null", noPwd.getMessage());
	}
}
