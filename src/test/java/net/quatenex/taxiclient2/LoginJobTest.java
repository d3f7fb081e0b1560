package net.quatenex.taxiclient2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.StandInBackend;
import net.quatenex.taxiclient2.entity.LoginStateEnum;
import net.quatenex.taxiclient2.entity.LoginUser;
import net.quatenex.taxiclient2.model.PreferenceModel;
import net.quatenex.taxiclient2.socket.TaxiClient;
import net.quatenex.taxiclient2.util.SecurityUtils;

/** Logging in on FreedomLoginActivity, its input checks, a new phone. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

	private final StandInBackend backend = AppDriver.backend();

	/** Closes the socket a failed test may have left open (TaxiClient is static). */
	@After
	public void closeSocket() {
		TaxiClient.getInstance().finish();
	}

	private FreedomLoginActivity fill(String plate, String phone, String password) {
		FreedomLoginActivity a = Robolectric.buildActivity(FreedomLoginActivity.class).setup().get();
		AppDriver.type(a, R.id.plateNumber, plate);
		AppDriver.type(a, R.id.phone, phone);
		AppDriver.type(a, R.id.password, password);
		return a;
	}

	/** The map screen the login opened, once its socket is logged in; the login is checked. */
	static ActivityController<BaiduMapActivity> awaitMap(StandInBackend backend, String plate, String phone) {
		ActivityController<BaiduMapActivity> map = Robolectric.buildActivity(BaiduMapActivity.class,
				AppDriver.awaitIntent(BaiduMapActivity.class, 10000)).setup();
		String id = backend.driverId(plate, phone);
		AppDriver.waitFor("socket login", () -> backend.isOnline(id) && TaxiClient.getInstance().isLogined(), 15000);
		LoginUser stored = new PreferenceModel(AppDriver.app()).getLoginedUserInPreference();
		assertEquals(plate, stored.getPlateNumber());
		assertEquals(phone, stored.getPhone());
		assertEquals(LoginStateEnum.ON_DUTY, stored.getState());
		assertEquals(id, stored.getSocketLoginInfo().getDriverId());
		assertTrue(TaxiClient.getInstance().getToken().length() > 0);
		return map;
	}

	@Test
	public void logsIn() {
		FreedomLoginActivity a = fill("浙at1001", "13900001001", "1234");
		AppDriver.click(a, R.id.btnLogin);
		ActivityController<BaiduMapActivity> map = awaitMap(backend, "浙AT1001", "13900001001");
		Map<String, String> sent = AppDriver.lastRequest("freedomLogin");
		assertEquals("浙AT1001", sent.get("plateNumber"));
		assertEquals("13900001001", sent.get("phoneNumber"));
		assertEquals(SecurityUtils.encodeByMD5("1234"), sent.get("password"));
		assertTrue(a.isFinishing());
		assertTrue(AppDriver.texts(map.get().getWindow().getDecorView()).contains("上班中"));
		map.pause().stop().destroy();
	}

	@Test
	public void wrongPasswordShowsTheServersError() {
		FreedomLoginActivity a = fill("浙AT1001", "13900001001", "4321");
		AppDriver.click(a, R.id.btnLogin);
		AppDriver.waitFor("alert", () -> AppDriver.dialogText().startsWith("登录失败"), 10000);
		assertEquals("登录失败\n密码错误\n确定", AppDriver.dialogText());
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
		assertNull(new PreferenceModel(a).getLoginedUserInPreference());
	}

	@Test
	public void inputChecksSendNothing() {
		int sent = backend.requests("freedomLogin").size();
		String[][] cases = {
				{ "", "13900001001", "1234", "提示\n请输入车牌号" },
				{ "浙AT100", "13900001001", "1234", "提示\n车牌号格式不正确" },
				{ "浙AT1001", "", "1234", "提示\n请输入手机号" },
				{ "浙AT1001", "1390000100", "1234", "提示\n手机号格式不正确" },
				{ "浙AT1001", "13900001001", "", "提示\n请输入密码" },
				{ "京AT1001", "13900001001", "1234", "登录失败\n该车牌号所在地尚未开通易叫车服务，敬请期待..." } };
		for (String[] c : cases) {
			FreedomLoginActivity a = fill(c[0], c[1], c[2]);
			AppDriver.click(a, R.id.btnLogin);
			AppDriver.waitFor(c[3], () -> AppDriver.dialogText().equals(c[3] + "\n确定"), 5000);
		}
		assertEquals(sent, backend.requests("freedomLogin").size());
	}

	@Test
	public void newPhoneLogsInWithTheTextedCode() {
		String phone = "13900001077";
		FreedomLoginActivity a = fill("浙AT1001", phone, "1234");
		AppDriver.click(a, R.id.btnLogin);
		View panel = a.findViewById(R.id.verifyLayout);
		AppDriver.waitFor("verification panel", () -> panel.getVisibility() == View.VISIBLE, 10000);
		AppDriver.click(a, R.id.btnConfirmVerify);
		assertEquals("请输入验证码", AppDriver.toastText());

		String code = backend.lastText(phone).replaceAll("\\D", "");
		AppDriver.type(a, R.id.verifyCode, code);
		AppDriver.click(a, R.id.btnConfirmVerify);
		ActivityController<BaiduMapActivity> map = awaitMap(backend, "浙AT1001", phone);
		Map<String, String> sent = AppDriver.lastRequest("addFreedomDriver");
		assertEquals("浙AT1001", sent.get("plateNumber"));
		assertEquals(phone, sent.get("phoneNumber"));
		assertEquals(code, sent.get("verifyCode"));
		map.pause().stop().destroy();
	}
}
