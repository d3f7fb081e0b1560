package net.quatenex.taxiclient2;

import static net.quatenex.taxiclient2.AppDriver.backend;
import static net.quatenex.taxiclient2.AppDriver.texts;
import static net.quatenex.taxiclient2.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.fenbeto.taxioncall.communication.message.common.HeartMessage;
import com.fenbeto.taxioncall.communication.message.common.QueryCallersMessage;

import java.util.List;

import net.quatenex.taxiclient2.map.MyLocationOverlay4Baidu1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.StandInBackend;

/** Job: the driver's position from the GPS on the map and to the dispatch side. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobTest {

	@Test
	public void fixesMoveTheMarkerFindCallersAndGoToDispatch() {
		StandInBackend b = backend();
		String order = b.callTaxi("13800002001", "林女士", 12071300, 3061200, "西溪路/12号", "火车东站");
		ActivityController<BaiduMapActivity> c = AppDriver.logIn("浙AT1006", "13700001006", "5003");
		BaiduMapActivity m = c.get();
		String id = b.driverId("浙AT1006", "13700001006");
		ListView list = (ListView) m.findViewById(R.id.listView);
		try {
			// before any call shows, the list's one row shows what fetchOnlineTimeTc answers
			waitFor("online time", () -> "在线0时0分".equals(onlineTimeRow(list)), 5000);

			fix(m, 30.61, 120.71);
			waitFor("first fix", () -> new GeoPoint(30610000, 120710000)
					.equals(MyLocationOverlay4Baidu1.getEncodedLocPoint()), 5000);
			waitFor("callers shown", () -> texts(list).contains("林女士"), 10000);
			List<QueryCallersMessage> q = b.received(id, QueryCallersMessage.class);
			assertEquals(3061000, q.get(q.size() - 1).getTaxiLatitude());
			assertEquals(12071000, q.get(q.size() - 1).getTaxiLongitude());

			fix(m, 30.615, 120.715);
			waitFor("marker moved", () -> new GeoPoint(30615000, 120715000)
					.equals(MyLocationOverlay4Baidu1.getEncodedLocPoint()), 5000);
			waitFor("heart with the new position", () -> {
				List<HeartMessage> h = b.received(id, HeartMessage.class);
				return !h.isEmpty() && h.get(h.size() - 1).getTaxiLatitude() == (int) (30.615 * 1E5)
						&& h.get(h.size() - 1).getTaxiLongitude() == (int) (120.715 * 1E5);
			}, 5000);
		} finally {
			b.cancelOrder(order);
			c.pause().stop().destroy();
		}
	}

	/** A GPS fix, as the device's LocationManager gets it. */
	static void fix(Context context, double latitude, double longitude) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** The online-time text of the list's placeholder row, as the list builds it. */
	private static String onlineTimeRow(ListView list) {
		View row = list.getAdapter().getView(0, null, list);
		TextView t = (TextView) row.findViewById(R.id.cInfoHeadNoneTextViewTime);
		return t == null || row.findViewById(R.id.cInfoHeadNone).getVisibility() != View.VISIBLE ? null
				: t.getText().toString();
	}
}
