/*
 * Wraps a single terminal device id in a message with command 0x4501. getBytes writes the id as
 * one 4-byte int and valueOf reads the same 4 bytes back, so the payload is always exactly 4
 * bytes.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

public class RemoveTaxiMessage extends AbstractMessage {
    /**
     * 终端id
     */
    private int taxiDeviceId;
    
    public RemoveTaxiMessage() {
        super();
    }

    public RemoveTaxiMessage(int taxiDeviceId) {
        super();
        this.taxiDeviceId = taxiDeviceId;
    }

    @Override
    public int getCommand() {
        return 0x4501;
    }

    @Override
    public byte[] getBytes() {
        IoBuffer buf = IoBuffer.allocate(4);

        buf.putInt(this.taxiDeviceId);
        
        // Flip sets the limit to the written position, so the array below is sized to exactly the
        // 4 bytes just put.
        buf.flip();

        byte[] bs = new byte[buf.remaining()];
        buf.get(bs);

        return bs;
    }

    @Override
    public void valueOf(IoBuffer buf) {
        this.taxiDeviceId = buf.getInt();
    }

    public int getTaxiDeviceId() {
        return taxiDeviceId;
    }

    public void setTaxiDeviceId(int taxiDeviceId) {
        this.taxiDeviceId = taxiDeviceId;
    }
    
}
