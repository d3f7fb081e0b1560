/*
 * Carries only a callerId for a sign-off request. getBytes writes its encoded bytes and valueOf
 * reads exactly 32 bytes back, so the two agree only when callerId encodes to 32 bytes.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 注销
 */
public class CcHandCloseNetworkMessage extends AbstractMessage {

	private String callerId;

	@Override
	public int getCommand() {
		return 26672;
	}

	@Override
	public byte[] getBytes() {
		// The 10-byte starting buffer expands as needed, and flip plus the copy return just the
		// bytes written.
		IoBuffer ioBuffer = IoBuffer.allocate(10);
		ioBuffer.setAutoExpand(true);
		ioBuffer.put(StringUtils.getBytesISO88591(callerId));
		ioBuffer.flip();
		byte[] byteArr = new byte[ioBuffer.remaining()];
		ioBuffer.get(byteArr);
		return byteArr;
	}

	@Override
	public void valueOf(IoBuffer ioBuffer) {
		byte[] bytes = new byte[32];
		ioBuffer.get(bytes);
		callerId = StringUtils.newStringISO88591(bytes);
	}

	public String getCallerId() {
		return callerId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}
}
