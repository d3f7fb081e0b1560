/*
 * Reply sent when a group of orders waiting for dispatch times out. It names the caller and the
 * order, and says whether the order was immediate or booked. The wire form is the caller ID bytes,
 * the order ID bytes, and then one flag byte. valueOf expects both IDs as fixed 32-byte fields, so
 * a well-formed message is 65 bytes in all.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 待派单信息组超时响应
 *
 */
public class CwPushGroupTimeoutRespMessage extends AbstractMessage {
    /**
     * true:立即订单 false:预约单
     */
    private boolean isImmediately;

    /**
     * 呼叫ID
     */
    private String callerId;

    /**
     * 订单号
     */
    private String orderId;


    /**
     * @see com.fenbeto.taxioncall.communication.message.AbstractMessage#getCommand()
     */
    @Override
    public int getCommand() {
        return -2147457008;
    }

    /**
     * @see com.fenbeto.taxioncall.communication.message.AbstractMessage#getBytes()
     */
    @Override
    public byte[] getBytes() {
        IoBuffer b = IoBuffer.allocate(10);
        b.setAutoExpand(true);
        // The wire order is caller ID, order ID, then the flag, which differs from the
        // constructor's parameter order; valueOf depends on this order.
        b.put(StringUtils.getBytesISO88591(callerId));
        b.put(StringUtils.getBytesISO88591(orderId));
        b.put(isImmediately ? (byte) 1 : (byte) 0);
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
        // One 32-byte array serves both IDs; each string is built from it before the next read
        // overwrites its contents.
        byte[] bs = new byte[32];
        b.get(bs);
        this.callerId = StringUtils.newStringISO88591(bs);
        b.get(bs);
        this.orderId = StringUtils.newStringISO88591(bs);
        // Only a byte equal to 1 marks an immediate order; any other value reads as a booked one.
        this.isImmediately = b.get() == 1;

    }

    public CwPushGroupTimeoutRespMessage() {
        super();
    }

    public CwPushGroupTimeoutRespMessage(boolean isImmediately,
                                         String callerId, String orderId) {
        super();
        this.isImmediately = isImmediately;
        this.callerId = callerId;
        this.orderId = orderId;
    }

    public boolean isImmediately() {
        return isImmediately;
    }

    public void setImmediately(boolean isImmediately) {
        this.isImmediately = isImmediately;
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


}
