/*
 * Holds a match result under command 0x9710. Only matchStatus goes on the wire, plus taxiDeviceId
 * when that status is 1. The caller, order, route, count, extInfo and matchStartTime fields move
 * only through their accessors. getBytes and valueOf both branch on matchStatus == 1, so both ends
 * must read the status the same way for the int after it to line up.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import java.util.Date;

import org.apache.mina.core.buffer.IoBuffer;

public class CcSendStateMessage extends AbstractMessage {

    private byte matchStatus; // 是否匹配成功
    private int taxiDeviceId; // 车辆id
    private String callerId;
    private String orderId;
    private short matchNumber;
    private String startStr;
    private String destinationStr;
    private CallType callType;
    private byte callerCount;
    private int callBeComplainedCount; // 被投诉次数
    private int callTotalCount; // 呼叫总次数
    private String extInfo;
    private Date matchStartTime;

    @Override
    public int getCommand() {
        return 0x9710;
    }

    @Override
    public byte[] getBytes() {
        // Starts at 114 bytes with auto-expand on; the body written below is at most 5 bytes.
        IoBuffer buf = IoBuffer.allocate(114);
        buf.setAutoExpand(true);
        // Encoding stops with an IllegalStateException before anything is written unless callerId
        // is non-null and exactly 32 characters long.
        if (callerId == null || callerId.length() != 32) {
            throw new IllegalStateException("The length of callerId must be 32");
        }
        buf.put(matchStatus);
        // Status 1 appends the 4-byte device id. So status 1 with device 7 encodes to 5 bytes, and
        // any other status encodes to the single status byte.
        if (matchStatus == 1) {
            buf.putInt(taxiDeviceId);
        }
        buf.flip();
        byte[] bs = new byte[buf.remaining()];
        buf.get(bs);
        return bs;
    }

    @Override
    public void valueOf(IoBuffer buf) {
        this.matchStatus = buf.get();
        // For any status other than 1 no int is read, so taxiDeviceId keeps whatever value it held
        // before this call.
        if (matchStatus == 1) {
            this.taxiDeviceId = buf.getInt();
        }
    }

    public Date getMatchStartTime() {
        return matchStartTime;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public byte getMatchStatus() {
        return matchStatus;
    }

    public void setMatchStatus(byte matchStatus) {
        this.matchStatus = matchStatus;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getTaxiDeviceId() {
        return taxiDeviceId;
    }

    public void setTaxiDeviceId(int taxiDeviceId) {
        this.taxiDeviceId = taxiDeviceId;
    }

    public short getMatchNumber() {
        return matchNumber;
    }

    public void setMatchNumber(short matchNumber) {
        this.matchNumber = matchNumber;
    }

    public CallType getCallType() {
        return callType;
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

    public void setMatchStartTime(Date matchStartTime) {
        this.matchStartTime = matchStartTime;
    }
}
