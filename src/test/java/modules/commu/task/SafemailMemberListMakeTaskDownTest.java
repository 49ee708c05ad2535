package modules.commu.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import pluto.schedule.TaskRunner;
import support.TestEnv;

/** With the SafeActor server down the task ends without a SAFE_REQ row. */
class SafemailMemberListMakeTaskDownTest {

	@Test
	void serverDownEndsWithoutRow() throws Exception {
		Properties prop = TestEnv.settings();
		prop.setProperty("safe.server.port", String.valueOf(TestEnv.freePort()));
		TestEnv.use(prop);
		String post = "D" + System.nanoTime();
		String table = "EMAIL_LIST_" + post;
		TestEnv.update("CREATE TABLE " + table + " (MEMBER_ID VARCHAR(100), CUST_ID VARCHAR(50), SAFE_YN CHAR(1))");
		try {
			TestEnv.update("INSERT INTO " + table + " VALUES ('a@x.com', 'C8', 'N')");
			SafemailMemberListMakeTask task = (SafemailMemberListMakeTask) TaskRunner.create(new String[] {
					"modules.commu.task.SafemailMemberListMakeTask", "TASK_ID=T2", "CUST_ID=C8", "POST_ID=" + post });
			task.run();
			assertNull(TestEnv.queryOne("SELECT STATE FROM SAFE_REQ WHERE POST_ID = ?", post));
			assertEquals("FAIL", task.commu(new Properties()));
		} finally {
			TestEnv.update("DROP TABLE " + table);
		}
	}
}
