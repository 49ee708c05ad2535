/*
 * Seeds three finished sends that share one run suffix, runs MassSendErrorSummaryTask once in its
 * own thread, and lets three tests check the rows it left. Each send gets four SEND_LOG rows, with
 * codes 00, 51, 51 and 52. DONE already has a summary row, and FAILS already has a 51 error row,
 * which the test expects to make its summary fail.
 */
package modules.summary.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pluto.schedule.TaskRunner;
import pluto.util.Cal;
import support.TestEnv;

/** One run of the task runner over three finished sends: new, already summarised, and one whose summary fails. */
class MassSendErrorSummaryTaskTest {
	/**
	 * One shared suffix keeps all three post IDs apart from rows of earlier runs.
	 */
	static final String RUN = String.valueOf(System.nanoTime());
	static final String NEW = "N" + RUN, DONE = "K" + RUN, FAILS = "E" + RUN;

	@BeforeAll
	static void runTask() throws Exception {
		TestEnv.use(TestEnv.settings());
		for (String post : new String[] { NEW, DONE, FAILS }) {
			TestEnv.update("INSERT INTO MASS_SCHEDULE VALUES ('" + post + "', 'C9', '" + Cal.getDayDate() + "', 'END')");
			TestEnv.update("INSERT INTO SEND_LOG VALUES ('" + post + "', 'a@x.com', now(), '00'), ('" + post + "', 'b@x.com', now(), '51'),"
					+ " ('" + post + "', 'c@x.com', now(), '51'), ('" + post + "', 'd@x.com', now(), '52')");
		}
		// TOTAL_CNT 99 marks DONE as already summarised; the test expects it to stay 99 and gain
		// no error rows.
		TestEnv.update("INSERT INTO SUMMARY_SCHEDULE (POST_ID, CUST_ID, TOTAL_CNT, STATE) VALUES ('" + DONE + "', 'C9', 99, 'END')");
		// The 51 row already there for FAILS is expected to survive with count 7 while the summary
		// ends in state ERROR.
		TestEnv.update("INSERT INTO SEND_ERROR_SUMMARY VALUES ('" + FAILS + "', '51', 7)");

		Thread task = new Thread(TaskRunner.create(new String[] { "modules.summary.task.MassSendErrorSummaryTask" }));
		task.start();
		// Polls every 50 ms for at most 200 rounds, about 10 s, until NEW has a state and FAILS
		// has one other than RUN; then it interrupts the runner and waits up to 10 s for it.
		for (int i = 0; i < 200 && (state(NEW) == null || state(FAILS) == null || "RUN".equals(state(FAILS))); i++) {
			Thread.sleep(50);
		}
		task.interrupt();
		task.join(10000);
	}

	static String state(String post) throws Exception {
		return TestEnv.queryOne("SELECT STATE FROM SUMMARY_SCHEDULE WHERE POST_ID = ?", post);
	}

	static String errorCount(String post, String code) throws Exception {
		return TestEnv.queryOne("SELECT ERROR_CNT FROM SEND_ERROR_SUMMARY WHERE POST_ID = ? AND ERROR_CODE = ?", post, code);
	}

	@Test
	void finishedSendIsSummarisedPerErrorCode() throws Exception {
		assertEquals("END", state(NEW));
		// Four log rows give TOTAL_CNT 4, while only codes other than 00 get error rows: two for
		// 51 and one for 52.
		assertEquals("4", TestEnv.queryOne("SELECT TOTAL_CNT FROM SUMMARY_SCHEDULE WHERE POST_ID = ?", NEW));
		assertEquals("2", errorCount(NEW, "51"));
		assertEquals("1", errorCount(NEW, "52"));
		assertNull(errorCount(NEW, "00"));
	}

	@Test
	void alreadySummarisedSendIsSkipped() throws Exception {
		assertEquals("99", TestEnv.queryOne("SELECT TOTAL_CNT FROM SUMMARY_SCHEDULE WHERE POST_ID = ?", DONE));
		assertNull(errorCount(DONE, "51"));
	}

	@Test
	void failingStatementMarksSummaryError() throws Exception {
		assertEquals("ERROR", state(FAILS));
		assertEquals("7", errorCount(FAILS, "51"));
	}
}
