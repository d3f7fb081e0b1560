/*
 * Login result message. Its body is a status byte followed by an error string handled by
 * IoBufferUtils' UTF-8 helpers. Its command code 0x80000001 is code 1 with the top bit set.
 */
package com.fenbeto.taxioncall.communication.message.tocc;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.IoBufferUtils;

import org.apache.mina.core.buffer.IoBuffer;

public class LoginRespMessage extends AbstractMessage {

    private static final long serialVersionUID = 4989980372162823925L;

    private byte status;
    private String error;

    public LoginRespMessage() {

    }

    public LoginRespMessage(byte status, String error) {
        this.status = status;
        this.error = error;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * The byte is widened to int, so status bytes above 127 come back negative.
     */
    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "LoginResp\t" + this.getSequence32() + "\t" + status;
    }

    @Override
    public int getCommand() {
        return -2147483647;
    }

    @Override
    public byte[] getBytes() {
        IoBuffer b = IoBuffer.allocate(10);
        b.setAutoExpand(true);
        b.put(this.status);

        IoBufferUtils.putStringUTF8WithLengthInByte(b, error);

        b.flip();
        byte[] bs = new byte[b.remaining()];
        b.get(bs);
        return bs;
    }

    @Override
    public void valueOf(IoBuffer buf) {
        this.status = (byte) buf.get();
        // A body holding only the status leaves error unchanged, which is null after the
        // no-argument constructor.
        if (buf.hasRemaining()) {
            error = IoBufferUtils.getStringUTF8WithLengthInByte(buf);
        }


    }

}
