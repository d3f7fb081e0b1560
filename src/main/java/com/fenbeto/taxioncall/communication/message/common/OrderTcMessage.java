/*
 * Builds the order record that carries the caller's web id and phone number; one constructor
 * copies every shared field from an OrderMessage. Its layout differs from OrderMessage:
 * callerWebId follows the two ids with a one-byte prefix, the phone is a fixed 11-byte block right
 * after the caller name, and there is no driver list or city. getBytes and valueOf use the same
 * field order, and with every variable part empty the record is 123 bytes. Two getters format
 * fields for display: the voice clip as Base64 text and the use time through DateUtils.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.entity.enums.OsType;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.DateUtils;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import java.nio.BufferUnderflowException;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.apache.mina.core.buffer.IoBuffer;

/**
 * 带乘客网页id和电话号码的订单消息
 */
public class OrderTcMessage extends AbstractMessage {
	private String orderId;				// 订单号
	private String callerId;			// 乘客udid
	private String callerWebId;			// 乘客网页id
	private String callerName;			// 乘客昵称
	private String callerPhoneNumber;	// 乘客电话号码
	private OsType osType;				// 客户端系统类型
	private byte callerCount;			// 乘客人数
	private int callerLongitude;		// 乘客经度 * 10^6
	private int callerLatitude;			// 乘客纬度 * 10^6
	private String startStr;			// 起点名字
	private int destinationLongitude;	// 目的经度 * 10^6
	private int destinationLatitude;	// 目的纬度 * 10^6
	private String destinationStr;		// 目的名字
	private String extInfo;				// 备注信息
	private int callBeComplainedCount;	// 乘客被投诉次数
	private int callTotalCount;			// 乘客总叫车次数
	private Date useTime;				// 用车时间
	/**
	 * A null clip is encoded as zero length; getBytes stores an empty array back into this field.
	 */
	private byte[] destinationVoice;	// 目的地语音
	private CallType callType = CallType.NORMAL;	// 叫车类型
	private short systemReward; // 系统奖赏
	private short score; // 信用等级
	
	public OrderTcMessage() {}

	/**
	 * Copies field by field and drops driverIds and city, which this record has no place for.
	 * Values are shared, not duplicated. The destinationVoice array is the same instance the
	 * source holds, so changing its bytes affects both messages.
	 */
	public OrderTcMessage(OrderMessage msg, String callerWebId, String callerPhoneNumber) {
		
		this.orderId = msg.getOrderId();
		this.callerId = msg.getCallerId();
		this.callerWebId = callerWebId;
		this.callerPhoneNumber = callerPhoneNumber;
		this.callerName = msg.getCallerName();
		this.osType = msg.getOsType();
		this.callerCount = msg.getCallerCount();
		this.callerLongitude = msg.getCallerLongitude();
		this.callerLatitude = msg.getCallerLatitude();
		this.destinationLongitude = msg.getDestinationLongitude();
		this.destinationLatitude = msg.getDestinationLatitude();
		this.startStr = msg.getStartStr();
		this.destinationStr = msg.getDestinationStr();
		this.extInfo = msg.getExtInfo();
		this.callBeComplainedCount = msg.getCallBeComplainedCount();
		this.callTotalCount = msg.getCallTotalCount();
		this.useTime = msg.getUseTime();
		this.callType = msg.getCallType();
		this.destinationVoice = msg.getDestinationVoice();
		this.systemReward = msg.getSystemReward();
		this.score = msg.getScore();
	}
	
	/**
	 * Fixed command code, one above the code of OrderMessage.
	 */
	@Override
	public int getCommand() {
		return 26371;
	}

	/**
	 * Requires callerId and orderId of 32 characters. Null callerName, startStr, destinationStr
	 * and extInfo become empty strings stored back into the fields. A null voice clip becomes an
	 * empty array. osType, useTime and callType are dereferenced, so they must be set.
	 */
	@Override
	public byte[] getBytes() {
		if(this.callerId == null || this.callerId.length() != 32) {
			throw new IllegalStateException("The length of callerId must be 32");
		}
		if(this.orderId == null || this.orderId.length() != 32) {
			throw new IllegalStateException("The length of orderId must be 32");
		}
		// This is only the starting capacity; auto-expand grows the buffer for long text or a
		// large voice clip.
		IoBuffer b = IoBuffer.allocate(82);
		b.setAutoExpand(true);
		b.put(StringUtils.getBytesISO88591(this.orderId)); // 32;
		b.put(StringUtils.getBytesISO88591(this.callerId)); // 64;
		byte[] bs = StringUtils.getBytesISO88591(this.callerWebId);
		b.put((byte) bs.length); // 65
		b.put(bs); // 65 + ?
		this.callerName = org.apache.commons.lang.StringUtils.defaultString(this.callerName);
		bs = StringUtils.getBytesUTF8(this.callerName, 255);
		b.put((byte) bs.length); // +1, 66 + ?
		b.put(bs); // 66 + ?
		// No length prefix precedes the phone number, and valueOf reads exactly 11 bytes here. The
		// number must therefore encode to 11 bytes, or every later field is misread.
		b.put(StringUtils.getBytesISO88591(this.callerPhoneNumber)); // + 11, 77 + ?
		b.put((byte) this.osType.getValue()); // 78 + ?
		b.put(this.callerCount); // 79 + ?
		b.putInt(this.callerLongitude); // +4, 83 + ?
		b.putInt(this.callerLatitude); // +4, 87 + ?
		this.startStr = org.apache.commons.lang.StringUtils.defaultString(this.startStr);
		bs = StringUtils.getBytesUTF8(this.startStr, 255);
		b.put((byte) bs.length); // +1, 88 + ?
		b.put(bs); // 88 + ?
		b.putInt(this.destinationLongitude);// +4, 92 + ?
		b.putInt(this.destinationLatitude); // +4, 96 + ?
		this.destinationStr = org.apache.commons.lang.StringUtils.defaultString(this.destinationStr);
		bs = StringUtils.getBytesUTF8(this.destinationStr, 255);
		b.put((byte) bs.length); // +1, 97 + ?
		b.put(bs); // 97 + ?
		this.extInfo = org.apache.commons.lang.StringUtils.defaultString(this.extInfo);
		bs = StringUtils.getBytesUTF8(this.extInfo, 255);
		b.put((byte) bs.length); // +1, 98 + ?
		b.put(bs);   // 98 + ?
		b.putInt(this.callBeComplainedCount); // +4, 102 + ?
		b.putInt(this.callTotalCount); // +4, 106 + ?
		// useTime is written as 8 bytes of milliseconds since the epoch, which valueOf turns back
		// into a Date.
		b.putLong(this.useTime.getTime()); // + 8, 114 + ?
		if(this.destinationVoice == null) {
			this.destinationVoice = new byte[0];
		}
		b.putInt(this.destinationVoice.length); // +4, 118 + ?
		b.put(this.destinationVoice); // +?, 118 + ?
		b.put(this.callType.getByteValue());	// +1, 119 + ?
		b.putShort(this.systemReward); // + 2, 121 + ?
		b.putShort(this.score); // + 2, 123 + ?

		// flip limits the buffer to the written bytes, so the returned array has exactly that
		// length.
		b.flip();
		bs = new byte[b.remaining()];
		b.get(bs);
		return bs;
	}

	/**
	 * Reads in getBytes order from the buffer's current position. Offsets depend on the text
	 * lengths: a 20-byte web id and a 6-byte caller name put the phone block at 32 + 32 + 1 + 20 +
	 * 1 + 6 = 92.
	 */
	@Override
	public void valueOf(IoBuffer b) {
		byte[] bs = new byte[32];
		b.get(bs);
		this.orderId = StringUtils.newStringISO88591(bs);
		bs = new byte[32];
		b.get(bs);
		this.callerId = StringUtils.newStringISO88591(bs);
		// Each length byte is read as unsigned and used as an array size, so 0 to 255 decode.
		byte callerWebIdLength = b.get();
		bs = new byte[callerWebIdLength & 0xFF];
		b.get(bs);
		this.callerWebId = StringUtils.newStringISO88591(bs);
		byte callerNameLength = b.get();
		bs = new byte[callerNameLength & 0xFF];
		b.get(bs);
		this.callerName = StringUtils.newStringUTF8(bs);
		// This fixed width matches the 11 unprefixed bytes that getBytes writes for the phone.
		bs = new byte[11];
		b.get(bs);
		this.callerPhoneNumber = StringUtils.newStringISO88591(bs);
		this.osType = OsType.valueOf(b.get());
		this.callerCount = b.get();
		this.callerLongitude = b.getInt();
		this.callerLatitude = b.getInt();
		byte startStrLength = b.get();
		bs = new byte[startStrLength & 0xFF];
		b.get(bs);
		this.startStr = StringUtils.newStringUTF8(bs);
		this.destinationLongitude = b.getInt();
		this.destinationLatitude = b.getInt();
		byte destinationStrLength = b.get();
		bs = new byte[destinationStrLength & 0xFF];
		b.get(bs);
		this.destinationStr = StringUtils.newStringUTF8(bs);
		byte extInfoLength = b.get();
		bs = new byte[extInfoLength & 0xFF];
		b.get(bs);
		this.extInfo = StringUtils.newStringUTF8(bs);
		this.callBeComplainedCount = b.getInt();
		this.callTotalCount = b.getInt();
		this.useTime = new Date(b.getLong());
		// The voice length comes from the data, so it is checked against the bytes left before any
		// array is allocated. A negative value, or one larger than what remains, throws
		// BufferUnderflowException.
		int destinationVoiceLength = b.getInt();
		if(destinationVoiceLength < 0 || destinationVoiceLength > b.remaining()) {
			throw new BufferUnderflowException();
		}
		this.destinationVoice = new byte[destinationVoiceLength];
		b.get(this.destinationVoice);
		this.callType = CallType.valueOf(b.get());
		this.systemReward =b.getShort();
		this.score = b.getShort();
	}
	
	public short getScore() {
		return score;
	}

	public void setScore(short score) {
		this.score = score;
	}

	public short getSystemReward() {
		return systemReward;
	}

	public void setSystemReward(short systemReward) {
		this.systemReward = systemReward;
	}

	public int getCallBeComplainedCount() {
		return callBeComplainedCount;
	}

	public String getCallerPhoneNumber() {
		return callerPhoneNumber;
	}

	public int getCallerLongitude() {
		return callerLongitude;
	}

	public void setCallerLongitude(int callerLongitude) {
		this.callerLongitude = callerLongitude;
	}

	public byte[] getDestinationVoice() {
		return destinationVoice;
	}

	/**
	 * Returns an empty string when the clip is null or empty. Base64 output is plain ASCII, so
	 * reading it as ISO-8859-1 turns each byte into one character; a 3-byte clip becomes 4
	 * characters.
	 */
	public String getDestinationVoiceStr() {
		String str = "";
		if(this.destinationVoice != null && this.destinationVoice.length != 0) {
			// Base64编码
			byte[] bs = Base64.encodeBase64(this.destinationVoice);
			str = StringUtils.newStringISO88591(bs);
		}
		return str;
	}
	
	public void setDestinationVoice(byte[] destinationVoice) {
		this.destinationVoice = destinationVoice;
	}

	public CallType getCallType() {
		return callType;
	}

	/**
	 * Returns callType.getValue(), while the wire format uses getByteValue instead.
	 */
	public int getCallTypeInt() {
		return callType.getValue();
	}
	
	public void setCallType(CallType callType) {
		this.callType = callType;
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

	public void setCallerPhoneNumber(String callerPhoneNumber) {
		this.callerPhoneNumber = callerPhoneNumber;
	}

	public void setCallBeComplainedCount(int callBeComplainedCount) {
		this.callBeComplainedCount = callBeComplainedCount;
	}

	public int getCallTotalCount() {
		return callTotalCount;
	}

	public void setCallTotalCount(int callTotalCount) {
		this.callTotalCount = callTotalCount;
	}

	public String getCallerWebId() {
		return callerWebId;
	}

	public void setCallerWebId(String callerWebId) {
		this.callerWebId = callerWebId;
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

	/**
	 * Display form of useTime; the formatting is left entirely to DateUtils.
	 */
	public String getUseTimeStr() {
		return DateUtils.date2ReadableString(this.useTime);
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
	
}
