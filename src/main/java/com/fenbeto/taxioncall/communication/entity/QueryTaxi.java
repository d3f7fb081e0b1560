/*
 * Holds one taxi's position and state and serializes a subset of it. getFullBytes writes device
 * id, server id, longitude, latitude, speed, heading and the two status bytes. toFullCallers reads
 * that same layout repeatedly until the buffer is empty, so the buffer must contain only such
 * records. The shift, plate, phone, distance, fee and driver fields are not part of the byte form
 * and stay at their defaults after decoding.
 */
package com.fenbeto.taxioncall.communication.entity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.mina.core.buffer.IoBuffer;

public class QueryTaxi {
	/**
	 * Travels as a one-byte length followed by ISO-8859-1 bytes.
	 */
	private String  taxiServerId;
	private int     taxiDeviceId;
	private int     longitude;
	private int     latitude;
	private short   speed;
	private short   heading;
	private byte    taxiShiftStatus;
	private byte    taxiCarryStatus;
	private String  taxiShiftAddress;
	private String  taxiPlateNumber;
	private String  taxiPhoneNumber;
	private int     distance;
	private int     taxiShiftLng;
	private int     taxiShiftLat;
	private double  taxiShiftTime;
	private short   fee;
	private String  driverId;

	public QueryTaxi() {

	}

	/**
	 * Sets only the position-report fields; server id and both status bytes stay at their
	 * defaults.
	 */
	public QueryTaxi(int taxiDeviceId, int taxiLongitude, int taxiLatitude, short taxiSpeed,
			short taxiHeading) {
		this.taxiDeviceId = taxiDeviceId;
		this.longitude = taxiLongitude;
		this.latitude = taxiLatitude;
		this.speed = taxiSpeed;
		this.heading = taxiHeading;
	}

	public byte[] getFullBytes() {
		// Auto-expand lets the 40-byte start grow. With a 3-byte server id a record is 4 + 1 + 3 +
		// 4 + 4 + 2 + 2 + 1 + 1 = 22 bytes.
		IoBuffer buf = IoBuffer.allocate(40);
		buf.setAutoExpand(true);
		buf.putInt(this.taxiDeviceId);

		// A null server id is replaced by an empty string on the object itself, so serializing
		// also changes this field.
		this.taxiServerId = StringUtils.defaultString(taxiServerId);
		byte[] bs = com.fenbeto.taxioncall.communication.util.StringUtils.getBytesISO88591(taxiServerId);
		// The length goes out as a signed byte cast; the reader masks it with 0xFF, so lengths 0
		// to 255 round-trip.
		buf.put((byte) bs.length);
		buf.put(bs);

		buf.putInt(this.longitude);
		buf.putInt(this.latitude);
		buf.putShort(this.speed);
		buf.putShort(this.heading);

		buf.put(this.taxiShiftStatus);
		buf.put(this.taxiCarryStatus);

		// Flip switches from writing to reading so only the written bytes are copied out.
		buf.flip();
		bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	public static List<QueryTaxi> toFullCallers(IoBuffer bf) {
		List<QueryTaxi> list = new ArrayList<>();
		// No record count is read, so the loop ends only when the buffer is exhausted. Each pass
		// consumes the fields in exactly the order getFullBytes wrote them.
		while (bf.hasRemaining()) {
			QueryTaxi c = new QueryTaxi();
			c.setTaxiDeviceId(bf.getInt());

			// The mask makes the length byte unsigned before it sizes the array.
			byte[] bs = new byte[bf.get() & 0xFF];
			bf.get(bs);
			c.setTaxiServerId(com.fenbeto.taxioncall.communication.util.StringUtils.newStringISO88591(bs));

			c.setLongitude(bf.getInt());
			c.setLatitude(bf.getInt());
			c.setSpeed(bf.getShort());
			c.setHeading(bf.getShort());

			c.setTaxiShiftStatus(bf.get());
			c.setTaxiCarryStatus(bf.get());
			list.add(c);
		}
		return list;
	}

	public String getTaxiServerId() {
		return taxiServerId;
	}

	public void setTaxiServerId(String taxiServerId) {
		this.taxiServerId = taxiServerId;
	}

	public int getTaxiDeviceId() {
		return taxiDeviceId;
	}

	public void setTaxiDeviceId(int taxiDeviceId) {
		this.taxiDeviceId = taxiDeviceId;
	}

	public int getLongitude() {
		return longitude;
	}

	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}

	public int getLatitude() {
		return latitude;
	}

	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}

	public short getSpeed() {
		return speed;
	}

	public void setSpeed(short speed) {
		this.speed = speed;
	}

	public short getHeading() {
		return heading;
	}

	public void setHeading(short heading) {
		this.heading = heading;
	}

	public byte getTaxiShiftStatus() {
		return taxiShiftStatus;
	}

	public void setTaxiShiftStatus(byte taxiShiftStatus) {
		this.taxiShiftStatus = taxiShiftStatus;
	}

	public byte getTaxiCarryStatus() {
		return taxiCarryStatus;
	}

	public void setTaxiCarryStatus(byte taxiCarryStatus) {
		this.taxiCarryStatus = taxiCarryStatus;
	}

	public String getTaxiShiftAddress() {
		return taxiShiftAddress;
	}

	public void setTaxiShiftAddress(String taxiShiftAddress) {
		this.taxiShiftAddress = taxiShiftAddress;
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

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getTaxiShiftLng() {
		return taxiShiftLng;
	}

	public void setTaxiShiftLng(int taxiShiftLng) {
		this.taxiShiftLng = taxiShiftLng;
	}

	public int getTaxiShiftLat() {
		return taxiShiftLat;
	}

	public void setTaxiShiftLat(int taxiShiftLat) {
		this.taxiShiftLat = taxiShiftLat;
	}

	public double getTaxiShiftTime() {
		return taxiShiftTime;
	}

	public void setTaxiShiftTime(double taxiShiftTime) {
		this.taxiShiftTime = taxiShiftTime;
	}

	public short getFee() {
		return fee;
	}

	public void setFee(short fee) {
		this.fee = fee;
	}

	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

}
