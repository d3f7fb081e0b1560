package net.quatenex.taxiclient2;

import static net.quatenex.taxiclient2.AppDriver.backend;
import static net.quatenex.taxiclient2.AppDriver.texts;
import static net.quatenex.taxiclient2.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.fenbeto.taxioncall.communication.message.common.HeartMessage;
import com.fenbeto.taxioncall.communication.message.common.QueryCallersMessage;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.StandInBackend;

/** Job: calls nearby show on the map's list, are announced, and leave when cancelled or taken. */
@RunWith(RobolectricTestRunner.class)
public class CallsJobTest {

	@Test
	public void callsShowAreAnnouncedAndLeave() throws Exception {
		StandInBackend b = backend();
		// the phone plays every sound file it is given; the speech stays behind the TTS licence
		AtomicInteger sounds = new AtomicInteger();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			sounds.incrementAndGet();
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
		ActivityController<BaiduMapActivity> c = AppDriver.logIn("浙AT1006", "13700001006", "5003");
		BaiduMapActivity m = c.get();
		String id = b.driverId("浙AT1006", "13700001006");
		ListView list = (ListView) m.findViewById(R.id.listView);
		String called = null;
		String taken = null;
		SecondPhone other = new SecondPhone("浙AT1007", "13700001007", "5004");
		try {
			LocationJobTest.fix(m, 30.64, 120.74);
			// calls come after the first fix's position and query have reached the dispatch side
			waitFor("position at dispatch", () -> b.received(id, HeartMessage.class).stream()
					.anyMatch(h -> h.getTaxiLatitude() == 3064000) && b.received(id, QueryCallersMessage.class).stream()
					.anyMatch(q -> q.getTaxiLatitude() == 3064000), 5000);
			int soundsBefore = sounds.get();

			called = b.callTaxi("13800002002", "王先生", 12074200, 3064100, "文三路/88号", "西湖");
			waitFor("the call", () -> texts(list).contains("王先生"), 5000);
			List<String> row = texts(list);
			// start, destination, score, and the distance on the grab button while it counts down
			assertTrue(row.toString(), row.containsAll(List.of("文三路", "西湖", "+0分"))
					&& row.stream().anyMatch(t -> t.startsWith("0.22公里  (")));
			waitFor("announced", () -> sounds.get() > soundsBefore, 5000);

			// another driver takes a second call: its row shows who took it
			taken = b.callTaxi("13800002003", "赵女士", 12074300, 3063900, "古荡", "黄龙");
			waitFor("the second call", () -> texts(list).contains("赵女士"), 5000);
			assertEquals(1, other.grab(taken).getMatchStatus());
			waitFor("taken by 浙AT1007", () -> texts(list).contains("浙AT1007"), 5000);

			// the caller cancels: "已取消", then the row leaves
			b.cancelOrder(called);
			waitFor("cancelled", () -> texts(list).contains("已取消"), 5000);
			waitFor("the call leaves", () -> !texts(list).contains("王先生"), 8000);
		} finally {
			b.cancelOrder(called);
			b.cancelOrder(taken);
			other.close();
			c.pause().stop().destroy();
		}
	}
}
