/*
 * Builds an encrypted mail body for one recipient. The static init reads a Properties config into
 * class-wide settings and creates one shared cipher object from the configured path.
 * getSecureMailBody checks the recipient's opt-out flag and password, renders the first message to
 * text and hands it to makeInnerCryptBody. makeInnerCryptBody picks attachment or plain encryption
 * from the numbered ATTACH01..ATTACHnn keys. The cipher field stays null until init runs, so init
 * must be called before any body is built.
 */
package modules.secure.yettie;

import com.yettiesoft.vestmail.VMCipherImpl;

import freemarker20.template.SimpleHash;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import mercury.contents.common.body.SecureMailBody;
import mercury.contents.common.message.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pluto.util.StringUtil;

public class YettieSecureMailBody extends SecureMailBody {
	
	private static final Logger log = LoggerFactory.getLogger(YettieSecureMailBody.class);
	
	/**
	 * One cipher instance shared by every object of this class.
	 */
	protected static VMCipherImpl aCipherInterface = null;
	protected static String SECURE_PATH = "";
	protected static String DEFAULT_ATTACH_FILE_NAME = null;
	
	protected static String YETTIE_CHARSET = null;	
	/**
	 * Highest attachment slot number scanned; init defaults it to 3, giving keys ATTACH01 to
	 * ATTACH03.
	 */
	protected static int ATTACH_CNT;
	
	/**
	 * A non-numeric attach.cnt makes parseInt throw before the cipher is created. A cipher
	 * construction failure is rethrown as a plain Exception.
	 */
	public synchronized static void init(Object config) throws Exception {
		
		Properties prop = (Properties)config;
		
		SECURE_INTRO_TEMPLATE 		 	= prop.getProperty("default.intro.template.url");
		SECURE_ATTACH_FILE_NAME 	 	= prop.getProperty("attach.file.name","message.html");
		// Keeps the configured name so each mail's SECURE_FILENAME override at the body step can
		// fall back to it.
		DEFAULT_ATTACH_FILE_NAME 	 	= SECURE_ATTACH_FILE_NAME;
		SECURE_PATH 				 						= prop.getProperty("config.path");
		YETTIE_CHARSET 	 				= prop.getProperty("base.charset","euc-kr");
		ATTACH_CNT               		= Integer.parseInt(prop.getProperty("attach.cnt", "3"));
		
		try {
				aCipherInterface = new VMCipherImpl(SECURE_PATH);
		} catch(Exception e){
				e.printStackTrace();
				throw new Exception("makeJustSmail ERROR1:" + e);
		}
	}

	public YettieSecureMailBody() throws Exception {
		
	}

	/**
	 * Returns null when SECURE_FLAG is "N" in any case; a missing flag counts as "Y". The key
	 * holding the password is itself read from SCHEDULE_INFO, defaulting to the literal
	 * "SECURE_PWD". A missing or empty password throws.
	 */
	protected synchronized String getSecureMailBody(Object mailInfo, Object mailOption, Properties SCHEDULE_INFO) throws Exception {
		
		SimpleHash __INFO1__ = (SimpleHash)mailInfo;
		
	   if(__INFO1__.getAsString("SECURE_FLAG","Y").equalsIgnoreCase("N")){
	   	return null;
	   } 
		
		String pwd = __INFO1__.getAsString(SCHEDULE_INFO.getProperty("SECURE_PWD","SECURE_PWD"));
		if(pwd!=null && pwd.length()!=0){
				aCipherInterface.setConfig(SECURE_PATH);
		}else{
				log.error("pwd is null");
				throw new Exception("getSecureMailBody pwd is null");
		}
		SECURE_ATTACH_FILE_NAME = __INFO1__.getAsString("SECURE_FILENAME",DEFAULT_ATTACH_FILE_NAME);
		StringBuffer buffer = new StringBuffer(2048);
		String attachContent = null;
		// Renders the first registered message for this recipient; this plain text is what gets
		// encrypted.
		String original_str = ((Message)myMessages.get(0)).getStringMessage(mailInfo, mailOption, null);
		
		try {
				if(log.isDebugEnabled()){
					log.debug("--------------------------------[Yettie PWD]:{}","****");
					log.debug("ORIGIN_DATA:{}",original_str);
				}
				makeInnerCryptBody(__INFO1__.getAsStringWithError(SCHEDULE_INFO.getProperty("SECURE_PWD","SECURE_PWD")),original_str, buffer, mailInfo, mailOption, SCHEDULE_INFO);
				attachContent = buffer.toString();
				
				if(attachContent == null){
					log.error("ERROR_SECURE : {}",attachContent);
				}			    
		} catch ( Exception e){
				e.printStackTrace();
				log.error("ER:VestMailMaker init ERROR:{}",e);
				throw new Exception("makeJustSmail ERROR2:"+e);
		} finally {
				// Runs after toString has already produced the returned string, so clearing the
				// buffer does not affect the result.
				buffer.setLength(0);
		}
		return attachContent;
	}
	
	/**
	 * With attachments, only the first path is checked on disk before all paths and names go to
	 * the cipher with the configured charset. Any failure, including a missing file, is rethrown
	 * wrapped.
	 */
	protected void makeInnerCryptBody(String pwd, String body, StringBuffer buffer, Object mailInfo, Object mailOption, Properties SCHEDULE_INFO) throws Exception {

		String encMail      = null;
		int arryLen         = 0;
		Map<String,String[]> map = null;
		try {
				arryLen = getAttachFileCnt((SimpleHash)mailInfo);
				if(arryLen > 0) {
					map = getAttachFilePathFromMapping((SimpleHash)mailInfo, arryLen);
					// Example: "/data/a/b.pdf" gives name "b.pdf" and directory "/data/a". A path
					// with no "/" makes substring(0,-1) throw.
					String s_name = map.get("filePath")[0].substring(map.get("filePath")[0].lastIndexOf("/") + 1);
					String s_path = map.get("filePath")[0].substring(0,map.get("filePath")[0].lastIndexOf("/"));
					if(!existsFileChk(s_name,s_path)) {//파일이 존재하지 않아 암호화 전송 불가능한 경우
					      log.debug("["+s_path+"/"+s_name +"] is not File [PASS]");
					      throw new Exception("ATTACH FILE IS NOT FILE..."+"["+s_path+"/"+s_name +"]");
					}
					encMail = aCipherInterface.makeMailContentMultiAttachFile(pwd, body, map.get("filePath"), YETTIE_CHARSET, map.get("fileName"), (byte[][])null);
				}else{
					encMail = aCipherInterface.makeMailContent(pwd, body);
				}
				buffer.append(encMail);
		} catch (Exception e) {
				e.printStackTrace();
				throw new Exception("pdf is not File [PASS]"+e);
		}
	}
	
	/**
	 * arryLen must equal getAttachFileCnt for the same hash, because arrays are filled compactly.
	 * Example: ATTACH01 "/x/a.pdf", ATTACH02 empty, ATTACH03 "C:\d\b.pdf" with no name gives paths
	 * ["/x/a.pdf","C:/d/b.pdf"] and names derived from the last segment.
	 */
	public static Map<String, String[]> getAttachFilePathFromMapping(SimpleHash userInfo, int arryLen) {
		Map<String, String[]> map = new HashMap<String, String[]>();
		String[] attachFilePathArry = new String[arryLen];
		String[] attachFileNameArry = new String[arryLen];
		int attachIndex = 0;
		for(int i = 1; i <= ATTACH_CNT; i++) {
			String attach_path = "";
			String attach_name = "";
			// Zero-pads to two digits: 1 becomes "01", 13 stays "13".
			String index = String.format("%02d", i);
			attach_path = userInfo.getAsString("ATTACH" + index, "");
			attach_name = userInfo.getAsString("ATTACH" + index + "_NAME", "");
			if(!StringUtil.isNull(attach_path)){
					attach_path = attach_path.replace('\\', '/');
					if(StringUtil.isNull(attach_name)){
						attach_name = attach_path.substring(attach_path.lastIndexOf("/") + 1, attach_path.length());
					}
					attachFilePathArry[attachIndex] = attach_path;
					attachFileNameArry[attachIndex] = attach_name;
					attachIndex ++;
				}
		}
		map.put("filePath", attachFilePathArry);
		map.put("fileName", attachFileNameArry);
		return map;
	}
	
	/**
	 * Counts non-empty slots with the same key scheme as getAttachFilePathFromMapping.
	 */
	public static int getAttachFileCnt(SimpleHash userInfo){
			int cnt = 0;
			for(int i = 1; i <= ATTACH_CNT; i++) {
				String attach_path = "";
				String index = String.format("%02d", i);
				attach_path = userInfo.getAsString("ATTACH" + index, "");
				if(!StringUtil.isNull(attach_path)){
						cnt ++;
				}
			}
			return cnt;
	}

	/**
	 * Matches fName exactly against the directory's entries. A missing or unreadable directory
	 * makes list() return null, which yields false.
	 */
	public static boolean existsFileChk(String fName, String fDir) {
	   File oFile = new File(fDir);
	   String[] aFiles = oFile.list();
	   if (aFiles == null) return false;
	   boolean bFileExist = false;
	   for (int i = 0 ; i < aFiles.length ; i ++ ) {
	       if (aFiles[i].equals(fName))
	           bFileExist = true;
	   }
	   return bFileExist;
	}
	
	public static void main(String args[]){
		String index = String.format("%02d", 13);
		System.out.println(index);
	}
}
