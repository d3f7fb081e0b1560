/*
 * Encodes and decodes a taxi state response. The body is a state byte, a free-seat byte for one
 * state only, and a match-status byte. When that status is 1, a long block about the matched
 * caller and order follows. getBytes and valueOf must write and read the fields in exactly the
 * same order and widths, because nothing in the body marks field boundaries except the one-byte
 * length prefixes on variable strings. Fixed-width strings use ISO-8859-1 and free text uses
 * UTF-8. Getters and setters move values between this message and the rest of the program.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.entity.enums.OsType;
import com.fenbeto.taxioncall.communication.entity.enums.TaxiState;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.DateUtils;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import java.util.Date;

import org.apache.mina.core.buffer.IoBuffer;

public class ReadStateRespMessage extends AbstractMessage {

    /**
     * Decides whether freeSeats appears on the wire. getBytes calls getByteValue on it, so it must
     * be set before encoding.
     */
    private TaxiState taxiState;
    /**
     * Written and read only when taxiState is NOT_EMPTY_ALLOW_CARPOOLING. In any other state the
     * value is kept in memory but never sent.
     */
    private byte freeSeats;
    /**
     * Only the value 1 adds the caller block. With any other value the body ends right after this
     * byte.
     */
    private byte matchStatus;
    // The fields below are only transferred when matchStatus == 1
    private String orderId;
    private Date matchStartTime;
    private String callerId;
    private String callerWebId;
    /**
     * Set only by valueOf from the raw prefix byte. getBytes computes the prefix from the encoded
     * callerName and ignores this field.
     */
    private byte callerNameLength;
    private String callerName;
    private short matchNumber;
    private short aboardNumber;
    private int callerLongitude;
    private int callerLatitude;
    private short callerAccuracy;
    private boolean isFeeImmediately;
    private OsType osType;
    private CallType callType;
    private byte callerCount;
    /**
     * On the wire only when callType is VIP, in both directions.
     */
    private short fee;
    private String startStr;
    private String destinationStr;
    private String extInfo;
    private String callerPhoneNumber;
    private boolean hasGuaranty;
    private int callBeComplainedCount;
    private int callTotalCount;
    private short systemReward;

    @Override
    public int getCommand() {
        return -2147444735;
    }

    @Override
    public byte[] getBytes() {
        // The 103 bytes are only a starting capacity. Auto-expand lets long names, addresses or
        // extInfo grow the buffer instead of overflowing it.
        IoBuffer buff = IoBuffer.allocate(103);
        buff.setAutoExpand(true);
        buff.put(taxiState.getByteValue());
        // For example, a carpooling taxi with matchStatus 0 produces 3 bytes: state, freeSeats,
        // matchStatus. Any other state with matchStatus 0 produces 2.
        if (taxiState == TaxiState.NOT_EMPTY_ALLOW_CARPOOLING) {
            buff.put(freeSeats);
        }
        buff.put(matchStatus);
        byte[] b1;
        if (matchStatus == 1) {
            // Both checks run before any of the block is written, so a failure throws
            // IllegalStateException with nothing partial returned. ISO-8859-1 uses one byte per
            // char, so 32 and 11 chars fill exactly the fixed 32- and 11-byte slots that valueOf
            // reads.
            if (callerId == null || callerId.length() != 32) {
                throw new IllegalStateException("The length of callerId must be 32");
            }
            if (callerPhoneNumber == null || callerPhoneNumber.length() != 11) {
                throw new IllegalStateException("The length of callerPhoneNumber must be 11");
            }

            // Written with no length prefix. valueOf reads back exactly 32 bytes, so every later
            // field lines up only if orderId encodes to 32 bytes.
            buff.put(StringUtils.getBytesISO88591(orderId));
            // Sent as epoch milliseconds in 8 bytes and rebuilt with new Date(long).
            buff.putLong(matchStartTime.getTime());
            buff.put(StringUtils.getBytesISO88591(callerId));
            b1 = StringUtils.getBytesISO88591(callerWebId);
            buff.put((byte) b1.length);
            buff.put(b1);
            // defaultString turns null into "", so a missing name goes out as a zero length
            // prefix. It also overwrites the field.
            callerName = org.apache.commons.lang.StringUtils.defaultString(callerName);
            // The 255 limit passed here matches the largest length that the unsigned one-byte
            // prefix can express.
            b1 = StringUtils.getBytesUTF8(callerName, 255);
            buff.put((byte) b1.length);
            buff.put(b1);
            buff.putShort(matchNumber);
            buff.putShort(aboardNumber);
            buff.putInt(callerLongitude);
            buff.putInt(callerLatitude);
            buff.putShort(callerAccuracy);
            buff.put(StringUtils.getBytesISO88591(callerPhoneNumber));
            // Booleans go out as 1 or 0. valueOf treats only 1 as true.
            buff.put(isFeeImmediately ? (byte) 1 : (byte) 0);
            buff.put((byte) osType.getValue());
            buff.put(callType.getByteValue());
            buff.put(callerCount);
            // valueOf tests the same condition, so a non-VIP message carries no fee bytes at all.
            if (CallType.VIP == callType) {
                buff.putShort(fee);
            }

            // Each of these three strings follows the same pattern as callerName: null becomes "",
            // UTF-8 is limited to 255 bytes, then comes a one-byte length and the bytes.
            startStr = org.apache.commons.lang.StringUtils.defaultString(startStr);
            b1 = StringUtils.getBytesUTF8(startStr, 255);
            buff.put((byte) b1.length);
            buff.put(b1);

            destinationStr = org.apache.commons.lang.StringUtils.defaultString(destinationStr);
            b1 = StringUtils.getBytesUTF8(destinationStr, 255);
            buff.put((byte) b1.length);
            buff.put(b1);

            extInfo = org.apache.commons.lang.StringUtils.defaultString(extInfo);
            b1 = StringUtils.getBytesUTF8(extInfo, 255);
            buff.put((byte) b1.length);
            buff.put(b1);

            // The two 4-byte counters and the 2-byte reward close the block with fixed widths.
            buff.put(hasGuaranty ? (byte) 1 : (byte) 0);
            buff.putInt(callBeComplainedCount);
            buff.putInt(callTotalCount);
            buff.putShort(systemReward);
        }
        // Flipping sets the limit to the bytes actually written, so the copy returns exactly the
        // encoded body, not the whole capacity.
        buff.flip();
        b1 = new byte[buff.remaining()];
        buff.get(b1);
        return b1;
    }

    @Override
    public void valueOf(IoBuffer buff) {
        // Reading starts at the buffer's current position and advances it. The caller must
        // position the buffer at the first body byte.
        this.taxiState = TaxiState.valueOf(buff.get());
        if (taxiState == TaxiState.NOT_EMPTY_ALLOW_CARPOOLING) {
            freeSeats = buff.get();
        }
        matchStatus = buff.get();
        byte[] b1;
        if (matchStatus == 1) {
            // orderId and callerId are each read as exactly 32 bytes, matching the fixed-width
            // writes.
            b1 = new byte[32];
            buff.get(b1);
            orderId = StringUtils.newStringISO88591(b1);
            matchStartTime = new Date(buff.getLong());
            b1 = new byte[32];
            buff.get(b1);
            callerId = StringUtils.newStringISO88591(b1);
            // length prefixes are unsigned bytes
            b1 = new byte[buff.get() & 0xFF];
            buff.get(b1);
            callerWebId = StringUtils.newStringISO88591(b1);
            callerNameLength = buff.get();
            // The mask turns a signed byte back into 0–255. For example, a stored length of 200
            // arrives as -56, and -56 & 0xFF gives 200.
            b1 = new byte[callerNameLength & 0xFF];
            buff.get(b1);
            callerName = StringUtils.newStringUTF8(b1);
            matchNumber = buff.getShort();
            aboardNumber = buff.getShort();
            callerLongitude = buff.getInt();
            callerLatitude = buff.getInt();
            callerAccuracy = buff.getShort();
            // Phone number is read as exactly 11 bytes, matching the length check in getBytes.
            b1 = new byte[11];
            buff.get(b1);
            callerPhoneNumber = StringUtils.newStringISO88591(b1);
            // Any byte other than 1 decodes as false.
            isFeeImmediately = buff.get() == 1;
            osType = OsType.valueOf(buff.get());
            callType = CallType.valueOf(buff.get());
            callerCount = buff.get();
            if (CallType.VIP == callType) {
                fee = buff.getShort();
            }
            // One local holds, in turn, the length prefixes of startStr, destinationStr and
            // extInfo, in that wire order.
            byte extInfoLength;
            extInfoLength = buff.get();
            b1 = new byte[extInfoLength & 0xFF];
            buff.get(b1);
            startStr = StringUtils.newStringUTF8(b1);

            extInfoLength = buff.get();
            b1 = new byte[extInfoLength & 0xFF];
            buff.get(b1);
            destinationStr = StringUtils.newStringUTF8(b1);

            extInfoLength = buff.get();
            b1 = new byte[extInfoLength & 0xFF];
            buff.get(b1);
            extInfo = StringUtils.newStringUTF8(b1);

            hasGuaranty = buff.get() == 1;
            callBeComplainedCount = buff.getInt();
            callTotalCount = buff.getInt();
            systemReward = buff.getShort();
        }
    }

    public short getAboardNumber() {
        return aboardNumber;
    }

    public String getCallerWebId() {
        return callerWebId;
    }

    public void setCallerWebId(String callerWebId) {
        this.callerWebId = callerWebId;
    }

    public String getStartStr() {
        return startStr;
    }

    public void setStartStr(String startStr) {
        this.startStr = startStr;
    }

    public Date getMatchStartTime() {
        return matchStartTime;
    }

    /**
     * Delegates formatting of matchStartTime to DateUtils.
     */
    public String getMatchStartTimeStr() {
        return DateUtils.date2StringBySecond(matchStartTime);
    }
    public void setMatchStartTime(Date matchStartTime) {
        this.matchStartTime = matchStartTime;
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

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setAboardNumber(short aboardNumber) {
        this.aboardNumber = aboardNumber;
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

    public CallType getCallType() {
        return callType;
    }

    /**
     * Returns -1 when callType has not been set, for example after decoding a body whose
     * matchStatus was not 1.
     */
    public int getCallTypeInt() {
        return callType == null ? -1 : callType.getValue();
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

    public short getSystemReward() {
        return systemReward;
    }

    public void setSystemReward(short systemReward) {
        this.systemReward = systemReward;
    }

    public short getFee() {
        return fee;
    }

    public void setFee(short fee) {
        this.fee = fee;
    }

    public void setDestinationStr(String destinationStr) {
        this.destinationStr = destinationStr;
    }

    public OsType getOsType() {
        return osType;
    }

    /**
     * Returns -1 when osType is unset, as happens when no caller block was decoded.
     */
    public int getOsTypeInt() {
        return osType == null ? -1 : osType.getValue();
    }

    public void setOsType(OsType osType) {
        this.osType = osType;
    }

    public short getMatchNumber() {
        return matchNumber;
    }

    public boolean isFeeImmediately() {
        return isFeeImmediately;
    }

    public void setFeeImmediately(boolean isFeeImmediately) {
        this.isFeeImmediately = isFeeImmediately;
    }

    public void setMatchNumber(short matchNumber) {
        this.matchNumber = matchNumber;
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

    public short getCallerAccuracy() {
        return callerAccuracy;
    }

    public void setCallerAccuracy(short callerAccuracy) {
        this.callerAccuracy = callerAccuracy;
    }

    public String getCallerPhoneNumber() {
        return callerPhoneNumber;
    }

    public void setCallerPhoneNumber(String callerPhoneNumber) {
        this.callerPhoneNumber = callerPhoneNumber;
    }

    public byte getMatchStatus() {
        return matchStatus;
    }

    public void setMatchStatus(byte matchStatus) {
        this.matchStatus = matchStatus;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public TaxiState getTaxiState() {
        return taxiState;
    }

    public int getTaxiStateInt() {
        return taxiState.getValue();
    }

    public void setTaxiState(TaxiState taxiState) {
        this.taxiState = taxiState;
    }

    public byte getFreeSeats() {
        return freeSeats;
    }

    public void setFreeSeats(byte freeSeats) {
        this.freeSeats = freeSeats;
    }
}
