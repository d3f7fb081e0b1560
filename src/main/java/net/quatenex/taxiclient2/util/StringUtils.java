package net.quatenex.taxiclient2.util;

import java.io.UnsupportedEncodingException;

/**
 * String helpers of the app.
 */
public class StringUtils {
	private StringUtils() {
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * str repeated count times; a count of 0 or less gives "".
	 */
	public static String repeat(String str, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(str);
		}
		return sb.toString();
	}

	/**
	 * Re-reads text that was decoded as ISO-8859-1 (such as a Properties value) as UTF-8. Null
	 * gives null.
	 */
	public static String encodeToUTF8(String str) {
		if (str == null) {
			return null;
		}
		try {
			return new String(str.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	/**
	 * A size in bytes as megabytes with two decimals, such as "1.5M".
	 */
	public static String fromB2MB(long bytes) {
		return MathUtils.round(bytes / 1024.0 / 1024.0, 2) + "M";
	}
}
