package net.quatenex.taxiclient2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.StandInBackend;

/** Drives the app in Robolectric the way a person does: the stand-in backend, the looper, screens. */
public final class AppDriver {

	private static StandInBackend backend;

	private AppDriver() {
	}

	/** The stand-in backend on 127.0.0.1, started once for the whole run. */
	public static synchronized StandInBackend backend() {
		if (backend == null) {
			backend = new StandInBackend();
			try {
				backend.start();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return backend;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs the main looper, as the device would, until the condition holds: each step lets 20 ms
	 * of real time pass for the app's threads and moves the looper's clock on as far.
	 */
	public static void waitFor(String what, BooleanSupplier condition, long millis) {
		for (long waited = 0;; waited += STEP) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (waited > millis) {
				throw new AssertionError("timed out waiting for " + what);
			}
			step();
		}
	}

	/** Runs the main looper for a while. */
	public static void runFor(long millis) {
		for (long waited = 0; waited < millis; waited += STEP) {
			step();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static final long STEP = 20;

	private static void step() {
		try {
			Thread.sleep(STEP);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
	}

	/** Creates, starts and resumes the activity that was last asked for with startActivity. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext(Class<T> expected) {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Waits until an activity of that class is asked for, then starts it. */
	public static <T extends Activity> T awaitNext(Class<T> expected, long millis) {
		final Intent[] seen = new Intent[1];
		waitFor(expected.getSimpleName(), () -> {
			Intent i;
			while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
				if (expected.getName().equals(i.getComponent().getClassName())) {
					seen[0] = i;
					return true;
				}
			}
			return false;
		}, millis);
		return Robolectric.buildActivity(expected, seen[0]).setup().get();
	}

	/**
	 * Logs a driver in on the login screen and builds the map screen that it opens; returns the
	 * map's controller (destroy it at the end) once the dispatch socket has logged in.
	 */
	public static ActivityController<BaiduMapActivity> logIn(String plate, String phone, String password) {
		backend();
		FreedomLoginActivity a = Robolectric.buildActivity(FreedomLoginActivity.class).setup().get();
		type(a, R.id.plateNumber, plate);
		type(a, R.id.phone, phone);
		type(a, R.id.password, password);
		click(a, R.id.btnLogin);
		final Intent[] map = new Intent[1];
		waitFor("BaiduMapActivity", () -> {
			Intent i;
			while (map[0] == null && (i = shadowOf(app()).getNextStartedActivity()) != null) {
				map[0] = BaiduMapActivity.class.getName().equals(i.getComponent().getClassName()) ? i : null;
			}
			return map[0] != null;
		}, 10000);
		ActivityController<BaiduMapActivity> c = Robolectric.buildActivity(BaiduMapActivity.class, map[0]).setup();
		String id = backend().driverId(plate, phone);
		waitFor("socket login", () -> backend().isOnline(id) && !c.get().isFinishing(), 15000);
		runFor(300);
		return c;
	}

	/**
	 * Builds the activity of that class that `from` started for a result, lets `act` work it, and hands
	 * the result that it finished with back to `from`.
	 */
	public static <T extends Activity> void forResult(Activity from, Class<T> expected, Consumer<T> act) {
		ShadowActivity.IntentForResult r;
		do {
			r = shadowOf(from).getNextStartedActivityForResult();
		} while (r != null && !expected.getName().equals(r.intent.getComponent().getClassName()));
		if (r == null) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start");
		}
		T t = Robolectric.buildActivity(expected, r.intent).setup().get();
		act.accept(t);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(from).receiveResult(r.intent, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until an activity of that class is asked for and returns the intent, for a test that
	 * builds the activity itself to drive its lifecycle (e.g. destroy it once it finishes).
	 */
	public static Intent awaitIntent(Class<? extends Activity> expected, long millis) {
		final Intent[] seen = new Intent[1];
		waitFor(expected.getSimpleName(), () -> {
			Intent i;
			while (seen[0] == null && (i = shadowOf(app()).getNextStartedActivity()) != null) {
				seen[0] = i.getComponent() != null && expected.getName().equals(i.getComponent().getClassName()) ? i : null;
			}
			return seen[0] != null;
		}, millis);
		return seen[0];
	}

	/** The texts of the visible text views below a view. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** The texts of the dialog shown last, or "" when none shows. */
	public static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing() || d.getWindow() == null) {
			return "";
		}
		return String.join("\n", texts(d.getWindow().getDecorView()));
	}

	public static String toastText() {
		CharSequence t = ShadowToast.getTextOfLatestToast();
		return t == null ? "" : t.toString();
	}

	/** Types into a text field. */
	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The texts of each row that a list shows (none while it is hidden). */
	public static List<List<String>> rows(ListView list) {
		List<List<String>> out = new ArrayList<List<String>>();
		if (list.isShown()) {
			for (int i = 0; i < list.getChildCount(); i++) {
				out.add(texts(list.getChildAt(i)));
			}
		}
		return out;
	}

	/** Clicks the visible view showing this text in the dialog shown last. */
	public static void clickInDialog(String text) {
		ArrayList<View> found = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text,
				View.FIND_VIEWS_WITH_TEXT);
		for (View b : found) {
			if (b.isShown() && ((TextView) b).getText().toString().equals(text)) {
				b.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no \"" + text + "\" in the dialog: " + dialogText());
	}

	/** The parameters of the last request that the stand-in backend got under that name. */
	public static java.util.Map<String, String> lastRequest(String name) {
		List<java.util.Map<String, String>> all = backend().requests(name);
		return all.get(all.size() - 1);
	}
}
