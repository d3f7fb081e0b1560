/*
 * Holds an immediate ride order from a caller and converts it to and from a length-prefixed binary
 * form. getBytes writes one order in a fixed field order, and toCallers reads a given number of
 * orders back in that same order, so the two methods must change together. The fee is present only
 * for VIP calls, and the reader decides this from the call type it has just decoded. orderId and
 * score are not written, so they stay at defaults after decoding. getDestinationVoiceStr and the
 * Int getters give text and numeric views for other output.
 */
package com.fenbeto.taxioncall.communication.entity.common;

import com.fenbeto.taxioncall.communication.annotation.JsonIgnore;
import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.entity.enums.OsType;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.mina.core.buffer.IoBuffer;

/**
 * 即时订单
 *
 */
public class ImmediatelyOrder implements Serializable {
	private static final long	serialVersionUID	= 4201262889551295544L;
	/**
	 * Defaults to NORMAL, so getBytes writes no fee unless the type is set to VIP.
	 */
	private CallType			callType				= CallType.NORMAL;
	private String callerId;
	private int                 callerLongitude;
	private int                 callerLatitude;
	private String              orderId;
	private String              callerWebId;
	private String              callerName;
	/**
	 * Has no default; getBytes and getOsTypeInt dereference it, so it must be set first.
	 */
	private OsType              osType;
	private byte                callerCount;
	private byte[]              destinationVoice;
	private short               fee;
	private String              startStr;
	private String              destinationStr;
	private String              extInfo;
	private boolean             hasGuaranty;
	private int                 callBeComplainedCount;
	private int                 callTotalCount;
	private boolean             isHandMatch;
	private short 				systemReward;
	private short				score;

	public ImmediatelyOrder() {

	}

	/**
	 * Builds a partial order; before getBytes can run, osType must be set and callerId must be 32
	 * characters.
	 */
	public ImmediatelyOrder(String callerId, int callerLongitude, int callerLatitude, String orderId) {
		this.callerId = callerId;
		this.callerLongitude = callerLongitude;
		this.callerLatitude = callerLatitude;
		this.orderId = orderId;
	}

	public ImmediatelyOrder(String callerId, String callerWebId, String callerName, int callerLongitude, int callerLatitude,
			OsType osType, CallType callType, byte callerCount, byte[] destinationVoice, short fee, String startStr,
			String destinationStr, String extInfo, boolean hasGuaranty, int callBeComplainedCount, int callTotalCount,
			boolean isHandMatch, String orderId, short systemReward, short score) {
		this.callerId = callerId;
		this.callerWebId = callerWebId;
		this.callerName = callerName;
		this.callerLongitude = callerLongitude;
		this.callerLatitude = callerLatitude;
		this.osType = osType;
		this.callType = callType;
		this.callerCount = callerCount;
		this.destinationVoice = destinationVoice;
		this.fee = fee;
		this.startStr = startStr;
		this.destinationStr = destinationStr;
		this.extInfo = extInfo;
		this.hasGuaranty = hasGuaranty;
		this.callBeComplainedCount = callBeComplainedCount;
		this.callTotalCount = callTotalCount;
		this.isHandMatch = isHandMatch;
		this.orderId = orderId;
		this.systemReward = systemReward;
		this.score = score;
	}

	/**
	 * <pre>
	 *	格式：callerId（32字节） + callerWebId长度（1字节）+ callerWebId + callerName长度（1字节）+ callerName
	 *  	+ 经度（4字节）+ 纬度（4字节）+ systemReward（2字节）+ OS Type（1字节）+ Call Type（1字节）
	 *  	+ Caller Count（1字节）+ 语音长度（2字节）+ 语音 + 【Fee（2字节，仅VIP）】
	 *  	+ 起始位置长度（1字节）+ 起始位置 + 目的地长度（1字节）+ 目的地 + extInfo长度（1字节）+ extInfo
	 *  	+ 是否有担保（1字节）+ 被投诉次数（4字节）+ 总次数（4字节）+ 是否手动匹配（1字节）
	 * </pre>
	 */
	@JsonIgnore
	public byte[] getBytes() {
		// callerId is written as a fixed 32-byte block with no length prefix, which is why the
		// reader takes exactly 32 bytes; any other length would misalign every later field.
		if (callerId == null || callerId.length() != 32) {
			throw new IllegalStateException("The length of callerId must be 32");
		}
		// 48 is a starting size that auto-expand grows. An order with zero-length strings, no
		// voice and a non-VIP type takes 62 bytes; VIP adds the 2-byte fee, for 64.
		IoBuffer buf = IoBuffer.allocate(48);
		buf.setAutoExpand(true);

		buf.put(StringUtils.getBytesISO88591(callerId));

		byte[] bs = StringUtils.getBytesISO88591(callerWebId);
		// Each string is preceded by a signed cast of its byte length; the reader masks it with
		// 0xFF, so 0 to 255 bytes round-trip.
		buf.put((byte) bs.length);
		buf.put(bs);

		// A null name, start, destination or extInfo is stored back on the object as an empty
		// string, so calling getBytes changes these fields.
		callerName = org.apache.commons.lang.StringUtils.defaultString(callerName);
		bs = StringUtils.getBytesUTF8(callerName);
		buf.put((byte) bs.length);
		buf.put(bs);

		buf.putInt(this.callerLongitude);
		buf.putInt(this.callerLatitude);
		buf.putShort(this.systemReward);
		buf.put((byte) this.osType.getValue());
		buf.put(this.callType.getByteValue());
		buf.put(this.callerCount);
		// A null voice is written as length 0 with no bytes, which the reader turns into an empty
		// array rather than null.
		buf.putShort((short) (this.destinationVoice == null ? 0 : this.destinationVoice.length));
		if (this.destinationVoice != null)
			buf.put(this.destinationVoice);
		// toCallers makes the same VIP check, so both sides agree on whether these two bytes
		// exist.
		if (this.callType == CallType.VIP)
			buf.putShort(this.fee);

		startStr = org.apache.commons.lang.StringUtils.defaultString(startStr);
		bs = StringUtils.getBytesUTF8(startStr);
		buf.put((byte) bs.length);
		buf.put(bs);

		destinationStr = org.apache.commons.lang.StringUtils.defaultString(destinationStr);
		bs = StringUtils.getBytesUTF8(destinationStr);
		buf.put((byte) bs.length);
		if (null != bs && bs.length > 0) {
			buf.put(bs);
		}

		this.extInfo = org.apache.commons.lang.StringUtils.defaultString(extInfo);
		bs = StringUtils.getBytesUTF8(extInfo);
		buf.put((byte) bs.length);
		buf.put(bs);

		// Booleans go out as 1 or 0; the reader treats only 1 as true.
		buf.put(hasGuaranty ? (byte) 1 : (byte) 0);
		buf.putInt(callBeComplainedCount);
		buf.putInt(callTotalCount);
		buf.put(isHandMatch ? (byte) 1 : (byte) 0);

		// Flip makes the written bytes readable before they are copied into the result.
		buf.flip();
		bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	/**
	 * Reads exactly numberOfCallers orders from the buffer's current position and leaves any later
	 * bytes unread; each order must have been laid out as getBytes writes it.
	 */
	public static List<ImmediatelyOrder> toCallers(IoBuffer buf, short numberOfCallers) {

		List<ImmediatelyOrder> list = new ArrayList<>();

		for (int i = 0; i < numberOfCallers; i++) {
			ImmediatelyOrder c = new ImmediatelyOrder();

			// The caller id has no length prefix and always occupies 32 bytes.
			byte[] bs = new byte[32];
			buf.get(bs);
			c.setCallerId(StringUtils.newStringISO88591(bs));

			bs = new byte[buf.get() & 0xFF];
			buf.get(bs);
			c.setCallerWebId(StringUtils.newStringISO88591(bs));

			int callerNameLength = buf.get() & 0xFF;
			bs = new byte[callerNameLength];
			buf.get(bs);
			c.setCallerName(StringUtils.newStringUTF8(bs));

			c.setCallerLongitude(buf.getInt());
			c.setCallerLatitude(buf.getInt());
			c.setSystemReward(buf.getShort());
			// The OS type and the call type are each decoded from one byte through their enum's
			// valueOf.
			c.setOsType(OsType.valueOf(buf.get()));
			c.setCallType(CallType.valueOf(buf.get()));
			c.setCallerCount(buf.get());

			// The voice length is two bytes read as unsigned, 0 to 65535.
			int len = buf.getShort() & 0xFFFF;
			byte[] destinationVoice = new byte[len];
			buf.get(destinationVoice);
			c.setDestinationVoice(destinationVoice);

			// The call type decoded just above decides whether the two fee bytes are present;
			// reading them for any other type would shift all later fields.
			if (c.getCallType() == CallType.VIP) {
				c.setFee(buf.getShort());
			}

			int startStrLength = buf.get() & 0xFF;
			bs = new byte[startStrLength];
			buf.get(bs);
			c.setStartStr(StringUtils.newStringUTF8(bs));

			int destinationStrLength = buf.get() & 0xFF;
			bs = new byte[destinationStrLength];
			buf.get(bs);
			c.setDestinationStr(StringUtils.newStringUTF8(bs));

			int extInfoLength = buf.get() & 0xFF;
			bs = new byte[extInfoLength];
			buf.get(bs);
			c.setExtInfo(StringUtils.newStringUTF8(bs));

			c.setHasGuaranty(buf.get() == 1 ? true : false);
			c.setCallBeComplainedCount(buf.getInt());
			c.setCallTotalCount(buf.getInt());
			c.setHandMatch(buf.get() == 1 ? true : false);
			
			list.add(c);
		}
		return list;
	}

	public boolean isHandMatch() {
		return isHandMatch;
	}

	public short getScore() {
		return score;
	}

	public void setScore(short score) {
		this.score = score;
	}

	public String getStartStr() {
		return startStr;
	}

	public void setStartStr(String startStr) {
		this.startStr = startStr;
	}

	public short getSystemReward() {
		return systemReward;
	}

	public void setSystemReward(short systemReward) {
		this.systemReward = systemReward;
	}

	public void setHandMatch(boolean isHandMatch) {
		this.isHandMatch = isHandMatch;
	}

	public int getCallBeComplainedCount() {
		return callBeComplainedCount;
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

	public String getCallerName() {
		return callerName;
	}

	public void setCallerName(String callerName) {
		this.callerName = callerName;
	}

	public String getCallerWebId() {
		return callerWebId;
	}

	public void setCallerWebId(String callerWebId) {
		this.callerWebId = callerWebId;
	}

	public String getDestinationStr() {
		return destinationStr;
	}

	public void setDestinationStr(String destinationStr) {
		this.destinationStr = destinationStr;
	}

	public String getCallerId() {
		return callerId;
	}

	public CallType getCallType() {
		return callType;
	}

	/**
	 * Uses the call type's getValue, whereas getBytes writes its getByteValue.
	 */
	public int getCallTypeInt() {
		return this.callType.getValue();
	}

	public void setCallType(CallType callType) {
		this.callType = callType;
	}

	public byte getCallerCount() {
		return callerCount;
	}

	public void setCallerCount(byte callerCount) {
		this.callerCount = callerCount;
	}

	@JsonIgnore
	public byte[] getDestinationVoice() {
		return destinationVoice;
	}

	/**
	 * Gives the voice as Base64 text; Base64 output is ASCII, so ISO-8859-1 decoding keeps it
	 * unchanged. A null or empty voice gives an empty string.
	 */
	public String getDestinationVoiceStr() {
		String s;
		if (destinationVoice == null || destinationVoice.length == 0) {
			s = "";
		} else {
			byte[] base64 = Base64.encodeBase64(destinationVoice);
			s = StringUtils.newStringISO88591(base64);
		}
		return s;
	}

	public void setDestinationVoice(byte[] destinationVoice) {
		this.destinationVoice = destinationVoice;
	}

	public short getFee() {
		return fee;
	}

	public void setFee(short fee) {
		this.fee = fee;
	}

	/**
	 * @param hasGuaranty
	 *            the hasGuaranty to set
	 */
	public void setHasGuaranty(boolean hasGuaranty) {
		this.hasGuaranty = hasGuaranty;
	}

	/**
	 * @param callerId
	 *            the callerId to set
	 */
	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	public boolean isHasGuaranty() {
		return hasGuaranty;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public OsType getOsType() {
		return osType;
	}

	/**
	 * Throws NullPointerException when osType has not been set.
	 */
	public int getOsTypeInt() {
		return osType.getValue();
	}

	public void setOsType(OsType osType) {
		this.osType = osType;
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

	public String getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

}
