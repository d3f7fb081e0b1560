/*
 * Bodiless message whose command code 0x80000002 is code 2 with the top bit set. getBytes returns
 * null and valueOf reads nothing, leaving only AbstractMessage's header data.
 */
package com.fenbeto.taxioncall.communication.message.tocc;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

public class QuitRespMessage extends AbstractMessage {

    private static final long serialVersionUID = 5572233369992469792L;

    @Override
    public String toString() {
        return "QuitResp\t" + this.getSequence32();
    }



    @Override
    public int getCommand() {
        return -2147483646;
    }



    @Override
    public byte[] getBytes() {

        return null;
    }



    @Override
    public void valueOf(IoBuffer buf) {

    }

}
