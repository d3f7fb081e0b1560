package net.quatenex.taxiclient2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fenbeto.taxioncall.communication.message.common.OrderSubscribeTsMessage;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.StandInBackend;

/** Job 5: booked orders on the map list, taken, lost and cancelled. */
@RunWith(RobolectricTestRunner.class)
public class BookedOrdersJobTest {

	private MapSession s;

	@After
	public void logOut() {
		s.close();
	}

	@Test
	public void bookedOrdersShowAreTakenOrFailAndLeaveWhenCancelled() {
		s = new MapSession("浙AT1008", "13700001008", "5005");
		StandInBackend b = s.backend;
		int lon = MapSession.LONGITUDE_E5;
		int lat = MapSession.LATITUDE_E5;
		Date useTime = new Date(System.currentTimeMillis() + 3600 * 1000);
		// Three callers book; each order is pushed (OrderTc) and shows as a booked row.
		String taken = b.bookOrder("13600001801", "预约甲", lon, lat, "文三路/100号", lon + 900, lat + 900, "萧山机场/T3", useTime);
		String lost = b.bookOrder("13600001802", "预约乙", lon, lat, "文二路/8号", lon + 900, lat + 900, "火车东站", useTime);
		String cancelled = b.bookOrder("13600001803", "预约丙", lon, lat, "文一路/2号", lon + 900, lat + 900, "城站", useTime);
		AppDriver.waitFor("booked rows", () -> s.row("预约甲") != null && s.row("预约乙") != null && s.row("预约丙") != null, 10000);

		// Cancelled (OrderCancelDisplay): the row says so, then leaves.
		b.cancelOrder(cancelled);
		AppDriver.waitFor("cancelled", () -> AppDriver.texts(s.row("预约丙")).contains("已取消"), 10000);

		// Subscribing takes the order; fetchOrdersTc then lists it as the driver's booked order,
		// with the call button.
		s.grabButton("预约甲").performClick();
		AppDriver.waitFor("taken", () -> AppDriver.toastText().equals("抢单成功,请到历史订单中查看"), 10000);
		assertEquals(s.driverId, b.takerOf(taken));
		AppDriver.waitFor("booked row", () -> s.row("预约甲") != null
				&& s.row("预约甲").findViewById(R.id.cBtnCall).getVisibility() == View.VISIBLE, 10000);
		assertTrue(AppDriver.texts(s.row("预约甲")).contains("萧山机场"));

		// The caller cancels as the driver presses grab: the subscription fails.
		View button = s.grabButton("预约乙");
		b.cancelOrder(lost);
		button.performClick();
		AppDriver.waitFor("failed", () -> AppDriver.toastText().equals("抢单失败"), 10000);
		List<OrderSubscribeTsMessage> subscribed = b.received(s.driverId, OrderSubscribeTsMessage.class);
		assertEquals(lost, subscribed.get(subscribed.size() - 1).getOrderId());
		assertNull(b.takerOf(lost));
		AppDriver.waitFor("cancelled row leaves", () -> s.row("预约丙") == null, 10000);
	}
}
