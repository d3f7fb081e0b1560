/*
 * Response to a match cancellation carrying the taxi id, a 32-byte caller id, a cancel reason
 * byte, a result byte and a length-prefixed order id. getBytes and valueOf use the same order, and
 * the order id is the only variable-length part, so it sits last.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.entity.enums.CancelMatchReason;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

public class CancelMatchRespMessage extends AbstractMessage {

	/** 是否取消成功 */
	private byte result = 1;
	/** 订单ID */
	private String orderId;
	/** 出租车设备号 */
	private	int    taxiDeviceId;
	/** 乘客标识 */
	private String callerId;
	/** 客户取消原因 */
	private CancelMatchReason cancelReason;
	
	public CancelMatchRespMessage(){
	}
	
	public CancelMatchRespMessage(String callerId, String orderId, int taxiDeviceId, CancelMatchReason cancelReason){
		this.callerId = callerId;
		this.orderId = orderId;
		this.taxiDeviceId = taxiDeviceId;
		this.cancelReason = cancelReason;
	}

	@Override
	public int getCommand() {
		return -2147470846;
	}

	@Override
	public byte[] getBytes() {
		if (callerId == null || callerId.length() != 32) {
			throw new IllegalStateException("The length of callerId must be 32");
		}
		// The layout is 4+32+1+1+1 = 39 fixed bytes plus the order id. A three-character order id
		// gives 42 bytes, past the 41-byte start, which auto-expand absorbs.
		IoBuffer buf = IoBuffer.allocate(41);
		buf.setAutoExpand(true);
		buf.putInt(taxiDeviceId);
		buf.put(StringUtils.getBytesISO88591(callerId));
		// cancelReason must be set before encoding; a null reason throws NullPointerException
		// here.
		buf.put(cancelReason.getByteValue());
		buf.put(result);
		// defaultString turns a null order id into an empty string and stores it back in the
		// field, so it encodes as a zero length byte.
		orderId = org.apache.commons.lang.StringUtils.defaultString(orderId);
		byte[] bs = StringUtils.getBytesISO88591(orderId);
		buf.put((byte) bs.length);
		buf.put(bs);
		buf.flip();
		bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	@Override
	public void valueOf(IoBuffer buf) {
		this.taxiDeviceId = buf.getInt();
		byte[] bs = new byte[32];
		buf.get(bs);
		this.callerId = StringUtils.newStringISO88591(bs);
		cancelReason = CancelMatchReason.valueOf(buf.get());
		this.result = buf.get();
		// The length is read unsigned, so the order id is 0 to 255 bytes long.
		bs = new byte[buf.getUnsigned()];
		buf.get(bs);
		this.orderId = StringUtils.newStringISO88591(bs);
	}
	
	public byte getResult() {
		return result;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setResult(byte result) {
		this.result = result;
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

	public CancelMatchReason getCancelReason() {
		return cancelReason;
	}
	
	/**
	 * Requires cancelReason to be set; if it is null, the call throws NullPointerException.
	 */
	public int getCancelReasonInt() {
		return cancelReason.getValue();
	}

	public void setCancelReason(CancelMatchReason cancelReason) {
		this.cancelReason = cancelReason;
	}

}
