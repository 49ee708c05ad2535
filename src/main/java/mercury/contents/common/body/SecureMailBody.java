package mercury.contents.common.body;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import mercury.contents.common.message.Message;

import pluto.config.eMsSystem;

/**
 * 보안메일 본문의 공통 부분. 설정값은 각 본문 클래스의 init() 이 채운다.
 */
public abstract class SecureMailBody {

	protected static boolean DEFAULT_ATTACH = false;

	protected static boolean NON_SECURE_ATTACH_FLAG = false;

	protected static String EXCEPT_DOMAIN = null;

	protected static String SECURE_ATTACH_FILE_NAME = null;

	protected static String SECURE_INTRO_TEMPLATE = null;

	/** '/' 로 시작하는 템플릿 경로 앞에 붙는 경로 (설정 contents.base.url) */
	protected static String CONTENTS_BASE_URL = eMsSystem.getProperty("contents.base.url", "");

	/** 0 번은 본문, 1 번부터 첨부 */
	protected List<Message> myMessages = new ArrayList<Message>();

	protected abstract String getSecureMailBody(Object info1, Object info2, Properties SCHEDULE_INFO) throws Exception;
}
