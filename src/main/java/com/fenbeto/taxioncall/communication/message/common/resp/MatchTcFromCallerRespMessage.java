/*
 * Carries a 32-character caller ID followed by a caller web ID of variable length. Both are
 * encoded in ISO-8859-1, with a single length byte between them. valueOf reads the same sequence
 * and takes the web ID length from the byte right after the caller ID.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 乘客给调度室的在线响应消息(0x8000_3703)
 * 
 */
public class MatchTcFromCallerRespMessage extends AbstractMessage {
	private static final long serialVersionUID = 2487629794713224035L;
	private String callerId;
	private String callerWebId;

	public MatchTcFromCallerRespMessage() {
		super();
	}

	public MatchTcFromCallerRespMessage(String callerId, String callerWebId) {
		super();
		this.callerId = callerId;
		this.callerWebId = callerWebId;
	}

	@Override
	public int getCommand() {
		return -2147469565;
	}

	@Override
	public byte[] getBytes() {
		if (callerId == null || callerId.length() != 32) {
			throw new IllegalStateException("The length of callerId must be 32");
		}
		
		// 33 covers the caller ID plus the length byte; auto-expand makes room for the web ID, so
		// a 10-character web ID yields 43 bytes.
		IoBuffer buf = IoBuffer.allocate(33);
		buf.setAutoExpand(true);
		buf.put(StringUtils.getBytesISO88591(callerId));
		// The character count serves as the byte count because ISO-8859-1 encodes each character
		// as one byte.
		buf.put((byte) callerWebId.length());
		buf.put(StringUtils.getBytesISO88591(callerWebId));
		buf.flip();
		byte[] result = new byte[buf.remaining()];
		buf.get(result);
		return result;
	}

	@Override
	public void valueOf(IoBuffer buf) {
		byte[] callerIdBytes = new byte[32];
		buf.get(callerIdBytes);
		callerId = StringUtils.newStringISO88591(callerIdBytes);
		
		byte[] callerWebIdBytes = new byte[buf.get()];
		buf.get(callerWebIdBytes);
		callerWebId = StringUtils.newStringISO88591(callerWebIdBytes);
		
	}

	public String getCallerWebId() {
		return callerWebId;
	}

	public void setCallerWebId(String callerWebId) {
		this.callerWebId = callerWebId;
	}

	public String getCallerId() {
		return callerId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}
}
