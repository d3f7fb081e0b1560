/*
 * Encodes and decodes a taxi state change response: one state byte plus a free-seat byte only when
 * the state is NOT_EMPTY_ALLOW_CARPOOLING. The body is therefore 1 or 2 bytes.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.entity.enums.TaxiState;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

public class TaxiStateChangeRespMessage extends AbstractMessage {

    private TaxiState taxiState;
    private byte freeSeats;

    public TaxiStateChangeRespMessage() {
    }

    public TaxiStateChangeRespMessage(TaxiState taxiState, byte freeSeatCount) {
        this.taxiState = taxiState;
        this.freeSeats = freeSeatCount;
    }

    @Override
    public int getCommand() {
        return -2147470335;
    }

    @Override
    public byte[] getBytes() {
        // A capacity of 3 without auto-expand fits both cases. flip then trims the copy to the 1
        // or 2 bytes actually written.
        IoBuffer buff = IoBuffer.allocate(3);
        buff.put(taxiState.getByteValue());
        if (taxiState == TaxiState.NOT_EMPTY_ALLOW_CARPOOLING) {
            buff.put(freeSeats);
        }
        buff.flip();
        byte[] ret = new byte[buff.remaining()];
        buff.get(ret);
        return ret;
    }

    @Override
    public void valueOf(IoBuffer buff) {
        taxiState = TaxiState.valueOf(buff.get());
        // Mirrors the encoding condition. In other states freeSeats keeps its previous value
        // instead of being reset.
        if (taxiState == TaxiState.NOT_EMPTY_ALLOW_CARPOOLING) {
            freeSeats = buff.get();
        }
    }

    public TaxiState getTaxiState() {
        return taxiState;
    }

    public int getTaxiStateInt() {
        return taxiState.getValue();
    }

    public void setTaxiState(TaxiState taxiState) {
        this.taxiState = taxiState;
    }

    public byte getFreeSeats() {
        return freeSeats;
    }

    public void setFreeSeats(byte freeSeats) {
        this.freeSeats = freeSeats;
    }
}
