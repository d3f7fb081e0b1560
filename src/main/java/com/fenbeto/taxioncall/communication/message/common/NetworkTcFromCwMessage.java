/*
 * Reduces a NetworkFromCwMessage to its connection status alone and encodes it under command
 * 0x5703 as a single byte, 0x01 for disconnected and 0x00 for connected.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * @Description 网络连接状态（1：断开，0：连接）
 * 
 */
public class NetworkTcFromCwMessage extends AbstractMessage {

	/** 是否断开 */
	private boolean isBroken;

	/**
	 * Copies only the flag; taxiDeviceId and callerId from the source are dropped, and source must
	 * not be null.
	 */
	public NetworkTcFromCwMessage(NetworkFromCwMessage source) {
		super();
		this.isBroken = source.isBroken();
	}

	public NetworkTcFromCwMessage() {
		super();
	}

	@Override
	public int getCommand() {
		return 0x5703;
	}

	@Override
	public byte[] getBytes() {

		// The 40-byte capacity is more than is written; flip cuts the result down to the single
		// status byte.
		IoBuffer buf = IoBuffer.allocate(8 + 32);

		buf.put(isBroken == true ? (byte) 0x01 : (byte) 0x00);
		buf.flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	@Override
	public void valueOf(IoBuffer buf) {
		this.isBroken = buf.get() == (byte) 0x01 ? true : false;
	}

	public boolean isBroken() {
		return isBroken;
	}

	public void setBroken(boolean isBroken) {
		this.isBroken = isBroken;
	}


}
