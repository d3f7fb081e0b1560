/*
 * Bodiless message whose command code 0x80000003 (Integer.MIN_VALUE + 3) is code 3 with the top
 * bit set. getBytes returns null and valueOf reads nothing, so only AbstractMessage's header data,
 * such as the sequence, goes with it.
 */
package com.fenbeto.taxioncall.communication.message.tocc;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

public class ActiveRespMessage extends AbstractMessage {

    private static final long serialVersionUID = -4612889076153076860L;

    @Override
    public String toString() {
        return "ActiveResp\t" + this.getSequence32();
    }



    @Override
    public int getCommand() {
        return -2147483645;
    }



    @Override
    public byte[] getBytes() {
        return null;
    }



    @Override
    public void valueOf(IoBuffer buffer) {}



}
