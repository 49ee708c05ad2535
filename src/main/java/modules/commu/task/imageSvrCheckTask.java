/*
 * Probes the image server with a TEST request. init stores the settings statically, and each
 * execute builds the request from them, sends it through InfoComunicator and only logs the
 * returned RESULT or error text. init must run before any check, because the settings are read
 * without a null check.
 */
package modules.commu.task;

import java.sql.Timestamp;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pluto.lang.Tracer;
import pluto.net.communicator.InfoBeans;
import pluto.net.communicator.InfoComunicator;
import pluto.schedule.Task;
import pluto.util.Cal;

public class imageSvrCheckTask extends Task{
	private static final Logger log = LoggerFactory.getLogger(imageSvrCheckTask.class);

	private static Properties INIT_PARAM = null;

	public imageSvrCheckTask() throws Exception{
		// The second argument works out to 1000 × 60 × 5 = 300,000.
		super((short) 2, 1000L * 60 * 5);

		// Name and ID are fixed at construction from the serial date at that moment.
		setName("imageSvrCheckTask_SAFEMAIL_".concat(Cal.getSerialDate()));
		setTaskID("imageSvrCheckTask_SAFEMAIL_".concat(Cal.getSerialDate()));
	}

	public static void init(Object tmp) throws Exception{
		INIT_PARAM = (Properties) tmp;
	}

	public void execute_initiateError(Throwable thw) {
		Tracer.error(this.getName(), " Request Connection Error");
		Tracer.error(this.getName(), thw);
	}

	public void release_Resource() {
	}

	public void execute() throws Exception{
		Tracer.info("START SafeActor Test");

		String result = check_SafeActor();

		Tracer.info("SafeActor Test Result : " + result);
		Tracer.info("START SafeActor End");
	}

	public String check_SafeActor(){
		String result = "";

		Properties prop = new Properties();

		// 요청파라미터 넣기
		prop.setProperty("ACT", "TEST");
		prop.setProperty("CUST_ID", INIT_PARAM.getProperty("imageChk.cust"));
		prop.setProperty("POST_ID", INIT_PARAM.getProperty("imageChk.post"));
		prop.setProperty("W_SIZE", INIT_PARAM.getProperty("imageChk.size"));
		// Appending the current timestamp makes the HTML source differ on every probe.
		prop.setProperty("HTML_SRC", INIT_PARAM.getProperty("imageChk.str") + new Timestamp(System.currentTimeMillis()));

		// 이미지서버 연결
		InfoBeans scontent = new InfoBeans();
		scontent.setArgs(prop);
		scontent.setHandler(INIT_PARAM.getProperty("imageChk.handler"));
		scontent.setServerIP(INIT_PARAM.getProperty("imageChk.server"));
		// A missing or non-numeric imageChk.port throws here, outside the try, so the exception
		// propagates from execute.
		scontent.setServerPORT(Integer.parseInt(INIT_PARAM.getProperty("imageChk.port")));

		InfoComunicator safeActor = new InfoComunicator();
		safeActor.setInfoBeans(scontent);

		try {
			scontent = safeActor.execute();
			result = scontent.getProperty("RESULT");
		} catch (Exception e) {
			// Failures are reported as text, such as "ERROR : Connection refused", rather than
			// thrown.
			result = "ERROR : " + e.getMessage();
		} 

		return result;
	}

}
