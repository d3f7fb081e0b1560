/*
 * Command 0x6301 message carrying a voice clip between a caller and a taxi device. Its wire order
 * differs from the log message: callerId (32 bytes), taxiDeviceId (4), an OS type byte, a 2-byte
 * voice length, the voice bytes, and orderId (32) last, and valueOf reads in that order.
 * getAudioBody and setAudioBody expose the same voice bytes as Base64 text.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.annotation.JsonIgnore;
import com.fenbeto.taxioncall.communication.entity.enums.OsType;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.commons.codec.binary.Base64;
import org.apache.mina.core.buffer.IoBuffer;

public class AudioTransferMessage extends AbstractMessage {
    
    //订单ID，String(32)
    private String orderId;
    
    //主叫ID，String(32)
    private String callerId;
    
    //司机设备ID，32位
    private int taxiDeviceId;
    
    private OsType osType;
    
    //语音数据，传输时前置2字节长度
    private byte[] voice;
    
    public AudioTransferMessage(){
        
    }
    
    public AudioTransferMessage(String callerId, int taxiDeviceId, OsType osType, byte[] voice){
        this.callerId = callerId;
        this.taxiDeviceId = taxiDeviceId;
        this.osType = osType;
        this.voice = voice;
    }

    @Override
    public int getCommand() {
        return 0x6301;
    }

    @Override
    public byte[] getBytes() {
        
        // Only callerId is checked here; osType and voice must also be non-null or the writes
        // below throw.
        if (callerId == null || callerId.length() != 32) {
            throw new IllegalStateException("The length of callerId must be 32");
        }
        
        IoBuffer buf = IoBuffer.allocate(100);
        buf.setAutoExpand(true);
        buf.put(StringUtils.getBytesISO88591(callerId));
        buf.putInt(taxiDeviceId);
        buf.put((byte)osType.getValue());
        buf.putShort((short)voice.length);
        buf.put(voice);
        // orderId follows the variable-length voice, so a reader can only reach it after consuming
        // the voice length and bytes.
        buf.put(StringUtils.getBytesISO88591(orderId));
        buf.flip();
        byte[] bs = new byte[buf.remaining()];
        buf.get(bs);
        return bs;
    }

    @Override
    public void valueOf(IoBuffer bf) {
        byte[] bs = new byte[32];
        bf.get(bs);
        callerId = StringUtils.newStringISO88591(bs);
        taxiDeviceId = bf.getInt();
        osType = OsType.valueOf(bf.get());
        // Read unsigned so lengths from 32768 to 65535, written as negative shorts, come back
        // intact.
        voice = new byte[bf.getUnsignedShort()];
        bf.get(voice);
        bs = new byte[32];
        bf.get(bs);
        orderId = StringUtils.newStringISO88591(bs);
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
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

    public OsType getOsType() {
        return osType;
    }

    public int getOsTypeInt() {
        return osType.getValue();
    }
    
    public void setOsType(OsType osType) {
        this.osType = osType;
    }

    public void setOsTypeInt(int osType) {
        this.osType = OsType.valueOf(osType);
    }

    /**
     * The raw bytes carry the project's JsonIgnore marker, and the Base64 accessors below present
     * the same data as text.
     */
    @JsonIgnore
    public byte[] getVoice() {
        return voice;
    }
    
    public String getAudioBody() {
        String s;
        // Null and empty voice both map to an empty string.
        if(voice == null || voice.length == 0){
            s = "";
        } else {
            byte[] base64 = Base64.encodeBase64(voice);
            s = StringUtils.newStringISO88591(base64);//只能单字节ASCII解码，多字节解码会丢失信息
        }
        return s;
    }

    public void setVoice(byte[] voice) {
        this.voice = voice;
    }
    
    /**
     * Inverse of getAudioBody: the Base64 text is decoded back into the voice bytes.
     */
    public void setAudioBody(String audioBody) {
        byte[] voice = Base64.decodeBase64(audioBody);
        this.voice = voice;
    }

}
