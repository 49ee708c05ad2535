/*
 * Stand-in for INITECH INIMas (com.initech.inimas.INISym): tags read from the file init() names
 * (inisym.properties here), body and attachments encrypted under a key from ID and password.
 */
package com.initech.inimas;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import standin.PasswordCipher;

public class INISym {

	private static INISym instance = new INISym();

	private Properties tags = new Properties();

	public static INISym getInstance() {
		return instance;
	}

	public void init(String configFile) throws Exception {
		try (InputStream in = new FileInputStream(configFile)) {
			tags.load(in);
		}
	}

	public String getBeginTag() {
		return tags.getProperty("begin");
	}

	public String getEndTag() {
		return tags.getProperty("end");
	}

	public String getContentTag() {
		return tags.getProperty("content");
	}

	public String getBottomTag() {
		return tags.getProperty("bottom");
	}

	public String getFileTag() {
		return tags.getProperty("file");
	}

	public String getFileEndTag() {
		return tags.getProperty("fileEnd");
	}

	/** ID 나 비밀번호가 없으면 null */
	public byte[] createSymKey(String id, String pw) {
		if (id == null || pw == null) {
			return null;
		}
		return (id + ":" + pw).getBytes(StandardCharsets.UTF_8);
	}

	public byte[] encryptBody(byte[] key, byte[] body) throws Exception {
		return PasswordCipher.seal(new String(key, StandardCharsets.UTF_8), body).getBytes(StandardCharsets.US_ASCII);
	}

	public byte[] encryptAttachedFile(byte[] key, String name, byte[] file) throws Exception {
		String data = PasswordCipher.seal(new String(key, StandardCharsets.UTF_8), file);
		return ("<inimas-file name=\"" + name + "\">" + data + "</inimas-file>").getBytes(StandardCharsets.UTF_8);
	}
}
