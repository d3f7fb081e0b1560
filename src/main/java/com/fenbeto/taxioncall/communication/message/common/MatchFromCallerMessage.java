/*
 * Holds a caller's match request for one taxi device and converts it to and from a binary body in
 * a MINA IoBuffer. getBytes writes the fields in a fixed order and valueOf reads them back in that
 * same order, so the two must change together. Each string has a one-byte length prefix, the voice
 * data has a two-byte prefix, and the fee appears only for VIP calls. getBytes also replaces null
 * string fields with empty strings on the object itself, so getters return "" afterwards.
 * matchTaxi and distance travel with the object but never go on the wire.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.entity.QueryTaxi;
import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.entity.enums.CityEnum;
import com.fenbeto.taxioncall.communication.entity.enums.OsType;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

public class MatchFromCallerMessage extends AbstractMessage {
    private int taxiDeviceId;
    private boolean isHandMatch;
    /**
     * Must be exactly 32 characters when serialized: it is written as ISO-8859-1 bytes with no
     * length prefix, and valueOf reads back exactly 32 bytes.
     */
    private String callerId;
    /**
     * Set by valueOf from the raw signed prefix byte; getBytes recomputes the prefix from the
     * encoded name instead of using this field.
     */
    private byte callerNameLength;
    private String callerName;
    private int callerLongitude;
    private int callerLatitude;
    private short callerAccuracy;
    private short score;
    // システム割り当ての報酬
    private short systemReward;
    private boolean isFeeImmediately;
    private OsType osType;
    private CallType callType;
    private byte callerCount;
    /**
     * Written with an unsigned two-byte length, so up to 65535 bytes round-trip. Null is written
     * as length 0 and comes back from valueOf as an empty array, not null.
     */
    private byte[] destinationVoice;
    /**
     * On the wire only when callType is VIP. Otherwise it is neither written nor read, and valueOf
     * leaves the field as it was.
     */
    private short fee;
    private String startStr;
    private String destinationStr;
    private String extInfo;
    private boolean hasGuaranty;
    private int callBeComplainedCount;
    private int callTotalCount;
    private String driverId;
    private String callerPhoneNumber;
    private String orderId;
    /**
     * Defaults to UNKNOWN so getBytes can write the trailing four-byte city value even when no
     * city was set.
     */
    private CityEnum city = CityEnum.UNKNOWN;

    public int getCommand() {
        return 14081;
    }

    public byte[] getBytes() {
        if (null == callerId || callerId.length() != 32) {
            throw new IllegalStateException("The length of callerId must be 32");
        }

        // 82 is only a starting size, since auto-expansion lets the buffer grow. With every string
        // empty, a null voice and a non-VIP call, the body is 77 bytes. That is 38 for the device
        // id, hand-match flag, caller id and name prefix, 14 for position, accuracy, score and
        // reward, 4 one-byte flags and counts, 2 for the voice length, 3 string prefixes, 1
        // guaranty flag, 8 for the two counts, 3 more prefixes and 4 for the city. A VIP call adds
        // 2.
        IoBuffer buf = IoBuffer.allocate(82);
        buf.setAutoExpand(true);

        buf.putInt(taxiDeviceId);
        buf.put(isHandMatch ? (byte) 1 : 0);
        buf.put(StringUtils.getBytesISO88591(callerId));

        // Null becomes "" and is stored back in the field before encoding. The single length byte
        // can express only 0 to 255, because valueOf decodes it with & 0xFF: a 200-byte name is
        // written as (byte) 200, which is -56, and read back as 200.
        callerName = org.apache.commons.lang.StringUtils.defaultString(callerName);
        byte[] callerNameBytes = StringUtils.getBytesUTF8(callerName, 255);

        buf.put((byte) callerNameBytes.length);
        buf.put(callerNameBytes);
        buf.putInt(callerLongitude);
        buf.putInt(callerLatitude);
        buf.putShort(callerAccuracy);
        buf.putShort(score);
        buf.putShort(systemReward);
        buf.put((byte) (isFeeImmediately ? 1 : 0));
        // osType and callType are dereferenced here, so both must be set before getBytes is
        // called.
        buf.put((byte) osType.getValue());
        buf.put(callType.getByteValue());
        buf.put(callerCount);
        // The cast keeps the low 16 bits: a 40000-byte voice clip is written as -25536 and
        // restored to 40000 by the & 0xFFFF in valueOf.
        buf.putShort((short) (null == destinationVoice ? 0
                : destinationVoice.length));

        if (null != destinationVoice) {
            buf.put(destinationVoice);
        }

        // callType was written earlier in the body, so the reader knows whether these two fee
        // bytes follow before it reaches them.
        if (callType == CallType.VIP) {
            buf.putShort(fee);
        }

        startStr = org.apache.commons.lang.StringUtils.defaultString(startStr);
        byte[] startStrBytes = StringUtils.getBytesUTF8(startStr, 255);
        buf.put((byte) startStrBytes.length);
        buf.put(startStrBytes);

        destinationStr = org.apache.commons.lang.StringUtils.defaultString(destinationStr);
        byte[] destinationStrBytes = StringUtils.getBytesUTF8(destinationStr, 255);
        buf.put((byte) destinationStrBytes.length);
        buf.put(destinationStrBytes);

        extInfo = org.apache.commons.lang.StringUtils.defaultString(extInfo);
        byte[] extInfoStrBytes = StringUtils.getBytesUTF8(extInfo, 255);
        buf.put((byte) extInfoStrBytes.length);
        buf.put(extInfoStrBytes);

        buf.put(false == hasGuaranty ? (byte) 0 : (byte) 1);

        buf.putInt(callBeComplainedCount);
        buf.putInt(callTotalCount);

        // Driver id, phone number and order id use ISO-8859-1, one byte per character, so each
        // prefix equals the character count. Null is sent as a zero-length field.
        driverId = org.apache.commons.lang.StringUtils.defaultString(driverId);
        byte[] driverIdStrBytes = StringUtils.getBytesISO88591(driverId);
        buf.put((byte) driverIdStrBytes.length);
        buf.put(driverIdStrBytes);

        callerPhoneNumber = org.apache.commons.lang.StringUtils.defaultString(callerPhoneNumber);
        byte[] callerPhoneNumberStrBytes = StringUtils.getBytesISO88591(callerPhoneNumber);
        buf.put((byte) callerPhoneNumberStrBytes.length);
        buf.put(callerPhoneNumberStrBytes);

        orderId = org.apache.commons.lang.StringUtils.defaultString(orderId);
        byte[] orderIdBytes = StringUtils.getBytesISO88591(orderId);
        buf.put((byte) orderIdBytes.length);
        buf.put(orderIdBytes);

        buf.putInt(city.getValue());

        // flip sets the limit to the bytes written, so the returned array holds exactly the body
        // and none of the unused capacity.
        buf.flip();
        byte[] result = new byte[buf.remaining()];
        buf.get(result);

        return result;
    }

    /**
     * Reads with relative gets from the buffer's current position, in exactly the order getBytes
     * writes. Each variable-length field is read by taking its prefix, allocating that many bytes
     * and filling them.
     */
    public void valueOf(IoBuffer buffer) {
        taxiDeviceId = buffer.getInt();
        isHandMatch = (buffer.get() == 1);

        byte[] callerIdBytes = new byte[32];
        buffer.get(callerIdBytes);
        callerId = StringUtils.newStringISO88591(callerIdBytes);

        callerNameLength = buffer.get();
        // & 0xFF turns the signed prefix into 0 to 255, so a length such as 200 does not become
        // negative.
        callerIdBytes = new byte[callerNameLength & 0xFF];
        buffer.get(callerIdBytes);
        callerName = StringUtils.newStringUTF8(callerIdBytes);

        callerLongitude = buffer.getInt();
        callerLatitude = buffer.getInt();
        callerAccuracy = buffer.getShort();
        score = buffer.getShort();
        // 報酬
        systemReward = buffer.getShort();
        isFeeImmediately = (buffer.get() == 1);
        osType = OsType.valueOf(buffer.get());
        callType = CallType.valueOf(buffer.get());
        callerCount = buffer.get();

        // An empty voice arrives as a zero-length array rather than null.
        destinationVoice = new byte[buffer.getShort() & 0xFFFF];
        buffer.get(destinationVoice);

        if (callType == CallType.VIP) {
            fee = buffer.getShort();
        }

        int startStrLength = buffer.get() & 0xFF;
        byte[] startStrBytes = new byte[startStrLength];
        buffer.get(startStrBytes);
        startStr = StringUtils.newStringUTF8(startStrBytes);

        int destinationStrLength = buffer.get() & 0xFF;
        byte[] destinationStrBytes = new byte[destinationStrLength];
        buffer.get(destinationStrBytes);
        destinationStr = StringUtils.newStringUTF8(destinationStrBytes);

        int extInfoLength = buffer.get() & 0xFF;
        byte[] extInfoBytes = new byte[extInfoLength];
        buffer.get(extInfoBytes);
        extInfo = StringUtils.newStringUTF8(extInfoBytes);

        hasGuaranty = (1 == buffer.get());

        callBeComplainedCount = buffer.getInt();
        callTotalCount = buffer.getInt();

        int getDriverIdStrLength = buffer.get() & 0xFF;
        byte[] driverIdStrBytes;
        // Unlike the other strings, a zero-length driver id skips the assignment, so driverId
        // keeps what it held before; on a fresh instance that is null rather than "".
        if (getDriverIdStrLength > 0) {
            driverIdStrBytes = new byte[getDriverIdStrLength];
            buffer.get(driverIdStrBytes);
            driverId = StringUtils.newStringISO88591(driverIdStrBytes);
        }

        int getCallerPhoneNumberStrLength = buffer.get() & 0xFF;
        byte[] callerPhoneNumberBytes = new byte[getCallerPhoneNumberStrLength];
        buffer.get(callerPhoneNumberBytes);
        callerPhoneNumber = StringUtils.newStringISO88591(callerPhoneNumberBytes);

        byte[] orderIdBytes = new byte[buffer.get() & 0xFF];
        buffer.get(orderIdBytes);
        orderId = StringUtils.newStringISO88591(orderIdBytes);

        city = CityEnum.valueOf(buffer.getInt());
    }

    /**
     * Neither is written by getBytes nor read by valueOf; they hold only what their setters store.
     */
    private QueryTaxi matchTaxi;
    private int distance;

    public CityEnum getCity() {
        return city;
    }

    public void setCity(CityEnum city) {
        this.city = city;
    }

    public boolean isHandMatch() {
        return isHandMatch;
    }

    public void setHandMatch(boolean isHandMatch) {
        this.isHandMatch = isHandMatch;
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

    public int getTaxiDeviceId() {
        return taxiDeviceId;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public boolean isHasGuaranty() {
        return hasGuaranty;
    }

    public void setHasGuaranty(boolean hasGuaranty) {
        this.hasGuaranty = hasGuaranty;
    }

    public String getDestinationStr() {
        return destinationStr;
    }

    public void setDestinationStr(String destinationStr) {
        this.destinationStr = destinationStr;
    }

    public void setTaxiDeviceId(int taxiDeviceId) {
        this.taxiDeviceId = taxiDeviceId;
    }

    public OsType getOsType() {
        return osType;
    }

    public int getOsTypeInt() {
        return this.osType.getValue();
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

    public CallType getCallType() {
        return callType;
    }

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

    public byte[] getDestinationVoice() {
        return destinationVoice;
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

    public int getCallerLatitude() {
        return callerLatitude;
    }

    public boolean isFeeImmediately() {
        return isFeeImmediately;
    }

    public void setFeeImmediately(boolean isFeeImmediately) {
        this.isFeeImmediately = isFeeImmediately;
    }

    public void setCallerLatitude(int callerLatitude) {
        this.callerLatitude = callerLatitude;
    }

    public short getCallerAccuracy() {
        return callerAccuracy;
    }

    public void setCallerAccuracy(short callerAccuracy) {
        this.callerAccuracy = callerAccuracy;
    }

    public short getScore() {
        return score;
    }

    public void setScore(short score) {
        this.score = score;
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

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public QueryTaxi getMatchTaxi() {
        return matchTaxi;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public void setMatchTaxi(QueryTaxi matchTaxi) {
        this.matchTaxi = matchTaxi;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getCallerPhoneNumber() {
        return callerPhoneNumber;
    }

    public void setCallerPhoneNumber(String callerPhoneNumber) {
        this.callerPhoneNumber = callerPhoneNumber;
    }
}
