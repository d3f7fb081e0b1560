/*
 * Encodes an order cancellation notice under command 0x6710 with a variable layout: a 32-character
 * orderId, a flag for whether the caller cancelled and, only when the caller did not cancel, a
 * 32-byte driverId and a length-prefixed UTF-8 plate number, then an optional 4-byte city code.
 * valueOf walks the same layout and stops wherever the buffer runs out, so a record holding only
 * the orderId decodes with canceledByCaller false and the other fields left null.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.entity.enums.CityEnum;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 取消订单消息
 * 
 */
public class OrderCancelDisplayMessage extends AbstractMessage {

	/** 订单ID */
	private String orderId;

	/** 是否呼叫者取消订单 */
	private boolean canceledByCaller;

	/** 司机Id */
	private String driverId;

	/** 车牌 */
	private String plateNumber;

	/** 城市 */
	private CityEnum city;

	public OrderCancelDisplayMessage() {
		super();
	}

	public OrderCancelDisplayMessage(String orderId) {
		super();
		this.orderId = orderId;
	}

	@Override
	public int getCommand() {
		return 0x6710;
	}

	@Override
	public byte[] getBytes() {

		// valueOf reads exactly 32 bytes for the orderId, so any other length would shift every
		// field after it.
		if (orderId == null || orderId.length() != 32) {
			throw new IllegalStateException("The length of orderId must be 32");
		}

		IoBuffer buf = IoBuffer.allocate(32);
		buf.setAutoExpand(true); // just make sure it won't throw

		buf.put(StringUtils.getBytesISO88591(orderId));
		// This flag decides whether the driver and plate fields follow, on both the write and the
		// read side.
		buf.put(canceledByCaller == false ? (byte) 0x00 : (byte) 0x01);

		if (!canceledByCaller) {
			// Written with no prefix or length check; the decoder reads exactly 32 bytes back for
			// it.
			buf.put(StringUtils.getBytesISO88591(driverId));
			plateNumber = org.apache.commons.lang.StringUtils.defaultString(plateNumber);
			// A null plate becomes an empty string, so its prefix is written as 0 and no plate
			// bytes follow.
			byte[] bs = StringUtils.getBytesUTF8(plateNumber);

			// The prefix is the UTF-8 byte count cast to one byte, so it holds plates of up to 255
			// bytes.
			buf.put((byte) bs.length);
			buf.put(bs);

		}

		// the city is optional, valueOf only reads it when bytes remain
		if (city != null) {
			buf.putInt(city.getValue());
		}
		buf.flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);

		return bs;
	}

	@Override
	public void valueOf(IoBuffer buf) {

		byte[] bs = new byte[32];
		buf.get(bs);
		orderId = StringUtils.newStringISO88591(bs);
		// A record of only 32 bytes ends here, leaving canceledByCaller false and the other fields
		// unset.
		if (buf.hasRemaining()) {
			this.canceledByCaller = buf.get() == (byte) 0x01 ? true : false;

			if (!canceledByCaller) {

				bs = new byte[32];
				buf.get(bs);
				driverId = StringUtils.newStringISO88591(bs);

				byte plateNumberLen = buf.get();
				// & 0xFF reads the prefix as unsigned; a byte 0xC8 is -56 as a Java byte but gives
				// an array of 200.
				bs = new byte[plateNumberLen & 0xFF];
				buf.get(bs);
				plateNumber = StringUtils.newStringUTF8(bs);
			}

			// The city is read whenever bytes remain after the flag, or after the plate when the
			// caller did not cancel.
			if (buf.hasRemaining()) {
				city = CityEnum.valueOf(buf.getInt());
			}
		}

	}

	public boolean isCanceledByCaller() {
		return canceledByCaller;
	}

	public CityEnum getCity() {
		return city;
	}

	public void setCity(CityEnum city) {
		this.city = city;
	}

	public void setCanceledByCaller(boolean canceledByCaller) {
		this.canceledByCaller = canceledByCaller;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

}
