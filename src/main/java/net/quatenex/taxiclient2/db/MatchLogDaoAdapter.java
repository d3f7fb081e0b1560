/*
 * Stores and reads match_log rows for a driver's matches. Writes go through transaction, mostly as
 * a single-row update keyed by id, and reads go through queryMatchLogs. Both end by closing the
 * adapter, so an instance serves one call. handleCursorLine turns rows back into MatchLog objects
 * by reading every column by name. Deleting a match also deletes its messages in match_msg_log, in
 * the same transaction.
 */
package net.quatenex.taxiclient2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenbeto.taxioncall.communication.entity.enums.CancelMatchReason;
import com.fenbeto.taxioncall.communication.entity.enums.Evaluation;
import com.fenbeto.taxioncall.communication.entity.enums.OsType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.quatenex.taxiclient2.common.Constants;
import net.quatenex.taxiclient2.entity.MatchLog;
import net.quatenex.taxiclient2.util.DateUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatchLogDaoAdapter extends BasicDaoAdapter
{
	private final Logger log = LoggerFactory.getLogger(Constants.TAG);
	
	public MatchLogDaoAdapter(Context context)
	{
		super(context);
	}
	
	public void addMatchLog(final MatchLog log)
	{
		// A null log writes nothing and starts no transaction.
		if(log != null)
		{
			transaction(new DbTask()
			{
				@Override
				public void execute()
				{
					getSQLiteDatabase().insert("match_log", null, log.toContentValues());
				}
			});
		}
	}
	
	/**
	 * Sets the state to MATCHING and the start time, as formatted text, on the row with this id.
	 * The start time is stored in the same form that getLatestMatchLogs compares against. An id
	 * with no row updates nothing.
	 */
	public void modifyMatchStart(final String id, final Date startTime)
	{
		transaction(new DbTask()
		{
			@Override
			public void execute()
			{
				ContentValues v = new ContentValues();
				v.put("state", MatchLog.MatchState.MATCHING.getValue());
				v.put("start_time", DateUtils.date2StringBySecond(startTime));
				
				getSQLiteDatabase().update("match_log", v, 
						"id=?", new String[]{id});
			}
		});
	}
	
	/**
	 * Overwrites only the two destination coordinate columns; the rest of the row stays as it was.
	 */
	public void modifyDestinationGeoPoint(final String id, 
			final int latitudeE5, final int longitudeE5)
	{
		transaction(new DbTask()
		{
			@Override
			public void execute()
			{
				ContentValues v = new ContentValues();
				v.put("destination_latitude", latitudeE5);
				v.put("destination_longitude", longitudeE5);
				
				getSQLiteDatabase().update("match_log", v, 
						"id=?", new String[]{id});
			}
		});
	}

	public void modifyFinished(final String id, final CancelMatchReason cancelReason,
			final Evaluation evaluationFromCaller, final Date endTime)
	{
		transaction(new DbTask()
		{
			@Override
			public void execute()
			{
				ContentValues v = new ContentValues();
				v.put("state", MatchLog.MatchState.FINISHED.getValue());
				v.put("cancel_reason", cancelReason.getValue());
				// An UNKNOWN evaluation is left out of the update, so a value stored earlier by
				// modifyEvaluationFromCaller is kept.
				if(Evaluation.UNKNOWN != evaluationFromCaller){
					v.put("evaluation_from_caller", evaluationFromCaller.getValue());
				}
				v.put("end_time", DateUtils.date2StringBySecond(endTime));
				
				getSQLiteDatabase().update("match_log", v, 
						"id=?", new String[]{id});
			}
		});
	}
	
	public void modifyEvaluationToCaller(final String id, final Evaluation evaluationToCaller)
	{
		transaction(new DbTask()
		{
			@Override
			public void execute()
			{
				ContentValues v = new ContentValues();
				v.put("evaluation_to_caller", evaluationToCaller.getValue());
				
				getSQLiteDatabase().update("match_log", v, 
						"id=?", new String[]{id});
			}
		});
	}
	
	
	/**
	 * Unlike modifyFinished, this writes the value even when it is UNKNOWN.
	 */
	public void modifyEvaluationFromCaller(final String id, final Evaluation evaluationFromCaller)
	{
		transaction(new DbTask()
		{
			@Override
			public void execute()
			{
				ContentValues v = new ContentValues();
				v.put("evaluation_from_caller", evaluationFromCaller.getValue());
				
				getSQLiteDatabase().update("match_log", v, 
						"id=?", new String[]{id});
			}
		});
	}

	public void removeLog(final String id)
	{
		log.debug("delete match_log data " + id);
		
		transaction(new DbTask()
		{
			@Override
			public void execute()
			{
				getSQLiteDatabase().delete("match_log", "id=?", new String[]{id});
				// messages belong to the match through their match_id
				getSQLiteDatabase().delete("match_msg_log", "match_id=?", new String[]{id});
			}
		});
	}

	public List<MatchLog> getMatchLogs(final String driverId)
	{
		List<MatchLog> ret = queryMatchLogs("driver_id=?", new String[] { driverId });

		// queryMatchLogs returns the newest start first, and reversing gives the oldest first. For
		// example, starts at t1<t2<t3 come back as t1, t2, t3.
		Collections.reverse(ret);

		return ret;
	}
	
	public List<MatchLog> getLatestMatchLogs(final String driverId, Date time)
	{
		String dateStr = DateUtils.date2StringBySecond(time);
		
		// A log counts as recent if it started or ended at or after the given time, so one started
		// before it but ended after it is kept. Rows in FAIL state are dropped however recent. The
		// state value is concatenated into the SQL; the driver id and time are bound.
		return queryMatchLogs(
				"driver_id=? and " + 
				"state!=" + MatchLog.MatchState.FAIL.getValue() + " and " + 
				"(start_time>=? or end_time>=?)", 
				new String[] { driverId, dateStr, dateStr });
	}

	/**
	 * Rows of match_log that the selection picks, newest first. The cursor is closed and the
	 * adapter released even when the query or a row's conversion throws.
	 */
	private List<MatchLog> queryMatchLogs(String selection, String[] selectionArgs)
	{
		Cursor cursor = null;
		List<MatchLog> ret = new ArrayList<MatchLog>();
		try {
			cursor = getSQLiteDatabase().query(
					"match_log", MatchLog.getAllColumns(),
					selection, selectionArgs, null, null, "start_time desc");

			while (cursor.moveToNext()) {
				MatchLog w = handleCursorLine(cursor);
				ret.add(w);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			this.close();
		}
		return ret;
	}
	
	private MatchLog handleCursorLine(Cursor cursor)
	{
		MatchLog w;
		w = new MatchLog();
		w.setId(cursor.getString(cursor.getColumnIndex("id")));
		w.setDriverId(cursor.getString(cursor.getColumnIndex("driver_id")));
		w.setCallerId(cursor.getString(cursor
				.getColumnIndex("caller_id")));
		w.setCallerName(cursor.getString(cursor
				.getColumnIndex("caller_name")));
		w.setCallerLatitude(cursor.getInt(cursor
				.getColumnIndex("caller_latitude")));
		w.setCallerLongitude(cursor.getInt(cursor
				.getColumnIndex("caller_longitude")));
		w.setCallerOsType(OsType.valueOf(cursor.getInt(cursor
				.getColumnIndex("caller_os_type"))));
		w.setCallerCount(cursor.getInt(cursor
				.getColumnIndex("caller_count")));
		w.setCallType(cursor.getInt(cursor
				.getColumnIndex("call_type")));

		// has_guaranty is an int flag: only 1 reads as true, and any other value, 0 included,
		// reads as false.
		w.setHasGuaranty(cursor.getInt(cursor
				.getColumnIndex("has_guaranty")) == 1);
		w.setAddFee(cursor
				.getInt(cursor.getColumnIndex("add_fee")));

		// State, cancel reason and both evaluations are read as the ints stored from getValue and
		// passed to each enum's valueOf(int).
		w.setState(MatchLog.MatchState.valueOf(cursor
				.getInt(cursor.getColumnIndex("state"))));
		w.setCancelReason(CancelMatchReason.valueOf(cursor.getInt(cursor
				.getColumnIndex("cancel_reason"))));
		w.setEvaluationFromCaller(Evaluation.valueOf(cursor.getInt(cursor.
				getColumnIndex("evaluation_from_caller"))));
		w.setEvaluationToCaller(Evaluation.valueOf(cursor.getInt(cursor
				.getColumnIndex("evaluation_to_caller"))));

		w.setDestinationStr(cursor
				.getString(cursor.getColumnIndex("destination_str")));
		w.setDestinationLatitude(cursor.getInt(cursor
				.getColumnIndex("destination_latitude")));
		w.setDestinationLongitude(cursor.getInt(cursor
				.getColumnIndex("destination_longitude")));

		// Times are stored as text and parsed back with DateUtils.string2DateTime.
		w.setStartTime(DateUtils.string2DateTime(cursor.getString(cursor
				.getColumnIndex("start_time"))));
		w.setEndTime(DateUtils.string2DateTime(cursor.getString(cursor
				.getColumnIndex("end_time"))));
		return w;
	}

	public MatchLog getMatchLog(String matchId) {
		List<MatchLog> logs = queryMatchLogs("id=?", new String[] { matchId });
		// If several rows share the id, the first in newest-start order is returned; if none
		// match, null.
		return logs.isEmpty() ? null : logs.get(0);
	}
}
