/*
 * Carries a caller id and an integer distance under command 28673. Both methods handle the two
 * fields in that order.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

public class CcBalanceFeeMessage extends AbstractMessage {

	private String callerId;
	private int distance;

	@Override
	public int getCommand() {
		return 28673;
	}

	public String getCallerId() {
		return callerId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	@Override
	public byte[] getBytes() {
		IoBuffer b = IoBuffer.allocate(10);
		b.setAutoExpand(true);
		// The caller id is written without a length check or prefix, and valueOf reads exactly 32
		// bytes for it. The id must therefore encode to 32 bytes, or distance is read from the
		// wrong offset.
		b.put(StringUtils.getBytesISO88591(callerId));
		b.putInt(distance);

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
		distance = b.getInt();
	}
}
