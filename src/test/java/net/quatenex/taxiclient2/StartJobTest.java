package net.quatenex.taxiclient2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import backend.StandInBackend;
import net.quatenex.taxiclient2.socket.TaxiClient;

/** Start: the launcher's splash, then the login screen or, with a stored login, the map. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

	private final StandInBackend backend = AppDriver.backend();

	@After
	public void closeSocket() {
		TaxiClient.getInstance().finish();
	}

	private static ActivityController<? extends Activity> launch() throws Exception {
		Intent launch = AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName());
		return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
				launch).setup();
	}

	@Test
	public void splashThenLoginScreen() throws Exception {
		Activity splash = launch().get();
		assertTrue(splash instanceof InitActivity);
		assertTrue(AppDriver.texts(splash.getWindow().getDecorView()).contains("正在初始化，请稍候..."));
		AppDriver.runFor(1000);
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
		FreedomLoginActivity login = AppDriver.awaitNext(FreedomLoginActivity.class, 3000);
		assertTrue(splash.isFinishing());
		assertTrue(AppDriver.texts(login.getWindow().getDecorView()).contains("司机登录"));
	}

	@Test
	public void storedLoginStartsTheServiceWhichOpensTheMap() throws Exception {
		// An earlier run: the splash, then the driver logs in; then the app's process goes away.
		launch();
		AppDriver.awaitNext(FreedomLoginActivity.class, 3000);
		AppDriver.logIn("浙AT1004", "13700001004", "5001").pause().stop().destroy();
		String id = backend.driverId("浙AT1004", "13700001004");
		AppDriver.waitFor("socket closed", () -> !backend.isOnline(id), 5000);
		shadowOf(AppDriver.app()).clearNextStartedActivities();
		while (shadowOf(AppDriver.app()).getNextStartedService() != null) {
			// started services of the earlier run
		}

		Activity splash = launch().get();
		assertTrue(splash.isFinishing());
		Intent started = shadowOf(AppDriver.app()).getNextStartedService();
		assertEquals(TaxiClientService.class.getName(), started.getComponent().getClassName());
		ServiceController<TaxiClientService> service = Robolectric.buildService(TaxiClientService.class, started).create();
		ActivityController<BaiduMapActivity> map = Robolectric.buildActivity(BaiduMapActivity.class,
				AppDriver.awaitIntent(BaiduMapActivity.class, 1000)).setup();
		AppDriver.waitFor("socket login", () -> backend.isOnline(id), 15000);
		assertFalse(map.get().isFinishing());
		map.pause().stop().destroy();
		service.destroy();
	}
}
