/*
 * Command 0x2002 request asking for taxis near a caller's position. getBytes writes callerId (32
 * bytes), longitude and latitude (4 each), two search-scope shorts, the result limit uptoN, a
 * cause byte, the call type byte and the car count. A fee follows only for VIP calls, then a
 * trailing fetchFake flag, and valueOf reads the same sequence.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

public class CallerFindNearbyTaxisMessage extends AbstractMessage {

    //主叫ID，String(32)
    private String callerId;

	/**
     * 主叫召车经度
     */
	private int callerLongitude;
    /**
     * 召车纬度
     */
	private int callerLatitude;

    /**
     * 召车的经纬度搜寻范围
     */
    private short searchScope1;
    /**
     * 召车的经纬度搜寻范围
     */
    private short searchScope2;

    // 本次搜索最多返回的司机数
    private short uptoN;

    /**
     * 客户端请求的原因
     */
    private byte cause;

    /**
     * 本次召车属于哪种召车类型
     */
    private CallType callType;

    // 召车车辆数
    private byte callerCount;

    // 本次召车的叫车费用，仅VIP召车时传输
    private short fee;

    @Override
    public int getCommand() {
        return 0x2002;
    }

	@Override
	public byte[] getBytes() {
		// callerId must be exactly 32 characters to fill the fixed slot valueOf reads, and
		// callType must be non-null for the type byte below.
		if (callerId == null || callerId.length() != 32) {
			throw new IllegalStateException("The length of callerId must be 32");
		}
		// The largest encoding here is 52 bytes with a VIP fee and 50 without, which fits within
		// the initial 100.
		IoBuffer buf = IoBuffer.allocate(100);
        buf.setAutoExpand(true);
		buf.put(StringUtils.getBytesISO88591(callerId));
		buf.putInt(callerLongitude);
		buf.putInt(callerLatitude);
		buf.putShort(searchScope1);
		buf.putShort(searchScope2);
		buf.putShort(uptoN);
		buf.put(cause);
		buf.put((byte) callType.getByteValue());
		buf.put(callerCount);
		// The two fee bytes appear only for VIP calls, and valueOf checks the decoded callType
		// before reading them, so the flag byte after them stays aligned.
		if(CallType.VIP == callType){
			buf.putShort(fee);
		}		
		// fetchFake is the last byte, 1 for true and 0 for false, and valueOf treats only 1 as
		// true.
		buf.put(fetchFake?(byte)1:(byte)0);
		buf.flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

    @Override
    public void valueOf(IoBuffer bf) {
        byte[] bs = new byte[32];
        bf.get(bs);
        callerId = StringUtils.newStringISO88591(bs);
        callerLongitude = bf.getInt();
        callerLatitude = bf.getInt();
        searchScope1 = bf.getShort();
        searchScope2 = bf.getShort();
        uptoN = bf.getShort();
        cause = bf.get();
        callType = CallType.valueOf(bf.get());
        callerCount = bf.get();

        if(callType == CallType.VIP){
            fee = bf.getShort();
        }
        fetchFake = (bf.get() == 1);
    }

    public String getCallerId() {
		return callerId;
	}

	public boolean isFetchFake() {
        return fetchFake;
    }

    /**
     * Declared among the accessors, but encoded last by getBytes and decoded last by valueOf.
     */
    private boolean fetchFake;

	public void setFetchFake(boolean fetchFake) {
        this.fetchFake = fetchFake;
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

	public CallType getCallType() {
		return callType;
	}

	/**
	 * Returns CallType.getValue(), which is a separate accessor from the getByteValue() code put
	 * on the wire.
	 */
	public int getCallTypeInt(){
		return callType.getValue();
	}
	
	public void setCallType(CallType callType) {
		this.callType = callType;
	}

	/**
	 * Integer counterpart of setCallType, resolving the code through CallType.valueOf(int).
	 */
	public void setCallTypeInt(int callType){
		this.callType = CallType.valueOf(callType);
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
}
