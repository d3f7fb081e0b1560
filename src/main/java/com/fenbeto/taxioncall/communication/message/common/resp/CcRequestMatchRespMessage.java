/*
 * Reply to a match request, holding a result, an expected wait time, a call type and the current
 * number of broadcast taxis. getBytes writes three single bytes followed by a four-byte int, seven
 * bytes in all. valueOf reads them back in the same order, so any field change must be made in
 * both methods.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 请求呼叫应答
 */
public class CcRequestMatchRespMessage extends AbstractMessage {

    /**
     * 等待结果 ID
     */
    private byte result;
    /**
     * 预计等待时间
     */
    private byte time;
    /**
     * 呼叫类型
     */
    private byte callType;
    /**
     * 当前广播车辆数
     */
    private int broadcastTaxi;

    /**
     * @see com.fenbeto.taxioncall.communication.message.AbstractMessage#getBytes()
     */
    @Override
    public byte[] getBytes() {
        // The buffer starts at 10 bytes with auto-expand, and flip limits the copy to the seven
        // bytes written. For example, result 0, time 5, call type 1 and 12 taxis give the bytes 0,
        // 5, 1, 0, 0, 0, 12 in the buffer's default big-endian order.
        IoBuffer b = IoBuffer.allocate(10);
        b.setAutoExpand(true);
        b.put(result);
        b.put(time);
        b.put(callType);
        b.putInt(broadcastTaxi);
        b.flip();
        byte[] bs = new byte[b.remaining()];
        b.get(bs);
        return bs;
    }

    /**
     * @see com.fenbeto.taxioncall.communication.message.AbstractMessage#valueOf(org.apache.mina.core.buffer.IoBuffer)
     */
    @Override
    public void valueOf(IoBuffer b) {
        result = b.get();
        time = b.get();
        callType = b.get();
        broadcastTaxi = b.getInt();
    }

    /**
     * This constructor always sets result to 0; the other three values come from the caller.
     */
    public CcRequestMatchRespMessage(byte time, byte callType, int broadcastTaxi) {
        super();
        this.result = 0;
        this.time = time;
        this.callType = callType;
        this.broadcastTaxi = broadcastTaxi;
    }

    /**
     * Leaves every field at 0 until valueOf or the setters fill it in.
     */
    public CcRequestMatchRespMessage() {
        super();
    }

    /**
     * @see com.fenbeto.taxioncall.communication.message.AbstractMessage#getCommand()
     */
    @Override
    public int getCommand() {
        return -2147462910;
    }

    public byte getResult() {
        return result;
    }

    public void setResult(byte result) {
        this.result = result;
    }

    public byte getTime() {
        return time;
    }

    public void setTime(byte time) {
        this.time = time;
    }

    public byte getCallType() {
        return callType;
    }

    public void setCallType(byte callType) {
        this.callType = callType;
    }

    public int getBroadcastTaxi() {
        return broadcastTaxi;
    }

    public void setBroadcastTaxi(int broadcastTaxi) {
        this.broadcastTaxi = broadcastTaxi;
    }


}
