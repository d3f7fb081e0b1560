/*
 * Carries the last known positions of several taxis together with a map type. The collection
 * constructor builds one TaxiLocationDto per heartbeat message. getBytes writes the map type, a
 * 4-byte entry count and each DTO's own bytes in list order. valueOf reads the same layout back,
 * letting each DTO consume its own bytes from the shared buffer.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.entity.common.TaxiLocationDto;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.message.common.HeartLoggerMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;

public class TaxiLastLocationsRespMessage extends AbstractMessage {
    private byte mapType;
    /**
     * Set by the constructor and by valueOf. getBytes writes the current list size instead, so
     * entries added through getTaxiLocationDtoList are still counted on the wire.
     */
    private int count;
    private final List<TaxiLocationDto> taxiLocationDtoList = new ArrayList<TaxiLocationDto>();

    public TaxiLastLocationsRespMessage() {
    }

    public TaxiLastLocationsRespMessage(Collection<HeartLoggerMessage> list) {
        for (HeartLoggerMessage hlm : list) {
            // Each heartbeat overwrites mapType, so the last message's map type is the one sent.
            // An empty collection leaves mapType at 0 and count at 0.
            this.mapType=hlm.getMapType();

            TaxiLocationDto dto = new TaxiLocationDto();
            dto.setTaxiId(hlm.getTaxiDeviceId());
            dto.setTaxiState(hlm.getTaxiState());
            dto.setTaxiHeading(hlm.getTaxiHeading());
            dto.setTaxiLatitude(hlm.getTaxiLatitude());
            dto.setTaxiLongitude(hlm.getTaxiLongitude());
            dto.setDriverId(hlm.getDriverId());
            taxiLocationDtoList.add(dto);
        }
        this.count = taxiLocationDtoList.size();
    }

    @Override
    public int getCommand() {
        return -2147445247;
    }

    @Override
    public byte[] getBytes() {
        IoBuffer buff = IoBuffer.allocate(100);
        buff.setAutoExpand(true);
        buff.put(mapType);
        // The count prefix tells valueOf how many DTO records follow.
        buff.putInt(taxiLocationDtoList.size());
        for (TaxiLocationDto taxiLocationDto : taxiLocationDtoList) {
            buff.put(taxiLocationDto.getBytes());
        }
        buff.flip();
        byte[] b1 = new byte[buff.remaining()];
        buff.get(b1);
        return b1;
    }

    @Override
    public void valueOf(IoBuffer buff) {
        this.mapType=buff.get();
        this.count = buff.getInt();
        // The loop relies on each TaxiLocationDto.valueOf advancing the buffer past exactly one
        // record. The object it returns is what gets stored. Decoded entries are appended to
        // whatever the list already holds.
        for (int i = 0; i < this.count; i++) {
            TaxiLocationDto taxiLocationDto = new TaxiLocationDto();
            taxiLocationDtoList.add(taxiLocationDto.valueOf(buff));
        }
    }

    public byte getMapType() {
        return mapType;
    }

    public void setMapType(byte mapType) {
        this.mapType = mapType;
    }

    public int getCount() {
        return count;
    }

    /**
     * Returns the live list, so changes to it change what getBytes writes.
     */
    public List<TaxiLocationDto> getTaxiLocationDtoList() {
        return taxiLocationDtoList;
    }
}
