/*
 * Encodes and decodes a one-byte result response. getBytes returns the byte directly, and valueOf
 * reads one byte from the buffer's current position.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

public class UpdateCWRespMessage extends AbstractMessage{
    /**
     * Defaults to 1 until setResult or valueOf replaces it.
     */
    private byte result = 1;

    @Override
    public int getCommand() {
        return -2147471356;
    }

    @Override
    public byte[] getBytes() {
        return new byte[]{result};
    }

    @Override
    public void valueOf(IoBuffer buff) {
        result=buff.get();
    }

    public byte getResult() {
        return result;
    }

    public void setResult(byte result) {
        this.result = result;
    }
}
