/*
 * Carries one device's record of a push-match result, built from a PushMatchMessage plus the
 * device, driver, taxi and order ids that the caller supplies. getBytes writes an int, the driver
 * id, an int, a one-byte flag, the caller id and the order id, and valueOf reads them back in that
 * order. valueOf takes each of the three strings as exactly 32 bytes, so a round trip lines up
 * only when each encoded string is 32 bytes long.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.mina.core.buffer.IoBuffer;

/**
 * <pre>
 * @description 推单执行日志
 * 
 *  
 * 
 * </pre>
 */
public class PushMatchLogMessage extends AbstractMessage {

	private int taxiDeviceId;// 车机号码
	private String driverId;// 司机号码
	private int taxiId;// 车辆guid
	private boolean isMatched;// 推单状态
	private String callerId;// 乘客识别号
	private String orderId;// 推单批次号

	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	/**
	 * construct
	 */
	public PushMatchLogMessage() {
		super();
	}

	public PushMatchLogMessage(PushMatchMessage m, int taxiDeviceId, String driverId, int taxiId, String orderId) {
		super();
		this.taxiDeviceId = taxiDeviceId;
		this.driverId = driverId;
		this.taxiId = taxiId;
		// Only match status 1 counts as matched, and any other value, such as 0, gives false.
		this.isMatched = m.getMatchStatus() == 1;
		this.callerId = m.getCallerId();
		this.orderId = orderId;
	}

	@Override
	public int getCommand() {
		return 0x4803;
	}

	@Override
	public byte[] getBytes() {
		// Starts at 80 bytes, and auto-expand lets longer strings grow the buffer instead of
		// overflowing it.
		IoBuffer buf = IoBuffer.allocate(80);
		buf.setAutoExpand(true);// 设置该属性可以自动扩充
		buf.putInt(taxiDeviceId);
		buf.put(StringUtils.getBytesISO88591(driverId));
		buf.putInt(taxiId);
		buf.put(isMatched == false ? (byte) 0 : (byte) 1);
		buf.put(StringUtils.getBytesISO88591(callerId));
		buf.put(StringUtils.getBytesISO88591(orderId));
		// flip sets the limit to the bytes written, so remaining() sizes the output array exactly.
		buf.flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	@Override
	public void valueOf(IoBuffer b) {
		taxiDeviceId = b.getInt();
		// One 32-byte array is filled in turn for driverId, callerId and orderId.
		byte[] bs = new byte[32];
		b.get(bs);
		driverId = StringUtils.newStringISO88591(bs);
		taxiId = b.getInt();
		// Any byte other than 1 reads back as not matched.
		isMatched = b.get() == (byte) 1;
		b.get(bs);
		callerId = StringUtils.newStringISO88591(bs);
		b.get(bs);
		orderId = StringUtils.newStringISO88591(bs);
	}

	public int getTaxiDeviceId() {
		return taxiDeviceId;
	}

	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public int getTaxiId() {
		return taxiId;
	}

	public void setTaxiId(int taxiId) {
		this.taxiId = taxiId;
	}

	public void setTaxiDeviceId(int taxiDeviceId) {
		this.taxiDeviceId = taxiDeviceId;
	}

	public boolean isMatched() {
		return isMatched;
	}

	public void setMatched(boolean isMatched) {
		this.isMatched = isMatched;
	}

	public String getCallerId() {
		return callerId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

}
