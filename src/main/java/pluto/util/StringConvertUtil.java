package pluto.util;

import java.util.Properties;

public class StringConvertUtil {

	/** src 의 from 을 to 로 바꾸어 out 에 붙인다. */
	public static void ConvertString(StringBuffer out, String src, String from, String to) {
		out.append(src.replace(from, to));
	}

	/**
	 * template 의 open + KEY + close 를 values 의 KEY 값으로 바꾸어 out 에 붙인다.
	 * quote 이면 값의 ' 를 '' 로 쓰고, 없는 KEY 는 keep 이면 그대로 두고 아니면 "" 로 쓴다.
	 */
	public static void ConvertString(StringBuffer out, String template, Properties values, String open, String close, boolean quote, boolean keep) {
		int pos = 0;
		int start = 0;
		while ((start = template.indexOf(open, pos)) >= 0) {
			int end = template.indexOf(close, start + open.length());
			if (end < 0) {
				break;
			}
			out.append(template, pos, start);
			String value = values.getProperty(template.substring(start + open.length(), end));
			if (value == null) {
				out.append(keep ? template.substring(start, end + close.length()) : "");
			} else {
				out.append(quote ? value.replace("'", "''") : value);
			}
			pos = end + close.length();
		}
		out.append(template.substring(pos));
	}

	/** 줄바꿈을 CRLF 로 통일한다. */
	public static String GeneralizeMailContents(String src) {
		return src.replaceAll("\r\n|\r|\n", "\r\n");
	}
}
