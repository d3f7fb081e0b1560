/*
 * Command 0x6303 record of one voice clip for an order, built from an AudioTransferMessage plus a
 * direction flag. getBytes writes orderId (32 bytes), callerId (32), taxiDeviceId (4), the flag
 * (1), a 2-byte voice length and then the voice bytes, and valueOf reads them back in the same
 * order.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

public class AudioTransferLogMessage extends AbstractMessage {
    
    //订单ID，String(32)
    private String orderId;

    //主叫ID，String(32)
    private String callerId;
    
    //司机设备ID，32位
    private int taxiDeviceId;
    
    //录音是否是司机发送过来的
    private boolean isFromDriver;

    //语音数据，传输时前置2字节长度
    private byte[] voice;
    
    public AudioTransferLogMessage(){
        
    }
    
    /**
     * Copies callerId, taxiDeviceId and the voice array reference from m, while orderId and the
     * direction come from the arguments rather than from m.
     */
    public AudioTransferLogMessage(AudioTransferMessage m, String orderId, boolean isFromDriver){
        this.orderId = orderId;
        this.callerId = m.getCallerId();
        this.taxiDeviceId = m.getTaxiDeviceId();
        this.isFromDriver = isFromDriver;
        this.voice = m.getVoice();
    }

    @Override
    public int getCommand() {
        return 0x6303;
    }

    @Override
    public byte[] getBytes() {
        // valueOf reads orderId and callerId as 32 bytes each, so both must encode to exactly 32
        // single-byte characters for the fields after them to line up.
        if (callerId == null || callerId.length() != 32) {
            throw new IllegalStateException("The length of callerId must be 32");
        }
        
        IoBuffer buf = IoBuffer.allocate(100);
        buf.setAutoExpand(true);
        buf.put(StringUtils.getBytesISO88591(orderId));
        buf.put(StringUtils.getBytesISO88591(callerId));
        buf.putInt(taxiDeviceId);
        buf.put(isFromDriver ? (byte)1:(byte)0);
        // The length goes out as a signed short but valueOf reads it unsigned, so a 40000-byte
        // clip is sent as -25536 and read back as 40000; voice must be non-null.
        buf.putShort((short)voice.length);
        buf.put(voice);
        buf.flip();
        byte[] bs = new byte[buf.remaining()];
        buf.get(bs);
        return bs;
    }

    @Override
    public void valueOf(IoBuffer bf) {
        byte[] bs = new byte[32];
        bf.get(bs);
        orderId = StringUtils.newStringISO88591(bs);
        bf.get(bs);
        callerId = StringUtils.newStringISO88591(bs);
        taxiDeviceId = bf.getInt();
        isFromDriver = (bf.get() == 1);
        voice = new byte[bf.getUnsignedShort()];
        bf.get(voice);
    }

    public int getTaxiDeviceId() {
        return taxiDeviceId;
    }

    public void setTaxiDeviceId(int taxiDeviceId) {
        this.taxiDeviceId = taxiDeviceId;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public boolean isFromDriver() {
        return isFromDriver;
    }

    public void setFromDriver(boolean isFromDriver) {
        this.isFromDriver = isFromDriver;
    }

    public byte[] getVoice() {
        return voice;
    }

    public void setVoice(byte[] voice) {
        this.voice = voice;
    }

}
