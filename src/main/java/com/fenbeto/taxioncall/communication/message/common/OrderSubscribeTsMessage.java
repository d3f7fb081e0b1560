/*
 * Encodes an order id, a caller id and the caller's web id. The layout is two fixed 32-byte
 * ISO-8859-1 blocks, then a one-byte length and the web id bytes. A web id of 20 characters gives
 * 32 + 32 + 1 + 20 = 85 bytes.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 乘客订阅ts消息
 */
public class OrderSubscribeTsMessage extends AbstractMessage {
	private String orderId;
	private String callerId;
	private String callerWebId;
	
	public OrderSubscribeTsMessage() {}

	public OrderSubscribeTsMessage(String orderId, String callerId, String callerWebId) {
		this.orderId = orderId;
		this.callerId = callerId;
		this.callerWebId = callerWebId;
	}

	/**
	 * Fixed command code, one above the code of OrderTcMessage.
	 */
	@Override
	public int getCommand() {
		return 26372;
	}

	/**
	 * Writes the two checked ids, then the web id with a one-byte length prefix; valueOf expects
	 * that prefix immediately after the 64 bytes of ids.
	 */
	@Override
	public byte[] getBytes() {
		if(this.callerId == null || this.callerId.length() != 32) {
			throw new IllegalStateException("The length of callerId must be 32");
		}
		if(this.orderId == null || this.orderId.length() != 32) {
			throw new IllegalStateException("The length of orderId must be 32");
		}
		IoBuffer b = IoBuffer.allocate(82);
		b.setAutoExpand(true);
		b.put(StringUtils.getBytesISO88591(this.orderId)); // 32
		b.put(StringUtils.getBytesISO88591(this.callerId)); // 64
		byte[] bs = StringUtils.getBytesISO88591(this.callerWebId);
		b.put((byte) bs.length); // 65
		b.put(bs); // 65 + ?
		b.flip();
		bs = new byte[b.remaining()];
		b.get(bs);
		return bs;
	}

	/**
	 * Reads the two 32-byte ids, then the length byte and that many bytes of web id. The buffer's
	 * position must be at the start of orderId.
	 */
	@Override
	public void valueOf(IoBuffer b) {
		byte[] bs = new byte[32];
		b.get(bs);
		this.orderId = StringUtils.newStringISO88591(bs);
		bs = new byte[32];
		b.get(bs);
		this.callerId = StringUtils.newStringISO88591(bs);
		byte callerWebIdLength = b.get();
		bs = new byte[callerWebIdLength];
		b.get(bs);
		this.callerWebId = StringUtils.newStringISO88591(bs);
	}
	
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCallerId() {
		return callerId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}
	
	public String getCallerWebId() {
		return callerWebId;
	}

	public void setCallerWebId(String callerWebId) {
		this.callerWebId = callerWebId;
	}
}
