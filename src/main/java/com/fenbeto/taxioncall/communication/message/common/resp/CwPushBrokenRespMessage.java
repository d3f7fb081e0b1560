/*
 * Reply to a pushed fault report; it supplies only its command code, and its payload handling
 * comes from BasicResponseMessage.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.message.BasicResponseMessage;

/**
 * 推送故障应答
 */
public class CwPushBrokenRespMessage extends BasicResponseMessage {

    /**
     * @see com.fenbeto.taxioncall.communication.message.AbstractMessage#getCommand()
     */
    @Override
    public int getCommand() {
        return -2147462128;
    }
}
