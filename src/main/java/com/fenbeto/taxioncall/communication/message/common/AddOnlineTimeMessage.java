/*
 * Command 0x6801 message carrying a single driver ID as a fixed 32-byte ISO-8859-1 field, encoded
 * by getBytes and decoded by valueOf.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

public class AddOnlineTimeMessage extends AbstractMessage {
    
    //司机ID，string(32)
    private String driverId;

    @Override
    public int getCommand() {
        return 0x6801;
    }

    @Override
    public byte[] getBytes() {
        // The buffer does not auto-expand here, so a driverId longer than 32 bytes makes put
        // throw, and a shorter one yields fewer than the 32 bytes valueOf reads.
        IoBuffer buf = IoBuffer.allocate(32);
        buf.put(StringUtils.getBytesISO88591(driverId));
        buf.flip();
        byte[] bs = new byte[buf.remaining()];
        buf.get(bs);
        return bs;
    }

    @Override
    public void valueOf(IoBuffer bf) {
        byte[] bs = new byte[32];
        bf.get(bs);
        driverId = StringUtils.newStringISO88591(bs);
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

}
