/*
 * Carries one caller id under command 0x9810. getBytes writes it with an ISO-8859-1 string helper,
 * and valueOf reads it back with the matching helper, so both sides must use that same pair.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.IoBufferUtils;

import org.apache.mina.core.buffer.IoBuffer;

public class CcReadStateMessage extends AbstractMessage {
    private String callerId;

    public CcReadStateMessage() {
    }

    public CcReadStateMessage(String callerId) {
        this.callerId = callerId;
    }

    @Override
    public int getCommand() {
        return 0x9810;
    }

    @Override
    public byte[] getBytes() {
        // The buffer is fixed at 32 bytes and does not auto-expand, so a callerId whose encoded
        // form needs more room makes MINA throw a BufferOverflowException.
        IoBuffer buf = IoBuffer.allocate(32);
        IoBufferUtils.putStringISO88591WithLength32(buf, callerId);
        // flip moves the limit to the write position and the position to 0, so remaining() is
        // exactly the number of bytes written and the array copy holds only those bytes.
        buf.flip();
        byte[] bs = new byte[buf.remaining()];
        buf.get(bs);
        return bs;
    }

    @Override
    public void valueOf(IoBuffer buf) {
        this.callerId = IoBufferUtils.getStringISO88591WithLength32(buf);
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }
}
