/*
 * Encodes a text-push response as a length-prefixed manager web ID followed by a one-byte success
 * flag. On decoding, if no byte follows the web ID, success keeps its current value.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.commons.lang.StringUtils;
import org.apache.mina.core.buffer.IoBuffer;

/**
 * 短信推送响应消息(0x8000_9401)
 */
public class MwTextRespMessage extends AbstractMessage {
	
	private String managerWebId;
	/**
	 * The default of true means a decoded message without a flag byte reads as success.
	 */
	private boolean success = true;
	
	public MwTextRespMessage() {
		super();
	}

	public MwTextRespMessage(String managerWebId, boolean success) {
		super();
		this.managerWebId = managerWebId;
		this.success = success;
	}

	@Override
	public int getCommand() {
		return -2147445759;
	}

	@Override
	public byte[] getBytes() {
		managerWebId = StringUtils.defaultString(managerWebId);
		// The exact need is 1 + length + 1 bytes, so the extra room avoids auto-expand. A null ID
		// becomes empty, giving a two-byte message: 0, then the flag.
		IoBuffer buf = IoBuffer.allocate(managerWebId.length() + 10);
		buf.put((byte) managerWebId.length());
		buf.put(com.fenbeto.taxioncall.communication.util.StringUtils.getBytesISO88591(managerWebId));
		buf.put(success ? (byte)1 : 0);
		buf.flip();
		byte[] result = new byte[buf.remaining()];
		buf.get(result);
		return result;
	}

	@Override
	public void valueOf(IoBuffer buf) {
		byte[] bytes = new byte[buf.get()];
		buf.get(bytes);
		managerWebId = com.fenbeto.taxioncall.communication.util.StringUtils.newStringISO88591(bytes);
		
		if( buf.hasRemaining() ) {
			success = buf.get() == 1;
		}
	}

	public String getManagerWebId() {
		return managerWebId;
	}

	public void setManagerWebId(String managerWebId) {
		this.managerWebId = managerWebId;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	
}
