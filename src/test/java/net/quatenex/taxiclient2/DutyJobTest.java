package net.quatenex.taxiclient2;

import static net.quatenex.taxiclient2.AppDriver.backend;
import static net.quatenex.taxiclient2.AppDriver.click;
import static net.quatenex.taxiclient2.AppDriver.forResult;
import static net.quatenex.taxiclient2.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import backend.StandInBackend;

/** Job: on and off duty from the map's state button and the menu. */
@RunWith(RobolectricTestRunner.class)
public class DutyJobTest {

	@Test
	public void stateButtonAndMenuSwitchTheDuty() {
		StandInBackend b = backend();
		ActivityController<BaiduMapActivity> c = AppDriver.logIn("浙AT1005", "13700001005", "5002");
		// the service that the map screen started
		ServiceController<TaxiClientService> service = Robolectric.buildService(TaxiClientService.class).create();
		BaiduMapActivity m = c.get();
		String id = b.driverId("浙AT1005", "13700001005");
		try {
			waitFor("on duty", () -> b.isOnDuty(id), 5000);

			// menu "下班" without "receive orders off duty": offline, the socket closed
			click(m, R.id.btnStart);
			forResult(m, MenuStartActivity.class, menu -> click(menu, R.id.btnState));
			await(m, "已下班", "易叫车司机端(下班中)", () -> !b.isOnline(id));
			assertEquals(View.VISIBLE, m.findViewById(R.id.btnState).getVisibility());

			// the map's "上班": the socket logs in again, on duty
			click(m, R.id.btnState);
			await(m, "上班中", "易叫车司机端(正在上班)", () -> b.isOnDuty(id));
			assertEquals(View.GONE, m.findViewById(R.id.btnState).getVisibility());

			// the menu switch on, then "下班": off duty but still online for booked orders
			click(m, R.id.btnStart);
			forResult(m, MenuStartActivity.class, menu -> click(menu, R.id.isReceiveOrderWhenOffDuty));
			click(m, R.id.btnStart);
			forResult(m, MenuStartActivity.class, menu -> click(menu, R.id.btnState));
			await(m, "已下班", "易叫车司机端(非值班状态)", () -> b.isOnline(id) && !b.isOnDuty(id));

			// the switch off while off duty: offline
			click(m, R.id.btnStart);
			forResult(m, MenuStartActivity.class, menu -> click(menu, R.id.isReceiveOrderWhenOffDuty));
			await(m, "已下班", "易叫车司机端(下班中)", () -> !b.isOnline(id));
		} finally {
			c.pause().stop().destroy();
			service.destroy();
		}
	}

	private static void await(BaiduMapActivity m, String title, String notification, BooleanSupplier backendState) {
		NotificationManager nm = (NotificationManager) m.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(notification, () -> backendState.getAsBoolean()
				&& title.equals(((TextView) m.findViewById(R.id.title)).getText().toString())
				&& notification.equals(notificationTitle(nm)), 15000);
	}

	private static String notificationTitle(NotificationManager nm) {
		Notification n = shadowOf(nm).getNotification(TaxiClientService.NOTIFICATION_ID);
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}
}
