/*
 * Driver on/off duty notice under command 0x6901, encoded as one byte: 0x01 for on duty, 0x00 for
 * off duty.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 
 * @Description 司机上下班状态通知消息
 * 
 */
public class NotifyDutyStateMessage extends AbstractMessage {

	/** 是否上班 */
	private boolean onDuty;

	public NotifyDutyStateMessage() {
		super();
	}

	public NotifyDutyStateMessage(boolean onDuty) {
		super();
		this.onDuty = onDuty;
	}

	@Override
	public int getCommand() {
		return 0x6901;
	}

	@Override
	public byte[] getBytes() {
		// Built as a plain one-byte array with no IoBuffer, since the payload is a single flag.
		byte[] bs = new byte[1];
		bs[0] = onDuty == true ? (byte) 0x01 : (byte) 0x00;
		return bs;
	}

	@Override
	public void valueOf(IoBuffer buf) {
		// Any byte other than 0x01 reads as off duty.
		this.onDuty = buf.get() == (byte) 0x01?true:false;
	}

	public boolean isOnDuty() {
		return onDuty;
	}

	public void setOnDuty(boolean onDuty) {
		this.onDuty = onDuty;
	}

}
