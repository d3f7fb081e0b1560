/*
 * Carries a single result byte, 1 unless set otherwise. getBytes and valueOf copy that one byte
 * out and in.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 调度给乘客网络通信响应消息（0x8000_5401）
 * 
 */
public class NetworkRespMessage extends AbstractMessage {
	
	private byte result = 1; // 0: 未成功(失败， 解析数据错误), 1：成功（成功 成功解析数据）
	
	@Override
	public int getCommand() {
		return -2147462143;
	}

	@Override
	public byte[] getBytes() {
		return new byte[] { result };
	}

	@Override
	public void valueOf(IoBuffer buf) {
		// Consumes one byte only; anything after it stays unread.
		result = buf.get();
	}

	public byte getResult() {
		return result;
	}

	public void setResult(byte result) {
		this.result = result;
	}

}
