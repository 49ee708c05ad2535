/*
 * Decrypts a Base64 AES value with the crypto.key setting and returns it as UTF-8 text; a cipher
 * failure becomes IllegalArgumentException.
 */
package pluto.secure.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import pluto.config.eMsSystem;

public class CryptoUtil {

	/** 설정 crypto.key (16 byte) 로 AES/ECB/PKCS5 암호화된 Base64 값을 푼다. */
	public static String deSocialId(String value) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// The key is the UTF-8 bytes of the setting, so they must number 16, 24 or 32; a
			// missing setting throws NullPointerException.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(eMsSystem.getProperty("crypto.key").getBytes(StandardCharsets.UTF_8), "AES"));
			return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("CANNOT DECRYPT SOCIAL ID", e);
		}
	}
}
