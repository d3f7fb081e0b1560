package net.quatenex.taxiclient2.model;

import android.content.Context;

import java.util.Date;
import java.util.List;

import net.quatenex.taxiclient2.db.MatchMsgLogDaoAdapter;
import net.quatenex.taxiclient2.entity.MatchMsgLog;
import net.quatenex.taxiclient2.util.FileUtils;

/**
 * Voice messages: the audio goes to a file, and its record goes through MatchMsgLogDaoAdapter,
 * with a new adapter made on each call.
 */
public class MatchMsgLogModel
{
	private final Context context;
	
	public MatchMsgLogModel(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Returns the saved file path. When voice is null or empty it returns null, and nothing is
	 * written to a file or the database. It also returns null when the file could not be written.
	 */
	public String saveVoice(String driverId, String matchId, boolean mine, byte[] voice, Date occurTime)
	{
		String path = null;
		
		// 有语音数据时才保存
		if (voice != null && voice.length != 0)
		{
			// 生成录音文件存储路径，并把录音文件保存起来
			path = FileUtils.saveVoice(matchId, driverId, voice);
			
			// 保存这条消息的信息
			MatchMsgLogDaoAdapter mda = new MatchMsgLogDaoAdapter(context);
			MatchMsgLog logDetails = new MatchMsgLog(driverId, matchId, mine, driverId, occurTime);
			mda.addDetails(logDetails);
		}
		
		return path;
	}
	
	public void removeMsg(String detailsId)
	{
		MatchMsgLogDaoAdapter mda = new MatchMsgLogDaoAdapter(context);
		mda.removeMsg(detailsId);
	}
	
	public void removeMsgsByMatchId(String matchId)
	{
		MatchMsgLogDaoAdapter mda = new MatchMsgLogDaoAdapter(context);
		mda.removeMsgsByMatchId(matchId);
	}
	
	public List<MatchMsgLog> getMatchMsgLogs(String matchId)
	{
		MatchMsgLogDaoAdapter mda = new MatchMsgLogDaoAdapter(context);
		return mda.getMatchMsgLogs(matchId);
	}
	
	public MatchMsgLog getMatchMsgLog(String detailsId)
	{
		MatchMsgLogDaoAdapter mda = new MatchMsgLogDaoAdapter(context);
		return mda.getMatchMsgLog(detailsId);
	}
}
