/*
 * Reports a taxi's new state with command 0x3401: a 4-byte device id, one state byte, and a
 * free-seat byte that appears only when the state is NOT_EMPTY_ALLOW_CARPOOLING. getBytes and
 * valueOf test the same state, so the payload is 5 or 6 bytes and both sides agree on its length.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.entity.enums.TaxiState;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

public class TaxiStateChangeMessage extends AbstractMessage {

    /**
     * 终端Id
     */
    private int taxiDeviceId;

    /**
     * 当前状态
     */
    private TaxiState taxiState;

    /**
     * 空座状态
     */
    private byte freeSeats;

    public TaxiStateChangeMessage() {
        super();
    }

    public TaxiStateChangeMessage(int taxiDeviceId, TaxiState taxiState, byte freeSeats) {
        super();
        this.taxiDeviceId = taxiDeviceId;
        this.taxiState = taxiState;
        this.freeSeats = freeSeats;
    }
    
    @Override
    public int getCommand() {
        return 0x3401;
    }
 

    @Override
    public byte[] getBytes() {
        // Seventy bytes are reserved, more than the 6 at most written; the flip below trims the
        // output to what was written.
        IoBuffer buf = IoBuffer.allocate(4 + 66); 

        buf.putInt(this.taxiDeviceId);
        // taxiState must be non-null, since its byte value is read directly.
        buf.put(this.taxiState.getByteValue());

        if (this.taxiState == TaxiState.NOT_EMPTY_ALLOW_CARPOOLING) {
            buf.put(this.freeSeats);
        }

        buf.flip();
        byte[] bs = new byte[buf.remaining()];
        buf.get(bs);

        return bs;
    }

    @Override
    public void valueOf(IoBuffer buf) {
        this.taxiDeviceId = buf.getInt();
        this.taxiState = TaxiState.valueOf(buf.get());
        // For any other state, freeSeats is not read and keeps its previous value.
        if (this.taxiState == TaxiState.NOT_EMPTY_ALLOW_CARPOOLING)
            this.freeSeats = buf.get();
    }

    public int getTaxiDeviceId() {
        return taxiDeviceId;
    }

    public void setTaxiDeviceId(int taxiDeviceId) {
        this.taxiDeviceId = taxiDeviceId;
    }

    public TaxiState getTaxiState() {
        return taxiState;
    }

    public void setTaxiState(TaxiState taxiState) {
        this.taxiState = taxiState;
    }

    /**
     * Int counterpart of setTaxiState, mapped through TaxiState.valueOf.
     */
    public void setTaxiStateInt(int taxiState) {
        this.taxiState = TaxiState.valueOf(taxiState);
    }

    public byte getFreeSeats() {
        return freeSeats;
    }

    public void setFreeSeats(byte freeSeats) {
        this.freeSeats = freeSeats;
    }
}
