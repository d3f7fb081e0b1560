package com.fenbeto.taxioncall.communication.util;

public class Tools {

	private Tools() {
	}

	/**
	 * Strips the 0x00 and blank padding at both ends.
	 */
	public static byte[] trim(byte[] bytes) {
		int start = 0;
		int end = bytes.length;
		while (start < end && (bytes[start] == 0 || bytes[start] == ' ')) {
			start++;
		}
		while (end > start && (bytes[end - 1] == 0 || bytes[end - 1] == ' ')) {
			end--;
		}
		byte[] result = new byte[end - start];
		System.arraycopy(bytes, start, result, 0, result.length);
		return result;
	}
}
