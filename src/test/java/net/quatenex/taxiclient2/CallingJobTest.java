package net.quatenex.taxiclient2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: calling the matched passenger from the map, and the hotline from the menu. */
@RunWith(RobolectricTestRunner.class)
public class CallingJobTest {

	private MapSession s;

	@After
	public void logOut() {
		s.close();
	}

	@Test
	public void phoneButtonsDialThePassengerAndTheHotline() {
		s = new MapSession("浙AT1002", "13900001003", "5678");
		s.match("呼叫乘客", "13600001010");
		s.map.findViewById(R.id.layoutRight).findViewById(R.id.cBtnCall).performClick();
		Intent call = shadowOf(s.map).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13600001010", call.getDataString());

		AppDriver.click(s.map, R.id.btnStart);
		AppDriver.forResult(s.map, MenuStartActivity.class, menu -> {
			AppDriver.click(menu, R.id.btn3);
			assertTrue(AppDriver.dialogText().contains("您要拨打易叫车的客服电话吗？"));
			AppDriver.clickInDialog("拨打");
			Intent hotline = shadowOf(menu).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, hotline.getAction());
			assertEquals("tel:4000000000", hotline.getDataString());
		});
	}
}
