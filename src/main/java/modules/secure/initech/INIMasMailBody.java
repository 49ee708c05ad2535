/*
 * Wraps a mail's body in an HTML base template, encrypting it first with the INITECH INISym
 * library unless the sender info asks otherwise. The static init must run before any body is
 * built, because it creates the shared INISym instance and caches its marker tags and the settings
 * every instance reads. getSecureMailBody renders message 0, calls makeInnerCryptBody to encrypt
 * it and any attachments with one symmetric key, then substitutes the result into a template that
 * each instance loads once and keeps. getPreViewMailBody skips both steps and returns the plain
 * rendered body.
 */
package modules.secure.initech;

import com.initech.inimas.INISym;

import freemarker20.template.SimpleHash;

import java.io.ByteArrayOutputStream;
import java.util.Properties;

import mercury.contents.common.body.SecureMailBody;
import mercury.contents.common.message.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pluto.io.FileElement;
import pluto.lang.Tracer;
import pluto.lang.eMsLocale;
import pluto.util.StringConvertUtil;

/****************************************************************
<PRE>
    Program ID		: INIMasMailBody
    Program Desc.	: INITECH 기업용 Secure 
</PRE>
*****************************************************************/ 
public class INIMasMailBody extends SecureMailBody 
{
  /**
   * BASE_TEMPLATE is the only per-instance state; every other field here is static and shared by
   * all instances once init has run.
   */
  private static final Logger log = LoggerFactory.getLogger(INIMasMailBody.class);
 
  
  /******************************************************************
   * INITECH Instance
   ******************************************************************/
  protected static com.initech.inimas.INISym INIMassInstance = null;
  
  /******************************************************************
   * INITECH DEFAULT_ID
   ******************************************************************/
  protected static String DEFAULT_ID = "";

  /******************************************************************
   * INITECH DEFAULT_CODE
   ******************************************************************/
  protected static String DEFAULT_CODE = "";  
  
  /******************************************************************
   * INITECH BEGIN_TAG
   ******************************************************************/
  protected static String BEGIN_TAG    	= null; 
  
  /******************************************************************
   * INITECH END_TAG
   ******************************************************************/
  protected static String END_TAG      	= null; 
  
  /******************************************************************
   * INITECH CONTENT_TAG
   ******************************************************************/
  protected static String CONTENT_TAG  	= null; 
  
  /******************************************************************
   * INITECH BOTTOM_TAG
   ******************************************************************/
  protected static String BOTTOM_TAG   	= null; 

  /******************************************************************
   * INITECH ATTACH_FILE_START_TAG
   ******************************************************************/
  protected static String ATTACH_FILE_START_TAG = null; 

  /******************************************************************
   * INITECH ATTACH_FILE_END_TAG
   ******************************************************************/
  protected static String ATTACH_FILE_END_TAG = null; 
  
  /******************************************************************
   * template 안에서 본문으로 치환되는 구분자
   ******************************************************************/
  protected static String OBJECT_REPLACE     = "####OBJECT####";
  
  /******************************************************************
   * 기본 base template 파일 이름
   ******************************************************************/
  protected static String DEFAULT_BASE_FILE_NAME = null;
  
  /******************************************************************
   * 읽어 들인 base template 내용
   ******************************************************************/
  protected String BASE_TEMPLATE = null;
  
  /******************************************************************
   * initech charset
   ******************************************************************/
  protected static String INITECH_CHARSET = null;

  
  
  /***************************************************************
   * INITECH Instance 생성, 초기화 및 설정값 로딩
   * @param tmp Properties 설정 정보
   * @exception Exception 일반 예외처리
   ***************************************************************/
  public static synchronized void init(Object tmp) throws Exception
  {
  	// tmp must be a Properties object, or this cast throws ClassCastException before anything is
  	// set.
  	Properties prop =(Properties) tmp;
  	/*
  	* INITECH INSTANCE 생성 및 초기화  
  	*/
  	INIMassInstance = com.initech.inimas.INISym.getInstance();
  	// The "initec.config" value goes straight to the library; the tag getters below are read only
  	// after this call.
  	INIMassInstance.init( prop.getProperty("initec.config") );
  	
  	
  	// The six marker strings are read from the library once here and reused for every mail that
  	// makeInnerCryptBody builds.
  	BEGIN_TAG    	    = new String( INIMassInstance.getBeginTag     ()    ); 
  	END_TAG      	    = new String( INIMassInstance.getEndTag       ()    ); 
  	CONTENT_TAG  	    = new String( INIMassInstance.getContentTag   ()    ); 
  	BOTTOM_TAG   	    = new String( INIMassInstance.getBottomTag    ()    ); 
  	ATTACH_FILE_START_TAG= new String( INIMassInstance.getFileTag    ()    );
  	ATTACH_FILE_END_TAG  = new String( INIMassInstance.getFileEndTag ()    ); 
  	
  	// DEFAULT_ID has no fallback, so it is null when the key is missing; it is the ID later passed
  	// to createSymKey.
  	DEFAULT_ID   	    = prop.getProperty("initec.default.id");   
  	DEFAULT_CODE 	    = prop.getProperty("initec.default.code", "none");  
  	// Only a case-insensitive "true" sets the flag; any other value, or a missing key, gives
  	// false.
  	DEFAULT_ATTACH      = prop.getProperty("initec.default.attach.flag","false").equalsIgnoreCase("true");    
  	// DEFAULT_ATTACH, EXCEPT_DOMAIN, SECURE_ATTACH_FILE_NAME, SECURE_INTRO_TEMPLATE and
  	// NON_SECURE_ATTACH_FLAG are not declared here, so these assignments fill fields of
  	// SecureMailBody.
  	EXCEPT_DOMAIN	    = prop.getProperty("initec.except.domain", " ");
  	SECURE_ATTACH_FILE_NAME = prop.getProperty("initec.attach.file.name","message.html");  
  	// An absent "initec.object.index" keeps the "####OBJECT####" default.
  	OBJECT_REPLACE      = prop.getProperty("initec.object.index", OBJECT_REPLACE);
  	SECURE_INTRO_TEMPLATE= prop.getProperty("default.attach.url");
  	// DEFAULT_BASE_FILE_NAME is used only as the fallback template path in the encrypting branch
  	// of getSecureMailBody.
  	DEFAULT_BASE_FILE_NAME= prop.getProperty("default.base.url");
  	
  	NON_SECURE_ATTACH_FLAG = prop.getProperty("non.secure.attach","false").equalsIgnoreCase("true");  	
  	// INITECH_CHARSET (default "euc-kr") encodes the body handed to the encryptor.
  	INITECH_CHARSET      = prop.getProperty("initech.charset", "euc-kr");
  }
  
  
  /**
   * The constructor sets nothing; the instance relies on the statics from init and on myMessages
   * from the superclass.
   */
  public  INIMasMailBody( ) throws Exception{};
  
  /***************************************************************
   * base template 에 (필요시 암호화된) 본문을 넣어 HTML 을 만든다.
   * @param info1 발신자 정보 Object
   * @param info2 수신자 정보 Object
   * @param SCHEDULE_INFO, Properties Type 설명 :메일정보 Object
   * @return (String) HTML Text
   * @exception Exception 일반 예외 
   ***************************************************************/
  protected synchronized String getSecureMailBody (	
  					      Object info1, 
  					      Object info2, 
  					      Properties SCHEDULE_INFO 
  						) throws Exception
  {
    // info1 must be a SimpleHash; it is read for the EMS_M_SECURE switch and for the password.
    SimpleHash __INFO1__ = (SimpleHash) info1;
    StringBuffer buffer  = new StringBuffer (2048) ;
    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream (2048) ;
    String attachContent=null;
    
    // EMS_M_SECURE equal to "1" (case-insensitive) takes the unencrypted path; a missing value
    // defaults to "0" and takes the encrypting path below.
    if( __INFO1__.getAsString("EMS_M_SECURE","0").equalsIgnoreCase("1") ){
		    try {
		      ((Message)myMessages.get (0)).putStringMessageToStream ( info1, info2, SCHEDULE_INFO , byteBuffer );
		      // The raw bytes of message 0, rendered with SCHEDULE_INFO, become the body text
		      // without encryption.
		      byte[] body_string = byteBuffer.toByteArray();
	      
			    // The template is loaded on the first call only and cached; later calls reuse it
			    // whatever SECURE_BASE_TEMPLATE they carry, and the method is synchronized so one
			    // instance loads it once.
			    if( BASE_TEMPLATE == null ){
						String ATTACH_BASE_TEMPLATE = SCHEDULE_INFO.getProperty("SECURE_BASE_TEMPLATE");
						if( log.isDebugEnabled() )Tracer.debug(this, "ATTACH_BASE_TEMPLATE", ATTACH_BASE_TEMPLATE);
						// In this branch there is no fallback to DEFAULT_BASE_FILE_NAME, so a
						// missing SECURE_BASE_TEMPLATE stops the build.
						if( ATTACH_BASE_TEMPLATE == null )throw new RuntimeException("SECURE_INTRO_TEMPLATE IS NOT SET!!!"); 
						ByteArrayOutputStream out = null; 
			      try {
			        out = new ByteArrayOutputStream(2048);
			        pluto.io.FileElement.putFileBodyToStream( ATTACH_BASE_TEMPLATE ,out);
							BASE_TEMPLATE = new String (out.toByteArray(),eMsLocale.MAIL_BASE_CHAR_SET);
			      } finally {
			        out.close() ;
			        out = null ;
			      }
					}  
			 		
			    buffer.setLength(0);
		      // The template's OBJECT_REPLACE marker is replaced by the body decoded with
		      // MAIL_BASE_CHAR_SET, the same charset used to decode the template.
		      StringConvertUtil.ConvertString (buffer, BASE_TEMPLATE, OBJECT_REPLACE, new String(body_string,eMsLocale.MAIL_BASE_CHAR_SET ));
		      attachContent = buffer.toString();
			    
		    } catch (Exception e){
		      // Any failure in this branch is rethrown wrapped in a plain Exception; the finally
		      // block still drops byteBuffer.
		      throw new Exception(e);
		    }finally{
		      byteBuffer.close () ;
		      byteBuffer = null ;
		    }
    }else{    	
      // Message 0 is rendered here with a null schedule, unlike the first branch.
      String original_str = ((Message)myMessages.get (0)).getStringMessage ( info1, info2, null) ; 
      byte[] body_string  = original_str.getBytes(INITECH_CHARSET) ; 
			// The SECURE_PWD property names the field of info1 that holds the key password.
			String pwd = __INFO1__.getAsStringWithError(SCHEDULE_INFO.getProperty("SECURE_PWD"));
			
			// Only whether the password is present is logged, shown as "****".
			if( log.isDebugEnabled() )Tracer.debug(this, "GET PWD", pwd == null ? null : "****");
			
			// The encrypted block is written into buffer and copied to original at once, because
			// buffer is cleared and reused for the template step.
			makeInnerCryptBody( DEFAULT_ID, pwd, body_string, buffer, info1, info2, SCHEDULE_INFO );
			String original = buffer.toString();
			
			if( BASE_TEMPLATE == null ){
				// Unlike the first branch, this one falls back to DEFAULT_BASE_FILE_NAME when the
				// schedule gives no template.
				String SECURE_BASE_TEMPLATE = SCHEDULE_INFO.getProperty("SECURE_BASE_TEMPLATE", DEFAULT_BASE_FILE_NAME);
				if( log.isDebugEnabled() )Tracer.debug(this, "SECURE_BASE_TEMPLATE", SECURE_BASE_TEMPLATE);
				if( SECURE_BASE_TEMPLATE == null )throw new RuntimeException("SECURE_INTRO_TEMPLATE IS NOT SET!!!"); 
				ByteArrayOutputStream out = null; 
				try {
					out = new ByteArrayOutputStream(2048);
					out.reset() ;
					pluto.io.FileElement.putFileBodyToStream( SECURE_BASE_TEMPLATE , out );
					BASE_TEMPLATE = new String (out.toByteArray(),eMsLocale.MAIL_BASE_CHAR_SET);
				} finally {
					if(out != null)out.close() ;
					out = null ;
				}
			}
			
			// Clearing buffer here discards the encrypted block, which survives only in original.
			buffer.setLength(0);
			StringConvertUtil.ConvertString (buffer, BASE_TEMPLATE, OBJECT_REPLACE, original);
			attachContent = buffer.toString();
    }
    
    return attachContent;
  }
  
  /***************************************************************
   * Target Key 생성 후 본문과 첨부를 암호화하여 INITECH 태그와 함께 buffer 에 추가
   * @param pwdsID 키 생성 ID
   * @param pwdsPWD 키 생성 비밀번호
   * @param body_string 암호화할 본문
   * @param buffer 결과를 담을 버퍼
   * @param info1 발신자 정보 Object
   * @param info2 수신자 정보 Object
	 * @param SCHEDULE_INFO, Properties Type 설명 :메일정보 Object
	 * @exception 일반 예외 
   ***************************************************************/
  protected void makeInnerCryptBody( String pwdsID, String pwdsPWD, 	byte[] body_string, StringBuffer buffer, Object info1, Object info2, Properties SCHEDULE_INFO ) throws Exception
  { 
    // One key made from pwdsID and pwdsPWD encrypts the body and every attachment, so all parts of
    // a mail share it.
    byte[] bArrayTargetKey = INIMassInstance.createSymKey(pwdsID, pwdsPWD);
    // [1] target key error 일 때 
    if(bArrayTargetKey == null) {
      throw new Exception("createSymKey Error See Initech Log...");
    }
    
    // [ 2] Body encrypt
    byte[] bArrayTargetBody = INIMassInstance.encryptBody(bArrayTargetKey,	body_string);                 
    if(bArrayTargetBody == null){
      throw new Exception("encryptBody Error See Initech Log...");
    }
    
    // The "<!-- ... -->" markers are added only at debug level, so the produced HTML differs
    // between debug and normal runs.
    if( log.isDebugEnabled() )buffer.append("<!-- BEGIN TAG -->\r\n");
    
    buffer.append( BEGIN_TAG );
    if( log.isDebugEnabled() )buffer.append("<!-- MAIN BODY TAG -->\r\n");
    // The encrypted bytes are turned into text with the platform default charset.
    buffer.append( new String(bArrayTargetBody) );
    
    // Output order is BEGIN_TAG, body, then ATTACH_FILE_START_TAG, each attachment and
    // ATTACH_FILE_END_TAG, then END_TAG and CONTENT_TAG; with only message 0 (size 1) the loop
    // runs zero times but both file tags are still written.
    if( myMessages.size() > 0 ){
    	if( log.isDebugEnabled() )buffer.append("<!-- ATTACH_FILE_START_TAG -->\r\n");
    	buffer.append( ATTACH_FILE_START_TAG ); 
	    
	    Message tmpMessage = null;
	    
	    // 0번은 본문, 1번부터 첨부
	    for( int i = 1 ; i < myMessages.size() ; i++){
	      tmpMessage= ((Message)(myMessages.get(i)));
	      String sContentName =   tmpMessage.getContentName();
			  String sContentBody =   tmpMessage.getStringMessage (info1,info2,SCHEDULE_INFO);
			  // Attachment text is encoded with eMsLocale.CHAR_SET, not INITECH_CHARSET as for the
			  // body.
			  byte[] bArrayContentBody = sContentBody.getBytes( eMsLocale.CHAR_SET);
			  // Each attachment is encrypted under its content name; a null result aborts the
			  // whole body with an exception.
			  byte[] bArrayContentEncrypt = INIMassInstance.encryptAttachedFile(bArrayTargetKey,sContentName,bArrayContentBody); 
			  if(bArrayContentEncrypt == null){
			    throw new Exception("encryptAttachedFile Error See Initech Log...");
			  }    
			  if( log.isDebugEnabled() )buffer.append("<!-- ATTACH_FILE_BODY -->\r\n");
			  
			  buffer.append( new String(bArrayContentEncrypt) );
			}
      if( log.isDebugEnabled() )buffer.append("<!-- ATTACH_FILE_END_TAG -->\r\n");
			buffer.append( ATTACH_FILE_END_TAG );
		}
    if( log.isDebugEnabled() )buffer.append("<!-- END_TAG -->\r\n"); 
    buffer.append( END_TAG   );
    if( log.isDebugEnabled() )buffer.append("<!-- CONTENT_TAG -->\r\n");
    buffer.append( CONTENT_TAG   );  
  }
  
  
  
  /******************************************************************
   *  발송된 메일의 미리 보기 및 원본 CONTENT 요청용 메써드 
   * @param info1 발신자 정보 Object
   * @param info2 수신자 정보 Object
	 * @param SCHEDULE_INFO, Properties Type 설명 :메일정보 Object
	 * @exception 일반 예외 
	 * @return (String) HTML Text
	 ******************************************************************/
  public String getPreViewMailBody(   Object info1, 
  																		Object info2,
  																		Properties SCHEDULE_INFO )  throws Exception
  {
    // The preview is message 0 rendered with SCHEDULE_INFO, with no template and no encryption.
    return ((Message)myMessages.get(0)).getStringMessage(info1,info2, SCHEDULE_INFO);
  }
    
} /* end class */
