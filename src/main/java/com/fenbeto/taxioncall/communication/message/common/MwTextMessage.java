/*
 * Carries a text message from the dispatch backend to a taxi terminal under command 0x9401,
 * turning it into a binary record in getBytes and reading the same layout back in valueOf. The
 * wire order is managerWebId, taxiDeviceId, message, exit flag, TTS flag, driverId, message type
 * and msgId, and both methods must keep that order in step. Null managerWebId and driverId become
 * empty strings before encoding, so their one-byte length prefixes are written as 0.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.entity.enums.DriverMessageType;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import java.nio.BufferUnderflowException;

import org.apache.commons.lang.StringUtils;
import org.apache.mina.core.buffer.IoBuffer;

/**
 * @Description 电召后台发送到终端的文字消息
 * 
 */
public class MwTextMessage extends AbstractMessage {

    /** 后台ID */
    private String managerWebId;
    /** 车ID */
    private int    taxiDeviceId;
    /** 消息内容 */
    private String message;
    /** 是否结束 */
    private boolean isExit;
    /** 是否Tts播报 真1 假0*/
    private boolean isTts;
    /** 司机ID */
    private String  driverId;
    /** 消息种类 */
    private DriverMessageType driverMessageType;
    /** 消息ID */
    private String msgId;
    /**
     * Used before valueOf, which fills every field from the buffer.
     */
    public MwTextMessage() {
    }
    /**
     * managerWebId is not set here; it stays null until setManagerWebId, and getBytes then encodes
     * it as an empty string with prefix 0.
     */
    public MwTextMessage(int taxiDeviceId, String message, boolean isExit, boolean isTts,
            String driverId, DriverMessageType driverMessageType, String msgId) {
        super();
        this.taxiDeviceId = taxiDeviceId;
        this.message = message;
        this.isExit = isExit;
        this.isTts = isTts;
        this.driverId = driverId;
        this.driverMessageType = driverMessageType;
        this.msgId = msgId;
    }

    @Override
    public int getCommand() {
        return 0x9401;
    }

    @Override
    public byte[] getBytes() {
        // The field itself is overwritten, so after getBytes getManagerWebId returns an empty
        // string rather than null.
        managerWebId = StringUtils.defaultString(managerWebId);

        byte[] bs = com.fenbeto.taxioncall.communication.util.StringUtils.getBytesUTF8(message);

        // bs.length + 10 is only a starting size, because the two IDs and msgId written after the
        // message can need more than 10 bytes.
        IoBuffer buf = IoBuffer.allocate(bs.length + 10);
        buf.setAutoExpand(true); // just make sure it won't throw
        // BufferOverflowException
        // when the remaining bytes not enough, it will
        // expand the buffer automatically.
        buf.put((byte) managerWebId.length());
        // The length byte before this is the character count, which equals the byte count because
        // ISO-8859-1 uses one byte per character; the cast keeps only the low 8 bits, so the
        // prefix holds lengths 0 to 255.
        buf.put(com.fenbeto.taxioncall.communication.util.StringUtils.getBytesISO88591(managerWebId));
        buf.putInt(taxiDeviceId);
        // The message length is the UTF-8 byte count as a 4-byte int, not the character count; for
        // example "你好" is 2 characters but is prefixed as 6.
        buf.putInt(bs.length);
        buf.put(bs);
        buf.put(isExit == true ? (byte) 0x01 : (byte) 0x00);
        buf.put(isTts == false ? (byte) 0x00 : (byte) 0x01);
        driverId = StringUtils.defaultString(driverId);
        // Same one-byte prefix rule as managerWebId, covering driverIds of up to 255 characters.
        buf.put((byte) driverId.length());
        buf.put(com.fenbeto.taxioncall.communication.util.StringUtils.getBytesISO88591(driverId));
        buf.put(driverMessageType.getByteValue());
        // msgId has no length prefix, and valueOf reads exactly 32 bytes back, so both sides agree
        // only for a 32-character msgId.
        buf.put(com.fenbeto.taxioncall.communication.util.StringUtils.getBytesISO88591(msgId));

        // flip sets the limit to the write position, so the copy holds only the bytes written and
        // not the spare capacity.
        buf.flip();
        bs = new byte[buf.remaining()];
        buf.get(bs);
        return bs;
    }

    @Override
    public void valueOf(IoBuffer buf) {
        // & 0xFF reads the prefix as unsigned 0 to 255, matching the one-byte prefix written by
        // getBytes.
        byte[] bs = readBytes(buf, buf.get() & 0xFF);
        managerWebId = com.fenbeto.taxioncall.communication.util.StringUtils.newStringISO88591(bs);
        taxiDeviceId = buf.getInt();
        // The message length is a signed int; readBytes rejects a negative value or one larger
        // than the bytes left.
        bs = readBytes(buf, buf.getInt());
        message = com.fenbeto.taxioncall.communication.util.StringUtils.newStringUTF8(bs);

        isExit = buf.get() == (byte) 0x01;
        isTts = buf.get() == (byte) 0x01;
        
        bs = readBytes(buf, buf.get() & 0xFF);
        driverId = com.fenbeto.taxioncall.communication.util.StringUtils.newStringISO88591(bs);
        
        driverMessageType = DriverMessageType.valueOf(buf.get());
        
        // A fixed 32-byte read with no prefix; fewer than 32 remaining bytes make buf.get throw
        // BufferUnderflowException.
        bs = new byte[32];
        buf.get(bs);
        msgId = com.fenbeto.taxioncall.communication.util.StringUtils.newStringISO88591(bs);
    }

    /**
     * Checks the length before allocating, so a corrupt prefix gives BufferUnderflowException
     * instead of a large array or a partial read.
     */
    private static byte[] readBytes(IoBuffer buf, int length) {
        if (length < 0 || length > buf.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] bs = new byte[length];
        buf.get(bs);
        return bs;
    }

    public DriverMessageType getDriverMessageType() {
        return driverMessageType;
    }

    public void setDriverMessageType(DriverMessageType driverMessageType) {
        this.driverMessageType = driverMessageType;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getTaxiDeviceId() {
        return taxiDeviceId;
    }

    public String getManagerWebId() {
        return managerWebId;
    }

    public boolean isExit() {
        return isExit;
    }

    public void setExit(boolean isExit) {
        this.isExit = isExit;
    }

    public boolean isTts() {
        return isTts;
    }

    public void setTts(boolean isTts) {
        this.isTts = isTts;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public void setManagerWebId(String managerWebId) {
        this.managerWebId = managerWebId;
    }

    public void setTaxiDeviceId(int taxiDeviceId) {
        this.taxiDeviceId = taxiDeviceId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
