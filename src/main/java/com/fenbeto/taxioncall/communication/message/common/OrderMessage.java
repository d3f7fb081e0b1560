/*
 * Encodes and decodes a passenger's new-order message as a flat byte record carried in a MINA
 * IoBuffer. getBytes writes the fields in a fixed order, and valueOf must read them back in
 * exactly that order, so a field added on one side needs the same position on the other. Ids
 * travel as 32-byte ISO-8859-1 blocks. Free text travels as a one-byte length followed by UTF-8
 * bytes. The driver list and the voice clip travel as an int count followed by their data. With
 * every optional part empty, the record is 120 bytes.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.entity.enums.CityEnum;
import com.fenbeto.taxioncall.communication.entity.enums.OsType;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import java.nio.BufferUnderflowException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 乘客发布新订单消息
 */
public class OrderMessage extends AbstractMessage {
	private String orderId; // 新订单号
	private String callerId; // 乘客udid
	private String callerName; // 乘客昵称
	private OsType osType; // 客户端系统类型
	private byte callerCount; // 乘客人数
	/**
	 * Coordinates are fixed-point integers, so a longitude of 116.397128 degrees is held as
	 * 116397128 and sent as a 4-byte int.
	 */
	private int callerLongitude; // 乘客经度 * 1000000
	private int callerLatitude; // 乘客纬度 * 1000000
	private String startStr; // 起点名字
	private int destinationLongitude; // 目的经度 * 1000000
	private int destinationLatitude; // 目的纬度 * 1000000
	private String destinationStr; // 目的地名字
	private String extInfo; // 备注信息
	private int callBeComplainedCount; // 乘客被投诉次数
	private int callTotalCount; // 乘客总叫车次数
	private Date useTime; // 立即用车, 或预约用车时间
	/**
	 * Each id is written as raw bytes with no length prefix, and valueOf reads 32 bytes per entry,
	 * so every id must be 32 single-byte characters for the rest of the record to line up.
	 */
	private List<String> driverIds; // 司机帐号, 打给哪些司机
	private String callerPhoneNumber;
	private CityEnum city;
	/**
	 * A null clip is sent as zero length; getBytes stores an empty array back into this field.
	 */
	private byte[] destinationVoice; // 目的地的语音
	/**
	 * Defaults to NORMAL, so a message built without setCallType still encodes.
	 */
	private CallType callType = CallType.NORMAL; // 叫车类型
	private short systemReward; // 系统奖赏
	private short score; // 信用等级

	/**
	 * Fixed command code for this message type; the other three order messages use the next three
	 * codes.
	 */
	@Override
	public int getCommand() {
		return 26370;
	}

	/**
	 * Apart from the two 32-character id checks, osType, useTime, driverIds and city must be set,
	 * because they are dereferenced directly. Null callerName, startStr, destinationStr, extInfo
	 * and callerPhoneNumber are replaced by empty strings and stored back into the fields, so the
	 * getters return empty strings afterwards.
	 */
	@Override
	public byte[] getBytes() {
		if(this.callerId == null || this.callerId.length() != 32) {
			throw new IllegalStateException("The length of callerId must be 32");
		}
		if(this.orderId == null || this.orderId.length() != 32) {
			throw new IllegalStateException("The length of orderId must be 32");
		}
		// 82 bytes is only the starting capacity; with auto-expand the buffer grows for long text,
		// many drivers or a large voice clip.
		IoBuffer b = IoBuffer.allocate(82);
		b.setAutoExpand(true);
		b.put(StringUtils.getBytesISO88591(this.orderId)); // 32
		b.put(StringUtils.getBytesISO88591(this.callerId)); // 64
		this.callerName = org.apache.commons.lang.StringUtils.defaultString(this.callerName);
		// 255 is the largest count that the one-byte prefix can carry.
		byte[] bs = StringUtils.getBytesUTF8(this.callerName, 255);
		// The prefix counts UTF-8 bytes, not characters. valueOf reads it back as an unsigned byte.
		b.put((byte) bs.length); // 65
		b.put(bs); // 65 + ?
		b.put((byte) this.osType.getValue()); // 66 + ?
		b.put(this.callerCount); // 67 + ?
		b.putInt(this.callerLongitude); // +4, 71 + ?
		b.putInt(this.callerLatitude); // +4, 75 + ?
		this.startStr = org.apache.commons.lang.StringUtils.defaultString(this.startStr);
		bs = StringUtils.getBytesUTF8(this.startStr, 255);
		b.put((byte) bs.length); // +1, 76 + ?
		b.put(bs); // 76 + ?
		b.putInt(this.destinationLongitude);// +4, 80 + ?
		b.putInt(this.destinationLatitude); // +4, 84 + ?
		this.destinationStr = org.apache.commons.lang.StringUtils.defaultString(this.destinationStr);
		bs = StringUtils.getBytesUTF8(this.destinationStr, 255);
		b.put((byte) bs.length); // +1, 85 + ?
		b.put(bs); // 85 + ?
		this.extInfo = org.apache.commons.lang.StringUtils.defaultString(this.extInfo);
		bs = StringUtils.getBytesUTF8(this.extInfo, 255);
		b.put((byte) bs.length); // +1, 86 + ?
		b.put(bs);   // 86 + ?
		b.putInt(this.callBeComplainedCount); // +4, 90 + ?
		b.putInt(this.callTotalCount); // +4, 94 + ?
		b.putLong(this.useTime.getTime()); // +8, 102 + ?
		b.putInt(this.driverIds.size()); // +4, 106 + ?
		// The ids follow the count written just above, so two drivers add 64 bytes.
		for(String driverId : this.driverIds) {
			b.put(StringUtils.getBytesISO88591(driverId)); // +32, 138 + ?, + 64, 170 + ?
		}
		this.callerPhoneNumber = org.apache.commons.lang.StringUtils.defaultString(this.callerPhoneNumber);
		// The prefix is the character count; ISO-8859-1 uses one byte per character, so an
		// 11-digit number writes a prefix of 11 followed by 11 bytes.
		b.put((byte) this.callerPhoneNumber.length());// +1, 139 + ?, + 65, 171 + ?
		b.put(StringUtils.getBytesISO88591(this.callerPhoneNumber));// +11, 150 + ?, + 76, 182 + ?
		b.putInt(this.city.getValue()); // +4, 154 + ?, + 80, 186 + ?
		if(this.destinationVoice == null) {
			this.destinationVoice = new byte[0];
		}
		b.putInt(this.destinationVoice.length); // +4, 158 + ?, + 84, 190 + ?
		b.put(this.destinationVoice); // +?, 158 + ?, + 84, 190 + ?
		b.put(this.callType.getByteValue());	// +1, 159 + ?, + 85, 191 + ?	
		b.putShort(this.systemReward); // + 2, 161 + ?, + 87, 193 + ?
		b.putShort(this.score); // + 2, 163 + ?, + 89, 195 + ?
		
		// flip sets the limit to the write position and rewinds, so remaining() equals the bytes
		// written and the returned array carries no unused capacity.
		b.flip();
		bs = new byte[b.remaining()];
		b.get(bs);
		return bs;
	}

	/**
	 * Reads from the buffer's current position, which must be the first byte of orderId. Offsets
	 * shift with each text length: a caller name of 6 UTF-8 bytes puts osType at offset 65 + 6 =
	 * 71. Running out of bytes makes a read throw BufferUnderflowException.
	 */
	@Override
	public void valueOf(IoBuffer b) {
		byte[] bs = new byte[32];
		b.get(bs);
		this.orderId = StringUtils.newStringISO88591(bs);
		bs = new byte[32];
		b.get(bs);
		this.callerId = StringUtils.newStringISO88591(bs);
		// The length is a byte read as unsigned and used as an array size, so 0 to 255 decode.
		byte callerNameLength = b.get();
		bs = new byte[callerNameLength & 0xFF];
		b.get(bs);
		this.callerName = StringUtils.newStringUTF8(bs);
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
		// The 8 bytes are milliseconds since the epoch, the same value getBytes took from getTime.
		this.useTime = new Date(b.getLong());
		// The count is checked before the list is sized from it. With 100 bytes remaining, at most
		// 100 / 32 = 3 ids fit, so a count of 4 or a negative count throws
		// BufferUnderflowException.
		int driverIdCount = checkLength(b, b.getInt(), 32);
		this.driverIds = new ArrayList<String>(driverIdCount);
		for(int i = 0; i < driverIdCount; i++) {
			bs = new byte[32];
			b.get(bs);
			this.driverIds.add(StringUtils.newStringISO88591(bs));
		}
		bs = new byte[b.get()];
		b.get(bs);
		this.callerPhoneNumber = StringUtils.newStringISO88591(bs);
		this.city = CityEnum.valueOf(b.getInt());
		// This is the same bound with a unit of one byte: the voice length may not exceed the
		// bytes left.
		this.destinationVoice = new byte[checkLength(b, b.getInt(), 1)];
		b.get(this.destinationVoice);
		this.callType = CallType.valueOf(b.get());
		this.systemReward =b.getShort();
		this.score = b.getShort();
	}

	/**
	 * Dividing remaining by unitSize avoids computing length * unitSize, which could overflow int
	 * for a huge count. The division rounds down, so a partial trailing unit does not count.
	 */
	private static int checkLength(IoBuffer b, int length, int unitSize) {
		if(length < 0 || length > b.remaining() / unitSize) {
			throw new BufferUnderflowException();
		}
		return length;
	}
	
	public int getCallBeComplainedCount() {
		return callBeComplainedCount;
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

	public CityEnum getCity() {
		return city;
	}

	public byte[] getDestinationVoice() {
		return destinationVoice;
	}

	public void setDestinationVoice(byte[] destinationVoice) {
		this.destinationVoice = destinationVoice;
	}

	public CallType getCallType() {
		return callType;
	}

	public void setCallType(CallType callType) {
		this.callType = callType;
	}

	public void setCity(CityEnum city) {
		this.city = city;
	}

	public void setCallBeComplainedCount(int callBeComplainedCount) {
		this.callBeComplainedCount = callBeComplainedCount;
	}

	public int getCallTotalCount() {
		return callTotalCount;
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

	public void setCallTotalCount(int callTotalCount) {
		this.callTotalCount = callTotalCount;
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
	
	public List<String> getDriverIds() {
		return driverIds;
	}

	public void setDriverIds(List<String> driverIds) {
		this.driverIds = driverIds;
	}

	public String getCallerPhoneNumber() {
		return callerPhoneNumber;
	}

	public void setCallerPhoneNumber(String callerPhoneNumber) {
		this.callerPhoneNumber = callerPhoneNumber;
	}
	
}
