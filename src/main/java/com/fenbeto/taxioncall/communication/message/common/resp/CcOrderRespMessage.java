/*
 * Holds an accepted order's ID and caller ID, together with the taxi ID, driver ID, plate number
 * and phone number tied to that order. These values are set and read through plain accessors.
 * CcReadStateRespMessage keeps one of these as the accepted-order message that is waiting to be
 * answered.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.annotation.JsonIgnore;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 已接单指令
 *
 */
public class CcOrderRespMessage extends AbstractMessage {

    /**
     * 订单号
     */
    private String orderId;
    /**
     * 用户号码
     */
    private String callerId;

    /**
     * 与订单关联的出租车ID
     */
    private int taxiId;

    /**
     * 与订单关联驾驶员ID
     */
    private String driverId;

    /**
     * 与订单关联的出租车车牌
     */
    private String taxiPlateNumber;

    /**
     * 与订单关联的出租车电话
     */
    private String taxiPhoneNumber;


    @Override
    public int getCommand() {
        return -2147457279;
    }


    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    /**
     * The taxi ID is kept as an int, unlike the driver ID and the other order details, which are
     * strings.
     */
    public int getTaxiId() {
        return taxiId;
    }

    public void setTaxiId(int taxiId) {
        this.taxiId = taxiId;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getTaxiPlateNumber() {
        return taxiPlateNumber;
    }

    public void setTaxiPlateNumber(String taxiPlateNumber) {
        this.taxiPlateNumber = taxiPlateNumber;
    }

    public String getTaxiPhoneNumber() {
        return taxiPhoneNumber;
    }

    public void setTaxiPhoneNumber(String taxiPhoneNumber) {
        this.taxiPhoneNumber = taxiPhoneNumber;
    }

    @JsonIgnore
    @Override
    public byte[] getBytes() {
        return null;
    }

    @Override
    public void valueOf(IoBuffer buffer) {

    }
}
