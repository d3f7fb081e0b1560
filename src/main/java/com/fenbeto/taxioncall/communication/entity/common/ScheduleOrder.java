/*
 * Carries one scheduling order: start and destination positions and names, order type, city,
 * timing, resend settings, reward, distance and identifiers for a caller and an order. It is a
 * mutable serializable bean whose setters store values as given, plus a public clone that gives a
 * shallow copy. Because the copy shares Date objects with the original, mutating useTime,
 * scheduleTime or creationTime in place through Date's own setters shows up in both objects.
 * Replacing a date through this class's setters affects only the object it is called on.
 */
package com.fenbeto.taxioncall.communication.entity.common;

import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.entity.enums.CityEnum;
import com.fenbeto.taxioncall.communication.entity.enums.OrderType;

import java.io.Serializable;
import java.util.Date;

/**
 * 调度单
 */
public class ScheduleOrder implements Serializable, Cloneable {

	/**
	 * Fixed serialization id. Changing it makes previously serialized ScheduleOrder instances fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 4161363641886376938L;

	private String id;

	private int startLongitudeE5;

	private int startLatitudeE5;

	private int desLongitudeE5;

	private int desLatitudeE5;

	private String startPoi;

	private String desPoi;

	private OrderType orderType;

	private int callerCount;

	private Date useTime;

	private String extInfo;

	private CityEnum city;

	private Date scheduleTime;

	private Date creationTime;

	private int systemReward;

	/**
	 * Resend count and frequency are plain ints defaulting to 0. Nothing in this class increments
	 * the count or acts on the frequency.
	 */
	private int reSendCount;

	private int reSendFrequency;

	/**
	 * Defaults to 0 and is only ever set from outside. It is not derived from the start and
	 * destination coordinates here.
	 */
	private int distance;

	private String callerId;

	private String orderId;

	private String nickName;

	private int totalCount;

	/**
	 * Starts null, unlike Order's callType, which defaults to NORMAL.
	 */
	private CallType callType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getStartLongitudeE5() {
		return startLongitudeE5;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setStartLongitudeE5(int startLongitudeE5) {
		this.startLongitudeE5 = startLongitudeE5;
	}

	public int getStartLatitudeE5() {
		return startLatitudeE5;
	}

	public void setStartLatitudeE5(int startLatitudeE5) {
		this.startLatitudeE5 = startLatitudeE5;
	}

	public int getDesLongitudeE5() {
		return desLongitudeE5;
	}

	public void setDesLongitudeE5(int desLongitudeE5) {
		this.desLongitudeE5 = desLongitudeE5;
	}

	public int getDesLatitudeE5() {
		return desLatitudeE5;
	}

	public void setDesLatitudeE5(int desLatitudeE5) {
		this.desLatitudeE5 = desLatitudeE5;
	}

	public String getStartPoi() {
		return startPoi;
	}

	public void setStartPoi(String startPoi) {
		this.startPoi = startPoi;
	}

	public String getDesPoi() {
		return desPoi;
	}

	public void setDesPoi(String desPoi) {
		this.desPoi = desPoi;
	}

	public OrderType getOrderType() {
		return orderType;
	}

	public void setOrderType(OrderType orderType) {
		this.orderType = orderType;
	}

	public int getCallerCount() {
		return callerCount;
	}

	public void setCallerCount(int callerCount) {
		this.callerCount = callerCount;
	}

	public Date getUseTime() {
		return useTime;
	}

	public void setUseTime(Date useTime) {
		this.useTime = useTime;
	}

	public String getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	public CityEnum getCity() {
		return city;
	}

	public void setCity(CityEnum city) {
		this.city = city;
	}

	public Date getScheduleTime() {
		return scheduleTime;
	}

	public void setScheduleTime(Date scheduleTime) {
		this.scheduleTime = scheduleTime;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public int getSystemReward() {
		return systemReward;
	}

	public void setSystemReward(int systemReward) {
		this.systemReward = systemReward;
	}

	public int getReSendCount() {
		return reSendCount;
	}

	public void setReSendCount(int reSendCount) {
		this.reSendCount = reSendCount;
	}

	public int getReSendFrequency() {
		return reSendFrequency;
	}

	public void setReSendFrequency(int reSendFrequency) {
		this.reSendFrequency = reSendFrequency;
	}

	public String getCallerId() {
		return callerId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public CallType getCallType() {
		return callType;
	}

	public void setCallType(CallType callType) {
		this.callType = callType;
	}

	@Override
	public Object clone() {
		Object o = null;
		try {
			o = (ScheduleOrder) super.clone();// Object 中的clone()识别出你要复制的是哪一个对象。
		} catch (CloneNotSupportedException e) {
			// this class implements Cloneable, so it is not thrown
		}
		// o stays null only on the exception path; otherwise it holds the new shallow copy.
		return o;
	}

}
