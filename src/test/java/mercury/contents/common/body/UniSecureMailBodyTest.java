/*
 * Checks that UniSecureMailBody.init rejects the licence file with a makeJustSmail error, and that
 * getSecureMailBody returns null instead of a body when SECURE_FLAG is N or the password is empty.
 */
package mercury.contents.common.body;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import modules.secure.unisecure.UniSecureMailBody;

class UniSecureMailBodyTest extends SecureBodyTesting {

	@Test
	void licenceRefused() {
		Exception e = assertThrows(Exception.class, () -> UniSecureMailBody.init(props("lic.path", "conf/secure/unismail.lic", "attach.cnt", "12")));
		assertTrue(e.getMessage().startsWith("makeJustSmail ERROR1"), e.getMessage());
	}

	@Test
	void nullForFlagNOrEmptyPassword() throws Exception {
		SecureMailBody body = body(new UniSecureMailBody(), "<p>${NAME}</p>");
		// Message 0 is present, so the null comes from the recipient fields, not from a missing
		// template.
		assertNull(body.getSecureMailBody(hash("SECURE_FLAG", "N", "SECURE_PWD", "pw"), null, new Properties()));
		assertNull(body.getSecureMailBody(hash("SECURE_PWD", ""), null, new Properties()));
	}
}
