/*
 * Small string helpers; isNull treats null, empty and whitespace-only text alike.
 */
package pluto.util;

public class StringUtil {

	public static String ConvertString(String src, String from, String to) {
		return src.replace(from, to);
	}

	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 포스트별 수신자 목록 테이블 이름 */
	public static String getEmailTable(String post_id) {
		// post_id is appended as given, so "7" gives EMAIL_LIST_7.
		return "EMAIL_LIST_" + post_id;
	}
}
