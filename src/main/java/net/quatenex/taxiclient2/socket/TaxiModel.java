/*
 * Holds the taxi's single matched caller behind the object's monitor: setMatched enters the
 * matched state, and setNotMatched or setNotMatchedForce leave it. Each new match bumps a sequence
 * number, so holders of an older sequence can tell that a later match replaced theirs. Leaving
 * through setNotMatched reports the cleared caller to TaxiClient after the lock is released.
 * getInstantaneousCopy returns a snapshot for readers that must not see later changes.
 */
package net.quatenex.taxiclient2.socket;

import com.fenbeto.taxioncall.communication.entity.enums.CancelMatchReason;
import com.fenbeto.taxioncall.communication.entity.enums.Evaluation;

import java.io.Serializable;

import net.quatenex.taxiclient2.dto.CallerDto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaxiModel implements Serializable {
	private static final long serialVersionUID = -7634590550300716168L;
	private final Logger log = LoggerFactory.getLogger("taxiclient");

	private boolean isMatched = false;
	private CallerDto matchedCaller = null;
	private int currentMatchSequence = 0;

	public TaxiModel() {

	}

	/**
	 * Builds the snapshot used by getInstantaneousCopy; it creates a new CallerDto from the
	 * matched one instead of sharing the reference.
	 */
	private TaxiModel(TaxiModel another) {
		this.isMatched = another.isMatched();
		this.currentMatchSequence = another.currentMatchSequence;
		if (another.matchedCaller != null)
			this.matchedCaller = new CallerDto(another.matchedCaller);
	}

	/**
	 * Clears the match without reporting it and leaves currentMatchSequence unchanged, so
	 * sequences stay increasing across resets.
	 */
	public synchronized void reset() {
		isMatched = false;
		matchedCaller = null;
	}

	/**
	 * Answers true only for the current match. Example: a holder captured sequence 3, then a
	 * rematch moved it to 4, so isMatched(3) is false even though a match exists.
	 */
	public synchronized boolean isMatched(int sequence) {
		return currentMatchSequence == sequence ? isMatched : false;
	}

	public synchronized boolean isMatched() {
		return isMatched;
	}

	/**
	 * Throws NullPointerException if caller is null, since getCallerId is read on every path.
	 */
	public void setMatched(CallerDto caller) {
		synchronized (this) {
			// While already matched, a caller with the same id only moves the stored caller's
			// position; any other caller is ignored and the sequence does not change.
			if (isMatched) {
				if (matchedCaller != null
						&& matchedCaller.getCallerId().equals(
								caller.getCallerId())) {
					matchedCaller.updateLatLng(caller.getLatitudeE6(),
							caller.getLongitudeE6());
				}
				return;
			} else {
				log.debug("\u5bf9\u63a5\u6210\u529f,callerId:" + caller.getCallerId());
				this.isMatched = true;
				// Wraps before the increment so the counter never overflows: at Integer.MAX_VALUE
				// it becomes 0, then 1.
				if (currentMatchSequence == Integer.MAX_VALUE)
					currentMatchSequence = 0;
				currentMatchSequence++;
				this.matchedCaller = caller;
			}
		}
	}

	public void setNotMatched(String taxiId, CancelMatchReason cancelReason,
			Evaluation evaluation) {
		// The ids are captured under the lock so the TaxiClient call can run after the monitor is
		// released.
		String matchedCallerId = null;
		String oid = null;
		synchronized (this) {
			if (!isMatched)
				return;
			log.debug("\u5df2\u53d6\u6d88\u5bf9\u63a5\u72b6\u6001");
			isMatched = false;
			CallerDto copy = matchedCaller;
			matchedCallerId = copy.getCallerId();
			oid = copy.getOrderId();
			copy.getCallerName();
			matchedCaller = null;
		}
		// Runs only when a match was actually cleared, because the early return skips it when not
		// matched.
		TaxiClient.getInstance().notifyHideMatchedCallerLocation(matchedCallerId,
				taxiId, oid, cancelReason, evaluation);
	}

	/**
	 * Clears the match like setNotMatched but sends no notification to TaxiClient.
	 */
	public void setNotMatchedForce() {
		synchronized (this) {
			if (isMatched) {
				log.debug("\u5df2\u53d6\u6d88\u5bf9\u63a5\u72b6\u6001");
				isMatched = false;
				matchedCaller = null;
			}
		}
	}

	/**
	 * Returns the live stored CallerDto; use getInstantaneousCopy for a value that later updates
	 * cannot change.
	 */
	public synchronized CallerDto getMatchedCaller() {
		return this.matchedCaller;
	}

	public synchronized TaxiModel getInstantaneousCopy() {
		return new TaxiModel(this);
	}

	public synchronized int getCurrentMatchSequence() {
		return currentMatchSequence;
	}
}
