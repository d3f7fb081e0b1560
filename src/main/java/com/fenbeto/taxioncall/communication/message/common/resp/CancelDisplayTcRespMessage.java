/*
 * Acknowledgement with an empty body: it encodes to zero bytes and decoding reads nothing, so only
 * its command code sets it apart.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

public class CancelDisplayTcRespMessage extends AbstractMessage{

	@Override
	public int getCommand() {
		return -2147458046;
	}

	@Override
	public byte[] getBytes() {
		return new byte[0];
	}

	@Override
	public void valueOf(IoBuffer bf) {
	}

}
