/*
 * Splits one encoded message into fragments of at most 1024 bytes and carries a single fragment,
 * with command code 4. splitBigMessage encodes the source, cuts its bytes in order and gives every
 * fragment the source's sequence. getBytes writes the index, then the fragment count and total
 * length on fragment 0 only, then a length-prefixed slice. valueOf reads that layout back.
 */
package com.fenbeto.taxioncall.communication.message.tocc;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;

public class SplitedMessage extends AbstractMessage {

    public static final int MAX_PACKAGE_SIZE = Math.min(1024, 30720);

    // 消息总长度
    private int originalLength;
    // 第几个包（从零开始）
    private short index;
    // 总包数（当且仅当index==0时，才有此项）
    private short splitedNum;
    // 数据
    private byte[] body;
    // 消息大小
    private int bodyLength;

    public SplitedMessage() {

    }

    public SplitedMessage(short index, short splitedNum, int originalLength, byte[] body) {
        this.index = index;
        this.splitedNum = splitedNum;
        this.originalLength = originalLength;
        this.body = body;
        bodyLength = body.length;
    }

    /**
     * Split a datagram to splited datagrams
     */
    public static AbstractMessage[] splitBigMessage(AbstractMessage bigMessage) {
        IoBuffer buf = bigMessage.encode();
        int len = bigMessage.getLength();
        if (len > MAX_PACKAGE_SIZE) {
            short i = 0;
            // Example: a 2500-byte message gives count ceil(2500/1024) = 3 and fragments of 1024,
            // 1024 and 452 bytes with indexes 0, 1 and 2.
            short count = (short) (int) Math.ceil((float)len / MAX_PACKAGE_SIZE);
            List<SplitedMessage> list = new ArrayList<SplitedMessage>(count);
            while (buf.remaining() >= MAX_PACKAGE_SIZE) {
                byte[] subArray = new byte[MAX_PACKAGE_SIZE];
                buf.get(subArray);
                SplitedMessage m = new SplitedMessage(i++, count, len, subArray);
                m.setSequence32(bigMessage.getSequence32());
                list.add(m);
            }
            if (buf.hasRemaining()) {
                byte[] subArray = new byte[buf.remaining()];
                buf.get(subArray);
                SplitedMessage m = new SplitedMessage(i++, count, len, subArray);
                m.setSequence32(bigMessage.getSequence32());
                list.add(m);
            }
            return list.toArray(new SplitedMessage[list.size()]);
        } else {
            // Messages of 1024 bytes or less come back unchanged in a one-element array.
            return new AbstractMessage[] {bigMessage};
        }
    }

    @Override
    public int getCommand() {
        return 4;
    }



    @Override
    public byte[] getBytes() {
        // The header is at most 2+2+4+4 = 12 bytes, so the 56 extra bytes always leave room.
        ByteBuffer buf = ByteBuffer.allocate(body.length + 28 + 28);
        buf.putShort(index);
        // Only fragment 0 carries the count and total length, so its header is 12 bytes and every
        // later one is 6.
        if (index == 0) {
            buf.putShort(splitedNum);
            buf.putInt(originalLength);
        }
        buf.putInt(body.length);
        buf.put(body);
        buf.flip();
        byte[] bs = new byte[buf.remaining()];
        buf.get(bs);
        return bs;

    }



    @Override
    public void valueOf(IoBuffer buf) {
        index = buf.getShort();
        // For other indexes, splitedNum and originalLength keep their previous values, which are
        // zero on a fresh instance.
        if (index == 0) {
            splitedNum = buf.getShort();
            originalLength = buf.getInt();
        }
        bodyLength = buf.getInt();
        // The length is checked before allocating, so a negative or oversized value fails with
        // BufferUnderflowException instead of a bad array size or a partial read.
        if (bodyLength < 0 || bodyLength > buf.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] bs = new byte[bodyLength];
        buf.get(bs);
        this.body = bs;
    }

    public short getIndex() {
        return index;
    }

    public void setIndex(short index) {
        this.index = index;
    }

    public int getOriginalLength() {
        return originalLength;
    }

    public void setOriginalLength(int originalLength) {
        this.originalLength = originalLength;
    }

    public short getSplitedNum() {
        return splitedNum;
    }

    public void setSplitedNum(short splitedNum) {
        this.splitedNum = splitedNum;
    }

    public int getBodyLength() {
        return bodyLength;
    }

    public void setBodyLength(int bodyLength) {
        this.bodyLength = bodyLength;
    }

    public byte[] getBody() {
        return body;
    }

    /**
     * bodyLength is not updated here; getBytes uses body.length directly.
     */
    public void setBody(byte[] body) {
        this.body = body;
    }

}
