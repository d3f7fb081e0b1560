/*
 * Round-trips a single 8-byte millisecond timestamp. The constructor sets it for sending, and
 * valueOf restores it from a received body.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

public class TestNetworkRespMessage extends AbstractMessage {
    private long sendTimeMillis;

    public TestNetworkRespMessage() {
    }

    public TestNetworkRespMessage(long sendTimeMillis) {
        this.sendTimeMillis = sendTimeMillis;
    }

    @Override
    public int getCommand() {
        return -2147444479;
    }

    @Override
    public byte[] getBytes() {
        // The buffer is exactly 8 bytes, the size of one long, so no expansion is needed.
        IoBuffer b = IoBuffer.allocate(8);
        b.putLong(sendTimeMillis);
        b.flip();
        byte[] b1 = new byte[b.remaining()];
        b.get(b1);
        return b1;
    }

    @Override
    public void valueOf(IoBuffer b) {
        sendTimeMillis = b.getLong();
    }

    public long getSendTimeMillis() {
        return sendTimeMillis;
    }

    public void setSendTimeMillis(long sendTimeMillis) {
        this.sendTimeMillis = sendTimeMillis;
    }
}
