package net.quatenex.taxiclient2.util;

import org.apache.commons.codec.digest.DigestUtils;

public class SecurityUtils {
	private SecurityUtils() {
	}

	/**
	 * MD5 of the UTF-8 bytes of str, as 32 lower-case hex digits. Null gives null.
	 */
	public static String encodeByMD5(String str) {
		return str == null ? null : DigestUtils.md5Hex(str);
	}
}
