/*
 * Mutable, serializable holder for the data of a cancelled match: two caller ids, the match id,
 * the reason and an evaluation. Values are set either all at once by the full constructor or one
 * by one through setters after the no-arg constructor; nothing is validated, so any field may be
 * null.
 */
package net.quatenex.taxiclient2.dto;

import com.fenbeto.taxioncall.communication.entity.enums.CancelMatchReason;
import com.fenbeto.taxioncall.communication.entity.enums.Evaluation;

import java.io.Serializable;

/**
 * 取消呼叫时的dto
 *
 */
public class CancelMatchDto implements Serializable {

    private static final long serialVersionUID = -3435816508772271207L;
    private String callerId;
    private String callerWebId;
    private String matchId;
    private CancelMatchReason cancelReason;
    private Evaluation evaluation;

    /**
     * Leaves every field null; the setters fill them in.
     */
    public CancelMatchDto() {
    }

    /**
     * Stores the arguments as given with no null checks; callerId and callerWebId are both
     * Strings, so passing them in swapped order still compiles.
     */
    public CancelMatchDto(String callerId, String callerWebId, String matchId, CancelMatchReason cancelReason,
                          Evaluation evaluation) {
        this.callerId = callerId;
        this.callerWebId = callerWebId;
        this.matchId = matchId;
        this.cancelReason = cancelReason;
        this.evaluation = evaluation;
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

    public void setCallerWebId(String callerWebId) {
        this.callerWebId = callerWebId;
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public CancelMatchReason getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(CancelMatchReason cancelReason) {
        this.cancelReason = cancelReason;
    }

    public Evaluation getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(Evaluation evaluation) {
        this.evaluation = evaluation;
    }

}
