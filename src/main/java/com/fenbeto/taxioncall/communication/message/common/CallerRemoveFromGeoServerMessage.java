/*
 * Command 0x4701 message that removes a caller by ID; its whole body is the caller's 32-byte
 * ISO-8859-1 ID, written by getBytes and read by valueOf.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

public class CallerRemoveFromGeoServerMessage extends AbstractMessage {
    
    //主叫ID，String(32)
    private String callerId;
    
    
    public CallerRemoveFromGeoServerMessage(){
        
    }
    
    public CallerRemoveFromGeoServerMessage(String callerId){
        this.callerId = callerId;
    }

    @Override
    public int getCommand() {
        return 0x4701;
    }

    @Override
    public byte[] getBytes() {
        // The length check requires exactly 32 characters, so the one-byte-per-character encoding
        // fills the 32-byte slot.
        if (callerId == null || callerId.length() != 32) {
            throw new IllegalStateException("The length of callerId must be 32");
        }
        
        IoBuffer b = IoBuffer.allocate(32);
        b.setAutoExpand(true);
        b.put(StringUtils.getBytesISO88591(callerId));
        b.flip();
        byte[] bs = new byte[b.remaining()];
        b.get(bs);
        return bs;
    }

    @Override
    public void valueOf(IoBuffer b) {
        // Reads exactly 32 bytes, leaving any further bytes in the buffer untouched.
        byte[] bs = new byte[32];
        b.get(bs);
        callerId = StringUtils.newStringISO88591(bs);
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

}
