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

	private MapSession session;

	@After
	public void closeMap() {
		if (session != null) {
			session.close();
		}
	}

	@Test
	public void pastOrderShowsBothRatingsAndTakesTheDriversRating() {
		StandInBackend b = backend();
		session = new MapSession("浙AT1010", "13700001010", "5007");
		BaiduMapActivity m = session.map;
		String driverId = session.driverId;

		// A caller nearby calls; the driver grabs the call on the map list, and the caller ends the trip.
		String orderId = session.match("乘客戊", "13600000001");
		b.endMatch(orderId, CancelMatchReason.CALLER_CONFIRM, Evaluation.SATISFIED);
		awaitIntent(EvaluateActivity.class, 5000);

		click(m, R.id.btnHistoryOrder);
		HistoryOrderActivity h = awaitNext(HistoryOrderActivity.class, 5000);
		ListView rows = h.findViewById(R.id.listView);
		waitFor("the history", () -> rows.getChildCount() > 0, 10000);
		List<String> row = texts(rows.getChildAt(0));
		assertTrue(row.toString(), row.containsAll(List.of("乘客戊", "乘客对我的评价：满意",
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
