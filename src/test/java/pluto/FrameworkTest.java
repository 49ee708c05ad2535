/*
 * Checks four pieces of the pluto framework: template substitution in StringConvertUtil, statement
 * building in eMsStatement against the real SAFE_REQ table, multi-query splitting in SqlManager,
 * and the hook order of Task.run through the HookTask subclass. Settings come unchanged from
 * conf/ems.properties and are registered once before any test.
 */
package pluto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pluto.config.SqlManager;
import pluto.db.ConnectionPool;
import pluto.db.eMsConnection;
import pluto.db.eMsResultSet;
import pluto.db.eMsStatement;
import pluto.schedule.Task;
import pluto.util.StringConvertUtil;
import support.TestEnv;

class FrameworkTest {

	@BeforeAll
	static void settings() throws Exception {
		TestEnv.use(TestEnv.settings());
	}

	@Test
	void templateQuotesValuesAndDropsOrKeepsMissingKeys() {
		Properties defaults = new Properties();
		defaults.setProperty("DAY", "20261217");
		// DAY lives only in the defaults, so substitution must look keys up through Properties
		// defaults as well.
		Properties values = new Properties(defaults);
		values.setProperty("NAME", "O'Neil");
		String template = "'${NAME}' ${DAY} [${NONE}]";

		StringBuffer quoted = new StringBuffer();
		// With true, false the quote in a value is doubled and the missing key NONE becomes empty,
		// giving [].
		StringConvertUtil.ConvertString(quoted, template, values, "${", "}", true, false);
		assertEquals("'O''Neil' 20261217 []", quoted.toString());

		StringBuffer kept = new StringBuffer();
		// With false, true the quote stays single and the unknown ${NONE} is left as written.
		StringConvertUtil.ConvertString(kept, template, values, "${", "}", false, true);
		assertEquals("'O'Neil' 20261217 [${NONE}]", kept.toString());
	}

	@Test
	void statementBindsQuotedKeysAndWritesBareKeys() throws Exception {
		Properties values = new Properties();
		values.setProperty("TABLE", "SAFE_REQ");
		// This value would end the quoted literal if it were pasted into the SQL; the test expects
		// it stored exactly as given.
		values.setProperty("CUST_ID", "O'Neil'); DROP TABLE SAFE_REQ; --");
		values.setProperty("POST_ID", "P" + System.nanoTime());
		eMsConnection conn = ConnectionPool.getConnection();
		eMsStatement stmt = conn.createStatement();
		try {
			// TABLE stands outside quotes and is written into the SQL text, while the quoted
			// CUST_ID and POST_ID keys are expected to be bound as parameters.
			assertEquals(1, stmt.executeUpdate("INSERT INTO ${TABLE} (CUST_ID, POST_ID, STATE, REG_DATE) VALUES ('${CUST_ID}', '${POST_ID}', 'R', now())", values, "${", "}"));
			eMsResultSet rs = stmt.executeQuery("SELECT cust_id, w_size FROM ${TABLE} WHERE POST_ID = '${POST_ID}'", values, "${", "}");
			assertTrue(rs.next());
			Properties row = new Properties();
			// putToMap is expected to upper-case column names and turn the NULL W_SIZE into an
			// empty string.
			rs.putToMap(row, false);
			rs.close();
			assertEquals(values.getProperty("CUST_ID"), row.getProperty("CUST_ID"));
			assertEquals("", row.getProperty("W_SIZE"));
		} finally {
			// Deleting in finally removes the row even when an assertion fails; the statement goes
			// back to its connection before the connection is recycled.
			stmt.executeUpdate("DELETE FROM SAFE_REQ WHERE POST_ID = '${POST_ID}'", values, "${", "}");
			conn.recycleStatement(stmt);
			conn.recycle();
		}
	}

	@Test
	void multiQueryKeepsEmptyPieces() {
		// The QUERY_SELECT_TARGET_SCHEDULE entry of the MAIN set is expected to split into two
		// pieces, and the blank second piece is kept rather than dropped.
		List queries = SqlManager.getMultiQuery("MAIN", "QUERY_SELECT_TARGET_SCHEDULE");
		assertEquals(2, queries.size());
		assertTrue(((String) queries.get(0)).contains("FROM MASS_SCHEDULE"));
		assertEquals("", ((String) queries.get(1)).trim());
	}

	@Test
	void taskRunsHooksInOrderAndStopsAfterInitiateError() {
		// With no failure all four hooks run. A failing execute swaps success for error. A failing
		// initiate skips execute and goes to initiateError. release runs in every case.
		assertEquals(List.of("initiate", "execute", "success", "release"), new HookTask(null).calls());
		assertEquals(List.of("initiate", "execute", "error", "release"), new HookTask("execute").calls());
		assertEquals(List.of("initiate", "initiateError", "release"), new HookTask("initiate").calls());
	}

	/**
	 * Records each hook that Task.run calls, and throws from initiate or execute when failAt names
	 * that hook.
	 */
	static class HookTask extends Task {
		private final List<String> calls = new ArrayList<String>();
		private final String failAt;

		HookTask(String failAt) {
			super((short) 1, 0L);
			this.failAt = failAt;
		}

		List<String> calls() {
			// run executes in the calling thread, so the list is complete when it is returned.
			run();
			return calls;
		}

		private void call(String hook) throws Exception {
			calls.add(hook);
			// equals is called on hook, so a null failAt matches nothing and no hook throws.
			if (hook.equals(failAt)) {
				throw new Exception(hook);
			}
		}

		public void execute_initiate() throws Exception {
			call("initiate");
		}

		public void execute() throws Exception {
			call("execute");
		}

		public void execute_initiateError(Throwable thw) {
			calls.add("initiateError");
		}

		public void doSuccessProcess() {
			calls.add("success");
		}

		public void doErrorProcess(Throwable thw) {
			calls.add("error");
		}

		public void release_Resource() {
			calls.add("release");
		}
	}
}
