package net.quatenex.taxiclient2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StandInBackend;

/** The forgotten password, from the login screen with the plate filled in. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordJobTest {

	private final StandInBackend backend = AppDriver.backend();

	private ForgetFirstActivity openFromLogin(String plate) {
		FreedomLoginActivity login = Robolectric.buildActivity(FreedomLoginActivity.class).setup().get();
		AppDriver.type(login, R.id.plateNumber, plate);
		AppDriver.click(login, R.id.btnForget);
		ForgetFirstActivity a = AppDriver.startNext(ForgetFirstActivity.class);
		assertEquals(plate, ((TextView) a.findViewById(R.id.plateNumber)).getText().toString());
		return a;
	}

	@Test
	public void passwordIsTexted() {
		ForgetFirstActivity a = openFromLogin("浙AT1004");
		AppDriver.type(a, R.id.phoneNumber, "13700001004");
		AppDriver.click(a, R.id.btnGetCode);
		AppDriver.waitFor("message", () -> AppDriver.dialogText().equals("提示\n密码已通过短信发送到您的手机\n确定"), 10000);
		Map<String, String> sent = AppDriver.lastRequest("findBackPassword");
		assertEquals("浙AT1004", sent.get("plateNumber"));
		assertEquals("13700001004", sent.get("phoneNumber"));
		assertTrue(backend.lastText("13700001004").endsWith("登录密码是5001"));
	}

	@Test
	public void unknownPhoneFails() {
		ForgetFirstActivity a = openFromLogin("浙AT1004");
		AppDriver.type(a, R.id.phoneNumber, "13700009999");
		AppDriver.click(a, R.id.btnGetCode);
		AppDriver.waitFor("failure", () -> AppDriver.dialogText().equals("获取密码失败\n车牌号与手机号不匹配\n确定"), 10000);
		assertEquals(0, backend.texts("13700009999").size());
	}

	@Test
	public void inputChecksSendNothing() {
		int sent = backend.requests("findBackPassword").size();
		String[][] cases = { { "", "13700001004", "请输入车牌号" }, { "浙AT100", "13700001004", "车牌号格式不正确" },
				{ "浙AT1004", "", "请输入手机号" }, { "浙AT1004", "1370000100x", "手机号格式不正确" } };
		for (String[] c : cases) {
			ForgetFirstActivity a = openFromLogin(c[0]);
			AppDriver.type(a, R.id.phoneNumber, c[1]);
			AppDriver.click(a, R.id.btnGetCode);
			assertEquals(c[2], AppDriver.toastText());
		}
		AppDriver.runFor(200);
		assertEquals(sent, backend.requests("findBackPassword").size());
	}
}
