package net.quatenex.taxiclient2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.StandInBackend;

import net.quatenex.taxiclient2.socket.TaxiClient;
import net.quatenex.taxiclient2.util.TaxiClientHttpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The token from the login server logs the driver in on the dispatch side. */
@RunWith(RobolectricTestRunner.class)
public class BackendLoginTest {

	@Test
	public void freedomLoginTokenLogsTheSocketIn() throws Exception {
		StandInBackend b = AppDriver.backend();
		FreedomLoginActivity a = Robolectric.buildActivity(FreedomLoginActivity.class).setup().get();
		JSONObject reply = new JSONObject(
				TaxiClientHttpUtils.freedomLogin(a, "浙AT1003", "13700001003", "5000"));
		assertEquals("yes", reply.getString("isSuccess"));
		String driverId = reply.getString("driverId");
		assertEquals(b.driverId("浙AT1003", "13700001003"), driverId);
		String[] server = reply.getString("taxiServerId").split(":");

		TaxiClient client = TaxiClient.getInstance();
		client.init("taxiServer", server[0], Integer.parseInt(server[1]), driverId,
				reply.getInt("taxiId"), reply.getString("token"), true, "13700001003");
		try {
			assertTrue(client.connect());
			AppDriver.waitFor("the driver online", () -> b.isOnline(driverId), 10000);
		} finally {
			client.finish();
		}
		AppDriver.waitFor("the driver offline", () -> !b.isOnline(driverId), 10000);
	}
}
