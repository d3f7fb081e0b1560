/*
 * Restarts the app after it is updated: when a package-replaced broadcast names this app's own
 * package, it looks up that package's launch intent and starts it in a new task.
 */
package net.quatenex.taxiclient2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import net.quatenex.taxiclient2.util.ContextUtils;

import org.apache.commons.lang.StringUtils;

public class PackageReplacedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
			// The package name is the scheme-specific part of the broadcast's data URI, the part
			// after "package:".
			String packageName = intent.getData().getSchemeSpecificPart();
			Log.d("taxiclient", "ACTION_PACKAGE_REPLACED:" + packageName);
			String taxiPackage = ContextUtils.getPackageName(ctx);
			// StringUtils.equals is null-safe, so a missing name fails the match, and updates to
			// other packages are ignored.
			if (StringUtils.equals(packageName, taxiPackage)) {
				PackageManager packageManager = ctx.getApplicationContext()
						.getPackageManager();
				Intent mainIntent = packageManager
						.getLaunchIntentForPackage(taxiPackage);
				if (mainIntent != null) {
					mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					// setFlags replaces any flags on the launch intent, and NEW_TASK is required
					// to start an activity from a receiver's non-activity context.
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Log.d("taxiclient", "restart application" + mainIntent.toString());
					ctx.startActivity(mainIntent);
				}
			}
		}
	}
}
