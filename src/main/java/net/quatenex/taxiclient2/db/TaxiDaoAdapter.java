/*
 * Keeps rows of the taxi table. It adds a taxi and records a login by stamping the current time
 * and storing the password. It reads one taxi or all of them back, building Taxi objects from id,
 * password, last login time and plate number. Writes close the adapter through transaction and
 * reads close it after the cursor, so an instance serves one call.
 */
package net.quatenex.taxiclient2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.taxiclient2.entity.Taxi;
import net.quatenex.taxiclient2.util.DateUtils;

public class TaxiDaoAdapter extends BasicDaoAdapter {
	public TaxiDaoAdapter(Context context) {
		super(context);
	}

	public void addTaxi(final Taxi u) {
		if (u != null) {
			transaction(new DbTask() {
				@Override
				public void execute() {
					getSQLiteDatabase().insert("taxi", null,
							u.toContentValues(true));
				}
			});
		}
	}

	/**
	 * The login time is taken when this method is called, before the transaction starts; an id
	 * with no row updates nothing.
	 */
	public void modifyTaxiLastLoginTime(final int id, final String passwordT) {
		final ContentValues values = new ContentValues();
		values.put("last_login_time", DateUtils.date2StringBySecond(new Date()));
		values.put("password", passwordT);

		transaction(new DbTask() {
			@Override
			public void execute() {
				getSQLiteDatabase().update("taxi", values, "id=?",
						new String[] { String.valueOf(id) });
			}
		});
	}

	/**
	 * Most recent login first; with no rows the result is an empty list.
	 */
	public List<Taxi> getAllTaxiOrderByLoginTime() {
		Cursor cursor = getSQLiteDatabase().query("taxi", Taxi.getAllColumns(), null, null, null, null,
				"last_login_time desc");

		List<Taxi> ret = new ArrayList<Taxi>();
		while (cursor.moveToNext()) {
			Taxi w = new Taxi();
			w.setId(cursor.getInt(cursor.getColumnIndex("id")));
			w.setPassword(cursor.getString(cursor.getColumnIndex("password")));
			w.setLastLoginTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("last_login_time"))));
			w.setPlateNumber(cursor.getString(cursor.getColumnIndex("plate_number")));

			ret.add(w);
		}
		cursor.close();
		this.close();

		return ret;
	}

	public Taxi getTaxi(int id) {
		Cursor cursor = getSQLiteDatabase().query("taxi", Taxi.getAllColumns(), "id=?",
				new String[] { String.valueOf(id) }, null, null, null);

		Taxi w = null;
		// Stays null when no taxi has this id.
		if (cursor.moveToFirst()) {
			w = new Taxi();
			w.setId(cursor.getInt(cursor.getColumnIndex("id")));
			w.setPassword(cursor.getString(cursor.getColumnIndex("password")));
			w.setLastLoginTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("last_login_time"))));
			w.setPlateNumber(cursor.getString(cursor.getColumnIndex("plate_number")));
		}
		cursor.close();
		this.close();

		return w;
	}
}
