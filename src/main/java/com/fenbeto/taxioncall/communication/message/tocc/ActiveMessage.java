/*
 * Bodiless message with command code 3. getBytes returns null and valueOf reads nothing, so only
 * the header data held by AbstractMessage goes with it, such as the 32-bit sequence that toString
 * prints.
 */
package com.fenbeto.taxioncall.communication.message.tocc;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

public class ActiveMessage extends AbstractMessage {

    private static final long serialVersionUID = -2840683260742912677L;

    @Override
    public String toString() {
        return "Active\t" + this.getSequence32();
    }



    @Override
    public int getCommand() {
        return 3;
    }



    @Override
    public byte[] getBytes() {
        return null;
    }



    @Override
    public void valueOf(IoBuffer buffer) {}

}
