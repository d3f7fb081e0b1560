/*
 * Encodes and decodes a fixed 36-byte response: a four-byte taxi device ID followed by a
 * 32-character ISO-8859-1 caller ID. getBytes rejects any caller ID that is not exactly 32
 * characters, because valueOf always consumes exactly 32 bytes for it.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 乘客给司机的在线响应消息(0x8000_3701)
 * 
 */
public class MatchFromCallerRespMessage extends AbstractMessage {

	private int taxiDeviceId;
	private String callerId;

	public MatchFromCallerRespMessage() {
		super();
	}

	public MatchFromCallerRespMessage(int taxiDeviceId, String callerId) {
		super();
		this.taxiDeviceId = taxiDeviceId;
		this.callerId = callerId;
	}

	@Override
	public int getCommand() {
		return -2147469567;
	}

	@Override
	public byte[] getBytes() {
		if (callerId == null || callerId.length() != 32) {
			throw new IllegalStateException("The length of callerId must be 32");
		}
		
		// The capacity of 80 exceeds the 36 bytes written, so no auto-expand is needed, and flip
		// trims the result to the bytes actually put.
		IoBuffer buf = IoBuffer.allocate(80);
		buf.putInt(taxiDeviceId);
		buf.put(StringUtils.getBytesISO88591(callerId));
		buf.flip();
		byte[] result = new byte[buf.remaining()];
		buf.get(result);
		return result;
	}

	@Override
	public void valueOf(IoBuffer buf) {
		taxiDeviceId = buf.getInt();
		byte[] callerIdBytes = new byte[32];
		buf.get(callerIdBytes);
		callerId = StringUtils.newStringISO88591(callerIdBytes);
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

}
