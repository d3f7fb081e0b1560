/*
 * Holds a nearby-taxi search request: caller id, caller position, two search scopes, a result
 * count, a cause, a call type and a fake-car flag, written in that order by getBytes and read back
 * by valueOf. toM2002 copies it into a CallerFindNearbyTaxisMessage, turning the call type byte
 * into a CallType. With a 32-byte callerId the body is 49 bytes: 32 + 4 + 4 + 2 + 2 + 2 + 1 + 1 +
 * 1.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 寻找车辆
 */
public class CcFindNearbyTaxisMessage extends AbstractMessage {

	// 手机号
	private String callerId;

	// 经度
	private int callerLongitude;

	// 纬度
	private int callerLatitude;

	// 搜索范围1
	private short searchScope1;
	
	// 搜索范围2
	private short searchScope2;
	
	// 返回几个
	private short uptoN;

	// 是否允许有假车
	private boolean fetchFake = false;
	
	/**
	 * Sent and read as one raw byte; toM2002 does not pass it on.
	 */
	private byte cause;

	// 呼叫类型
	private byte callType;

	@Override
	public int getCommand() {
		return 8193;
	}

	@Override
	public byte[] getBytes() {
		IoBuffer ioBuffer = IoBuffer.allocate(10);
		ioBuffer.setAutoExpand(true);
		ioBuffer.put(StringUtils.getBytesISO88591(callerId));
		ioBuffer.putInt(callerLongitude);
		ioBuffer.putInt(callerLatitude);
		ioBuffer.putShort(searchScope1);
		ioBuffer.putShort(searchScope2);
		ioBuffer.putShort(uptoN);
		ioBuffer.put(cause);
		ioBuffer.put(callType);
		// The flag goes on the wire last, after callType, even though it is declared before them;
		// true becomes 1 and false 0.
		ioBuffer.put(!fetchFake ? (byte) 0 : (byte) 1);
		ioBuffer.flip();
		byte[] byteArr = new byte[ioBuffer.remaining()];
		ioBuffer.get(byteArr);
		return byteArr;
	}

	@Override
	public void valueOf(IoBuffer ioBuffer) {
		byte[] bytes = new byte[32];
		ioBuffer.get(bytes);
		callerId = StringUtils.newStringISO88591(bytes);
		callerLongitude = ioBuffer.getInt();
		callerLatitude = ioBuffer.getInt();
		searchScope1 = ioBuffer.getShort();
		searchScope2 = ioBuffer.getShort();
		uptoN = ioBuffer.getShort();
		cause = ioBuffer.get();
		callType = ioBuffer.get();
		// Only a byte of exactly 1 decodes as true, so 0, 2 or any other value gives false.
		fetchFake = ioBuffer.get() == 1;
	}

	public String getCallerId() {
		return callerId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	public boolean isFetchFake() {
		return fetchFake;
	}

	public void setFetchFake(boolean fetchFake) {
		this.fetchFake = fetchFake;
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

	public short getSearchScope1() {
		return searchScope1;
	}

	public void setSearchScope1(short searchScope1) {
		this.searchScope1 = searchScope1;
	}

	public short getSearchScope2() {
		return searchScope2;
	}

	public void setSearchScope2(short searchScope2) {
		this.searchScope2 = searchScope2;
	}

	public short getUptoN() {
		return uptoN;
	}

	public void setUptoN(short uptoN) {
		this.uptoN = uptoN;
	}

	public byte getCause() {
		return cause;
	}

	public void setCause(byte cause) {
		this.cause = cause;
	}

	public byte getCallType() {
		return callType;
	}

	public void setCallType(byte callType) {
		this.callType = callType;
	}

	public CallerFindNearbyTaxisMessage toM2002() {
		CallerFindNearbyTaxisMessage message = new CallerFindNearbyTaxisMessage();
		message.setCallerId(callerId);
		message.setCallerLatitude(callerLatitude);
		message.setCallerLongitude(callerLongitude);
		message.setSearchScope1(searchScope1);
		message.setSearchScope2(searchScope2);
		message.setUptoN(uptoN);
		// The converted message always gets cause 0, whatever this message decoded.
		message.setCause((byte) 0);
		message.setCallType(CallType.valueOf(callType));
		message.setFetchFake(fetchFake);
		return message;
	}
}
