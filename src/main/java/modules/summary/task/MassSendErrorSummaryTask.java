/*
 * Scheduled task that finds target schedules and, for each, registers a summary schedule and
 * rebuilds a temporary send-error table. The static block loads every query text once from the
 * "MAIN" group of SqlManager. The queries are templates whose ${KEY} placeholders are filled from
 * Properties by StringConvertUtil. execute_initiate opens one pooled connection with two
 * statements: execute reads targets through one, and send_error_process writes through the other.
 * release_Resource returns the statements and the connection.
 */
package modules.summary.task;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pluto.config.SqlManager;
import pluto.db.ConnectionPool;
import pluto.db.eMsConnection;
import pluto.db.eMsResultSet;
import pluto.db.eMsStatement;
import pluto.lang.Tracer;
import pluto.schedule.Task;
import pluto.util.Cal;
import pluto.util.StringConvertUtil;

public class MassSendErrorSummaryTask extends Task {
	
	private static final Logger log = LoggerFactory.getLogger(MassSendErrorSummaryTask.class);
	
	/**
	 * List-typed queries hold several statements that run in sequence; String-typed ones are
	 * single statements.
	 */
	public static List QUERY_SELECT_TARGET_SCHEDULE = null;
	public static String QUERY_CHECK_CURRENT_SCHEDULE = null;
	public static List QUERY_INSERT_SCHEDULE_INFO = null;
	public static String QUERY_UPDATE_STATE_END = null;
	public static String QUERY_UPDATE_STATE_ERROR = null;
	
	public static String QUERY_TRUNCATE_TEMP_SEND_ERROR = null;
	public static List QUERY_SELECT_TERM = null;
	public static String QUERY_SELECT_INSERT_TEMP_SEND_ERROR = null;
	public static String QUERY_UPDATE_TEMP_SEND_ERROR = null;
	public static String QUERY_INSERT_TEMP_SEND_ERROR = null;
	
	static{
		try{
			QUERY_SELECT_TARGET_SCHEDULE 	 			= SqlManager.getMultiQuery("MAIN","QUERY_SELECT_TARGET_SCHEDULE");
			QUERY_CHECK_CURRENT_SCHEDULE 	 			= SqlManager.getQuery("MAIN","QUERY_CHECK_CURRENT_SCHEDULE");
			QUERY_INSERT_SCHEDULE_INFO 	 					= SqlManager.getMultiQuery("MAIN","QUERY_INSERT_SCHEDULE_INFO");
			QUERY_UPDATE_STATE_END 	 								= SqlManager.getQuery("MAIN","QUERY_UPDATE_STATE_END");
			QUERY_UPDATE_STATE_ERROR 	 							= SqlManager.getQuery("MAIN","QUERY_UPDATE_STATE_ERROR");
			
			QUERY_TRUNCATE_TEMP_SEND_ERROR					= SqlManager.getQuery("MAIN","QUERY_TRUNCATE_TEMP_SEND_ERROR");
			QUERY_SELECT_TERM	 											= SqlManager.getMultiQuery("MAIN","QUERY_SELECT_TERM");
			QUERY_SELECT_INSERT_TEMP_SEND_ERROR 		= SqlManager.getQuery("MAIN","QUERY_SELECT_INSERT_TEMP_SEND_ERROR");
			QUERY_UPDATE_TEMP_SEND_ERROR 						= SqlManager.getQuery("MAIN","QUERY_UPDATE_TEMP_SEND_ERROR");
			QUERY_INSERT_TEMP_SEND_ERROR 	 					= SqlManager.getQuery("MAIN","QUERY_INSERT_TEMP_SEND_ERROR");
			
		}catch(Exception e){
			e.printStackTrace();
			// Any failure loading a query ends the whole JVM, because the task cannot run without
			// its SQL.
			System.exit(1);
		}
	}
	
	/**
	 * Static, so shared by all instances; execute rewrites it on every run.
	 */
	protected static Properties DATE_INFORMATION = new Properties();
	protected eMsConnection EMS_CONNECTION = null;
	protected eMsStatement SELECT_STATEMENT = null;
	protected eMsStatement UPDATE_STATEMENT = null;
	
	
	public MassSendErrorSummaryTask(){
		super((short)2, 1L);
		setName("MassSendErrorSummaryTask");
		setTaskID("MassSendErrorSummaryTask");
	}
	
	public void execute_initiate() throws Exception {
		Tracer.info(getName() + " Request Connection");
		// Both statements are created on this one connection and must be recycled before it.
		this.EMS_CONNECTION = ConnectionPool.getConnection();
		this.SELECT_STATEMENT = EMS_CONNECTION.createStatement();
		this.UPDATE_STATEMENT = EMS_CONNECTION.createStatement();
		
		Tracer.info(getName() , " Get Connetion " + EMS_CONNECTION.getName());
	}
	
	public void execute_initiateError(Throwable thw) {
		Tracer.error(getName(),thw);
	}
	
	public void doErrorProcess(Throwable thw) {
		Tracer.error(getName(),thw);
	}
	
	public void doSuccessProcess() {
		Tracer.info(getName()," is execute execute_SummaryWork Method...");
	}
	
	/**
	 * Skips cleanup when execute_initiate never got a connection.
	 */
	public void release_Resource() {
		if(this.EMS_CONNECTION != null){
			this.EMS_CONNECTION.recycleStatement(this.UPDATE_STATEMENT);
			this.EMS_CONNECTION.recycleStatement(this.SELECT_STATEMENT);
			this.EMS_CONNECTION.recycle();
		}
	}
	
	public synchronized void execute() throws Exception {
		Tracer.info(getName()," is execute execute_CheckWork Method...");
		
		eMsResultSet RS_SELECTED_SCHEDULE_INFO = null;
		//요구하는 발송 day
		DATE_INFORMATION.setProperty("YEAR",Cal.getYear());
		DATE_INFORMATION.setProperty("YYYY",Cal.getYear());
		DATE_INFORMATION.setProperty("MONTH",Cal.getMonth());
		DATE_INFORMATION.setProperty("MM",Cal.getMonth());
		DATE_INFORMATION.setProperty("DAY",Cal.getDay());
		DATE_INFORMATION.setProperty("DD",Cal.getDay());
		DATE_INFORMATION.setProperty("HOUR",Cal.getHour());
		DATE_INFORMATION.setProperty("HH",Cal.getHour());
		DATE_INFORMATION.setProperty("MIN",Cal.getMin());
		DATE_INFORMATION.setProperty("MI",Cal.getMin());
		DATE_INFORMATION.setProperty("WEEK",Cal.getWeekDay());
		DATE_INFORMATION.setProperty("YYYYMMDD", Cal.getDayDate());
		// DATE_INFORMATION serves as the defaults, so row columns stored here shadow date keys
		// without changing the shared date values.
		Properties TMP_INFORMATION = new Properties(DATE_INFORMATION);
		StringBuffer buffer = new StringBuffer(256);
		
		Iterator iter = QUERY_SELECT_TARGET_SCHEDULE.iterator();
		while(iter.hasNext()){
			String __EXEC_QUERY__ = (String)iter.next();
			// Entries under 7 characters after trimming, such as blank lines, are treated as no
			// query.
			if( __EXEC_QUERY__.trim().length() < 7){//쿼리유무 확인
				continue ;
			}
				try{
					buffer.setLength(0);
					StringConvertUtil.ConvertString(buffer,__EXEC_QUERY__.trim(),TMP_INFORMATION,"${","}",false,false);
					if(log.isDebugEnabled()){
						Tracer.debug(getName(),"exec=>" + buffer.toString());
					}
					RS_SELECTED_SCHEDULE_INFO = this.SELECT_STATEMENT.executeQuery(buffer.toString());
					while ( RS_SELECTED_SCHEDULE_INFO.next() ) {
						RS_SELECTED_SCHEDULE_INFO.putToMap(TMP_INFORMATION,false);
						if(log.isDebugEnabled()){
							Tracer.debug(getName(), "SCEHDULE IS RUN => TMP_INFORMATION => " + TMP_INFORMATION.toString());
						}
						// A failure for one schedule is logged and the loop moves on to the next
						// row.
						try{
							send_error_process(this.UPDATE_STATEMENT,TMP_INFORMATION);//SCHEDULE 등록  
						}catch(Exception e){
							Tracer.error(getName(), e);
						}
					}
				}catch(Exception e2){
					Tracer.error(getName(), e2);
				}finally{
					try{
						RS_SELECTED_SCHEDULE_INFO.close();
					}catch(Exception e){
					}
				}
		}
		Tracer.info(getName()," is execute execute_CheckWork Method...[OK]");
	}
	
	/**
	 * Skips if the check query returns any row. Each term query must return a row, and its first
	 * row is merged into the properties. An empty result logs and returns before anything is
	 * written. Then the task inserts schedule rows, empties and refills the temp send-error table,
	 * and marks the schedule ended.
	 */
	protected synchronized void send_error_process(eMsStatement __EMS_EXEC_STATEMENT__, Properties __INSERT_INFO__) throws Exception {
		eMsResultSet CHECK_RS = null;
		StringBuffer buffer = new StringBuffer(256);
		try{
			buffer.setLength(0);
			StringConvertUtil.ConvertString(buffer,QUERY_CHECK_CURRENT_SCHEDULE,__INSERT_INFO__,"${","}",false,false);
			if(log.isDebugEnabled()){
				Tracer.debug(getName(), "check=>" + buffer.toString());
			}
			CHECK_RS = __EMS_EXEC_STATEMENT__.executeQuery(buffer.toString());
			if ( CHECK_RS.next() ) {
				if(log.isDebugEnabled()){
					Tracer.debug(getName(),"SCEHDULE SKIP => " + buffer.toString());
				}
				return ;
			}
		}catch(Exception e){
			throw e;
		}finally{
			try{
				CHECK_RS.close();
			}catch(Exception e){
			}
		}
		eMsResultSet __TMP_RESULT__ = null;
		try{
			Iterator iter = QUERY_SELECT_TERM.iterator();
			String __EXEC_QUERY__ = null;
			while(iter.hasNext()){
				__EXEC_QUERY__ = (String)iter.next();
				
				buffer.setLength(0);
				StringConvertUtil.ConvertString(buffer,__EXEC_QUERY__,__INSERT_INFO__,"${","}",false,false);
				__TMP_RESULT__ = __EMS_EXEC_STATEMENT__.executeQuery(buffer.toString());
				if(__TMP_RESULT__.next()){
					__TMP_RESULT__.putToMap(__INSERT_INFO__,false);
					try{
						__TMP_RESULT__.close();
					}catch(Exception e){
					}
				}else{
					Tracer.error(getName(),"POOR SCHEDULE CREATE INFO");
					return;
				}
			}
			if(log.isDebugEnabled()){
				Tracer.debug("prop", __INSERT_INFO__.toString());
			}
			Iterator iter1 = QUERY_INSERT_SCHEDULE_INFO.iterator();
			__EXEC_QUERY__ = null;
			while(iter1.hasNext()){
				__EXEC_QUERY__ = (String)iter1.next();
				
				buffer.setLength(0);
				StringConvertUtil.ConvertString(buffer,__EXEC_QUERY__,__INSERT_INFO__,"${","}",false,false);
				__EMS_EXEC_STATEMENT__.executeUpdate(buffer.toString());
			}
			
			//통합 END 처리 가전에 error 발송정보를 삭제한다.
			buffer.setLength(0);
			// Runs without placeholder substitution, so this query must contain no ${} keys.
			__EMS_EXEC_STATEMENT__.execute(QUERY_TRUNCATE_TEMP_SEND_ERROR);
			//로그를 삽입하기 시작한다.
			buffer.setLength(0);
			StringConvertUtil.ConvertString(buffer,QUERY_SELECT_INSERT_TEMP_SEND_ERROR,__INSERT_INFO__,"${","}",false,false);
			__EMS_EXEC_STATEMENT__.executeUpdate(buffer.toString());
			buffer.setLength(0);
			StringConvertUtil.ConvertString(buffer,QUERY_INSERT_TEMP_SEND_ERROR,__INSERT_INFO__,"${","}",false,false);
			__EMS_EXEC_STATEMENT__.executeUpdate(buffer.toString());
			
			buffer.setLength(0);
			StringConvertUtil.ConvertString(buffer,QUERY_UPDATE_STATE_END,__INSERT_INFO__,"${","}",false,false);
			__EMS_EXEC_STATEMENT__.executeUpdate(buffer.toString());
		}catch(Exception e){
			buffer.setLength(0);
			StringConvertUtil.ConvertString(buffer,QUERY_UPDATE_STATE_ERROR,__INSERT_INFO__,"${","}",false,false);//일까 오류가 발생한다면 그 오류상태를 업데이트해라
			__EMS_EXEC_STATEMENT__.executeUpdate(buffer.toString());
			throw e;
		}finally{
			try{
				__TMP_RESULT__.close();
			}catch(Exception e){
			}
		}
	}
	/**
	 * Prints today's date and the date properties, which stay empty until execute runs.
	 */
	public static void main(String[] arg) throws Exception{
		System.out.println(Cal.getDayDate());
		System.out.println(MassSendErrorSummaryTask.DATE_INFORMATION.toString());
	}
}
