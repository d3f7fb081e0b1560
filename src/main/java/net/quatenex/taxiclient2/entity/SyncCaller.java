/*
 * Wraps a call received by sync and stands in for it as an ImmediatelyOrder. Most order getters
 * and setters forward to the wrapped instance rather than to inherited state. Flags such as
 * ordered, grabbing, deleted and cancellation live in the wrapper itself. These flags are
 * volatile, and many forwarding methods synchronize on the wrapper, so several threads can read
 * and update one instance; setCaller swaps the wrapped order under that same lock.
 */
package net.quatenex.taxiclient2.entity;

import com.baidu.location.BDLocation;
import com.fenbeto.taxioncall.communication.entity.common.ImmediatelyOrder;
import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.entity.enums.OsType;
import com.fenbeto.taxioncall.communication.util.DateUtils;

import java.util.Date;

import net.quatenex.taxiclient2.util.MapUtils;
import net.quatenex.taxiclient2.util.MathUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 同步过来的呼叫信息，其余字段委托给所包装的呼叫
 */
public class SyncCaller extends ImmediatelyOrder {

	private static final long serialVersionUID = -3664392846194355107L;

	/**
	 * Every forwarding method dereferences this, so it must be non-null before any of them is
	 * called.
	 */
	private ImmediatelyOrder caller;
	/**
	 * Fixed when the wrapper is built, so it records when this object was created, not a time read
	 * from the wrapped order.
	 */
	private final Date creationTime;
	/**
	 * Controls how equals matches and what getUseTimeStr returns. It defaults to false.
	 */
	private boolean isOrder = false;
	/**
	 * volatile makes a write from one thread visible to other threads without locking. It does not
	 * make a read followed by a write atomic.
	 */
	private volatile boolean ordered = false;
	private volatile int waitGrabTime;
	private volatile boolean grabing = false;
	

	private volatile boolean deleted;
	private volatile boolean canceledByCaller;
	private volatile String plateNumber;
	private volatile int destinationLongitudeE5;
	private volatile int destinationLatitudeE5;
	private volatile String callerPhoneNumber;
	/**
	 * Starts as true, and only setHideSecondlyAddress changes it.
	 */
	private volatile boolean hideSecondlyAddress = true;

	/**
	 * Only the wrapped order and the creation time are set here. Inherited fields stay unfilled,
	 * which is why reads go through caller.
	 */
	public SyncCaller(ImmediatelyOrder caller) {
		this.caller = caller;
		this.creationTime = new Date();
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public boolean isOrdered() {
		return ordered;
	}

	public boolean isHideSecondlyAddress() {
		return hideSecondlyAddress;
	}

	public void setHideSecondlyAddress(boolean hideSecondlyAddress) {
		this.hideSecondlyAddress = hideSecondlyAddress;
	}
	
	public boolean isGrabing() {
		return grabing;
	}

	public void setGrabing(boolean grabing) {
		this.grabing = grabing;
	}

	public void setOrdered(boolean ordered) {
		this.ordered = ordered;
	}

	public int getWaitGrabTime() {
		return waitGrabTime;
	}

	public void setWaitGrabTime(int waitGrabTime) {
		this.waitGrabTime = waitGrabTime;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isCanceledByCaller() {
		return canceledByCaller;
	}

	public void setCanceledByCaller(boolean canceledByCaller) {
		this.canceledByCaller = canceledByCaller;
	}

	public String getPlateNumber() {
		return plateNumber;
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
	
	public String getCallerPhoneNumber() {
		return callerPhoneNumber;
	}

	public void setCallerPhoneNumber(String callerPhoneNumber) {
		this.callerPhoneNumber = callerPhoneNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	/**
	 * Two wrappers are equal when they are the same object, or when the other is a SyncCaller with
	 * a non-null wrapped order, both have the same isOrder value and their order ids match under
	 * StringUtils.equals, where two null ids count as equal. For example, two wrappers with id "A"
	 * are not equal if one has isOrder true and the other false.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean eq = false;

		if (obj != null && obj instanceof SyncCaller) {
			if (this == obj) {
				eq = true;
			} else {
				SyncCaller sc = (SyncCaller) obj;
				// Only the other side's wrapped order is null-checked; getOrderId on this side
				// still reads this caller.
				if (sc.caller != null) {
					// Both branches apply the same id test, so together they simply require the
					// two flags to agree.
					if (isOrder && sc.isOrder) {
						if (StringUtils.equals(sc.getOrderId(), getOrderId())) {
							eq = true;
						}
					} else if (!isOrder && !sc.isOrder) {
						if (StringUtils.equals(sc.getOrderId(), getOrderId())) {
							eq = true;
						}
					}
				}
			}
		}

		return eq;
	}

	/**
	 * These forwarders take no lock, unlike the synchronized group further down.
	 */
	public String getStartStr() {
		return caller.getStartStr();
	}

	public boolean isOrder() {
		return isOrder;
	}

	public short getScore() {
		return caller.getScore();
	}

	public void setScore(short score) {
		caller.setScore(score);
	}

	public void setOrder(boolean isOrder) {
		this.isOrder = isOrder;
	}

	public String getOrderId() {
		return caller.getOrderId();
	}

	public void setOrderId(String orderId) {
		caller.setOrderId(orderId);
	}

	/**
	 * Stored in the wrapper rather than forwarded to the wrapped order.
	 */
	private Date useTime;

	public Date getUseTime() {
		return useTime;
	}

	/**
	 * When isOrder is false, the fixed label is returned whatever useTime holds. Otherwise a null
	 * useTime gives an empty string.
	 */
	public String getUseTimeStr() {
		if (!isOrder) {
			return "越快越好";
		}

		return (useTime == null ? "" : DateUtils.date2ReadableString(useTime));
	}

	public void setUseTime(Date useTime) {
		this.useTime = useTime;
	}

	/**
	 * These methods lock the wrapper, not the wrapped order, so they exclude each other and
	 * setCaller on the same instance.
	 */
	public synchronized boolean isHandMatch() {
		return caller.isHandMatch();
	}

	public synchronized void setCaller(ImmediatelyOrder caller) {
		this.caller = caller;
	}

	public synchronized CallType getCallType() {
		return caller.getCallType();
	}

	public synchronized byte getCallerCount() {
		return caller.getCallerCount();
	}

	public synchronized String getCallerId() {
		return caller.getCallerId();
	}

	public synchronized int getCallerLatitude() {
		return caller.getCallerLatitude();
	}

	public synchronized int getCallerLongitude() {
		return caller.getCallerLongitude();
	}

	public synchronized byte[] getDestinationVoice() {
		return caller.getDestinationVoice();
	}

	public synchronized short getFee() {
		return caller.getFee();
	}

	public synchronized OsType getOsType() {
		return caller.getOsType();
	}

	public synchronized void setCallType(CallType callType) {
		caller.setCallType(callType);
	}

	public synchronized short getSystemReward() {
		return caller.getSystemReward();
	}

	public synchronized void setSystemReward(short systemReward) {
		caller.setSystemReward(systemReward);
	}

	public synchronized void setCallerCount(byte callerCount) {
		caller.setCallerCount(callerCount);
	}

	public synchronized void setCallerId(String callerId) {
		caller.setCallerId(callerId);
	}

	public synchronized void setCallerLatitude(int callerLatitude) {
		caller.setCallerLatitude(callerLatitude);
	}

	public synchronized void setCallerLongitude(int callerLongitude) {
		caller.setCallerLongitude(callerLongitude);
	}

	public synchronized void setDestinationVoice(byte[] destinationVoice) {
		caller.setDestinationVoice(destinationVoice);
	}

	public synchronized void setFee(short fee) {
		caller.setFee(fee);
	}

	public synchronized void setOsType(OsType osType) {
		caller.setOsType(osType);
	}

	public synchronized String getCallerName() {
		return caller.getCallerName();
	}

	public synchronized String getDestinationStr() {
		return caller.getDestinationStr();
	}

	public synchronized void setCallerName(String callerName) {
		caller.setCallerName(callerName);
	}

	public synchronized void setDestinationStr(String destinationStr) {
		caller.setDestinationStr(destinationStr);
	}

	public synchronized boolean isHasGuaranty() {
		return caller.isHasGuaranty();
	}

	/**
	 * Like the forwarders near the top, these three take no lock.
	 */
	public int getCallBeComplainedCount() {
		return caller.getCallBeComplainedCount();
	}

	public int getCallTotalCount() {
		return caller.getCallTotalCount();
	}

	public String getCallerWebId() {
		return caller.getCallerWebId();
	}

	public synchronized String getExtInfo() {
		return caller.getExtInfo();
	}

	public synchronized String getDistanceToStart(BDLocation loc) {
		String str = "";
		// A value of zero on both axes counts as no start position and gives an empty string.
		// Stored coordinates are degrees times 100000, so 3990000 becomes 39.9.
		if (loc != null && (getCallerLongitude() != 0 || getCallerLatitude()!=0)) {
			// distance in whole meters, shown in kilometers
			int distance = (int) MapUtils.getDistanceBetween(loc.getLatitude(),
					loc.getLongitude(), (getCallerLatitude()) / 1E5,
					(getCallerLongitude()) / 1E5);

			// For example, 12345.8 m truncates to 12345, which divides to 12.345; MathUtils.round
			// then rounds it to two places before the unit label is added.
			str = MathUtils.round(distance / 1000.0, 2) + "公里  ";
		}
		return str;
	}

}
