/*
 * Represents one row of the match_log table and converts it to Android ContentValues for writing.
 * Column names are public constants; toContentValues puts all twenty, storing enums by their
 * integer getValue(), the guaranty flag as 1 or 0 and the two dates as strings from DateUtils.
 * getAllColumns lists the same twenty names in the same order, so a new column must be added to
 * the constants, toContentValues and getAllColumns together. The nested MatchState enum maps
 * states to and from integers, reading any unrecognised integer back as UNKNOWN.
 */
package net.quatenex.taxiclient2.entity;

import android.content.ContentValues;

import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.entity.enums.CancelMatchReason;
import com.fenbeto.taxioncall.communication.entity.enums.Evaluation;
import com.fenbeto.taxioncall.communication.entity.enums.OsType;

import java.io.Serializable;
import java.util.Date;

import net.quatenex.taxiclient2.util.DateUtils;

public class MatchLog implements Serializable {

    private static final long serialVersionUID = -101036128968474748L;
    public static final String TABLE_NAME = "match_log";

    public static final String ID = "id";
    public static final String DRIVER_ID = "driver_id";
    public static final String CALLER_ID = "caller_id";
    public static final String CALLER_NAME = "caller_name";
    public static final String CALLER_LONGITUDE = "caller_longitude";
    public static final String CALLER_LATITUDE = "caller_latitude";
    public static final String CALLER_OS_TYPE = "caller_os_type";
    public static final String CALL_TYPE = "call_type";
    public static final String CALLER_COUNT = "caller_count";
    public static final String ADD_FEE = "add_fee";
    public static final String HAS_GUARANCY = "has_guaranty";
    public static final String STATE = "state";
    public static final String CANCEL_REASON = "cancel_reason";
    public static final String EVALUATION_FROM_CALLER = "evaluation_from_caller";
    public static final String EVALUATION_TO_CALLER = "evaluation_to_caller";
    public static final String DESTINATION_STR = "destination_str";
    public static final String DESTINATION_LONGITUDE = "destination_longitude";
    public static final String DESTINATION_LATITUDE = "destination_latitude";
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";

    private String id;
    private String driverId;
    private String callerId;
    private String callerName;
    private int callerLongitude;
    private int callerLatitude;
    private OsType callerOsType;
    private CallType callType;
    private int callerCount;
    // 匹配费
    private int addFee;
    private boolean hasGuaranty;

    /**
     * New logs record FAIL until setState is called; toContentValues writes this default when no
     * state was set.
     */
    private MatchState state = MatchState.FAIL;
    /**
     * The UNKNOWN defaults give toContentValues a value to write when no cancellation or
     * evaluation was recorded.
     */
    private CancelMatchReason cancelReason = CancelMatchReason.UNKNOWN;
    private Evaluation evaluationFromCaller = Evaluation.UNKNOWN;
    private Evaluation evaluationToCaller = Evaluation.UNKNOWN;

    private String destinationStr;
    /**
     * 0 is written for both destination coordinates unless their setters are called.
     */
    private int destinationLongitude = 0;
    private int destinationLatitude = 0;

    private Date startTime;
    private Date endTime;

    /**
     * Leaves ids, names, callerOsType and callType null; callerOsType and callType must be set
     * before toContentValues, which calls getValue() on them.
     */
    public MatchLog() {
    }

    /**
     * Leaves endTime null and the destination coordinates at 0, and keeps the default state,
     * cancel reason and evaluations; callerOsType and callType must not be null for
     * toContentValues to succeed.
     */
    public MatchLog(String id, String driverId, String callerId, String callerName, int callerLongitude,
                    int callerLatitude, OsType callerOsType, CallType callType, int callerCount, int addFee,
                    boolean hasGuaranty,
                    Date startTime, String destinationStr) {
        this.id = id;
        this.driverId = driverId;
        this.callerId = callerId;
        this.callerName = callerName;
        this.callerLongitude = callerLongitude;
        this.callerLatitude = callerLatitude;
        this.callerOsType = callerOsType;
        this.callType = callType;
        this.callerCount = callerCount;
        this.addFee = addFee;
        this.hasGuaranty = hasGuaranty;
        this.startTime = startTime;
        this.destinationStr = destinationStr;
    }

    /**
     * Builds one row keyed by the column constants. Each getValue() call throws
     * NullPointerException if its enum field is null, so every enum must be set first; strings and
     * numbers are put as they are.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ID, id);
        values.put(DRIVER_ID, driverId);
        values.put(CALLER_ID, callerId);
        values.put(CALLER_NAME, callerName);
        values.put(CALLER_LONGITUDE, callerLongitude);
        values.put(CALLER_LATITUDE, callerLatitude);
        values.put(CALLER_OS_TYPE, callerOsType.getValue());
        values.put(CALL_TYPE, callType.getValue());
        values.put(CALLER_COUNT, callerCount);
        values.put(ADD_FEE, addFee);
        // The boolean is written as the integer 1 or 0, e.g. hasGuaranty true gives 1.
        values.put(HAS_GUARANCY, hasGuaranty ? 1 : 0);
        values.put(STATE, state.getValue());
        values.put(CANCEL_REASON, cancelReason.getValue());
        values.put(EVALUATION_FROM_CALLER, evaluationFromCaller.getValue());
        values.put(EVALUATION_TO_CALLER, evaluationToCaller.getValue());
        values.put(DESTINATION_STR, destinationStr);
        values.put(DESTINATION_LONGITUDE, destinationLongitude);
        values.put(DESTINATION_LATITUDE, destinationLatitude);
        // A null start or end time is replaced by new Date(), the moment this method runs, so
        // converting the same unfinished log twice can write two different end times.
        values.put(START_TIME, DateUtils.date2StringBySecond(startTime == null ? new Date() : startTime));
        values.put(END_TIME, DateUtils.date2StringBySecond(endTime == null ? new Date() : endTime));
        return values;
    }

    /**
     * Returns a new array on each call, in the same order as the puts in toContentValues, so
     * callers can modify it without affecting later calls.
     */
    public static String[] getAllColumns() {
        return new String[]{ID, DRIVER_ID, CALLER_ID, CALLER_NAME, CALLER_LONGITUDE, CALLER_LATITUDE, CALLER_OS_TYPE,
                CALL_TYPE, CALLER_COUNT, ADD_FEE, HAS_GUARANCY, STATE, CANCEL_REASON, EVALUATION_FROM_CALLER,
                EVALUATION_TO_CALLER, DESTINATION_STR, DESTINATION_LONGITUDE, DESTINATION_LATITUDE,
                START_TIME, END_TIME};
    }

    public String getId() {
        return id;
    }

    /**
     * Integer codes of the match state as stored in the STATE column.
     */
    public enum MatchState {
        FAIL(0),
        MATCHING(1),
        FINISHED(2),
        UNKNOWN(-1);

        private int value;

        private MatchState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Inverse of getValue: 0, 1 and 2 give FAIL, MATCHING and FINISHED, and every other int,
         * including -1, gives UNKNOWN; for example valueOf(5) is UNKNOWN, so an unexpected stored
         * code never throws. It overloads the built-in valueOf(String) rather than replacing it.
         */
        public static MatchState valueOf(int enumValue) {
            MatchState t;
            switch (enumValue) {
                case 0:
                    t = FAIL;
                    break;
                case 1:
                    t = MATCHING;
                    break;
                case 2:
                    t = FINISHED;
                    break;
                default:
                    t = UNKNOWN;
            }
            return t;
        }

        /**
         * Codes -1 to 2 all fit in a byte, so the cast keeps them unchanged; UNKNOWN gives (byte)
         * -1.
         */
        public byte getByteValue() {
            return (byte) value;
        }

        /**
         * Decimal text of the code, e.g. "2" for FINISHED and "-1" for UNKNOWN.
         */
        public String getStringValue() {
            return String.valueOf(value);
        }

        /**
         * Overloads rather than overrides Object.equals, so it is picked only when the argument's
         * static type is MatchState; it compares codes and returns false for null.
         */
        public boolean equals(MatchState type) {
            return type != null && value == type.value;
        }

        /**
         * Compares against a raw stored code, e.g. FINISHED.equals(2) is true.
         */
        public boolean equals(int type) {
            return value == type;
        }
    }

    public CancelMatchReason getCancelReason() {
        return cancelReason;
    }

    public Evaluation getEvaluationFromCaller() {
        return evaluationFromCaller;
    }

    public Evaluation getEvaluationToCaller() {
        return evaluationToCaller;
    }

    public void setCallType(CallType callType) {
        this.callType = callType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDestinationStr() {
        return destinationStr;
    }

    public void setDestinationStr(String destinationStr) {
        this.destinationStr = destinationStr;
    }

    public int getDestinationLongitude() {
        return destinationLongitude;
    }

    public void setDestinationLongitude(int destinationLongitude) {
        this.destinationLongitude = destinationLongitude;
    }

    public int getDestinationLatitude() {
        return destinationLatitude;
    }

    public void setDestinationLatitude(int destinationLatitude) {
        this.destinationLatitude = destinationLatitude;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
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

    public OsType getCallerOsType() {
        return callerOsType;
    }

    public void setCallerOsType(OsType callerOsType) {
        this.callerOsType = callerOsType;
    }

    public CallType getCallType() {
        return callType;
    }

    /**
     * A null argument here makes the next toContentValues throw when it calls getValue(); the
     * evaluation setters below and setState share this rule.
     */
    public void setCancelReason(CancelMatchReason cancelReason) {
        this.cancelReason = cancelReason;
    }

    public void setEvaluationFromCaller(Evaluation evaluationFromCaller) {
        this.evaluationFromCaller = evaluationFromCaller;
    }

    public void setEvaluationToCaller(Evaluation evaluationToCaller) {
        this.evaluationToCaller = evaluationToCaller;
    }

    /**
     * Takes the integer form written by toContentValues and converts it with
     * CallType.valueOf(int).
     */
    public void setCallType(int callTypeValue) {
        this.callType = CallType.valueOf(callTypeValue);
    }

    public int getCallerCount() {
        return callerCount;
    }

    public void setCallerCount(int callerCount) {
        this.callerCount = callerCount;
    }

    public int getAddFee() {
        return addFee;
    }

    public void setAddFee(int addFee) {
        this.addFee = addFee;
    }

    public boolean isHasGuaranty() {
        return hasGuaranty;
    }

    public void setHasGuaranty(boolean hasGuaranty) {
        this.hasGuaranty = hasGuaranty;
    }

    public MatchState getState() {
        return state;
    }

    public void setState(MatchState state) {
        this.state = state;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    /**
     * Until this is called the end time is null and toContentValues substitutes the current time.
     */
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
