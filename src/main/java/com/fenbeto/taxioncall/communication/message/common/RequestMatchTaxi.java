/*
 * Holds a taxi-match request as a plain value object: the sender's server name plus a snapshot of
 * fields from a MatchCallerMessage. These are sequence, device id, position, accuracy, speed,
 * heading, caller id, distance, wait time, counts, phone number, driver id and order id. It has no
 * encoding methods and no no-argument constructor, so every instance starts from the one
 * constructor below. After that, every field can be overwritten through its setter.
 */
package com.fenbeto.taxioncall.communication.message.common;

/**
 * 匹配出租车的请求
 */
public class RequestMatchTaxi {
    /**
     * 发送该请求的服务器标识符
     */
    private String serverName;
    
    /**
     * 序列号
     */
    private String sequence32;

    /**
     * 终端设备id
     */
    private int taxiDeviceId;

    /**
     * 经度
     */
    private int taxiLongitude;

    /**
     * 纬度
     */
    private int taxiLatitude;

    /**
     * 精度
     */
    private short taxiAccuracy;

    /**
     * 速度
     */
    private short taxiSpeed;

    /**
     * 方向
     */
    private short taxiHeading;

    /**
     * 叫车者Id
     */
    private String callerId;

    /**
     * 需要被匹配的距离
     */
    private int distance;

    /**
     * 等待时长
     */
    private int waitTime;

    /**
     * 一次性叫车的数量
     */
    private short matchNumber;

    /**
     * 搭载数量
     */
    private short aboardNumber;

    /**
     * 出租车电话
     */
    private String taxiPhoneNumber;
    
    /**
     * 电召司机的车牌号
     */
    private String taxiPlateNumber;

    /**
     * 电召司机的工号
     */
    private String driverId;

    /**
     * 订单ID
     */
    private String orderId;

    /**
     * Copies each field from req once, when the object is built, so later changes to req are not
     * seen here. String fields share req's String references, which cannot change since String is
     * immutable. req must not be null, because its getters are called at once.
     */
    public RequestMatchTaxi(String serverName, MatchCallerMessage req, String plateNumber) {
        this.serverName = serverName;
        // The sequence is kept as a String exactly as req returns it; no length or format is
        // checked here.
        this.sequence32 = req.getSequence32();
        
        // Position, accuracy, speed and heading are copied as the raw int and short values of the
        // source, with no unit conversion.
        this.taxiDeviceId = req.getTaxiDeviceId();
        this.taxiLongitude = req.getTaxiLongitude();
        this.taxiLatitude = req.getTaxiLatitude();
        this.taxiAccuracy = req.getTaxiAccuracy();
        this.taxiSpeed = req.getTaxiSpeed();
        this.taxiHeading = req.getTaxiHeading();
        this.callerId = req.getCallerId();
        this.distance = req.getDistance();
        this.waitTime = req.getWaitTime();
        this.matchNumber = req.getMatchNumber();
        this.aboardNumber = req.getAboardNumber();
        this.taxiPhoneNumber = req.getTaxiPhoneNumber();
        // The plate number comes from the plateNumber argument, not from req, so the two sources
        // can differ; passing null leaves this field null.
        this.taxiPlateNumber = plateNumber;
        this.driverId = req.getDriverId();
        this.orderId = req.getOrderId();
    }
    
    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getTaxiDeviceId() {
        return taxiDeviceId;
    }

    public void setTaxiDeviceId(int taxiDeviceId) {
        this.taxiDeviceId = taxiDeviceId;
    }

    public String getDriverId() {
        return driverId;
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

    public short getTaxiAccuracy() {
        return taxiAccuracy;
    }

    public void setTaxiAccuracy(short taxiAccuracy) {
        this.taxiAccuracy = taxiAccuracy;
    }

    public short getTaxiSpeed() {
        return taxiSpeed;
    }

    public void setTaxiSpeed(short taxiSpeed) {
        this.taxiSpeed = taxiSpeed;
    }

    public short getTaxiHeading() {
        return taxiHeading;
    }

    public void setTaxiHeading(short taxiHeading) {
        this.taxiHeading = taxiHeading;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    public short getMatchNumber() {
        return matchNumber;
    }

    public void setMatchNumber(short matchNumber) {
        this.matchNumber = matchNumber;
    }

    public short getAboardNumber() {
        return aboardNumber;
    }

    public void setAboardNumber(short aboardNumber) {
        this.aboardNumber = aboardNumber;
    }

    public String getTaxiPhoneNumber() {
        return taxiPhoneNumber;
    }

    public void setTaxiPhoneNumber(String taxiPhoneNumber) {
        this.taxiPhoneNumber = taxiPhoneNumber;
    }

    public String getSequence32() {
        return sequence32;
    }

    public void setSequence32(String sequence32) {
        this.sequence32 = sequence32;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Returns the plate given to the constructor or to a later setter, never a value taken from
     * the source message after construction.
     */
    public String getTaxiPlateNumber() {
        return taxiPlateNumber;
    }

    public void setTaxiPlateNumber(String taxiPlateNumber) {
        this.taxiPlateNumber = taxiPlateNumber;
    }


}
