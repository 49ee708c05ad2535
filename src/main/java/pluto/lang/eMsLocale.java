package pluto.lang;

import pluto.config.eMsSystem;

public class eMsLocale {

	/** 메일 본문 charset : 설정 mail.base.charset, 없으면 UTF-8 */
	public static final String MAIL_BASE_CHAR_SET = eMsSystem.getProperty("mail.base.charset", "UTF-8");

	/** 시스템 charset : 설정 charset, 없으면 UTF-8 */
	public static final String CHAR_SET = eMsSystem.getProperty("charset", "UTF-8");
}
