/*
 * Encodes and decodes a caller id, an order id and an immediate flag as a binary record, writing
 * both strings with the same ISO-8859-1 length-prefixed helper.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.IoBufferUtils;

import org.apache.mina.core.buffer.IoBuffer;

public class CwPushGroupTimeoutMessage extends AbstractMessage {

	private String callerId;
	private String orderId;
	private boolean isImmediately;

	@Override
	public byte[] getBytes() {
		IoBuffer b = IoBuffer.allocate(10);
		b.setAutoExpand(true);
		IoBufferUtils.putStringISO88591WithLength32(b, callerId);
		IoBufferUtils.putStringISO88591WithLength32(b, orderId);
		// The flag is written as 1 or 0, and valueOf treats only 1 as true. callerId must come
		// before orderId on both sides, because the two strings share one encoding and only
		// position tells them apart.
		b.put(this.isImmediately ? (byte) 1 : (byte) 0);
		b.flip();
		byte[] bs = new byte[b.remaining()];
		b.get(bs);
		return bs;
	}

	@Override
	public void valueOf(IoBuffer b) {
		this.callerId = IoBufferUtils.getStringISO88591WithLength32(b);
		this.orderId = IoBufferUtils.getStringISO88591WithLength32(b);
		this.isImmediately = b.get() == 1;
	}

	@Override
	public int getCommand() {
		return 26640;
	}

	public boolean isImmediately() {
		return isImmediately;
	}

	public void setImmediately(boolean isImmediately) {
		this.isImmediately = isImmediately;
	}

	public String getCallerId() {
		return callerId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

}
