/*
 * Holds a driver's shift location record: address text, integer coordinates, creation and shift
 * times, a description and a map type. It converts the record to Android ContentValues keyed by
 * the column constants. getAllColumns lists the same columns plus ID, for reading rows back.
 */
package net.quatenex.taxiclient2.entity;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.Date;

import net.quatenex.taxiclient2.util.DateUtils;

public class ShiftAddress implements Serializable {

	private static final long serialVersionUID = 2922769033810163645L;

	public static final String TABLE_NAME = "shift_address";
	public static final String ID = "id";
	public static final String DRIVER_ID = "driver_id";
	public static final String CREATION_TIME = "creation_time";
	public static final String SHIFT_TIME = "shift_time";
	public static final String SHIFT_ADDRESS = "shift_address";
	public static final String SHIFT_LONGITUDE = "shift_longitude";
	public static final String SHIFT_LATITUDE = "shift_latitude";
	public static final String DESCRIPTION = "description";
	public static final String MAP_TYPE = "map_type";

	/**
	 * toContentValues never writes this, so it is set only through setId, for example from a row
	 * read with getAllColumns.
	 */
	private int id;
	private String driverId;
	private Date creationTime;
	private Date shiftTime;
	private String shiftAddress;
	private int shiftLongitude;
	private int shiftLatitude;
	private String description;
	private int mapType;

	public ShiftAddress() {
	}

	/**
	 * creationTime is stamped with the current time, while id and mapType stay 0 until their
	 * setters are called.
	 */
	public ShiftAddress(String driverId, Date shiftTime, String shiftAddress,
			int shiftLongitude, int shiftLatitude, String description) {
		this.driverId = driverId;
		this.creationTime = new Date();
		this.shiftTime = shiftTime;
		this.shiftAddress = shiftAddress;
		this.shiftLongitude = shiftLongitude;
		this.shiftLatitude = shiftLatitude;
		this.description = description;
	}

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(DRIVER_ID, driverId);
		// Objects made with the no-arg constructor have no creationTime, so the current time goes
		// into the output instead; the field is not changed.
		cv.put(CREATION_TIME, DateUtils
				.date2StringBySecond(creationTime == null ? new Date()
						: creationTime));
		// Unlike creationTime, shiftTime gets no default and is passed to DateUtils as it stands.
		cv.put(SHIFT_TIME, DateUtils.date2StringBySecond(shiftTime));
		cv.put(SHIFT_ADDRESS, shiftAddress);
		// The coordinates and mapType are written as plain ints, with no scaling in this class.
		cv.put(SHIFT_LONGITUDE, shiftLongitude);
		cv.put(SHIFT_LATITUDE, shiftLatitude);
		cv.put(DESCRIPTION, description);
		cv.put(MAP_TYPE, mapType);

		return cv;
	}

	public static String[] getAllColumns() {
		String[] str = { ID, DRIVER_ID, CREATION_TIME, SHIFT_TIME,
				SHIFT_ADDRESS, SHIFT_LONGITUDE, SHIFT_LATITUDE, DESCRIPTION,
				MAP_TYPE };

		return str;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDriverId() {
		return driverId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public Date getShiftTime() {
		return shiftTime;
	}

	public void setShiftTime(Date shiftTime) {
		this.shiftTime = shiftTime;
	}

	public String getShiftAddress() {
		return shiftAddress;
	}

	public void setShiftAddress(String shiftAddress) {
		this.shiftAddress = shiftAddress;
	}

	public int getShiftLongitude() {
		return shiftLongitude;
	}

	public void setShiftLongitude(int shiftLongitude) {
		this.shiftLongitude = shiftLongitude;
	}

	public int getShiftLatitude() {
		return shiftLatitude;
	}

	public void setShiftLatitude(int shiftLatitude) {
		this.shiftLatitude = shiftLatitude;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	/**
	 * Anything that renders this object as text shows only the address.
	 */
	@Override
	public String toString() {
		return shiftAddress;
	}
}
