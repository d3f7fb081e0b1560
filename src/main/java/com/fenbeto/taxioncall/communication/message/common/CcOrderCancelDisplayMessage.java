/*
 * Carries an order cancellation for display, made of an order id, a caller id and an int city
 * code. getBytes writes these into an auto-expanding IoBuffer, and valueOf reads them back in the
 * same order.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.IoBufferUtils;

import org.apache.mina.core.buffer.IoBuffer;

public class CcOrderCancelDisplayMessage extends AbstractMessage{

	private String orderId;

	private String callerId;

	private int city;

	@Override
	public byte[] getBytes() {
		IoBuffer buffer = IoBuffer.allocate(10);
		buffer.setAutoExpand(true);
		// Both ids use the ISO-8859-1 length-prefixed helper, followed by the city as a 4-byte
		// int. valueOf must keep this exact order.
		IoBufferUtils.putStringISO88591WithLength32(buffer, orderId);
		IoBufferUtils.putStringISO88591WithLength32(buffer, callerId);
		buffer.putInt(city);
		buffer.flip();
		byte[] ret = new byte[buffer.remaining()];
		buffer.get(ret);
		return ret;
	}

	@Override
	public void valueOf(IoBuffer byteBuffer) {
		this.orderId = IoBufferUtils.getStringISO88591WithLength32(byteBuffer);
		this.callerId = IoBufferUtils.getStringISO88591WithLength32(byteBuffer);
		this.city = byteBuffer.getInt();
	}

	/**
	 * Leaves the ids null and the city 0 until valueOf or the setters fill them.
	 */
	public CcOrderCancelDisplayMessage() {}

	public CcOrderCancelDisplayMessage(String orderId, String callerId, int city) {
		this.orderId = orderId;
		this.callerId = callerId;
		this.city = city;
	}

	@Override
	public int getCommand() {
		return 26377;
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

	public int getCity() {
		return city;
	}

	public void setCity(int city) {
		this.city = city;
	}
}
