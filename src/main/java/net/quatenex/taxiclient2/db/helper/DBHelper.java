package net.quatenex.taxiclient2.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.quatenex.taxiclient2.R;

/**
 * Opens the app's database and creates the tables that the DAOs in db use. Times are stored as
 * "yyyy-MM-dd HH:mm:ss" text, enums by their int values, booleans as 0/1 and coordinates as
 * integers. The version is the string resource database_version and may only increase.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "taxiclient.db";

	private static final String[] CREATE_TABLES = {
			"CREATE TABLE IF NOT EXISTS taxi (id INTEGER PRIMARY KEY, plate_number TEXT,"
					+ " password TEXT, last_login_time TEXT)",
			"CREATE TABLE IF NOT EXISTS match_log (id TEXT PRIMARY KEY, driver_id TEXT,"
					+ " caller_id TEXT, caller_name TEXT, caller_longitude INTEGER,"
					+ " caller_latitude INTEGER, caller_os_type INTEGER, call_type INTEGER,"
					+ " caller_count INTEGER, add_fee INTEGER, has_guaranty INTEGER, state INTEGER,"
					+ " cancel_reason INTEGER, evaluation_from_caller INTEGER,"
					+ " evaluation_to_caller INTEGER, destination_str TEXT,"
					+ " destination_longitude INTEGER, destination_latitude INTEGER,"
					+ " start_time TEXT, end_time TEXT)",
			"CREATE TABLE IF NOT EXISTS match_msg_log (id TEXT PRIMARY KEY, match_id TEXT,"
					+ " is_out INTEGER, content TEXT, receive_time TEXT)",
			"CREATE TABLE IF NOT EXISTS sys_msg (id TEXT, driver_id TEXT, message TEXT,"
					+ " receive_time TEXT, PRIMARY KEY (driver_id, id))" };

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, Integer.parseInt(context
				.getString(R.string.database_version).trim()));
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : CREATE_TABLES) {
			db.execSQL(sql);
		}
	}

	/**
	 * Keeps the stored rows and adds any table that is missing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
