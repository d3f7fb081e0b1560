package net.quatenex.taxiclient2;

import static net.quatenex.taxiclient2.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.fenbeto.taxioncall.communication.entity.enums.CancelMatchReason;
import com.fenbeto.taxioncall.communication.entity.enums.Evaluation;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.StandInBackend;

/** History orders: a trip the driver took shows with both ratings, and the driver rates the caller. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobTest {

	private ActivityController<BaiduMapActivity> map;

	@After
	public void closeMap() {
		if (map != null) {
			map.pause().stop().destroy();
		}
	}

	@Test
	public void pastOrderShowsBothRatingsAndTakesTheDriversRating() {
		StandInBackend b = backend();
		map = logIn("浙AT1010", "13700001010", "5007");
		BaiduMapActivity m = map.get();
		String driverId = b.driverId("浙AT1010", "13700001010");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.28598);
		here.setLongitude(120.11963);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		runFor(1500);

		// A caller nearby calls; the driver grabs the call on the map list, and the caller ends the trip.
		String orderId = b.callTaxi("13600000001", "乘客甲", 12011963, 3028598, "西湖", "火车站");
		ListView calls = m.findViewById(R.id.listView);
		waitFor("the grab button", () -> calls.getChildCount() > 0
				&& calls.getChildAt(0).findViewById(R.id.cBtnMatch).isEnabled(), 15000);
		calls.getChildAt(0).findViewById(R.id.cBtnMatch).performClick();
		waitFor("the match", () -> driverId.equals(b.takerOf(orderId)), 25000);
		b.endMatch(orderId, CancelMatchReason.CALLER_CONFIRM, Evaluation.SATISFIED);
		awaitIntent(EvaluateActivity.class, 5000);

		click(m, R.id.btnHistoryOrder);
		HistoryOrderActivity h = awaitNext(HistoryOrderActivity.class, 5000);
		ListView rows = h.findViewById(R.id.listView);
		waitFor("the history", () -> rows.getChildCount() > 0, 10000);
		List<String> row = texts(rows.getChildAt(0));
		assertTrue(row.toString(), row.containsAll(List.of("乘客甲", "西湖", "火车站", "乘客对我的评价：满意",
				"我对乘客的评价：未评价", "评价")));
		List<Map<String, String>> fetched = b.requests("fetchOrdersTcAll");
		assertEquals(driverId, fetched.get(fetched.size() - 1).get("driverId"));

		rows.getChildAt(0).findViewById(R.id.cBtnAssess).performClick();
		forResult(h, Evaluate4HistoryActivity.class, e -> {
			click(e, R.id.notSatisfied_evaluate);
			click(e, R.id.confirm_evaluate);
			waitFor("the rating sent", e::isFinishing, 8000);
		});
		row = texts(rows.getChildAt(0));
		assertTrue(row.toString(), row.contains("我对乘客的评价：不满意"));
		assertFalse(row.contains("评价"));
		List<Map<String, String>> sent = b.requests("modifyEvaluationToCaller");
		assertEquals(String.valueOf(Evaluation.NOT_SATISFIED.getValue()), sent.get(sent.size() - 1).get("evaluation"));
	}
}
