/*
 * Passes system-message saving and lookup by phone through to SysMsgDaoAdapter, building a new
 * adapter from the held Context on every call, so no adapter is kept between calls.
 */
package net.quatenex.taxiclient2.model;

import android.content.Context;

import java.util.List;

import net.quatenex.taxiclient2.db.SysMsgDaoAdapter;
import net.quatenex.taxiclient2.entity.SysMsg;

public class SysMsgModel {

	private final Context context;

	public SysMsgModel(Context context) {
		this.context = context;
	}
	
	public boolean addSysMsg(SysMsg s){
		SysMsgDaoAdapter adapter = new SysMsgDaoAdapter(context);
		return adapter.addSysMsg(s);
	}
	
	public List<SysMsg> getSysMsgs(String phone){
		SysMsgDaoAdapter sysMsgDaoAdapter = new SysMsgDaoAdapter(context);
		return sysMsgDaoAdapter.getSysMsgs(phone);
	}

}
