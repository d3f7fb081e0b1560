package net.quatenex.taxiclient2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import backend.StandInBackend;
import net.quatenex.taxiclient2.dto.RegisterDto;
import net.quatenex.taxiclient2.socket.TaxiClient;

/** Registering (plate and phone, the texted code, name and licence picture). */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

	private final StandInBackend backend = AppDriver.backend();

	@After
	public void closeSocket() {
		TaxiClient.getInstance().finish();
	}

	@Test
	public void registersAndLogsInWithTheTextedPassword() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String plate = "浙AT2001";
		String phone = "13600002001";
		FreedomLoginActivity login = Robolectric.buildActivity(FreedomLoginActivity.class).setup().get();
		AppDriver.click(login, R.id.btnRegister);
		RegisterActivity first = AppDriver.startNext(RegisterActivity.class);
		AppDriver.type(first, R.id.plateNumber, plate);
		AppDriver.type(first, R.id.phoneNumber, phone);
		AppDriver.click(first, R.id.btnGetCode);

		RegisterVerifyCodeActivity second = AppDriver.awaitNext(RegisterVerifyCodeActivity.class, 10000);
		String code = backend.lastText(phone).replaceAll("\\D", "");
		AppDriver.type(second, R.id.verifyCode, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
		AppDriver.click(second, R.id.btnRegister);
		AppDriver.waitFor("wrong code", () -> AppDriver.dialogText().equals("校验失败\n验证码错误\n确定"), 10000);
		AppDriver.type(second, R.id.verifyCode, code);
		AppDriver.click(second, R.id.btnRegister);

		RegisterFinalActivity last = AppDriver.awaitNext(RegisterFinalActivity.class, 10000);
		AppDriver.type(last, R.id.name, "黄师傅");
		AppDriver.click(last, R.id.image);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick(); // 从相册选择
		ShadowActivity.IntentForResult pick = shadowOf(last).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picture = File.createTempFile("licence", ".png");
		ImageIO.write(new BufferedImage(1400, 1000, BufferedImage.TYPE_INT_RGB), "png", picture);
		shadowOf(last).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		AppDriver.click(last, R.id.btnRegister);

		AppDriver.waitFor("success", () -> AppDriver.dialogText().startsWith("注册成功"), 10000);
		assertEquals("注册成功\n注册成功，密码已通过短信发送到" + phone + "\n确定", AppDriver.dialogText());
		Map<String, String> sent = AppDriver.lastRequest("freedomRegister");
		assertEquals(plate, sent.get("plateNumber"));
		assertEquals(phone, sent.get("phoneNumber"));
		assertEquals("黄师傅", sent.get("name"));
		assertEquals(code, sent.get("verifyCode"));
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(sent.get("image").getBytes(StandardCharsets.ISO_8859_1)));
		assertEquals(700, image.getWidth());
		assertEquals(500, image.getHeight());
		assertNotNull(backend.driverId(plate, phone));

		ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
		assertTrue(last.isFinishing());
		String password = backend.lastText(phone).replaceAll(".*密码是", "");
		AppDriver.type(login, R.id.plateNumber, plate);
		AppDriver.type(login, R.id.phone, phone);
		AppDriver.type(login, R.id.password, password);
		AppDriver.click(login, R.id.btnLogin);
		LoginJobTest.awaitMap(backend, plate, phone).pause().stop().destroy();
	}

	@Test
	public void inputChecksSendNothing() {
		int sent = backend.requests("sendVerifyCode").size() + backend.requests("verifyVerifyCode").size()
				+ backend.requests("freedomRegister").size();
		String[][] cases = { { "", "13600002002", "请输入车牌号" }, { "浙AT200", "13600002002", "车牌号格式不正确" },
				{ "浙AT2002", "", "请输入手机号" }, { "浙AT2002", "1360000200x", "手机号格式不正确" } };
		for (String[] c : cases) {
			RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
			AppDriver.type(a, R.id.plateNumber, c[0]);
			AppDriver.type(a, R.id.phoneNumber, c[1]);
			AppDriver.click(a, R.id.btnGetCode);
			assertEquals(c[2], AppDriver.toastText());
		}
		RegisterDto dto = new RegisterDto();
		dto.setPlateNumber("浙AT2002");
		dto.setPhoneNumber("13600002002");
		dto.setVerifyCode("123456");
		Intent intent = new Intent().putExtra(RegisterActivity.PARAM_REGISTER_DTO, dto);
		RegisterVerifyCodeActivity code = Robolectric.buildActivity(RegisterVerifyCodeActivity.class, intent).setup().get();
		AppDriver.click(code, R.id.btnRegister);
		assertEquals("提示\n请输入验证码\n确定", AppDriver.dialogText());
		RegisterFinalActivity last = Robolectric.buildActivity(RegisterFinalActivity.class, intent).setup().get();
		AppDriver.click(last, R.id.btnRegister);
		assertEquals("请输入姓名", AppDriver.toastText());
		AppDriver.type(last, R.id.name, "黄师傅");
		AppDriver.click(last, R.id.btnRegister);
		assertEquals("请选择您的服务资格证图片", AppDriver.toastText());
		AppDriver.runFor(200);
		assertEquals(sent, backend.requests("sendVerifyCode").size() + backend.requests("verifyVerifyCode").size()
				+ backend.requests("freedomRegister").size());
	}
}
