/*
 * Represents one stored message record tied to a match, holding a direction flag, the text and a
 * receive time. It converts the record to Android ContentValues under the string constants, which
 * serve as the table name and the column keys. Because toContentValues and getAllColumns use the
 * same constants, the two stay in step.
 */
package net.quatenex.taxiclient2.entity;

import android.content.ContentValues;

import com.fenbeto.taxioncall.communication.util.UUIDUtils;

import java.io.Serializable;
import java.util.Date;

import net.quatenex.taxiclient2.util.DateUtils;

import org.apache.commons.lang.StringUtils;

public class MatchMsgLog implements Serializable {

	private static final long serialVersionUID = 5141426597400905296L;

	public static final String TABLE_NAME = "match_msg_log";
	public static final String ID = "id";
	public static final String MATCH_ID = "match_id";
	public static final String IS_OUT = "is_out";
	public static final String CONTENT = "content";
	public static final String RECEIVE_TIME = "receive_time";

	private String id;
	private String matchId;
	private boolean isOut;
	private String content;
	private Date receiveTime;

	public MatchMsgLog() {
	}

	public MatchMsgLog(String id, String matchId, boolean isOut,
			String content, Date receiveTime) {
		// A null or empty id is replaced with one from UUIDUtils.createId, so every record built
		// here has an id. The no-arg constructor leaves id null.
		this.id = StringUtils.isEmpty(id) ? UUIDUtils.createId() : id;
		this.matchId = matchId;
		this.isOut = isOut;
		this.content = content;
		this.receiveTime = receiveTime;
	}

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(ID, id);
		cv.put(MATCH_ID, matchId);
		// The flag is stored as the integer 1 or 0, so code reading IS_OUT must compare against
		// those numbers.
		cv.put(IS_OUT, isOut ? 1 : 0);
		cv.put(CONTENT, content);
		// A null receiveTime is stamped with the current time only in the returned values; the
		// field itself stays null.
		cv.put(RECEIVE_TIME, DateUtils
				.date2StringBySecond(receiveTime == null ? new Date()
						: receiveTime));

		return cv;
	}

	/**
	 * Builds a new array on each call, with ID first, for use as a query projection.
	 */
	public static String[] getAllColumns() {
		String[] str = { ID, MATCH_ID, IS_OUT, CONTENT, RECEIVE_TIME };

		return str;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isOut() {
		return isOut;
	}

	public void setOut(boolean isOut) {
		this.isOut = isOut;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(Date receiveTime) {
		this.receiveTime = receiveTime;
	}

	public String getMatchId() {
		return matchId;
	}

	public void setMatchId(String matchId) {
		this.matchId = matchId;
	}

}
