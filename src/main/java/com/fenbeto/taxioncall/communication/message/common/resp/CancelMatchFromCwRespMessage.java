/*
 * One-byte response carrying whether the cancel succeeded. The byte is written and read unchanged,
 * and it is 1 when nothing sets it.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

public class CancelMatchFromCwRespMessage extends AbstractMessage{

	/** 是否取消成功 */
	private byte result = 1;

	@Override
	public int getCommand() {
		return -2147469055;
	}

	@Override
	public byte[] getBytes() {
		return new byte[]{result};
	}

	@Override
	public void valueOf(IoBuffer buf) {
		this.result = buf.get();
	}

	public byte getResult() {
		return result;
	}

	public void setResult(byte result) {
		this.result = result;
	}

}
