/*
 * Quit message with command code 2. Its body is a reason byte followed by a short-prefixed UTF-8
 * reason text. getBytes always writes the text, while valueOf accepts a body that ends after the
 * reason byte.
 */
package com.fenbeto.taxioncall.communication.message.tocc;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

public class QuitMessage extends AbstractMessage {

    private static final long serialVersionUID = -2238990586307160182L;

    /**
     * 退出理由： -1——显示“reasonStr”包含的文字;0—重新连接;1—因为同一用户被踢出;2—正常退出登录
     */
    public static final int REASON_SEE_STR = -1;
    public static final int REASON_RECONNECT = 0;
    public static final int REASON_KICK_SAME_USER = 1;
    public static final int REASON_NORMAL_LOGOUT = 2;

    /**
     * Sent as one byte, so only -128 to 127 survive. The default -1 goes out as 0xFF and reads
     * back as -1 because buf.get is signed.
     */
    private int reason = REASON_SEE_STR;

    private String reasonStr;

    public QuitMessage() {

    }

    public QuitMessage(int reason) {
        this.reason = reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "Quit\t" + this.getSequence32() + "\t" + this.reason;
    }



    @Override
    public int getCommand() {
        return 2;
    }



    @Override
    public byte[] getBytes() {

        IoBuffer buf = IoBuffer.allocate(10);
        buf.setAutoExpand(true);
        buf.put((byte) this.reason);
        // The result of StringUtils.defaultString is stored back, so encoding also changes the
        // reasonStr field.
        reasonStr = StringUtils.defaultString(reasonStr);
        // the length prefix counts encoded bytes, as read back in valueOf
        byte[] reasonBytes = StringUtils.getBytesUTF8(reasonStr);
        // The signed short prefix limits the text to 32767 encoded bytes. Example: reason 2 with
        // "bye" encodes as 02 00 03 62 79 65.
        buf.putShort((short) reasonBytes.length);
        buf.put(reasonBytes);
        buf.flip();
        byte[] bs = new byte[buf.remaining()];
        buf.get(bs);
        return bs;

    }



    @Override
    public void valueOf(IoBuffer buf) {
        this.reason = buf.get();
        if (buf.hasRemaining()) {
            byte[] bs = new byte[buf.getShort()];
            buf.get(bs);
            this.reasonStr = StringUtils.newStringUTF8(bs);
        }
    }

    public String getReasonStr() {
        return reasonStr;
    }

    public void setReasonStr(String reasonStr) {
        this.reasonStr = reasonStr;
    }

}
