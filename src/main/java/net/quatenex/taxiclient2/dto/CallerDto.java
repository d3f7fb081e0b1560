/*
 * Holds one caller's match request: order and caller identity, counts, fees, start and destination
 * text, extra info and the caller's position. Most fields are final and fixed by the constructor;
 * only distance, destination, the position and the address-hiding flag change afterwards.
 * Distance, destination and position are accessed through methods synchronized on the instance, so
 * a value written on one thread is visible to readers on another, while the flag is volatile
 * instead. The copy constructor produces an instance with its own Destination object.
 */
package net.quatenex.taxiclient2.dto;

import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.entity.enums.OsType;

import java.io.Serializable;
import java.util.Date;

import net.quatenex.taxiclient2.socket.TaxiModel;

/**
 * 乘客dto。
 *
 */
public class CallerDto implements Serializable {

    private static final long serialVersionUID = -1158069937364813423L;
    private final String orderId;
    private final Date matchStartTime;
    private final String callerId;
    private final String callerWebId;
    private final String callerName;
    private final short matchNumber;
    private final short aboardNumber;
    // 匹配费
    private final short callFee;
    private final String matchedCallerPhoneNumber;
    private final String startStr;
    private final String destinationStr;
    private final String extInfo;
    private final boolean isFeeImmediately;
    private final OsType osType;
    private final CallType callType;
    private final byte callerCount;
    private final boolean hasGuaranty;
    private final int callTotalCount;
    private final int callBeComplainedCount;
    private final int systemReward;

    // 初始为-1，距离算出后再设置
    private int distance = -1;
    // 目的地可在之后更新
    private Destination destination;
    private final TaxiModel taxiDto;
    /**
     * Set from the constructor's latitude and longitude arguments as given, with no scaling, and
     * replaced together by updateLatLng.
     */
    private int latitudeE6;
    private int longitudeE6;
    // 是否隐藏第二次地址
    private volatile boolean hideSecondlyAddress = true;

    /**
     * callBeComplainedCount comes before callTotalCount in this list, the reverse of the field
     * order, and both are int, so passing them swapped still compiles. destination starts null and
     * hideSecondlyAddress starts true; taxiDto is kept as the reference passed in.
     */
    public CallerDto(String orderId, Date matchStartTime, TaxiModel taxiDto, String callerId, String callerWebId,
                     String callerName,
                     short matchNumber, short aboardNumber, String matchedCallerPhoneNumber,
                     int latitude, int longitude,
                     boolean isFeeImmediately, OsType osType, CallType callType, byte callerCount, short callFee,
                     String startStr, String destinationStr, String extInfo,
                     boolean hasGuaranty, int callBeComplainedCount, int callTotalCount, int systemReward) {
        this.orderId = orderId;
        this.matchStartTime = matchStartTime;
        this.taxiDto = taxiDto;
        this.callerId = callerId;
        this.callerWebId = callerWebId;
        this.callerName = callerName;
        this.matchNumber = matchNumber;
        this.aboardNumber = aboardNumber;
        this.matchedCallerPhoneNumber = matchedCallerPhoneNumber;
        this.isFeeImmediately = isFeeImmediately;
        this.latitudeE6 = latitude;
        this.longitudeE6 = longitude;
        this.distance = -1;
        this.osType = osType;
        this.callType = callType;
        this.callerCount = callerCount;
        this.callFee = callFee;
        this.startStr = startStr;
        this.destinationStr = destinationStr;
        this.extInfo = extInfo;
        this.hasGuaranty = hasGuaranty;
        this.callBeComplainedCount = callBeComplainedCount;
        this.callTotalCount = callTotalCount;
        this.systemReward = systemReward;
    }

    /**
     * Copies every field except hideSecondlyAddress, so the copy always starts with true there
     * whatever the source held. Dates, strings and taxiDto are shared references, while
     * destination is rebuilt as a new Destination.
     */
    public CallerDto(CallerDto dto) {
        this.orderId = dto.orderId;
        this.matchStartTime = dto.matchStartTime;
        this.callerId = dto.callerId;
        this.callerWebId = dto.callerWebId;
        this.callerName = dto.callerName;
        this.matchNumber = dto.matchNumber;
        this.aboardNumber = dto.aboardNumber;
        this.matchedCallerPhoneNumber = dto.matchedCallerPhoneNumber;
        this.distance = dto.distance;
        // Skipped for a null destination, since the Destination copy constructor reads fields of
        // its argument and would throw on null.
        if (dto.destination != null) {
            this.destination = new Destination(dto.destination);
        }
        this.isFeeImmediately = dto.isFeeImmediately;
        this.taxiDto = dto.taxiDto;
        this.osType = dto.osType;
        this.callType = dto.callType;
        this.callerCount = dto.callerCount;
        this.callFee = dto.callFee;
        this.startStr = dto.startStr;
        this.destinationStr = dto.destinationStr;
        this.extInfo = dto.extInfo;
        this.latitudeE6 = dto.latitudeE6;
        this.longitudeE6 = dto.longitudeE6;
        this.hasGuaranty = dto.hasGuaranty;
        this.callBeComplainedCount = dto.callBeComplainedCount;
        this.callTotalCount = dto.callTotalCount;
        this.systemReward = dto.systemReward;
    }

    /**
     * Writes both coordinates under one lock, so they change together with respect to the other
     * synchronized methods; a reader calling getLatitudeE6 and then getLongitudeE6 takes the lock
     * twice and can still observe an update between the two calls.
     */
    public synchronized void updateLatLng(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public OsType getOsType() {
        return osType;
    }

    public short getAboardNumber() {
        return aboardNumber;
    }

    public int getSystemReward() {
        return systemReward;
    }

    public boolean isHasGuaranty() {
        return hasGuaranty;
    }

    public String getCallerId() {
        return callerId;
    }

    public String getCallerWebId() {
        return callerWebId;
    }

    public Date getMatchStartTime() {
        return matchStartTime;
    }

    /**
     * Stays -1 until setDistance stores a computed value, so callers can tell an uncomputed
     * distance apart from 0.
     */
    public synchronized int getDistance() {
        return distance;
    }

    public synchronized void setDistance(int distance) {
        this.distance = distance;
    }

    public synchronized short getMatchNumber() {
        return matchNumber;
    }

    public synchronized String getMatchedCallerPhoneNumber() {
        return matchedCallerPhoneNumber;
    }

    /**
     * Null until setDestination is called, unless this object was copied from one that already had
     * a destination.
     */
    public synchronized Destination getDestination() {
        return destination;
    }

    /**
     * Only the reference is replaced; Destination's fields are final, so the stored point cannot
     * change afterwards except by another call here.
     */
    public synchronized void setDestination(Destination destination) {
        this.destination = destination;
    }

    public synchronized boolean isFeeImmediately() {
        return isFeeImmediately;
    }

    public synchronized int getLatitudeE6() {
        return latitudeE6;
    }

    public synchronized int getLongitudeE6() {
        return longitudeE6;
    }

    public String getCallerName() {
        return callerName;
    }

    public CallType getCallType() {
        return callType;
    }

    public byte getCallerCount() {
        return callerCount;
    }

    public String getDestinationStr() {
        return destinationStr;
    }

    public String getStartStr() {
        return startStr;
    }

    public String getOrderId() {
        return orderId;
    }

    public short getCallFee() {
        return callFee;
    }

    public int getCallBeComplainedCount() {
        return callBeComplainedCount;
    }

    public int getCallTotalCount() {
        return callTotalCount;
    }

    public String getExtInfo() {
        return extInfo;
    }

    /**
     * Volatile rather than synchronized: a single boolean needs only visibility, so reads and
     * writes here never wait on the instance lock.
     */
    public boolean isHideSecondlyAddress() {
        return hideSecondlyAddress;
    }

    public void setHideSecondlyAddress(boolean hideSecondlyAddress) {
        this.hideSecondlyAddress = hideSecondlyAddress;
    }
}
