/*
 * Encodes a taxi id, a caller identifier and the caller's position, accuracy, speed and heading
 * into a fixed 50-byte body, and decodes the same layout. getBytes and valueOf walk the fields in
 * the same order, with the caller id in the second slot rather than last.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 更新事务消息（携带乘客位置）
 */
public class UpdateTSMessage extends AbstractMessage {

	/** 出租车编号 */
	private int taxiDeviceId;
	/** 乘客标识 */
	private String callerId;
	/** 乘客的经度 */
	private int    callerLongitude;
	/** 乘客的纬度值 */
	private int    callerLatitude;
	/** 乘客的精度 */
	private short callerAccuracy;
	/** 乘客的速度 */
	private short callerSpeed;
	/** 乘客方向 */
	private short callerHeading;
	
	
	@Override
	public int getCommand() {
		return 14338;
	}

	@Override
	public byte[] getBytes() {
		// The body is 4+32+4+4+2+2+2 = 50 bytes, well inside the 200-byte start.
		IoBuffer buf = IoBuffer.allocate(200);
		buf.setAutoExpand(true);
		buf.putInt(taxiDeviceId);
		// The 32-character rule keeps the fixed slot aligned, so valueOf finds the coordinates
		// right after it. A shorter id would shift every later field.
		if (callerId == null || callerId.length() != 32) {
			throw new IllegalStateException("The length of callerId must be 32");
		}
		buf.put(StringUtils.getBytesISO88591(callerId));
		buf.putInt(callerLongitude);
		buf.putInt(callerLatitude);
		buf.putShort(callerAccuracy);
		buf.putShort(callerSpeed);
		buf.putShort(callerHeading);
		
		// Flip followed by a copy of the remaining bytes returns only the 50 bytes written.
		buf.flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	@Override
	public void valueOf(IoBuffer buf) {
		this.taxiDeviceId = buf.getInt();
		
		// There is no length prefix, so exactly 32 bytes are taken as the caller id, matching the
		// check in getBytes.
		byte[] bs = new byte[32];
		buf.get(bs);
		this.callerId = StringUtils.newStringISO88591(bs);
		
		this.callerLongitude = buf.getInt();
		this.callerLatitude = buf.getInt();
		this.callerAccuracy = buf.getShort();
		this.callerSpeed = buf.getShort();
		this.callerHeading = buf.getShort();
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

	public int getCallerLongitude() {
		return callerLongitude;
	}

	public void setCallerLongitude(int callerLongitude) {
		this.callerLongitude = callerLongitude;
	}

	public int getCallerLatitude() {
		return callerLatitude;
	}

	public void setCallerLatitude(int callerLatitude) {
		this.callerLatitude = callerLatitude;
	}

	public short getCallerAccuracy() {
		return callerAccuracy;
	}

	public void setCallerAccuracy(short callerAccuracy) {
		this.callerAccuracy = callerAccuracy;
	}

	public short getCallerSpeed() {
		return callerSpeed;
	}

	public void setCallerSpeed(short callerSpeed) {
		this.callerSpeed = callerSpeed;
	}

	public short getCallerHeading() {
		return callerHeading;
	}

	public void setCallerHeading(short callerHeading) {
		this.callerHeading = callerHeading;
	}

}
