/*
 * Runs SafeActor's SAVE and CANCEL against an embedded Apache MINA SSHD server that offers SFTP in
 * place of FTP. @BeforeAll first creates the upload folder under a temporary SFTP root. It then
 * starts the SSH server on a free port with password login and a virtual file system rooted there,
 * and only after that writes the settings and starts the communicator server. The test looks for
 * the snapshot at upload under that root.
 */
package modules.commu.actor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.TestEnv;

/** SafeActor over SFTP (ftp_server.type=SFTP): the snapshot goes into ftp_server.dir. */
class SafeActorSftpTest {
	@TempDir
	static Path templates;
	@TempDir
	static Path sftpRoot;
	static SshServer sshd;

	@BeforeAll
	static void servers() throws Exception {
		// Created before the server starts, because the virtual file system maps the client's root
		// to sftpRoot and the test expects the snapshot in this folder.
		Files.createDirectories(sftpRoot.resolve("upload"));
		sshd = SshServer.setUpDefaultServer();
		sshd.setPort(0);
		// Generates the host key itself, so no key file has to exist beforehand.
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		// Accepts only user ems with password ems; any other login is refused.
		sshd.setPasswordAuthenticator((user, password, session) -> "ems".equals(user) && "ems".equals(password));
		sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		// Every SFTP session sees sftpRoot as its root directory.
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(sftpRoot));
		sshd.start();

		Properties prop = TestEnv.settings();
		prop.setProperty("server.port", String.valueOf(TestEnv.freePort()));
		prop.setProperty("template.dir", templates.toString());
		prop.setProperty("ftp_server.type", "SFTP");
		// With ftp_server.type set to SFTP, the same ftp_port0 key carries the SSH port.
		prop.setProperty("ftp_port0", String.valueOf(sshd.getPort()));
		TestEnv.use(prop);
		TestEnv.startInfoServer();
	}

	@AfterAll
	static void stop() throws Exception {
		sshd.stop();
	}

	@Test
	void saveUploadsSnapshotIntoDirAndCancelRemovesIt() throws Exception {
		String post = "F" + System.nanoTime();
		Path jpg = sftpRoot.resolve("upload").resolve(post + ".jpg");

		Properties result = TestEnv.send("modules.commu.actor.SafeActor", "ACT", "SAVE", "CUST_ID", "C4",
				"POST_ID", post, "W_SIZE", "600", "HTML_SRC", "sftp");
		assertEquals("OK", result.getProperty("RESULT"));
		assertTrue(Files.size(jpg) > 0);
		assertEquals("R", TestEnv.queryOne("SELECT STATE FROM SAFE_REQ WHERE POST_ID = ?", post));

		result = TestEnv.send("modules.commu.actor.SafeActor", "ACT", "CANCEL", "CUST_ID", "C4", "POST_ID", post);
		assertEquals("OK", result.getProperty("RESULT"));
		// CANCEL is expected to delete the file from the SFTP folder and move the row to state C.
		assertFalse(Files.exists(jpg));
		assertEquals("C", TestEnv.queryOne("SELECT STATE FROM SAFE_REQ WHERE POST_ID = ?", post));
	}
}
