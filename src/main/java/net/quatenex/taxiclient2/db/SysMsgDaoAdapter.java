/*
 * Stores system messages per driver in sys_msg and lists them. addSysMsg gives a message an id if
 * it has none and checks for a row with the same driver and id. It inserts only when there is
 * none. getSysMsgs returns a driver's messages oldest first. The adapter is closed after the
 * insert or the duplicate check, and after listing.
 */
package net.quatenex.taxiclient2.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenbeto.taxioncall.communication.util.UUIDUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.quatenex.taxiclient2.common.Constants;
import net.quatenex.taxiclient2.entity.SysMsg;
import net.quatenex.taxiclient2.util.DateUtils;

import org.apache.commons.lang.StringUtils;

public class SysMsgDaoAdapter extends BasicDaoAdapter {

	public SysMsgDaoAdapter(Context context) {
		super(context);
	}

	/**
	 * Returns true only when a new row was inserted. It returns false for a null message, an
	 * existing driver and id pair, or an insert that failed or threw.
	 */
	public boolean addSysMsg(final SysMsg m) {
		boolean result = false;
		if (m == null) {

		} else {
			// The new id is set on the caller's object, so that object carries the stored id after
			// the call.
			if (StringUtils.isEmpty(m.getId())) {
				m.setId(UUIDUtils.createId());
			}

			Cursor c = getSQLiteDatabase().query("sys_msg",
					SysMsg.getAllColumns(),
					"driver_id=? AND id=?",
					new String[] { m.getDriverId(), m.getId() }, null, null,
					"receive_time asc");

			boolean hasSame = false;
			try {
				if (c.moveToNext()) {
					hasSame = true;
				}
			}
			finally {
				c.close();
			}
			if (!hasSame) {
				final AtomicBoolean b = new AtomicBoolean();
				transaction(new DbTask() {
					@Override
					public void execute() {
						try {
							long rowId = getSQLiteDatabase().insert("sys_msg", null,
									m.toContentValues());
							// insert reports failure as -1, and the catch handles anything thrown;
							// both cases end as false.
							b.set(rowId != -1);
						}
						catch (Exception e) {
							Log.e(Constants.TAG, "", e);
							b.set(false);
						}
					}
				});
				// transaction has already closed the adapter by this point.
				result = b.get();
			} else {
				// no transaction runs here, so release the database ourselves
				this.close();
			}
		}
		return result;
	}

	public List<SysMsg> getSysMsgs(String driverId) {
		Cursor c = getSQLiteDatabase().query("sys_msg",
				SysMsg.getAllColumns(), "driver_id=?",
				new String[] { driverId }, null, null,
				"receive_time asc");
		List<SysMsg> list = new ArrayList<SysMsg>();
		try {
			while (c.moveToNext()) {
				SysMsg m = new SysMsg();
				m.setId(c.getString(c.getColumnIndex("id")));
				m.setDriverId(
						c.getString(c.getColumnIndex("driver_id")));
				m.setMessage(c.getString(c.getColumnIndex("message")));
				m.setReceiveTime(DateUtils.string2DateTime(c.getString(c.getColumnIndex("receive_time"))));
				list.add(m);
			}
		}
		finally {
			c.close();
			this.close();
		}

		return list;
	}
}
