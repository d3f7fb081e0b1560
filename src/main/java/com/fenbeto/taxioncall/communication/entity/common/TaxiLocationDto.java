/*
 * Converts one taxi location record to and from a big-endian byte layout using MINA's IoBuffer.
 * The layout is taxi id, driver id, longitude, latitude, heading and a one-byte state. getBytes
 * writes the fields in that order, and valueOf reads them back in the same order into this
 * instance and returns it. The reader expects the driver id to take exactly 32 bytes, so getBytes
 * output parses back correctly only when driverId encodes to 32 bytes.
 */
package com.fenbeto.taxioncall.communication.entity.common;

import com.fenbeto.taxioncall.communication.entity.enums.TaxiState;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

public class TaxiLocationDto {

    private int taxiId;
    private String driverId;
    private int taxiLongitude;
    private int taxiLatitude;
    private short taxiHeading;
    private TaxiState taxiState;

    public byte[] getBytes() {
        // Starts at 20 bytes and grows automatically. With a 32-byte driver id the record is
        // 4+32+4+4+2+1 = 47 bytes.
        IoBuffer buf = IoBuffer.allocate(20);
        buf.setAutoExpand(true);
        buf.putInt(taxiId);
        buf.put(StringUtils.getBytesISO88591(driverId));
        buf.putInt(taxiLongitude);
        buf.putInt(taxiLatitude);
        buf.putShort(taxiHeading);
        // Throws NullPointerException if taxiState was never set.
        buf.put(taxiState.getByteValue());
        // flip sets the limit to the bytes written and rewinds to 0, so remaining() equals the
        // encoded length copied out below.
        buf.flip();
        byte[] bs = new byte[buf.remaining()];
        buf.get(bs);
        return bs;
    }

    public TaxiLocationDto valueOf(byte[] body) {
        IoBuffer buf = IoBuffer.wrap(body);
        return valueOf(buf);
    }

    /**
     * Consumes 47 bytes from the buffer's current position and overwrites this instance's fields.
     * Fewer remaining bytes raise BufferUnderflowException partway, which leaves the earlier
     * fields already changed.
     */
    public TaxiLocationDto valueOf(IoBuffer buf) {
        taxiId = buf.getInt();
        byte[] bs = new byte[32];
        buf.get(bs);
        driverId = StringUtils.newStringISO88591(bs);
        taxiLongitude = buf.getInt();
        taxiLatitude = buf.getInt();
        taxiHeading = buf.getShort();
        taxiState = TaxiState.valueOf(buf.get());

        return this;
    }

    public String getDriverId() {
        return driverId;
    }

    public int getTaxiId() {
        return taxiId;
    }

    public void setTaxiId(int taxiId) {
        this.taxiId = taxiId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public int getTaxiLongitude() {
        return taxiLongitude;
    }

    public void setTaxiLongitude(int taxiLongitude) {
        this.taxiLongitude = taxiLongitude;
    }

    public int getTaxiLatitude() {
        return taxiLatitude;
    }

    public void setTaxiLatitude(int taxiLatitude) {
        this.taxiLatitude = taxiLatitude;
    }

    public short getTaxiHeading() {
        return taxiHeading;
    }

    public void setTaxiHeading(short taxiHeading) {
        this.taxiHeading = taxiHeading;
    }

    public TaxiState getTaxiState() {
        return taxiState;
    }

    public void setTaxiState(TaxiState taxiState) {
        this.taxiState = taxiState;
    }

}
