package net.quatenex.taxiclient2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.fenbeto.taxioncall.communication.entity.common.ImmediatelyOrder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.taxiclient2.common.InjectView;
import net.quatenex.taxiclient2.dto.RegisterDto;
import net.quatenex.taxiclient2.entity.LoginStateEnum;
import net.quatenex.taxiclient2.entity.LoginUser;
import net.quatenex.taxiclient2.entity.SocketLoginInfo;
import net.quatenex.taxiclient2.entity.SyncCaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Every activity of the manifest opens, with the extras its callers pass, and finds the views it
 * looks up; the boot receiver of the manifest starts the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void everyActivityOpensAndFindsItsViews() throws Exception {
		AppDriver.backend();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TaxiApplication app = (TaxiApplication) AppDriver.app();
		// A driver who logged in and went off duty: the screens behind the login open without a
		// socket session.
		LoginUser user = new LoginUser();
		user.setId("1003");
		user.setTaxiId(1003);
		user.setPhone("13700001003");
		user.setPlateNumber("浙AT1003");
		user.setUsername("赵师傅");
		user.setReferencePhone("13800000001");
		user.setState(LoginStateEnum.OFFLINE);
		user.setSocketLoginInfo(new SocketLoginInfo("13700001003", "taxiServer", "127.0.0.1",
				18081, "0a1b2c3d4e5f60718293a4b5c6d7e804", 1003, "none", "浙AT1003", "赵师傅",
				"13800000001", "5000"));

		ActivityInfo[] activities = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities;
		List<String> faults = new ArrayList<String>();
		for (ActivityInfo info : activities) {
			Class<? extends Activity> c = Class.forName(info.name).asSubclass(Activity.class);
			// InitActivity drops the login on an app version's first start.
			app.setLoginedUser(user);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(c,
					intentFor(c));
			try {
				Activity a = controller.setup().get();
				for (Field f : c.getDeclaredFields()) {
					if (f.isAnnotationPresent(InjectView.class)) {
						f.setAccessible(true);
						if (f.get(a) == null) {
							faults.add(c.getSimpleName() + "." + f.getName());
						}
					}
				}
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				faults.add(c.getSimpleName() + ": " + e);
			}
		}
		assertEquals(new ArrayList<String>(), faults);
	}

	@Test
	public void bootStartsInitActivity() {
		AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppDriver.runFor(0);
		Intent started = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(InitActivity.class.getName(), started.getComponent().getClassName());
	}

	/** The intent each screen's caller builds (screens.md §1.3). */
	private static Intent intentFor(Class<? extends Activity> c) {
		Intent i = new Intent(AppDriver.app(), c);
		if (c == OrderDetailActivity.class) {
			ImmediatelyOrder order = new ImmediatelyOrder();
			order.setCallerId("c1");
			order.setOrderId("o1");
			i.putExtra("caller", new SyncCaller(order));
		} else if (c == ChatActivity.class) {
			i.putExtra(ChatActivity.PARAM_ORDER_ID, "o1");
		} else if (c == EvaluateActivity.class) {
			i.putExtra(EvaluateActivity.PARAM_ORDER_ID, "o1");
			i.putExtra(EvaluateActivity.PARAM_CALLER_ID, "c1");
			i.putExtra(EvaluateActivity.PARAM_EVALUATE_TYPE, 1);
			i.putExtra(EvaluateActivity.PARAM_CALLER_WEB_ID, "w1");
			i.putExtra(EvaluateActivity.PARAM_STR, "");
		} else if (c == Evaluate4HistoryActivity.class) {
			i.putExtra(Evaluate4HistoryActivity.PARAM_ORDER_ID, "o1");
			i.putExtra(Evaluate4HistoryActivity.PARAM_EVALUATE_TYPE, 3);
		} else if (c == OfflineMapActivity.class) {
			i.putExtra(OfflineMapActivity.PARAM_DOWNLOAD, false);
		} else if (c == RecommendsViewActivity.class) {
			i.putExtra(RecommendsViewActivity.PARAM_SHOW_CALLER, true);
		} else if (c == DescActivity.class) {
			i.putExtra(DescActivity.CONTENT_VIEW, R.layout.zhinan1);
		} else if (c == ForgetFirstActivity.class || c == RegisterVerifyCodeActivity.class
				|| c == RegisterFinalActivity.class) {
			RegisterDto dto = new RegisterDto();
			dto.setPlateNumber("浙AT1003");
			dto.setPhoneNumber("13700001003");
			i.putExtra(c == ForgetFirstActivity.class ? ForgetFirstActivity.PARAM_FORGET_DTO
					: RegisterActivity.PARAM_REGISTER_DTO, dto);
		}
		return i;
	}
}
