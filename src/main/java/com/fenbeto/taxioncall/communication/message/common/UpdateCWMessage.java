/*
 * Carries a taxi's position and motion, a caller identifier, and distance, wait time and fee as
 * one fixed-length binary message. getBytes writes the fields in a set order into a 60-byte body,
 * and valueOf reads them back in that same order, so the two must change together. The
 * HeartMessage constructor copies every field across one for one, so this message is a re-typed
 * copy of a heartbeat.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 更新事务消息
 */
public class UpdateCWMessage extends AbstractMessage {

	/** 出租车 */
	private int taxiDeviceId;
	/** 出租车的经度 */
	private int taxiLongitude;
	/** 出租车的纬度值 */
	private int taxiLatitude;
	/** 出租车当前位置的精度 */
	private short taxiAccuracy;
	/** 出租车当前位置的速度 */
	private short taxiSpeed;
	/** 出租车当前位置的角度 */
	private short taxiHeading;
	/** 乘客标识 */
	private String callerId;
	/** 距离 */
	private int    distance;
	/** 等待时间 */
	private int    waitTime;
	/** 费用 */
	private short fee;

	public UpdateCWMessage() {
	}

	/**
	 * Copies all ten fields from the heartbeat. A field added to both classes must also be added
	 * here, or it stays at its default value.
	 */
	public UpdateCWMessage(HeartMessage m){
		this.taxiDeviceId = m.getTaxiDeviceId();
		this.taxiLongitude = m.getTaxiLongitude();
		this.taxiLatitude = m.getTaxiLatitude();
		this.taxiAccuracy = m.getTaxiAccuracy();
		this.taxiSpeed = m.getTaxiSpeed();
		this.taxiHeading = m.getTaxiHeading();
		this.callerId = m.getCallerId();
		this.distance = m.getDistance();
		this.waitTime = m.getWaitTime();
		this.fee = m.getFee();
	}

	@Override
	public int getCommand() {
		return 12292;
	}

	@Override
	public byte[] getBytes() {
		// The body is 4+4+4+2+2+2+32+4+4+2 = 60 bytes, so the 202-byte start never has to grow.
		// Auto-expand only matters if the layout becomes larger.
		IoBuffer buf = IoBuffer.allocate(202);
		buf.setAutoExpand(true);
		buf.putInt(taxiDeviceId);
		buf.putInt(taxiLongitude);
		buf.putInt(taxiLatitude);
		buf.putShort(taxiAccuracy);
		buf.putShort(taxiSpeed);
		buf.putShort(taxiHeading);
		// The caller id fills a fixed 32-byte slot with no length prefix, so valueOf can only find
		// the later fields if exactly 32 characters are written. The check runs after the position
		// fields are written, but the buffer is local, so nothing partial is returned when it
		// throws.
		if (callerId == null || callerId.length() != 32) {
			throw new IllegalStateException("The length of callerId must be 32");
		}
		buf.put(StringUtils.getBytesISO88591(callerId));
		buf.putInt(distance);
		buf.putInt(waitTime);
		buf.putShort(fee);
		
		// Flip sets the limit to the bytes written, so the copy holds only the 60 written bytes
		// and none of the unused capacity.
		buf.flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	@Override
	public void valueOf(IoBuffer buf) {
		this.taxiDeviceId = buf.getInt();
		this.taxiLongitude = buf.getInt();
		this.taxiLatitude = buf.getInt();
		this.taxiAccuracy = buf.getShort();
		this.taxiSpeed = buf.getShort();
		this.taxiHeading = buf.getShort();
		
		// Reads the fixed 32-byte caller id slot. The buffer must hold 60 bytes from its position,
		// or a read fails part way with the earlier fields already overwritten.
		byte[] bs = new byte[32];
		buf.get(bs);
		this.callerId = StringUtils.newStringISO88591(bs);
		
		this.distance = buf.getInt();
		this.waitTime = buf.getInt();
		this.fee = buf.getShort();
	}

	public int getTaxiDeviceId() {
		return taxiDeviceId;
	}

	public void setTaxiDeviceId(int taxiDeviceId) {
		this.taxiDeviceId = taxiDeviceId;
	}

	public int getTaxiLongitude() {
		return taxiLongitude;
	}

	public void setTaxiLongitude(int taxiLongitude) {
		this.taxiLongitude = taxiLongitude;
	}

	public short getFee() {
		return fee;
	}

	public void setFee(short fee) {
		this.fee = fee;
	}

	public int getTaxiLatitude() {
		return taxiLatitude;
	}

	public void setTaxiLatitude(int taxiLatitude) {
		this.taxiLatitude = taxiLatitude;
	}

	public short getTaxiAccuracy() {
		return taxiAccuracy;
	}

	public void setTaxiAccuracy(short taxiAccuracy) {
		this.taxiAccuracy = taxiAccuracy;
	}

	public short getTaxiSpeed() {
		return taxiSpeed;
	}

	public void setTaxiSpeed(short taxiSpeed) {
		this.taxiSpeed = taxiSpeed;
	}

	public short getTaxiHeading() {
		return taxiHeading;
	}

	public void setTaxiHeading(short taxiHeading) {
		this.taxiHeading = taxiHeading;
	}

	public String getCallerId() {
		return callerId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getWaitTime() {
		return waitTime;
	}

	public void setWaitTime(int waitTime) {
		this.waitTime = waitTime;
	}

}
