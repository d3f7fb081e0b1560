/*
 * Writes and reads strings on a MINA IoBuffer. Most use UTF-8 bytes preceded by their length as a
 * byte, short or int. The ISO-8859-1 pair uses a fixed 32-byte field with no prefix. Each reader
 * must be paired with the writer of the same prefix width.
 */
package com.fenbeto.taxioncall.communication.util;

import java.nio.BufferUnderflowException;

import org.apache.mina.core.buffer.IoBuffer;

public class IoBufferUtils {

	private IoBufferUtils() {
	};

	public static void putStringUTF8WithLengthInByte(IoBuffer buf, String str) {
		byte[] bs = StringUtils.getBytesUTF8(StringUtils.defaultString(str));
		// Only the low 8 bits of the length are written, so the byte-length reader recovers it
		// correctly only up to 255 bytes; likewise the short form up to 65535.
		buf.put((byte) bs.length);
		buf.put(bs);
	}

	public static void putStringUTF8WithLengthInShort(IoBuffer buf, String str) {
		byte[] bs = StringUtils.getBytesUTF8(StringUtils.defaultString(str));
		buf.putShort((short) bs.length);
		buf.put(bs);
	}

	public static void putStringUTF8WithLengthInInt(IoBuffer buf, String str) {
		byte[] bs = StringUtils.getBytesUTF8(StringUtils.defaultString(str));
		buf.putInt(bs.length);
		buf.put(bs);
	}

	public static void putStringISO88591WithLength32(IoBuffer buf, String str) {
		byte[] bs = StringUtils.getBytesISO88591(str);
		// No prefix is written; the reader always takes exactly 32 bytes, so the encoded string
		// must be 32 bytes for the stream to stay aligned.
		buf.put(bs);
	}

	public static String getStringUTF8WithLengthInByte(IoBuffer buf) {
		// 长度按无符号字节读取
		byte[] bs = new byte[buf.get() & 0xFF];
		buf.get(bs);
		return StringUtils.newStringUTF8(bs);
	}

	public static String getStringUTF8WithLengthInShort(IoBuffer buf) {
		// 长度按无符号短整型读取
		byte[] bs = new byte[buf.getShort() & 0xFFFF];
		buf.get(bs);
		return StringUtils.newStringUTF8(bs);
	}

	public static String getStringUTF8WithLengthInInt(IoBuffer buf) {
		int length = buf.getInt();
		// Validated before allocating, so a corrupt negative or oversized length fails without
		// creating the array or consuming the string bytes.
		if (length < 0) {
			throw new IllegalArgumentException("invalid string length: " + length);
		}
		if (length > buf.remaining()) {
			throw new BufferUnderflowException();
		}
		byte[] bs = new byte[length];
		buf.get(bs);
		return StringUtils.newStringUTF8(bs);
	}

	public static String getStringISO88591WithLength32(IoBuffer buf) {
		byte[] bs = new byte[32];// 这是一直是32位的
		buf.get(bs);
		return StringUtils.newStringISO88591(bs);
	}
}
