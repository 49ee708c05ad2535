/*
 * Helper shared by the crypto stand-ins (INISym, Enveloper, VMCipherImpl); stands in for nothing.
 * AES/ECB/PKCS5 under the first 16 bytes of the password's SHA-256, as Base64 text.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PasswordCipher {

	public static String seal(String password, byte[] data) throws GeneralSecurityException {
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)), 16);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(data));
	}
}
