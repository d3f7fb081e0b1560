package com.fenbeto.taxioncall.communication.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers that throw no checked exception. Parsing bad text gives null.
 */
public class DateUtils {

	private static final String PATTERN_DAY = "yyyy-MM-dd";

	private static final String PATTERN_SECOND = "yyyy-MM-dd HH:mm:ss";

	private static final String PATTERN_READABLE = "MM-dd HH:mm";

	private DateUtils() {
	}

	public static Date addDay(Date date, int days) {
		return add(date, Calendar.DAY_OF_MONTH, days);
	}

	public static Date addHour(Date date, int hours) {
		return add(date, Calendar.HOUR_OF_DAY, hours);
	}

	public static Date addMinute(Date date, int minutes) {
		return add(date, Calendar.MINUTE, minutes);
	}

	private static Date add(Date date, int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(field, amount);
		return c.getTime();
	}

	/**
	 * The difference date1 - date2 in whole minutes.
	 */
	public static int compareHourAndMinute(Date date1, Date date2) {
		return (int) ((date1.getTime() - date2.getTime()) / 60000L);
	}

	public static String date2StringBySecond(Date date) {
		return new SimpleDateFormat(PATTERN_SECOND).format(date);
	}

	public static String date2StringByDay(Date date) {
		return new SimpleDateFormat(PATTERN_DAY).format(date);
	}

	public static String date2ReadableString(Date date) {
		return new SimpleDateFormat(PATTERN_READABLE).format(date);
	}

	/**
	 * Parses text in the form of date2StringBySecond.
	 */
	public static Date string2DateTime(String str) {
		return string2Date(str, PATTERN_SECOND);
	}

	/**
	 * Parses a day with or without its time of day.
	 */
	public static Date string2Date(String str) {
		Date date = string2Date(str, PATTERN_SECOND);
		return date != null ? date : string2Date(str, PATTERN_DAY);
	}

	public static Date string2Date(String str, String pattern) {
		if (str == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}
}
