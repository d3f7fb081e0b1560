/*
 * Carries only a caller id under command 26656. getBytes writes the id's bytes, and valueOf reads
 * exactly 32 bytes back.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

public class CcAddCallTotalCountMessage extends AbstractMessage {

	private String callerId;

	@Override
	public int getCommand() {
		return 26656;
	}

	@Override
	public byte[] getBytes() {
		IoBuffer b = IoBuffer.allocate(10);
		b.setAutoExpand(true);
		// No length check is made here, so the id must encode to 32 bytes for valueOf to read it
		// back whole.
		b.put(StringUtils.getBytesISO88591(callerId));

		b.flip();

		byte[] bs = new byte[b.remaining()];
		b.get(bs);

		return bs;
	}

	@Override
	public void valueOf(IoBuffer b) {
		byte bs[] = new byte[32];
		b.get(bs);
		callerId = StringUtils.newStringISO88591(bs);
	}

	public String getCallerId() {
		return callerId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}
}
