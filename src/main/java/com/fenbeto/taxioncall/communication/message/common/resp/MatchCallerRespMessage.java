/*
 * Encodes and decodes a match response holding a taxi device ID, a fixed 32-character caller ID
 * and a match status. When the status is 1, a 16-byte block follows with the match and aboard
 * counts, caller position and accuracy, meter flag and OS type. Two length-prefixed ISO-8859-1
 * strings come last: the order ID and the caller phone number. getBytes and valueOf mirror each
 * other field for field, so any change to one must be made to the other. The status byte decides
 * whether the conditional block is present on the wire.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.entity.enums.OsType;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 司机给乘客的在线响应消息(0x8000_3102)
 * 
 */
public class MatchCallerRespMessage extends AbstractMessage {

	private int taxiDeviceId;		//司机的设备ID
	private String callerId;
	private byte matchStatus; // 1:在线, 0:不在线
	private short matchNumber;
	private short aboardNumber;
	private int callerLongitude; // 经度
	private int callerLatitude; // 纬度
	private short callerAccuracy; // 精度
	private boolean isFeeImmediately; // 是否计价器工作
	private OsType osType; // 系统类型(IPHONE, ANDROID...)
	
	private String orderId;
	private String callerPhoneNumber;

	@Override
	public int getCommand() {
		return -2147471102;
	}

	@Override
	public byte[] getBytes() {
		// The caller ID has no length prefix and valueOf always reads exactly 32 bytes, so any
		// other length would shift every later field.
		if( callerId == null || callerId.length() != 32 ) {
			throw new IllegalStateException("The length of callerId must be 32");
		}
		
		// 81 is only a starting capacity; auto-expand lets the buffer grow for the two
		// variable-length strings at the end.
		IoBuffer buf = IoBuffer.allocate(81);
		buf.setAutoExpand(true);
		buf.putInt(taxiDeviceId);
		buf.put(StringUtils.getBytesISO88591(callerId));
		buf.put(matchStatus);

		// Only status 1 writes the block (2+2+4+4+2+1+1 = 16 bytes), and osType must then be
		// non-null because its value is read directly. Any other status goes straight to the order
		// ID.
		if (matchStatus == 1) {
			buf.putShort(matchNumber);
			buf.putShort(aboardNumber);
			buf.putInt(callerLongitude);
			buf.putInt(callerLatitude);
			buf.putShort(callerAccuracy);
			buf.put((byte) (isFeeImmediately ? 1 : 0));
			buf.put((byte) osType.getValue());
		}
		
		// A null order ID becomes empty and is stored back into the field, so it is sent as a zero
		// length byte with no data.
		orderId = org.apache.commons.lang.StringUtils.defaultString(orderId);
		byte[] orderIdBytes = StringUtils.getBytesISO88591(orderId);
		
		buf.put((byte) orderIdBytes.length);
		buf.put(orderIdBytes);
		
		callerPhoneNumber = org.apache.commons.lang.StringUtils.defaultString(callerPhoneNumber);
		byte[] callerPhoneNumberBytes = StringUtils.getBytesISO88591(callerPhoneNumber);
		
		buf.put((byte) callerPhoneNumberBytes.length);
		buf.put(callerPhoneNumberBytes);
		
		// flip sets the limit to what was written, so the result holds only the encoded bytes.
		// With status 0 and both strings empty that is 4+32+1+1+1 = 39 bytes.
		buf.flip();
		byte[] result = new byte[buf.remaining()];
		buf.get(result);
		return result;
	}

	@Override
	public void valueOf(IoBuffer buf) {
		taxiDeviceId = buf.getInt();
		byte[] callerIdBytes = new byte[32];
		buf.get(callerIdBytes);
		callerId = StringUtils.newStringISO88591(callerIdBytes);
		matchStatus = buf.get();
		// When the status is not 1, the conditional fields keep their previous values, which are
		// the defaults on a fresh instance.
		if (matchStatus == 1) {
			matchNumber = buf.getShort();
			aboardNumber = buf.getShort();
			callerLongitude = buf.getInt();
			callerLatitude = buf.getInt();
			callerAccuracy = buf.getShort();
			isFeeImmediately = buf.get() == 1;
			osType = OsType.valueOf(buf.get());
		}
		
		// The order ID and phone number are read whether or not the conditional block was present,
		// each preceded by its own length byte.
		byte[] orderIdBytes = new byte[buf.get()];
		buf.get(orderIdBytes);
		orderId = StringUtils.newStringISO88591(orderIdBytes);
		
		byte[] callerPhoneNumberBytes = new byte[buf.get()];
		buf.get(callerPhoneNumberBytes);
		callerPhoneNumber = StringUtils.newStringISO88591(callerPhoneNumberBytes);
		
	}

	public short getAboardNumber() {
		return aboardNumber;
	}

	public String getCallerPhoneNumber() {
		return callerPhoneNumber;
	}

	public void setCallerPhoneNumber(String callerPhoneNumber) {
		this.callerPhoneNumber = callerPhoneNumber;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setAboardNumber(short aboardNumber) {
		this.aboardNumber = aboardNumber;
	}

	public int getTaxiDeviceId() {
		return taxiDeviceId;
	}

	public OsType getOsType() {
		return osType;
	}
	
	/**
	 * Throws NullPointerException when osType is unset, for example after decoding a message whose
	 * status was not 1.
	 */
	public int getOsTypeInt() {
		return osType.getValue();
	}

	public void setOsType(OsType osType) {
		this.osType = osType;
	}

	public boolean isFeeImmediately() {
		return isFeeImmediately;
	}

	public void setFeeImmediately(boolean isFeeImmediately) {
		this.isFeeImmediately = isFeeImmediately;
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

	public byte getMatchStatus() {
		return matchStatus;
	}

	public void setMatchStatus(byte matchStatus) {
		this.matchStatus = matchStatus;
	}

	public short getMatchNumber() {
		return matchNumber;
	}

	public void setMatchNumber(short matchNumber) {
		this.matchNumber = matchNumber;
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

	
}
