/*
 * Base for the DAO adapters: it gives a subclass one writable SQLite database. The constructor
 * blocks on a static one-permit semaphore until the previous adapter has released it in close().
 * transaction runs a DbTask between begin and end and then closes, so an instance serves one
 * operation.
 */
package net.quatenex.taxiclient2.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.Semaphore;

import net.quatenex.taxiclient2.db.helper.DBHelper;

public class BasicDaoAdapter {

	private static final Semaphore semaphore = new Semaphore(1);
	private final DBHelper dbHelper;
	private final SQLiteDatabase sqliteDatabase;
	private final Context context;
	protected BasicDaoAdapter(Context context) {
		this.context = context;

		// Blocks until no other adapter built this way holds the database.
		semaphore.acquireUninterruptibly();
		this.dbHelper = new DBHelper(context);
		this.sqliteDatabase = this.dbHelper.getWritableDatabase();
	}

	protected BasicDaoAdapter(Context context,  SQLiteDatabase sqliteDatabase) {
		this.dbHelper = null;
		this.context = context;
		this.sqliteDatabase = sqliteDatabase;
	}

	protected SQLiteDatabase getSQLiteDatabase() {
		return sqliteDatabase;
	}
	
	protected Context getContext() {
		return this.context;
	}

	protected void transaction(DbTask dbTask)
	{
		synchronized (semaphore)
		{
			getSQLiteDatabase().beginTransaction();
			try
			{
				dbTask.execute();
				// Reached only if execute did not throw; otherwise endTransaction rolls the work
				// back.
				getSQLiteDatabase().setTransactionSuccessful();
			}
			finally
			{
				getSQLiteDatabase().endTransaction();
				close();
			}
		}
	}

	public void close() {
		semaphore.release();
		dbHelper.close();
	}

	public interface DbTask
	{
		public void execute();
	}
}
