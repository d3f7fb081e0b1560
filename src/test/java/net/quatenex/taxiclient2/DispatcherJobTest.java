package net.quatenex.taxiclient2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fenbeto.taxioncall.communication.message.common.resp.MwTextRespMessage;
import com.fenbeto.taxioncall.communication.message.common.resp.NotifyDutyStateRespMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 8: what the dispatcher does to a driver on the map screen, and a restart while matched. */
@RunWith(RobolectricTestRunner.class)
public class DispatcherJobTest {

	private MapSession s;

	@Before
	public void logIn() {
		s = new MapSession("浙AT1009", "13700001009", "5006");
	}

	@After
	public void logOut() {
		s.close();
	}

	@Test
	public void textShowsOnTheMapIsAcknowledgedAndInTheInbox() {
		s.backend.sendText(s.driverId, "请到城站候客", false, false);
		AppDriver.waitFor("text on the map", () -> s.row("请到城站候客") != null, 5000);
		AppDriver.waitFor("acknowledged", () -> !s.backend.received(s.driverId, MwTextRespMessage.class).isEmpty(), 5000);
		AppDriver.click(s.map, R.id.btnStart);
		MenuStartActivity menu = AppDriver.awaitNext(MenuStartActivity.class, 5000);
		AppDriver.click(menu, R.id.btn2);
		InboxActivity inbox = AppDriver.awaitNext(InboxActivity.class, 5000);
		AppDriver.waitFor("inbox", () -> AppDriver.texts(inbox.getWindow().getDecorView()).contains("请到城站候客"), 5000);
	}

	@Test
	public void dispatcherPutsTheDriverOffDuty() {
		s.backend.putOffDuty(s.driverId);
		AppDriver.waitFor("off duty", () -> "已下班".equals(((TextView) s.map.findViewById(R.id.title)).getText().toString()), 5000);
		assertTrue(s.map.findViewById(R.id.btnState).isShown());
		AppDriver.waitFor("answered", () -> !s.backend.received(s.driverId, NotifyDutyStateRespMessage.class).isEmpty(), 5000);
		AppDriver.waitFor("offline", () -> !s.backend.isOnline(s.driverId), 5000);
	}

	@Test
	public void restartWhileMatchedRestoresTheMatchedPanel() {
		s.match("乘客丁", "13600001931");
		// The app goes away; the system restarts its sticky service, which brings the map back with
		// the saved login: it logs in again and reads its state from the dispatch side.
		s.controller.pause().stop().destroy();
		AppDriver.waitFor("offline", () -> !s.backend.isOnline(s.driverId), 5000);
		Robolectric.buildService(TaxiClientService.class).create();
		s.openMap(AppDriver.awaitIntent(BaiduMapActivity.class, 5000));
		AppDriver.waitFor("matched panel", () -> s.map.findViewById(R.id.btnFinish).isShown(), 10000);
		assertEquals("乘客丁", ((TextView) s.map.findViewById(R.id.cName)).getText().toString());
	}

	@Test
	public void loginElsewhereLeadsToTheLoginScreen() {
		s.backend.kick(s.driverId);
		AppDriver.waitFor("alert", () -> AppDriver.dialogText().contains("您的帐号已在其他终端登录"), 5000);
		AppDriver.clickInDialog("确定");
		AppDriver.awaitIntent(FreedomLoginActivity.class, 5000);
		assertTrue(s.map.isFinishing());
	}
}
