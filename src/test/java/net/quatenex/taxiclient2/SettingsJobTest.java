package net.quatenex.taxiclient2;

import static net.quatenex.taxiclient2.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbeto.taxioncall.communication.entity.enums.CancelMatchReason;
import com.fenbeto.taxioncall.communication.entity.enums.Evaluation;

import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.StandInBackend;

/** The menu's switches: each is kept and changes what the map screen does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

	private static final String PLATE = "浙AT1011";
	private static final String PHONE = "13700001011";

	private ActivityController<BaiduMapActivity> map;

	@After
	public void closeMap() {
		if (map != null) {
			map.pause().stop().destroy();
		}
	}

	@Test
	public void bringToFrontOffNotifiesInstead() {
		StandInBackend b = backend();
		startOnTheMap();
		flip(R.id.autoShowOrder, true);
		long toFront = foregroundRequests();
		map.userLeaving().pause();
		String orderId = b.callTaxi("13600000002", "乘客己", 12011963, 3028598, "黄龙", "机场");
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			waitFor("the call notification", () -> shadowOf(nm).getNotification(568234702) != null, 10000);
			assertEquals(toFront, foregroundRequests());
		} finally {
			b.cancelOrder(orderId);
		}
		map.resume();
	}

	@Test
	public void slideToGrab() {
		StandInBackend b = backend();
		startOnTheMap();
		flip(R.id.slideGrab, false);
		String orderId = b.callTaxi("13600000003", "乘客庚", 12011963, 3028598, "武林", "东站");
		ListView calls = map.get().findViewById(R.id.listView);
		waitFor("the slider", () -> rowOf(calls, "乘客庚") != null
				&& rowOf(calls, "乘客庚").findViewById(R.id.cBtnMatch2Area).isShown(), 15000);
		View row = rowOf(calls, "乘客庚");
		assertFalse(row.findViewById(R.id.cBtnMatch).isShown());
		assertEquals("滑动来抢单", ((TextView) row.findViewById(R.id.cBtnMatch2)).getText().toString());
		View slider = row.findViewById(R.id.cBtnMatch2);
		touch(slider, MotionEvent.ACTION_DOWN, 5);
		touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth());
		runFor(100);
		touch(slider, MotionEvent.ACTION_UP, slider.getWidth());
		String driverId = b.driverId(PLATE, PHONE);
		View finish = map.get().findViewById(R.id.btnFinish);
		try {
			// The app's grab ends when its matched panel shows; the map must outlive it.
			waitFor("the match", () -> driverId.equals(b.takerOf(orderId)) && finish.isShown(), 25000);
		} finally {
			b.endMatch(orderId, CancelMatchReason.CALLER_CONFIRM, Evaluation.SATISFIED);
		}
		waitFor("match over", () -> !finish.isShown(), 10000);
	}

	@Test
	public void receiveOrdersOffDuty() {
		StandInBackend b = backend();
		String driverId = b.driverId(PLATE, PHONE);
		startOnTheMap();
		menu(menu -> {
			assertFalse(switchOf(menu, R.id.isReceiveOrderWhenOffDuty).isChecked());
			click(menu, R.id.isReceiveOrderWhenOffDuty);
			assertTrue(menu.isFinishing());
		});
		// Off duty ("下班") now keeps the connection for booked orders.
		menu(menu -> click(menu, R.id.btnState));
		waitFor("off duty, still online", () -> b.isOnline(driverId) && !b.isOnDuty(driverId), 15000);
		assertEquals("已下班", ((TextView) map.get().findViewById(R.id.title)).getText().toString());
		menu(menu -> {
			assertTrue(switchOf(menu, R.id.isReceiveOrderWhenOffDuty).isChecked());
			click(menu, R.id.isReceiveOrderWhenOffDuty);
		});
		waitFor("offline", () -> !b.isOnline(driverId), 10000);
		assertTrue(map.get().findViewById(R.id.btnState).isShown());
	}

	private void startOnTheMap() {
		map = logIn(PLATE, PHONE, "5008");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.28598);
		here.setLongitude(120.11963);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		runFor(1500);
	}

	/** Opens the menu from the map, works it, and hands its result back to the map. */
	private void menu(Consumer<MenuStartActivity> act) {
		click(map.get(), R.id.btnStart);
		forResult(map.get(), MenuStartActivity.class, act);
	}

	/** Flips a switch in the menu that was on or off, and checks that the menu keeps it flipped. */
	private void flip(int id, boolean wasOn) {
		menu(menu -> {
			assertEquals(wasOn, switchOf(menu, id).isChecked());
			click(menu, id);
			click(menu, R.id.btnBack);
		});
		menu(menu -> {
			assertEquals(!wasOn, switchOf(menu, id).isChecked());
			click(menu, R.id.btnBack);
		});
	}

	private static CompoundButton switchOf(MenuStartActivity menu, int id) {
		return menu.findViewById(id);
	}

	private static long foregroundRequests() {
		return shadowOf(app()).getBroadcastIntents().stream()
				.filter(i -> "intent.filter.foreground".equals(i.getAction())).count();
	}

	private static void touch(View v, int action, float x) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, v.getHeight() / 2f, 0));
	}

	/** The shown row of the call of that caller, or null. */
	private static View rowOf(ListView calls, String caller) {
		for (int i = 0; i < calls.getChildCount(); i++) {
			if (texts(calls.getChildAt(i)).contains(caller)) {
				return calls.getChildAt(i);
			}
		}
		return null;
	}
}
