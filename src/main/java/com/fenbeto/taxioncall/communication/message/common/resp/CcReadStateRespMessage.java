/*
 * Answers a poll for a call task's state. It holds a match status, a flag for whether a VIP order
 * may be launched, and the number of taxis broadcast to. It can also hold a waiting match request
 * and a map push to deliver. Every field is volatile, so a value one thread sets is seen by
 * another thread that reads it afterwards. getBytes and valueOf share one layout in which each
 * nested message follows a presence byte. The two order-message fields are held in memory only and
 * are not written to the wire.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.annotation.JsonIgnore;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.message.common.CcOrderMessage;
import com.fenbeto.taxioncall.communication.message.common.CcRequestMatchMessage;
import com.fenbeto.taxioncall.communication.message.common.CwPushGeoMessage;
import com.fenbeto.taxioncall.communication.util.UUIDUtils;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 获取呼叫任务状态应答
 */
public class CcReadStateRespMessage extends AbstractMessage {

    /**
     * 等待结果
     */
    private volatile byte matchStatus = 2;
    /**
     * 是否可派专车
     */
    private volatile boolean canLaunchVipOrder;
    /**
     * 广播车辆数
     */
    private volatile short broadcastTaxi;
    // 等待的请求
    private volatile CcRequestMatchMessage requestMatchMsg;
    // 待推送的地图信息
    private volatile CwPushGeoMessage pushGeoMessage;
    // 待应答的叫车信息
    private volatile CcOrderMessage ccOrderMessage;
    //待应答的已接单信息
    private volatile CcOrderRespMessage ccOrderRespMessage;

    @Override
    public int getCommand() {
        return -2147444720;
    }

    @JsonIgnore
    @Override
    public byte[] getBytes() {
        // With no nested messages the output is six bytes: status, VIP flag, the two-byte count
        // and two zero presence bytes. Auto-expand makes room when nested messages follow.
        IoBuffer b = IoBuffer.allocate(10);
        b.setAutoExpand(true);
        b.put(matchStatus);
        b.put(canLaunchVipOrder ? (byte) 1 : (byte) 0);
        b.putShort(broadcastTaxi);
        // A presence byte of 0 or 1 comes before each nested slot, so the reader knows whether a
        // message follows.
        b.put(requestMatchMsg == null ? (byte) 0 : (byte) 1);
        if (requestMatchMsg != null) {
            // The nested request is written in its full encoded form, which valueOf later hands to
            // AbstractMessage.fromBytes.
            b.put(requestMatchMsg.encode().array());
        }
        b.put(pushGeoMessage != null ? (byte) 1 : (byte) 0);
        if (pushGeoMessage != null) {
            b.put(pushGeoMessage.encode().array());
        }
        b.flip();
        byte[] bs = new byte[b.remaining()];
        b.get(bs);
        return bs;
    }

    @Override
    public void valueOf(IoBuffer b) {
        matchStatus = b.get();
        canLaunchVipOrder = b.get() == 1;
        broadcastTaxi = b.getShort();
        // When the presence byte is not 1, the field keeps its previous value rather than being
        // cleared.
        if (b.get() == 1) {
            // The decoded message is cast to the expected type, so any other message type in this
            // slot raises a ClassCastException.
            requestMatchMsg = (CcRequestMatchMessage) AbstractMessage.fromBytes(b);
        }

        if (b.get() == 1) {
            pushGeoMessage = (CwPushGeoMessage) AbstractMessage.fromBytes(b);
        }
    }

    public byte getMatchStatus() {
        return matchStatus;
    }

    public void setMatchStatus(byte matchStatus) {
        this.matchStatus = matchStatus;
    }

    public short getBroadcastTaxi() {
        return broadcastTaxi;
    }

    public void setBroadcastTaxi(short broadcastTaxi) {
        this.broadcastTaxi = broadcastTaxi;
    }

    public CcRequestMatchMessage getRequestMatchMsg() {
        return requestMatchMsg;
    }

    public void setRequestMatchMsg(CcRequestMatchMessage requestMatchMsg) {
        this.requestMatchMsg = requestMatchMsg;
    }

    public CwPushGeoMessage getPushGeoMessage() {
        return pushGeoMessage;
    }

    public void setPushGeoMessage(CwPushGeoMessage pushGeoMessage) {
        // Each map push gets a new 32-bit sequence from UUIDUtils.createId before it is stored;
        // passing null clears the slot without stamping anything.
        if (pushGeoMessage != null) {
            pushGeoMessage.setSequence32(UUIDUtils.createId());
        }
        this.pushGeoMessage = pushGeoMessage;
    }

    public boolean isCanLaunchVipOrder() {
        return canLaunchVipOrder;
    }

    public void setCanLaunchVipOrder(boolean canLaunchVipOrder) {
        this.canLaunchVipOrder = canLaunchVipOrder;
    }

    public CcOrderMessage getCcOrderMessage() {
        return ccOrderMessage;
    }

    public void setCcOrderMessage(CcOrderMessage ccOrderMessage) {
        this.ccOrderMessage = ccOrderMessage;
    }

    public CcOrderRespMessage getCcOrderRespMessage() {
        return ccOrderRespMessage;
    }

    public void setCcOrderRespMessage(CcOrderRespMessage ccOrderRespMessage) {
        this.ccOrderRespMessage = ccOrderRespMessage;
    }
}
