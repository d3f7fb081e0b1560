package net.quatenex.taxiclient2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.entity.enums.OsType;

import java.util.Arrays;

import net.quatenex.taxiclient2.entity.MatchLog;
import net.quatenex.taxiclient2.model.MatchLogModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** Job 8: destination search from the menu, typed or spoken, its history, and navigation. */
@RunWith(RobolectricTestRunner.class)
public class AddressSearchJobTest {

	private ActivityController<BaiduMapActivity> map;

	@After
	public void logOut() {
		map.pause().stop().destroy();
		String id = AppDriver.backend().driverId("浙AT1002", "13900001003");
		AppDriver.waitFor("offline", () -> !AppDriver.backend().isOnline(id), 10000);
	}

	@Test
	public void searchesTypedAndSpokenPlacesAndNavigates() {
		AppDriver.backend(); // up before the login screen asks it
		map = AppDriver.logIn("浙AT1002", "13900001003", "5678");
		AppDriver.click(map.get(), R.id.btnStart);
		AppDriver.forResult(map.get(), MenuStartActivity.class, menu -> AppDriver.click(menu, R.id.btn0));
		AddressSearchActivity search = AppDriver.awaitNext(AddressSearchActivity.class, 5000);
		ListView places = (ListView) search.findViewById(R.id.listView);
		ListView history = (ListView) search.findViewById(R.id.listView1);

		// Typed: the places of baidu-places.tsv whose name or address holds the words.
		AppDriver.type(search, R.id.editTextAddress, "西湖");
		AppDriver.click(search, R.id.btnSearch);
		AppDriver.waitFor("places", () -> AppDriver.rows(places).size() == 4, 5000);
		assertEquals(Arrays.asList("断桥残雪", "西湖区北山街"), AppDriver.rows(places).get(0));

		AppDriver.type(search, R.id.editTextAddress, "火星");
		AppDriver.click(search, R.id.btnSearch);
		AppDriver.waitFor("failure", () -> AppDriver.toastText().equals("搜索失败"), 5000);

		// Spoken: the recogniser's dialog takes the words.
		AppDriver.click(search, R.id.btnVoice);
		ViewGroup voice = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) find(voice, EditText.class)).setText("机场");
		AppDriver.clickInDialog("确定");
		AppDriver.waitFor("spoken place", () -> AppDriver.rows(places).size() == 1, 5000);
		assertEquals("杭州萧山国际机场", AppDriver.rows(places).get(0).get(0));

		// Empty: the history of searched words, newest first.
		AppDriver.type(search, R.id.editTextAddress, "");
		AppDriver.click(search, R.id.btnSearch);
		assertEquals(View.VISIBLE, history.getVisibility());
		AppDriver.waitFor("history", () -> AppDriver.rows(history).size() == 3, 5000);
		assertEquals(Arrays.asList(Arrays.asList("机场"), Arrays.asList("火星"), Arrays.asList("西湖")), AppDriver.rows(history));

		// No map app: the dialog offers to install one. With one: navigation starts there.
		places.performItemClick(places.getChildAt(0), 0, 0);
		assertTrue(AppDriver.dialogText().contains("您尚未安装百度地图app"));
		ComponentName naviApp = new ComponentName("com.baidu.BaiduMap", "com.baidu.BaiduMap.Navi");
		ShadowPackageManager pm = shadowOf(search.getPackageManager());
		pm.addActivityIfNotPresent(naviApp);
		IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
		geo.addCategory(Intent.CATEGORY_DEFAULT);
		geo.addDataScheme("geo");
		pm.addIntentFilterForActivity(naviApp, geo);
		places.performItemClick(places.getChildAt(0), 0, 0);
		Intent navi = shadowOf(search).getNextStartedActivity();
		assertTrue(navi.getDataString(), navi.getDataString().startsWith("geo:30.2295,120.4344"));
		assertTrue(search.isFinishing());
	}

	/** A trip of the last hour whose destination has no address near it is still listed. */
	@Test
	public void listsARecentTripWithNoAddressNearItsDestination() {
		AppDriver.backend();
		map = AppDriver.logIn("浙AT1002", "13900001003", "5678");
		MatchLog trip = new MatchLog();
		trip.setId("trip-far-away");
		trip.setDriverId(map.get().getLoginedUser().getId());
		trip.setCallerName("王先生");
		trip.setCallerOsType(OsType.ANDROID);
		trip.setCallType(CallType.NORMAL);
		trip.setState(MatchLog.MatchState.FINISHED);
		trip.setDestinationLatitude(4000000);
		trip.setDestinationLongitude(10000000);
		new MatchLogModel(map.get()).addMatchLog(trip);

		AppDriver.click(map.get(), R.id.btnStart);
		AppDriver.forResult(map.get(), MenuStartActivity.class, menu -> AppDriver.click(menu, R.id.btn0));
		AddressSearchActivity search = AppDriver.awaitNext(AddressSearchActivity.class, 5000);
		ListView history = (ListView) search.findViewById(R.id.listView1);
		AppDriver.click(search, R.id.btnSearch);
		AppDriver.waitFor("trip", () -> AppDriver.rows(history).size() == 1, 5000);
		assertEquals("王先生", AppDriver.rows(history).get(0).get(0).trim());
	}

	private static View find(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), type);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
