/*
 * Holds a caller's taxi match request. getBytes and valueOf write and read it as one binary record
 * whose field order is fixed, and the to* methods copy its fields into other messages: a
 * nearby-taxi query and its responses, a geo-server entry, a match request and an Order.
 * initFromScheduleOrder fills an instance from a ScheduleOrder so the same conversions can run for
 * scheduled orders. systemReward and reSendCount never go on the wire. They still feed the score
 * and the built messages, so they have to be set again after decoding.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.annotation.JsonIgnore;
import com.fenbeto.taxioncall.communication.entity.QueryTaxi;
import com.fenbeto.taxioncall.communication.entity.common.Order;
import com.fenbeto.taxioncall.communication.entity.common.ScheduleOrder;
import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.entity.enums.CityEnum;
import com.fenbeto.taxioncall.communication.entity.enums.OrderFrom;
import com.fenbeto.taxioncall.communication.entity.enums.OsType;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.message.common.resp.CallerFindNearbyTaxisRespMessage;
import com.fenbeto.taxioncall.communication.util.IoBufferUtils;
import com.fenbeto.taxioncall.communication.util.ScoreUtils;
import com.fenbeto.taxioncall.communication.util.StringUtils;
import com.fenbeto.taxioncall.communication.util.UUIDUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.keel.util.RandomUtils;

import org.apache.commons.codec.binary.Base64;
import org.apache.mina.core.buffer.IoBuffer;

public class CcRequestMatchMessage extends AbstractMessage {
    private String callerId;
    private String virtualPlateNumber;
    /** E5 format */
    private int callerLongitude;
    /** E5 format */
    private int callerLatitude;
    private String address;
    private short searchScope1;
    private short searchScope2;
    private short uptoN;
    /** E5 format */
    private int desLongitude;
    /** E5 format */
    private int desLatitude;
    private String destinationStr;
    private byte isFeeImmediately;
    private byte osType;
    private byte callType;
    private byte callerCount;
    private short fee;
    /**
     * Not written by getBytes or read by valueOf, so a decoded instance holds 0 until it is set
     * again, and that 0 then flows into every score computed here.
     */
    private short systemReward;
    private String audioId;
    private String audioBody;
    private boolean hasGuaranty;
    private int beComplainedCount;
    private int totalCount;
    private String extInfo;
    private OrderFrom orderFrom;
    private String orderId;
    /**
     * Sent as a raw int and turned into a CityEnum only in toM3701.
     */
    private int city;
    /**
     * Like systemReward, held only in memory; initFromScheduleOrder copies it from the schedule
     * order.
     */
    private int reSendCount;// 重发次数

    @Override
    public int getCommand() {
        return 0x5102;
    }

    @Override
    @JsonIgnore
    public byte[] getBytes() {
        // Starts at 10 bytes and auto-expands, since the variable-length strings decide the final
        // size.
        IoBuffer buf = IoBuffer.allocate(10);
        buf.setAutoExpand(true);
        // The order of these writes is the wire layout and must match the read order in valueOf.
        // Adding, removing or moving a field on one side only shifts every field after it.
        IoBufferUtils.putStringISO88591WithLength32(buf, orderId);
        IoBufferUtils.putStringISO88591WithLength32(buf, callerId);
        buf.putInt(callerLongitude);
        buf.putInt(callerLatitude);
        // Each string goes through its own helper (short, byte or int length; UTF-8 or
        // ISO-8859-1), and valueOf must call the matching reader for each one.
        IoBufferUtils.putStringUTF8WithLengthInShort(buf, address);
        buf.putShort(searchScope1);
        buf.putShort(searchScope2);
        buf.putShort(uptoN);
        buf.putInt(desLongitude);
        buf.putInt(desLatitude);
        IoBufferUtils.putStringUTF8WithLengthInShort(buf, destinationStr);
        buf.put(isFeeImmediately);
        buf.put(osType);
        buf.put(callType);
        buf.put(callerCount);
        buf.putShort(fee);
        IoBufferUtils.putStringUTF8WithLengthInByte(buf, audioId);
        IoBufferUtils.putStringUTF8WithLengthInInt(buf, audioBody);
        // hasGuaranty goes out as the byte 1 for true and 0 for false.
        buf.put(hasGuaranty ? (byte) 1 : (byte) 0);
        buf.putInt(beComplainedCount);
        buf.putInt(totalCount);
        IoBufferUtils.putStringUTF8WithLengthInByte(buf, extInfo);
        // orderFrom must be set before encoding, because its byte value is read straight from it.
        buf.put(orderFrom.getByteValue());
        IoBufferUtils.putStringUTF8WithLengthInByte(buf, virtualPlateNumber);
        buf.putInt(city);
        buf.flip();
        byte[] bs = new byte[buf.remaining()];
        buf.get(bs);
        return bs;
    }

    @Override
    public void valueOf(IoBuffer buf) {
        // Reads in exactly the order getBytes writes. Each read advances the buffer position, so
        // one read out of place corrupts every field after it.
        this.orderId = IoBufferUtils.getStringISO88591WithLength32(buf);
        this.callerId = IoBufferUtils.getStringISO88591WithLength32(buf);
        this.callerLongitude = buf.getInt();
        this.callerLatitude = buf.getInt();
        this.address = IoBufferUtils.getStringUTF8WithLengthInShort(buf);
        searchScope1 = buf.getShort();
        searchScope2 = buf.getShort();
        uptoN = buf.getShort();
        desLongitude = buf.getInt();
        desLatitude = buf.getInt();
        destinationStr = IoBufferUtils.getStringUTF8WithLengthInShort(buf);
        isFeeImmediately = buf.get();
        osType = buf.get();
        callType = buf.get();
        callerCount = buf.get();
        fee = buf.getShort();
        audioId = IoBufferUtils.getStringUTF8WithLengthInByte(buf);
        audioBody = IoBufferUtils.getStringUTF8WithLengthInInt(buf);
        // Only the byte 1 gives true; 0 and any other value give false.
        hasGuaranty = buf.get() == (byte) 1 ? true : false;
        beComplainedCount = buf.getInt();
        totalCount = buf.getInt();
        extInfo = IoBufferUtils.getStringUTF8WithLengthInByte(buf);
        // OrderFrom.valueOf turns the byte back into the enum, the inverse of getByteValue used
        // when writing.
        orderFrom = OrderFrom.valueOf(buf.get());
        virtualPlateNumber = IoBufferUtils.getStringUTF8WithLengthInByte(buf);
        city = buf.getInt();
    }

    public short getSystemReward() {
        return systemReward;
    }

    public void setSystemReward(short systemReward) {
        this.systemReward = systemReward;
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

    public int getDesLongitude() {
        return desLongitude;
    }

    public void setDesLongitude(int desLongitude) {
        this.desLongitude = desLongitude;
    }

    public int getDesLatitude() {
        return desLatitude;
    }

    public void setDesLatitude(int desLatitude) {
        this.desLatitude = desLatitude;
    }

    public byte getIsFeeImmediately() {
        return isFeeImmediately;
    }

    public void setIsFeeImmediately(byte isFeeImmediately) {
        this.isFeeImmediately = isFeeImmediately;
    }

    public byte getCallType() {
        return callType;
    }

    public void setCallType(byte callType) {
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

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public byte getOsType() {
        return osType;
    }

    public void setOsType(byte osType) {
        this.osType = osType;
    }

    public String getAudioBody() {
        return audioBody;
    }

    public void setAudioBody(String audioBody) {
        this.audioBody = audioBody;
    }

    public boolean isHasGuaranty() {
        return hasGuaranty;
    }

    public void setHasGuaranty(boolean hasGuaranty) {
        this.hasGuaranty = hasGuaranty;
    }

    public int getBeComplainedCount() {
        return beComplainedCount;
    }

    public void setBeComplainedCount(int beComplainedCount) {
        this.beComplainedCount = beComplainedCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getDestinationStr() {
        return destinationStr;
    }

    public void setDestinationStr(String destinationStr) {
        this.destinationStr = destinationStr;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public OrderFrom getOrderFrom() {
        return orderFrom;
    }

    public void setOrderFrom(OrderFrom orderFrom) {
        this.orderFrom = orderFrom;
    }

    public int getCity() {
        return city;
    }

    public void setCity(int city) {
        this.city = city;
    }

    /**
     * Copies the search fields into a nearby-taxi query. The cause is fixed at 1 and the callType
     * byte becomes a CallType through CallType.valueOf.
     */
    public CallerFindNearbyTaxisMessage toM2002() {
        CallerFindNearbyTaxisMessage m = new CallerFindNearbyTaxisMessage();
        m.setCallerId(callerId);
        m.setCallerLatitude(callerLatitude);
        m.setCallerLongitude(callerLongitude);
        m.setSearchScope1(searchScope1);
        m.setSearchScope2(searchScope2);
        m.setUptoN(uptoN);
        m.setCause((byte) 1);
        m.setCallType(CallType.valueOf(callType));
        m.setCallerCount(callerCount);
        return m;
    }

    /**
     * Builds the geo-server entry for this caller. Accuracy is fixed at 0, and the geo index
     * server id is the constant "tcgi01  " with its two trailing spaces kept.
     */
    public CallerAddToGeoServerMessage toM4601(String callerName) {
        CallerAddToGeoServerMessage m = new CallerAddToGeoServerMessage();
        m.setOrderId(orderId);
        m.setCallerId(callerId);
        m.setCallerName(callerName);
        m.setCallerLongitude(callerLongitude);
        m.setCallerLatitude(callerLatitude);
        m.setHasGuaranty(hasGuaranty);
        m.setCallBeComplainedCount(beComplainedCount);
        m.setCallTotalCount(totalCount);
        m.setCallerAccuracy((short) 0);
        m.setCallerGeoIndexServerId("tcgi01  ");
        m.setOsType(OsType.valueOf(osType));
        m.setCallType(CallType.valueOf(callType));
        m.setStartStr(address);
        m.setDestinationStr(destinationStr);
        m.setExtInfo(extInfo);
        m.setCallerCount(callerCount);
        m.setCallType(CallType.valueOf(callType));
        // Audio is decoded from Base64 only when audioId is not "-" and StringUtils.isEmpty
        // reports audioBody as not empty. Otherwise an empty array is set, so the destination
        // voice is always given a value.
        if (!"-".equals(audioId)
                && !StringUtils.isEmpty(audioBody)) {
            byte[] voice = Base64.decodeBase64(audioBody);
            m.setDestinationVoice(voice);
        } else {
            m.setDestinationVoice(new byte[0]);
        }
        m.setSystemReward(systemReward);
        // The score comes from start and destination coordinates, call type and systemReward. It
        // is then narrowed to short, so a result outside the short range does not keep its value.
        m.setScore((short) ScoreUtils.getScore(callerLongitude, callerLatitude,
                desLongitude, desLatitude, CallType.valueOf(callType),
                systemReward));
        return m;
    }

    /**
     * Builds an automatic match request (handMatch false). Unlike toM4601 it also carries the
     * fee-immediately flag and the city, which CityEnum.valueOf looks up from the stored int.
     */
    public MatchFromCallerMessage toM3701(String callerName) {
        MatchFromCallerMessage m = new MatchFromCallerMessage();
        m.setOrderId(orderId);
        m.setCallerAccuracy((short) 0);
        m.setCallerId(callerId);
        m.setHandMatch(false);
        m.setCallerName(callerName);
        m.setCallerLatitude(callerLatitude);
        m.setCallerLongitude(callerLongitude);
        m.setHasGuaranty(hasGuaranty);
        m.setCallBeComplainedCount(beComplainedCount);
        m.setCallTotalCount(totalCount);
        // As with hasGuaranty, only the byte 1 means fee-immediately; every other value means
        // false.
        m.setFeeImmediately(isFeeImmediately == (byte) 1 ? true : false);
        m.setCallType(CallType.valueOf(callType));
        m.setOsType(OsType.valueOf(osType));
        m.setStartStr(address);
        m.setDestinationStr(destinationStr);
        m.setExtInfo(extInfo);
        m.setCallerCount(callerCount);
        m.setCallType(CallType.valueOf(callType));
        // Same audio rule as in toM4601: Base64 is decoded only when audioId is not "-" and
        // audioBody is not empty, otherwise an empty array is set.
        if (!"-".equals(audioId)
                && !StringUtils.isEmpty(audioBody)) {
            byte[] voice = Base64.decodeBase64(audioBody);
            m.setDestinationVoice(voice);
        } else {
            m.setDestinationVoice(new byte[0]);
        }
        m.setCity(CityEnum.valueOf(city));
        m.setSystemReward(systemReward);
        // Same score formula as toM4601 and toOrder, so all three agree for the same fields.
        m.setScore((short) ScoreUtils.getScore(callerLongitude, callerLatitude,
                desLongitude, desLatitude, CallType.valueOf(callType),
                systemReward));
        return m;
    }

    /**
     * Reuses the one-argument toM4601 and adds the matched taxis as two index-aligned arrays.
     * Entry i of taxiDeviceIds and taxiServerIds both come from the i-th message, so each message
     * needs a match taxi, and an empty list gives two empty arrays.
     */
    public CallerAddToGeoServerMessage toM4601(List<MatchFromCallerMessage> m3701s, String callerName) {
        CallerAddToGeoServerMessage m = toM4601(callerName);
        Integer[] taxiDeviceIds = new Integer[m3701s.size()];
        String[] taxiServerIds = new String[m3701s.size()];
        for (int i = 0; i < m3701s.size(); i++) {
            taxiDeviceIds[i] = m3701s.get(i).getTaxiDeviceId();
            taxiServerIds[i] = m3701s.get(i).getMatchTaxi().getTaxiServerId();
        }
        m.setTaxiDeviceIds(taxiDeviceIds);
        m.setTaxiServerIds(taxiServerIds);
        return m;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public String getVirtualPlateNumber() {
        return virtualPlateNumber;
    }

    public void setVirtualPlateNumber(String virtualPlateNumber) {
        this.virtualPlateNumber = virtualPlateNumber;
    }

    public int getReSendCount() {
        return reSendCount;
    }

    public void setReSendCount(int reSendCount) {
        this.reSendCount = reSendCount;
    }

    /**
     * Reports each given driver id as a nearby taxi on the same taxiServerId, with no device id
     * set. The count is the list size narrowed to short, so 40000 ids would report -25536.
     */
    public CallerFindNearbyTaxisRespMessage toM2002Resp(List<String> driverIds, String taxiServerId) {
        CallerFindNearbyTaxisRespMessage mr = new CallerFindNearbyTaxisRespMessage();
        mr.setCallerId(callerId);
        mr.setNumberOfNearbyTaxi((short) driverIds.size());
        mr.setCause((byte) 1);
        List<QueryTaxi> taxis = new ArrayList<>();
        for (String driverId : driverIds) {
            QueryTaxi taxi = new QueryTaxi();
            taxi.setTaxiServerId(taxiServerId);
            taxi.setDriverId(driverId);
            taxis.add(taxi);
        }
        mr.setTaxis(taxis);
        return mr;
    }

    /**
     * Single-taxi variant: the count is fixed at 1 and the taxi is named by its device id instead
     * of a driver id.
     */
    public CallerFindNearbyTaxisRespMessage toM2002Resp(int taxiId, String taxiServerId) {
        CallerFindNearbyTaxisRespMessage mr = new CallerFindNearbyTaxisRespMessage();
        mr.setCallerId(callerId);
        mr.setNumberOfNearbyTaxi((short) 1);
        mr.setCause((byte) 1);
        List<QueryTaxi> taxis = new ArrayList<>();
        QueryTaxi taxi = new QueryTaxi();
        taxi.setTaxiServerId(taxiServerId);
        taxi.setTaxiDeviceId(taxiId);
        taxis.add(taxi);
        mr.setTaxis(taxis);
        return mr;
    }

    /** 派单初始化 */
    public void initFromScheduleOrder(String callerId, ScheduleOrder order) {
        // An empty or missing schedule order id is replaced by a new id from UUIDUtils.createId,
        // so the message always leaves here with an order id.
        this.orderId = StringUtils.isEmpty(order.getOrderId()) ? UUIDUtils.createId() : order.getOrderId();
        this.callerId = callerId;
        this.callerLongitude = order.getStartLongitudeE5();
        this.callerLatitude = order.getStartLatitudeE5();
        this.address = order.getStartPoi();
        // The search settings are fixed here and not read from the order. isFeeImmediately,
        // audioId, audioBody and city are not assigned at all, so they keep whatever this instance
        // held, which on a new instance is 0 or null.
        this.searchScope1 = 0;
        this.searchScope2 = 4;
        this.uptoN = 1000;
        this.desLongitude = order.getDesLongitudeE5();
        this.desLatitude = order.getDesLatitudeE5();
        this.destinationStr = order.getDesPoi();
        // A scheduled order has no device, so the OS type is set to UNKNOWN.
        this.osType = (byte) OsType.UNKNOWN.getValue();
        this.callType = order.getCallType().getByteValue();
        this.callerCount = (byte) order.getCallerCount();
        this.fee = -1;
        this.hasGuaranty = false;
        this.beComplainedCount = 0;
        // An order total count of 0 is replaced by RandomUtils.getRandomInt(0, 20); any nonzero
        // count is kept as given.
        this.totalCount = order.getTotalCount() == 0 ? RandomUtils.getRandomInt(0, 20) : order.getTotalCount();
        this.extInfo = order.getExtInfo();
        this.orderFrom = OrderFrom.SCHEDULE;
        // The plate is the city's prefix from toPlateNumber, then "T**", then
        // RandomUtils.getRandomNum(2), so running this twice for one order can give two different
        // plates.
        this.virtualPlateNumber = order.getCity().toPlateNumber() + "T**" + RandomUtils.getRandomNum(2);
        // Narrowed to short, so a reward outside the short range wraps.
        this.systemReward = (short) order.getSystemReward();
        this.reSendCount = order.getReSendCount();
    }

    /**
     * Builds an immediate order with the current time as its use time, marked not deleted. The
     * caller id also fills the web id, and the score uses the same formula as the message
     * conversions.
     */
    public Order toOrder(boolean isGroup, String callerPhoneNumber, boolean isCorpse) {
        Order o = new Order();
        o.setId(orderId);
        o.setCallerCount(callerCount);
        o.setCallerId(callerId);
        o.setCallerOsType(OsType.valueOf(osType));
        // The message carries no other id for the caller, so the caller's id is also its web id.
        o.setCallerWebId(callerId);
        o.setDestinationStr(destinationStr);
        o.setDestinationLongitudeE5(desLongitude);
        o.setDestinationLatitudeE5(desLatitude);
        o.setExtInfo(extInfo);
        o.setStartStr(address);
        o.setCallerLongitudeE5(callerLongitude);
        o.setCallerLatitudeE5(callerLatitude);
        o.setUseTime(new Date());
        o.setImmediately(true);
        o.setGroup(isGroup);
        o.setCallerPhoneNumber(callerPhoneNumber);
        o.setCorpse(isCorpse);
        o.setOrderFrom(orderFrom);
        o.setCallType(CallType.valueOf(callType));
        o.setSystemReward(systemReward);
        o.setScore((short) ScoreUtils.getScore(callerLongitude, callerLatitude,
                desLongitude, desLatitude, CallType.valueOf(callType), systemReward));
        o.setDelete(false);
        return o;
    }
}
