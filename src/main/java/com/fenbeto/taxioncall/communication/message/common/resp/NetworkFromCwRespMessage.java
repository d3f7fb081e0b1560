/*
 * One-byte response whose only content is a result code. The code defaults to 1; getBytes sends it
 * unchanged and valueOf reads it back.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 乘客给调度的网络通信响应消息（0x8000_5701）
 * 
 */
public class NetworkFromCwRespMessage extends AbstractMessage {
	
	private byte result = 1; // 0: 未成功(失败， 解析数据错误), 1：成功（成功 成功解析数据）
	
	@Override
	public int getCommand() {
		return -2147461375;
	}

	@Override
	public byte[] getBytes() {
		return new byte[] { result };
	}

	@Override
	public void valueOf(IoBuffer buf) {
		// Reads exactly one byte and leaves anything after it in the buffer.
		result = buf.get();
	}

	public byte getResult() {
		return result;
	}

	public void setResult(byte result) {
		this.result = result;
	}

}
