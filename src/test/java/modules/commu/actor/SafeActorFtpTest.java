/*
 * Drives ImageActor and SafeActor end to end through the communicator server. A single @BeforeAll
 * starts a fake FTP server on a free port and points template.dir at a temporary folder. It
 * registers those settings with TestEnv.use before the info server starts, so the server reads the
 * overridden ports and folder. Each test sends requests with TestEnv.send and checks three things:
 * the answered RESULT, the files left in the template folder or on the fake FTP file system, and
 * the SAFE_REQ row read straight from the database.
 */
package modules.commu.actor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Properties;

import javax.imageio.ImageIO;

import modules.commu.compress.GZipUtil;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.filesystem.DirectoryEntry;

import support.TestEnv;

/** ImageActor and SafeActor over FTP, sent to the communicator server. */
class SafeActorFtpTest {
	@TempDir
	static Path templates;
	static FakeFtpServer ftp;

	@BeforeAll
	static void servers() throws Exception {
		// Port 0 lets the fake server bind any free port; getServerControlPort then reports the
		// real one, which is passed on as ftp_port0.
		ftp = TestEnv.startFtp(0);
		Properties prop = TestEnv.settings();
		prop.setProperty("server.port", String.valueOf(TestEnv.freePort()));
		prop.setProperty("template.dir", templates.toString());
		prop.setProperty("ftp_port0", String.valueOf(ftp.getServerControlPort()));
		// use must come before startInfoServer, which reads server.port through eMsSystem and so
		// fixes the settings for the whole JVM.
		TestEnv.use(prop);
		TestEnv.startInfoServer();
	}

	@Test
	void imageActorSavesSnapshotOfThePage() throws Exception {
		// The page the snapshot is drawn from; the test expects the image at
		// template.dir/CUST_ID/POST_ID.jpg, hence the C1 folder made next.
		Path page = Files.writeString(templates.resolve("page.html"), "<p>hi</p>");
		Files.createDirectories(templates.resolve("C1"));
		String actor = "modules.commu.actor.ImageActor";

		// TEMPLATE_RESULT names the HTML file to render, and W_SIZE 640 is expected back as the
		// image width.
		Properties result = TestEnv.send(actor, "ACT", "SAVE", "CUST_ID", "C1", "POST_ID", "P1", "W_SIZE", "640",
				"TEMPLATE_RESULT", page.toString(), "TEMPLATE_BASE_DIR", templates.toString());
		assertEquals("OK", result.getProperty("RESULT"));
		File jpg = templates.resolve("C1").resolve("P1.jpg").toFile();
		assertEquals(jpg.getPath(), result.getProperty("RESULT_FILE"));
		BufferedImage image = ImageIO.read(jpg);
		assertEquals(640, image.getWidth());
		// The test expects a height of 600 for this one-line page while the width follows W_SIZE.
		assertEquals(600, image.getHeight());

		// An ACT that is not handled answers NO COMMAND, and a W_SIZE that is not a number makes
		// SAVE answer FAIL.
		assertEquals("NO COMMAND", TestEnv.send(actor, "ACT", "DRAW").getProperty("RESULT"));
		assertEquals("FAIL", TestEnv.send(actor, "ACT", "SAVE", "W_SIZE", "wide").getProperty("RESULT"));
	}

	@Test
	void saveUploadsPageSnapshotAndListThenCancelRemovesThem() throws Exception {
		// nanoTime keeps this post ID apart from rows and uploads left by earlier runs against the
		// same database.
		String post = "S" + System.nanoTime();
		String members = "a@example.com\nb@example.com\n";
		// MEMBER_LIST travels gzipped and then MIME-Base64 encoded; the test expects the decoded
		// text, byte for byte, as POST_ID.txt in the FTP home.
		String list = Base64.getMimeEncoder().encodeToString(GZipUtil.zipString(members));
		// HTML_SRC is URL-encoded as UTF-8; the non-ASCII text and the apostrophe check that the
		// saved page keeps both the character set and the quote.
		String html = URLEncoder.encode("<b>안녕 O'Neil</b>", "UTF-8");

		Properties result = TestEnv.send("modules.commu.actor.SafeActor", "ACT", "SAVE", "CUST_ID", "C2", "POST_ID", post,
				"W_SIZE", "700", "HTML_SRC", html, "MEMBER_LIST", list);
		assertEquals("OK", result.getProperty("RESULT"));
		// The decoded source is expected inside a body element, each on its own line, in
		// template.dir/C2/POST_ID.html.
		assertTrue(Files.readString(templates.resolve("C2").resolve(post + ".html")).contains("<body>\n<b>안녕 O'Neil</b>\n</body>"));
		byte[] jpg = TestEnv.ftpFile(ftp, "/home/ems/" + post + ".jpg");
		// 0xFF 0xD8 is the JPEG start-of-image marker, so this checks the file type of the upload,
		// not its pixels.
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, new byte[] { jpg[0], jpg[1] });
		assertEquals(members, new String(TestEnv.ftpFile(ftp, "/home/ems/" + post + ".txt"), "UTF-8"));
		// After SAVE the row is expected in state R; CANCEL below must delete both uploads and
		// move the row to C.
		assertEquals("R", TestEnv.queryOne("SELECT STATE FROM SAFE_REQ WHERE CUST_ID = 'C2' AND POST_ID = ?", post));

		result = TestEnv.send("modules.commu.actor.SafeActor", "ACT", "CANCEL", "CUST_ID", "C2", "POST_ID", post);
		assertEquals("OK", result.getProperty("RESULT"));
		assertNull(TestEnv.ftpFile(ftp, "/home/ems/" + post + ".jpg"));
		assertNull(TestEnv.ftpFile(ftp, "/home/ems/" + post + ".txt"));
		assertEquals("C", TestEnv.queryOne("SELECT STATE FROM SAFE_REQ WHERE POST_ID = ?", post));
	}

	@Test
	void saveFailsWithoutRowWhenAnIdIsAPathOrTheUploadIsRefused() throws Exception {
		String post = "X" + System.nanoTime();
		// A CUST_ID that climbs out of template.dir must make SAVE fail before anything is
		// written, so no folder appears beside the template directory.
		Properties result = TestEnv.send("modules.commu.actor.SafeActor", "ACT", "SAVE", "CUST_ID", "../" + post,
				"POST_ID", post, "W_SIZE", "500", "HTML_SRC", "out");
		assertTrue(result.getProperty("RESULT").startsWith("FAIL"));
		assertFalse(Files.exists(templates.resolveSibling(post)));

		// A directory standing at the upload path makes the FTP store fail; SAVE must then answer
		// plain FAIL and leave no SAFE_REQ row behind.
		ftp.getFileSystem().add(new DirectoryEntry("/home/ems/" + post + ".jpg"));
		result = TestEnv.send("modules.commu.actor.SafeActor", "ACT", "SAVE", "CUST_ID", "C5", "POST_ID", post,
				"W_SIZE", "500", "HTML_SRC", "refused");
		assertEquals("FAIL", result.getProperty("RESULT"));
		assertNull(TestEnv.queryOne("SELECT STATE FROM SAFE_REQ WHERE POST_ID = ?", post));
	}

	@Test
	void testUploadsSnapshotWithoutRowAndUnknownActIsNoCommand() throws Exception {
		String post = "T" + System.nanoTime();
		// TEST renders and uploads like SAVE, but the test expects no SAFE_REQ row for it.
		Properties result = TestEnv.send("modules.commu.actor.SafeActor", "ACT", "TEST", "CUST_ID", "C3", "POST_ID", post,
				"W_SIZE", "500", "HTML_SRC", "check");
		assertEquals("OK", result.getProperty("RESULT"));
		assertTrue(TestEnv.ftpFile(ftp, "/home/ems/" + post + ".jpg").length > 0);
		assertNull(TestEnv.queryOne("SELECT STATE FROM SAFE_REQ WHERE POST_ID = ?", post));

		assertEquals("NO COMMAND", TestEnv.send("modules.commu.actor.SafeActor", "ACT", "MOVE").getProperty("RESULT"));
	}
}
