/*
 * Stand-in for SoftForum XecureExpress's Enveloper: the header "Content-Type : text/html\n\r\n\r\n",
 * then the template with an HTML object carrying the body encrypted under the password at the marker.
 */
package xei.smime;

import java.nio.charset.StandardCharsets;

import standin.PasswordCipher;
import xei.conf.XecureConfig;

public class Enveloper {

	private XecureConfig config;

	public Enveloper(XecureConfig config) {
		this.config = config;
	}

	public byte[] envelopeData_HTMLEx(String pwd, int option, byte[] body, int width, int height,
			String codeBase, String version, byte[] info, int a, int b, int msgid) throws Exception {
		String object = "<object codebase=\"" + codeBase + "\" width=\"" + width + "\" height=\"" + height + "\">"
				+ "<param name=\"version\" value=\"" + version + "\">"
				+ "<param name=\"info\" value=\"" + new String(info, StandardCharsets.UTF_8) + "\">"
				+ "<param name=\"msgid\" value=\"" + msgid + "\">"
				+ "<param name=\"data\" value=\"" + PasswordCipher.seal(pwd, body) + "\"></object>";
		String html = config.getTemplate().replace(config.getMarker(), object);
		return ("Content-Type : text/html\n\r\n\r\n" + html).getBytes(StandardCharsets.UTF_8);
	}
}
