/*
 * Encodes and decodes a binary record of a match status byte, a taxi device id, a caller id, the
 * caller's position, accuracy, speed and heading, a guaranty flag and two counters. It also copies
 * parts of that record into two other message types. Fields carry no tags, so getBytes and valueOf
 * must keep the same order and widths; reordering or resizing one side alone shifts every later
 * field.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.IoBufferUtils;

import org.apache.mina.core.buffer.IoBuffer;

public class CcUpdateGeoMessage extends AbstractMessage{
	
	private byte matchStatus;
	private int taxiDeviceId;
	private String callerId;
	private int callerLongitude;
	private int callerLatitude;
	private short callerAccuracy;
	private short callerSpeed;
	private short callerHeading;
	private boolean hasGuaranty;
	private int beComplainedCount;
	private int totalCount;
	
	@Override
	public byte[] getBytes() {
		// The 10-byte allocation is only a starting size, since auto-expand lets the buffer grow.
		// The fixed fields take 28 bytes, and the encoded callerId adds its own length.
		IoBuffer b = IoBuffer.allocate(10);
		b.setAutoExpand(true);
		b.put(matchStatus);
		b.putInt(taxiDeviceId);
		IoBufferUtils.putStringISO88591WithLength32(b, callerId);
		b.putInt(callerLongitude);
		b.putInt(callerLatitude);
		b.putShort(callerAccuracy);
		b.putShort(callerSpeed);
		b.putShort(callerHeading);
		// The flag is written as 1 or 0, and valueOf treats only a byte of exactly 1 as true.
		b.put(hasGuaranty ? (byte) 1 : (byte) 0);
		b.putInt(beComplainedCount);
		b.putInt(totalCount);
		// flip sets the limit to the write position and rewinds to 0, so remaining() equals the
		// bytes written and the array holds exactly the record.
		b.flip();
		byte[] bs = new byte[b.remaining()];
		b.get(bs);
		return bs;
	}

	@Override
	public void valueOf(IoBuffer b) {
		// Reads from the buffer's current position in getBytes order, advancing it. A short buffer
		// makes a read throw partway, after earlier fields have already been overwritten.
		this.matchStatus = b.get();
		this.taxiDeviceId = b.getInt();
		this.callerId = IoBufferUtils.getStringISO88591WithLength32(b);
		this.callerLongitude = b.getInt();
		this.callerLatitude = b.getInt();
		this.callerAccuracy = b.getShort();
		this.callerSpeed = b.getShort();
		this.callerHeading = b.getShort();
		this.hasGuaranty = b.get() == 1;
		this.beComplainedCount = b.getInt();
		this.totalCount = b.getInt();
	}

	@Override
	public int getCommand() {
		return 14337;
	}
	
	public byte getMatchStatus() {
		return matchStatus;
	}

	public void setMatchStatus(byte matchStatus) {
		this.matchStatus = matchStatus;
	}

	public int getTaxiDeviceId() {
		return taxiDeviceId;
	}

	public void setTaxiDeviceId(int taxiDeviceId) {
		this.taxiDeviceId = taxiDeviceId;
	}

	public short getCallerSpeed() {
		return callerSpeed;
	}

	public void setCallerSpeed(short callerSpeed) {
		this.callerSpeed = callerSpeed;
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

	public short getCallerHeading() {
		return callerHeading;
	}

	public void setCallerHeading(short callerHeading) {
		this.callerHeading = callerHeading;
	}

	public boolean isHasGuaranty() {
		return hasGuaranty;
	}

	public void setHasGuaranty(boolean hasGuaranty) {
		this.hasGuaranty = hasGuaranty;
	}

	public int getBeComplainedCount() {
		return beComplainedCount;
	}

	public void setBeComplainedCount(int beComplainedCount) {
		this.beComplainedCount = beComplainedCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * Copies only the device id and the caller's id, position, accuracy, speed and heading; match
	 * status, guaranty flag and counters are not carried over.
	 */
	public UpdateTSMessage toM3802(){
		UpdateTSMessage m = new UpdateTSMessage();
		m.setCallerAccuracy(this.callerAccuracy);
		m.setCallerHeading(this.callerHeading);
		m.setCallerId(this.callerId);
		m.setCallerLatitude(this.callerLatitude);
		m.setCallerLongitude(this.callerLongitude);
		m.setCallerSpeed(this.callerSpeed);
		
		m.setTaxiDeviceId(this.taxiDeviceId);
		
		return m;
	}
	
	/**
	 * Copies caller id, position, accuracy, guaranty flag and both counters, takes the name from
	 * the argument and sets a fixed eight-character server id. Device id, speed and heading are
	 * left out.
	 */
	public CallerAddToGeoServerMessage toM4601(String callerName){
		CallerAddToGeoServerMessage m = new CallerAddToGeoServerMessage();
		m.setCallerAccuracy(this.callerAccuracy);
		m.setCallerId(this.callerId);
		m.setCallerName(callerName);
		m.setCallerLatitude(this.callerLatitude);
		m.setCallerLongitude(this.callerLongitude);
		m.setHasGuaranty(this.hasGuaranty);
		m.setCallBeComplainedCount(this.beComplainedCount);
		m.setCallTotalCount(this.totalCount);
		m.setCallerGeoIndexServerId("tcgi01  ");
		return m;
	}
	
	
}
