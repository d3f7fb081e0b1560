/*
 * Encodes and decodes a taxi state report with command 0x9701. The payload starts with a device id
 * and a state byte, then a free-seat count only for the carpooling-allowed state, then a match
 * status byte. When that status is 1, a block of caller details follows in a fixed order:
 * fixed-width fields, one-byte length-prefixed strings, conditional fields, and finally an
 * optional order id. getBytes and valueOf must keep exactly the same field order and conditions,
 * because nothing in the payload marks where a field starts. Changing one side without the other
 * shifts every later field.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.entity.enums.OsType;
import com.fenbeto.taxioncall.communication.entity.enums.TaxiState;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.DateUtils;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import java.util.Date;

import org.apache.mina.core.buffer.IoBuffer;

public class SendStateMessage extends AbstractMessage {

    /**
     * 乘客姓名长度
     */
    private byte callerNameLength;
    
    /**
     * 终端id
     */
    private int taxiDeviceId;

    /**
     * 状态
     */
    private TaxiState taxiState;

    /**
     * 空座数量
     */
    private byte freeSeats;

    /**
     * 匹配状态, 为1时附带乘客信息
     */
    private byte matchStatus;

    /**
     * 开始等待时间
     */
    private Date matchStartTime;

    /**
     * 乘客ID，长度32
     */
    private String callerId;

    /**
     * 乘客WebId
     */
    private String callerWebId;

    /**
     * 乘客名字，UTF-8编码
     */
    private String callerName;

    /**
     * 乘客数量
     */
    private short matchNumber;

    /**
     * 搭载乘客数量
     */
    private short aboardNumber;

    /**
     * 经度
     */
    private int callerLongitude;

    /**
     * 纬度
     */
    private int callerLatitude;

    /**
     * 精度
     */
    private short callerAccuracy;

    /**
     * 乘客电话号码
     */
    private String callerPhoneNumber;

    /**
     * 是否即时付款
     */
    private boolean isFeeImmediately;

    /**
     * 叫车系统类型
     */
    private OsType osType;

    /**
     * 叫车类型
     */
    private CallType callType;

    /**
     * One raw byte on the wire, sent after the call type and before the VIP-only fee.
     */
    private byte callerCount;

    /**
     * 叫车金额
     */
    private short fee;

    /**
     * 起始位置
     */
    private String startStr;

    /**
     * 目的地
     */
    private String destinationStr;

    /**
     * 扩展信息
     */
    private String extInfo;

    /**
     * Sent as one byte, 1 for true and 0 for false; on decode only the byte 1 counts as true.
     */
    private boolean hasGuaranty;
    
    /**
     * 被投诉叫车次数
     */
    private int callBeComplainedCount;

    /**
     * 总叫车次数
     */
    private int callTotalCount;
    
    /**
     * 订单ID
     */
    private String orderId;
    
    public SendStateMessage() {
        super();
    }

    /**
     * Only assigns fields; no check runs until getBytes, so a bad callerId or phone number is
     * reported at encoding time, not here. callerNameLength is not set by this constructor; only
     * valueOf fills it.
     */
    public SendStateMessage(int taxiDeviceId, TaxiState taxiState, byte freeSeats, byte matchStatus,
            Date matchStartTime, String callerId, String callerWebId, String callerName, short matchNumber,
            short aboardNumber, int callerLongitude, int callerLatitude, short callerAccuracy,
            String callerPhoneNumber, boolean isFeeImmediately, OsType osType, String startStr,
            String destinationStr, String extInfo, CallType callType, byte callerCount, short fee,
            boolean hasGuaranty, int callBeComplainedCount, int callTotalCount, String orderId) {
        super();
        
        this.taxiDeviceId = taxiDeviceId;
        this.taxiState = taxiState;
        this.freeSeats = freeSeats;
        this.matchStatus = matchStatus;
        this.matchStartTime = matchStartTime;
        this.callerId = callerId;
        this.callerWebId = callerWebId;
        this.callerName = callerName;
        this.matchNumber = matchNumber;
        this.aboardNumber = aboardNumber;
        this.callerLongitude = callerLongitude;
        this.callerLatitude = callerLatitude;
        this.callerAccuracy = callerAccuracy;
        this.callerPhoneNumber = callerPhoneNumber;
        this.isFeeImmediately = isFeeImmediately;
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
    }

    @Override
    public int getCommand() {
        return 0x9701; // 38657
    }


    @Override
    public byte[] getBytes() {
        // Starts at 114 bytes with auto-expand on, so the buffer grows as the caller block and
        // variable strings are added. A report with a match status other than 1 and no free-seat
        // byte uses only 6 of those bytes: 4 for the id, 1 for the state, 1 for the status.
        IoBuffer buf = IoBuffer.allocate(4 + 110);
        buf.setAutoExpand(true);

        buf.putInt(this.taxiDeviceId);
        // taxiState must be non-null here, since its byte value is read directly.
        buf.put(this.taxiState.getByteValue());

        // The free-seat byte exists only for this state, and valueOf checks the same state before
        // reading it, so both sides agree on whether the byte is present. For example, the
        // carpooling state with no match gives 7 bytes: 4+1+1+1.
        if (this.taxiState == TaxiState.NOT_EMPTY_ALLOW_CARPOOLING) {
            buf.put(this.freeSeats);
        }

        buf.put(this.matchStatus);
        
        // Only the value 1 adds caller data; any other status, such as 0 or 2, ends the payload
        // after the status byte.
        if (this.matchStatus == (byte) 1) {
            // Both checks run before any caller byte is written, so a failure throws
            // IllegalStateException and no payload is returned. The 32 and 11 match the
            // fixed-width reads of callerId and phone number in valueOf, where these fields have
            // no length prefix.
            if (this.callerId==null 
                    || this.callerId.length()!=32)
                throw new IllegalStateException("The length of callerId must be 32");
            if (this.callerPhoneNumber==null 
                    || this.callerPhoneNumber.length()!=11)
                throw new IllegalStateException("The length of callerPhoneNumber must be 11");
            
            // Written as epoch milliseconds in an 8-byte long, so matchStartTime must be non-null
            // whenever the status is 1.
            buf.putLong(this.matchStartTime.getTime());

            // Written with no length prefix; the reader takes exactly 32 bytes.
            buf.put(StringUtils.getBytesISO88591(this.callerId));

            byte[] bs = StringUtils.getBytesISO88591(this.callerWebId);
            // Each string length prefix is one byte, and valueOf reads it as an unsigned byte.
            // UTF-8 text is therefore cut at the last whole character within 255 bytes.
            buf.put((byte)bs.length);
            buf.put(bs);

            // A null name becomes an empty string, which is stored back into the field and encodes
            // as a single zero length byte.
            this.callerName = org.apache.commons.lang.StringUtils.defaultString(this.callerName);
            bs = StringUtils.getBytesUTF8(this.callerName, 255);
            buf.put((byte)bs.length);
            buf.put(bs);

            // Counts and position follow in this order: two shorts, two ints, one short, 14 bytes
            // in all.
            buf.putShort(this.matchNumber);
            buf.putShort(this.aboardNumber);

            buf.putInt(this.callerLongitude);
            buf.putInt(this.callerLatitude);
            buf.putShort(this.callerAccuracy);

            // Eleven bytes with no prefix, matching the length check above.
            buf.put(StringUtils.getBytesISO88591(this.callerPhoneNumber));

            buf.put((byte) (this.isFeeImmediately ? 1 : 0));

            // The OS value is narrowed to a byte, so only its low 8 bits are sent.
            buf.put((byte) this.osType.getValue());
            // callType must be non-null; it also decides below whether the fee is present.
            buf.put(this.callType.getByteValue());
            buf.put(this.callerCount);

            // The 2-byte fee is sent only for VIP calls; for other types the field's value is not
            // sent and decoding leaves fee unchanged.
            if (CallType.VIP == this.callType) {
                buf.putShort(this.fee);
            }

            // Like the caller name, start, destination and extra info turn null into an empty
            // string that is saved back into the field, so these fields are never null after
            // getBytes.
            this.startStr = org.apache.commons.lang.StringUtils.defaultString(this.startStr);
            bs = StringUtils.getBytesUTF8(this.startStr, 255);
            buf.put((byte)bs.length);
            buf.put(bs);

            this.destinationStr = org.apache.commons.lang.StringUtils.defaultString(this.destinationStr);
            bs = StringUtils.getBytesUTF8(this.destinationStr, 255);
            buf.put((byte)bs.length);
            buf.put(bs);

            this.extInfo = org.apache.commons.lang.StringUtils.defaultString(this.extInfo);
            
            bs = StringUtils.getBytesUTF8(this.extInfo, 255);
            buf.put((byte)bs.length);
            buf.put(bs);

            // The guaranty flag is followed by two 4-byte counters, complained calls and then
            // total calls.
            buf.put(!this.hasGuaranty ? (byte) 0 : (byte)1);
            buf.putInt(this.callBeComplainedCount);
            buf.putInt(this.callTotalCount);
            
            // The order id closes the payload with no length prefix. valueOf reads 32 bytes for it
            // only when data remains, so a payload that stops after the counters still decodes.
            buf.put(StringUtils.getBytesISO88591(this.orderId));
        }

        // Flip caps the output at the written length, so the returned array matches the payload
        // size even after auto-expansion.
        buf.flip();

        byte[] bs = new byte[buf.remaining()];
        buf.get(bs);

        return bs;
    }

    @Override
    public void valueOf(IoBuffer buf) {
        // Reads from the buffer's current position and advances it. Every read assumes the writer
        // used the same order, and a short buffer makes the getter throw BufferUnderflowException.
        this.taxiDeviceId = buf.getInt();
        this.taxiState = TaxiState.valueOf(buf.get());

        if (this.taxiState == TaxiState.NOT_EMPTY_ALLOW_CARPOOLING) {
            this.freeSeats = buf.get();
        }

        this.matchStatus = buf.get();
        
        if (this.matchStatus == (byte) 1) {
            // The long is taken as epoch milliseconds, the inverse of getTime in getBytes.
            this.matchStartTime = new Date(buf.getLong());

            // callerId is fixed at 32 bytes with no prefix, so no length field is read for it.
            byte[] bs = new byte[32];
            buf.get(bs);
            this.callerId = StringUtils.newStringISO88591(bs);

            // The prefix byte is read as unsigned, so lengths 0 to 255 are read as sent.
            bs = new byte[buf.get() & 0xFF];
            buf.get(bs);
            this.callerWebId = StringUtils.newStringISO88591(bs);

            // The raw length byte is also kept in callerNameLength; masking with 0xFF turns a
            // stored byte of -56 into a length of 200.
            this.callerNameLength = buf.get();
            bs = new byte[this.callerNameLength & 0xFF];
            buf.get(bs);
            this.callerName = StringUtils.newStringUTF8(bs);

            this.matchNumber = buf.getShort();
            this.aboardNumber = buf.getShort();

            this.callerLongitude = buf.getInt();
            this.callerLatitude = buf.getInt();
            this.callerAccuracy = buf.getShort();

            // The phone number is a fixed 11 bytes, matching the encoder's length check.
            bs = new byte[11];
            buf.get(bs);
            this.callerPhoneNumber = StringUtils.newStringISO88591(bs);

            // Only the byte 1 gives true; 0 and any other value give false.
            this.isFeeImmediately = (byte)1 == buf.get();

            this.osType = OsType.valueOf(buf.get());
            this.callType = CallType.valueOf(buf.get());
            this.callerCount = buf.get();

            // The fee is read only for VIP calls, mirroring the encoder; otherwise the field keeps
            // its previous value.
            if (this.callType == CallType.VIP) {
                this.fee = buf.getShort();
            }

            byte startStrLength = buf.get();
            bs = new byte[startStrLength & 0xFF]; 
            buf.get(bs);
            this.startStr = StringUtils.newStringUTF8(bs);

            byte destinationStrLength = buf.get();
            bs = new byte[destinationStrLength & 0xFF];
            buf.get(bs);
            this.destinationStr = StringUtils.newStringUTF8(bs);

            byte extInfoLength = buf.get();
            bs = new byte[extInfoLength & 0xFF];
            buf.get(bs);
            this.extInfo = StringUtils.newStringUTF8(bs);

            // As with the fee flag, only the byte 1 counts as true.
            this.hasGuaranty = buf.get() == (byte)1 ? true : false;
            this.callBeComplainedCount = buf.getInt();
            this.callTotalCount = buf.getInt();
            
            //orderId 字段可能不存在，仅在还有剩余数据时读取
            if(buf.hasRemaining()){
                // Any remaining byte triggers a full 32-byte read, so a tail of 1 to 31 bytes
                // makes get throw BufferUnderflowException.
                bs = new byte[32];
                buf.get(bs);
                
                this.orderId = StringUtils.newStringISO88591(bs);
            }
        }
    }

    public Date getMatchStartTime() {
        return matchStartTime;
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

    public void setMatchStartTime(Date matchStartTime) {
        this.matchStartTime = matchStartTime;
    }

    /**
     * Parses the text through DateUtils.string2Date and stores the result as the match start time.
     */
    public void setMatchStartTimeStr(String matchStartTime) {
        this.matchStartTime = DateUtils.string2Date(matchStartTime);
    }

    public int getCallBeComplainedCount() {
        return callBeComplainedCount;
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

    public short getAboardNumber() {
        return aboardNumber;
    }

    public void setAboardNumber(short aboardNumber) {
        this.aboardNumber = aboardNumber;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public boolean isHasGuaranty() {
        return hasGuaranty;
    }

    public void setHasGuaranty(boolean hasGuaranty) {
        this.hasGuaranty = hasGuaranty;
    }

    public String getDestinationStr() {
        return destinationStr;
    }

    public CallType getCallType() {
        return callType;
    }

    /**
     * Converts through CallType's int value; callType must be set or this throws
     * NullPointerException.
     */
    public int getCallTypeInt() {
        return this.callType.getValue();
    }

    public void setCallType(CallType callType) {
        this.callType = callType;
    }

    /**
     * Maps an int to the enum through CallType.valueOf(int), the int counterpart of the byte form
     * used in valueOf.
     */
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

    public void setDestinationStr(String destinationStr) {
        this.destinationStr = destinationStr;
    }

    public OsType getOsType() {
        return osType;
    }

    /**
     * Works like getCallTypeInt but for OsType; osType must be set.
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

    public int getTaxiDeviceId() {
        return taxiDeviceId;
    }

    public void setTaxiDeviceId(int taxiDeviceId) {
        this.taxiDeviceId = taxiDeviceId;
    }

    public byte getMatchStatus() {
        return matchStatus;
    }

    public void setMatchStatus(byte matchStatus) {
        this.matchStatus = matchStatus;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public short getMatchNumber() {
        return matchNumber;
    }

    public void setMatchNumber(short matchNumber) {
        this.matchNumber = matchNumber;
    }

    public int getCallerLongitude() {
        return callerLongitude;
    }

    public void setCallerLongitude(int callerLongitude) {
        this.callerLongitude = callerLongitude;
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

    public String getCallerPhoneNumber() {
        return callerPhoneNumber;
    }

    public void setCallerPhoneNumber(String callerPhoneNumber) {
        this.callerPhoneNumber = callerPhoneNumber;
    }

    public boolean isFeeImmediately() {
        return isFeeImmediately;
    }

    public void setFeeImmediately(boolean isFeeImmediately) {
        this.isFeeImmediately = isFeeImmediately;
    }

    public TaxiState getTaxiState() {
        return taxiState;
    }

    public void setTaxiState(TaxiState taxiState) {
        this.taxiState = taxiState;
    }

    /**
     * Int counterpart of the state setter, mapped through TaxiState.valueOf.
     */
    public void setTaxiStateInt(int taxiState) {
        this.taxiState = TaxiState.valueOf(taxiState);
    }

    public byte getFreeSeats() {
        return freeSeats;
    }

    public void setFreeSeats(byte freeSeats) {
        this.freeSeats = freeSeats;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }
}
