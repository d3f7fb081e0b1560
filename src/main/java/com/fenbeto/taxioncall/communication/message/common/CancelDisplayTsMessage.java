/*
 * Converts a payload with command 25601 that holds the same fields as CancelDisplayTcMessage plus
 * device and driver id lists and a city. getBytes writes a 32-byte caller id, a short count
 * followed by 4-byte device ids, the flag byte, the plate section when the flag is 0, and the
 * order id with one length byte. After these come a short count of driver ids, the driver ids
 * themselves and a 4-byte city value. valueOf reads the same order, so both methods must change
 * together.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.entity.enums.CityEnum;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

public class CancelDisplayTsMessage extends AbstractMessage {

	private String callerId;
	private String plateNumber;
	private boolean canceledByCaller = false;
	private String orderId;
	private Integer[] taxiDeviceIds;
	private String[] driverIds;
	private CityEnum city = CityEnum.UNKNOWN;

	@Override
	public int getCommand() {
		return 25601;
	}

	@Override
	public byte[] getBytes() {
		if (callerId == null || callerId.length() != 32) {
			throw new IllegalStateException("The length of callerId must be 32");
		}

		IoBuffer bf = IoBuffer.allocate(10);
		bf.setAutoExpand(true);
		bf.put(StringUtils.getBytesISO88591(callerId));

		// A null array is sent as count 0. Otherwise each id takes 4 bytes, so three ids add 2 +
		// 12 = 14 bytes. A null element throws NullPointerException when it is unboxed.
		if (taxiDeviceIds == null) {
			bf.putShort((short) 0);
		} else {
			bf.putShort((short) taxiDeviceIds.length);
			for (Integer id : taxiDeviceIds) {
				bf.putInt(id);
			}
		}

		bf.put(canceledByCaller ? (byte) 1 : (byte) 0);

		if (!canceledByCaller) {
			plateNumber = org.apache.commons.lang.StringUtils.defaultString(plateNumber);
			byte[] bs = StringUtils.getBytesUTF8(plateNumber);
			bf.put((byte) bs.length);
			bf.put(bs);
		}

		// add order id
		orderId = org.apache.commons.lang.StringUtils.defaultString(orderId);
		byte[] bs = StringUtils.getBytesISO88591(orderId);
		bf.put((byte) bs.length);
		bf.put(bs);

		// add driver ids
		if (this.driverIds == null) {
			bf.putShort((short) 0);
		} else {
			bf.putShort((short) this.driverIds.length);
			for (String driver : driverIds) {
				bf.put(StringUtils.getBytesISO88591(driver));
			}
		}

		// add city enum
		bf.putInt(city.getValue());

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

		// The short is masked so counts read as 0 to 65535. For example, a count of 40000 is
		// written as the short -25536 and comes back as 40000.
		int count = bf.getShort() & 0xFFFF;

		taxiDeviceIds = new Integer[count];

		for (int i = 0; i < count; i++) {
			taxiDeviceIds[i] = bf.getInt();
		}

		// The flag and plate are read only if bytes remain after the device ids.
		if (bf.hasRemaining()) {
			canceledByCaller = bf.get() == 1 ? true : false;

			if (!canceledByCaller) {
				int len = bf.get() & 0xFF;
				bs = new byte[len];
				bf.get(bs);
				plateNumber = StringUtils.newStringUTF8(bs);
			}
		}

		// get order id
		bs = new byte[bf.get() & 0xFF];
		bf.get(bs);
		orderId = StringUtils.newStringISO88591(bs);

		// populate driver ids
		driverIds = new String[bf.getShort() & 0xFFFF];
		for (int i = 0; i < driverIds.length; i++) {
			bs = new byte[32];
			bf.get(bs);
			driverIds[i] = StringUtils.newStringISO88591(bs);
		}

		// get city enum
		city = CityEnum.valueOf(bf.getInt());
	}

	public CityEnum getCity() {
		return city;
	}

	public void setCity(CityEnum city) {
		this.city = city;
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

	public Integer[] getTaxiDeviceIds() {
		return taxiDeviceIds;
	}

	public void setTaxiDeviceIds(Integer[] taxiDeviceIds) {
		this.taxiDeviceIds = taxiDeviceIds;
	}

	public String[] getDriverIds() {
		return driverIds;
	}

	public void setDriverIds(String[] driverIds) {
		this.driverIds = driverIds;
	}
}
