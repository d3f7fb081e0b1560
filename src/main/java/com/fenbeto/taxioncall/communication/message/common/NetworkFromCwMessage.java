/*
 * Encodes and decodes a network connection state report under command 0x5701: a 4-byte
 * taxiDeviceId, a 32-character callerId in ISO-8859-1, and one status byte in which 0x01 means
 * disconnected. getBytes and valueOf share the same fixed 37-byte layout.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * @Description 网络连接状态消息，网络连接状态（1：断开，0：连接）
 * 
 */
public class NetworkFromCwMessage extends AbstractMessage {

	/** 车ID */
	private int taxiDeviceId;
	/** callerId */
	private String callerId;
	/** 是否断开 */
	private boolean isBroken;

	/**
	 * Only 0x01 gives a broken connection; any other byte, such as 0x00 or 0x02, gives connected.
	 */
	public NetworkFromCwMessage(int taxiDeviceId, String callerId,
			byte isBroken) {
		super();
		this.taxiDeviceId = taxiDeviceId;
		this.callerId = callerId;
		this.isBroken = isBroken == (byte) 0x01 ? true : false;
	}

	public NetworkFromCwMessage() {
		super();
	}

	@Override
	public int getCommand() {
		return 0x5701;
	}

	@Override
	public byte[] getBytes() {

		// Exactly 32 characters keeps the record at 4 + 32 + 1 = 37 bytes, which fits the 40-byte
		// buffer that does not grow and matches the 32 bytes valueOf reads back.
		if (callerId == null || callerId.length() != 32) {
			throw new IllegalStateException("The length of callerId must be 32");
		}

		IoBuffer buf = IoBuffer.allocate(8 + 32);
		buf.putInt(taxiDeviceId);
		buf.put(StringUtils.getBytesISO88591(callerId));
		buf.put(isBroken == true ? (byte) 0x01 : (byte) 0x00);
		buf.flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	@Override
	public void valueOf(IoBuffer buf) {
		this.taxiDeviceId = buf.getInt();
		byte[] bs = new byte[32];
		buf.get(bs);
		callerId = StringUtils.newStringISO88591(bs);
		// Any status byte other than 0x01 decodes as connected.
		this.isBroken = buf.get() == (byte) 0x01 ? true : false;
	}

	public int getTaxiDeviceId() {
		return taxiDeviceId;
	}

	public void setTaxiDeviceId(int taxiDeviceId) {
		this.taxiDeviceId = taxiDeviceId;
	}

	public boolean isBroken() {
		return isBroken;
	}

	public void setBroken(boolean isBroken) {
		this.isBroken = isBroken;
	}

	public String getCallerId() {
		return callerId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

}
