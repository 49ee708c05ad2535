/*
 * Stand-in for SoftForum XecureExpress's XecureConfig: settings read from the file (xecure.properties
 * here); it also keeps the template Template.setTemplate sets for the Enveloper.
 */
package xei.conf;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class XecureConfig {

	private Properties prop = new Properties();

	String template = null;

	String marker = null;

	public XecureConfig(String file) throws Exception {
		try (InputStream in = new FileInputStream(file)) {
			prop.load(in);
		}
	}

	public String getCodeBase() {
		return prop.getProperty("codebase");
	}

	public String getClientVersion() {
		return prop.getProperty("client.version");
	}

	public byte[] getBytesInfoPwd() {
		return prop.getProperty("info.pwd").getBytes(StandardCharsets.UTF_8);
	}

	public int getControlWidth() {
		return Integer.parseInt(prop.getProperty("control.width"));
	}

	public int getControlHeight() {
		return Integer.parseInt(prop.getProperty("control.height"));
	}

	/** Template.setTemplate 로 정한 HTML */
	public String getTemplate() {
		return template;
	}

	public String getMarker() {
		return marker;
	}
}
