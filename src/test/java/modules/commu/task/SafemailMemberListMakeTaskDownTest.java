/*
 * Runs SafemailMemberListMakeTask with safe.server.port set to a free port where no server
 * listens, and captures the failure by overriding doErrorProcess in an anonymous subclass. The
 * test expects the error message SafeActor RESULT : FAIL and no SAFE_REQ row for the post. It also
 * expects commu to answer FAIL for an empty request.
 */
package modules.commu.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import support.TestEnv;

/** With the SafeActor server down the task ends in error, without a SAFE_REQ row. */
class SafemailMemberListMakeTaskDownTest {

	@Test
	void serverDownEndsWithoutRow() throws Exception {
		Properties prop = TestEnv.settings();
		prop.setProperty("safe.server.port", String.valueOf(TestEnv.freePort()));
		TestEnv.use(prop);
		// These task arguments go into prop after use has written the settings file, so they reach
		// the task's constructor but not the eMsSystem settings.
		prop.setProperty("TASK_ID", "T2");
		prop.setProperty("CUST_ID", "C8");
		String post = "D" + System.nanoTime();
		String table = "EMAIL_LIST_" + post;
		prop.setProperty("POST_ID", post);
		TestEnv.update("CREATE TABLE " + table + " (MEMBER_ID VARCHAR(100), CUST_ID VARCHAR(50), SAFE_YN CHAR(1))");
		try {
			TestEnv.update("INSERT INTO " + table + " VALUES ('a@x.com', 'C8', 'N')");
			// A one-element array lets the anonymous class store the Throwable, since local
			// variables it captures must be effectively final.
			Throwable[] failure = new Throwable[1];
			SafemailMemberListMakeTask task = new SafemailMemberListMakeTask(prop) {
				public void doErrorProcess(Throwable thw) {
					failure[0] = thw;
				}
			};
			task.run();
			assertEquals("SafeActor RESULT : FAIL", failure[0].getMessage());
			assertNull(TestEnv.queryOne("SELECT STATE FROM SAFE_REQ WHERE POST_ID = ?", post));
			assertEquals("FAIL", task.commu(new Properties()));
		} finally {
			TestEnv.update("DROP TABLE " + table);
		}
	}
}
