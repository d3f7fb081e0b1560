/*
 * Reply to a logger heartbeat whose whole payload is a single result byte. The result starts at 1
 * unless it is set or decoded otherwise.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

public class HeartLoggerRespMessage extends AbstractMessage {

    private byte result = 1;

    /**
     * @see com.fenbeto.taxioncall.communication.message.AbstractMessage#getCommand()
     */
    @Override
    public int getCommand() {
        return -2147471351;
    }

    /**
     * @see com.fenbeto.taxioncall.communication.message.AbstractMessage#getBytes()
     */
    @Override
    public byte[] getBytes() {

        // Returns a new one-byte array holding the current result, so no buffer is needed.
        return new byte[]{result};
    }

    /**
     * @see com.fenbeto.taxioncall.communication.message.AbstractMessage#valueOf(org.apache.mina.core.buffer.IoBuffer)
     */
    @Override
    public void valueOf(IoBuffer buf) {
        // Reads exactly one byte, matching the one byte getBytes writes.
        this.result = buf.get();
    }

    public byte getResult() {
        return result;
    }

    public void setResult(byte result) {
        this.result = result;
    }


}
