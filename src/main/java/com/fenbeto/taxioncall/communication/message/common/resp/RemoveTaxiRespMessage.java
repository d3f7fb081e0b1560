/*
 * Encodes and decodes a remove-taxi response as 5 bytes: a 4-byte taxi device id followed by a
 * one-byte result.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

public class RemoveTaxiRespMessage extends AbstractMessage {

    private int taxiDeviceId;
    /**
     * Defaults to 1 and is sent as is unless valueOf overwrites it. No setter exists, so encoding
     * always sends 1 or a decoded value.
     */
    private byte result = 1;

    @Override
    public int getCommand() {
        return -2147465983;
    }

    @Override
    public byte[] getBytes() {
        IoBuffer buff = IoBuffer.allocate(5);
        buff.putInt(taxiDeviceId);
        buff.put(result);
        buff.flip();
        byte[] b1 = new byte[buff.remaining()];
        buff.get(b1);
        return b1;
    }

    @Override
    public void valueOf(IoBuffer buff) {
        this.taxiDeviceId = buff.getInt();
        this.result = buff.get();
    }

    public int getTaxiDeviceId() {
        return taxiDeviceId;
    }

    public void setTaxiDeviceId(int taxiDeviceId) {
        this.taxiDeviceId = taxiDeviceId;
    }
}
