/*
 * createId returns the hex string from UUIDGenerator.generateHex for each call.
 */
package com.fenbeto.taxioncall.communication.util;

public class UUIDUtils {

	private UUIDUtils() {
	}

	public static String createId() {
		return UUIDGenerator.generateHex();
	}
}
