/*
 * Wraps one FTP session for a fixed server and account. The constructor stores the address and
 * credentials, and connectAndLogin opens the shared fClient. The directory, listing, upload,
 * download and delete methods then act on that same connection until disconnect closes it.
 * copyfile stands apart: it hands server, id and pw to FTP.copyFile instead of using fClient.
 */
package modules.commu.ftp;

import com.oroinc.net.ftp.FTPClient;
import com.oroinc.net.ftp.FTPFile;
import com.oroinc.net.ftp.FTPReply;
import com.zehon.ftp.FTP;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pluto.lang.Tracer;

public class FtpClient {
	private String server;
	private int port;
	private String id;
	private String pw;

	/**
	 * This single connection is used by every method except copyfile, so connectAndLogin has to
	 * run first.
	 */
	FTPClient fClient = new FTPClient();

	/** 생성자 */
	public FtpClient(String server, String port, String id, String pw) {
		this.server = server;
		// A port that does not parse, for example "abc" or null, falls back to 21.
		try {
			this.port = Integer.parseInt(port);
		} catch (Exception e) {
			this.port = 21;
		}
		this.id = id;
		this.pw = pw;
	}

	/**
	 * 호스트 간의 파일 복사
	 * 
	 * @param sourceFile
	 *            원본 [/ /D:/123.txt]
	 * @param destFile
	 *            사본 [/D:/567.txt]
	 */
	public boolean copyfile(String sourceFile, String destFile) throws Exception {

		boolean ret = false;

		int status = FTP.copyFile(sourceFile, destFile, server, id, pw);

		// Status 1 maps to true; 0 and any other code leave ret false.
		if (1 == status) {
			ret = true;
		} else if (0 == status) {
			ret = false;
		}

		return ret;
	}

	/** 로그인 */
	public boolean connectAndLogin() {
		// Starts true and is cleared by a non-positive connect reply, a refused login or any
		// exception, so a true result needs every step to pass.
		boolean login = true;
		try {
			fClient.connect(server, port);

			int reply = fClient.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) {
				login = false;
				fClient.disconnect();
			}

			if (!fClient.login(id, pw)) {
				login = false;
			}
		} catch (Exception e) {
			System.out.println("Server login Error!" + server);
			Tracer.error("Server login Error!" + server, e);
			login = false;
		}
		return login;
	}

	/** 작업 디렉토리 변경 */
	public void changWorkDirectory(String dir) throws Exception {
		fClient.changeWorkingDirectory(dir);
	}

	/** 작업 디렉토리 생성 */
	public void mkDir(String dir) throws Exception {
		fClient.makeDirectory(dir);
	}

	/** 작업디렉토리 파일 조회 */
	public FTPFile[] getList() throws Exception {
		return fClient.listFiles();
	}

	/** 작업디렉토리 위치정보 */
	public String pwd() throws Exception {
		// Appends a slash so callers can join a file name directly, for example "/in" becomes
		// "/in/".
		return fClient.printWorkingDirectory() + "/";
	}

	/** upLoad */
	public void upLoadFile(String localFileName, String targetFileName)
			throws Exception {

		InputStream is = null;
		try {
			is = new FileInputStream(new File(localFileName));
			// Binary mode is set before each store so the bytes are sent unchanged.
			fClient.setFileType(FTPClient.BINARY_FILE_TYPE);
			// A false return becomes an IOException that carries the server's reply text.
			if (!fClient.storeFile(targetFileName, is)) {
				throw new IOException("UPLOAD FAIL " + targetFileName + " : " + fClient.getReplyString());
			}
		} catch (IOException e) {
			throw e;
		} finally {
			// Close errors are swallowed so they do not replace an exception thrown by the
			// transfer.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}


	/** 서버의 파일 삭제 */
	public void removeFile(String filename) throws Exception {
		fClient.deleteFile(filename);
	}

	/** downLoad */
	public void downLoadFile(String downPath, String downFileName,
			String targetFileName) throws Exception {

		OutputStream os = null;
		try {
			// The local file is opened, and created or truncated, before the transfer starts.
			os = new FileOutputStream(new File(downPath, downFileName));
			fClient.retrieveFile(targetFileName, os);
		} catch (Exception e) {
			throw e;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** FTP접속종료. */
	public void disconnect() {
		try {
			fClient.disconnect();
		} catch (Exception e) {
			Tracer.error("DISCONNECT ERROR " + server, e);
		}
	}


}
