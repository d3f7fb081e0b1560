/*
 * Represents one taxi order as a binary message and converts it to and from the project's other
 * order types. getBytes writes the fields into an auto-expanding MINA IoBuffer, and valueOf reads
 * them back in the same order, so the two must change together; systemReward and reSendCount are
 * not part of that wire form. toM6702 and toOrder turn the raw bytes and ints into enums, a Date
 * and a computed score. initFromScheduleOrder fills a message from a ScheduleOrder and uses random
 * values wherever the schedule lacks a name, order id or count.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.annotation.JsonIgnore;
import com.fenbeto.taxioncall.communication.entity.common.Order;
import com.fenbeto.taxioncall.communication.entity.common.ScheduleOrder;
import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.entity.enums.CityEnum;
import com.fenbeto.taxioncall.communication.entity.enums.OrderFrom;
import com.fenbeto.taxioncall.communication.entity.enums.OsType;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.IoBufferUtils;
import com.fenbeto.taxioncall.communication.util.ScoreUtils;
import com.fenbeto.taxioncall.communication.util.StringUtils;
import com.fenbeto.taxioncall.communication.util.UUIDUtils;

import java.util.Date;

import net.quatenex.keel.util.RandomUtils;

import org.apache.commons.codec.binary.Base64;
import org.apache.mina.core.buffer.IoBuffer;

/**
 * Implements Cloneable so that clone below can use super.clone.
 */
public class CcOrderMessage extends AbstractMessage implements Cloneable {

	private String orderId;
	/**
	 * 乘客id
	 */
	private String callerId;
	/**
	 * 乘客姓名
	 */
	private String callerName;
	/**
	 * 乘客手机号
	 */
	private String callerPhoneNumber;
	/**
	 * 用户操作系统
	 */
	private byte osType;
	/**
	 * 进行的是哪种Call乘
	 */
	private byte callType;

	/**
	 * 乘车人数
	 */
	private byte callerCount;
	/**
	 * 乘客上车地点经度
	 */
	private int callerLongitude;
	/**
	 * 乘客上车地点纬度
	 */
	private int callerLatitude;
	/**
	 * 乘客上车地点字符串
	 */
	private String startStr;
	/**
	 * 目的地经度
	 */
	private int destinationLongitude;
	/**
	 * 目的地纬度
	 */
	private int destinationLatitude;
	/**
	 * 目的地字符串
	 */
	private String destinationStr;
	/**
	 * 扩展信息
	 */
	private String extInfo;
	/**
	 * 被投诉次数
	 */
	private int callBeComplainedCount;

	/**
	 * 总次数
	 */
	private int callTotalCount;

	/**
	 * 用车时间
	 */
	private long useTime;

	/**
	 * 订单城市
	 */
	private int city;

	/**
	 * 此订单的虚拟车牌号
	 */
	private String virtualPlateNumber;
	/**
	 * 订单来源
	 */
	private OrderFrom orderFrom;

	/**
	 * 额外的奖励金额
	 */
	private short systemReward;

	/**
	 * 录音ID
	 */
	private String audioId;
	/**
	 * 本条订单推送次数
	 */
	private int reSendCount;
	/**
	 * 录音内容 Base64
	 */
	private String audioBody;

	/**
	 * systemReward and reSendCount are not written, so an order rebuilt through valueOf has both
	 * set to 0.
	 */
	@Override
	@JsonIgnore
	public byte[] getBytes() {
		// The buffer starts at 10 bytes and grows through auto-expand. The fixed-width fields
		// alone take 40 bytes: three bytes, seven ints, one long and the orderFrom byte.
		IoBuffer buffer = IoBuffer.allocate(10);
		buffer.setAutoExpand(true);
		IoBufferUtils.putStringISO88591WithLength32(buffer, orderId);
		IoBufferUtils.putStringISO88591WithLength32(buffer, callerId);
		IoBufferUtils.putStringUTF8WithLengthInByte(buffer, callerName);
		IoBufferUtils.putStringUTF8WithLengthInByte(buffer, callerPhoneNumber);
		buffer.put(osType);
		buffer.put(callType);
		buffer.put(callerCount);
		buffer.putInt(callerLongitude);
		buffer.putInt(callerLatitude);
		IoBufferUtils.putStringUTF8WithLengthInShort(buffer, startStr);
		buffer.putInt(destinationLongitude);
		buffer.putInt(destinationLatitude);
		IoBufferUtils.putStringUTF8WithLengthInShort(buffer, destinationStr);
		IoBufferUtils.putStringUTF8WithLengthInByte(buffer, extInfo);
		buffer.putInt(callBeComplainedCount);
		buffer.putInt(callTotalCount);
		buffer.putLong(useTime);
		buffer.putInt(city);
		// orderFrom must be set before encoding, because a null value throws NullPointerException
		// on this call.
		buffer.put(orderFrom.getByteValue());
		IoBufferUtils.putStringUTF8WithLengthInByte(buffer, audioId);
		// audioBody is the only field written with the int-length UTF-8 helper. The other UTF-8
		// strings use the byte-length or short-length helpers, and valueOf must use the same
		// variant at each position.
		IoBufferUtils.putStringUTF8WithLengthInInt(buffer, audioBody);
		IoBufferUtils.putStringUTF8WithLengthInByte(buffer, virtualPlateNumber);
		buffer.flip();
		byte[] ret = new byte[buffer.remaining()];
		buffer.get(ret);
		return ret;
	}

	@Override
	public void valueOf(IoBuffer byteBuffer) {
		// Mirrors getBytes field by field. orderFrom is rebuilt through OrderFrom.valueOf from the
		// single byte that getByteValue wrote.
		this.orderId = IoBufferUtils.getStringISO88591WithLength32(byteBuffer);
		this.callerId = IoBufferUtils.getStringISO88591WithLength32(byteBuffer);
		this.callerName = IoBufferUtils.getStringUTF8WithLengthInByte(byteBuffer);
		this.callerPhoneNumber = IoBufferUtils.getStringUTF8WithLengthInByte(byteBuffer);
		this.osType = byteBuffer.get();
		this.callType = byteBuffer.get();
		this.callerCount = byteBuffer.get();
		this.callerLongitude = byteBuffer.getInt();
		this.callerLatitude = byteBuffer.getInt();
		this.startStr = IoBufferUtils.getStringUTF8WithLengthInShort(byteBuffer);
		this.destinationLongitude = byteBuffer.getInt();
		this.destinationLatitude = byteBuffer.getInt();
		this.destinationStr = IoBufferUtils.getStringUTF8WithLengthInShort(byteBuffer);
		this.extInfo = IoBufferUtils.getStringUTF8WithLengthInByte(byteBuffer);
		this.callBeComplainedCount = byteBuffer.getInt();
		this.callTotalCount = byteBuffer.getInt();
		this.useTime = byteBuffer.getLong();
		this.city = byteBuffer.getInt();
		this.orderFrom = OrderFrom.valueOf(byteBuffer.get());
		this.audioId = IoBufferUtils.getStringUTF8WithLengthInByte(byteBuffer);
		this.audioBody = IoBufferUtils.getStringUTF8WithLengthInInt(byteBuffer);
		this.virtualPlateNumber = IoBufferUtils.getStringUTF8WithLengthInByte(byteBuffer);
	}

	@Override
	public int getCommand() {
		// The same fixed command code is returned for every instance of this message.
		return 0x6701;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCallerId() {
		return callerId;
	}

	public short getSystemReward() {
		return systemReward;
	}

	public void setSystemReward(short systemReward) {
		this.systemReward = systemReward;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	public String getCallerName() {
		return callerName;
	}

	public void setCallerName(String callerName) {
		this.callerName = callerName;
	}

	public String getCallerPhoneNumber() {
		return callerPhoneNumber;
	}

	public void setCallerPhoneNumber(String callerPhoneNumber) {
		this.callerPhoneNumber = callerPhoneNumber;
	}

	public byte getOsType() {
		return osType;
	}

	public void setOsType(byte osType) {
		this.osType = osType;
	}

	public byte getCallerCount() {
		return callerCount;
	}

	public void setCallerCount(byte callerCount) {
		this.callerCount = callerCount;
	}

	public String getStartStr() {
		return startStr;
	}

	public void setStartStr(String startStr) {
		this.startStr = startStr;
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

	public long getUseTime() {
		return useTime;
	}

	public void setUseTime(long useTime) {
		this.useTime = useTime;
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

	public String getVirtualPlateNumber() {
		return virtualPlateNumber;
	}

	public void setVirtualPlateNumber(String virtualPlateNumber) {
		this.virtualPlateNumber = virtualPlateNumber;
	}

	public int getCity() {
		return city;
	}

	public void setCity(int city) {
		this.city = city;
	}

	public OrderFrom getOrderFrom() {
		return orderFrom;
	}

	public void setOrderFrom(OrderFrom orderFrom) {
		this.orderFrom = orderFrom;
	}

	public byte getCallType() {
		return callType;
	}

	public void setCallType(byte callType) {
		this.callType = callType;
	}

	public String getAudioId() {
		return audioId;
	}

	public void setAudioId(String audioId) {
		this.audioId = audioId;
	}

	public String getAudioBody() {
		return audioBody;
	}

	public void setAudioBody(String audioBody) {
		this.audioBody = audioBody;
	}

	public int getReSendCount() {
		return reSendCount;
	}

	public void setReSendCount(int reSendCount) {
		this.reSendCount = reSendCount;
	}

	/**
	 * Relies on super.clone. If that throws CloneNotSupportedException, the exception is swallowed
	 * and null is returned, so callers must check the result before casting it.
	 */
	@Override
	public Object clone() {
		Object obj = null;
		try {
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return obj;
	}

	/**
	 * Builds an OrderMessage. Along the way, callType, osType and city become CallType, OsType and
	 * CityEnum, and the useTime value in milliseconds becomes a Date.
	 */
	public OrderMessage toM6702() {
		OrderMessage orderMessage = new OrderMessage();
		orderMessage.setOrderId(orderId);
		orderMessage.setCallBeComplainedCount(callBeComplainedCount);
		orderMessage.setCallerCount(callerCount);
		orderMessage.setCallType(CallType.valueOf(callType));
		orderMessage.setCallerId(callerId);
		orderMessage.setCallerName(callerName);
		orderMessage.setCallTotalCount(callTotalCount);
		orderMessage.setDestinationStr(destinationStr);
		orderMessage.setDestinationLongitude(destinationLongitude);
		orderMessage.setDestinationLatitude(destinationLatitude);
		orderMessage.setExtInfo(extInfo);
		orderMessage.setStartStr(startStr);
		orderMessage.setCallerLongitude(callerLongitude);
		orderMessage.setCallerLatitude(callerLatitude);
		orderMessage.setUseTime(new Date(useTime));
		orderMessage.setOsType(OsType.valueOf(osType));
		orderMessage.setCity(CityEnum.valueOf(city));
		// Either condition alone gives an empty voice array. For example, an audioId of "-" yields
		// zero bytes even when audioBody is not empty.
		if("-".equals(audioId) || StringUtils.isEmpty(audioBody)){
			orderMessage.setDestinationVoice(new byte[0]);
		} else {
			// Otherwise audioBody is treated as Base64 text and decoded into the voice bytes.
			byte[] bytes = Base64.decodeBase64(audioBody);
			orderMessage.setDestinationVoice(bytes);
		}
		orderMessage.setSystemReward(systemReward);
		// The score is computed from the pickup and destination coordinates, the call type and
		// systemReward, then cast to short. toOrder uses the same call, so both objects get the
		// same score.
		orderMessage.setScore((short) ScoreUtils.getScore(callerLongitude, callerLatitude, destinationLongitude, destinationLatitude, CallType.valueOf(callType), systemReward));
		return orderMessage;
	}

	/**
	 * Builds an Order in which isGroup and isCorpse come from the arguments, while immediately and
	 * delete are always false.
	 */
	public Order toOrder(boolean isGroup, boolean isCorpse) {
		Order order = new Order();
		order.setId(orderId);
		order.setCallerCount(callerCount);
		order.setCallType(CallType.valueOf(callType));
		order.setCallerId(callerId);
		order.setCallerOsType(OsType.valueOf(osType));
		// The message carries no other id for the caller, so the caller's id is also its web id.
		order.setCallerWebId(callerId);
		order.setDestinationStr(destinationStr);
		// The coordinate ints are passed unchanged to the E5 setters, so they must already be in
		// the form those setters expect.
		order.setDestinationLongitudeE5(destinationLongitude);
		order.setDestinationLatitudeE5(destinationLatitude);
		order.setExtInfo(extInfo);
		order.setStartStr(startStr);
		order.setCallerLongitudeE5(callerLongitude);
		order.setCallerLatitudeE5(callerLatitude);
		order.setUseTime(new Date(useTime));
		order.setCallerName(callerName);
		order.setCallerPhoneNumber(callerPhoneNumber);
		order.setImmediately(false);
		order.setGroup(isGroup);
		order.setCorpse(isCorpse);
		order.setOrderFrom(orderFrom);
		order.setSystemReward(systemReward);
		order.setScore((short) ScoreUtils.getScore(callerLongitude, callerLatitude, destinationLongitude, destinationLatitude, CallType.valueOf(callType), systemReward));
		order.setDelete(false);
		return order;
	}

	/**
	 * Overwrites every wire field and reSendCount from the ScheduleOrder plus the given caller id.
	 * An empty schedule order id gets a new UUIDUtils id, and an empty nickname becomes
	 * RandomUtils.getRandomNum(4).
	 */
	public void initFromScheduleOrder(String callerId, ScheduleOrder scheduleOrder) {
		orderId = StringUtils.isEmpty(scheduleOrder.getOrderId()) ? UUIDUtils.createId() : scheduleOrder.getOrderId();
		this.callerId = callerId;
		callerName = StringUtils.isEmpty(scheduleOrder.getNickName()) ? RandomUtils.getRandomNum(4) : scheduleOrder.getNickName();
		// The phone number is always the text "13" followed by RandomUtils.getRandomNum(9); the
		// schedule supplies no phone number here.
		callerPhoneNumber = "13" + RandomUtils.getRandomNum(9);
		osType = (byte) OsType.UNKNOWN.getValue();
		// getCallType(), getUseTime() and getCity() are dereferenced directly, so each must be
		// non-null or this method throws NullPointerException.
		callType = scheduleOrder.getCallType().getByteValue();
		// Narrowing to byte keeps only the low 8 bits, so a caller count of 300 would become 44.
		callerCount = (byte) scheduleOrder.getCallerCount();
		callerLongitude = scheduleOrder.getStartLongitudeE5();
		callerLatitude = scheduleOrder.getStartLatitudeE5();
		startStr = scheduleOrder.getStartPoi();
		destinationLongitude = scheduleOrder.getDesLongitudeE5();
		destinationLatitude = scheduleOrder.getDesLatitudeE5();
		destinationStr = scheduleOrder.getDesPoi();
		extInfo = scheduleOrder.getExtInfo();
		// The complaint count always starts at 0 for a scheduled order.
		callBeComplainedCount = 0;
		// A stored total of 0 is replaced by RandomUtils.getRandomInt(0, 20); any other value is
		// kept as it is.
		callTotalCount = scheduleOrder.getTotalCount() == 0 ? RandomUtils.getRandomInt(0, 20) : scheduleOrder.getTotalCount();
		useTime = scheduleOrder.getUseTime().getTime();
		city = scheduleOrder.getCity().getValue();
		orderFrom = OrderFrom.SCHEDULE;
		// The virtual plate is the city's prefix from toPlateNumber, then "T**", then two random
		// digits from getRandomNum(2).
		virtualPlateNumber = scheduleOrder.getCity().toPlateNumber() + "T**" + RandomUtils.getRandomNum(2);
		// Narrowing to short keeps only the low 16 bits, so a reward of 70000 would become 4464.
		systemReward = (short) scheduleOrder.getSystemReward();
		// reSendCount is set here but is not part of the wire format, so it survives clone but not
		// a getBytes and valueOf round trip.
		reSendCount = scheduleOrder.getReSendCount();
	}
}
