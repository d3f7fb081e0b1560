package com.fenbeto.taxioncall.communication.message.tocc;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * Marks a reply that is still awaited. It is never sent and has no command of its own.
 */
public class NullMessage extends AbstractMessage {

    private static final long serialVersionUID = 4321904518362045617L;

    public static final NullMessage NULL = new NullMessage();

    private NullMessage() {

    }

    @Override
    public String toString() {
        return "Null";
    }

    @Override
    public int getCommand() {
        return 0;
    }

    @Override
    public byte[] getBytes() {
        return null;
    }

    @Override
    public void valueOf(IoBuffer buffer) {}

}
