/*
 * Base for reply messages whose whole body is one status byte, written by getBytes and read back
 * by valueOf.
 */
package com.fenbeto.taxioncall.communication.message;

import org.apache.mina.core.buffer.IoBuffer;

public abstract class BasicResponseMessage extends AbstractMessage {

    /**
     * Defaults to 1, so a reply that is never changed encodes as success.
     */
    private byte result = 1; // 0代表失败，1代表成功。

    @Override
    public byte[] getBytes() {
        return new byte[]{result};
    }

    @Override
    public void valueOf(IoBuffer bf) {
        this.result = bf.get();
    }

    public byte getResult() {
        return result;
    }

    public void setResult(byte result) {
        this.result = result;
    }

    public void setOk(){
        this.result = 1;
    }

    public void setNo(){
        this.result = 0;
    }
    
}
