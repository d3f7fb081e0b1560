/*
 * Carries a push-order message whose body depends on matchStatus: status 1 carries the full
 * passenger and trip details, and any other status carries only a cancel-reason byte and an
 * evaluation byte. One constructor builds a status-1 message from an UpdateTSMessage, and the
 * other merges a MatchCallerRespMessage with the trip details of a ManualMessage. getBytes writes
 * server time, status and web id, then the branch, then order id and system reward. valueOf must
 * read in exactly that order, including the VIP-only fee. getBytes also changes state: it stores
 * the current time when serverTime is null and replaces null strings with empty ones.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.entity.enums.CancelMatchReason;
import com.fenbeto.taxioncall.communication.entity.enums.Evaluation;
import com.fenbeto.taxioncall.communication.entity.enums.OsType;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.message.common.resp.MatchCallerRespMessage;
import com.fenbeto.taxioncall.communication.util.DateUtils;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.mina.core.buffer.IoBuffer;

/**
 * <pre>
 * @description 通讯服务器-->车机   推单
 * 
 *  
 * 
 * </pre>
 */
public class PushMatchMessage extends AbstractMessage {

	/**
	 * Written only when matchStatus is not 1, and otherwise it keeps its UNKNOWN default.
	 */
	private CancelMatchReason cancelReason = CancelMatchReason.UNKNOWN;// 未匹配的原因
	
	/**
	 * Like cancelReason, it is sent only in the non-1 branch.
	 */
	private Evaluation evaluation = Evaluation.UNKNOWN;// 评价类型
	
	/**
	 * 1 selects the detailed body in getBytes and valueOf, and every other value selects the short
	 * one.
	 */
	private byte matchStatus;// 匹配状态
	
	private short matchNumber;// 匹配号码
	
	private short aboardNumber;// 上车序号
	
	/**
	 * Must be exactly 32 characters when matchStatus is 1, because getBytes throws otherwise and
	 * valueOf reads back 32 bytes.
	 */
	private String callerId;// callerId
	
	private int callerLongitude;// 乘客经度
	
	private int callerLatitude;// 乘客纬度
	
	private short callerAccuracy;// 乘客定位精度
	
	/**
	 * Must be exactly 11 characters when matchStatus is 1, and it is read back as 11 bytes.
	 */
	private String callerPhoneNumber;// 乘客手机号码
	
	private boolean hasGuaranty;// 是否有优质保证
	
	private String callerWebId;// web账号
	
	private boolean isFeeImmediately;// 是否立即收费
	
	/**
	 * Must be set before getBytes when matchStatus is 1, since its value is written without a null
	 * check. The same holds for callType.
	 */
	private OsType osType;// 乘客手机操作系统
	
	private String callerName;// 乘客姓名
	
	private String startStr;// 乘客出发地址
	
	private String destinationStr;//乘客目的地址
	
	private String extInfo;//扩展信息
	
	private CallType callType;// 打车类型
	
	private byte callerCount;// 乘车人数

	/**
	 * On the wire only when callType is VIP.
	 */
	private short fee;// 补贴费用
	
	private int callBeComplainedCount;// 乘客被投诉次数
	
	private int callTotalCount;// 乘客打车总次数
	
	private String orderId;// 推单批次号
	
	/**
	 * Sent as epoch milliseconds, and getBytes fills it with the current time when it is null.
	 */
	private Date serverTime;// 服务器时间
	
	/**
	 * The last field of every message, after orderId in both branches.
	 */
	private short systemReward;// 系统奖励费
	

	public PushMatchMessage() {
		super();
	}

	/**
	 * Always marks the match as successful and copies the caller's id and position from m. Name,
	 * addresses, osType, callType and orderId stay unset and need setting before getBytes.
	 */
	public PushMatchMessage(UpdateTSMessage m, String callerPhoneNumber, short matchNumber, short aboardNumber,
			boolean hasGuaranty, String callerWebId) {
		super();
		this.matchStatus = 1;
		this.matchNumber = matchNumber;
		this.aboardNumber = aboardNumber;
		this.callerId = m.getCallerId();
		this.callerLongitude = m.getCallerLongitude();
		this.callerLatitude = m.getCallerLatitude();
		this.callerAccuracy = m.getCallerAccuracy();
		this.callerPhoneNumber = callerPhoneNumber;
		this.hasGuaranty = hasGuaranty;
		this.callerWebId = callerWebId;
	}

	/**
	 * 呼叫服务器接受乘客后-->推单
	 */
	public PushMatchMessage(MatchCallerRespMessage m, ManualMessage manualMsg, String callerPhoneNumber, short matchNumber, Date serverTime, String callerWebId) {
		matchStatus = m.getMatchStatus();
		callerId = m.getCallerId();
		callerLongitude = m.getCallerLongitude();
		callerLatitude = m.getCallerLatitude();
		callerAccuracy = m.getCallerAccuracy();
		this.callerPhoneNumber = callerPhoneNumber;
		this.matchNumber = m.getMatchNumber();
		this.aboardNumber = m.getAboardNumber();
		this.isFeeImmediately = m.isFeeImmediately();
		// Replaces the matchNumber copied from m above, so the parameter's value is the one kept.
		this.matchNumber = matchNumber;
		this.osType = m.getOsType();
		this.callerName = manualMsg.getCallerName();
		this.startStr = manualMsg.getStartStr();
		this.destinationStr = manualMsg.getDestinationStr();
		this.extInfo = manualMsg.getExtInfo();
		this.callType = manualMsg.getCallType();
		this.callerCount = manualMsg.getCallerCount();
		this.fee = manualMsg.getFee();
		this.hasGuaranty = manualMsg.isHasGuaranty();
		this.callBeComplainedCount = manualMsg.getCallBeComplainedCount();
		this.callTotalCount = manualMsg.getCallTotalCount();
		this.orderId = m.getOrderId();
		this.serverTime = serverTime;
		this.callerWebId = callerWebId;
		this.systemReward = manualMsg.getSystemReward();
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	@Override
	public int getCommand() {
		return 0x4801;
	}

	@Override
	public byte[] getBytes() {
		IoBuffer buf = IoBuffer.allocate(80);
		buf.setAutoExpand(true);// 设置该属性可以自动扩充
		// The fallback time is stored in the field, so getServerTime afterwards returns the same
		// instant that was sent.
		if(serverTime == null){
			serverTime = new Date();
		}
		buf.putLong(serverTime.getTime());
		buf.put(matchStatus);
		// A null web id becomes "", which writes a zero prefix and no bytes, and the field keeps
		// the empty string afterwards.
		callerWebId = StringUtils.defaultString(callerWebId);
		// This prefix counts characters, unlike the UTF-8 fields that count bytes. It matches the
		// written length only while each character encodes to one byte. valueOf reads it as an
		// unsigned byte, 0 to 255.
		buf.put((byte) callerWebId.length());
		buf.put(com.fenbeto.taxioncall.communication.util.StringUtils.getBytesISO88591(callerWebId));
		if (matchStatus == 1) {// 推单成功
			// These checks run after serverTime and callerWebId have been defaulted, so a call
			// that throws still leaves those fields changed.
			if(this.callerId == null || callerId.length() != 32){
				throw new IllegalStateException("The length of callerId must be 32");
			}
			if(this.callerPhoneNumber == null || callerPhoneNumber.length() != 11){
				throw new IllegalStateException("The length of callerPhoneNumber must be 11");
			}
			buf.putShort(matchNumber);
			buf.putShort(aboardNumber);
			buf.put(com.fenbeto.taxioncall.communication.util.StringUtils.getBytesISO88591(callerId));
			callerName = StringUtils.defaultString(callerName);
			// The one-byte prefix round-trips lengths 0 to 255. For example, a name encoding to 6
			// UTF-8 bytes is written as 0x06 followed by those 6 bytes.
			byte[] bs = com.fenbeto.taxioncall.communication.util.StringUtils.getBytesUTF8(callerName, 255);
			buf.put((byte) bs.length);
			buf.put(bs);
			buf.putInt(callerLongitude);
			buf.putInt(callerLatitude);
			buf.putShort(callerAccuracy);
			buf.put(com.fenbeto.taxioncall.communication.util.StringUtils.getBytesISO88591(callerPhoneNumber));
			// 1 when the fee is charged immediately, else 0, and valueOf treats only 1 as true.
			buf.put((byte)(isFeeImmediately?1:0));
			buf.put((byte)osType.getValue());
			buf.put(callType.getByteValue());
			buf.put(callerCount);
			// 当打车类型是VIP的时候
			if (CallType.VIP == callType) {
				// The two fee bytes exist only for VIP calls. valueOf tests the same condition, so
				// changing it on one side shifts every later field.
				buf.putShort(fee);
			}
			// Start, destination and extInfo each become "" when null, and each goes out as a
			// one-byte UTF-8 length followed by the bytes, like callerName.
			startStr = StringUtils.defaultString(startStr);
			bs = com.fenbeto.taxioncall.communication.util.StringUtils.getBytesUTF8(startStr, 255);
			buf.put((byte) bs.length);
			buf.put(bs);
			destinationStr = StringUtils.defaultString(destinationStr);
			bs = com.fenbeto.taxioncall.communication.util.StringUtils.getBytesUTF8(destinationStr, 255);
			buf.put((byte) bs.length);
			buf.put(bs);
			extInfo = StringUtils.defaultString(extInfo);
			bs = com.fenbeto.taxioncall.communication.util.StringUtils.getBytesUTF8(extInfo, 255);
			buf.put((byte) bs.length);
			buf.put(bs);
			buf.put(hasGuaranty == false ? (byte) 0 : (byte) 1);
			// Complaint count, then total call count, four bytes each, end the status-1 body.
			buf.putInt(callBeComplainedCount);
			buf.putInt(callTotalCount);
		} else {
			// Messages whose status is not 1 carry just these two bytes in place of all the caller
			// details.
			buf.put(cancelReason.getByteValue());
			buf.put(evaluation.getByteValue());
		}
		// Unlike callerWebId, the order id prefix is the encoded byte length. A null orderId is
		// sent as a zero prefix and stored back as "".
		orderId = StringUtils.defaultString(orderId);
		byte[] bs = com.fenbeto.taxioncall.communication.util.StringUtils.getBytesISO88591(orderId);
		buf.put((byte) bs.length);
		buf.put(bs);
		buf.putShort(systemReward);
		// flip limits the buffer to what was written, so the returned array holds exactly the
		// message bytes.
		buf.flip();
		bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	@Override
	public void valueOf(IoBuffer b) {
		// Reads fields in the order getBytes writes them, so any change to one method's layout
		// must be made in the other.
		serverTime = new Date(b.getLong());
		matchStatus = b.get();
		// Length bytes are read as unsigned, 0 to 255.
		byte[] bs = new byte[b.get() & 0xFF];
		b.get(bs);
		callerWebId = com.fenbeto.taxioncall.communication.util.StringUtils.newStringISO88591(bs);
		if (matchStatus == 1) {
			matchNumber = b.getShort();
			aboardNumber = b.getShort();
			// Fixed at 32 bytes, matching the length getBytes enforces for callerId.
			bs = new byte[32];
			b.get(bs);
			callerId = com.fenbeto.taxioncall.communication.util.StringUtils.newStringISO88591(bs);
			bs = new byte[b.get() & 0xFF];
			b.get(bs);
			callerName = com.fenbeto.taxioncall.communication.util.StringUtils.newStringUTF8(bs);
			callerLongitude = b.getInt();
			callerLatitude = b.getInt();
			callerAccuracy = b.getShort();
			// Fixed at 11 bytes, matching the enforced phone number length.
			bs = new byte[11];
			b.get(bs);
			callerPhoneNumber = com.fenbeto.taxioncall.communication.util.StringUtils.newStringISO88591(bs);
			isFeeImmediately = b.get() == 1;
			// Both enums are looked up from a single wire byte each.
			osType = OsType.valueOf(b.get());
			callType = CallType.valueOf(b.get());
			callerCount = b.get();
			// 当打车类型是VIP的时候
			if (callType == CallType.VIP) {
				// Read only for VIP, mirroring getBytes, which is why callType has to be decoded
				// before this point.
				fee = b.getShort();
			}
			// Lengths are masked to 0 to 255, so a prefix byte of 0xC8 gives 200, not -56.
			int startStrLength = b.get() & 0xFF;
			bs = new byte[startStrLength];
			b.get(bs);
			startStr = com.fenbeto.taxioncall.communication.util.StringUtils.newStringUTF8(bs);
			int destinationStrLength = b.get() & 0xFF;
			bs = new byte[destinationStrLength];
			b.get(bs);
			destinationStr = com.fenbeto.taxioncall.communication.util.StringUtils.newStringUTF8(bs);
			int extInfoLength = b.get() & 0xFF;
			bs = new byte[extInfoLength];
			b.get(bs);
			extInfo = com.fenbeto.taxioncall.communication.util.StringUtils.newStringUTF8(bs);
			hasGuaranty = b.get() == (byte) 1;
			callBeComplainedCount = b.getInt();
			callTotalCount = b.getInt();
		} else {
			// Short body: these two bytes replace all caller details.
			cancelReason = CancelMatchReason.valueOf(b.get());
			evaluation = Evaluation.valueOf(b.get());
		}
		// orderId and systemReward follow in both branches.
		bs = new byte[b.get() & 0xFF];
		b.get(bs);
		orderId = com.fenbeto.taxioncall.communication.util.StringUtils.newStringISO88591(bs);
		systemReward = b.getShort();
	}

	public Date getServerTime() {
		return serverTime;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getStartStr() {
		return startStr;
	}

	public void setStartStr(String startStr) {
		this.startStr = startStr;
	}

	public String getServerTimeStr() {
		return DateUtils.date2StringBySecond(this.serverTime);
	}

	public void setServerTime(Date serverTime) {
		this.serverTime = serverTime;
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

	public String getCallerWebId() {
		return callerWebId;
	}

	public void setCallerWebId(String callerWebId) {
		this.callerWebId = callerWebId;
	}

	public CallType getCallType() {
		return callType;
	}

	/**
	 * Returns -1 when callType is null, and otherwise the enum's value.
	 */
	public int getCallTypeInt() {
		return callType == null ? -1 : callType.getValue();
	}

	public boolean isHasGuaranty() {
		return hasGuaranty;
	}

	public void setHasGuaranty(boolean hasGuaranty) {
		this.hasGuaranty = hasGuaranty;
	}

	public short getAboardNumber() {
		return aboardNumber;
	}

	public void setAboardNumber(short aboardNumber) {
		this.aboardNumber = aboardNumber;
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

	public short getFee() {
		return fee;
	}

	public void setFee(short fee) {
		this.fee = fee;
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
	
	public byte getMatchStatus() {
		return matchStatus;
	}

	public Evaluation getEvaluation() {
		return evaluation;
	}

	/**
	 * Unlike the osType and callType variants, there is no null check; evaluation starts as
	 * UNKNOWN.
	 */
	public int getEvaluationInt() {
		return evaluation.getValue();
	}

	public void setEvaluation(Evaluation evaluation) {
		this.evaluation = evaluation;
	}

	public void setMatchStatus(byte matchStatus) {
		this.matchStatus = matchStatus;
	}

	public OsType getOsType() {
		return osType;
	}

	/**
	 * Returns -1 when osType is null.
	 */
	public int getOsTypeInt() {
		return osType == null ? -1 : osType.getValue();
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

	public String getCallerPhoneNumber() {
		return callerPhoneNumber;
	}

	public void setCallerPhoneNumber(String callerPhoneNumber) {
		this.callerPhoneNumber = callerPhoneNumber;
	}

	public short getMatchNumber() {
		return matchNumber;
	}

	public void setMatchNumber(short matchNumber) {
		this.matchNumber = matchNumber;
	}

	public short getSystemReward() {
		return systemReward;
	}

	public void setSystemReward(short systemReward) {
		this.systemReward = systemReward;
	}

	public short getCallerAccuracy() {
		return callerAccuracy;
	}

	public void setCallerAccuracy(short callerAccuracy) {
		this.callerAccuracy = callerAccuracy;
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

	public CancelMatchReason getCancelReason() {
		return cancelReason;
	}

	/**
	 * Like getEvaluationInt, this relies on the UNKNOWN default rather than a null check.
	 */
	public int getCancelReasonInt() {
		return cancelReason.getValue();
	}

	public void setCancelReason(CancelMatchReason cancelReason) {
		this.cancelReason = cancelReason;
	}

	public String getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

}
