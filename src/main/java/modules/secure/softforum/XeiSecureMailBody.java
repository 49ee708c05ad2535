/*
 * Builds the HTML attachment body of a secure mail. It renders the first message into bytes, and
 * on the secure path may tag them through MarkAnyUse and envelope them with a password through
 * XeiInterface; it then places the result into a base template at the "<------>" marker. The
 * static init must run first, since it initializes XeiInterface and fills the shared flags and
 * header bytes that getSecureMailBody reads. The base template is read from a file on first use
 * and then cached per instance in BASE_TEMPLATE.
 */
package modules.secure.softforum;

import freemarker20.template.SimpleHash;

import java.io.ByteArrayOutputStream;
import java.util.Properties;

import mercury.contents.common.body.SecureMailBody;
import mercury.contents.common.message.Message;

import modules.secure.markany.MarkAnyUse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pluto.io.FileElement;
import pluto.lang.Tracer;
import pluto.lang.eMsLocale;
import pluto.secure.crypto.CryptoUtil;
import pluto.util.StringConvertUtil;

public class XeiSecureMailBody extends SecureMailBody
{
	private static final Logger log = LoggerFactory.getLogger(XeiSecureMailBody.class);

	/**
	 * Template text cached per instance: it stays null until the first getSecureMailBody call
	 * reads the file named by SECURE_BASE_TEMPLATE, and later calls on the same instance reuse it
	 * even if the schedule names a different file.
	 */
	protected String BASE_TEMPLATE = null;
	protected static String OBJECT_REPLACE = "<------>";
	protected static String DEFAULT_BASE_FILE_NAME = null;

	protected static boolean SECURE_USE_YN = true;		// 보안메일 적용 여부
	protected static boolean MARKANY_USE_YN = true;		// 마크애니적용 여부

	/**
	 * Bytes put in front of the body before enveloping; SOFTFORUM_SIZE is the number of characters
	 * cut from the front of the enveloped text afterwards.
	 */
	public static byte[] SOFTFORUM_HEADER = null;
	public static int SOFTFORUM_SIZE = 0;

	public XeiSecureMailBody() throws Exception
	{
		super();
		BASE_TEMPLATE = null;
	}

	public static synchronized void init(Object tmp) throws Exception 
	{
		Properties prop = (Properties) tmp ;
		// XeiInterface is set up first, so if its configuration fails, none of the flags below are
		// assigned.
		XeiInterface.init(tmp);

		DEFAULT_ATTACH = prop.getProperty("softforum.default.attach", "false").
				equalsIgnoreCase("true");
		EXCEPT_DOMAIN = prop.getProperty("softforum.except.domain", " ");
		SECURE_ATTACH_FILE_NAME = prop.getProperty("softforum.attach.file.name", "attach.html");
		SECURE_INTRO_TEMPLATE = prop.getProperty("default.attach.url");

		DEFAULT_BASE_FILE_NAME = prop.getProperty("default.base.url");

		// The attach flags compare case-insensitively, but the secure.use.yn and markany.use.yn
		// checks below need exactly "true"; a value such as "TRUE" turns them off.
		NON_SECURE_ATTACH_FLAG = prop.getProperty("non.secure.attach", "false").
				equalsIgnoreCase("true");

		// 보안메일 적용 여부
		SECURE_USE_YN = prop.getProperty("secure.use.yn", "true").equals("true");
		// 마크애니 적용 여부
		MARKANY_USE_YN = prop.getProperty("markany.use.yn", "true").equals("true");

		SOFTFORUM_HEADER = "Content-Type : text/html\n\r\n\r\n".getBytes(eMsLocale.MAIL_BASE_CHAR_SET);
		// The header is plain ASCII: "Content-Type" (12) plus " : " (3) plus "text/html" (9) plus
		// five line-break characters gives 29.
		SOFTFORUM_SIZE = new String(SOFTFORUM_HEADER).length();
	}

	/**
	 * info1 must be a SimpleHash of the recipient row. The method returns null only on the plain
	 * path when NORMAL_ATTACH_YN is "N"; otherwise it returns the filled template.
	 */
	protected synchronized String getSecureMailBody(Object info1, Object info2, Properties SCHEDULE_INFO) throws Exception
	{
		SimpleHash __INFO1__ = (SimpleHash)info1 ;

		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream(2048);
		StringBuffer buffer = new StringBuffer(2048);

		String attachContent = null;

		/*
			N, 1 : 암호화 없이 본문을 기본 템플릿에 삽입 (NORMAL_ATTACH_YN 이 N 이면 null)
			그 외 : 보안메일 처리 (0 이면 마크애니 미적용)
		*/
		String EMS_M_SECURE = __INFO1__.getAsString("EMS_M_SECURE","Y");

		/* 마크애니 적용 대상인지 설정 */
		boolean MARK_ANY_USE = !EMS_M_SECURE.equals("0") && (SCHEDULE_INFO.getProperty("SEND_TYPE","--").equalsIgnoreCase("M") || EMS_M_SECURE.equals("M")) && MARKANY_USE_YN;

		// An EMS_M_SECURE of "N" or "1" in any case takes the plain path; any other value,
		// including the default "Y", takes the secure path. MARK_ANY_USE is true only when the
		// value is not "0", MARKANY_USE_YN is on, and either SEND_TYPE is "M" in any case or
		// EMS_M_SECURE is exactly "M". For example, "Y" with SEND_TYPE "M" tags, while "0" with
		// SEND_TYPE "M" does not.
		if(EMS_M_SECURE.equalsIgnoreCase("N") || EMS_M_SECURE.equalsIgnoreCase("1"))
		{
			// Only an exact "N" returns null; "n" or any other value goes on to build the plain
			// attachment.
			String NORMAL_ATTACH_YN = __INFO1__.getAsString("NORMAL_ATTACH_YN","N");

			// 일반 첨부 미사용시 null 반환
			if(NORMAL_ATTACH_YN.equals("N"))
				return null;

			try
			{
				// 최종 본문 세팅
				((Message)myMessages.get(0)).putStringMessageToStream(info1, info2, SCHEDULE_INFO, byteBuffer);
				byte[] body_string = byteBuffer.toByteArray();

				// The template is read only once per instance, after the message has already been
				// rendered into byteBuffer.
				if (BASE_TEMPLATE == null)
				{
					String base_template = "";

					// A missing SECURE_BASE_TEMPLATE throws RuntimeException, which the catch
					// below wraps in a checked Exception.
					String ATTACH_BASE_TEMPLATE = SCHEDULE_INFO.getProperty("SECURE_BASE_TEMPLATE");
	
					if(log.isDebugEnabled())
					{
						Tracer.debug(this, "ATTACH_BASE_TEMPLATE", ATTACH_BASE_TEMPLATE);
					}
	
					if(ATTACH_BASE_TEMPLATE == null)
						throw new RuntimeException("SECURE_INTRO_TEMPLATE IS NOT SET!!!");

					// '/' 로 시작하면 CONTENTS_BASE_URL 기준 경로로 변환한다.
					if(ATTACH_BASE_TEMPLATE.startsWith("/"))
					{
						// The buffer is shared with the final fill step, so it is cleared here.
						// CONTENTS_BASE_URL and the path are joined with no separator added, e.g.
						// "/data" and "/tpl/base.html" give "/data/tpl/base.html".
						buffer.setLength(0);
						buffer.append(CONTENTS_BASE_URL);
						buffer.append(ATTACH_BASE_TEMPLATE);
						base_template = buffer.toString();
					}
					else
					{
						base_template = ATTACH_BASE_TEMPLATE;
					}

					ByteArrayOutputStream out = null;
					try
					{
						out = new ByteArrayOutputStream(2048);
						FileElement.putFileBodyToStream(base_template, out);
						BASE_TEMPLATE = new String(out.toByteArray(), eMsLocale.MAIL_BASE_CHAR_SET);
					}
					finally
					{
						if(out != null)
						{
							out.close();
						}
						out = null;
					}
				}

				buffer.setLength(0);
				// The buffer still holds the path text, so it is cleared before it receives the
				// template with the body text supplied for the OBJECT_REPLACE marker.
				StringConvertUtil.ConvertString(buffer, BASE_TEMPLATE, OBJECT_REPLACE, new String(body_string, eMsLocale.MAIL_BASE_CHAR_SET));
	
				attachContent = buffer.toString();
			}
			catch (Exception e)
			{
				// Any failure, including the missing-template RuntimeException, reaches the caller
				// as an Exception whose cause is the original.
				throw new Exception(e);
			}
			finally
			{
				byteBuffer.close();
				byteBuffer = null;
			}
		}
		else
		{
			try
			{
				((Message)myMessages.get(0)).putStringMessageToStream(info1, info2, SCHEDULE_INFO, byteBuffer); // 메세지 생성

                // A leading byte-order mark is removed before the bytes are decoded, trimmed and
                // tagged.
                byte[] byteData = removeBomTag(byteBuffer.toByteArray());
                String ems_test_gubun = "";
                // 2) 보안 메일 설정
                if (SECURE_USE_YN)
                {
                	// UTF-8 표기를 EUC-KR 로 바꾸고 EUC-KR 로 변환
                	String ori_str = new String(byteData, eMsLocale.MAIL_BASE_CHAR_SET).trim();
                	// Only the spellings "UTF-8" and "utf-8" are rewritten, so "Utf-8" stays.
                	// Characters that EUC-KR cannot encode become the charset's replacement byte.
                	byteData = ori_str.replaceAll("UTF-8", "EUC-KR").replaceAll("utf-8", "EUC-KR").getBytes("EUC-KR");
				}

                // 1) 마크애니 설정
                if (MARK_ANY_USE)
                {
                	// The tag joins POST_ID and TMS_M_ID with an underscore, e.g. "P100" and "T7"
                	// give "P100_T7", and both missing give "--_-".
                	ems_test_gubun = SCHEDULE_INFO.getProperty("POST_ID", "--")+"_"+__INFO1__.getAsString("TMS_M_ID", "-");                                                  

                 	// charset, tag_insert_cs 모두 euc-kr 로 처리함.
                 	byteData = MarkAnyUse.insertCode(byteData, ems_test_gubun, "EUC-KR", "EUC-KR");
                }

                // This also catches an empty body when neither step changed it, e.g. a message
                // that was only a byte-order mark.
                if(byteData == null || byteData.length == 0)
                {
                	throw new Exception("[ERROR] MarkAny.[POST_ID]"+SCHEDULE_INFO.getProperty("POST_ID","--")+"[post_id/TMS_M_ID]"+ems_test_gubun);
                }

                byte[] body_string = null;
                String main_body = null;
                // 2) 보안 메일 설정
                if (SECURE_USE_YN)
                {
                    // For a 1000-byte body the array is 29 + 1000 = 1029 bytes, header first.
                    body_string = new byte[SOFTFORUM_HEADER.length + byteData.length];
                    System.arraycopy(SOFTFORUM_HEADER, 0, body_string, 0, SOFTFORUM_HEADER.length);
    				System.arraycopy(byteData, 0, body_string, SOFTFORUM_HEADER.length, byteData.length);

    				// The SECURE_PWD schedule property names the row field that holds the password
    				// source.
    				String de_pwd = __INFO1__.getAsStringWithError(SCHEDULE_INFO.getProperty("SECURE_PWD"));
    				// The stored value is reduced to the actual password before enveloping; see
    				// getPasswordDecrypt.
    				String pwd = getPasswordDecrypt(de_pwd);

    				// MSG_ID defaults to "1"; a non-numeric value throws NumberFormatException,
    				// which reaches the catch below.
    				String MSG_ID = __INFO1__.getAsString("MSG_ID", "1");
    				byte[] result_string = XeiInterface.envelopeMessageHtml(pwd, body_string, Integer.parseInt(MSG_ID));
    				// The first SOFTFORUM_SIZE characters, 29 for this header, are dropped from
    				// the decoded enveloped text.
    				main_body = new String(result_string, eMsLocale.MAIL_BASE_CHAR_SET).substring(SOFTFORUM_SIZE);
    			}
                else
                {
                	// Without enveloping, the tagged or plain bytes are decoded with no header
                	// added.
                	main_body = new String(byteData, eMsLocale.MAIL_BASE_CHAR_SET);
                }

				// This is the same lazy load as on the plain path; both paths fill the single
				// BASE_TEMPLATE field, so whichever path runs first sets the template for both.
				if (BASE_TEMPLATE == null)
				{
					String base_template = "";

					String ATTACH_BASE_TEMPLATE = SCHEDULE_INFO.getProperty("SECURE_BASE_TEMPLATE");
	
					if(log.isDebugEnabled())
					{
						Tracer.debug("ATTACH_BASE_TEMPLATE = >", ATTACH_BASE_TEMPLATE);
					}
	
					if(ATTACH_BASE_TEMPLATE == null)
						throw new RuntimeException("SECURE_INTRO_TEMPLATE IS NOT SET!!!");

					// '/' 로 시작하면 CONTENTS_BASE_URL 기준 경로로 변환한다.
					if(ATTACH_BASE_TEMPLATE.startsWith("/"))
					{
						buffer.setLength(0);
						buffer.append(CONTENTS_BASE_URL);
						buffer.append(ATTACH_BASE_TEMPLATE);
						base_template = buffer.toString();
					}
					else
					{
						base_template = ATTACH_BASE_TEMPLATE;
					}

					ByteArrayOutputStream out = null;
					try
					{
						out = new ByteArrayOutputStream(2048);
						FileElement.putFileBodyToStream(base_template, out);
						BASE_TEMPLATE = new String(out.toByteArray(), eMsLocale.MAIL_BASE_CHAR_SET);
					}
					finally
					{
						out.close();
						out = null;
					}
				}

				buffer.setLength(0);
				StringConvertUtil.ConvertString(buffer, BASE_TEMPLATE, OBJECT_REPLACE, main_body);
	
				attachContent = buffer.toString();
			}
			catch (Exception e)
			{
				// The error is printed and logged, then the original exception is rethrown
				// unwrapped, unlike the plain path, which wraps it.
				e.printStackTrace();
				Tracer.error(e);
				throw e;
			}
			finally
			{
				byteBuffer.close();
				byteBuffer = null;
			}
		}

		return attachContent;
	}

	/**
	 * Turns the stored value into the password. A 13-character value keeps its last 7 characters,
	 * e.g. "9001011234567" gives "1234567", and a 10-character value is returned as is. Any other
	 * length is passed to CryptoUtil.deSocialId and trimmed, and a 13-character result is again
	 * cut to its last 7. A null input throws NullPointerException at the first length check.
	 */
	private String getPasswordDecrypt(String en_social_id)
	{
		if(en_social_id.length() == 13) // 주민번호는 앞 6자리를 제외
			return en_social_id.substring(6);
		if(en_social_id.length() == 10) // 사번은 그대로 사용
			return en_social_id;

		String social_id = CryptoUtil.deSocialId(en_social_id).trim();

		if(social_id.length() == 13) // 주민번호는 앞 6자리를 제외
			return social_id.substring(6);
		else
			return social_id;
	}
	
	/**
	 * Strips the UTF-8 byte-order mark EF BB BF when present; otherwise it returns the same array.
	 * An input of exactly those three bytes gives an empty array.
	 */
	private byte[] removeBomTag(byte [] data)
	{
		byte[] return_data = null;
		
		if(data.length >= 3 && (data[0]&0xFF)==0xEF && (data[1]&0xFF)==0xBB && (data[2]&0xFF)==0xBF)
		{
			int len = data.length-3;
			return_data = new byte[len];
			System.arraycopy(data, 3, return_data, 0, len);
		}
		else
			return_data = data;
		
		return return_data;
	}
	
	/**
	 * Ignores its argument and returns new bytes equal to SOFTFORUM_HEADER.
	 */
	private byte[] getHeaderStr(ByteArrayOutputStream byteBuffer) throws Exception
	{
		return "Content-Type : text/html\n\r\n\r\n".getBytes(eMsLocale.MAIL_BASE_CHAR_SET);
	}
}
