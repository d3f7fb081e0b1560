/*
 * Encodes and decodes a fixed 24-byte record holding a taxi's device id, position, accuracy,
 * speed, heading, four status bytes, a carpooling flag and a free seat count. The second
 * constructor builds it from a received HeartMessage: it copies the device and motion fields and
 * takes the status values from its arguments and from fixed constants. getBytes writes the fields
 * in declared order and valueOf reads them back in that same order. Nothing on the wire marks
 * field boundaries, so the two methods must always change together.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

public class HeartGeoMessage extends AbstractMessage
{
    private int taxiDeviceId;
    private int taxiLongitude;
    private int taxiLatitude;
    private short taxiAccuracy;
    private short taxiSpeed;
    private short taxiHeading;
    private byte taxiAvailability;
    private byte taxiCarryStatus;
    private byte taxiShiftStatus;
    private byte matchStatus;
    /**
     * Held as a boolean but sent as one byte: 1 for true, 0 for false.
     */
    private boolean isAllowCarpooling;
    private byte freeSeats;
    
    /**
     * Leaves every field at zero or false until valueOf or the setters fill it.
     */
    public HeartGeoMessage()
    {
        // nothing need to do
    }
    
    /**
     * Copies device id, accuracy, heading, latitude, longitude, shift status and speed from
     * heartMessage, which must be non-null. Its mapType, Std coordinates, availability and match
     * status are not taken. Availability is always set to 1 and match status to 2, whatever the
     * source held.
     */
    public HeartGeoMessage(HeartMessage heartMessage, byte taxiCarryStatus, boolean isAllowCarpooling, byte freeSeats)
    {
        this.taxiAccuracy = heartMessage.getTaxiAccuracy();
        this.taxiCarryStatus = taxiCarryStatus;
        this.taxiAvailability = 1;
        this.matchStatus = 2;
        this.taxiDeviceId = heartMessage.getTaxiDeviceId();
        this.taxiHeading = heartMessage.getTaxiHeading();
        this.taxiLatitude = heartMessage.getTaxiLatitude();
        this.taxiLongitude = heartMessage.getTaxiLongitude();
        this.taxiShiftStatus = heartMessage.getTaxiShiftStatus();
        this.taxiSpeed = heartMessage.getTaxiSpeed();
        this.isAllowCarpooling = isAllowCarpooling;
        this.freeSeats = freeSeats;
    }
    
    @Override
    public int getCommand()
    {
        // Fixed command code for this message type; it differs from the 12289 of HeartMessage and
        // the 12297 of HeartLoggerMessage.
        return 17409;
    }

    @Override
    public byte[] getBytes() 
    {
        // The fields below need 24 bytes: three ints (12), three shorts (6) and six single bytes
        // (6). Flip limits the output to what was written, so the returned array is exactly 24
        // bytes, not 102.
        IoBuffer buf = IoBuffer.allocate(102);
        
        buf.putInt(this.taxiDeviceId);
        buf.putInt(this.taxiLongitude);
        buf.putInt(this.taxiLatitude);
        buf.putShort(this.taxiAccuracy);
        buf.putShort(this.taxiSpeed);
        buf.putShort(this.taxiHeading);
        buf.put(this.taxiAvailability);
        buf.put(this.taxiCarryStatus);
        buf.put(this.taxiShiftStatus);
        buf.put(this.matchStatus);
        // Only true becomes 1; false is written as 0.
        buf.put(this.isAllowCarpooling?(byte)1:0);
        buf.put(this.freeSeats);
        
        // Without flip, remaining() would count the 78 unwritten bytes after position 24 instead
        // of the 24 written ones.
        buf.flip();
        
        byte[] bs = new byte[buf.remaining()];
        
        buf.get(bs);
        
        return bs;
    }

    @Override
    public void valueOf(IoBuffer buf)
    {
        // Reads exactly 24 bytes from buf's current position and advances it. If fewer bytes
        // remain, IoBuffer throws part way through, and the fields read before the failure are
        // already overwritten.
        this.taxiDeviceId = buf.getInt();
        this.taxiLongitude = buf.getInt();
        this.taxiLatitude = buf.getInt();
        this.taxiAccuracy = buf.getShort();
        this.taxiSpeed = buf.getShort();
        this.taxiHeading = buf.getShort();
        this.taxiAvailability = buf.get();
        this.taxiCarryStatus = buf.get();
        this.taxiShiftStatus = buf.get();
        this.matchStatus = buf.get();
        // Any byte other than exactly 1, for example 2 or -1, decodes as false.
        this.isAllowCarpooling = (buf.get() == 1 ? true:false);
        this.freeSeats = buf.get();
    }

    public int getTaxiDeviceId()
    {
        return taxiDeviceId;
    }

    public byte getFreeSeats()
    {
        return freeSeats;
    }

    public void setFreeSeats(byte freeSeats)
    {
        this.freeSeats = freeSeats;
    }

    public void setTaxiDeviceId(int taxiDeviceId)
    {
        this.taxiDeviceId = taxiDeviceId;
    }

    public int getTaxiLongitude()
    {
        return taxiLongitude;
    }

    public boolean isAllowCarpooling()
    {
        return isAllowCarpooling;
    }

    public void setAllowCarpooling(boolean isAllowCarpooling)
    {
        this.isAllowCarpooling = isAllowCarpooling;
    }

    public byte getTaxiAvailability()
    {
        return taxiAvailability;
    }

    public void setTaxiAvailability(byte taxiAvailability)
    {
        this.taxiAvailability = taxiAvailability;
    }

    public byte getTaxiCarryStatus()
    {
        return taxiCarryStatus;
    }

    public void setTaxiCarryStatus(byte taxiCarryStatus)
    {
        this.taxiCarryStatus = taxiCarryStatus;
    }

    public byte getTaxiShiftStatus()
    {
        return taxiShiftStatus;
    }

    public void setTaxiShiftStatus(byte taxiShiftStatus)
    {
        this.taxiShiftStatus = taxiShiftStatus;
    }

    public byte getMatchStatus()
    {
        return matchStatus;
    }

    public void setMatchStatus(byte matchStatus)
    {
        this.matchStatus = matchStatus;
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
