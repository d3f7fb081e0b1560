/*
 * Response consisting of one result byte, defaulting to 1, written by getBytes and read back by
 * valueOf.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

public class NetworkTcFromCwRespMessage extends AbstractMessage {
	
	private byte result = 1; // 0: 未成功(失败， 解析数据错误), 1：成功（成功 成功解析数据）
	
	@Override
	public int getCommand() {
		return -2147461373;
	}

	@Override
	public byte[] getBytes() {
		return new byte[] { result };
	}

	@Override
	public void valueOf(IoBuffer buf) {
		// Reads exactly one byte from the buffer.
		result = buf.get();
	}

	public byte getResult() {
		return result;
	}

	public void setResult(byte result) {
		this.result = result;
	}
}
