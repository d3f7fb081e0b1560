/*
 * Converts a cancel-wait body between its fields and a 68-byte layout: a 32-byte callerId, then a
 * 32-byte orderId, then a 4-byte city code. The three-argument constructor fills the same fields a
 * decode would, so a message can be built for sending with getBytes.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 取消等待
 */
public class CcCancelWaitMessage extends AbstractMessage {

	/**
	 * 手机号
	 */
	private String callerId;

	/**
	 * 订单id
	 */
	private String orderId;

	/**
	 * 城市编码
	 */
	private int city;

	public CcCancelWaitMessage() {
	}

	/**
	 * The arguments come orderId first, then callerId, which is the reverse of the wire order.
	 */
	public CcCancelWaitMessage(String orderId, String callerId, int city) {
		this.callerId = callerId;
		this.orderId = orderId;
		this.city = city;
	}

	@Override
	public void valueOf(IoBuffer ioBuffer) {
		// Both ids are read as fixed 32-byte blocks with no length prefix, so getBytes matches
		// this only when each id encodes to exactly 32 bytes.
		byte[] bytes = new byte[32];
		ioBuffer.get(bytes);
		callerId = StringUtils.newStringISO88591(bytes);
		bytes = new byte[32];
		ioBuffer.get(bytes);
		orderId = StringUtils.newStringISO88591(bytes);
		city = ioBuffer.getInt();
	}

	@Override
	public byte[] getBytes() {
		IoBuffer ioBuffer = IoBuffer.allocate(10);
		ioBuffer.setAutoExpand(true);
		ioBuffer.put(StringUtils.getBytesISO88591(callerId));
		ioBuffer.put(StringUtils.getBytesISO88591(orderId));
		ioBuffer.putInt(city);
		ioBuffer.flip();
		byte[] byteArr = new byte[ioBuffer.remaining()];
		ioBuffer.get(byteArr);
		return byteArr;
	}

	@Override
	public int getCommand() {
		return 21249;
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

	public int getCity() {
		return city;
	}

	public void setCity(int city) {
		this.city = city;
	}
}
