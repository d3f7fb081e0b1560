package net.quatenex.taxiclient2;

import static net.quatenex.taxiclient2.AppDriver.backend;
import static net.quatenex.taxiclient2.AppDriver.click;
import static net.quatenex.taxiclient2.AppDriver.forResult;
import static net.quatenex.taxiclient2.AppDriver.texts;
import static net.quatenex.taxiclient2.AppDriver.toastText;
import static net.quatenex.taxiclient2.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Overlay;
import com.fenbeto.taxioncall.communication.message.common.HeartMessage;
import com.fenbeto.taxioncall.communication.message.common.ManualMessage;
import com.fenbeto.taxioncall.communication.message.common.QueryCallersMessage;

import java.util.List;
import java.util.stream.Collectors;

import net.quatenex.taxiclient2.map.CallerItemizedOverlay4Baidu;
import net.quatenex.taxiclient2.view.MapView4Baidu;
import net.quatenex.taxiclient2.view.SlidingButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.StandInBackend;

/** Job: grabbing a call from the list's button, its map view, or by sliding. */
@RunWith(RobolectricTestRunner.class)
public class GrabJobTest {

	@Test
	public void grabLosesFromTheListAndTheCallsMapThenWinsBySliding() throws Exception {
		StandInBackend b = backend();
		ActivityController<BaiduMapActivity> c = AppDriver.logIn("浙AT1007", "13700001007", "5004");
		BaiduMapActivity m = c.get();
		String id = b.driverId("浙AT1007", "13700001007");
		ListView list = (ListView) m.findViewById(R.id.listView);
		SecondPhone other = new SecondPhone("浙AT1005", "13700001005", "5002");
		ActivityController<OrderDetailActivity> detail = null;
		String lost = null;
		String lostToo = null;
		String won = null;
		try {
			LocationJobTest.fix(m, 30.67, 120.77);
			// calls come after the first fix's position and query have reached the dispatch side
			waitFor("position at dispatch", () -> b.received(id, HeartMessage.class).stream()
					.anyMatch(h -> h.getTaxiLatitude() == 3067000) && b.received(id, QueryCallersMessage.class).stream()
					.anyMatch(q -> q.getTaxiLatitude() == 3067000), 5000);
			// the newest call shows on top
			won = b.callTaxi("13800002005", "李女士", 12077200, 3066900, "教工路", "西湖文化广场");
			lostToo = b.callTaxi("13800002006", "周先生", 12076900, 3067200, "文二路/3号", "城站");
			lost = b.callTaxi("13800002004", "孙先生", 12077100, 3067100, "天目山路", "武林门");
			waitFor("grab buttons", () -> texts(list).containsAll(List.of("孙先生", "周先生"))
					&& grabButton(list, "孙先生").isEnabled() && grabButton(list, "周先生").isEnabled(), 15000);

			// the other driver wins at the moment this driver taps: ManualMessage, then "抢单失败"
			assertEquals(1, other.grab(lost).getMatchStatus());
			grabButton(list, "孙先生").performClick();
			waitFor("抢单失败", () -> "抢单失败".equals(toastText()), 10000);
			assertEquals(1, manuals(b, id, lost).size());

			// the call's map view shows the caller and the car, and grabs from there
			row(list, "周先生").findViewById(R.id.cBtnMap).performClick();
			detail = Robolectric.buildActivity(OrderDetailActivity.class,
					shadowOf(m).getNextStartedActivityForResult().intent).setup();
			OrderDetailActivity d = detail.get();
			assertTrue(texts(d.getWindow().getDecorView()).containsAll(List.of("周先生", "文二路", "城站")));
			assertEquals(2, callerOverlay(d).size());
			assertEquals(1, other.grab(lostToo).getMatchStatus());
			ShadowToast.reset();
			click(d, R.id.cBtnMatch);
			waitFor("抢单失败 again", () -> "抢单失败".equals(toastText()), 10000);
			assertEquals(1, manuals(b, id, lostToo).size());
			detail.pause().stop().destroy();
			detail = null;

			// with sliding on, a slide grabs: the matched panel shows the caller
			click(m, R.id.btnStart);
			forResult(m, MenuStartActivity.class, menu -> {
				click(menu, R.id.slideGrab);
				click(menu, R.id.btnBack);
			});
			// the driver closes the two lost calls
			row(list, "孙先生").findViewById(R.id.cBtnClose).performClick();
			waitFor("the first lost call leaves", () -> !texts(list).contains("孙先生"), 5000);
			row(list, "周先生").findViewById(R.id.cBtnClose).performClick();
			waitFor("the second lost call leaves", () -> !texts(list).contains("周先生"), 5000);
			slide((SlidingButton) row(list, "李女士").findViewById(R.id.cBtnMatch2));
			waitFor("matched panel", () -> m.findViewById(R.id.btnFinish).getVisibility() == View.VISIBLE
					&& texts(m.findViewById(R.id.layoutRight)).contains("李女士"), 10000);
			ManualMessage manual = manuals(b, id, won).get(0);
			assertEquals(id, b.takerOf(won));
			// the dispatch side knows the order by the Manual's id, under which the app logs the match
			assertEquals(id, b.takerOf(manual.getSequence32()));

			// going off duty while matched is refused
			click(m, R.id.btnStart);
			forResult(m, MenuStartActivity.class, menu -> click(menu, R.id.btnState));
			assertEquals("当前正在对接状态，请先结束对接", toastText());
			assertEquals("上班中", ((TextView) m.findViewById(R.id.title)).getText().toString());
			assertTrue(b.isOnDuty(id));
		} finally {
			b.cancelOrder(won);
			b.cancelOrder(lost);
			b.cancelOrder(lostToo);
			other.close();
			if (detail != null) {
				detail.pause().stop().destroy();
			}
			c.pause().stop().destroy();
		}
	}

	/** The grabs of the call that the driver sent. */
	private static List<ManualMessage> manuals(StandInBackend b, String driverId, String orderId) {
		return b.received(driverId, ManualMessage.class).stream().filter(m -> orderId.equals(m.getOrderId()))
				.collect(Collectors.toList());
	}

	/** The list's row that shows the caller. */
	private static View row(ListView list, String caller) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(caller)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(caller + " not listed: " + texts(list));
	}

	/** Drags the slider's knob from its start to the end of its track. */
	private static void slide(SlidingButton s) {
		s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, s.getWidth(), 5, 0));
		AppDriver.runFor(100);
		s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, s.getWidth(), 5, 0));
	}

	private static Button grabButton(ListView list, String caller) {
		return (Button) row(list, caller).findViewById(R.id.cBtnMatch);
	}

	private static CallerItemizedOverlay4Baidu callerOverlay(OrderDetailActivity d) {
		for (Overlay o : ((MapView4Baidu) d.findViewById(R.id.mapView)).getOverlays()) {
			if (o instanceof CallerItemizedOverlay4Baidu) {
				return (CallerItemizedOverlay4Baidu) o;
			}
		}
		throw new AssertionError("no caller overlay");
	}
}
