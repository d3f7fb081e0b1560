/*
 * Serializes and parses the reply for command 0x80001501 with the same layout as
 * QueryCallersGeoRespMessage minus the leading device id. That is a reason byte and a 2-byte
 * count, then order bodies, length-prefixed order ids and scores, each pass in list order.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.entity.common.ImmediatelyOrder;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 查询乘客列表应答
 * 
 * 
 */
public class QueryCallersRespMessage extends AbstractMessage {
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

    public QueryCallersRespMessage() {

    }

    /**
     * Takes the count and the very list object from m, so both messages share it. reason stays 0
     * and the device id is dropped.
     */
    public QueryCallersRespMessage(QueryCallersGeoRespMessage m) {
        this.numberOfCallers = m.getNumberOfCallers();
        this.callers = m.getCallers();
    }

    @Override
    public int getCommand() {
        return 0x80001501;
    }

    @Override
    public byte[] getBytes() {
        IoBuffer buf = IoBuffer.allocate((40 * callers.size()) + 10);
        buf.setAutoExpand(true);
        buf.put(reason);
        // Writes the list size as the count, so the numberOfCallers copied from m is not used when
        // encoding.
        buf.putShort((short) callers.size());
        for (ImmediatelyOrder c : callers) {
            buf.put(c.getBytes());
        }
        for (ImmediatelyOrder c : callers) {
            String orderId = StringUtils.defaultString(c.getOrderId());
            // The one-byte prefix holds the character count; ISO-8859-1 uses one byte per
            // character, so it matches the bytes written.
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
        reason = buf.get();
        numberOfCallers = buf.getShort();
        // Order bodies for the decoded count come first, and ids and scores are then matched to
        // them by position.
        callers = ImmediatelyOrder.toCallers(buf, numberOfCallers);
        for (ImmediatelyOrder c : callers) {
            // The signed prefix limits ids to 127 characters.
            byte[] bs = new byte[buf.get()];
            buf.get(bs);
            c.setOrderId(StringUtils.newStringISO88591(bs));
        }
        for (ImmediatelyOrder c : callers) {
            c.setScore(buf.getShort());
        }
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
