package net.quatenex.taxiclient2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.quatenex.taxiclient2.common.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import backend.StandInBackend;

/** Job 6: check for an update from the menu (and silently at login); download the new package. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {

	private final StandInBackend backend = AppDriver.backend();
	private ActivityController<BaiduMapActivity> map;

	@After
	public void tearDown() {
		backend.setUpdate(0, "", false, new byte[0]);
		if (map != null) {
			map.pause().stop().destroy();
			String id = backend.driverId("浙AT1012", "13700001012");
			AppDriver.waitFor("offline", () -> !backend.isOnline(id), 10000);
		}
	}

	@Test
	public void menuSaysLatestThenDownloadsTheNewerPackage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		map = AppDriver.logIn("浙AT1012", "13700001012", "5009");
		BaiduMapActivity m = map.get();

		backend.setUpdate(15, "", false, new byte[0]);
		int asked = backend.requests("checkUpdate").size();
		checkFromMenu(m);
		AppDriver.waitFor("no-update toast", () -> AppDriver.toastText().contains("已经是最新版本了"), 8000);
		assertTrue(backend.requests("checkUpdate").size() > asked);

		byte[] apk = "新版本的安装包".getBytes(StandardCharsets.UTF_8);
		backend.setUpdate(16, "1. 抢单更快\n2. 修复语音", false, apk);
		checkFromMenu(m);
		AppDriver.waitFor("update dialog", () -> AppDriver.dialogText().contains("软件版本更新"), 8000);
		assertTrue(AppDriver.dialogText(), AppDriver.dialogText().contains("1. 抢单更快\n2. 修复语音"));
		assertTrue(AppDriver.dialogText().contains("以后再说"));

		new File(Constants.UPDATE_APK_PATH).getParentFile().mkdirs();
		AppDriver.clickInDialog("现在更新");
		File file = new File(Constants.UPDATE_APK_PATH + "taxiclient-16.apk");
		ShadowActivity.IntentForResult[] install = new ShadowActivity.IntentForResult[1];
		AppDriver.waitFor("install", () -> (install[0] = shadowOf(m).getNextStartedActivityForResult()) != null, 8000);
		assertEquals(Intent.ACTION_VIEW, install[0].intent.getAction());
		assertEquals("file://" + file, install[0].intent.getDataString());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	/** The login screen checks silently; a forced update has no "later"; "later" closes it. */
	@Test
	public void loginScreenOffersTheUpdate() {
		backend.setUpdate(16, "必须更新", true, new byte[0]);
		Robolectric.buildActivity(FreedomLoginActivity.class).setup();
		AppDriver.waitFor("update dialog", () -> AppDriver.dialogText().contains("必须更新"), 8000);
		assertFalse(AppDriver.dialogText().contains("以后再说"));

		backend.setUpdate(16, "建议更新", false, new byte[0]);
		Robolectric.buildActivity(FreedomLoginActivity.class).setup();
		AppDriver.waitFor("update dialog", () -> AppDriver.dialogText().contains("建议更新"), 8000);
		AppDriver.clickInDialog("以后再说");
		assertEquals("", AppDriver.dialogText());
	}

	private void checkFromMenu(BaiduMapActivity m) {
		AppDriver.click(m, R.id.btnStart);
		AppDriver.forResult(m, MenuStartActivity.class, menu -> AppDriver.click(menu, R.id.btn10));
	}
}
