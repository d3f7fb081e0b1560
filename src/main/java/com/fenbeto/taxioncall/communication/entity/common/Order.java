/*
 * Holds one call order as a mutable, serializable bean. It records the caller, where the trip
 * starts and ends, the driver and taxi that took it, cancel and evaluation data for each side, and
 * flags and counters about the caller. Nothing here validates or links fields: each setter stores
 * its argument as given and each plain getter returns the stored value. Enum-typed fields are
 * paired with int getters that return the enum's getValue(), giving a numeric form of the same
 * data. Use time can also be read as formatted text through DateUtils.
 */
package com.fenbeto.taxioncall.communication.entity.common;

import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.entity.enums.CancelMatchReason;
import com.fenbeto.taxioncall.communication.entity.enums.ChatContentType;
import com.fenbeto.taxioncall.communication.entity.enums.Evaluation;
import com.fenbeto.taxioncall.communication.entity.enums.OrderFrom;
import com.fenbeto.taxioncall.communication.entity.enums.OsType;
import com.fenbeto.taxioncall.communication.util.DateUtils;

import java.io.Serializable;
import java.util.Date;

public class Order implements Serializable {

    /**
     * Fixed so that instances serialized earlier still deserialize after recompiling. Changing it
     * makes those streams fail with InvalidClassException, while adding or removing fields with it
     * unchanged is tolerated by default Java serialization.
     */
    private static final long serialVersionUID = -2657771686486527939L;

    private String id;
    private String callerName;
    private String callerPhoneNumber;
    private String callerId;
    private String callerWebId;

    /**
     * Caller position and destination are kept as raw ints. This class does no scaling or range
     * checks, so whatever unit the producer uses passes straight through the getters and setters.
     */
    private int callerLongitudeE5;
    private int callerLatitudeE5;

    private int destinationLongitudeE5;
    private int destinationLatitudeE5;

    /**
     * Score and the two call counters are plain ints defaulting to 0. Nothing here keeps
     * callBeComplainedCount within callTotalCount or updates either one.
     */
    private int score;
    private int callBeComplainedCount;
    private int callTotalCount;

    /**
     * Boolean flags default to false. Their setters and getters drop the is prefix (setGroup,
     * setCorpse, setOrdered, setDelete), so JavaBeans introspection exposes them as the properties
     * group, corpse, ordered and delete.
     */
    private boolean isGroup;
    private boolean isCorpse;
    private boolean reComplain;
    private boolean isOrdered;

    /**
     * Caller-side cancel and evaluation fields start null. They are separate from
     * evaluationToCaller and evaluationToDriver below, and nothing copies values between them.
     */
    private CancelMatchReason callerCancelMatchReason;
    private Evaluation callerEvaluation;
    private Date callerCancelTime;

    /**
     * Unlike the fields above, these start at UNKNOWN, so getEvaluationToCallerInt and
     * getEvaluationToDriverInt return a value on a fresh instance. Setting either field to null
     * makes the matching int getter throw NullPointerException.
     */
    private Evaluation evaluationToCaller = Evaluation.UNKNOWN;
    private Evaluation evaluationToDriver = Evaluation.UNKNOWN;

    /**
     * Defaults to NORMAL so getCallTypeInt has a value before any setter runs.
     */
    private CallType callType = CallType.NORMAL;

    /**
     * Starts null, unlike the enum fields initialised around it.
     */
    private OsType callerOsType;
    private int callerCount;

    /**
     * Both default to TEXT, which keeps getCallerEvaluationTypeInt and getTaxiEvaluationTypeInt
     * usable before a setter runs.
     */
    private ChatContentType callerEvaluationType = ChatContentType.TEXT;
    private ChatContentType taxiEvaluationType = ChatContentType.TEXT;

    private int systemReward;

    private String callerEvaluationContent;
    private String taxiEvaluationContent;

    private String destinationStr;

    private String startStr;

    private String extInfo;

    private boolean isDelete;

    public Evaluation getEvaluationToCaller() {
        return evaluationToCaller;
    }

    /**
     * Returns the numeric code of evaluationToCaller via Evaluation.getValue(). On a new Order
     * this is UNKNOWN's value.
     */
    public int getEvaluationToCallerInt() {
        return evaluationToCaller.getValue();
    }

    public void setEvaluationToCaller(Evaluation evaluationToCaller) {
        this.evaluationToCaller = evaluationToCaller;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public Evaluation getEvaluationToDriver() {
        return evaluationToDriver;
    }

    public int getEvaluationToDriverInt() {
        return evaluationToDriver.getValue();
    }

    public void setEvaluationToDriver(Evaluation evaluationToDriver) {
        this.evaluationToDriver = evaluationToDriver;
    }

    /**
     * Driver, taxi and timing fields are declared here, between methods. Their place in the source
     * has no effect on behavior.
     */
    private boolean isImmediately;
    private String driverId;
    private String taxiPlateNumber;
    private String taxiPhoneNumber;
    private Date useTime;
    private Date creationTime;

    private CancelMatchReason taxiCancelMatchReason;
    private Evaluation taxiEvaluation;
    private Date taxiCancelTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public String getCallerPhoneNumber() {
        return callerPhoneNumber;
    }

    public void setCallerPhoneNumber(String callerPhoneNumber) {
        this.callerPhoneNumber = callerPhoneNumber;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public String getCallerWebId() {
        return callerWebId;
    }

    /**
     * Paired with setImmediately, so bean tools see a property named immediately rather than
     * isImmediately.
     */
    public boolean isImmediately() {
        return isImmediately;
    }

    public void setImmediately(boolean isImmediately) {
        this.isImmediately = isImmediately;
    }

    public void setCallerWebId(String callerWebId) {
        this.callerWebId = callerWebId;
    }

    public OsType getCallerOsType() {
        return callerOsType;
    }

    /**
     * Calls getValue() on callerOsType directly, so it throws NullPointerException unless
     * setCallerOsType has been given a non-null value.
     */
    public int getCallerOsTypeInt() {
        return callerOsType.getValue();
    }

    public void setCallerOsType(OsType callerOsType) {
        this.callerOsType = callerOsType;
    }

    public int getCallerCount() {
        return callerCount;
    }

    public void setCallerCount(int callerCount) {
        this.callerCount = callerCount;
    }

    public String getStartStr() {
        return startStr;
    }

    public void setStartStr(String startStr) {
        this.startStr = startStr;
    }

    public String getDestinationStr() {
        return destinationStr;
    }

    public void setDestinationStr(String destinationStr) {
        this.destinationStr = destinationStr;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public Date getUseTime() {
        return useTime;
    }

    /**
     * Formats useTime through DateUtils.date2ReadableString. It reads the field on each call, so
     * it reflects the latest setUseTime.
     */
    public String getUseTimeStr() {
        return DateUtils.date2ReadableString(useTime);
    }

    /**
     * Alternative text form of the same useTime through DateUtils.date2StringBySecond. The raw
     * Date stays available from getUseTime.
     */
    public String getUseTimeStrFull() {
        return DateUtils.date2StringBySecond(useTime);
    }

    public void setUseTime(Date useTime) {
        this.useTime = useTime;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public boolean isOrdered() {
        return isOrdered;
    }

    public void setOrdered(boolean isOrdered) {
        this.isOrdered = isOrdered;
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

    public int getCallerLongitudeE5() {
        return callerLongitudeE5;
    }

    public void setCallerLongitudeE5(int callerLongitudeE5) {
        this.callerLongitudeE5 = callerLongitudeE5;
    }

    public int getCallerLatitudeE5() {
        return callerLatitudeE5;
    }

    public void setCallerLatitudeE5(int callerLatitudeE5) {
        this.callerLatitudeE5 = callerLatitudeE5;
    }

    public int getDestinationLongitudeE5() {
        return destinationLongitudeE5;
    }

    public void setDestinationLongitudeE5(int destinationLongitudeE5) {
        this.destinationLongitudeE5 = destinationLongitudeE5;
    }

    public int getDestinationLatitudeE5() {
        return destinationLatitudeE5;
    }

    public void setDestinationLatitudeE5(int destinationLatitudeE5) {
        this.destinationLatitudeE5 = destinationLatitudeE5;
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

    /**
     * Taxi-side cancel and evaluation data is set independently of the caller-side fields. An
     * order can therefore carry a cancel reason and time from either side or from both.
     */
    public CancelMatchReason getTaxiCancelMatchReason() {
        return taxiCancelMatchReason;
    }

    public void setTaxiCancelMatchReason(CancelMatchReason taxiCancelMatchReason) {
        this.taxiCancelMatchReason = taxiCancelMatchReason;
    }

    public Evaluation getTaxiEvaluation() {
        return taxiEvaluation;
    }

    public void setTaxiEvaluation(Evaluation taxiEvaluation) {
        this.taxiEvaluation = taxiEvaluation;
    }

    public Date getTaxiCancelTime() {
        return taxiCancelTime;
    }

    public void setTaxiCancelTime(Date taxiCancelTime) {
        this.taxiCancelTime = taxiCancelTime;
    }

    public CancelMatchReason getCallerCancelMatchReason() {
        return callerCancelMatchReason;
    }

    public void setCallerCancelMatchReason(CancelMatchReason callerCancelMatchReason) {
        this.callerCancelMatchReason = callerCancelMatchReason;
    }

    public Evaluation getCallerEvaluation() {
        return callerEvaluation;
    }

    public void setCallerEvaluation(Evaluation callerEvaluation) {
        this.callerEvaluation = callerEvaluation;
    }

    public Date getCallerCancelTime() {
        return callerCancelTime;
    }

    public void setCallerCancelTime(Date callerCancelTime) {
        this.callerCancelTime = callerCancelTime;
    }

    public boolean isReComplain() {
        return reComplain;
    }

    public void setReComplain(boolean reComplain) {
        this.reComplain = reComplain;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public boolean isCorpse() {
        return isCorpse;
    }

    public void setCorpse(boolean isCorpse) {
        this.isCorpse = isCorpse;
    }

    /**
     * Starts null. No getter here checks it, so readers must handle an unset source.
     */
    private OrderFrom orderFrom;

    public OrderFrom getOrderFrom() {
        return orderFrom;
    }

    public void setOrderFrom(OrderFrom orderFrom) {
        this.orderFrom = orderFrom;
    }

    public CallType getCallType() {
        return callType;
    }

    /**
     * Each of these int getters dereferences its enum field. It works on a fresh instance because
     * of the defaults, but throws NullPointerException once the field has been set to null.
     */
    public int getCallTypeInt() {
        return callType.getValue();
    }

    public void setCallType(CallType callType) {
        this.callType = callType;
    }

    public ChatContentType getCallerEvaluationType() {
        return callerEvaluationType;
    }

    public int getCallerEvaluationTypeInt() {
        return callerEvaluationType.getValue();
    }

    public void setCallerEvaluationType(ChatContentType callerEvaluationType) {
        this.callerEvaluationType = callerEvaluationType;
    }

    public ChatContentType getTaxiEvaluationType() {
        return taxiEvaluationType;
    }

    public int getTaxiEvaluationTypeInt() {
        return taxiEvaluationType.getValue();
    }

    public void setTaxiEvaluationType(ChatContentType taxiEvaluationType) {
        this.taxiEvaluationType = taxiEvaluationType;
    }

    public String getCallerEvaluationContent() {
        return callerEvaluationContent;
    }

    public void setCallerEvaluationContent(String callerEvaluationContent) {
        this.callerEvaluationContent = callerEvaluationContent;
    }

    public String getTaxiEvaluationContent() {
        return taxiEvaluationContent;
    }

    public void setTaxiEvaluationContent(String taxiEvaluationContent) {
        this.taxiEvaluationContent = taxiEvaluationContent;
    }

    public int getSystemReward() {
        return systemReward;
    }

    public void setSystemReward(int systemReward) {
        this.systemReward = systemReward;
    }

    /**
     * Maps to the bean property delete. The flag only records state; setting it removes nothing by
     * itself.
     */
    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

}
