/*
 * Converts a payload with command 25602 between fields and bytes. The payload holds a 32-character
 * caller id, a flag byte, an optional UTF-8 plate number and an order id. getBytes writes these
 * fields in that order into an auto-expanding MINA buffer, then flips it and copies the written
 * bytes out. valueOf reads them in the same order from the buffer's current position, so any
 * layout change needs matching edits in both methods.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

public class CancelDisplayTcMessage extends AbstractMessage {
	private String callerId;
	private String plateNumber;
	private boolean canceledByCaller;
	private String orderId;

	@Override
	public int getCommand() {
		return 25602;
	}
	
	@Override
	public byte[] getBytes() {
		// The check counts characters and pairs with the fixed 32-byte read in valueOf. A null id,
		// or one of any other length, throws before anything is written.
		if(callerId == null || callerId.length() != 32) {
			throw new IllegalStateException("The length of callerId must be 32");
		}
		
		IoBuffer bf = IoBuffer.allocate(32);
		bf.setAutoExpand(true);
		bf.put(StringUtils.getBytesISO88591(callerId));
		bf.put(canceledByCaller ? (byte)1 : (byte)0);
		
		// The plate section exists only when the flag byte is 0. valueOf tests the same flag, and
		// any read value other than 1 means not cancelled by the caller.
		if (!canceledByCaller) {
			plateNumber = org.apache.commons.lang.StringUtils.defaultString(plateNumber);
			byte[] bs = StringUtils.getBytesUTF8(plateNumber);
			bf.put((byte) bs.length);
			bf.put(bs);
		}
		
		//add order id
		orderId = org.apache.commons.lang.StringUtils.defaultString(orderId);
		byte[] bs = StringUtils.getBytesISO88591(orderId);
		bf.put((byte) bs.length);
		bf.put(bs);
		
		bf.flip();
		bs = new byte[bf.remaining()];
		bf.get(bs);
		
		return bs;
	}
	
	@Override
	public void valueOf(IoBuffer bf) {
		byte bs[] = new byte[32];
		bf.get(bs);
		callerId = StringUtils.newStringISO88591(bs);

		if (bf.hasRemaining()) {
			canceledByCaller = bf.get() == 1 ? true : false;

			if (!canceledByCaller) {
				int len = bf.get() & 0xFF;
				bs = new byte[len];
				bf.get(bs);
				plateNumber = StringUtils.newStringUTF8(bs);
			}
		}
		
		//get order id
		bs = new byte[bf.get() & 0xFF];
		bf.get(bs);
		orderId = StringUtils.newStringISO88591(bs);
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCallerId() {
		return callerId;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public boolean isCanceledByCaller() {
		return canceledByCaller;
	}
	
	public void setCanceledByCaller(boolean canceledByCaller) {
		this.canceledByCaller = canceledByCaller;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}
}
