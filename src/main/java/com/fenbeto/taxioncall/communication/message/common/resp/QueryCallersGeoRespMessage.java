/*
 * Serializes and parses the reply for command 0x80001502, which lists caller orders for a taxi
 * device. The payload is a 4-byte device id, a reason byte and a 2-byte count, followed by three
 * passes over the same list: each order's own bytes, then each order id with a one-byte length,
 * then each score. valueOf reads the passes in that order and pairs ids and scores with orders by
 * position.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.entity.common.ImmediatelyOrder;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 根据地理距离查询乘客列表（含此次上车点）应答
 * 
 * 
 */
public class QueryCallersGeoRespMessage extends AbstractMessage {
    /**
     * 对方deviceid
     */
    private int taxiDeviceId;
    /**
     * 查询未通过的原因
     */
    @Deprecated
    private byte reason;
    /**
     * 乘客数量
     */
    private short numberOfCallers;
    /**
     * 乘客列表
     */
    private List<ImmediatelyOrder> callers = new ArrayList<ImmediatelyOrder>();

    @Override
    public int getCommand() {
        return 0x80001502;
    }

    @Override
    public byte[] getBytes() {
        // The starting size allows 40 bytes per caller plus 10 for the header, for example 130 for
        // three callers; auto-expand covers longer entries.
        IoBuffer buf = IoBuffer.allocate((40 * callers.size()) + 10);
        buf.setAutoExpand(true);
        buf.putInt(taxiDeviceId);
        buf.put(reason);
        // The count comes from the list size, not from numberOfCallers.
        buf.putShort((short) callers.size());
        for (ImmediatelyOrder c : callers) {
            buf.put(c.getBytes());
        }
        for (ImmediatelyOrder c : callers) {
            String orderId = StringUtils.defaultString(c.getOrderId());
            // The prefix is the id's character count. valueOf reads it as a signed byte, so ids
            // must stay within 127 characters to decode.
            buf.put((byte) orderId.length());
            buf.put(StringUtils.getBytesISO88591(orderId));
        }
        for (ImmediatelyOrder c : callers) {
            buf.putShort(c.getScore());
        }
        buf.flip();

        byte[] bs = new byte[buf.remaining()];
        buf.get(bs);
        return bs;
    }

    @Override
    public void valueOf(IoBuffer buf) {
        taxiDeviceId = buf.getInt();
        reason = buf.get();
        numberOfCallers = buf.getShort();
        // Order bodies for the decoded count come first, and the id and score passes below then
        // follow in the same order.
        callers = ImmediatelyOrder.toCallers(buf, numberOfCallers);
        for (ImmediatelyOrder c : callers) {
            byte[] bs = new byte[buf.get()];
            buf.get(bs);
            c.setOrderId(StringUtils.newStringISO88591(bs));
        }
        for (ImmediatelyOrder c : callers) {
            c.setScore(buf.getShort());
        }
    }

    public int getTaxiDeviceId() {
        return taxiDeviceId;
    }

    public void setTaxiDeviceId(int taxiDeviceId) {
        this.taxiDeviceId = taxiDeviceId;
    }

    public short getNumberOfCallers() {
        return numberOfCallers;
    }

    public void setNumberOfCallers(short numberOfCallers) {
        this.numberOfCallers = numberOfCallers;
    }

    public List<ImmediatelyOrder> getCallers() {
        return callers;
    }

    public void setCallers(List<ImmediatelyOrder> callers) {
        this.callers = callers;
    }

}
