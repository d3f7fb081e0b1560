package net.quatenex.taxiclient2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.StandInBackend;
import net.quatenex.taxiclient2.model.PreferenceModel;
import net.quatenex.taxiclient2.socket.TaxiClient;

/** Logging out from the menu, Back on the login screen, About. */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {

	private final StandInBackend backend = AppDriver.backend();

	@After
	public void closeSocket() {
		TaxiClient.getInstance().finish();
	}

	@Test
	public void logsOutFromTheMenuThenBackEndsTheApp() {
		ActivityController<BaiduMapActivity> map = AppDriver.logIn("浙AT1004", "13700001004", "5001");
		String id = backend.driverId("浙AT1004", "13700001004");
		String token = new PreferenceModel(AppDriver.app()).getLoginedUserInPreference().getSocketLoginInfo().getToken();
		AppDriver.click(map.get(), R.id.btnStart);
		AppDriver.forResult(map.get(), MenuStartActivity.class, menu -> {
			AppDriver.click(menu, R.id.btnExit);
			assertTrue(AppDriver.dialogText(), AppDriver.dialogText().contains("确定要退出登录？"));
			ShadowDialog.getLatestDialog().findViewById(R.id.btnLeft).performClick();
		});
		FreedomLoginActivity login = AppDriver.awaitNext(FreedomLoginActivity.class, 3000);
		assertTrue(map.get().isFinishing());
		map.pause().stop().destroy();
		AppDriver.waitFor("logout.htm", () -> backend.requests("logout").stream().anyMatch(p -> token.equals(p.get("id"))), 5000);
		AppDriver.waitFor("socket closed", () -> !backend.isOnline(id), 5000);
		assertEquals(TaxiClientService.class.getName(),
				shadowOf(AppDriver.app()).getNextStoppedService().getComponent().getClassName());
		assertNull(new PreferenceModel(AppDriver.app()).getLoginedUserInPreference());

		// Back on the login screen ends the app: screens finish, then System.exit(0).
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			login.onBackPressed();
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(login.isFinishing());
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		FreedomLoginActivity login = Robolectric.buildActivity(FreedomLoginActivity.class).setup().get();
		shadowOf(login).clickMenuItem(2);
		String version = AppDriver.app().getPackageManager().getPackageInfo(AppDriver.app().getPackageName(), 0).versionName;
		assertTrue(AppDriver.dialogText(), AppDriver.dialogText().startsWith("关于\n欢迎使用易叫车\n版本号：" + version + "\n"));
	}
}
