/*
 * Starts InitActivity in a new task when the device finishes booting, unless the application
 * config reports development mode.
 */
package net.quatenex.taxiclient2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.quatenex.taxiclient2.helper.ApplicationConfigHelper;

/**
 * 开机启动
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		//非开发模式下
		if(ApplicationConfigHelper.isDevMode()==false){
		
			// Other actions are ignored; NEW_TASK is needed because a receiver's context has no
			// activity task.
			if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {   
			    Intent initIntent = new Intent(context, InitActivity.class);    
			    initIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    context.startActivity(initIntent);
			}  
			
		}
	}

}
