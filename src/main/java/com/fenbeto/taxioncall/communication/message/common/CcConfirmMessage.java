/*
 * Reads and writes a dispatch-confirmation body laid out as a 4-byte taxi device id, a 32-byte
 * callerId, a one-byte cancel reason and a 32-byte orderId, 69 bytes in all. toM3901 converts it
 * into a CancelMatchFromCwMessage. valueOf and getBytes walk the fields in the same order, so a
 * field added to one must be added to the other at the same position.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.entity.enums.CancelMatchReason;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 客户端确认调度
 */
public class CcConfirmMessage extends AbstractMessage {

	// 出租车ID
	private int taxiDeviceId;

	// 手机号
	private String callerId;

	// 取消原因
	private byte cancelReason;

	// 订单Id
	private String orderId;

	@Override
	public void valueOf(IoBuffer ioBuffer) {
		taxiDeviceId = ioBuffer.getInt();
		byte[] bytes = new byte[32];
		ioBuffer.get(bytes);
		callerId = StringUtils.newStringISO88591(bytes);
		cancelReason = ioBuffer.get();
		bytes = new byte[32];
		ioBuffer.get(bytes);
		orderId = StringUtils.newStringISO88591(bytes);
	}

	@Override
	public byte[] getBytes() {
		// The buffer grows from 10 bytes as needed; after flip, remaining equals the bytes
		// written, 69 when both ids encode to 32 bytes.
		IoBuffer ioBuffer = IoBuffer.allocate(10);
		ioBuffer.setAutoExpand(true);
		ioBuffer.putInt(taxiDeviceId);
		ioBuffer.put(StringUtils.getBytesISO88591(callerId));
		ioBuffer.put(cancelReason);
		ioBuffer.put(StringUtils.getBytesISO88591(orderId));
		ioBuffer.flip();
		byte[] byteArr = new byte[ioBuffer.remaining()];
		ioBuffer.get(byteArr);
		return byteArr;
	}

	@Override
	public int getCommand() {
		return 13825;
	}

	public int getTaxiDeviceId() {
		return taxiDeviceId;
	}

	public void setTaxiDeviceId(int taxiDeviceId) {
		this.taxiDeviceId = taxiDeviceId;
	}

	public String getCallerId() {
		return callerId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	public byte getCancelReason() {
		return cancelReason;
	}

	public void setCancelReason(byte cancelReason) {
		this.cancelReason = cancelReason;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * No evaluation is set here; the raw reason byte goes through CancelMatchReason.valueOf, so
	 * how that handles an unknown code decides what the receiver gets.
	 */
	public CancelMatchFromCwMessage toM3901() {
		CancelMatchFromCwMessage message = new CancelMatchFromCwMessage();
		message.setCallerId(callerId);
		message.setCancelReason(CancelMatchReason.valueOf(cancelReason));
		message.setTaxiDeviceId(taxiDeviceId);
		message.setOrderId(orderId);
		return message;
	}
}
