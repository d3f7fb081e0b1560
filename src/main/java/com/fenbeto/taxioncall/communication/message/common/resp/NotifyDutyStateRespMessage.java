/*
 * Sends the duty state as a single byte: 1 for on duty and 0 otherwise.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

public class NotifyDutyStateRespMessage extends AbstractMessage {

	private static final long serialVersionUID = -4277512638015966466L;
	private boolean onDuty; 

	public NotifyDutyStateRespMessage() {
		super();
	}

	public NotifyDutyStateRespMessage(boolean onDuty) {
		super();
		this.onDuty = onDuty;
	}

	@Override
	public int getCommand() {
		return -2147456767;
	}

	@Override
	public byte[] getBytes() {
		return (new byte[] { onDuty ? (byte)1 : 0 });
	}

	@Override
	public void valueOf(IoBuffer buf) {
		// Only the value 1 means on duty; any other byte, such as 2, decodes as off duty.
		onDuty = buf.get() == 1;
	}

	public boolean isOnDuty() {
		return onDuty;
	}

	public void setOnDuty(boolean onDuty) {
		this.onDuty = onDuty;
	}
	
}
