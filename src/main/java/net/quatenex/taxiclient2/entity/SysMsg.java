/*
 * Holds one received system message for a driver and converts it to Android ContentValues under
 * the column constants. getAllColumns gives the matching projection for reading rows back.
 */
package net.quatenex.taxiclient2.entity;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.Date;

import net.quatenex.taxiclient2.util.DateUtils;

/**
 * 接收过来的系统消息
 */
public class SysMsg implements Serializable {

	private static final long serialVersionUID = 4419965848293601001L;

	public static final String TABLE_NAME = "sys_msg";
	public static final String ID = "id";
	public static final String DRIVER_ID = "driver_id";
	public static final String MESSAGE = "message";
	public static final String RECEIVE_TIME = "receive_time";

	private String id;
	private String driverId;
	private String message;
	private Date receiveTime;

	public SysMsg() {
	}

	/**
	 * The id is stored as given, with no generated fallback, and receiveTime is left null.
	 */
	public SysMsg(String id, String driverId, String message) {
		this.id = id;
		this.driverId = driverId;
		this.message = message;
	}

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(ID, id);
		cv.put(DRIVER_ID, driverId);
		cv.put(MESSAGE, message);
		// A null receiveTime becomes the current time in the output only, so an object built by
		// either constructor is stamped when it is converted.
		cv.put(RECEIVE_TIME, DateUtils
				.date2StringBySecond(receiveTime == null ? new Date()
						: receiveTime));

		return cv;
	}

	/**
	 * Builds a new array on each call, listing the columns in declaration order.
	 */
	public static String[] getAllColumns() {
		String[] str = { ID, DRIVER_ID, MESSAGE, RECEIVE_TIME };

		return str;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(Date receiveTime) {
		this.receiveTime = receiveTime;
	}

	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}
}
