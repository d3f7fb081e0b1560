/*
 * Carries an order id, a caller id, a taxi number, the driver's account and the driver's phone as
 * a fixed-layout record with no length prefixes. Either constructor only sets the fields; getBytes
 * still rejects any of the three ids that is not 32 characters. valueOf reads 32 + 32 + 4 + 32 +
 * 11 = 111 bytes.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 乘客订阅cw消息
 */
public class OrderSubscribeCwMessage extends AbstractMessage {
	private String orderId;			// 接乘客订单号
	private String callerId;		// 乘客udid
	private int taxiId;
	private String driverId;		// 接单司机的帐号
	private String taxiPhoneNumber; // 接单司机的手机号
	
	public OrderSubscribeCwMessage() {}

	public OrderSubscribeCwMessage(String orderId, String callerId, int taxiId, String driverId, String taxiPhoneNumber) {
		this.orderId = orderId;
		this.callerId = callerId;
		this.taxiId = taxiId;
		this.driverId = driverId;
		this.taxiPhoneNumber = taxiPhoneNumber;
	}
	
	/**
	 * Fixed command code, one above the code of OrderSubscribeTsMessage.
	 */
	@Override
	public int getCommand() {
		return 26373;
	}

	/**
	 * Validates the three ids, then writes all fields back to back. The phone number has no
	 * prefix, so valueOf can only recover it when it is 11 single-byte characters.
	 */
	@Override
	public byte[] getBytes() {
		if(this.callerId == null || this.callerId.length() != 32) {
			throw new IllegalStateException("The length of callerId must be 32");
		}
		if(this.orderId == null || this.orderId.length() != 32) {
			throw new IllegalStateException("The length of orderId must be 32");
		}
		if(this.driverId == null || this.driverId.length() != 32) {
			throw new IllegalStateException("The length of driverId must be 32");
		}
		IoBuffer b = IoBuffer.allocate(82);
		b.setAutoExpand(true);
		b.put(StringUtils.getBytesISO88591(this.orderId));// 32
		b.put(StringUtils.getBytesISO88591(this.callerId));// 64
		// taxiId is written as a 4-byte int between the two id blocks, at offsets 64 to 67.
		b.putInt(this.taxiId); // +4, 68
		b.put(StringUtils.getBytesISO88591(this.driverId));// +32, 100
		b.put(StringUtils.getBytesISO88591(this.taxiPhoneNumber)); // + 11, 111
		b.flip();
		byte[] bs = new byte[b.remaining()];
		b.get(bs);
		return bs;
	}

	/**
	 * Reads at fixed offsets: orderId at 0, callerId at 32, taxiId at 64, driverId at 68 and the
	 * phone at 100. A record shorter than 111 bytes makes a read throw BufferUnderflowException.
	 */
	@Override
	public void valueOf(IoBuffer b) {
		byte[] bs = new byte[32];
		b.get(bs);
		this.orderId = StringUtils.newStringISO88591(bs);
		bs = new byte[32];
		b.get(bs);
		this.callerId = StringUtils.newStringISO88591(bs);
		this.taxiId = b.getInt();
		bs = new byte[32];
		b.get(bs);
		this.driverId = StringUtils.newStringISO88591(bs);
		bs = new byte[11];
		b.get(bs);
		this.taxiPhoneNumber = StringUtils.newStringISO88591(bs);
	}
	
	public String getOrderId() {
		return orderId;
	}

	public String getTaxiPhoneNumber() {
		return taxiPhoneNumber;
	}

	public void setTaxiPhoneNumber(String taxiPhoneNumber) {
		this.taxiPhoneNumber = taxiPhoneNumber;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCallerId() {
		return callerId;
	}

	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	public int getTaxiId() {
		return taxiId;
	}

	public void setTaxiId(int taxiId) {
		this.taxiId = taxiId;
	}
}
