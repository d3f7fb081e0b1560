package net.quatenex.taxiclient2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Receivers: the system's PACKAGE_REPLACED for this package relaunches the app. The test hands
 * the broadcast to the receivers the manifest registers for it, as the system does (Robolectric's
 * sendBroadcast drops the manifest filter's data scheme, so it matches no intent that has data).
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversJobTest {

	private static void deliver(Intent intent) {
		List<BroadcastReceiver> receivers = shadowOf(AppDriver.app()).getReceiversForIntent(intent);
		assertEquals(1, receivers.size());
		receivers.get(0).onReceive(AppDriver.app(), intent);
	}

	@Test
	public void packageReplacedRelaunchesTheApp() {
		deliver(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other")));
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());

		deliver(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + AppDriver.app().getPackageName())));
		InitActivity splash = AppDriver.startNext(InitActivity.class);
		AppDriver.awaitNext(FreedomLoginActivity.class, 3000);
		assertTrue(splash.isFinishing());
	}
}
