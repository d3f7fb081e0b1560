/*
 * Static helpers that reach the application's activity registry through the Activity passed in.
 * Each casts getApplication() to TaxiApplication, so they throw ClassCastException under any other
 * Application class.
 */
package net.quatenex.taxiclient2.util;

import android.app.Activity;

import java.util.List;

import net.quatenex.taxiclient2.TaxiApplication;

public final class ActivityManager {
	
	public static void addActivity(Activity activity) {
		((TaxiApplication) activity.getApplication()).addActivity(activity);
	}

	public static List<Activity> getActivities(Activity activity) {
		return ((TaxiApplication) activity.getApplication()).getActivities();
	}

	public static void removeActivity(Activity activity) {
		((TaxiApplication) activity.getApplication()).removeActivity(activity);
	}
	
	public static void finishTopActivity(Activity activity, Class<? extends Activity> clazz) {
		((TaxiApplication) activity.getApplication()).finishTopActivity(clazz);
	}

	/**
	 * Takes the last element of the registry list as the top activity and returns null when the
	 * list is empty.
	 */
	public static Activity getTopActivity(Activity activity){
		
		List<Activity> list=getActivities(activity);
		return list.size()==0?null:list.get(list.size()-1);
		
	}
	public static void finishAllActivities(Activity activity) {
		((TaxiApplication) activity.getApplication()).finishAllActivities();
	}
	
}
