package net.quatenex.taxiclient2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
}
