/*
 * Carries one result byte, 0x01 until set or decoded, as the whole payload of command 0x80004801.
 * getBytes returns only that byte, and valueOf reads just one byte from the buffer.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 摇召应答消息
 * 
 * 
 */
public class PushMatchRespMessage extends AbstractMessage {
	/**
	 * 结果码
	 */
	private byte result = 0x01;

	@Override
	public int getCommand() {
		return 0x80004801;
	}

	@Override
	public byte[] getBytes() {
		return new byte[] { result };
	}

	@Override
	public void valueOf(IoBuffer buf) {
		result = buf.get();
	}

	public byte getResult() {
		return result;
	}

	public void setResult(byte result) {
		this.result = result;
	}

}
