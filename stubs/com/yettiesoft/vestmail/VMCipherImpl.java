/*
 * Stand-in for Yettie VestMail (com.yettiesoft.vestmail.VMCipherImpl): HTML (title and notice from
 * the config file, vestmail.properties here) carrying the body and the attachment files encrypted
 * under the password.
 */
package com.yettiesoft.vestmail;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import standin.PasswordCipher;

public class VMCipherImpl {

	private Properties config = new Properties();

	public VMCipherImpl(String configPath) throws Exception {
		setConfig(configPath);
	}

	public void setConfig(String configPath) throws Exception {
		try (InputStream in = new FileInputStream(configPath)) {
			config.load(in);
		}
	}

	public String makeMailContent(String pwd, String body) throws Exception {
		return makeMailContentMultiAttachFile(pwd, body, new String[0], "UTF-8", new String[0], null);
	}

	/** 첨부 내용은 paths 의 파일에서 읽는다 (datas 는 쓰지 않는다). */
	public String makeMailContentMultiAttachFile(String pwd, String body, String[] paths, String charset, String[] names, byte[][] datas) throws Exception {
		StringBuilder html = new StringBuilder();
		html.append("<html><head><meta charset=\"").append(charset).append("\"><title>").append(config.getProperty("title")).append("</title></head><body>");
		html.append("<p>").append(config.getProperty("notice")).append("</p>");
		html.append("<div class=\"vestmail\">").append(PasswordCipher.seal(pwd, body.getBytes(charset))).append("</div>");
		for (int i = 0; i < paths.length; i++) {
			html.append("<div class=\"vestmail-file\" name=\"").append(names[i]).append("\">");
			html.append(PasswordCipher.seal(pwd, Files.readAllBytes(Paths.get(paths[i])))).append("</div>");
		}
		return html.append("</body></html>").toString();
	}
}
