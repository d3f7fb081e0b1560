/*
 * Carries a match between one caller and one taxi that was chosen by hand, as a binary message.
 * getBytes writes the fields into an auto-expanding MINA IoBuffer, and valueOf reads them back in
 * exactly the same order, so the two methods must always change together. Once decoded, toM5101
 * copies the caller and trip part into a CcRequestMatchMessage. toM3701s builds the
 * caller-plus-taxi match message, taking the caller name and plate number as arguments because the
 * wire form does not carry them.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.entity.QueryTaxi;
import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.entity.enums.OsType;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.IoBufferUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;

public class CcHandMatchMessage extends AbstractMessage {

	/**
	 * The order of the fields on the wire comes from the sequence of calls in getBytes and
	 * valueOf, not from the order of declaration. For example, this id is written after the
	 * caller's address and before taxiServerId.
	 */
	private int taxiDeviceId;
	/**
	 * 乘客id
	 */
	private String callerId;
	/**
	 * 乘客经度
	 */
	private int callerLongitude;
	/**
	 * 乘客纬度
	 */
	private int callerLatitude;
	/**
	 * 出租车经度
	 */
	private int taxiLongitude;
	/**
	 * 出租车纬度
	 */
	private int taxiLatitude;
	/**
	 * 出租车速度
	 */
	private short taxiSpeed;
	/**
	 * 出租车朝向
	 */
	private short taxiHeading;
	/**
	 * 与出租车距离
	 */
	private int distance;
	/**
	 * 是否成即时费
	 */
	private byte isFeeImmediately;
	/**
	 * 进行的是哪种Call乘
	 */
	private byte callType;
	/**
	 * 乘车人数
	 */
	private byte callerCount;
	/**
	 * 即时呼叫费用
	 */
	private short fee;
	/**
	 * Kept as the raw wire byte and turned into an OsType only in toM3701s. callType is kept the
	 * same way.
	 */
	private byte osType;
	/**
	 * Travels as a single byte. true is written as 1, and on reading only the byte 1 gives true,
	 * so 0, 2 or any other value decodes as false.
	 */
	private boolean hasGuaranty;
	private int beComplainedCount;
	private int totalCount;
	private String taxiServerId;
	private String address;
	/**
	 * 目的点经度
	 */
	private int desLongitude;

	/**
	 * 目的点纬度
	 */
	private int desLatitude;

	/**
	 * 目的地文字
	 */
	private String destinationStr;
	/**
	 * 扩展信息
	 */
	private String extInfo;

	private String orderId;

	@Override
	public byte[] getBytes() {
		// The buffer starts at 10 bytes and grows through auto-expand. The fixed-width fields
		// alone (ten ints, three shorts and five bytes) take 51 bytes before any string is added.
		IoBuffer ioBuffer = IoBuffer.allocate(10);
		ioBuffer.setAutoExpand(true);
		// The strings use different helpers (ISO-8859-1 or UTF-8, with different length variants).
		// valueOf must call the matching getter at the same position, or this field and every
		// later field is misread.
		IoBufferUtils.putStringISO88591WithLength32(ioBuffer, callerId);
		ioBuffer.putInt(callerLongitude);
		ioBuffer.putInt(callerLatitude);
		// The pickup address is written straight after the caller coordinates, ahead of the taxi
		// fields.
		IoBufferUtils.putStringUTF8WithLengthInShort(ioBuffer, address);
		ioBuffer.putInt(taxiDeviceId);
		IoBufferUtils.putStringUTF8WithLengthInByte(ioBuffer, taxiServerId);
		ioBuffer.putInt(taxiLongitude);
		ioBuffer.putInt(taxiLatitude);
		ioBuffer.putShort(taxiSpeed);
		ioBuffer.putShort(taxiHeading);
		ioBuffer.putInt(distance);
		ioBuffer.putInt(desLongitude);
		ioBuffer.putInt(desLatitude);
		IoBufferUtils.putStringUTF8WithLengthInShort(ioBuffer, destinationStr);
		ioBuffer.put(isFeeImmediately);
		ioBuffer.put(osType);
		ioBuffer.put(callType);
		ioBuffer.put(callerCount);
		ioBuffer.putShort(fee);
		ioBuffer.put(hasGuaranty ? (byte) 1 : (byte) 0);
		ioBuffer.putInt(beComplainedCount);
		ioBuffer.putInt(totalCount);
		IoBufferUtils.putStringUTF8WithLengthInByte(ioBuffer, extInfo);
		IoBufferUtils.putStringISO88591WithLength32(ioBuffer, orderId);
		// flip sets the limit to the end of what was written and the position to zero, so
		// remaining() below is exactly the encoded length rather than the expanded capacity.
		ioBuffer.flip();
		// Copies out only the bytes that were written, giving a byte array whose length equals the
		// message body.
		byte[] ret = new byte[ioBuffer.remaining()];
		ioBuffer.get(ret);
		return ret;
	}

	@Override
	public void valueOf(IoBuffer byteBuffer) {
		// Each read advances the buffer's position, so the buffer must be positioned at the start
		// of this message's body. A field read out of order shifts every field after it.
		callerId = IoBufferUtils.getStringISO88591WithLength32(byteBuffer);
		callerLongitude = (int) byteBuffer.getInt();
		callerLatitude = (int) byteBuffer.getInt();
		address = IoBufferUtils.getStringUTF8WithLengthInShort(byteBuffer);
		taxiDeviceId = byteBuffer.getInt();
		taxiServerId = IoBufferUtils.getStringUTF8WithLengthInByte(byteBuffer);
		taxiLongitude = (int) byteBuffer.getInt();
		taxiLatitude = (int) byteBuffer.getInt();
		taxiSpeed = byteBuffer.getShort();
		taxiHeading = byteBuffer.getShort();
		distance = (int) byteBuffer.getInt();
		desLongitude = (int) byteBuffer.getInt();
		desLatitude = (int) byteBuffer.getInt();
		destinationStr = IoBufferUtils.getStringUTF8WithLengthInShort(byteBuffer);
		isFeeImmediately = byteBuffer.get();
		osType = byteBuffer.get();
		callType = byteBuffer.get();
		callerCount = byteBuffer.get();
		fee = byteBuffer.getShort();
		// Anything other than the byte 1 decodes as false.
		hasGuaranty = (byteBuffer.get() == 1);
		beComplainedCount = byteBuffer.getInt();
		totalCount = byteBuffer.getInt();
		extInfo = IoBufferUtils.getStringUTF8WithLengthInByte(byteBuffer);
		orderId = IoBufferUtils.getStringISO88591WithLength32(byteBuffer);
	}

	@Override
	public int getCommand() {
		// The same fixed command code is returned for every instance of this message.
		return 24833;
	}

	/**
	 * Copies only the caller id, pickup point, address, fee flag, call type, complaint counts,
	 * destination and caller count. The taxi fields, fee, osType, hasGuaranty, extInfo and orderId
	 * are not carried into the request message.
	 */
	public CcRequestMatchMessage toM5101() {
		CcRequestMatchMessage message = new CcRequestMatchMessage();
		message.setCallerId(callerId);
		message.setCallerLatitude(callerLatitude);
		message.setCallerLongitude(callerLongitude);
		message.setAddress(address);
		message.setIsFeeImmediately(isFeeImmediately);
		message.setCallType(callType);
		message.setBeComplainedCount(beComplainedCount);
		message.setTotalCount(totalCount);
		message.setDesLatitude(desLatitude);
		message.setDesLongitude(desLongitude);
		message.setDestinationStr(destinationStr);
		message.setCallerCount(callerCount);
		return message;
	}

	/**
	 * Always returns a list holding exactly one MatchFromCallerMessage, marked as a hand match.
	 * callerName and taxiPlateNumber come from the arguments because this message does not store
	 * them.
	 */
	public List<MatchFromCallerMessage> toM3701s(String callerName, String taxiPlateNumber) {

		List<MatchFromCallerMessage> m3701s = new ArrayList<MatchFromCallerMessage>();
		//user
		MatchFromCallerMessage m3701 = new MatchFromCallerMessage();
		m3701.setCallerId(callerId);
		m3701.setCallerName(callerName);
		m3701.setCallerLatitude(callerLatitude);
		m3701.setCallerLongitude(callerLongitude);
		m3701.setHasGuaranty(hasGuaranty);
		m3701.setCallBeComplainedCount(beComplainedCount);
		m3701.setCallTotalCount(totalCount);
		m3701.setTaxiDeviceId(taxiDeviceId);
		m3701.setHandMatch(true);
		m3701.setDistance(distance);
		m3701.setOrderId(orderId);

		//taxi
		QueryTaxi matchTaxi = new QueryTaxi();
		matchTaxi.setTaxiServerId(taxiServerId);
		matchTaxi.setLongitude(taxiLongitude);
		matchTaxi.setLatitude(taxiLatitude);
		matchTaxi.setSpeed(taxiSpeed);
		matchTaxi.setHeading(taxiHeading);
		matchTaxi.setTaxiPhoneNumber("");
		matchTaxi.setTaxiPlateNumber(taxiPlateNumber);

		m3701.setMatchTaxi(matchTaxi);

		// The raw bytes become enums here. What OsType.valueOf and CallType.valueOf return for an
		// unrecognised byte depends on those enums.
		m3701.setOsType(OsType.valueOf(osType));
		m3701.setCallType(CallType.valueOf(callType));
		// The pickup address stored in this message becomes the start string of the match message.
		m3701.setStartStr(address);
		m3701.setDestinationStr(destinationStr);
		m3701.setExtInfo(extInfo);
		m3701.setCallerCount(callerCount);
		// The destination voice is a new 10-byte array of zeros, not audio taken from this
		// message.
		m3701.setDestinationVoice(new byte[10]);
		m3701s.add(m3701);

		return m3701s;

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

	public byte getIsFeeImmediately() {
		return isFeeImmediately;
	}

	public void setIsFeeImmediately(byte isFeeImmediately) {
		this.isFeeImmediately = isFeeImmediately;
	}

	public byte getCallType() {
		return callType;
	}

	public void setCallType(byte callType) {
		this.callType = callType;
	}

	public byte getCallerCount() {
		return callerCount;
	}

	public void setCallerCount(byte callerCount) {
		this.callerCount = callerCount;
	}

	public short getFee() {
		return fee;
	}

	public void setFee(short fee) {
		this.fee = fee;
	}

	public byte getOsType() {
		return osType;
	}

	public void setOsType(byte osType) {
		this.osType = osType;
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

	public String getTaxiServerId() {
		return taxiServerId;
	}

	public void setTaxiServerId(String taxiServerId) {
		this.taxiServerId = taxiServerId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getDesLongitude() {
		return desLongitude;
	}

	public void setDesLongitude(int desLongitude) {
		this.desLongitude = desLongitude;
	}

	public int getDesLatitude() {
		return desLatitude;
	}

	public void setDesLatitude(int desLatitude) {
		this.desLatitude = desLatitude;
	}

	public String getDestinationStr() {
		return destinationStr;
	}

	public void setDestinationStr(String destinationStr) {
		this.destinationStr = destinationStr;
	}

	public String getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

}
