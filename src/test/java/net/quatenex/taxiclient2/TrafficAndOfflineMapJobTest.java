package net.quatenex.taxiclient2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import net.quatenex.taxiclient2.map.MyLocationOverlay4Baidu1;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 9: the traffic map, and offline maps offered on the first fix and managed from their screen. */
@RunWith(RobolectricTestRunner.class)
public class TrafficAndOfflineMapJobTest {

	private MapSession s;
	private ActivityController<?> screen;

	@After
	public void logOut() {
		if (screen != null) {
			screen.pause().stop().destroy();
		}
		s.close();
	}

	@Test
	public void trafficShowsAroundTheFixAndClosesAfterAMinute() {
		s = new MapSession("浙AT1012", "13700001012", "5009");
		AppDriver.click(s.map, R.id.btnTraffic);
		ActivityController<TrafficBaiduMapActivity> c = Robolectric.buildActivity(TrafficBaiduMapActivity.class,
				AppDriver.awaitIntent(TrafficBaiduMapActivity.class, 5000)).setup();
		screen = c;
		MapView view = (MapView) c.get().findViewById(R.id.mapView);
		assertTrue(view.isTraffic());
		assertEquals(MyLocationOverlay4Baidu1.getEncodedLocPoint(), view.getMapCenter());
		assertEquals(3027, view.getMapCenter().getLatitudeE6() / 10000);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertFalse(c.get().isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void offlineMapsAreOfferedDownloadedPausedAndRemoved() {
		s = new MapSession("浙AT1012", "13700001012", "5009");
		AppDriver.waitFor("offer", () -> AppDriver.dialogText().contains("您尚未下载杭州市的离线地图"), 5000);
		AppDriver.clickInDialog("下载");
		ActivityController<OfflineMapActivity> c = Robolectric.buildActivity(OfflineMapActivity.class,
				AppDriver.awaitIntent(OfflineMapActivity.class, 5000)).setup();
		screen = c;
		OfflineMapActivity offline = c.get();
		ListView mine = (ListView) offline.findViewById(R.id.listView);
		ListView catalogue = (ListView) offline.findViewById(R.id.listViewToAdd);
		AppDriver.waitFor("Hangzhou downloading", () -> row(mine, "杭州市(40.0M)", "正在下载 "), 5000);

		// The catalogue, searched; a city picked joins the queue.
		AppDriver.click(offline, R.id.btnAdd);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("北京市", "70.0M"), AppDriver.rows(catalogue).get(0).subList(0, 2));
		AppDriver.type(offline, R.id.editTextAddress, "上海");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, AppDriver.rows(catalogue).size());
		assertEquals(Arrays.asList("上海市", "60.0M"), AppDriver.rows(catalogue).get(0).subList(0, 2));
		catalogue.performItemClick(catalogue.getChildAt(0), 0, 0);
		assertEquals("上海市已加入下载队列", AppDriver.toastText());
		assertEquals(View.GONE, offline.findViewById(R.id.addView).getVisibility());
		AppDriver.waitFor("Shanghai waiting", () -> row(mine, "上海市(60.0M)", "等待下载 0%"), 3000);

		// Pause, then remove it.
		mine.performItemClick(mine.getChildAt(1), 1, 0);
		AppDriver.clickInDialog("暂停");
		AppDriver.waitFor("paused", () -> row(mine, "上海市(60.0M)", "已暂停 0%"), 3000);
		mine.performItemClick(mine.getChildAt(1), 1, 0);
		AppDriver.clickInDialog("删除");
		AppDriver.waitFor("removed", () -> AppDriver.rows(mine).size() == 1, 3000);

		// Hangzhou runs to the end; asked again, it is already there.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		AppDriver.waitFor("done", () -> row(mine, "杭州市(40.0M)", "完成"), 4000);
		AppDriver.click(offline, R.id.btnAdd);
		AppDriver.type(offline, R.id.editTextAddress, "杭州");
		shadowOf(Looper.getMainLooper()).idle();
		catalogue.performItemClick(catalogue.getChildAt(0), 0, 0);
		assertEquals("该地区离线地图已下载完成", AppDriver.toastText());
	}

	/** Whether a row of the list shows this city and a state that starts so. */
	private static boolean row(ListView list, String city, String state) {
		for (List<String> r : AppDriver.rows(list)) {
			if (r.get(0).equals(city) && r.get(1).startsWith(state)) {
				return true;
			}
		}
		return false;
	}
}
