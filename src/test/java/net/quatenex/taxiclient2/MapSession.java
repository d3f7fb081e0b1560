package net.quatenex.taxiclient2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbeto.taxioncall.communication.message.common.QueryCallersMessage;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import backend.StandInBackend;

/**
 * A driver of jobs 5-8 on the map screen: logs in through the login screen, gets a GPS fix from
 * LocationManager (near 30.27N 120.15E) and grabs calls from the list, as a driver does.
 */
final class MapSession {

	static final int LONGITUDE_E5 = 12015500;
	static final int LATITUDE_E5 = 3027400;

	final StandInBackend backend = AppDriver.backend();
	final String driverId;
	ActivityController<BaiduMapActivity> controller;
	BaiduMapActivity map;
	private String matched;

	MapSession(String plate, String phone, String password) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		driverId = backend.driverId(plate, phone);
		controller = AppDriver.logIn(plate, phone, password);
		map = controller.get();
		locate();
	}

	/** Builds the map screen the app asked for and waits until it is online. */
	void openMap(Intent intent) {
		controller = Robolectric.buildActivity(BaiduMapActivity.class, intent).setup();
		map = controller.get();
		AppDriver.waitFor("online", () -> backend.isOnline(driverId), 15000);
	}

	/** A GPS fix from LocationManager; waits until the stand-in gets the first fix's query for calls. */
	void locate() {
		int queries = backend.received(driverId, QueryCallersMessage.class).size();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(LATITUDE_E5 / 1E5);
		fix.setLongitude(LONGITUDE_E5 / 1E5);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		AppDriver.waitFor("first fix", () -> backend.received(driverId, QueryCallersMessage.class).size() > queries, 10000);
	}

	/** The list row showing this text (as the list's adapter draws it, scrolled to), or null. */
	View row(String text) {
		ListView list = (ListView) map.findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (AppDriver.texts(row).contains(text)) {
				return row;
			}
		}
		return null;
	}

	/** Waits until the grab button of the row showing this text can be pressed. */
	View grabButton(String text) {
		AppDriver.waitFor("grab button of " + text, () -> {
			View row = row(text);
			return row != null && row.findViewById(R.id.cBtnMatch).isEnabled();
		}, 15000);
		return row(text).findViewById(R.id.cBtnMatch);
	}

	/** A caller nearby calls; the driver grabs the call and the matched panel shows. Returns the order id. */
	String match(String callerName, String callerPhone) {
		String orderId = backend.callTaxi(callerPhone, callerName, LONGITUDE_E5 + 50, LATITUDE_E5 + 50, "文三路/100号", "西湖/断桥");
		grabButton(callerName).performClick();
		AppDriver.waitFor("matched panel", () -> map.findViewById(R.id.btnFinish).isShown()
				&& callerName.equals(((TextView) map.findViewById(R.id.cName)).getText().toString()), 25000);
		matched = orderId;
		return orderId;
	}

	/** Ends a match that is still on (the caller cancels), then leaves the map screen: the socket closes. */
	void close() {
		if (matched != null) {
			backend.cancelOrder(matched);
			AppDriver.waitFor("match over", () -> !map.findViewById(R.id.btnFinish).isShown(), 10000);
		}
		if (!map.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		AppDriver.waitFor("offline", () -> !backend.isOnline(driverId), 10000);
	}
}
