/*
 * Holds a caller's match request keyed by an added web id and converts it to and from a binary
 * body. Unlike MatchFromCallerMessage, it has no taxi device id, driver id, phone number or city.
 * It can be built by copying a MatchFromCallerMessage plus a web id, then serialized with
 * getBytes, filled by valueOf, or turned into an ImmediatelyOrder. getBytes and valueOf must keep
 * the same field order. As in the source message, getBytes replaces null strings with "" in place.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.entity.common.ImmediatelyOrder;
import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.entity.enums.OsType;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.commons.codec.binary.Base64;
import org.apache.mina.core.buffer.IoBuffer;

public class MatchTcFromCallerMessage extends AbstractMessage {
    private String callerId;
    private boolean isHandMatch;

    private String callerName;
    private int callerLongitude;
    private int callerLatitude;
    private short callerAccuracy;
    private short score;
    private boolean isFeeImmediately;
    private OsType osType;
    private CallType callType;
    private byte callerCount;
    private byte[] destinationVoice;
    private short fee;
    private String startStr;

    private String destinationStr;

    private String extInfo;

    private boolean hasGuaranty;

    private int callBeComplainedCount;

    private int callTotalCount;

    private String orderId;

    /**
     * Written right after the 32-byte caller id with a one-byte length prefix. getBytes
     * dereferences it, so it must be set.
     */
    private String callerWebId;

    /**
     * Goes on the wire between score and the fee-immediately flag, the same position it has in
     * MatchFromCallerMessage.
     */
    private short systemReward;

    /**
     * Copies each field this message serializes from the source message; taxiDeviceId, driverId,
     * callerPhoneNumber and city are left behind. destinationVoice is assigned from the source's
     * getter, which returns its field, so both messages share the same array.
     */
    public MatchTcFromCallerMessage(MatchFromCallerMessage message, String callerWebId) {
        this.callerId = message.getCallerId();

        this.isHandMatch = message.isHandMatch();

        this.callerName = message.getCallerName();
        this.callerLongitude = message.getCallerLongitude();
        this.callerLatitude = message.getCallerLatitude();
        this.callerAccuracy = message.getCallerAccuracy();
        this.score = message.getScore();

        this.isFeeImmediately = message.isFeeImmediately();

        this.osType = message.getOsType();
        this.callType = message.getCallType();
        this.callerCount = message.getCallerCount();
        this.destinationVoice = message.getDestinationVoice();

        this.fee = message.getFee();

        this.startStr = message.getStartStr();
        this.destinationStr = message.getDestinationStr();

        this.extInfo = message.getExtInfo();

        this.hasGuaranty = message.isHasGuaranty();

        this.callBeComplainedCount = message.getCallBeComplainedCount();
        this.callTotalCount = message.getCallTotalCount();
        this.orderId = message.getOrderId();

        this.callerWebId = callerWebId;

        this.systemReward = message.getSystemReward();
    }

    /**
     * Empty instance for valueOf to fill in.
     */
    public MatchTcFromCallerMessage() {
    }

    /**
     * Passes the fields positionally, so their order must match the ImmediatelyOrder constructor.
     * callerAccuracy and isFeeImmediately are not among the arguments.
     */
    public ImmediatelyOrder getImmediatelyOrder() {
        ImmediatelyOrder order =
                new ImmediatelyOrder(callerId, callerWebId, callerName, callerLongitude, callerLatitude, osType,
                        callType, callerCount, destinationVoice, fee, startStr, destinationStr, extInfo, hasGuaranty,
                        callBeComplainedCount, callTotalCount, isHandMatch, orderId, systemReward, score);

        return order;
    }

    @Override
    public int getCommand() {
        return 14083;
    }

    @Override
    public byte[] getBytes() {
        // The caller id has no prefix: it must be 32 ISO-8859-1 characters, which become 32 bytes,
        // because valueOf reads exactly 32.
        if (null == callerId || callerId.length() != 32) {
            throw new IllegalStateException("The length of callerId must be 32");
        }

        // Starting size only, since auto-expansion lets it grow. With an empty web id, all strings
        // empty, no voice and a non-VIP call, the body is 68 bytes. That is 32 for the caller id,
        // 1 web-id prefix, 1 hand-match flag, 1 name prefix, 14 for position, accuracy, score and
        // reward, 4 one-byte flags and counts, 2 for the voice length, 3 string prefixes, 1
        // guaranty flag, 8 for the counts and 1 order-id prefix.
        IoBuffer buf = IoBuffer.allocate(82);
        buf.setAutoExpand(true);

        buf.put(StringUtils.getBytesISO88591(callerId));

        // The prefix is the character count, which in ISO-8859-1 equals the byte count written
        // next. Unlike the other strings, null is not replaced with "" here.
        buf.put((byte) callerWebId.length());
        buf.put(StringUtils.getBytesISO88591(callerWebId));

        // Here the hand-match flag follows the web id, whereas MatchFromCallerMessage puts it
        // right after the device id; valueOf follows this order.
        buf.put(isHandMatch ? (byte) 1 : 0);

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
        buf.put((byte) osType.getValue());
        buf.put(callType.getByteValue());
        buf.put(callerCount);
        // Only the low 16 bits of the length are kept; valueOf restores lengths up to 65535 with &
        // 0xFFFF, and a null voice is sent as 0.
        buf.putShort((short) (null == destinationVoice ? 0
                : destinationVoice.length));

        if (null != destinationVoice) {
            buf.put(destinationVoice);
        }

        // The fee bytes follow only for VIP calls; valueOf can tell because it reads callType
        // first.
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

        // The order id is the last field; this body has no driver id, phone number or city after
        // it.
        orderId = org.apache.commons.lang.StringUtils.defaultString(orderId);
        byte[] orderIdBytes = StringUtils.getBytesISO88591(orderId);
        buf.put((byte) orderIdBytes.length);
        buf.put(orderIdBytes);

        buf.flip();
        byte[] result = new byte[buf.remaining()];
        buf.get(result);

        return result;
    }

    /**
     * Reads from the buffer's current position in the order getBytes writes, reusing one array
     * variable for the caller id, web id and name. Each variable-length field is a prefix followed
     * by that many bytes.
     */
    @Override
    public void valueOf(IoBuffer buffer) {
        byte[] callerIdBytes = new byte[32];
        buffer.get(callerIdBytes);
        callerId = StringUtils.newStringISO88591(callerIdBytes);

        // & 0xFF keeps prefixes in 0 to 255, so a stored byte of -1 means 255 bytes.
        callerIdBytes = new byte[buffer.get() & 0xFF];
        buffer.get(callerIdBytes);
        callerWebId = StringUtils.newStringISO88591(callerIdBytes);

        isHandMatch = (buffer.get() == 1);

        callerIdBytes = new byte[buffer.get() & 0xFF];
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

        // A zero length yields an empty array, so after valueOf destinationVoice is never null.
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

        // Read last, so afterwards the buffer position sits just past the body.
        byte[] orderIdBytes = new byte[buffer.get() & 0xFF];
        buffer.get(orderIdBytes);
        orderId = StringUtils.newStringISO88591(orderIdBytes);
    }

    public String getOrderId() {
        return orderId;
    }

    public short getSystemReward() {
        return systemReward;
    }

    public void setSystemReward(short systemReward) {
        this.systemReward = systemReward;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getCallBeComplainedCount() {
        return callBeComplainedCount;
    }

    public String getCallerWebId() {
        return callerWebId;
    }

    public String getStartStr() {
        return startStr;
    }

    public void setStartStr(String startStr) {
        this.startStr = startStr;
    }

    public void setCallerWebId(String callerWebId) {
        this.callerWebId = callerWebId;
    }

    public boolean isHandMatch() {
        return isHandMatch;
    }

    public void setHandMatch(boolean isHandMatch) {
        this.isHandMatch = isHandMatch;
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

    public boolean isHasGuaranty() {
        return hasGuaranty;
    }

    public void setHasGuaranty(boolean hasGuaranty) {
        this.hasGuaranty = hasGuaranty;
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

    public int getCallerLongitude() {
        return callerLongitude;
    }

    public OsType getOsType() {
        return osType;
    }

    public void setOsType(OsType osType) {
        this.osType = osType;
    }

    public void setCallerLongitude(int callerLongitude) {
        this.callerLongitude = callerLongitude;
    }

    public CallType getCallType() {
        return callType;
    }

    /**
     * Returns the numeric value rather than the enum; callType must be set.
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

    public byte[] getDestinationVoice() {
        return destinationVoice;
    }

    /**
     * Returns the voice as Base64 text, or "" when it is null or empty. Base64 output is plain
     * ASCII, so decoding it as ISO-8859-1 maps each byte to one character: 3 voice bytes become 4
     * characters, and 4 bytes become 8 with padding.
     */
    public String getDestinationVoiceStr() {
        String result = "";

        if (null != destinationVoice && destinationVoice.length != 0) {
            byte[] resultByte = Base64.encodeBase64(destinationVoice);
            result = StringUtils.newStringISO88591(resultByte);
        }

        return result;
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

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }
}
