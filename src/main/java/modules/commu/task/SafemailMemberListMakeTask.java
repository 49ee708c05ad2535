/*
 * Builds a member list for one post and hands it to a remote handler. execute_initiate takes a
 * pooled connection and two statements. execute runs an update and then a select with the task's
 * parameters, joins the MEMBER_ID values one per line, gzips and MIME Base64 encodes them, and
 * sends the result through commu, failing unless the reply is OK. release_Resource closes the
 * result set and returns the statements and connection to the pool.
 */
package modules.commu.task;

import java.net.ConnectException;
import java.util.Properties;

import modules.commu.compress.GZipUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pluto.config.SqlManager;
import pluto.config.eMsSystem;
import pluto.db.ConnectionPool;
import pluto.db.eMsConnection;
import pluto.db.eMsResultSet;
import pluto.db.eMsStatement;
import pluto.lang.Tracer;
import pluto.net.communicator.InfoBeans;
import pluto.net.communicator.InfoComunicator;
import pluto.schedule.Task;
import pluto.util.StringUtil;

import java.util.Base64;

public class SafemailMemberListMakeTask extends Task {
	private static final Logger log = LoggerFactory
			.getLogger(SafemailMemberListMakeTask.class);

	/**
	 * Set in execute_initiate and held until release_Resource; STMT and STMT_UPDATE are created
	 * from it.
	 */
	private eMsConnection EMS_CONNECTION = null;
	protected eMsStatement STMT = null;
	protected eMsStatement STMT_UPDATE = null;
	protected eMsResultSet RS = null;

	private static String QUERY_SELECT_MEMBER_LIST = null;
	private static String QUERY_UPDATE_MEMBER_LIST = null;

	private String act = null;
	private String cust_id = null;
	private String post_id = null;
	private String w_size = null;
	private String html_src = null;
	private String enc = null;

	static {
		QUERY_SELECT_MEMBER_LIST = SqlManager.getQuery("SAFEMAIL_MEMBER_LIST",
				"QUERY_SELECT_MEMBER_LIST");

		QUERY_UPDATE_MEMBER_LIST = SqlManager.getQuery("SAFEMAIL_MEMBER_LIST",
				"QUERY_UPDATE_MEMBER_LIST");
	}

	public SafemailMemberListMakeTask(Properties prop) {
		super((short) 1, -1L);

		setName(prop.getProperty("TASK_ID") + "_SafeMailMemberList");
		setTaskID(prop.getProperty("TASK_ID"));

		// Missing properties fall back to defaults: ACT to SAVE, W_SIZE to 0, and the rest to
		// empty strings.
		act = prop.getProperty("ACT", "SAVE");
		cust_id = prop.getProperty("CUST_ID", "");
		post_id = prop.getProperty("POST_ID", "");
		w_size = prop.getProperty("W_SIZE", "0");
		html_src = prop.getProperty("HTML_SRC", "");
		enc = prop.getProperty("ENC", "");
	}

	public void execute_initiate() throws Exception {
		EMS_CONNECTION = ConnectionPool.getConnection();

		STMT = EMS_CONNECTION.createStatement();
		STMT_UPDATE = EMS_CONNECTION.createStatement();

		log(" INIT...... ");
	}

	public void execute_initiateError(Throwable thw) {
		Tracer.error(this.getName(), thw);
		this.log(thw.toString());
	}

	public void doErrorProcess(Throwable thw) {
		Tracer.error(this.getName(), thw);
		this.log(thw.toString());
	}

	public void release_Resource() {
		if (RS != null) {
			RS.close();
		}

		// Statements are recycled while the connection is still held, before the connection itself
		// is returned.
		if (EMS_CONNECTION != null) {
			if (STMT != null) {
				EMS_CONNECTION.recycleStatement(STMT);
			}

			if (STMT_UPDATE != null) {
				EMS_CONNECTION.recycleStatement(STMT_UPDATE);
			}
		}

		if (EMS_CONNECTION != null) {
			EMS_CONNECTION.recycle();
		}
	}

	public void execute() throws Exception {
		// Each ${NAME} placeholder in the two queries is filled from these entries, including
		// LIST_TABLE, which is derived from post_id.
		Properties SQL_PARAM = new Properties();

		SQL_PARAM.setProperty("ACT", act);
		SQL_PARAM.setProperty("CUST_ID", cust_id);
		SQL_PARAM.setProperty("POST_ID", post_id);
		SQL_PARAM.setProperty("W_SIZE", w_size);
		SQL_PARAM.setProperty("ENC", enc);
		SQL_PARAM.setProperty("HTML_SRC", html_src);
		SQL_PARAM.setProperty("LIST_TABLE", StringUtil.getEmailTable(post_id));

		// 완료리스트 업데이트
		STMT_UPDATE.executeUpdate(QUERY_UPDATE_MEMBER_LIST, SQL_PARAM, "${",
				"}");

		// 업데이트된 리스트 조회
		RS = STMT.executeQuery(QUERY_SELECT_MEMBER_LIST, SQL_PARAM, "${", "}");

		StringBuilder sb = new StringBuilder();
		// Rows become newline-terminated lines, so IDs a and b give "a\nb\n"; no rows give an
		// empty string.
		while (RS.next()) {
			sb.append(RS.getString("MEMBER_ID"));
			sb.append("\n");
		}

		if (log.isDebugEnabled()) {
			System.out.println("MEMBER_LIST : " + sb.toString());
		}

		// encode64 + zipString
		String member_list = Base64.getMimeEncoder().encodeToString(GZipUtil.zipString(sb.toString()));

		if (log.isDebugEnabled()) {
			System.out
					.println("ZIP AND ENCODE MEMBER_LIST : " + member_list);
		}

		// commu
		SQL_PARAM.setProperty("MEMBER_LIST", member_list);
		String result = commu(SQL_PARAM);
		// A null RESULT, "FAIL" or an empty string all fail this check and abort with the received
		// value.
		if (!"OK".equals(result)) {
			throw new Exception("SafeActor RESULT : " + result);
		}
	}

	public String commu(Properties props) {
		String result = "";

		String handler = "modules.commu.actor.SafeActor";
		String server_ip = eMsSystem.getProperty("safe.server.ip", "image-server.example");
		// A non-numeric safe.server.port throws here, outside the try, so it reaches execute
		// instead of becoming a FAIL result.
		int commu_port = Integer.parseInt(eMsSystem.getProperty("safe.server.port", "80"));

		InfoBeans scontent = new InfoBeans();
		scontent.setArgs(props);
		scontent.setHandler(handler);
		scontent.setServerIP(server_ip);
		scontent.setServerPORT(commu_port);

		InfoComunicator safeActor = new InfoComunicator();
		safeActor.setInfoBeans(scontent);

		try {
			scontent = safeActor.execute();
			result = scontent.getProperty("RESULT");

		} catch (Exception e) {
			// Only a refused connection yields FAIL; other exceptions leave result as an empty
			// string.
			if (e instanceof ConnectException) {
				result = "FAIL";
			}

			if (log.isDebugEnabled())
				System.out.println("[commu][Exception]" + e.toString());
			e.printStackTrace();
		}

		if (log.isDebugEnabled()) {
			System.out.println("[commu][COMMU_RESULT]" + result);
		}

		return result;
	}
}
