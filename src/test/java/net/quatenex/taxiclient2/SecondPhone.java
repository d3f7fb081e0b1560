package net.quatenex.taxiclient2;

import com.fenbeto.taxioncall.communication.ToccClient;
import com.fenbeto.taxioncall.communication.ToccClientHandler;
import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.entity.enums.OsType;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.message.common.ManualMessage;
import com.fenbeto.taxioncall.communication.message.common.PushMatchMessage;
import com.fenbeto.taxioncall.communication.util.UUIDUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import net.quatenex.taxiclient2.util.SecurityUtils;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.json.JSONObject;

/**
 * A competing driver's phone beside the app under test: it logs in over HTTP and the dispatch
 * socket with a plain ToccClient, on duty, and grabs calls as such a phone would.
 */
final class SecondPhone implements AutoCloseable {

	private final ToccClient client;
	private final int taxiId;

	SecondPhone(String plate, String phone, String password) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(AppDriver.backend().getBaseUrl() + "/zjHZ/freedomLogin.htm")
				.openConnection();
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(("plateNumber=" + URLEncoder.encode(plate, "UTF-8") + "&phoneNumber=" + phone + "&password="
					+ SecurityUtils.encodeByMD5(password)).getBytes(StandardCharsets.UTF_8));
		}
		JSONObject login = new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		String[] server = login.getString("taxiServerId").split(":");
		taxiId = login.getInt("taxiId");
		client = new ToccClient("taxiServer", server[0], Integer.parseInt(server[1]), login.getString("driverId"),
				login.getString("token"), new Quiet(), 1);
		client.setToken(login.getString("token"));
		IoBuffer ext = IoBuffer.allocate(16);
		ext.put(phone.getBytes(StandardCharsets.ISO_8859_1)).putInt(taxiId).put((byte) 1);
		client.setExtendedInformation(ext.array());
		if (!client.connect(false)) {
			throw new IllegalStateException("second phone not logged in");
		}
	}

	/** Grabs the call and returns the dispatch side's answer (matchStatus 1 won, 2 lost). */
	PushMatchMessage grab(String orderId) {
		ManualMessage m = new ManualMessage();
		m.setTaxiDeviceId(taxiId);
		m.setCallerId(UUIDUtils.createId());
		m.setCallerWebId("");
		m.setOsType(OsType.ANDROID);
		m.setCallType(CallType.NORMAL);
		m.setOrderId(orderId);
		return (PushMatchMessage) client.sendMessageAndGetOnce(UUIDUtils.createId(), m, 5);
	}

	@Override
	public void close() {
		client.dispose(true);
	}

	private static final class Quiet implements ToccClientHandler {
		@Override
		public void sessionClosed(IoSession session, int reason) {
		}

		@Override
		public void sessionLoginSuccess(IoSession session, boolean isReLogin) {
		}

		@Override
		public void messageResponsed(IoSession session, String userId, String sequenceId, AbstractMessage message) {
		}

		@Override
		public void receivedMessage(IoSession session, String userId, String sequenceId, AbstractMessage message) {
		}
	}
}
