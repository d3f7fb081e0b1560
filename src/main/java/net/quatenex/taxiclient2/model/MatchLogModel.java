package net.quatenex.taxiclient2.model;

import android.content.Context;

import com.fenbeto.taxioncall.communication.entity.enums.CancelMatchReason;
import com.fenbeto.taxioncall.communication.entity.enums.Evaluation;

import java.util.Date;
import java.util.List;

import net.quatenex.taxiclient2.db.MatchLogDaoAdapter;
import net.quatenex.taxiclient2.entity.MatchLog;
import net.quatenex.taxiclient2.util.DateUtils;

/**
 * Wrapper over MatchLogDaoAdapter. Each call builds a new adapter from the stored context, so no
 * adapter state survives between calls.
 */
public class MatchLogModel
{
	private final Context context;
	
	public MatchLogModel(Context context)
	{
		this.context = context;
	}
	
	public void addMatchLog(MatchLog matchLog)
	{
		MatchLogDaoAdapter mda = new MatchLogDaoAdapter(context);
		mda.addMatchLog(matchLog);
	}
	
	public void modifyMatchStart(String matchId, Date matchStart)
	{
		MatchLogDaoAdapter mda = new MatchLogDaoAdapter(context);
		mda.modifyMatchStart(matchId, matchStart);
	}
	
	public void modifyDestinationGeoPoint(String matchId, int destLatitude, int destLongitude)
	{
		MatchLogDaoAdapter mda = new MatchLogDaoAdapter(context);
		mda.modifyDestinationGeoPoint(matchId, destLatitude, destLongitude);
	}
	
	/**
	 * Stores the end time together with the cancel reason and the caller's evaluation in one call.
	 */
	public void modifyFinished(String matchId, CancelMatchReason cancelReason,
			Evaluation evaluationFromCaller, Date matchEnd)
	{
		MatchLogDaoAdapter mda = new MatchLogDaoAdapter(context);
		mda.modifyFinished(matchId, cancelReason, evaluationFromCaller, matchEnd);
	}
	
	public void modifyEvaluationToCaller(String matchId, Evaluation evaluationToCaller)
	{
		MatchLogDaoAdapter mda = new MatchLogDaoAdapter(context);
		mda.modifyEvaluationToCaller(matchId, evaluationToCaller);
	}
	
	public void modifyEvaluationFromCaller(String matchId, Evaluation evaluationFromCaller)
	{
		MatchLogDaoAdapter mda = new MatchLogDaoAdapter(context);
		mda.modifyEvaluationFromCaller(matchId, evaluationFromCaller);
	}
	
	public void removeLog(String logId)
	{
		MatchLogDaoAdapter mda = new MatchLogDaoAdapter(context);
		mda.removeLog(logId);
	}
	
	public List<MatchLog> getMatchLogs(String driverId)
	{
		MatchLogDaoAdapter mda = new MatchLogDaoAdapter(context);
		return mda.getMatchLogs(driverId);
	}
	
	/**
	 * The cutoff is the current time minus one hour, computed again on each call, so the result
	 * shrinks as time passes.
	 */
	public List<MatchLog> getLatestMatchLogs(String driverId)
	{
		MatchLogDaoAdapter mda = new MatchLogDaoAdapter(context);
		Date oneHAgo = DateUtils.addHour(new Date(), -1);
		return mda.getLatestMatchLogs(driverId, oneHAgo);
	}
	
	public MatchLog getMatchLog(String matchId)
	{
		MatchLogDaoAdapter mda = new MatchLogDaoAdapter(context);
		return mda.getMatchLog(matchId);
	}
}
