/*
 * Reply to an evaluation that carries no payload: getBytes returns an empty array and valueOf
 * consumes no bytes, so only the command code sets it apart.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 评价的Resp
 */
public class EvaluationRespMessage extends AbstractMessage {

    /**
     * @see com.fenbeto.taxioncall.communication.message.AbstractMessage#getCommand()
     */
    @Override
    public int getCommand() {
        return -2147458559;
    }

    @Override
    public byte[] getBytes() {
        return new byte[0];
    }

    @Override
    public void valueOf(IoBuffer buffer) {

    }
}
