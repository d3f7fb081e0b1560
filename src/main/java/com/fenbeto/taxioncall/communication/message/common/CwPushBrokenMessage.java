/*
 * Encodes and decodes a short binary record of a taxi device id, a caller id and a broken flag,
 * and can be built from a NetworkMessage.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.IoBufferUtils;

import org.apache.mina.core.buffer.IoBuffer;

public class CwPushBrokenMessage extends AbstractMessage {

	private int taxiDeviceId;
	private String callerId;
	private byte isBroken;
	
	public CwPushBrokenMessage(){
	}
	
	public CwPushBrokenMessage(NetworkMessage m){
		this.taxiDeviceId = m.getTaxiDeviceId();
		this.callerId = m.getCallerId();
		// The boolean is stored as byte 1 or 0, but valueOf keeps whatever byte arrives, so other
		// values pass through unchanged.
		this.isBroken = (byte) (m.isBroken() ? 1 : 0);
	}
	
	@Override
	public byte[] getBytes() {
		// Writes a 4-byte id, the caller id through IoBufferUtils and one flag byte, and valueOf
		// reads them back in that same order.
		IoBuffer b = IoBuffer.allocate(10);
		b.setAutoExpand(true);
		b.putInt(taxiDeviceId);
		IoBufferUtils.putStringISO88591WithLength32(b, callerId);
		b.put(isBroken);
		b.flip();
		byte[] bs = new byte[b.remaining()];
		b.get(bs);
		return bs;
	}

	@Override
	public void valueOf(IoBuffer b) {
		this.taxiDeviceId = b.getInt();
		this.callerId = IoBufferUtils.getStringISO88591WithLength32(b);
		this.isBroken = b.get();
	}

	@Override
	public int getCommand() {
		return 21520;
	}

	public int getTaxiDeviceId() {
		return taxiDeviceId;
	}

	public void setTaxiDeviceId(int taxiDeviceId) {
		this.taxiDeviceId = taxiDeviceId;
	}

	public String getCallerId() {
		return callerId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	public byte getIsBroken() {
		return isBroken;
	}

	public void setIsBroken(byte isBroken) {
		this.isBroken = isBroken;
	}

}
