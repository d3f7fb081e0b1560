package net.quatenex.taxiclient2;

import static net.quatenex.taxiclient2.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.StandInBackend;

/** Referrals: the driver refers a caller (map) and a driver (menu) by phone, then sees them listed. */
@RunWith(RobolectricTestRunner.class)
public class ReferralJobTest {

	private ActivityController<BaiduMapActivity> map;

	@After
	public void closeMap() {
		if (map != null) {
			map.pause().stop().destroy();
		}
	}

	@Test
	public void referACallerAndADriverThenSeeThem() {
		StandInBackend b = backend();
		map = logIn("浙AT1011", "13700001011", "5008");
		String driverId = b.driverId("浙AT1011", "13700001011");
		int sent = b.requests("recommend").size();

		click(map.get(), R.id.btnRecommend);
		RecommendCallerActivity caller = awaitNext(RecommendCallerActivity.class, 5000);
		click(caller, R.id.btnConfirm);
		waitFor("the empty-phone message", () -> toastText().equals("手机号不能为空"), 2000);
		assertEquals(sent, b.requests("recommend").size());
		refer(caller, "13511110001");
		assertEquals(Map.of("recommendCaller", "true", "driverId", driverId, "phone", "13511110001"),
				b.requests("recommend").get(sent));
		click(caller, R.id.btnView);
		assertListed(awaitNext(RecommendsViewActivity.class, 5000), "已推荐乘客", "13511110001");

		click(map.get(), R.id.btnStart);
		click(awaitNext(MenuStartActivity.class, 5000), R.id.btn7);
		RecommendDriverActivity driver = awaitNext(RecommendDriverActivity.class, 5000);
		refer(driver, "13511110002");
		assertEquals(Map.of("recommendCaller", "false", "driverId", driverId, "phone", "13511110002"),
				b.requests("recommend").get(sent + 1));
		click(driver, R.id.btnView);
		assertListed(awaitNext(RecommendsViewActivity.class, 5000), "已推荐司机", "13511110002");
	}

	private static void refer(Activity screen, String phone) {
		type(screen, R.id.phone, phone);
		click(screen, R.id.btnConfirm);
		waitFor("the referral", () -> ((TextView) screen.findViewById(R.id.phone)).length() == 0, 10000);
		assertEquals("推荐成功", toastText());
	}

	private static void assertListed(RecommendsViewActivity view, String title, String phone) {
		ListView list = view.findViewById(R.id.listView);
		waitFor("the referrals", () -> list.getChildCount() > 0, 10000);
		assertEquals(title, ((TextView) view.findViewById(R.id.title)).getText().toString());
		List<String> row = texts(list.getChildAt(list.getChildCount() - 1));
		assertEquals(List.of(phone, "未注册"), row.subList(1, 3));
	}
}
