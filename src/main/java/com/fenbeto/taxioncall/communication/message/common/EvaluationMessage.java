/*
 * Encodes and decodes an evaluation record: a 32-character caller id, a length-prefixed web id, a
 * taxi device id, a 32-byte order id, an evaluation code, a content type and UTF-8 content.
 * getBytes checks the caller id length and replaces a null web id or content with an empty string
 * before writing. valueOf reads the same layout and treats the content part as optional.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.entity.enums.ChatContentType;
import com.fenbeto.taxioncall.communication.entity.enums.Evaluation;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import java.nio.BufferUnderflowException;

import org.apache.commons.lang.StringUtils;
import org.apache.mina.core.buffer.IoBuffer;

public class EvaluationMessage extends AbstractMessage {

	private String callerWebId;
	// Caller的id,32位
	private String callerId;
	// 车内设备ID,4位
	private int taxiDeviceId;
	// 订单，32位
	private String orderId;
	// 评价
	private Evaluation evaluation;
	/**
	 * valueOf keeps this default of TEXT when the record ends before the content part.
	 */
	private ChatContentType contentType = ChatContentType.TEXT;
	private String content;

	public EvaluationMessage() {
	}

	public EvaluationMessage(String callerId, int taxiDeviceId,
			String orderId, Evaluation evaluation, ChatContentType type,
			String content) {
		this.callerId = callerId;
		this.taxiDeviceId = taxiDeviceId;
		this.orderId = orderId;
		this.evaluation = evaluation;
		this.contentType = type;
		this.content = content;
	}

	@Override
	public int getCommand() {
		return 25089;
	}

	@Override
	public byte[] getBytes() {

		// This check lets valueOf read the caller id as a fixed 32-byte block with no length
		// prefix.
		if (callerId == null || callerId.length() != 32) {
			throw new IllegalStateException("The length of callerId must be 32");
		}
		// The empty-string default is stored back into the field, so getCallerWebId returns empty
		// rather than null after encoding; content is handled the same way.
		callerWebId = StringUtils.defaultString(callerWebId);
		IoBuffer buf = IoBuffer.allocate(80);
		buf.setAutoExpand(true);
		buf.put(com.fenbeto.taxioncall.communication.util.StringUtils.getBytesISO88591(callerId));

		// The length is written as one byte, and valueOf reads it back signed. A web id can
		// therefore hold at most 127 characters to be read back, because a longer one yields a
		// negative length that readBytes rejects.
		buf.put((byte) callerWebId.length());
		buf.put(com.fenbeto.taxioncall.communication.util.StringUtils.getBytesISO88591(callerWebId));

		buf.putInt(taxiDeviceId);
		// orderId has no length prefix and valueOf reads exactly 32 bytes, so it must encode to 32
		// bytes to round-trip. evaluation and contentType must be non-null at this point.
		buf.put(com.fenbeto.taxioncall.communication.util.StringUtils.getBytesISO88591(orderId));
		buf.put(evaluation.getByteValue());
		buf.put(contentType.getByteValue());
		content = StringUtils.defaultString(content);
		byte[] bs = com.fenbeto.taxioncall.communication.util.StringUtils.getBytesUTF8(content);
		// The prefix is the UTF-8 byte count, not the character count; for example, "é" is one
		// character but 2 bytes.
		buf.putInt(bs.length);
		buf.put(bs);
		buf.flip();
		bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	@Override
	public void valueOf(IoBuffer bf) {

		byte[] bs = new byte[32];
		bf.get(bs);
		this.callerId = com.fenbeto.taxioncall.communication.util.StringUtils.newStringISO88591(bs);

		bs = readBytes(bf, bf.get());
		this.callerWebId = com.fenbeto.taxioncall.communication.util.StringUtils.newStringISO88591(bs);

		this.taxiDeviceId = bf.getInt();
		bs = new byte[32];
		bf.get(bs);
		this.orderId = com.fenbeto.taxioncall.communication.util.StringUtils.newStringISO88591(bs);

		this.evaluation = Evaluation.valueOf(bf.get());

		// content type and content are optional
		if (bf.hasRemaining()) {
			// If this part is absent, content keeps its previous value (null on a fresh instance)
			// and contentType keeps its current one.
			this.contentType = ChatContentType.valueOf(bf.get());
			bs = readBytes(bf, bf.getInt());
			this.content = com.fenbeto.taxioncall.communication.util.StringUtils.newStringUTF8(bs);
		}
	}

	/**
	 * Checks the length against the remaining bytes before allocating. A corrupt value, such as -1
	 * or 1,000,000 with 20 bytes left, throws BufferUnderflowException instead of allocating or
	 * reading past the end.
	 */
	private static byte[] readBytes(IoBuffer bf, int length) {
		if (length < 0 || length > bf.remaining()) {
			throw new BufferUnderflowException();
		}
		byte[] bs = new byte[length];
		bf.get(bs);
		return bs;
	}

	public ChatContentType getContentType() {
		return contentType;
	}

	public void setContentType(ChatContentType contentType) {
		this.contentType = contentType;
	}

	public int getContentTypeInt() {
		return contentType.getValue();
	}

	public void setContentTypeInt(int contentTypeInt) {
		this.contentType = ChatContentType.valueOf(contentTypeInt);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCallerWebId() {
		return callerWebId;
	}

	public void setCallerWebId(String callerWebId) {
		this.callerWebId = callerWebId;
	}

	public String getCallerId() {
		return callerId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	public int getTaxiDeviceId() {
		return taxiDeviceId;
	}

	public void setTaxiDeviceId(int taxiDeviceId) {
		this.taxiDeviceId = taxiDeviceId;
	}

	public Evaluation getEvaluation() {
		return evaluation;
	}

	/**
	 * This dereferences evaluation, so it throws NullPointerException while evaluation is unset.
	 */
	public int getEvaluationInt() {
		return evaluation.getValue();
	}

	public void setEvaluation(Evaluation evaluation) {
		this.evaluation = evaluation;
	}

	public void setEvaluationInt(int evaluation) {
		this.evaluation = Evaluation.valueOf(evaluation);
	}

}
