package net.quatenex.taxiclient2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 7: the operation guide and the web help page, both opened from the menu. */
@RunWith(RobolectricTestRunner.class)
public class GuideAndHelpJobTest {

	@Test
	public void guidePagesOpenAndClose() {
		MenuStartActivity menu = Robolectric.buildActivity(MenuStartActivity.class).setup().get();
		AppDriver.click(menu, R.id.btnZhiNan);
		ZhiNanActivity guide = AppDriver.startNext(ZhiNanActivity.class);
		int[] buttons = { R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4 };
		for (int id : buttons) {
			String title = ((TextView) guide.findViewById(id)).getText().toString();
			AppDriver.click(guide, id);
			DescActivity page = AppDriver.startNext(DescActivity.class);
			assertTrue(title, AppDriver.texts(page.getWindow().getDecorView()).contains(title));
			AppDriver.click(page, R.id.btnBack);
			assertTrue(page.isFinishing());
		}
		AppDriver.click(guide, R.id.btnBack);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void helpPageLoadsAndItsPhoneChoicesAct() {
		MenuStartActivity menu = Robolectric.buildActivity(MenuStartActivity.class).setup().get();
		AppDriver.click(menu, R.id.btn4);
		BrowserActivity browser = AppDriver.startNext(BrowserActivity.class);
		WebView web = (WebView) browser.findViewById(R.id.webView);
		assertEquals("http://www.taxi-help.example/driverhelp.htm", shadowOf(web).getLastLoadedUrl());

		// The page's script calls the "_Phone" bridge to offer a number.
		BrowserActivity bridge = (BrowserActivity) shadowOf(web).getJavascriptInterface("_Phone");
		bridge.showPhoneDialog("13600001234");
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("拨打电话", options.getListView().getAdapter().getItem(0));
		shadowOf(options).clickOnItem(0);
		Intent call = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13600001234", call.getDataString());

		bridge.showPhoneDialog("13600001234");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent sms = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13600001234", sms.getDataString());

		AppDriver.click(browser, R.id.btnBack);
		assertTrue(browser.isFinishing());
	}
}
