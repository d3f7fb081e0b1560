/*
 * Stores and reads match_msg_log rows, messages tied to a match through match_id. addDetails
 * inserts a batch in one transaction and skips ids already present. The remove methods delete by
 * message id or by match id. getMatchMsgLogs and getMatchMsgLog read rows back into MatchMsgLog
 * objects. Writes and reads end by closing the adapter, so an instance serves one call.
 */
package net.quatenex.taxiclient2.db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quatenex.taxiclient2.common.Constants;
import net.quatenex.taxiclient2.entity.MatchMsgLog;
import net.quatenex.taxiclient2.util.DateUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatchMsgLogDaoAdapter extends BasicDaoAdapter
{
	private final Logger log = LoggerFactory.getLogger(Constants.TAG);
	public MatchMsgLogDaoAdapter(Context context){
		super(context);
	}
	
	public void addDetails(final MatchMsgLog... ds)
	{
		if(ds != null)
		{
			transaction(new DbTask()
			{
				@Override
				public void execute()
				{
					// Each message is looked up by id inside the same transaction before it is
					// inserted, so an id already stored or repeated earlier in ds is inserted
					// once. For example, ds = {a, b, a} with a already stored inserts only b.
					for(MatchMsgLog d : ds)
					{
						boolean exists = false;
						Cursor c = getSQLiteDatabase().query(
								"match_msg_log",
								new String[] {"id"},
								"id=?",
								new String[] { String.valueOf(d.getId()) }, null, null, null);
						if (c.moveToNext()) {
							exists = true;
						}
						c.close();
						if (!exists) {
							getSQLiteDatabase().insert("match_msg_log", null, d.toContentValues());
						}
					}
				}
			});
		}
	}
	
	public void removeMsg(final String id)
	{
		log.debug("delete match_msg_log data " + id);
		
		transaction(new DbTask()
		{
			@Override
			public void execute()
			{
				getSQLiteDatabase().delete("match_msg_log", "id=?", new String[]{id});
			}
		});
	}
	
	/**
	 * Deletes every message of one match, the same delete removeLog in MatchLogDaoAdapter does
	 * alongside removing the match.
	 */
	public void removeMsgsByMatchId(final String matchId)
	{
		transaction(new DbTask()
		{
			@Override
			public void execute()
			{
				getSQLiteDatabase().delete("match_msg_log", "match_id=?", 
						new String[]{matchId});
			}
		});
	}
	
	public List<MatchMsgLog> getMatchMsgLogs(String matchId){
		Cursor cursor = getSQLiteDatabase().query("match_msg_log", 
				MatchMsgLog.getAllColumns(), 
				"match_id=?", 
				new String[]{ matchId }, null, null, 
				"receive_time desc");
		
		List<MatchMsgLog> ret = new ArrayList<MatchMsgLog>();
		while(cursor.moveToNext())
		{
			MatchMsgLog w = new MatchMsgLog();
			w.setId(cursor.getString(cursor.getColumnIndex("id")));
			w.setMatchId(cursor.getString(cursor.getColumnIndex("match_id")));
			w.setContent(cursor.getString(cursor.getColumnIndex("content")));
			w.setOut(cursor.getInt(cursor.getColumnIndex("is_out")) == 1);
			w.setReceiveTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("receive_time"))));
			
			ret.add(w);
		}
		cursor.close();
		this.close();
		
		// The query sorts newest receive_time first, and reversing returns the messages oldest
		// first.
		Collections.reverse(ret);
		
		return ret;
	}
	
	public MatchMsgLog getMatchMsgLog(String id)
	{
		Cursor cursor = getSQLiteDatabase().query("match_msg_log", 
				MatchMsgLog.getAllColumns(), 
				"id=?", 
				new String[]{ id }, null, null, null);
		
		MatchMsgLog w = null;
		// Stays null if no row has this id.
		if(cursor.moveToNext())
		{
			w = new MatchMsgLog();
			w.setId(cursor.getString(cursor.getColumnIndex("id")));
			w.setMatchId(cursor.getString(cursor.getColumnIndex("match_id")));
			w.setContent(cursor.getString(cursor.getColumnIndex("content")));
			w.setOut(cursor.getInt(cursor.getColumnIndex("is_out")) == 1);
			w.setReceiveTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("receive_time"))));
		}
		cursor.close();
		this.close();
		
		return w;
	}
}
