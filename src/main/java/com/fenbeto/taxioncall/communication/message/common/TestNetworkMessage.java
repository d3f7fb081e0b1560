/*
 * Sends a single timestamp as command 0x9901: getBytes writes sendTimeMillis as an 8-byte long and
 * valueOf reads the same 8 bytes back.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

public class TestNetworkMessage extends AbstractMessage {
    private long sendTimeMillis;

    public TestNetworkMessage() {
        super();
    }

    /**
     * The value is stored as given; nothing here reads the clock, so the caller decides which time
     * is sent.
     */
    public TestNetworkMessage(long sendTimeMillis) {
        super();
        this.sendTimeMillis = sendTimeMillis;
    }

    @Override
    public int getCommand() {
        return 0x9901; // 39169
    }

    @Override
    public byte[] getBytes() {
        IoBuffer b = IoBuffer.allocate(8);

        b.putLong(this.sendTimeMillis);

        b.flip();
        byte[] bs = new byte[b.remaining()];
        b.get(bs);

        return bs;
    }

    /**
     * Needs at least 8 bytes remaining, or getLong throws BufferUnderflowException.
     */
    @Override
    public void valueOf(IoBuffer buf) {
        this.sendTimeMillis = buf.getLong();
    }

    public long getSendTimeMillis() {
        return sendTimeMillis;
    }

    public void setSendTimeMillis(long sendTimeMillis) {
        this.sendTimeMillis = sendTimeMillis;
    }
}
