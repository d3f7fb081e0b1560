package net.quatenex.taxiclient2.entity;

import android.content.ContentValues;

import java.util.Date;

import net.quatenex.taxiclient2.util.DateUtils;

/**
 * 登录过的出租车，表taxi中的一行
 */
public class Taxi {

	public static final String ID = "id";
	public static final String PLATE_NUMBER = "plate_number";
	public static final String PASSWORD = "password";
	public static final String LAST_LOGIN_TIME = "last_login_time";

	private int id;
	private String password;
	private String plateNumber;
	private Date lastLoginTime;

	/**
	 * The id is the server's taxiId, so it is put only when withId is true. A null lastLoginTime
	 * is written as the time of this call.
	 */
	public ContentValues toContentValues(boolean withId) {
		ContentValues cv = new ContentValues();
		if (withId) {
			cv.put(ID, id);
		}
		cv.put(PLATE_NUMBER, plateNumber);
		cv.put(PASSWORD, password);
		cv.put(LAST_LOGIN_TIME, DateUtils.date2StringBySecond(lastLoginTime == null ? new Date()
				: lastLoginTime));
		return cv;
	}

	public static String[] getAllColumns() {
		String[] str = { ID, PLATE_NUMBER, PASSWORD, LAST_LOGIN_TIME };

		return str;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public void setLastLoginTime(Date lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
}
