package net.quatenex.taxiclient2;

import static net.quatenex.taxiclient2.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.quatenex.taxiclient2.util.HttpUtils;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.StandInBackend;

/** Account: the driver changes the name and the password from the menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

	private static final String PLATE = "浙AT1010";
	private static final String PHONE = "13700001010";

	private ActivityController<BaiduMapActivity> map;

	@After
	public void closeMap() {
		if (map != null) {
			map.pause().stop().destroy();
		}
	}

	@Test
	public void changeName() throws Exception {
		StandInBackend b = backend();
		map = logIn(PLATE, PHONE, "5007");
		click(map.get(), R.id.btnStart);
		MenuStartActivity menu = awaitNext(MenuStartActivity.class, 5000);
		click(menu, R.id.btn1);
		ModifyNameActivity name = awaitNext(ModifyNameActivity.class, 5000);
		assertEquals("陈师傅", text(name, R.id.name));
		int sent = b.requests("modifyDriverName").size();
		try {
			type(name, R.id.name, "");
			assertEquals("请输入姓名", toastAfter(() -> click(name, R.id.btnConfirm)));
			assertEquals(sent, b.requests("modifyDriverName").size());

			type(name, R.id.name, "陈大师");
			click(name, R.id.btnConfirm);
			waitFor("the name sent", name::isFinishing, 8000);
			assertEquals("姓名修改成功", toastText());
			assertEquals(Map.of("id", b.driverId(PLATE, PHONE), "name", "陈大师"), b.requests("modifyDriverName").get(sent));
			click(menu, R.id.btn1);
			assertEquals("陈大师", text(awaitNext(ModifyNameActivity.class, 5000), R.id.name));
		} finally {
			post("modifyDriverName", Map.of("id", b.driverId(PLATE, PHONE), "name", "陈师傅"));
		}
	}

	@Test
	public void changePasswordThenLogInWithIt() throws Exception {
		StandInBackend b = backend();
		map = logIn(PLATE, PHONE, "5007");
		BaiduMapActivity m = map.get();
		int logouts = b.requests("logout").size();
		click(m, R.id.btnStart);
		try {
			forResult(m, MenuStartActivity.class, menu -> {
				click(menu, R.id.btnChgPwd);
				forResult(menu, SetPassword1Activity.class, pwd -> {
					assertEquals("请输入原密码", toastAfter(() -> click(pwd, R.id.btnChgPwd)));
					type(pwd, R.id.password, "5007");
					assertEquals("请输入新密码", toastAfter(() -> click(pwd, R.id.btnChgPwd)));
					type(pwd, R.id.newPassword, "6107");
					click(pwd, R.id.btnChgPwd);
					waitFor("the success message", () -> dialogText().contains("密码修改成功，请重新登录"), 8000);
					ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
				});
			});
			List<Map<String, String>> sent = b.requests("modifyPassword");
			Map<String, String> p = sent.get(sent.size() - 1);
			assertEquals("1010", p.get("id"));
			assertEquals("5007", p.get("oldPassword"));
			assertEquals("6107", p.get("password"));
			assertEquals(DigestUtils.md5Hex("1010" + "5007" + "6107" + m.getString(R.string.login_server_web_key)),
					p.get("verifyCode"));

			// Logged out: the map closes for the login screen and the old session ends.
			assertTrue(m.isFinishing());
			awaitIntent(FreedomLoginActivity.class, 2000);
			waitFor("the logout", () -> b.requests("logout").size() > logouts, 5000);
			map.pause().stop().destroy();
			map = logIn(PLATE, PHONE, "6107");
			assertTrue(b.isOnline(b.driverId(PLATE, PHONE)));
		} finally {
			post("modifyPassword", Map.of("id", "1010", "oldPassword", "6107", "password", "5007"));
		}
	}

	/** The text of the toast that the action shows. */
	private static String toastAfter(Runnable action) {
		int shown = ShadowToast.shownToastCount();
		action.run();
		waitFor("a toast", () -> ShadowToast.shownToastCount() > shown, 2000);
		return toastText();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Puts the stand-in back as the other tests expect it. */
	private static void post(String action, Map<String, String> params) throws Exception {
		HttpUtils.requestURLPost(backend().getBaseUrl() + "/zjHZ/" + action + ".htm", params, null, 5000, 5000);
	}
}
