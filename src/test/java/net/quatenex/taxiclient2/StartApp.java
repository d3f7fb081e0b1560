package net.quatenex.taxiclient2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: brings up the stand-in backend, has Robolectric create TaxiApplication and launch the
 * manifest's launcher activity, runs the main looper past the splash, writes a PNG of the screen it
 * reaches (target/start/screen.png) and prints that screen's texts. It asserts nothing; run it with
 * {@code mvn -B test -Dtest=StartApp} (the test command leaves it out by its name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver.backend();
		Intent launch = AppDriver.app().getPackageManager()
				.getLaunchIntentForPackage(AppDriver.app().getPackageName());
		Activity screen = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		AppDriver.runFor(2500);
		Intent next;
		while ((next = shadowOf(AppDriver.app()).getNextStartedActivity()) != null) {
			screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			AppDriver.runFor(1000);
		}
		View root = screen.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start/screen.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + screen.getClass().getSimpleName() + " (" + png + ")");
		for (String text : AppDriver.texts(root)) {
			System.out.println("  " + text);
		}
	}
}
