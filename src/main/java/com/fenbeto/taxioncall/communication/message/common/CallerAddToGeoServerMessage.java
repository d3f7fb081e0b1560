/*
 * Command 0x4601 message that registers a caller's ride request with a geo server. It carries
 * identity, position, scores, call type, a destination voice clip, trip text and an optional list
 * of chosen drivers with their server IDs. getBytes validates and normalises fields, then writes
 * them in a fixed order that mixes fixed-width fields, one-byte-prefixed strings and a
 * two-byte-prefixed clip. valueOf must read in exactly the same order, including the VIP-only fee,
 * or every later field shifts. getBytes writes defaults back into the fields, so calling it
 * changes the object.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.entity.enums.OsType;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

public class CallerAddToGeoServerMessage extends AbstractMessage {
    
    //主叫ID，String(32)
    private String callerId;
    
    //主叫昵称长度
    private byte callerNameLength;
    
    //主叫昵称，UTF-8编码
    private String callerName;
    
    //主叫召车经度
    private int callerLongitude;
    
    //主叫召车纬度
    private int callerLatitude;
    
    //召车坐标定位精度
    private short callerAccuracy;
    
    // 主叫的服务分，short
    private short score;     
    
    //系统赠送的服务分额外奖励
    private short systemReward;
   
    //提供服务的GeoServer服务器ID
    private String callerGeoIndexServerId;
    
    //召车请求来自哪种OS
    private OsType osType;
    
    //召车类型
    private CallType callType;
    
    //召车车辆数, byte
    private byte callerCount;
    
    //目的地语音数据
    private byte[] destinationVoice;
    
    //本次召车的叫车费用，仅VIP召车时传输
    private short fee;
    
    //此VIP用户是否有信誉额度
    private boolean hasGuaranty;
    
    //近期被投诉的次数
    private int callBeComplainedCount;
    
    //近期某乘客已经发单的总次数
    private int callTotalCount;
    
    //起点
    private String startStr;
    
    //终点
    private String destinationStr;
    
    //额外信息
    private String extInfo;
    
    //是否是手派单
    private boolean isHandMatch;
    
    //指定的司机ID，不一定在线。
    private Integer[] taxiDeviceIds;
    
    //指定的司机所在的服务器ID，taxiServerIds[i]对应于taxiDeviceIds[i]，传输时每项前置1字节长度
    private String[] taxiServerIds;   

    //订单ID
    private String orderId;

    @Override
    public int getCommand() {
        return 0x4601;
    }

    @Override
    public byte[] getBytes() {
        
        // callerId is the only field checked for width, and it must be exactly 32 characters to
        // fill the fixed 32-byte slot that valueOf reads.
        if (callerId == null || callerId.length() != 32) {
            throw new IllegalStateException("The length of callerId must be 32");
        }
        
        // Null driver and server arrays become empty arrays stored back on the object, so a
        // message without chosen drivers encodes a zero count.
        if(taxiDeviceIds == null){
            taxiDeviceIds = new Integer[0];
        }
        
        if(taxiServerIds == null){
            taxiServerIds = new String[0];
        }
        
        // The two arrays are parallel: taxiServerIds[i] belongs to taxiDeviceIds[i], and valueOf
        // reads both using the single count written below, so unequal lengths are rejected before
        // anything is written.
        if(taxiServerIds.length != taxiDeviceIds.length){
            throw new IllegalStateException("taxiServerIds.length and taxiDeviceIds.length is not same!");
        }
        
        // A null clip is normalised to zero bytes so its length prefix writes 0.
        if(destinationVoice==null){
            destinationVoice = new byte[0];
        }
        
        // Auto-expand lets the buffer grow past the initial 101 bytes to hold the variable-length
        // parts.
        IoBuffer bf = IoBuffer.allocate(101);
        bf.setAutoExpand(true);
        bf.put(StringUtils.getBytesISO88591(callerId));
        
        // A null name becomes an empty string, written back to the field, so its prefix is then 0.
        callerName = org.apache.commons.lang.StringUtils.defaultString(callerName);
        byte[] bs = StringUtils.getBytesUTF8(callerName, 255);
        // The prefix is the UTF-8 byte count, not the character count, so two three-byte Chinese
        // characters give 6; valueOf masks it with 0xFF, so counts from 128 to 255 read back
        // correctly.
        bf.put((byte) bs.length);
        bf.put(bs);
        
        bf.putInt(callerLongitude);
        bf.putInt(callerLatitude);
        bf.putShort(callerAccuracy);
        
        bf.putShort(score);
        bf.putShort(systemReward);
        
        // This ID is written with no length prefix and valueOf reads exactly 8 bytes here, so it
        // must encode to 8 ISO-8859-1 bytes for the following fields to line up.
        bf.put(StringUtils.getBytesISO88591(callerGeoIndexServerId));
        // osType and callType must be set, because this byte and the next are the enum codes that
        // OsType.valueOf and CallType.valueOf turn back into enums on decode.
        bf.put((byte)osType.getValue());
        bf.put((byte)callType.getByteValue());
        bf.put(callerCount);
        // Written as a signed short but read unsigned, so clips of up to 65535 bytes survive the
        // round trip.
        bf.putShort((short)destinationVoice.length);
        
        bf.put(destinationVoice);
        // The fee exists on the wire only for VIP calls, and valueOf checks the decoded callType
        // the same way, so both sides agree on whether these two bytes are present.
        if(CallType.VIP == callType){
            bf.putShort(fee);
        }
        bf.put(hasGuaranty?(byte)1:(byte)0);
        bf.putInt(callBeComplainedCount);
        bf.putInt(callTotalCount);
        
        startStr = org.apache.commons.lang.StringUtils.defaultString(startStr);
        bs = StringUtils.getBytesUTF8(startStr, 255);
        bf.put((byte) bs.length);
        bf.put(bs);
        
        destinationStr = org.apache.commons.lang.StringUtils.defaultString(destinationStr);
        bs = StringUtils.getBytesUTF8(destinationStr, 255);
        bf.put((byte) bs.length);
        bf.put(bs);
        
        extInfo = org.apache.commons.lang.StringUtils.defaultString(extInfo);
        bs = StringUtils.getBytesUTF8(extInfo, 255);
        bf.put((byte)bs.length);
        bf.put(bs);
        
        // isHandMatch goes out as 1 or 0, and valueOf treats only 1 as true.
        bf.put(isHandMatch?(byte)1:(byte)0);
        
        // One unsigned-short count covers both arrays: all device IDs come first as 4-byte ints,
        // then all server IDs, rather than as interleaved pairs.
        bf.putShort((short)taxiDeviceIds.length);
        for(Integer i:taxiDeviceIds){
            // Unboxing means a null entry in taxiDeviceIds throws here.
            bf.putInt(i);
        }
        for(String s:taxiServerIds){
            // The prefix is the character count, which equals the byte count only because
            // ISO-8859-1 uses one byte per character.
            bf.put((byte)s.length());
            bf.put(StringUtils.getBytesISO88591(s));
        }

        // Unlike the fixed 32-byte IDs, orderId is length-prefixed with one byte, so a null or
        // empty orderId encodes as a single 0 byte.
        orderId = org.apache.commons.lang.StringUtils.defaultString(orderId);
        bf.put((byte)orderId.length());
        bf.put(StringUtils.getBytesISO88591(orderId));

        // flip sets the limit to the bytes written, so the copy below holds just the encoded
        // message and not the buffer's spare capacity.
        bf.flip();
        bs = new byte[bf.remaining()];
        bf.get(bs);
        return bs;
    }

    @Override
    public void valueOf(IoBuffer bf) {
        byte[] bs = new byte[32];
        bf.get(bs);
        callerId = StringUtils.newStringISO88591(bs);
        callerNameLength = bf.get();
        // Masking turns the signed length byte into 0-255, so a stored -56 (0xC8) becomes 200.
        bs = new byte[callerNameLength & 0xFF];
        bf.get(bs);
        callerName = StringUtils.newStringUTF8(bs);
        callerLongitude = bf.getInt();
        callerLatitude = bf.getInt();
        callerAccuracy = bf.getShort();
        score = bf.getShort();
        systemReward = bf.getShort();
        // This fixed 8-byte read matches the unprefixed server ID written by getBytes.
        bs = new byte[8];
        bf.get(bs);
        callerGeoIndexServerId = StringUtils.newStringISO88591(bs);
        osType = OsType.valueOf(bf.get());
        callType = CallType.valueOf(bf.get());
        callerCount = bf.get();
        destinationVoice = new byte[bf.getUnsignedShort()];
        bf.get(destinationVoice);
        // This relies on callType having been decoded four reads earlier to know whether a fee is
        // present.
        if(callType == CallType.VIP){
            fee = bf.getShort();
        }
        hasGuaranty = (bf.get() == 1);
        callBeComplainedCount = bf.getInt();
        callTotalCount = bf.getInt();
        byte startStrLength = bf.get();
        bs = new byte[startStrLength & 0xFF];
        bf.get(bs);
        startStr = StringUtils.newStringUTF8(bs);
        byte destinationStrLength = bf.get();
        bs = new byte[destinationStrLength & 0xFF];
        bf.get(bs);
        destinationStr = StringUtils.newStringUTF8(bs);
        byte extInfoLength = bf.get();
        bs = new byte[extInfoLength & 0xFF];
        bf.get(bs);
        extInfo = StringUtils.newStringUTF8(bs);
        isHandMatch = (bf.get() == 1);
        // The same count sizes both arrays, matching the single count written by getBytes.
        int numberOfTaxiDeviceIds = bf.getUnsignedShort();
        taxiDeviceIds = new Integer[numberOfTaxiDeviceIds];
        for(int i=0;i<numberOfTaxiDeviceIds;i++){
            taxiDeviceIds[i] = bf.getInt();
        }
        taxiServerIds = new String[numberOfTaxiDeviceIds];
        for(int i=0;i<numberOfTaxiDeviceIds;i++){
            // Each server ID has its own one-byte prefix, masked the same way as the string
            // lengths above.
            byte len = bf.get();
            bs = new byte[len & 0xFF];
            bf.get(bs);
            taxiServerIds[i] = StringUtils.newStringISO88591(bs);
        }

        // orderId is the last field, and nothing is read after it.
        byte lenOrderId = bf.get();
        bs = new byte[lenOrderId & 0xFF];
        bf.get(bs);
        orderId = StringUtils.newStringISO88591(bs);
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public boolean isHasGuaranty() {
        return hasGuaranty;
    }

    public int getCallBeComplainedCount() {
        return callBeComplainedCount;
    }

    public String getStartStr() {
        return startStr;
    }

    public void setStartStr(String startStr) {
        this.startStr = startStr;
    }

    public void setCallBeComplainedCount(int callBeComplainedCount) {
        this.callBeComplainedCount = callBeComplainedCount;
    }

    public int getCallTotalCount() {
        return callTotalCount;
    }

    public void setCallTotalCount(int callTotalCount) {
        this.callTotalCount = callTotalCount;
    }

    public void setHasGuaranty(boolean hasGuaranty) {
        this.hasGuaranty = hasGuaranty;
    }

    public boolean isHandMatch() {
        return isHandMatch;
    }

    public void setHandMatch(boolean isHandMatch) {
        this.isHandMatch = isHandMatch;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public String getDestinationStr() {
        return destinationStr;
    }

    public void setDestinationStr(String destinationStr) {
        this.destinationStr = destinationStr;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public Integer[] getTaxiDeviceIds() {
        return taxiDeviceIds;
    }

    public void setTaxiDeviceIds(Integer[] taxiDeviceIds) {
        this.taxiDeviceIds = taxiDeviceIds;
    }

    public OsType getOsType() {
        return osType;
    }

    public void setOsType(OsType osType) {
        this.osType = osType;
    }

    public int getCallerLongitude() {
        return callerLongitude;
    }

    public void setCallerLongitude(int callerLongitude) {
        this.callerLongitude = callerLongitude;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public int getCallerLatitude() {
        return callerLatitude;
    }

    public void setCallerLatitude(int callerLatitude) {
        this.callerLatitude = callerLatitude;
    }

    public short getCallerAccuracy() {
        return callerAccuracy;
    }

    public void setCallerAccuracy(short callerAccuracy) {
        this.callerAccuracy = callerAccuracy;
    }

    public short getScore() {
        return score;
    }

    public void setScore(short score) {
        this.score = score;
    }

    public short getSystemReward() {
        return systemReward;
    }

    public void setSystemReward(short systemReward) {
        this.systemReward = systemReward;
    }

    public CallType getCallType() {
        return callType;
    }

    public void setCallType(CallType callType) {
        this.callType = callType;
    }

    public byte getCallerCount() {
        return callerCount;
    }

    public void setCallerCount(byte callerCount) {
        this.callerCount = callerCount;
    }

    public byte[] getDestinationVoice() {
        return destinationVoice;
    }

    public void setDestinationVoice(byte[] destinationVoice) {
        this.destinationVoice = destinationVoice;
    }

    public short getFee() {
        return fee;
    }

    public void setFee(short fee) {
        this.fee = fee;
    }

    public String getCallerGeoIndexServerId() {
        return callerGeoIndexServerId;
    }

    public void setCallerGeoIndexServerId(String callerGeoIndexServerId) {
        this.callerGeoIndexServerId = callerGeoIndexServerId;
    }

    public String[] getTaxiServerIds() {
        return taxiServerIds;
    }

    public void setTaxiServerIds(String[] taxiServerIds) {
        this.taxiServerIds = taxiServerIds;
    }

}
