/*
 * Carries one logged taxi position report: device id, driver id, map type, raw and Std
 * coordinates, accuracy, speed, heading and a TaxiState. The constructor combines a received
 * HeartMessage with the state and driver id supplied by the caller. getBytes serializes the fields
 * in a fixed order and valueOf parses them back in the same order, expecting the driver id to fill
 * exactly 32 bytes. No lengths are recorded on the wire, so writer and reader must be kept in
 * step.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.entity.enums.TaxiState;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

public class HeartLoggerMessage extends AbstractMessage
{
    private int taxiDeviceId;
    /**
     * When written, the id takes however many bytes StringUtils produces; when read, it always
     * takes 32. A round trip therefore lines up only when the encoded id is 32 bytes long.
     */
    private String driverId;
    private int taxiLongitude;
    private int taxiLatitude;
    private short taxiAccuracy;
    private short taxiSpeed;
    private short taxiHeading;
    private TaxiState taxiState;
    private byte mapType;
    private int taxiLongitudeStd;
    private int taxiLatitudeStd;
    
    public HeartLoggerMessage()
    {
        // nothing need to do
    }
    
    /**
     * Copies device id, heading, coordinates, Std coordinates, accuracy, speed and map type from
     * heartMessage. Its availability, carry, shift and match status bytes and its caller fields
     * are not carried over.
     */
    public HeartLoggerMessage(HeartMessage heartMessage, TaxiState taxiState, String driverId)
    {
        this.taxiAccuracy = heartMessage.getTaxiAccuracy();
        this.taxiState = taxiState;
        this.driverId = driverId;
        this.taxiDeviceId = heartMessage.getTaxiDeviceId();
        this.taxiHeading = heartMessage.getTaxiHeading();
        this.taxiLatitude = heartMessage.getTaxiLatitude();
        this.taxiLongitude = heartMessage.getTaxiLongitude();
        this.taxiSpeed = heartMessage.getTaxiSpeed();
        this.mapType = heartMessage.getMapType();
        this.taxiLongitudeStd = heartMessage.getTaxiLongitudeStd();
        this.taxiLatitudeStd = heartMessage.getTaxiLatitudeStd();
    }
    
    @Override
    public int getCommand()
    {
        // Fixed command code identifying this message type, distinct from the codes of
        // HeartMessage and HeartGeoMessage.
        return 12297;
    }

    @Override
    public byte[] getBytes()
    {
        IoBuffer buf = IoBuffer.allocate(100);
        
        // Auto-expand lets the buffer grow past 100 bytes if the driver id encodes long. With a
        // 32-byte id the record is 4 + 32 + 1 + 16 + 6 + 1 = 60 bytes.
        buf.setAutoExpand(true);
        
        buf.putInt(this.taxiDeviceId);
        // Written with no length prefix and no padding, so the bytes after it shift if the id is
        // not 32 bytes.
        buf.put(StringUtils.getBytesISO88591(this.driverId));
        buf.put(this.mapType);
        buf.putInt(this.taxiLongitude);
        buf.putInt(this.taxiLatitude);
        buf.putInt(this.taxiLongitudeStd);
        buf.putInt(this.taxiLatitudeStd);
        buf.putShort(this.taxiAccuracy);
        buf.putShort(this.taxiSpeed);
        buf.putShort(this.taxiHeading);
        // taxiState must be set by now, or getByteValue fails with a NullPointerException. The
        // state travels as a single final byte.
        buf.put(this.taxiState.getByteValue());
        
        // Flip sets the limit to the write position, so the returned array holds only the written
        // bytes and not the rest of the capacity.
        buf.flip();
        
        byte[] bs = new byte[buf.remaining()];
        
        buf.get(bs);
        
        return bs;
    }

    @Override
    public void valueOf(IoBuffer buf)
    {
        this.taxiDeviceId = buf.getInt();
        // The id is always read as 32 raw bytes and passed whole to StringUtils, so any padding in
        // that slot goes to the decoder as well.
        byte[] bs = new byte[32];
        buf.get(bs);
        this.driverId = StringUtils.newStringISO88591(bs);
        // Map type follows the driver id here, whereas HeartMessage places it straight after the
        // device id.
        this.mapType = buf.get();
        this.taxiLongitude = buf.getInt();
        this.taxiLatitude = buf.getInt();
        this.taxiLongitudeStd = buf.getInt();
        this.taxiLatitudeStd = buf.getInt();
        this.taxiAccuracy = buf.getShort();
        this.taxiSpeed = buf.getShort();
        this.taxiHeading = buf.getShort();
        // TaxiState.valueOf maps the last byte back to a constant; it is the reverse of
        // getByteValue used in getBytes.
        this.taxiState = TaxiState.valueOf(buf.get());
    }

    public String getDriverId()
    {
        return driverId;
    }

    public void setDriverId(String driverId)
    {
        this.driverId = driverId;
    }

    public int getTaxiDeviceId()
    {
        return taxiDeviceId;
    }

    public void setTaxiDeviceId(int taxiDeviceId)
    {
        this.taxiDeviceId = taxiDeviceId;
    }

    public int getTaxiLongitude()
    {
        return taxiLongitude;
    }

    public byte getMapType()
    {
        return mapType;
    }

    public void setMapType(byte mapType)
    {
        this.mapType = mapType;
    }

    public int getTaxiLongitudeStd()
    {
        return taxiLongitudeStd;
    }

    public void setTaxiLongitudeStd(int taxiLongitudeStd)
    {
        this.taxiLongitudeStd = taxiLongitudeStd;
    }

    public int getTaxiLatitudeStd()
    {
        return taxiLatitudeStd;
    }

    public void setTaxiLatitudeStd(int taxiLatitudeStd)
    {
        this.taxiLatitudeStd = taxiLatitudeStd;
    }

    public TaxiState getTaxiState()
    {
        return taxiState;
    }

    public void setTaxiState(TaxiState taxiState)
    {
        this.taxiState = taxiState;
    }

    public void setTaxiLongitude(int taxiLongitude)
    {
        this.taxiLongitude = taxiLongitude;
    }

    public int getTaxiLatitude()
    {
        return taxiLatitude;
    }

    public void setTaxiLatitude(int taxiLatitude)
    {
        this.taxiLatitude = taxiLatitude;
    }

    public short getTaxiAccuracy()
    {
        return taxiAccuracy;
    }

    public void setTaxiAccuracy(short taxiAccuracy)
    {
        this.taxiAccuracy = taxiAccuracy;
    }

    public short getTaxiSpeed()
    {
        return taxiSpeed;
    }

    public void setTaxiSpeed(short taxiSpeed)
    {
        this.taxiSpeed = taxiSpeed;
    }

    public short getTaxiHeading()
    {
        return taxiHeading;
    }

    public void setTaxiHeading(short taxiHeading)
    {
        this.taxiHeading = taxiHeading;
    }
}
