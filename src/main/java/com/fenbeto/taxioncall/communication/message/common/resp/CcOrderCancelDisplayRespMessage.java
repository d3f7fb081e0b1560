/*
 * Reply to an order cancellation, holding a success flag and an order ID. getBytes writes one flag
 * byte and then the order ID bytes. valueOf reads the flag and then a fixed 32-byte order ID.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 订单取消应答
 */
public class CcOrderCancelDisplayRespMessage extends AbstractMessage {
    private boolean success;
    private String orderId;

    public CcOrderCancelDisplayRespMessage() {
    }

    /**
     * The parameter named result becomes the success flag.
     */
    public CcOrderCancelDisplayRespMessage(boolean result,String orderId) {
        this.success = result;
        this.orderId = orderId;
    }

    /**
     * @see com.fenbeto.taxioncall.communication.message.AbstractMessage#getCommand()
     */
    @Override
    public int getCommand() {
        return -2147457271;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public byte[] getBytes() {
        IoBuffer b = IoBuffer.allocate(10);
        b.setAutoExpand(true);
        // Success is sent as 1 and failure as 0.
        b.put(success?(byte)1:(byte)0);
        b.put(StringUtils.getBytesISO88591(orderId));
        b.flip();
        byte[] bs = new byte[b.remaining()];
        b.get(bs);
        return bs;
    }

    @Override
    public void valueOf(IoBuffer b) {
        // Only a byte equal to 1 counts as success.
        this.success =  b.get()==1;
        // The order ID is always taken as 32 bytes, so the sender must fill exactly that width for
        // the fields to line up.
        byte[] bs = new byte[32];
        b.get(bs);
        orderId = StringUtils.newStringISO88591(bs);
    }
}
