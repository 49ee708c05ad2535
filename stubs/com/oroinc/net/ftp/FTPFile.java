/*
 * Stand-in for ORO NetComponents' FTPFile (not served by any registry): a commons-net FTPFile.
 */
package com.oroinc.net.ftp;

public class FTPFile extends org.apache.commons.net.ftp.FTPFile {
	private static final long serialVersionUID = 1L;

	FTPFile(org.apache.commons.net.ftp.FTPFile file) {
		setName(file.getName());
		setType(file.getType());
		setSize(file.getSize());
		setTimestamp(file.getTimestamp());
	}
}
