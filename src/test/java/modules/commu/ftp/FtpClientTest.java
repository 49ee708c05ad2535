/*
 * Exercises FtpClient directly against a fake FTP server on the fixed port 21, because copyfile
 * takes no port and so reaches the default one. The main test walks one session through login,
 * mkDir, changWorkDirectory, upload, list, download and remove. It then disconnects and checks
 * copyfile, which opens its own connection, with a good and a wrong password.
 */
package modules.commu.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockftpserver.fake.FakeFtpServer;

import com.oroinc.net.ftp.FTPFile;

import support.TestEnv;

/** FtpClient's calls against an FTP server on port 21 (copyfile takes no port). */
class FtpClientTest {
	@TempDir
	static Path local;
	static FakeFtpServer ftp;

	@BeforeAll
	static void server() {
		// Port 21 rather than 0, since copyfile can only reach the default FTP port.
		ftp = TestEnv.startFtp(21);
	}

	@AfterAll
	static void stop() {
		// Stopping the server frees port 21 again after this class.
		ftp.stop();
	}

	@Test
	void wrongPasswordDoesNotLogIn() {
		FtpClient fc = new FtpClient("localhost", "21", "ems", "wrong");
		assertFalse(fc.connectAndLogin());
		// disconnect is still called after the failed login, closing the connection that was
		// opened before it.
		fc.disconnect();
	}

	@Test
	void filesGoUpComeDownAndAreListedMovedAndRemoved() throws Exception {
		Path src = Files.writeString(local.resolve("src.txt"), "mail body");
		FtpClient fc = new FtpClient("localhost", "21", "ems", "ems");
		assertTrue(fc.connectAndLogin());

		fc.mkDir("box");
		fc.changWorkDirectory("box");
		// The working directory is expected as an absolute path with a trailing slash.
		assertEquals("/home/ems/box/", fc.pwd());
		fc.upLoadFile(src.toString(), "up.txt");
		FTPFile[] list = fc.getList();
		assertEquals(1, list.length);
		assertEquals("up.txt", list[0].getName());

		// Arguments are the local folder, the local file name and the remote file name.
		fc.downLoadFile(local.toString(), "down.txt", "up.txt");
		assertEquals("mail body", Files.readString(local.resolve("down.txt")));

		fc.removeFile("up.txt");
		assertEquals(0, fc.getList().length);
		fc.disconnect();

		// copyfile runs after disconnect, so its result does not depend on the session above.
		assertTrue(fc.copyfile(src.toString(), "/home/ems/copy.txt"));
		assertEquals("mail body", new String(TestEnv.ftpFile(ftp, "/home/ems/copy.txt")));
		// A refused login gives false and stores nothing at the target path.
		assertFalse(new FtpClient("localhost", "21", "ems", "wrong").copyfile(src.toString(), "/home/ems/no.txt"));
		assertNull(TestEnv.ftpFile(ftp, "/home/ems/no.txt"));
	}
}
