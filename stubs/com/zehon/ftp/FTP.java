/*
 * Stand-in for Zehon FTP's FTP.copyFile (not served by any registry).
 * Copies a local file to a path on the FTP host (port 21) over commons-net.
 */
package com.zehon.ftp;

import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTPClient;

public class FTP {

	/** 1 on success, 0 on failure */
	public static int copyFile(String sourceFile, String destFile, String host, String id, String pw) {
		FTPClient client = new FTPClient();
		try (InputStream in = new FileInputStream(sourceFile)) {
			client.connect(host);
			if (!client.login(id, pw)) {
				return 0;
			}
			client.setFileType(FTPClient.BINARY_FILE_TYPE);
			return client.storeFile(destFile, in) ? 1 : 0;
		} catch (Exception e) {
			return 0;
		} finally {
			try {
				client.disconnect();
			} catch (Exception ignored) {
			}
		}
	}
}
