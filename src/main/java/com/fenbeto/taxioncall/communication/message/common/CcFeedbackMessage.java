/*
 * Encodes and decodes a feedback body: a 32-byte callerId, text content with a 2-byte length, a
 * 32-byte audioId, and an audio body with a 4-byte length. The wider int prefix lets the audio
 * body exceed the 32767-byte limit that the short prefix puts on the text.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

import java.nio.BufferUnderflowException;

public class CcFeedbackMessage extends AbstractMessage {

	// 手机号
	private String callerId;

	// 反馈内容
	private String content;

	// 语音ID
	private String audioId;

	// 语音内容
	private String audioBody;

	@Override
	public void valueOf(IoBuffer ioBuffer) {
		byte[] bytes = new byte[32];
		ioBuffer.get(bytes);
		callerId = StringUtils.newStringISO88591(bytes);
		// A negative prefix, or one larger than what is left in the buffer, makes readBytes throw
		// BufferUnderflowException before any bytes are taken.
		bytes = readBytes(ioBuffer, ioBuffer.getShort());
		content = StringUtils.newStringUTF8(bytes);
		bytes = new byte[32];
		ioBuffer.get(bytes);
		audioId = StringUtils.newStringISO88591(bytes);
		bytes = readBytes(ioBuffer, ioBuffer.getInt());
		audioBody = StringUtils.newStringISO88591(bytes);
	}

	private static byte[] readBytes(IoBuffer ioBuffer, int length) {
		if (length < 0 || length > ioBuffer.remaining()) {
			throw new BufferUnderflowException();
		}
		byte[] bytes = new byte[length];
		ioBuffer.get(bytes);
		return bytes;
	}

	@Override
	public byte[] getBytes() {
		IoBuffer ioBuffer = IoBuffer.allocate(10);
		ioBuffer.setAutoExpand(true);
		ioBuffer.put(StringUtils.getBytesISO88591(callerId));
		// The defaulted value is written back into the field before encoding, as with audioBody
		// below.
		content = StringUtils.defaultString(content);
		byte[] byteArr = StringUtils.getBytesUTF8(content);
		ioBuffer.putShort((short) byteArr.length);
		ioBuffer.put(byteArr);
		ioBuffer.put(StringUtils.getBytesISO88591(audioId));
		audioBody = StringUtils.defaultString(audioBody);
		// The audio body uses the ISO88591 helpers on both sides, not the UTF8 ones used for
		// content, so getBytes and valueOf must keep the same pair for the text to survive a round
		// trip.
		byteArr = StringUtils.getBytesISO88591(audioBody);
		ioBuffer.putInt(byteArr.length);
		ioBuffer.put(byteArr);
		ioBuffer.flip();
		byteArr = new byte[ioBuffer.remaining()];
		ioBuffer.get(byteArr);
		return byteArr;
	}

	public String getCallerId() {
		return callerId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAudioId() {
		return audioId;
	}

	public void setAudioId(String audioId) {
		this.audioId = audioId;
	}

	public String getAudioBody() {
		return audioBody;
	}

	public void setAudioBody(String audioBody) {
		this.audioBody = audioBody;
	}

	@Override
	public int getCommand() {
		return 26113;
	}
}
