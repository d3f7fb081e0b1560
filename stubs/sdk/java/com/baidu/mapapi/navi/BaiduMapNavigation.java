// Stand-in for the Baidu map SDK: hands a navigation to a map app through an intent.
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class BaiduMapNavigation {
	private static final String MAP_APP_PACKAGE = "com.baidu.BaiduMap";

	/** Opens a map app at the end point; throws when no installed app takes the request. */
	public static void openBaiduMapNavi(NaviPara para, Context context)
			throws BaiduMapAppNotSupportNaviException {
		GeoPoint end = para.endPoint;
		String place = end.getLatitudeE6() / 1e6 + "," + end.getLongitudeE6() / 1e6;
		String label = para.endName == null ? "" : "(" + para.endName + ")";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + place + "?q=" + Uri.encode(place + label)));
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			throw new BaiduMapAppNotSupportNaviException("no app takes " + intent.getData());
		}
		start(context, intent);
	}

	/** Opens the map app's page in the app store. */
	public static void GetLatestBaiduMapApp(Context context) {
		try {
			start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MAP_APP_PACKAGE)));
		} catch (ActivityNotFoundException e) {
			Log.e("BaiduMapNavigation", "no app store", e);
		}
	}

	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
