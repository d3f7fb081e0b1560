/*
 * Reply listing the taxis near a caller. It is built empty for a caller ID, copied from a
 * CallerFindNearbyTaxisRespMessage, or decoded from a buffer. The wire form is the caller ID
 * bytes, a two-byte taxi count, and then each taxi's full bytes in list order.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.entity.QueryTaxi;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 查询附近出租车响应
 */
public class CcFindNearbyTaxisRespMessage extends AbstractMessage {
    // 呼叫中心代码
    private String callerId;
    // 返回数
    private short numberOfNearbyTaxi;
    // 返回出租车列表
    private List<QueryTaxi> taxis = new ArrayList<>();

    public CcFindNearbyTaxisRespMessage(){}

    /**
     * The count and the list are taken as the source holds them; the count is not checked against
     * the list size.
     */
    public CcFindNearbyTaxisRespMessage(CallerFindNearbyTaxisRespMessage m) {
        this.callerId = m.getCallerId();
        this.numberOfNearbyTaxi = m.getNumberOfNearbyTaxi();
        this.taxis = m.getTaxis();
    }

    public CcFindNearbyTaxisRespMessage(String callerId) {
        this.callerId = callerId;
        // taxis keeps its empty initial list, so encoding this message writes a count of 0 and no
        // taxi entries.
        this.numberOfNearbyTaxi = 0;
    }

    @Override
    public int getCommand() {
        return -2147475455;
    }

    @Override
    public byte[] getBytes() {
        IoBuffer b = IoBuffer.allocate(10);
        b.setAutoExpand(true);
        b.put(StringUtils.getBytesISO88591(callerId));
        // The count written is the list size, not numberOfNearbyTaxi, so the two can differ: a
        // list of three taxis sends a count of 3 whatever numberOfNearbyTaxi holds.
        b.putShort((short) taxis.size());
        for (QueryTaxi t : taxis) {
            b.put(t.getFullBytes());
        }
        b.flip();
        byte[] bs = new byte[b.remaining()];
        b.get(bs);
        return bs;
    }

    @Override
    public void valueOf(IoBuffer b) {
        // 呼叫中心代码
        byte[] bs = new byte[32];
        // The caller ID is read as a fixed 32-byte field, so decoding only lines up when the
        // sender wrote exactly 32 bytes for it.
        b.get(bs);
        callerId = StringUtils.newStringISO88591(bs);
        numberOfNearbyTaxi = b.getShort();

        // QueryTaxi.toFullCallers decodes the list from the rest of the buffer; the count read
        // just before is stored but not passed to it.
        taxis = QueryTaxi.toFullCallers(b);

    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public short getNumberOfNearbyTaxi() {
        return numberOfNearbyTaxi;
    }

    public List<QueryTaxi> getTaxis() {
        return taxis;
    }

    public void setTaxis(List<QueryTaxi> taxis) {
        this.taxis = taxis;
    }
}
