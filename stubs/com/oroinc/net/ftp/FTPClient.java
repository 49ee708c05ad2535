/*
 * Stand-in for ORO NetComponents' FTPClient (not served by any registry).
 * Hands every call on to Apache commons-net; listFiles() returns this package's FTPFile[].
 */
package com.oroinc.net.ftp;

import java.io.IOException;

public class FTPClient extends org.apache.commons.net.ftp.FTPClient {

	public FTPFile[] listFiles() throws IOException {
		org.apache.commons.net.ftp.FTPFile[] files = super.listFiles();
		FTPFile[] result = new FTPFile[files.length];
		for (int i = 0; i < files.length; i++) {
			result[i] = new FTPFile(files[i]);
		}
		return result;
	}
}
