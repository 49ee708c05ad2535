/*
 * Wraps one JSch SFTP session: init connects with a password and opens the sftp channel, upload
 * and removeFile use that channel, and disconnection closes the channel and then the session. init
 * must run first, or the other calls hit a null channel.
 */
package modules.commu.ftp;

import java.io.File;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

public class SftpClient {
	private Session session = null;
	private ChannelSftp channel = null;

	/** 접속 */
	public void init(String host, String id, String pw, int port) throws Exception {
		session = new JSch().getSession(id, host, port);
		session.setPassword(pw);
		session.setConfig("StrictHostKeyChecking", "no");
		session.connect();
		channel = (ChannelSftp) session.openChannel("sftp");
		channel.connect();
	}

	/** dir 아래 같은 이름으로 올린다. */
	public void upload(String dir, File file) throws Exception {
		channel.put(file.getAbsolutePath(), dir + "/" + file.getName());
	}

	/** 서버의 파일 삭제 */
	public void removeFile(String path) throws Exception {
		channel.rm(path);
	}

	/** 접속종료 */
	public void disconnection() {
		if (channel != null) channel.disconnect();
		if (session != null) session.disconnect();
	}
}
