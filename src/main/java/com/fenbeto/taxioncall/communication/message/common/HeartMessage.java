/*
 * Represents a taxi heartbeat report, the source from which HeartGeoMessage and HeartLoggerMessage
 * copy their position data. The wire form begins with a 31-byte header: device id, map type, raw
 * and Std coordinates, accuracy, speed and heading, then four status bytes. Only when matchStatus
 * is 1 does a tail follow: a 32-character caller id, distance, wait time and fee. getBytes and
 * valueOf both branch on that same value, so writer and reader agree on whether the tail is
 * present. valueOf also accepts a tail that ends before the fee.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

public class HeartMessage extends AbstractMessage
{
    private int taxiDeviceId;
    private byte mapType;
    private int taxiLongitude;
    private int taxiLatitude;
    private int taxiLongitudeStd;
    private int taxiLatitudeStd;
    private short taxiAccuracy;
    private short taxiSpeed;
    private short taxiHeading;
    private byte taxiAvailability;
    private byte taxiCarryStatus;
    private byte taxiShiftStatus;
    private byte matchStatus;
    /**
     * callerId, distance, waitTime and fee reach the wire only when matchStatus is 1; otherwise
     * getBytes skips them.
     */
    private String callerId;
    private int distance;
    private int waitTime;
    private short fee;
    
    /**
     * Stores each argument unchanged without checking it. The callerId length is validated only
     * later, in getBytes.
     */
    public HeartMessage(int taxiDeviceId, byte mapType, int taxiLongitude, int taxiLatitude, int taxiLongitudeStd,
        int taxiLatitudeStd, short taxiAccuracy, short taxiSpeed, short taxiHeading, byte taxiAvailability,
        byte taxiCarryStatus, byte taxiShiftStatus, byte matchStatus, String callerId, int distance, int waitTime, short fee)
    {
        super();
        this.taxiDeviceId = taxiDeviceId;
        this.mapType = mapType;
        this.taxiLongitude = taxiLongitude;
        this.taxiLatitude = taxiLatitude;
        this.taxiLongitudeStd = taxiLongitudeStd;
        this.taxiLatitudeStd = taxiLatitudeStd;
        this.taxiAccuracy = taxiAccuracy;
        this.taxiSpeed = taxiSpeed;
        this.taxiHeading = taxiHeading;
        this.taxiAvailability = taxiAvailability;
        this.taxiCarryStatus = taxiCarryStatus;
        this.taxiShiftStatus = taxiShiftStatus;
        this.matchStatus = matchStatus;
        this.callerId = callerId;
        this.distance = distance;
        this.waitTime = waitTime;
        this.fee = fee;
    }

    /**
     * Copies every field through the setters, so the two objects share the same immutable callerId
     * String. A null heartMessage throws NullPointerException on the first getter call.
     */
    public HeartMessage(HeartMessage heartMessage)
    {
        this.setCallerId(heartMessage.getCallerId());
        this.setDistance(heartMessage.getDistance());
        this.setMapType(heartMessage.getMapType());
        this.setMatchStatus(heartMessage.getMatchStatus());
        this.setTaxiAccuracy(heartMessage.getTaxiAccuracy());
        this.setTaxiAvailability(heartMessage.getTaxiAvailability());
        this.setTaxiCarryStatus(heartMessage.getTaxiCarryStatus());
        this.setTaxiDeviceId(heartMessage.getTaxiDeviceId());
        this.setTaxiHeading(heartMessage.getTaxiHeading());
        this.setTaxiLatitude(heartMessage.getTaxiLatitude());
        this.setTaxiLongitude(heartMessage.getTaxiLongitude());
        this.setTaxiLatitudeStd(heartMessage.getTaxiLatitudeStd());
        this.setTaxiLongitudeStd(heartMessage.getTaxiLongitudeStd());
        this.setTaxiShiftStatus(heartMessage.getTaxiShiftStatus());
        this.setTaxiSpeed(heartMessage.getTaxiSpeed());
        this.setWaitTime(heartMessage.getWaitTime());
        this.setFee(heartMessage.getFee());
    }

    /**
     * Leaves numbers at zero and callerId null. Calling getBytes with matchStatus 1 before a
     * caller id is set therefore throws.
     */
    public HeartMessage()
    {
        // nothing need to do
    }

    @Override
    public int getCommand()
    {
        // Fixed command code for this message type, distinct from the codes returned by
        // HeartGeoMessage and HeartLoggerMessage.
        return 12289;
    }

    @Override
    public byte[] getBytes()
    {
        // No auto-expand here, so the record must fit in 112 bytes. The largest form is 31 header
        // bytes + 32 caller id bytes + 4 + 4 + 2 = 73 bytes.
        IoBuffer buf = IoBuffer.allocate(112);
        
        buf.putInt(this.taxiDeviceId);
        buf.put(this.mapType);
        buf.putInt(this.taxiLongitude);
        buf.putInt(this.taxiLatitude);
        buf.putInt(this.taxiLongitudeStd);
        buf.putInt(this.taxiLatitudeStd);
        buf.putShort(this.taxiAccuracy);
        buf.putShort(this.taxiSpeed);
        buf.putShort(this.taxiHeading);
        buf.put(this.taxiAvailability);
        buf.put(this.taxiCarryStatus);
        buf.put(this.taxiShiftStatus);
        buf.put(this.matchStatus);
        
        // Only the value 1 adds the tail. Any other value, such as the 2 that HeartGeoMessage
        // assigns, yields just the 31-byte header.
        if (this.matchStatus == 1)
        {
            // A null caller id, or one with a length other than 32 characters, aborts the call
            // before the tail is written. The header written so far stays in the local buffer, so
            // no partial array is returned and the object is unchanged.
            if (this.callerId == null || this.callerId.length() != 32)
            {
                throw new IllegalStateException("The length of callerId must be 32");
            }
            else
            {
                buf.put(StringUtils.getBytesISO88591(this.callerId));
                // The tail order of distance, waitTime and fee must match the reads in valueOf.
                buf.putInt(this.distance);
                buf.putInt(this.waitTime);
                buf.putShort(this.fee);
            }
        }
        
        // Flip limits the output to the bytes written: 31 without the tail, 73 with it.
        buf.flip();
        
        byte[] bs = new byte[buf.remaining()];
        
        buf.get(bs);
        
        return bs;
    }

    @Override
    public void valueOf(IoBuffer buf)
    {
        // Reads the header in the same order getBytes writes it, advancing buf's position.
        this.taxiDeviceId = buf.getInt();
        this.mapType = buf.get();
        this.taxiLongitude = buf.getInt();
        this.taxiLatitude = buf.getInt();
        this.taxiLongitudeStd = buf.getInt();
        this.taxiLatitudeStd = buf.getInt();
        this.taxiAccuracy = buf.getShort();
        this.taxiSpeed = buf.getShort();
        this.taxiHeading = buf.getShort();
        this.taxiAvailability = buf.get();
        this.taxiCarryStatus = buf.get();
        this.taxiShiftStatus = buf.get();
        this.matchStatus = buf.get();
        
        // Same test as in getBytes. When matchStatus is not 1, callerId, distance, waitTime and
        // fee keep whatever values they held before this call.
        if (this.matchStatus == 1)
        {
            // The caller id is always read as 32 raw bytes, matching the 32-character length that
            // getBytes enforces.
            byte[] bs = new byte[32];
            
            buf.get(bs);
            
            this.callerId = StringUtils.newStringISO88591(bs);
            this.distance = buf.getInt();
            this.waitTime = buf.getInt();
            // the fee field may be absent
            if (buf.hasRemaining())
            {
                // hasRemaining counts any bytes left in buf, so buf must end where this message
                // ends. When the fee is absent, fee keeps its prior value, 0 on a newly built
                // object, and a reused object can carry a fee from an earlier parse.
                this.fee = buf.getShort();
            }
        }
    }

    public int getTaxiDeviceId()
    {
        return taxiDeviceId;
    }

    public void setTaxiDeviceId(int taxiDeviceId)
    {
        this.taxiDeviceId = taxiDeviceId;
    }

    public short getFee()
    {
        return fee;
    }

    public void setFee(short fee)
    {
        this.fee = fee;
    }

    public byte getMapType()
    {
        return mapType;
    }

    public void setMapType(byte mapType)
    {
        this.mapType = mapType;
    }

    public int getTaxiLongitude()
    {
        return taxiLongitude;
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

    public byte getMatchStatus()
    {
        return matchStatus;
    }

    public void setMatchStatus(byte matchStatus)
    {
        this.matchStatus = matchStatus;
    }

    public String getCallerId()
    {
        return callerId;
    }

    public void setCallerId(String callerId)
    {
        this.callerId = callerId;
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

    public int getDistance()
    {
        return distance;
    }

    public void setDistance(int distance)
    {
        this.distance = distance;
    }

    public int getWaitTime()
    {
        return waitTime;
    }

    public void setWaitTime(int waitTime)
    {
        this.waitTime = waitTime;
    }

}
