/*
 * Serializes and parses the binary reply for command 0x80006704 about an order check. It can be
 * filled from an OrderSubscribeCwRespMessage and a separate phone number, or left empty for
 * valueOf to fill. getBytes writes a 32-byte order id and a success flag, and only on success adds
 * the caller, route, time and call-type fields. valueOf reads the same fields in the same order,
 * so any change to one method must be made in the other as well.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.entity.enums.OsType;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.DateUtils;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import java.util.Date;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 即时召车订单检查应答调度平台转发消息
 * 
 * 
 */
public class OrderSubscribeTsRespMessage extends AbstractMessage {
	/**
	 * Starts as NORMAL, so a decoded failure reply, which carries no call type, keeps this
	 * default.
	 */
	private CallType callType = CallType.NORMAL;
	/** 乘客手机号码. */
	private String callerPhoneNumber;
	/** 订单号. */
	private String orderId;
	/** 是否成功. false-失败；true-成功. */
	private boolean isSuccess;
	/** 乘客id. */
	private String callerId;
	/** 乘客姓名. */
	private String callerName;
	/** 操作系统类型. */
	private OsType osType;
	/** 乘客总数. */
	private byte callerCount;
	/** 乘客经度. */
	private int callerLongitude;
	/** 乘客纬度. */
	private int callerLatitude;
	/** 起点详细地址. */
	private String startStr;
	/** 终点经度. */
	private int destinationLongitude;
	/** 终点纬度. */
	private int destinationLatitude;
	/** 终点详细地址. */
	private String destinationStr;
	/** 扩展信息. */
	private String extInfo;
	/** 用车时间. */
	private Date useTime;

	public OrderSubscribeTsRespMessage() {

	}

	/**
	 * Copies every field from m, but the phone number comes from the argument instead. It is later
	 * written with no length prefix and read back as exactly 11 bytes, so it must encode to 11
	 * bytes for the reply to parse.
	 */
	public OrderSubscribeTsRespMessage(OrderSubscribeCwRespMessage m, String callerPhoneNumber) {
		this.callerPhoneNumber = callerPhoneNumber;
		this.orderId = m.getOrderId();
		this.isSuccess = m.isSuccess();
		this.callerId = m.getCallerId();
		this.callerName = m.getCallerName();
		this.osType = m.getOsType();
		this.callerCount = m.getCallerCount();
		this.callerLongitude = m.getCallerLongitude();
		this.callerLatitude = m.getCallerLatitude();
		this.startStr = m.getStartStr();
		this.destinationLongitude = m.getDestinationLongitude();
		this.destinationLatitude = m.getDestinationLatitude();
		this.destinationStr = m.getDestinationStr();
		this.extInfo = m.getExtInfo();
		this.useTime = m.getUseTime();
		this.callType = m.getCallType();
	}

	@Override
	public int getCommand() {
		return 0x80006704;
	}

	@Override
	public byte[] getBytes() {
		// Both ids go out without a length prefix and valueOf reads exactly 32 bytes for each, so
		// any other length would shift every later field. callerId is checked even when the reply
		// fails and is not written.
		if (callerId == null || callerId.length() != 32) {
			throw new IllegalStateException("The length of callerId must be 32");
		}
		if (orderId == null || orderId.length() != 32) {
			throw new IllegalStateException("The length of orderId must be 32");
		}

		// 82 is only the starting capacity, and auto-expand grows it. A success reply with all
		// four strings empty takes 107 bytes (32 + 1 + 32 + 1 + 11 + 1 + 1 + 4 + 4 + 1 + 4 + 4 + 1
		// + 1 + 8 + 1), while a failure reply takes 33.
		IoBuffer b = IoBuffer.allocate(82);
		b.setAutoExpand(true);
		b.put(StringUtils.getBytesISO88591(orderId));
		b.put(isSuccess ? (byte) 0x1 : (byte) 0x0);
		if (isSuccess) {
			b.put(StringUtils.getBytesISO88591(callerId));
			// Null becomes an empty string and is stored back in the field, so after getBytes a
			// null name reads as "". startStr, destinationStr and extInfo are handled the same
			// way.
			callerName = org.apache.commons.lang.StringUtils.defaultString(callerName);
			byte[] bs = StringUtils.getBytesUTF8(callerName, 255);
			// The length prefix is one byte and valueOf reads it as unsigned, so text is cut at the
			// last whole character within 255 UTF-8 bytes. The same holds for the other strings.
			b.put((byte) bs.length);
			b.put(bs);
			b.put(StringUtils.getBytesISO88591(callerPhoneNumber));
			// osType, useTime and callType are dereferenced here without a null check, so a
			// success reply needs all three set.
			b.put((byte) osType.getValue());
			b.put(callerCount);
			b.putInt(callerLongitude);
			b.putInt(callerLatitude);
			startStr = org.apache.commons.lang.StringUtils.defaultString(startStr);
			bs = StringUtils.getBytesUTF8(startStr, 255);
			b.put((byte) bs.length);
			b.put(bs);
			b.putInt(destinationLongitude);
			b.putInt(destinationLatitude);
			destinationStr = org.apache.commons.lang.StringUtils.defaultString(destinationStr);
			bs = StringUtils.getBytesUTF8(destinationStr, 255);
			b.put((byte) bs.length);
			b.put(bs);
			extInfo = org.apache.commons.lang.StringUtils.defaultString(extInfo);
			bs = StringUtils.getBytesUTF8(extInfo, 255);
			b.put((byte) bs.length);
			b.put(bs);
			// Milliseconds since the epoch, as an 8-byte value.
			b.putLong(useTime.getTime());
			b.put(callType.getByteValue()); // 呼车类型
		}
		// Flip sets the limit to the write position, so remaining() below is the exact encoded
		// length, not the capacity.
		b.flip();

		byte[] bs = new byte[b.remaining()];
		b.get(bs);
		return bs;
	}

	@Override
	public void valueOf(IoBuffer b) {
		byte[] bs = new byte[32];
		b.get(bs);
		orderId = StringUtils.newStringISO88591(bs);
		isSuccess = b.get() == 0x1;
		if (isSuccess) {
			bs = new byte[32];
			b.get(bs);
			callerId = StringUtils.newStringISO88591(bs);
			byte callerNameLength = b.get();
			// Masking reads the prefix as 0 to 255 instead of a negative size.
			bs = new byte[callerNameLength & 0xFF];
			b.get(bs);
			callerName = StringUtils.newStringUTF8(bs);
			bs = new byte[11];
			b.get(bs);
			callerPhoneNumber = StringUtils.newStringISO88591(bs);
			osType = OsType.valueOf(b.get());
			callerCount = b.get();
			callerLongitude = b.getInt();
			callerLatitude = b.getInt();
			byte startStrLength = b.get();
			bs = new byte[startStrLength & 0xFF];
			b.get(bs);
			startStr = StringUtils.newStringUTF8(bs);
			destinationLongitude = b.getInt();
			destinationLatitude = b.getInt();
			byte destinationStrLength = b.get();
			bs = new byte[destinationStrLength & 0xFF];
			b.get(bs);
			destinationStr = StringUtils.newStringUTF8(bs);
			byte extInfoLength = b.get();
			bs = new byte[extInfoLength & 0xFF];
			b.get(bs);
			extInfo = StringUtils.newStringUTF8(bs);
			useTime = new Date(b.getLong());
			callType = CallType.valueOf(b.get());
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

	public Date getUseTime() {
		return useTime;
	}

	public String getUseTimeStr() {
		return DateUtils.date2ReadableString(useTime);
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
	 * Numeric code of osType, which must be set.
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

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	public byte getCallerCount() {
		return callerCount;
	}

	public CallType getCallType() {
		return callType;
	}

	public int getCallTypeInt() {
		return callType.getValue();
	}

	public void setCallType(CallType callType) {
		this.callType = callType;
	}

}
