/*
 * Network connection state record under command 0x5403 holding taxiDeviceId, driverId and a
 * disconnected flag. Unlike the callerId messages, getBytes applies no length check to driverId
 * and lets the buffer grow, while valueOf always reads exactly 32 bytes for it, so the decode
 * lines up only for a 32-character driverId.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * @Description 网络连接状态消息（1：断开，0：连接）
 * 
 */
public class NetworkLogMessage extends AbstractMessage {

	/** 车ID */
	private int taxiDeviceId;
	/** 司机ID */
	private String driverId;
	/** 是否断开 */
	private boolean isBroken;

	public NetworkLogMessage(int taxiDeviceId, String driverId, boolean isBroken) {
		super();
		this.taxiDeviceId = taxiDeviceId;
		this.driverId = driverId;
		this.isBroken =isBroken;
	}

	public NetworkLogMessage() {
		super();
	}

	@Override
	public int getCommand() {
		return 0x5403;
	}

	@Override
	public byte[] getBytes() {

		// 40 bytes is a starting size only; with auto-expand a driverId longer than 35 bytes still
		// fits.
		IoBuffer buf = IoBuffer.allocate(8 + 32);
		buf.setAutoExpand(true); // just make sure it won't throw
		buf.putInt(taxiDeviceId);
		buf.put(StringUtils.getBytesISO88591(driverId));
		buf.put(isBroken == false ? (byte) 0x00 : (byte) 0x01);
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
		driverId = StringUtils.newStringISO88591(bs);
		// Any byte other than 0x01 decodes as connected.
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

	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}
}
