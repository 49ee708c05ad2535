/*
 * Produces a password-protected HTML body through one UniSafeSMailMaker shared by all instances.
 * init reads paths, texts and the attachment count from properties, then initializes the maker
 * with the licence path, native mode and login template. getSecureMailBody renders the first
 * message to a string and encrypts it, together with any attachment files listed in the row. init
 * must finish before any getSecureMailBody call, because clsMaker stays null until then.
 */
package modules.secure.unisecure;

import freemarker20.template.SimpleHash;

import java.util.Properties;

import kr.co.unisecure.unismail.AttachsSet;
import kr.co.unisecure.unismail.UniSafeSMailMaker;

import mercury.contents.common.body.SecureMailBody;
import mercury.contents.common.message.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pluto.util.StringUtil;

public class UniSecureMailBody extends SecureMailBody
{
	private static final Logger log = LoggerFactory.getLogger(UniSecureMailBody.class);
	protected static String LIC_FILE_PATH = null;
	protected static String LOGIN_TEMPLATE = null;
	protected static String NOTICE_STRING = null;
	protected static String DEFAULT_ATTACH_FILE_NAME = null;
	protected static int ATTACH_CNT;
	
	/**
	 * Created in init; getSecureMailBody reapplies LOGIN_TEMPLATE to it before each use.
	 */
	protected static UniSafeSMailMaker clsMaker = null;

	public UniSecureMailBody() throws Exception
	{
	}


	public static synchronized void init(Object tmp) throws Exception 
	{
		Properties prop = (Properties) tmp ;
		LIC_FILE_PATH = prop.getProperty("lic.path");
		LOGIN_TEMPLATE = prop.getProperty("pwd.login.template");
		NOTICE_STRING = prop.getProperty("pwd.notice.string");
		SECURE_ATTACH_FILE_NAME = prop.getProperty("attach.file.name", "message.html");
		DEFAULT_ATTACH_FILE_NAME = SECURE_ATTACH_FILE_NAME;
		// attach.cnt has no default: a missing or non-numeric value throws NumberFormatException
		// before the maker is set up. A value of 0 or less means no attachment fields are read.
		ATTACH_CNT = Integer.parseInt(prop.getProperty("attach.cnt"));
		SECURE_INTRO_TEMPLATE = prop.getProperty("default.intro.template.url");


		try
		{
			//라이센스 파일로 초기화
			UniSafeSMailMaker.init(LIC_FILE_PATH);
			//Native 모듈 사용 설정
			UniSafeSMailMaker.setUseJNI();

			//Maker 객체 생성
			clsMaker = new UniSafeSMailMaker();
			//로그인 화면 설정
			clsMaker.setTemplate( LOGIN_TEMPLATE );
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			// The original exception appears only as text in the new message, not as its cause.
			throw new Exception("makeJustSmail ERROR1:"+e);
		}

	}

	protected synchronized String getSecureMailBody(Object info1, Object info2, Properties scheduleInfo) throws Exception
	{
		SimpleHash simpleInfo1 = (SimpleHash)info1;
	
		// A SECURE_FLAG of "N" in any case means no secure body, so null is returned.
		if(simpleInfo1.getAsString("SECURE_FLAG","Y").equalsIgnoreCase("N"))
			return null;

		// The SECURE_PWD schedule property names the row field holding the password, and defaults
		// to the field name "SECURE_PWD" itself; an empty or missing password returns null.
		String pwd = simpleInfo1.getAsString(scheduleInfo.getProperty("SECURE_PWD", "SECURE_PWD"));
		
		if(pwd == null || pwd.length() == 0)
			return null;

		clsMaker.setTemplate( LOGIN_TEMPLATE );
		// 첨부 파일명 지정
		SECURE_ATTACH_FILE_NAME = simpleInfo1.getAsString("SECURE_FILENAME", DEFAULT_ATTACH_FILE_NAME);

		String attachContent = null;
		
		// The message is rendered with null schedule info and outside the try, so a rendering
		// failure reaches the caller unwrapped.
		String original_str = ((Message)myMessages.get(0)).getStringMessage(info1, info2, null);
		
		try 
		{
			//암호화 할 첨부파일 구성하기
			AttachsSet clsAttachsSet = new AttachsSet();
			
			// Keys are zero-padded: i=1 reads ATTACH01 and ATTACH01_NAME, and i=12 reads
			// ATTACH12. Entries with a blank path are skipped.
			for (int i=1; i<=ATTACH_CNT; i++) 
			{
				String attach_path = "";
				String attach_name = "";
				String index = String.format("%02d", i);
				
				attach_path = simpleInfo1.getAsString("ATTACH"+index,"");
				attach_name = simpleInfo1.getAsString("ATTACH"+index+"_NAME","");
				
				if(StringUtil.isNull(attach_path))
				{
					continue;
				}
				
				if(StringUtil.isNull(attach_name))
				{
					// Without a given name, the text after the last '/' is used, e.g.
					// "/data/files/report.pdf" gives "report.pdf"; a path with no '/' is used
					// whole.
					attach_name = attach_path.substring(attach_path.lastIndexOf("/")+1,attach_path.length());
					clsAttachsSet.addAttach(attach_path, attach_name);
				}
				else
				{
					clsAttachsSet.addAttach(attach_path, attach_name);
				}
			}
			//암호화된 메일생성
			if (clsAttachsSet.size() > 0) 
			{
				// If at least one attachment was added, the body and the files are combined into
				// one encrypted HTML string; otherwise only the body is encrypted.
				attachContent = clsMaker.combineStrSetToEncHtmlStr( original_str, clsAttachsSet, true, NOTICE_STRING, pwd );
			}
			else
			{
				attachContent = clsMaker.htmlStrToEncHtmlStr( original_str, NOTICE_STRING, pwd );
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			// The error is printed and logged, then rethrown wrapped with the original as its
			// cause.
			throw new Exception(e);
		}

		return attachContent;
	}
}
