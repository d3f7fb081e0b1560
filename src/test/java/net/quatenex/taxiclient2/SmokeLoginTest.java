package net.quatenex.taxiclient2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeLoginTest {
	@Test
	public void login() {
		backend.StandInBackend b = AppDriver.backend();
		FreedomLoginActivity a = Robolectric.buildActivity(FreedomLoginActivity.class).setup().get();
		AppDriver.type(a, R.id.plateNumber, "浙AT1002");
		AppDriver.type(a, R.id.phone, "13900001003");
		AppDriver.type(a, R.id.password, "5678");
		AppDriver.click(a, R.id.btnLogin);
		BaiduMapActivity m = AppDriver.awaitNext(BaiduMapActivity.class, 10000);
		String id = b.driverId("浙AT1002", "13900001003");
		AppDriver.waitFor("online", () -> b.isOnline(id), 15000);
		AppDriver.runFor(2000);
		System.out.println("TEXTS " + AppDriver.texts(m.getWindow().getDecorView()));
		System.out.println("DIALOG " + AppDriver.dialogText() + " TOAST " + AppDriver.toastText());
	}
}
