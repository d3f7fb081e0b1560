package com.fenbeto.taxioncall.communication.util;

import java.nio.ByteBuffer;
import java.util.UUID;

public class UUIDGenerator {

	private UUIDGenerator() {
	}

	/**
	 * 16 random bytes, as used for a message sequence.
	 */
	public static byte[] generateBytes() {
		UUID uuid = UUID.randomUUID();
		return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
	}

	/**
	 * 32 lower-case hex characters, the same form as AbstractMessage.getSequence32().
	 */
	public static String generateHex() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
