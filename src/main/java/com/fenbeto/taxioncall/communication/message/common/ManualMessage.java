/*
 * Carries a manually placed taxi call as a binary body. getBytes writes the fields in one fixed
 * order into an auto-expanding MINA buffer and returns only the bytes written. valueOf reads them
 * back in the same order. Variable text goes out behind a one-byte length prefix: UTF-8 for the
 * name, addresses and extInfo, and ISO-8859-1 for callerWebId and orderId. callerId is a bare
 * 32-character field with no prefix. The fee is present only for VIP calls, so both methods branch
 * on callType at the same point, and orderId and systemReward at the end are read only when bytes
 * remain.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.entity.enums.OsType;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.commons.lang.StringUtils;
import org.apache.mina.core.buffer.IoBuffer;

public class ManualMessage extends AbstractMessage {

  /**
   * Raw prefix byte of callerName from the last valueOf; getBytes computes its own prefix and
   * leaves this field unchanged.
   */
  private byte callerNameLength;

  /**
   * Starts as ANDROID for the no-arg constructor; the full constructor replaces it with its
   * argument, and getBytes calls getValue on it.
   */
  private OsType osType = OsType.ANDROID;

  private int taxiDeviceId;

  private String callerName;

  private int taxiLongitude;

  private int taxiLatitude;

  private short taxiAccuracy;

  private short taxiSpeed;

  private short taxiHeading;

  private byte taxiShiftStatus;

  private String callerId;

  private String callerWebId;

  private int distance;

  private int waitTime;

  /**
   * Has no default, and getBytes and getCallTypeInt both dereference it, so it must be set before
   * either runs.
   */
  private CallType callType;

  private byte callerCount;

  /**
   * Goes on the wire only for VIP calls; for any other callType, valueOf leaves this field at
   * whatever value it already had.
   */
  private short fee;

  private String startStr;

  private String destinationStr;

  private String extInfo;

  /**
   * 是否签担保合同，1表示签，0表示不签
   */
  private boolean hasGuaranty;

  /**
   * 该乘客收到的投诉次数
   */
  private int callBeComplainedCount;

  /**
   * 该乘客发的呼叫的总次数
   */
  private int callTotalCount;

  /**
   * Order Id
   */
  private String orderId;

  /**
   * System reward for this call
   */
  private short systemReward;

  public ManualMessage() {

  }

  /**
   * Sets every field except callerNameLength, which only valueOf fills.
   */
  public ManualMessage(final int taxiDeviceId, final String callerName, final int taxiLongitude,
      final int taxiLatitude, final short taxiAccuracy, final short taxiSpeed, final short taxiHeading,
      final byte taxiShiftStatus, final String callerId, final String callerWebId, final int distance,
      final int waitTime, final OsType osType, final CallType callType, final byte callerCount, final short fee,
      final String startStr, final String destinationStr, final String extInfo, final boolean hasGuaranty,
      final int callBeComplainedCount, final int callTotalCount, final String orderId, final short systemReward) {
    this.taxiDeviceId = taxiDeviceId;
    this.callerName = callerName;
    this.taxiLongitude = taxiLongitude;
    this.taxiLatitude = taxiLatitude;
    this.taxiAccuracy = taxiAccuracy;
    this.taxiSpeed = taxiSpeed;
    this.taxiHeading = taxiHeading;
    this.taxiShiftStatus = taxiShiftStatus;
    this.callerId = callerId;
    this.callerWebId = callerWebId;
    this.distance = distance;
    this.waitTime = waitTime;
    this.osType = osType;
    this.callType = callType;
    this.callerCount = callerCount;
    this.fee = fee;
    this.startStr = startStr;
    this.destinationStr = destinationStr;
    this.extInfo = extInfo;
    this.hasGuaranty = hasGuaranty;
    this.callBeComplainedCount = callBeComplainedCount;
    this.callTotalCount = callTotalCount;
    this.orderId = orderId;
    this.systemReward = systemReward;
  }

  @Override
  public int getCommand() {
    return 20737;
  }

  @Override
  public byte[] getBytes() {
    // 100 bytes is only a starting size; auto-expand lets long strings grow the buffer.
    final IoBuffer buf = IoBuffer.allocate(100);
    buf.setAutoExpand(true);

    buf.putInt(taxiDeviceId);
    // The default is stored back into the field, so after getBytes a null callerName, startStr,
    // destinationStr, extInfo or orderId reads as an empty string.
    callerName = StringUtils.defaultString(callerName);
    byte[] bs = com.fenbeto.taxioncall.communication.util.StringUtils.getBytesUTF8(callerName, 255);
    // valueOf reads each length prefix as an unsigned byte, so UTF-8 text is cut at the last
    // whole character within 255 bytes.
    buf.put((byte) bs.length);
    buf.put(bs);

    buf.putInt(taxiLongitude);
    buf.putInt(taxiLatitude);
    buf.putShort(taxiAccuracy);
    buf.putShort(taxiSpeed);
    buf.putShort(taxiHeading);
    buf.put(taxiShiftStatus);
    // valueOf always takes exactly 32 bytes here with no prefix, so any other length would shift
    // every later field; the check runs before the id is written.
    if (callerId == null || callerId.length() != 32) {
      throw new IllegalStateException("The length of callerId must be 32");
    }
    buf.put(com.fenbeto.taxioncall.communication.util.StringUtils.getBytesISO88591(callerId));

    // Encoded as ISO-8859-1 and written behind a one-byte prefix, which valueOf reads back as
    // unsigned.
    bs = com.fenbeto.taxioncall.communication.util.StringUtils.getBytesISO88591(callerWebId);
    buf.put((byte) bs.length);
    buf.put(bs);

    buf.putInt(distance);
    buf.putInt(waitTime);
    // osType, callType and callerCount take one byte each; valueOf maps the first two back through
    // the enums' valueOf.
    buf.put((byte) osType.getValue());
    buf.put(callType.getByteValue());
    buf.put(callerCount);
    if (CallType.VIP == callType) {
      // 只有是专车的时候才有EstimatedFee这个数值
      buf.putShort(fee);
    }
    // startStr, destinationStr and extInfo share one pattern: default to empty, encode as UTF-8
    // capped at 255 bytes, then write the byte count before the bytes. An empty string writes only
    // the prefix 0.
    startStr = StringUtils.defaultString(startStr);
    bs = com.fenbeto.taxioncall.communication.util.StringUtils.getBytesUTF8(startStr, 255);
    buf.put((byte) bs.length);
    buf.put(bs);

    destinationStr = StringUtils.defaultString(destinationStr);
    bs = com.fenbeto.taxioncall.communication.util.StringUtils.getBytesUTF8(destinationStr, 255);
    buf.put((byte) bs.length);
    buf.put(bs);

    extInfo = StringUtils.defaultString(extInfo);
    bs = com.fenbeto.taxioncall.communication.util.StringUtils.getBytesUTF8(extInfo, 255);
    buf.put((byte) bs.length);
    buf.put(bs);
    // Written as 1 or 0.
    buf.put(hasGuaranty ? (byte) 1 : 0);

    buf.putInt(callBeComplainedCount);
    buf.putInt(callTotalCount);
    orderId = StringUtils.defaultString(orderId);
    // The prefix is the character count, which equals the byte count when ISO-8859-1 gives one
    // byte per character. A null orderId goes out as prefix 0 and comes back from valueOf as an
    // empty string, not null.
    buf.put((byte) orderId.length());
    buf.put(com.fenbeto.taxioncall.communication.util.StringUtils.getBytesISO88591(orderId));

    buf.putShort(systemReward);

    // 获取正确的byte数组
    buf.flip();
    // flip sets the limit to the write position, so remaining() is the number of bytes written,
    // not the 100-byte allocation or any expanded capacity.
    bs = new byte[buf.remaining()];
    buf.get(bs);
    return bs;
  }

  @Override
  public void valueOf(IoBuffer buf) {
    // Reads in exactly the order getBytes writes, so the buffer must be positioned at the start of
    // this message's body.
    taxiDeviceId = buf.getInt();
    callerNameLength = buf.get();
    // The mask makes the length unsigned: a prefix byte of -56 gives a 200-byte array rather than
    // a negative size.
    byte[] bs = new byte[callerNameLength & 0xFF];
    buf.get(bs);
    callerName = com.fenbeto.taxioncall.communication.util.StringUtils.newStringUTF8(bs);
    taxiLongitude = buf.getInt();
    taxiLatitude = buf.getInt();
    taxiAccuracy = buf.getShort();
    taxiSpeed = buf.getShort();
    taxiHeading = buf.getShort();
    taxiShiftStatus = buf.get();
    // callerId has no prefix, so a fixed 32 bytes are taken.
    bs = new byte[32];
    buf.get(bs);
    callerId = com.fenbeto.taxioncall.communication.util.StringUtils.newStringISO88591(bs);

    bs = new byte[buf.get() & 0xFF];
    buf.get(bs);
    callerWebId = com.fenbeto.taxioncall.communication.util.StringUtils.newStringISO88591(bs);
    distance = buf.getInt();
    waitTime = buf.getInt();
    osType = OsType.valueOf(buf.get());
    callType = CallType.valueOf(buf.get());
    callerCount = buf.get();
    // Must test the same condition as getBytes; reading a fee for any other type would misalign
    // every later field by two bytes.
    if (callType == CallType.VIP) {
      fee = buf.getShort();
    }
    int startStrLength = buf.get() & 0xFF;
    bs = new byte[startStrLength];
    buf.get(bs);
    startStr = com.fenbeto.taxioncall.communication.util.StringUtils.newStringUTF8(bs);
    int destinationStrLength = buf.get() & 0xFF;
    bs = new byte[destinationStrLength];
    buf.get(bs);
    destinationStr = com.fenbeto.taxioncall.communication.util.StringUtils.newStringUTF8(bs);
    byte extInfoLength = buf.get();
    bs = new byte[extInfoLength & 0xFF];
    buf.get(bs);
    extInfo = com.fenbeto.taxioncall.communication.util.StringUtils.newStringUTF8(bs);
    // Any byte other than 1, such as 2 or -1, decodes as false.
    hasGuaranty = (buf.get() == 1 ? true : false);

    callBeComplainedCount = buf.getInt();
    callTotalCount = buf.getInt();

    // 旧版本消息可能没有orderId和systemReward
    if (buf.hasRemaining()) {
      // A body that ends after callTotalCount leaves orderId and systemReward at their current
      // values, which are null and 0 on a new instance.
      int len = buf.get() & 0xFF;
      bs = new byte[len];
      buf.get(bs);
      orderId = com.fenbeto.taxioncall.communication.util.StringUtils.newStringISO88591(bs);
      if (buf.hasRemaining()) {
        systemReward = buf.getShort();
      }
    }
  }

  public short getSystemReward() {
    return systemReward;
  }

  public void setSystemReward(short systemReward) {
    this.systemReward = systemReward;
  }

  public int getCallBeComplainedCount() {
    return callBeComplainedCount;
  }

  public void setCallBeComplainedCount(int callBeComplainedCount) {
    this.callBeComplainedCount = callBeComplainedCount;
  }

  public String getCallerWebId() {
    return callerWebId;
  }

  public String getOrderId() {
    return orderId;
  }

  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }

  public String getStartStr() {
    return startStr;
  }

  public void setStartStr(String startStr) {
    this.startStr = startStr;
  }

  public void setCallerWebId(String callerWebId) {
    this.callerWebId = callerWebId;
  }

  public int getCallTotalCount() {
    return callTotalCount;
  }

  public void setCallTotalCount(int callTotalCount) {
    this.callTotalCount = callTotalCount;
  }

  public String getCallerName() {
    return callerName;
  }

  public void setCallerName(String callerName) {
    this.callerName = callerName;
  }

  public OsType getOsType() {
    return osType;
  }

  /**
   * Returns the int value of osType; getBytes writes the same value narrowed to a byte.
   */
  public int getOsTypeInt() {
    return osType.getValue();
  }

  public void setOsType(OsType osType) {
    this.osType = osType;
  }

  public void setOsTypeInt(int osType) {
    this.osType = OsType.valueOf(osType);
  }

  public boolean isHasGuaranty() {
    return hasGuaranty;
  }

  public void setHasGuaranty(boolean hasGuaranty) {
    this.hasGuaranty = hasGuaranty;
  }

  public CallType getCallType() {
    return callType;
  }

  /**
   * Returns getValue, not the getByteValue that getBytes writes to the wire.
   */
  public int getCallTypeInt() {
    return callType.getValue();
  }

  public void setCallType(CallType callType) {
    this.callType = callType;
  }

  public void setCallTypeInt(int callType) {
    this.callType = CallType.valueOf(callType);
  }

  public byte getCallerCount() {
    return callerCount;
  }

  public void setCallerCount(byte callerCount) {
    this.callerCount = callerCount;
  }

  public short getFee() {
    return fee;
  }

  public void setFee(short fee) {
    this.fee = fee;
  }

  public String getDestinationStr() {
    return destinationStr;
  }

  public void setDestinationStr(String destinationStr) {
    this.destinationStr = destinationStr;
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

  public String getExtInfo() {
    return extInfo;
  }

  public void setExtInfo(String extInfo) {
    this.extInfo = extInfo;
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

}
