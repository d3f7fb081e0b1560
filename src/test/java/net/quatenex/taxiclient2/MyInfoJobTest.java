package net.quatenex.taxiclient2;

import static net.quatenex.taxiclient2.AppDriver.*;
import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import net.quatenex.taxiclient2.util.HttpUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.StandInBackend;

/** My info: the driver's figures, the online-time detail and both rank lists with the driver's places. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoJobTest {

	private ActivityController<BaiduMapActivity> map;

	@After
	public void closeMap() {
		if (map != null) {
			map.pause().stop().destroy();
		}
	}

	@Test
	public void figuresOnlineTimeAndRankLists() throws Exception {
		StandInBackend b = backend();
		map = logIn("浙AT1011", "13700001011", "5008");
		String driverId = b.driverId("浙AT1011", "13700001011");
		JSONObject stat = new JSONObject(HttpUtils.requestURLPost(b.getBaseUrl() + "/zjHZ/fetchDriverStatInfo.htm",
				Map.of("driverId", driverId), null, 5000, 5000));

		click(map.get(), R.id.btnMap);
		MyInfoActivity info = awaitNext(MyInfoActivity.class, 5000);
		waitFor("the figures", () -> text(info, R.id.orderCountTotal).length() > 0, 10000);
		assertEquals(driverId, last(b, "fetchDriverStatInfo").get("driverId"));
		int stars = Integer.parseInt(stat.getString("starLevel").replace("星", ""));
		assertEquals("★★★★★".substring(0, stars), text(info, R.id.starLevel));
		assertEquals(stat.getString("score"), text(info, R.id.score));
		assertEquals(stat.getString("scoreNextLevel"), text(info, R.id.scoreNextLevel));
		assertEquals(stat.getString("orderCountTotal"), text(info, R.id.orderCountTotal));
		assertEquals(String.valueOf(stat.getInt("recommendCallerCountTotal")), text(info, R.id.recommendCallerCountTotal));
		assertEquals(stat.getString("orderGoodCountLastWeek"), text(info, R.id.orderGoodCountLastWeek));
		assertTrue(text(info, R.id.todayOnlineTime).matches("\\d+小时\\d+分钟"));

		click(info, R.id.btnOnlineDetail);
		OnlineTimeActivity online = awaitNext(OnlineTimeActivity.class, 5000);
		waitFor("the online time", () -> text(online, R.id.textView).length() > 0, 10000);
		assertTrue(text(online, R.id.textView), text(online, R.id.textView).matches("今日在线\\d+小时\\d+分钟\n本周在线.*"));
		assertEquals(driverId, last(b, "fetchOnlineTimeTc").get("driverId"));

		click(info, R.id.btnRankList);
		RankListActivity ranks = awaitNext(RankListActivity.class, 5000);
		waitFor("the rank lists", () -> text(ranks, R.id.myRank1).length() > 0, 10000);
		assertEquals("浙AT1011", last(b, "fetchRankListTc").get("plateNumber"));
		assertOwnRow(ranks, R.id.myRank1, R.id.listView1);
		click(ranks, R.id.btn2);
		assertTrue(ranks.findViewById(R.id.listView2).isShown());
		assertOwnRow(ranks, R.id.myRank2, R.id.listView2);
	}

	/** The place shown ("第N名") is the driver's row in the list. */
	private static void assertOwnRow(RankListActivity ranks, int placeId, int listId) {
		String place = text(ranks, placeId);
		assertTrue(place, place.matches("第\\d+名"));
		ListView list = ranks.findViewById(listId);
		Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(Integer.parseInt(place.replaceAll("\\D", "")) - 1);
		assertEquals("浙AT1011", row.get("plateNumber"));
		waitFor("the rows", () -> list.getChildCount() > 0, 2000);
		assertEquals("1", texts(list.getChildAt(0)).get(0));
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Map<String, String> last(StandInBackend b, String action) {
		return b.requests(action).get(b.requests(action).size() - 1);
	}
}
