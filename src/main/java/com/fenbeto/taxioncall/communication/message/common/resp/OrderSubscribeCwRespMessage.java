/*
 * Builds and parses an order subscription response. It always holds a 32-character order ID and a
 * success flag. Only on success does it also carry the caller ID and name, OS type, caller count,
 * caller and destination coordinates, start and destination text, extra info, use time, taxi ID, a
 * 32-character driver ID and the call type. Text fields carry a one-byte unsigned length prefix,
 * while IDs are fixed-width ISO-8859-1 with no prefix. Nothing on the wire marks field boundaries,
 * so getBytes and valueOf must keep the same field order.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.entity.enums.OsType;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import java.util.Date;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 调度给乘客的响应 Message
 * 
 */
public class OrderSubscribeCwRespMessage extends AbstractMessage {

	private boolean isSuccess;
	private String callerId;
	private String orderId;
	private String startStr;
	private String destinationStr;
	private String extInfo;
	private byte callerCount;
	private int callerLongitude; // 乘客经度
	private int callerLatitude; // 乘客纬度
	private int destinationLongitude; // 目的地经度
	private int destinationLatitude; // 目的地纬度
	// 乘客名字
	private String callerName;
	// 乘客操作系统类型
	private OsType osType;
	// 用车时间
	private Date useTime;
	// 出租车设备ID
	private int taxiId;
    /**
     * Defaults to NORMAL, so a response built without setting a call type still encodes one.
     */
    private CallType callType = CallType.NORMAL;	
	/**
	 * On success, valueOf reads exactly 32 bytes for this field, so it must hold 32 ISO-8859-1
	 * characters for both sides to stay aligned.
	 */
	private String driverId = "";

	@Override
	public int getCommand() {
		return -2147457275;
	}

	@Override
	public byte[] getBytes() {
		// The caller ID is checked even when isSuccess is false, although it is then not written.
		if (callerId == null || callerId.length() != 32) {
			throw new IllegalStateException("The length of callerId must be 32");
		}
		if (orderId == null || orderId.length() != 32) {
			throw new IllegalStateException("The length of orderId must be 32");
		}
		// 82 is a starting capacity and auto-expand grows the buffer for the text fields. A
		// failure response is just 32 order-ID bytes plus the flag, 33 in all.
		IoBuffer bb = IoBuffer.allocate(82);
		bb.setAutoExpand(true);
		bb.put(StringUtils.getBytesISO88591(orderId));
		bb.put(isSuccess ? (byte) 1 : 0);
		// On success, osType and useTime must be non-null because their values are read directly.
		if (isSuccess) {
			bb.put(StringUtils.getBytesISO88591(callerId));
			// Text fields are UTF-8 with a one-byte length counting bytes, not characters: "张三" is
			// 2 characters but length 6. valueOf reads the length as an unsigned byte, so each field
			// is cut at the last whole character within 255 bytes. Null fields are stored back as
			// empty strings.
			callerName = org.apache.commons.lang.StringUtils.defaultString(callerName);
			byte[] tempBytes = StringUtils.getBytesUTF8(callerName, 255);
			bb.put((byte) tempBytes.length);
			bb.put(tempBytes);
			bb.put((byte) osType.getValue());
			bb.put(callerCount);
			bb.putInt(callerLongitude);
			bb.putInt(callerLatitude);
			startStr = org.apache.commons.lang.StringUtils.defaultString(startStr);
			tempBytes = StringUtils.getBytesUTF8(startStr, 255);
			bb.put((byte) tempBytes.length);
			bb.put(tempBytes);
			bb.putInt(destinationLongitude);
			bb.putInt(destinationLatitude);
			destinationStr = org.apache.commons.lang.StringUtils.defaultString(destinationStr);
			tempBytes = StringUtils.getBytesUTF8(destinationStr, 255);
			bb.put((byte) tempBytes.length);
			bb.put(tempBytes);
			extInfo = org.apache.commons.lang.StringUtils.defaultString(extInfo);
			tempBytes = StringUtils.getBytesUTF8(extInfo, 255);
			bb.put((byte) tempBytes.length);
			bb.put(tempBytes);
			// The use time goes out as eight bytes of epoch milliseconds, and valueOf rebuilds the
			// Date from the same long.
			bb.putLong(useTime.getTime());
			bb.putInt(taxiId);
			bb.put(StringUtils.getBytesISO88591(driverId));
			bb.put(callType.getByteValue());
		}
		bb.flip();
		byte[] result = new byte[bb.remaining()];
		bb.get(result);
		return result;
	}

	@Override
	public void valueOf(IoBuffer buf) {
		byte[] orderIdBytes = new byte[32];
		buf.get(orderIdBytes);
		orderId = StringUtils.newStringISO88591(orderIdBytes);
		isSuccess = buf.get() == 1;
		// On failure, every field after the flag keeps its previous value.
		if (isSuccess) {
			byte[] callerIdBytes = new byte[32];
			buf.get(callerIdBytes);
			callerId = StringUtils.newStringISO88591(callerIdBytes);
			// Masking with 0xFF turns the signed length byte into 0–255, so a 200-byte name,
			// stored as -56, reads back as 200.
			byte nameLength = buf.get();
			byte[] nameBytes = new byte[nameLength & 0xFF];
			buf.get(nameBytes);
			callerName = StringUtils.newStringUTF8(nameBytes);
			osType = OsType.valueOf(buf.get());
			callerCount = buf.get();
			callerLongitude = buf.getInt();
			callerLatitude = buf.getInt();
			byte startStrLength = buf.get();
			byte[] startStrBytes = new byte[startStrLength & 0xFF];
			buf.get(startStrBytes);
			startStr = StringUtils.newStringUTF8(startStrBytes);
			destinationLongitude = buf.getInt();
			destinationLatitude = buf.getInt();
			byte destinationStrLength = buf.get();
			byte[] destinationStrBytes = new byte[destinationStrLength & 0xFF];
			buf.get(destinationStrBytes);
			destinationStr = StringUtils.newStringUTF8(destinationStrBytes);
			byte extInfoLength = buf.get();
			byte[] extInfoBytes = new byte[extInfoLength & 0xFF];
			buf.get(extInfoBytes);
			extInfo = StringUtils.newStringUTF8(extInfoBytes);
			useTime = new Date(buf.getLong());
			taxiId = buf.getInt();
			byte[] driverIdBytes = new byte[32];
			buf.get(driverIdBytes);
			driverId = StringUtils.newStringISO88591(driverIdBytes);
			// The byte read here is the one written through getByteValue in getBytes.
			callType = CallType.valueOf(buf.get());
		}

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

    public CallType getCallType() {
		return callType;
	}

	public void setCallType(CallType callType) {
		this.callType = callType;
	}

    public void setCallerLatitude(int callerLatitude) {
		this.callerLatitude = callerLatitude;
	}

	public int getDestinationLongitude() {
		return destinationLongitude;
	}

	public void setDestinationLongitude(int destinationLongitude) {
		this.destinationLongitude = destinationLongitude;
	}

	public int getDestinationLatitude() {
		return destinationLatitude;
	}

	public void setDestinationLatitude(int destinationLatitude) {
		this.destinationLatitude = destinationLatitude;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public int getTaxiId() {
		return taxiId;
	}

	public void setTaxiId(int taxiId) {
		this.taxiId = taxiId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public Date getUseTime() {
		return useTime;
	}

	public void setUseTime(Date useTime) {
		this.useTime = useTime;
	}

	public String getCallerName() {
		return callerName;
	}

	public void setCallerName(String callerName) {
		this.callerName = callerName;
	}

	public String getDestinationStr() {
		return destinationStr;
	}

	public void setDestinationStr(String destinationStr) {
		this.destinationStr = destinationStr;
	}

	public OsType getOsType() {
		return osType;
	}

	/**
	 * Throws NullPointerException when osType is unset, as after decoding a failed response.
	 */
	public int getOsTypeInt() {
		return osType.getValue();
	}
	
	public void setOsType(OsType osType) {
		this.osType = osType;
	}

	public void setCallerCount(byte callerCount) {
		this.callerCount = callerCount;
	}

	public String getCallerId() {
		return callerId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	public String getStartStr() {
		return startStr;
	}

	public void setStartStr(String startStr) {
		this.startStr = startStr;
	}

	public String getExtInfo() {
		return extInfo;
	}

	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	public byte getCallerCount() {
		return callerCount;
	}
}
