/*
 * General heartbeat reply whose payload is one result byte, 1 by default; getBytes writes it and
 * valueOf reads it back.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * Description: 心跳通用应答
 */
public class HeartRespMessage extends AbstractMessage {

	/**
	 * Stays 1 unless setResult or valueOf replaces it, so a newly built reply encodes as the
	 * single byte 1.
	 */
	private byte result = 1;

	/**
	 * @see com.fenbeto.taxioncall.communication.message.AbstractMessage#getCommand()
	 */
	@Override
	public int getCommand() {
		return -2147471359;
	}

	/**
	 * @see com.fenbeto.taxioncall.communication.message.AbstractMessage#getBytes()
	 */
	@Override
	public byte[] getBytes() {

		return new byte[] { result};
	}

	/**
	 * @see com.fenbeto.taxioncall.communication.message.AbstractMessage#valueOf(org.apache.mina.core.buffer.IoBuffer)
	 */
	@Override
	public void valueOf(IoBuffer buf) {
		this.result = buf.get();		
	}

	public byte getResult() { return result; }

	public void setResult(byte result) { this.result = result; }

}
