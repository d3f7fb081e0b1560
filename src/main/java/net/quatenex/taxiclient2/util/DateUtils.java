package net.quatenex.taxiclient2.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers of the app. Times are stored as text that sorts in time order, so SQL can compare
 * them. A null date gives null text, and null or bad text gives a null date.
 */
public class DateUtils {

	private static final String PATTERN_SECOND = "yyyy-MM-dd HH:mm:ss";

	private DateUtils() {
	}

	public static Date addSecond(Date date, int seconds) {
		return add(date, Calendar.SECOND, seconds);
	}

	public static Date addHour(Date date, int hours) {
		return add(date, Calendar.HOUR_OF_DAY, hours);
	}

	private static Date add(Date date, int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(field, amount);
		return c.getTime();
	}

	public static String date2StringBySecond(Date date) {
		return date2String(date, PATTERN_SECOND);
	}

	public static String date2String(Date date) {
		return date2String(date, PATTERN_SECOND);
	}

	public static String date2String(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Parses text in the form of date2StringBySecond.
	 */
	public static Date string2DateTime(String str) {
		return com.fenbeto.taxioncall.communication.util.DateUtils.string2DateTime(str);
	}
}
