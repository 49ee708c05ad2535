/*
 * Formats the current time with SimpleDateFormat patterns in the default time zone; each call
 * reads the clock again, so separate getYear and getMonth calls can straddle a boundary.
 */
package pluto.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 현재 시각을 문자열로 돌려준다.
 */
public class Cal {
	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	public static String getSerialDate() {
		return now("yyyyMMddHHmmssSSS");
	}

	public static String getYear() {
		return now("yyyy");
	}

	public static String getMonth() {
		return now("MM");
	}

	public static String getDay() {
		return now("dd");
	}

	public static String getHour() {
		return now("HH");
	}

	public static String getMin() {
		return now("mm");
	}

	/** 요일 (1=일요일 .. 7=토요일) */
	public static String getWeekDay() {
		// Uses the default calendar; a Wednesday gives "4".
		return String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
	}

	public static String getDayDate() {
		return now("yyyyMMdd");
	}
}
