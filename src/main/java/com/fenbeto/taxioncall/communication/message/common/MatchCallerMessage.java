/*
 * Builds and parses the result of matching a taxi to a call. The ManualMessage constructor copies
 * position and call fields from that message and adds the match counts, phone number and driverId
 * passed to it. getBytes checks the four fixed-width strings before writing anything and then lays
 * out every field in one fixed order. valueOf reads the same order back with no branches and no
 * prefixes.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * Match message built from a ManualMessage. Its strings carry no length prefix. valueOf reads
 * driverId, callerId and orderId as 32 bytes each and taxiPhoneNumber as 11, and getBytes refuses
 * any other length.
 */
public class MatchCallerMessage extends AbstractMessage {

  private int taxiDeviceId;

  private int taxiLongitude;

  private int taxiLatitude;

  private short taxiAccuracy;

  private short taxiSpeed;

  private short taxiHeading;

  /**
   * Copied from ManualMessage. ManualMessage.valueOf decodes callerId from 32 bytes, so with one
   * character per byte a callerId decoded there passes the length check here.
   */
  private String callerId;

  private int distance;

  private int waitTime;

  private short matchNumber;

  private short aboardNumber;

  private byte taxiShiftStatus;

  /**
   * Order Id
   */
  private String orderId;

  private String taxiPhoneNumber;

  private String driverId;

  public MatchCallerMessage() {
    super();
  }

  /**
   * Copies the taxi position, callerId and orderId from the call. getBytes refuses an orderId
   * that is not 32 characters, although ManualMessage accepts any length.
   */
  public MatchCallerMessage(final ManualMessage m, short matchNumber, short aboardNumber, String taxiPhoneNumber,
      String driverId) {
    // Only these call fields are copied; fee, callType, callerName and the addresses of the call
    // are not carried into this message.
    taxiDeviceId = m.getTaxiDeviceId();
    taxiLongitude = m.getTaxiLongitude();
    taxiLatitude = m.getTaxiLatitude();
    taxiAccuracy = m.getTaxiAccuracy();
    taxiSpeed = m.getTaxiSpeed();
    taxiHeading = m.getTaxiHeading();
    callerId = m.getCallerId();
    distance = m.getDistance();
    waitTime = m.getWaitTime();
    this.matchNumber = matchNumber;
    this.aboardNumber = aboardNumber;
    taxiShiftStatus = m.getTaxiShiftStatus();
    orderId = m.getOrderId();
    this.taxiPhoneNumber = taxiPhoneNumber;
    this.driverId = driverId;
  }

  @Override
  public int getCommand() {
    return 12546;
  }

  @Override
  public byte[] getBytes() {
    // Each string is written without a length prefix, so each is checked for the width valueOf
    // reads.
    if (callerId == null || callerId.length() != 32) {
      throw new IllegalStateException("The length of callerId must be 32");
    }
    if (driverId == null || driverId.length() != 32) {
      throw new IllegalStateException("The length of driverId must be 32");
    }
    if (taxiPhoneNumber == null || taxiPhoneNumber.length() != 11) {
      throw new IllegalStateException("The length of taxiPhoneNumber must be 11");
    }
    if (orderId == null || orderId.length() != 32) {
      throw new IllegalStateException("The length of orderId must be 32");
    }
    // With one byte per character the full body is 138 bytes (4+32+4+4+2+2+2+32+4+4+2+2+11+1+32),
    // well past the 82 allocated, so auto-expand grows the buffer.
    IoBuffer b = IoBuffer.allocate(82);
    b.setAutoExpand(true);
    b.putInt(taxiDeviceId);
    // driverId follows the device id directly; valueOf depends on every field's position, so any
    // reordering here must be mirrored there.
    b.put(StringUtils.getBytesISO88591(driverId));
    b.putInt(taxiLongitude);
    b.putInt(taxiLatitude);
    b.putShort(taxiAccuracy);
    b.putShort(taxiSpeed);
    b.putShort(taxiHeading);
    b.put(StringUtils.getBytesISO88591(callerId));
    b.putInt(distance);
    b.putInt(waitTime);
    b.putShort(matchNumber);
    b.putShort(aboardNumber);
    b.put(StringUtils.getBytesISO88591(taxiPhoneNumber));
    b.put(taxiShiftStatus);
    b.put(StringUtils.getBytesISO88591(orderId));
    // flip limits the readable range to what was written, so the returned array holds only the
    // body and not the buffer's capacity.
    b.flip();
    byte[] bs = new byte[b.remaining()];
    b.get(bs);
    return bs;
  }

  @Override
  public void valueOf(IoBuffer b) {
    // Consumes the fixed-size body and stops after orderId, leaving any later bytes in the buffer.
    taxiDeviceId = b.getInt();
    // Each fixed-width string is read into a new array of that width and decoded as ISO-8859-1,
    // one character per byte.
    byte[] bs = new byte[32];
    b.get(bs);
    driverId = StringUtils.newStringISO88591(bs);
    taxiLongitude = b.getInt();
    taxiLatitude = b.getInt();
    taxiAccuracy = b.getShort();
    taxiSpeed = b.getShort();
    taxiHeading = b.getShort();
    bs = new byte[32];
    b.get(bs);
    callerId = StringUtils.newStringISO88591(bs);
    distance = b.getInt();
    waitTime = b.getInt();
    matchNumber = b.getShort();
    aboardNumber = b.getShort();
    bs = new byte[11];
    b.get(bs);
    taxiPhoneNumber = StringUtils.newStringISO88591(bs);
    taxiShiftStatus = b.get();
    bs = new byte[32];
    b.get(bs);
    orderId = StringUtils.newStringISO88591(bs);
  }

  public String getOrderId() {
    return orderId;
  }

  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }

  public short getAboardNumber() {
    return aboardNumber;
  }

  public String getDriverId() {
    return driverId;
  }

  public void setDriverId(String driverId) {
    this.driverId = driverId;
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

  public int getTaxiDeviceId() {
    return taxiDeviceId;
  }

  public void setTaxiDeviceId(int taxiDeviceId) {
    this.taxiDeviceId = taxiDeviceId;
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

  public short getMatchNumber() {
    return matchNumber;
  }

  public void setMatchNumber(short matchNumber) {
    this.matchNumber = matchNumber;
  }

  public byte getTaxiShiftStatus() {
    return taxiShiftStatus;
  }

  public void setTaxiShiftStatus(byte taxiShiftStatus) {
    this.taxiShiftStatus = taxiShiftStatus;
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

  public String getCallerId() {
    return callerId;
  }

  public void setCallerId(String callerId) {
    this.callerId = callerId;
  }

}
