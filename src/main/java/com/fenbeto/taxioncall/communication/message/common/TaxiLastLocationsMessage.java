/*
 * Carries a list of taxi ids as command 0x9601: a 4-byte count followed by one 4-byte int per id.
 * The array constructor and valueOf keep the array and count in step, while the plain setters
 * change each one alone. getBytes writes the array's length, not count.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import java.nio.BufferUnderflowException;

import org.apache.mina.core.buffer.IoBuffer;

public class TaxiLastLocationsMessage extends AbstractMessage {
    private int[] taxiIds;
    private int count;

    public TaxiLastLocationsMessage() {
        super();
    }

    /**
     * A null array is replaced by an empty one, so count is then 0.
     */
    public TaxiLastLocationsMessage(int[] taxiIds) {
        super();
        this.taxiIds = taxiIds;
        if (taxiIds == null)
            this.taxiIds = new int[0];
        this.count = this.taxiIds.length;
    }

    @Override
    public int getCommand() {
        return 0x9601; //38401
    }

    @Override
    public byte[] getBytes() {
        if (this.taxiIds == null)
            this.taxiIds = new int[0];
        
        // Sized exactly: 4 bytes for the count plus 4 per id, so 3 ids need 16 bytes.
        IoBuffer buf = IoBuffer.allocate(4 + this.taxiIds.length*4 );

        buf.putInt(this.taxiIds.length);

        for(Integer i : this.taxiIds) {
            buf.putInt(i);
        }

        buf.flip();

        byte[] bs = new byte[buf.remaining()];
        buf.get(bs);

        return bs;
    }

    @Override
    public void valueOf(IoBuffer buf) {
        this.count = buf.getInt();

        // Rejects a negative count, or one larger than the ints left, before allocating the array.
        // For example, count 3 with 10 bytes left gives 10/4 = 2, so it throws
        // BufferUnderflowException.
        if (this.count < 0 || this.count > buf.remaining() / 4) {
            throw new BufferUnderflowException();
        }

        this.taxiIds = new int[this.count];

        for(int i = 0; i < this.count; i++) {
            this.taxiIds[i] = buf.getInt();
        }
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int[] getTaxiIds() {
        return taxiIds;
    }

    public void setTaxiIds(int[] taxiIds) {
        this.taxiIds = taxiIds;
    }
}
