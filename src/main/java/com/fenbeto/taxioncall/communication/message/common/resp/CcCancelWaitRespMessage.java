/*
 * Carries the reply to a cancel-wait request as a result byte, 1 by default, plus a timeout flag,
 * and converts it to and from a two-byte wire form. getBytes writes the result and then the flag,
 * and valueOf reads them back in the same order, so any change to one must be made in the other.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 取消等待应答
 */
public class CcCancelWaitRespMessage extends AbstractMessage {

    /**
     * 执行结果
     */
    private byte result = 1;
    // 是否超时
    private boolean isTyeOut;

    public CcCancelWaitRespMessage() {
    }

    public CcCancelWaitRespMessage(boolean isTyeOut) {
        this.isTyeOut = isTyeOut;
    }

    /**
     * @see com.fenbeto.taxioncall.communication.message.AbstractMessage#getCommand()
     */
    @Override
    public int getCommand() {
        return -2147462399;
    }

    public byte getResult() {
        return result;
    }

    public void setResult(byte result) {
        this.result = result;
    }

    public boolean isTyeOut() {
        return isTyeOut;
    }

    public void setTyeOut(boolean tyeOut) {
        isTyeOut = tyeOut;
    }

    @Override
    public byte[] getBytes() {
        // The 10-byte size is only a starting capacity, since auto-expand lets the buffer grow;
        // flip then limits the copy to the two bytes actually written.
        IoBuffer b = IoBuffer.allocate(10);
        b.setAutoExpand(true);
        b.put(result);
        b.put(isTyeOut ? (byte) 1 : (byte) 0);
        b.flip();
        byte[] bs = new byte[b.remaining()];
        b.get(bs);
        return bs;
    }

    @Override
    public void valueOf(IoBuffer buffer) {
        this.result = buffer.get();
        // Only a byte equal to 1 reads as a timeout; 0 or any other value gives false.
        this.isTyeOut = buffer.get() == 1;
    }
}
