/*
 * Serves SAVE, TEST and CANCEL requests for posts identified by CUST_ID and POST_ID. SAVE fills an
 * HTML skeleton with the request markup, decodes the member list into a text file, and asks a
 * remote handler to render the page as a JPEG. It then uploads the results to every FTP or SFTP
 * server in FTP_LIST and inserts a request row through SqlManager's query. TEST does the same
 * without the member list and the database row, and CANCEL removes the remote files and runs the
 * cancel query. FTP_LIST is static and shared by all instances, while the connection and statement
 * fields are per instance, set and cleared inside each call.
 */
package modules.commu.actor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import modules.commu.compress.GZipUtil;
import modules.commu.ftp.FtpClient;
import modules.commu.ftp.SftpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pluto.config.SqlManager;
import pluto.config.eMsSystem;
import pluto.db.ConnectionPool;
import pluto.db.eMsConnection;
import pluto.db.eMsStatement;
import pluto.lang.Name;
import pluto.lang.Tracer;
import pluto.net.communicator.InfoActor;
import pluto.net.communicator.InfoBeans;
import pluto.net.communicator.InfoComunicator;
import pluto.util.Cal;
import pluto.util.StringUtil;

import java.util.Base64;

public class SafeActor extends Name implements InfoActor {
	
	private static final Logger log = LoggerFactory.getLogger(SafeActor.class);
	
	/**
	 * Held only for the duration of registSafe or cancelSafe; their finally blocks recycle and
	 * reset both, so calls on one instance share these two fields.
	 */
	private eMsConnection EMS_CONNECTION = null;
	private eMsStatement EMS_STATEMENT = null;
	private String TEMPLATE_BASE_DIR = "";
	private String IMAGE_SERVER_DIR = "";
	/**
	 * FTP_SERVER_DIR is the remote directory for SFTP uploads and the base of SFTP delete paths.
	 * FTP_TYPE must be exactly "FTP" or "SFTP"; with any other value the upload and delete loops
	 * contact no server.
	 */
	private String FTP_SERVER_DIR = "";
	private String FTP_TYPE = "";
	/**
	 * HANDLER, SERVER and PORT address the remote handler that createImage sends its rendering
	 * request to.
	 */
	private String HANDLER = "";
	private String SERVER = "";
	private int PORT = 9991;
	/**
	 * Each entry is a HashMap with the keys FTP_IP, FTP_PORT, FTP_ID and FTP_PWD, in the order the
	 * indices were found.
	 */
	public static ArrayList FTP_LIST = null;

	public SafeActor() {
		
		this.setName("SafeActor"+Cal.getSerialDate());
		
		TEMPLATE_BASE_DIR = eMsSystem.getProperty("template.dir");
		IMAGE_SERVER_DIR = eMsSystem.getProperty("image_server.dir");
		FTP_SERVER_DIR = eMsSystem.getProperty("ftp_server.dir", "/multimedia/amailsafe");
		FTP_TYPE = eMsSystem.getProperty("ftp_server.type", "FTP");
		HANDLER = eMsSystem.getProperty("server.class");
		SERVER = eMsSystem.getProperty("server.ip", "localhost");
		// A non-numeric server.port value makes parseInt throw, so the constructor fails.
		PORT = Integer.parseInt(eMsSystem.getProperty("server.port", "9991"));
		
		if(log.isDebugEnabled()){
			Tracer.debug("TEMPLATE_BASE_DIR : " + TEMPLATE_BASE_DIR);
			Tracer.debug("IMAGE_SERVER_DIR : " + IMAGE_SERVER_DIR);
			Tracer.debug("HANDLER : " + HANDLER);
			Tracer.debug("SERVER : " + SERVER);
			Tracer.debug("PORT : " + PORT);
		}
				
		HashMap map = null;
		String ftp_ip = "";
		String ftp_port = "";
		String ftp_id = "";
		String ftp_pwd = "";
		
		// FTP servers are read from ftp_ip0..ftp_ip9 and kept once for all instances
		if(FTP_LIST == null || FTP_LIST.size() == 0) {
			
			ArrayList list = new ArrayList();
			
			// Indices 0 to 9 are scanned and gaps are allowed: with only ftp_ip0 and ftp_ip3 set,
			// the list holds two entries in that order. An entry is kept whenever its IP is
			// non-empty, whether or not port, id or password are set.
			for(int i = 0; i < 10; i++){
				
				ftp_ip = eMsSystem.getProperty("ftp_ip" + i, "");
				ftp_port = eMsSystem.getProperty("ftp_port" + i, "");
				ftp_id = eMsSystem.getProperty("ftp_id" + i, "");
				ftp_pwd = eMsSystem.getProperty("ftp_pwd" + i, "");
				
				if(ftp_ip != null && !"".equals(ftp_ip)) {
					
					if(log.isDebugEnabled()){
						Tracer.debug("ftp_ip : " + ftp_ip);
						Tracer.debug("ftp_port : " + ftp_port);
						Tracer.debug("ftp_id : " + ftp_id);
						Tracer.debug("ftp_pwd : ****");
					}
					
					map = new HashMap();
					
					map.put("FTP_IP", ftp_ip);
					map.put("FTP_PORT", ftp_port);
					map.put("FTP_ID", ftp_id);
					map.put("FTP_PWD", ftp_pwd);
					
					list.add(map);
				}
			}
			
			// The list is filled locally and assigned only when complete, so it is never published
			// half built.
			FTP_LIST = list;
		}
	}	

	/**
	 *  업무로직을 수행한다.
	 */
	public void execute(InfoBeans arg) throws Exception {

		Tracer.info(this.getName(), "[execute]...[start]");
		
		Properties prop = arg.getArgs();
		String ACT = prop.getProperty("ACT");
		String result_message = "";
		
		String cust_id = prop.getProperty("CUST_ID", "");
		String post_id = prop.getProperty("POST_ID", "");
		String width = prop.getProperty("W_SIZE", "");
		String enc = prop.getProperty("ENC", "");
		String html_src = "";
		// HTML_SRC is URL-decoded as UTF-8 and written back into prop, so createTemplate sees the
		// decoded markup; for example "%3Cb%3E+x" becomes "<b> x".
		if("ENC".equals(enc)){
			html_src = URLDecoder.decode(prop.getProperty("HTML_SRC", ""), "UTF-8");
		} else {
			html_src = URLDecoder.decode(prop.getProperty("HTML_SRC", ""), "UTF-8");
		}
		prop.setProperty("HTML_SRC", html_src);
		String template_id = prop.getProperty("TEMPLATE_ID", "9999");
		
		if(log.isDebugEnabled()){
			Tracer.debug("cust_id : " + cust_id);
			Tracer.debug("post_id : " + post_id);
			Tracer.debug("width : " + width);
			Tracer.debug("template_id : " + template_id);
			Tracer.debug("html_src : " + html_src);
		}
		
		try {	
			
			// CUST_ID 는 디렉토리, POST_ID 는 파일 이름이 되므로 경로를 담을 수 없다.
			if(!isName(cust_id) || !isName(post_id)) {
				throw new IOException("NOT A NAME CUST_ID : " + cust_id + " POST_ID : " + post_id);
			}
			
			// A null or unknown ACT falls through to "NO COMMAND" without touching files or the
			// database.
			if("SAVE".equals(ACT)) {
				
				result_message = registSafe(prop);
				
			} else if("CANCEL".equals(ACT)) {
			
				result_message = cancelSafe(prop);
				
			} else if("TEST".equals(ACT)) {
				
				result_message = testSafe(prop);
				
			} else {
				
				result_message = "NO COMMAND";
			}
			
		} catch(Exception e) {
			// registSafe, cancelSafe and testSafe catch their own exceptions and return "FAIL", so
			// what reaches here is mainly the name check. RESULT is set to the message in finally
			// before the exception propagates.
			result_message = "FAIL : " + e.getMessage();
			throw e;

		} finally {
			prop.setProperty("RESULT", result_message);
		}
		
		Tracer.info(this.getName(), "[execute]...[end]");
	}

	/**
	 * True only when the id has no directory part and is not ".."; "c1" passes, "a/b" fails
	 * because getName returns "b". An empty id also passes, since its name is itself.
	 */
	private static boolean isName(String id) {
		return new File(id).getName().equals(id) && !"..".equals(id);
	}

    /**
     * Sends src as the arguments to the remote HANDLER through InfoComunicator and returns
     * RESULT_FILE only when the reply's RESULT is "OK", otherwise an empty string. killSession
     * runs in finally whether the call succeeded or threw.
     */
    public String createImage(Properties src) throws Exception {
    	
    	String image_file = "";
    	
		InfoBeans imageContent = null;
		InfoBeans imageResult = null;
		InfoComunicator imageCreator = null;

		try {
			
			imageContent = new InfoBeans();
			
			imageContent.setArgs(src);
			imageContent.setHandler(HANDLER);
			imageContent.setServerIP(SERVER);
			imageContent.setServerPORT(PORT);
			
			imageCreator = new InfoComunicator();
			
			imageCreator.setInfoBeans(imageContent);
			
			imageResult = imageCreator.execute();
			
			String image_result = imageResult.getProperty("RESULT", "");
			
			if("OK".equals(image_result)) {
				image_file = imageResult.getProperty("RESULT_FILE", "");
			}
			
		}  catch(Exception e) {
			Tracer.error("NOT CREATE IMAGE", e);
			throw e;
			
		} finally {
			
			if(imageCreator != null) imageCreator.killSession();
		}
		
		return image_file;
    }
	
	/**
	 * Loads the skeleton whose path is the property "template_id.<TEMPLATE_ID>" (id defaults to
	 * "9999") and puts html_src at its ${CONTENTS} marker via StringUtil.ConvertString. It writes
	 * the result as UTF-8 to TEMPLATE_BASE_DIR/CUST_ID/POST_ID.html and returns that path, which
	 * registSafe and testSafe pass on as TEMPLATE_RESULT.
	 */
	public String createTemplate(Properties src) throws Exception {
		
		String c_id = src.getProperty("CUST_ID");
		String post_id = src.getProperty("POST_ID", "");
		String html_src = src.getProperty("HTML_SRC", "");
		String template_id = src.getProperty("TEMPLATE_ID", "9999");
		String path = TEMPLATE_BASE_DIR + File.separator + c_id;
		String template = path +  File.separator + post_id + ".html";
		String template_src = eMsSystem.getProperty("template_id." + template_id, "");
		String content = "";
		
		if(log.isDebugEnabled()){
			Tracer.debug("cust_id : " + c_id);
			Tracer.debug("post_id : " + post_id);
			Tracer.debug("template_id : " + template_id);
			Tracer.debug("template : " + template);
			Tracer.debug("path : " + path);
			Tracer.debug("html_src : " + html_src);
		}
		
		BufferedReader reader = null;
		BufferedWriter writer = null;
		String temp_read = "";
		StringBuilder sb = new StringBuilder();
		
		File CUST_DIR = new File(path);
		
		//디렉토리가 있는지 . . 없으면 만든다.
		if(CUST_DIR.exists()){
			// A plain file occupying the customer path is deleted so the directory can be created;
			// mkdir creates only this last level, so TEMPLATE_BASE_DIR must already exist.
			if(!CUST_DIR.isDirectory()) CUST_DIR.delete();
		}
		
		if(!CUST_DIR.exists()) CUST_DIR.mkdir();

		try {

			reader = new BufferedReader(new FileReader(template_src));
			while ((temp_read = reader.readLine()) != null) {
				// readLine drops line endings, so every line is rejoined with "\n" and the output
				// always uses LF endings.
				sb.append(temp_read).append("\n");
			}
			
			content = sb.toString();
			content = StringUtil.ConvertString(content, "${CONTENTS}", html_src);
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(template),"UTF-8"));
			writer.write(content);
			writer.flush();
			
		} catch(Exception e) {
			Tracer.error("CUST_ID : " + c_id + " POST_ID : " + post_id + "FILE READ WRITE", e);
			throw e;
		} finally {
			if (writer != null) {try {writer.close();} catch (Exception ignored) {}}
			if (reader != null) {try {reader.close();} catch (Exception ignored) {}}
		}
		
		return template;
	}
	
	/**
	 * Requires the local IMAGE_FILE to exist, then contacts each server in FTP_LIST in order. FTP
	 * uploads the image as POST_ID.jpg and, when LIST_FILE is non-empty, the list as POST_ID.txt,
	 * while SFTP uploads only the image into FTP_SERVER_DIR. The first failure is rethrown, so
	 * later servers are skipped and earlier uploads stay in place.
	 */
	public void uploadFile(Properties src) throws Exception {
		
		String post_id = src.getProperty("POST_ID", "");
		String src_image_file = src.getProperty("IMAGE_FILE", "");
		String trg_image_file = post_id + ".jpg";
		String src_list_file = src.getProperty("LIST_FILE", "");
		String trg_list_file = post_id + ".txt";
		
		File image = new File(src_image_file);
		
		if(!image.exists()){
			throw new IOException("NOT FOUND IMAGE FILE : " + image.getAbsolutePath());
		}
	
		HashMap map = new HashMap();
		
		String ftpIp = "";
		String ftpPort = "";
		String ftpId = "";
		String ftpPw = "";
		
		String dir = FTP_SERVER_DIR;
		String act = "upload";
		
		System.out.println("IMAGEFILE SOURCE : " + src_image_file);
		System.out.println("IMAGEFILE TARGET : " + trg_image_file);
		System.out.println("LISTFILE SOURCE : " + src_list_file);
		System.out.println("LISTFILE TARGET : " + trg_list_file);

		for(int i = 0; i < FTP_LIST.size(); i++) {
			
			map = (HashMap)FTP_LIST.get(i);
			
			ftpIp = (String)map.get("FTP_IP");
			ftpPort = (String)map.get("FTP_PORT");
			ftpId = (String)map.get("FTP_ID");
			ftpPw = (String)map.get("FTP_PWD");
						
			System.out.println("FTP_TYPE:"+FTP_TYPE);
			try {
				
				if(FTP_TYPE.equals("FTP")) {
					ftpClient(ftpIp, ftpId, ftpPw, ftpPort, dir, src_image_file, trg_image_file, src_list_file, trg_list_file, act);
				} else if(FTP_TYPE.equals("SFTP")) {
					sFtpClient(ftpIp, ftpId, ftpPw, ftpPort, dir, image, src_image_file, act);
				}				
			} catch(Exception e) {
				Tracer.error("UPLOAD " + ftpIp, e);
				throw e;
			}
		}
	}
	
	/**
	 * Opens a fresh session per call and either uploads the image into dir or removes the path in
	 * src_image_file, disconnecting in finally. The port must be numeric, since an empty or
	 * textual port makes parseInt throw before connecting.
	 */
	public void sFtpClient(String ftpIp, String ftpId, String ftpPw, String ftpPort, String dir, 
			File image, String src_image_file, String act) throws Exception {
		
		SftpClient fc = null;
		
		try {

			fc = new SftpClient();
			
			fc.init(ftpIp, ftpId, ftpPw, Integer.parseInt(ftpPort));

			if(act.equals("upload")) {
				fc.upload(dir, image);
			} else if(act.equals("delete")) {
				fc.removeFile(src_image_file);
			}
			
		} catch(Exception e) {
			
			Tracer.error("UPLOAD " + ftpIp, e);
			throw e;
			
		} finally {
			  
			if(fc != null) fc.disconnection();
			fc = null;
		}
	}
	
	/**
	 * On "upload" the list file is sent only when a source path was given; on "delete" both
	 * POST_ID.jpg and POST_ID.txt are removed.
	 */
	public void ftpClient(String ftpIp, String ftpId, String ftpPw, String ftpPort, String dir, 
			String src_image_file, String trg_image_file, 
			String src_list_file, String trg_list_file, String act) throws Exception {
		
		FtpClient fc = null;
		
		try {

			fc = new FtpClient(ftpIp, ftpPort, ftpId, ftpPw);
			fc.connectAndLogin();

			if(act.equals("upload")) {
				
				fc.upLoadFile(src_image_file, trg_image_file);

				if(!"".equals(src_list_file))
					fc.upLoadFile(src_list_file, trg_list_file);

			} else if(act.equals("delete")) {
				
				fc.removeFile(trg_image_file);
				fc.removeFile(trg_list_file);
			}
				
		} catch(Exception e) {
			
			Tracer.error("UPLOAD " + ftpIp, e);
			throw e;
			
		} finally {
			  
			if(fc != null) fc.disconnect();
			fc = null;
		}
	}
	
	/**
	 * Removes the post's files from every server: SFTP deletes FTP_SERVER_DIR + "/" + POST_ID.jpg,
	 * for example "/multimedia/amailsafe/p9.jpg" with the default directory, and FTP deletes
	 * POST_ID.jpg and POST_ID.txt. Failures are logged per server and not rethrown, so every
	 * server is tried.
	 */
	public void deleteFile(Properties src) throws Exception {
		
		String post_id = src.getProperty("POST_ID");
		String trg_image_file = post_id + ".jpg" ;
		String trg_list_file = post_id + ".txt";
		HashMap map = new HashMap();
		
		String ftpIp = "";
		String ftpPort = "";
		String ftpId = "";
		String ftpPw = "";
	
		File image = null;
		String dir = FTP_SERVER_DIR;
		String src_image_file = FTP_SERVER_DIR + "/" + trg_image_file;
		String src_list_file = "";
		String act = "delete";
		
		for(int i = 0; i < FTP_LIST.size(); i++) {
			
			map = (HashMap)FTP_LIST.get(i);
			
			ftpIp = (String)map.get("FTP_IP");
			ftpPort = (String)map.get("FTP_PORT");
			ftpId = (String)map.get("FTP_ID");
			ftpPw = (String)map.get("FTP_PWD");
			
			try {
				
				if(FTP_TYPE.equals("FTP")) {
					ftpClient(ftpIp, ftpId, ftpPw, ftpPort, dir, src_image_file, trg_image_file, src_list_file, trg_list_file, act);
				} else if(FTP_TYPE.equals("SFTP")) {
					sFtpClient(ftpIp, ftpId, ftpPw, ftpPort, dir, image, src_image_file, act);
				}
				
			} catch(Exception e) {
				
				Tracer.error("DELETE " + ftpIp, e);
			}
		}
		
	}
	
	/**
	 * Decodes MEMBER_LIST from Base64, where the MIME decoder tolerates line breaks, then gunzips
	 * it and writes the text to TEMPLATE_BASE_DIR/CUST_ID/POST_ID.txt. It returns that path, or an
	 * empty string when no list was sent; the customer directory is created in both cases.
	 */
	public String createList(Properties src) throws Exception {
		
		String c_id = src.getProperty("CUST_ID");
		String post_id = src.getProperty("POST_ID", "");
		String content = src.getProperty("MEMBER_LIST", "");
		String member_list = "";
		
		String path = TEMPLATE_BASE_DIR + File.separator + c_id;
		String template = path +  File.separator + post_id + ".txt";
		
		if(log.isDebugEnabled()){
			Tracer.debug("cust_id : " + c_id);
			Tracer.debug("post_id : " + post_id);
			Tracer.debug("path : " + path);
		}
		
		BufferedReader reader = null;
		BufferedWriter writer = null;
		
		File CUST_DIR = new File(path);
		
		//디렉토리가 있는지 . . 없으면 만든다.
		if(CUST_DIR.exists()){
			if(!CUST_DIR.isDirectory()) CUST_DIR.delete();
		}
		
		if(!CUST_DIR.exists()) CUST_DIR.mkdir();
		
		if("".equals(content)) {
			
			template = "";
			
		} else {
		
			try {
				
				if(log.isDebugEnabled()) {
					System.out.println("LIST BEFORE DECOMPRESS : " + content);
					Tracer.debug("LIST BEFORE DECOMPRESS : " + content);
				}
				
				// member list arrives as base64 of gzip data
				byte[] member_byte = Base64.getMimeDecoder().decode(content);
				
				if(log.isDebugEnabled()) {
					System.out.println("LIST AFTER DECODE : " + member_byte);
					Tracer.debug("LIST AFTER DECODE : " + member_byte);
				}
				
				member_list = GZipUtil.unzipString(member_byte);
				
				writer = new BufferedWriter(new FileWriter(template));
				writer.write(member_list);
				writer.flush();
				
			} catch(Exception e) {
				Tracer.error("CUST_ID : " + c_id + " POST_ID : " + post_id + " LIST FILE WRITE", e);
				throw e;
			} finally {
				if (writer != null) {try {writer.close();} catch (Exception ignored) {}}
				if (reader != null) {try {reader.close();} catch (Exception ignored) {}}
			}
		}
		
		return template;
	}
    
	/**
	 * Runs template, list, image, upload and database insert in that order, so the request row is
	 * inserted only after the uploads succeed. A failing step stops the rest, may leave local
	 * files and earlier uploads behind, and turns into a "FAIL" return rather than an exception.
	 */
	public String registSafe(Properties src){
		
		String result_message = "OK" ;
		String template_file = "";
		String list_file = "";
		String image_file = "";
		Properties image_content = new Properties();
		
		try {
			template_file = createTemplate(src);
			
			if(log.isDebugEnabled()){
				Tracer.debug("TEMPLATE_FILE : " + template_file);
			}
			
			list_file = createList(src);
			
			image_content.put("ACT", "SAVE");
			image_content.put("CUST_ID", src.getProperty("CUST_ID"));
			image_content.put("POST_ID", src.getProperty("POST_ID"));
			image_content.put("W_SIZE", src.getProperty("W_SIZE"));
			image_content.put("TEMPLATE_RESULT", template_file);
			image_content.put("TEMPLATE_BASE_DIR", TEMPLATE_BASE_DIR);
			// LIST_FILE is empty when the request had no member list, which makes ftpClient skip
			// the list upload.
			image_content.put("LIST_FILE" , list_file);			
			
			image_file = createImage(image_content);
			
			if("".equals(image_file)){
				throw new Exception("CANNOT CREATE IMAGE " + image_content.getProperty("CUST_ID") + " : " + image_content.getProperty("POST_ID"));
			}
			
			image_content.put("IMAGE_FILE", image_file);
			
			uploadFile(image_content);
			
			String INSERT_SAFE_REQ = SqlManager.getQuery("SAFE_ACTOR", "INSERT_SAFE_REQ");
			
			EMS_CONNECTION = ConnectionPool.getConnection();
			EMS_STATEMENT = EMS_CONNECTION.createStatement();
			// The insert is run with the original request properties, not image_content, together
			// with the "${" and "}" delimiters.
			EMS_STATEMENT.executeUpdate(INSERT_SAFE_REQ, src, "${", "}");
			
		} catch (Exception e) {
			
			Tracer.error("REGIST ERROR CUST_ID : " + src.getProperty("CUST_ID", "") + " AND POST_ID : " + src.getProperty("POST_ID", ""), e);
			result_message = "FAIL";
			e.printStackTrace();
			
		} finally {

			// The statement is recycled before its connection, and both fields are reset so the
			// next call on this instance starts without them.
			if(EMS_STATEMENT != null) EMS_CONNECTION.recycleStatement(EMS_STATEMENT);
			if(EMS_CONNECTION != null) EMS_CONNECTION.recycle();
			EMS_STATEMENT = null;
			EMS_CONNECTION = null;
		}
		
		return result_message;
	}
	
	/**
	 * Same steps as registSafe without the member list and without the database insert; the
	 * cleanup in finally mirrors registSafe although this method never opens a connection.
	 */
	public String testSafe(Properties src){
		
		String result_message = "OK" ;
		String template_file = "";
		String image_file = "";
		Properties image_content = new Properties();
		
		try {
			template_file = createTemplate(src);
			
			if(log.isDebugEnabled()){
				Tracer.debug("TEMPLATE_FILE : " + template_file);
			}
			
			image_content.put("ACT", "SAVE");
			image_content.put("CUST_ID", src.getProperty("CUST_ID"));
			image_content.put("POST_ID", src.getProperty("POST_ID"));
			image_content.put("W_SIZE", src.getProperty("W_SIZE"));
			image_content.put("TEMPLATE_RESULT", template_file);
			image_content.put("TEMPLATE_BASE_DIR", TEMPLATE_BASE_DIR);
			
			
			image_file = createImage(image_content);
			
			if("".equals(image_file)){
				throw new Exception("CANNOT CREATE IMAGE " + image_content.getProperty("CUST_ID") + " : " + image_content.getProperty("POST_ID"));
			}

			image_content.put("IMAGE_FILE", image_file);
			
			uploadFile(image_content);
			
		} catch (Exception e) {
			
			Tracer.error("REGIST ERROR CUST_ID : " + src.getProperty("CUST_ID", "") + " AND POST_ID : " + src.getProperty("POST_ID", ""), e);
			result_message = "FAIL";
			e.printStackTrace();
			
		} finally {

			if(EMS_STATEMENT != null) EMS_CONNECTION.recycleStatement(EMS_STATEMENT);
			if(EMS_CONNECTION != null) EMS_CONNECTION.recycle();
			EMS_STATEMENT = null;
			EMS_CONNECTION = null;
		}
		
		return result_message;
	}
	
	/**
	 * deleteFile logs per-server failures instead of throwing them, so the cancel query still runs
	 * when a remote removal fails; "FAIL" comes mainly from the query or the connection.
	 */
	public String cancelSafe(Properties prop){
		
		String result_message = "OK" ;
		
		try {
			
			deleteFile(prop);
			
			String CANCEL_SAFE_REQ = SqlManager.getQuery("SAFE_ACTOR", "CANCEL_SAFE_REQ");
			
			EMS_CONNECTION = ConnectionPool.getConnection();
			EMS_STATEMENT = EMS_CONNECTION.createStatement();
			EMS_STATEMENT.executeUpdate(CANCEL_SAFE_REQ, prop, "${", "}");
			
		} catch (Exception e) {
			
			Tracer.error("CANCEL ERROR CUST_ID : " + prop.getProperty("CUST_ID", "") + " AND POST_ID : " + prop.getProperty("POST_ID", ""), e);
			result_message = "FAIL";
			e.printStackTrace();
			
		} finally {
		
			if(EMS_STATEMENT != null) EMS_CONNECTION.recycleStatement(EMS_STATEMENT);
			if(EMS_CONNECTION != null) EMS_CONNECTION.recycle();
			EMS_STATEMENT = null;
			EMS_CONNECTION = null;
		}
		
		return result_message;
	}

}
