/*
 * Builds the two SafeActor client tasks through TaskRunner.create and runs them against a live
 * communicator server. server.port, safe.server.port and imageChk.port are all set to one free
 * port, so both tasks reach the server started here. The member-list test creates a throwaway
 * EMAIL_LIST table for its post, runs the task, and checks the uploaded list and the SAFE_REQ row.
 * It drops the table in finally even when an assertion fails.
 */
package modules.commu.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockftpserver.fake.FakeFtpServer;

import pluto.schedule.Task;
import pluto.schedule.TaskRunner;
import support.TestEnv;

/** The two tasks that call SafeActor, built by the task runner, against the communicator server. */
class CommuTasksTest {
	@TempDir
	static Path templates;
	static FakeFtpServer ftp;
	static String port;

	@BeforeAll
	static void servers() throws Exception {
		ftp = TestEnv.startFtp(0);
		port = String.valueOf(TestEnv.freePort());
		Properties prop = TestEnv.settings();
		prop.setProperty("server.port", port);
		// The task-side ports point at the same server started below, so the tasks need no server
		// of their own.
		prop.setProperty("safe.server.port", port);
		prop.setProperty("imageChk.port", port);
		prop.setProperty("template.dir", templates.toString());
		prop.setProperty("ftp_port0", String.valueOf(ftp.getServerControlPort()));
		TestEnv.use(prop);
		TestEnv.startInfoServer();
	}

	@Test
	void memberListOfThePostReachesTheFtpServer() throws Exception {
		String post = "L" + System.nanoTime();
		// One table per post, named EMAIL_LIST_ plus the post ID, which the task is expected to
		// read.
		String table = "EMAIL_LIST_" + post;
		TestEnv.update("CREATE TABLE " + table + " (MEMBER_ID VARCHAR(100), CUST_ID VARCHAR(50), SAFE_YN CHAR(1))");
		try {
			// Only C6's rows should reach the list, sorted so a comes before b and each followed
			// by a newline; the C7 row must be left out.
			TestEnv.update("INSERT INTO " + table + " VALUES ('b@x.com', 'C6', 'N'), ('a@x.com', 'C6', 'N'), ('z@x.com', 'C7', 'N')");
			// Arguments after the class name are KEY=VALUE pairs; HTML_SRC is URL-encoded, as
			// SafeActor receives it in the other tests.
			Task task = TaskRunner.create(new String[] { "modules.commu.task.SafemailMemberListMakeTask", "TASK_ID=T1",
					"CUST_ID=C6", "POST_ID=" + post, "W_SIZE=640", "HTML_SRC=" + URLEncoder.encode("<p>list</p>", "UTF-8"), "ENC=ENC" });
			task.run();

			assertEquals("a@x.com\nb@x.com\n", new String(TestEnv.ftpFile(ftp, "/home/ems/" + post + ".txt"), "UTF-8"));
			assertEquals("R", TestEnv.queryOne("SELECT STATE FROM SAFE_REQ WHERE CUST_ID = 'C6' AND POST_ID = ?", post));
		} finally {
			TestEnv.update("DROP TABLE " + table);
		}
	}

	@Test
	void imageServerCheckAnswersOkOrError() throws Exception {
		imageSvrCheckTask task = (imageSvrCheckTask) TaskRunner.create(new String[] { "modules.commu.task.imageSvrCheckTask" });
		assertEquals("OK", task.check_SafeActor());

		// On a free port nothing listens, so the check is expected to return a string starting
		// with ERROR : rather than throw.
		task = (imageSvrCheckTask) TaskRunner.create(new String[] { "modules.commu.task.imageSvrCheckTask",
				"imageChk.port=" + TestEnv.freePort() });
		assertTrue(task.check_SafeActor().startsWith("ERROR : "));
	}
}
