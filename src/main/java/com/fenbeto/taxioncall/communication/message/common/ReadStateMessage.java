/*
 * Carries one terminal device id as a message with command 0x9801; getBytes encodes it as a single
 * 4-byte int and valueOf reads it back.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

public class ReadStateMessage extends AbstractMessage {

    /**
     * 终端设备id
     */
    private int taxiDeviceId;

    public ReadStateMessage() {
        super();
    }
    
    public ReadStateMessage(int taxiDeviceId) {
        super();
        this.taxiDeviceId = taxiDeviceId;
    }

    @Override
    public int getCommand() {
        return 0x9801; //38913
    }

    @Override
    public byte[] getBytes() {
        // Ten bytes are reserved but only the int is written, and the flip below limits the
        // returned array to those 4 bytes.
        IoBuffer buf = IoBuffer.allocate(4 + 6);

        buf.putInt(this.taxiDeviceId);

        buf.flip();

        byte[] bs = new byte[buf.remaining()];
        buf.get(bs);

        return bs;
    }

    @Override
    public void valueOf(IoBuffer buf) {
        // Reads 4 bytes from the buffer's current position and advances it past them.
        this.taxiDeviceId = buf.getInt();
    }

    public int getTaxiDeviceId() {
        return taxiDeviceId;
    }

    public void setTaxiDeviceId(int taxiDeviceId) {
        this.taxiDeviceId = taxiDeviceId;
    }
}
