/*
 * Encodes and decodes a binary record of a taxi's side of a match: device id, match status, order
 * id, match and aboard numbers, taxi position and motion, distance, wait time, plate and phone
 * strings, fee, cancel reason, evaluation and a reconnect flag. Three constructors fill it from a
 * CancelMatchMessage, an UpdateCWMessage or a RequestMatchTaxi, and each sets only what its source
 * supplies, leaving the rest at zero, null or false. Fields are untagged, so getBytes and valueOf
 * must stay in step or every later field shifts.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.annotation.JsonIgnore;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.IoBufferUtils;

import org.apache.mina.core.buffer.IoBuffer;

public class CwPushGeoMessage extends AbstractMessage {

	/**
	 * Each volatile field makes one thread's write visible to reads on another, but a message
	 * updated field by field can still be read between two updates.
	 */
	private volatile byte matchStatus;
	private volatile int taxiDeviceId;
	private volatile byte cancelReason;
	private volatile byte evaluation;
	private volatile String orderId;

	private volatile int matchNumber;
	private volatile int aboardNumber;
	private volatile int taxiLongitude;
	private volatile int taxiLatitude;
	private volatile short taxiAccuracy;
	private volatile short taxiSpeed;
	private volatile short taxiHeading;
	private volatile int distance;
	private volatile int waitTime;
	private volatile String taxiPhoneNumber;
	private volatile String taxiPlateNumber;
	private volatile short fee;

	private boolean reConnet;

	@Override
	@JsonIgnore
	public byte[] getBytes() {
		// The fixed fields total 40 bytes, and orderId, plate and phone add their encoded lengths.
		// Auto-expand lets the 10-byte start grow.
		IoBuffer b = IoBuffer.allocate(10);
		b.setAutoExpand(true);
		b.putInt(this.taxiDeviceId);
		b.put(matchStatus);
		// orderId uses the ISO-8859-1 helper while plate and phone use the UTF-8 helper, so
		// valueOf must read each one with its matching call.
		IoBufferUtils.putStringISO88591WithLength32(b, this.orderId);
		b.putInt(this.matchNumber);
		b.putInt(this.aboardNumber);
		b.putInt(this.taxiLongitude);
		b.putInt(this.taxiLatitude);
		b.putShort(this.taxiAccuracy);
		b.putShort(this.taxiSpeed);
		b.putShort(this.taxiHeading);
		b.putInt(this.distance);
		b.putInt(this.waitTime);
		// Plate is written before phone, the reverse of the field declarations, and valueOf
		// follows this write order.
		IoBufferUtils.putStringUTF8WithLengthInByte(b, this.taxiPlateNumber);
		IoBufferUtils.putStringUTF8WithLengthInByte(b, this.taxiPhoneNumber);
		b.putShort(this.fee);
		b.put(this.cancelReason);
		b.put(this.evaluation);
		b.put(this.reConnet ? (byte) 1 : (byte) 0);
		b.flip();
		byte[] bs = new byte[b.remaining()];
		b.get(bs);
		return bs;
	}

	@Override
	public void valueOf(IoBuffer b) {
		this.taxiDeviceId = b.getInt();
		this.matchStatus = b.get();
		this.orderId = IoBufferUtils.getStringISO88591WithLength32(b);
		this.matchNumber = b.getInt();
		this.aboardNumber = b.getInt();
		this.taxiLongitude = b.getInt();
		this.taxiLatitude = b.getInt();
		this.taxiAccuracy = b.getShort();
		this.taxiSpeed = b.getShort();
		this.taxiHeading = b.getShort();
		this.distance = b.getInt();
		this.waitTime = b.getInt();
		this.taxiPlateNumber = IoBufferUtils.getStringUTF8WithLengthInByte(b);
		this.taxiPhoneNumber = IoBufferUtils.getStringUTF8WithLengthInByte(b);
		this.fee = b.getShort();
		this.cancelReason = b.get();
		this.evaluation = b.get();
		this.reConnet = b.get() == 1;
	}

	public CwPushGeoMessage() {
	}

	public CwPushGeoMessage(byte matchStatus) {
		this.matchStatus = matchStatus;
	}

	/**
	 * Sets status 2, where the other two source constructors set 1. Only device id, reason,
	 * evaluation and orderId are copied; position, counts and strings stay at their defaults.
	 */
	public CwPushGeoMessage(CancelMatchMessage m) {
		this.taxiDeviceId = m.getTaxiDeviceId();
		this.matchStatus = 2;
		// Both values are narrowed to a byte, so a getValue above 127 wraps negative; for example,
		// 200 becomes -56.
		this.cancelReason = (byte) m.getCancelReason().getValue();
		this.evaluation = (byte) m.getEvaluation().getValue();
		this.orderId = m.getOrderId();
	}

	/**
	 * Copies position, motion, distance, wait time and fee and sets reConnet. orderId, match and
	 * aboard numbers, plate and phone stay unset.
	 */
	public CwPushGeoMessage(UpdateCWMessage m) {
		this.taxiDeviceId = m.getTaxiDeviceId();
		this.matchStatus = 1;
		this.taxiLongitude = m.getTaxiLongitude();
		this.taxiLatitude = m.getTaxiLatitude();
		this.taxiAccuracy = m.getTaxiAccuracy();
		this.taxiSpeed = m.getTaxiSpeed();
		this.taxiHeading = m.getTaxiHeading();
		this.distance = m.getDistance();
		this.waitTime = m.getWaitTime();
		this.fee = m.getFee();
		this.reConnet = true;
	}

	/**
	 * Copies order id, counts, position, motion, distance, wait time, phone and plate. Fee, cancel
	 * reason and evaluation stay 0, and reConnet stays false.
	 */
	public CwPushGeoMessage(RequestMatchTaxi m) {
		this.taxiDeviceId = m.getTaxiDeviceId();
		this.matchStatus = 1;
		this.orderId = m.getOrderId();
		this.matchNumber = m.getMatchNumber();
		this.aboardNumber = m.getAboardNumber();
		this.taxiLongitude = m.getTaxiLongitude();
		this.taxiLatitude = m.getTaxiLatitude();
		this.taxiAccuracy = m.getTaxiAccuracy();
		this.taxiSpeed = m.getTaxiSpeed();
		this.taxiHeading = m.getTaxiHeading();
		this.distance = m.getDistance();
		this.waitTime = m.getWaitTime();
		this.taxiPhoneNumber = m.getTaxiPhoneNumber();
		this.taxiPlateNumber = m.getTaxiPlateNumber();
	}

	@Override
	public int getCommand() {
		return 18689;
	}

	public int getTaxiDeviceId() {
		return taxiDeviceId;
	}

	public void setTaxiDeviceId(int taxiDeviceId) {
		this.taxiDeviceId = taxiDeviceId;
	}

	public byte getMatchStatus() {
		return matchStatus;
	}

	public void setMatchStatus(byte matchStatus) {
		this.matchStatus = matchStatus;
	}

	public int getMatchNumber() {
		return matchNumber;
	}

	public void setMatchNumber(int matchNumber) {
		this.matchNumber = matchNumber;
	}

	public int getTaxiLongitude() {
		return taxiLongitude;
	}

	public void setTaxiLongitude(int taxiLongitude) {
		this.taxiLongitude = taxiLongitude;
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

	public String getTaxiPlateNumber() {
		return taxiPlateNumber;
	}

	public void setTaxiPlateNumber(String taxiPlateNumber) {
		this.taxiPlateNumber = taxiPlateNumber;
	}

	public String getTaxiPhoneNumber() {
		return taxiPhoneNumber;
	}

	public void setTaxiPhoneNumber(String taxiPhoneNumber) {
		this.taxiPhoneNumber = taxiPhoneNumber;
	}

	public short getFee() {
		return fee;
	}

	public void setFee(short fee) {
		this.fee = fee;
	}

	public int getAboardNumber() {
		return aboardNumber;
	}

	public void setAboardNumber(int aboardNumber) {
		this.aboardNumber = aboardNumber;
	}

	public byte getCancelReason() {
		return cancelReason;
	}

	public void setCancelReason(byte cancelReason) {
		this.cancelReason = cancelReason;
	}

	public byte getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(byte evaluation) {
		this.evaluation = evaluation;
	}

	public boolean isReConnet() {
		return reConnet;
	}

	public void setReConnet(boolean reConnet) {
		this.reConnet = reConnet;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

}
