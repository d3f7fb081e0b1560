/*
 * Reply to a pickup confirmation; it only supplies its command code, while payload encoding and
 * decoding come from BasicResponseMessage.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.message.BasicResponseMessage;

/**
 * 确认接乘应答
 */

public class CcConfirmRespMessage extends BasicResponseMessage {

    /**
     * @see com.fenbeto.taxioncall.communication.message.AbstractMessage#getCommand()
     */
    @Override
    public int getCommand() {
        return -2147469823;
    }
}
