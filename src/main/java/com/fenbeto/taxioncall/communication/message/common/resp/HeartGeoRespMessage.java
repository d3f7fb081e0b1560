/*
 * Reply to a terminal's GPS submission. It holds the device code, a result that starts at 1, and a
 * flag for entering a new area. It encodes to exactly six bytes, a four-byte device code, the
 * result byte and the flag byte, which valueOf reads back in that order.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 提交GPS定位信息应答
 */
public class HeartGeoRespMessage extends AbstractMessage {

    /**
     * 终端代码
     */
    private int taxiDeviceId;
    /**
     * 提交结果ID
     */
    private byte result = 1;
    /**
     * 是否是新区域
     */
    private boolean newArea = false;

    /**
     * @see com.fenbeto.taxioncall.communication.message.AbstractMessage#getCommand()
     */
    @Override
    public int getCommand() {
        return -2147466239;
    }

    /**
     * @see com.fenbeto.taxioncall.communication.message.AbstractMessage#getBytes()
     */
    @Override
    public byte[] getBytes() {
        // The buffer is sized to exactly 4 + 1 + 1 = 6 bytes and does not auto-expand, so adding a
        // field here also needs a larger allocation.
        IoBuffer b = IoBuffer.allocate(6);
        b.putInt(taxiDeviceId);
        b.put(result);
        b.put(newArea ? (byte) 1 : (byte) 0);
        b.flip();
        byte[] bs = new byte[b.remaining()];
        b.get(bs);
        return bs;
    }

    /**
     * @see com.fenbeto.taxioncall.communication.message.AbstractMessage#valueOf(org.apache.mina.core.buffer.IoBuffer)
     */
    @Override
    public void valueOf(IoBuffer b) {
        this.taxiDeviceId = b.getInt();
        this.result = b.get();
        // Only a byte equal to 1 sets newArea.
        this.newArea = b.get() == 1;
    }


    public byte getResult() {
        return result;
    }

    public boolean isNewArea() {
        return newArea;
    }

    public void setNewArea(boolean newArea) {
        this.newArea = newArea;
    }

    public void setResult(byte result) {
        this.result = result;
    }

    public int getTaxiDeviceId() {
        return taxiDeviceId;
    }

    public void setTaxiDeviceId(int taxiDeviceId) {
        this.taxiDeviceId = taxiDeviceId;
    }

}
