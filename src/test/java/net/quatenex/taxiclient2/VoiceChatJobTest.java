package net.quatenex.taxiclient2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.fenbeto.taxioncall.communication.entity.enums.CancelMatchReason;
import com.fenbeto.taxioncall.communication.entity.enums.Evaluation;
import com.fenbeto.taxioncall.communication.message.common.AudioTransferMessage;
import com.fenbeto.taxioncall.communication.message.common.resp.AudioTransferRespMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import net.quatenex.taxiclient2.entity.MatchMsgLog;
import net.quatenex.taxiclient2.model.MatchMsgLogModel;
import net.quatenex.taxiclient2.socket.TaxiClient;
import net.quatenex.taxiclient2.util.FileUtils;

/** Job 7: push-to-talk voice messages with the matched caller. */
@RunWith(RobolectricTestRunner.class)
public class VoiceChatJobTest {

	private MapSession s;

	@After
	public void logOut() {
		s.close();
	}

	@Test
	public void recordedAndReceivedVoiceIsStoredSentListedAndPlayed() throws Exception {
		AtomicInteger played = new AtomicInteger();
		ShadowMediaPlayer.setMediaInfoProvider((DataSource d) -> {
			played.incrementAndGet();
			return new ShadowMediaPlayer.MediaInfo(300, 0);
		});
		s = new MapSession("浙AT1008", "13700001008", "5005");
		String orderId = s.match("乘客丙", "13600001921");
		AppDriver.click(s.map, R.id.btnPlay);
		ChatActivity chat = AppDriver.awaitNext(ChatActivity.class, 5000);
		ListView list = (ListView) chat.findViewById(R.id.listView);

		// Press to talk, hold past the minimum time, release. The shadowed recorder writes no
		// audio, so the test writes the bytes the microphone would have given.
		View record = chat.findViewById(R.id.btnRecord);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		AppDriver.waitFor("recording", () -> recorder(chat) != null
				&& Shadow.<ShadowMediaRecorder>extract(recorder(chat)).getState() == ShadowMediaRecorder.STATE_RECORDING, 5000);
		byte[] mine = "AMR driver voice".getBytes(StandardCharsets.UTF_8);
		Files.write(new File(Shadow.<ShadowMediaRecorder>extract(recorder(chat)).getOutputPath()).toPath(), mine);
		AppDriver.runFor(1200);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 1200, MotionEvent.ACTION_UP, 0, 0, 0));
		AppDriver.waitFor("sent", () -> !s.backend.received(s.driverId, AudioTransferMessage.class).isEmpty(), 5000);
		AudioTransferMessage sent = s.backend.received(s.driverId, AudioTransferMessage.class).get(0);
		assertArrayEquals(mine, sent.getVoice());
		String appOrderId = sent.getOrderId();
		assertEquals(1, list.getAdapter().getCount());

		// The caller speaks: the voice is stored, acknowledged, listed and played.
		byte[] theirs = "AMR caller voice".getBytes(StandardCharsets.UTF_8);
		int before = played.get();
		s.backend.sendVoice(orderId, theirs);
		AppDriver.waitFor("listed", () -> list.getAdapter().getCount() == 2, 5000);
		AppDriver.waitFor("played", () -> played.get() > before, 5000);
		assertFalse(s.backend.received(s.driverId, AudioTransferRespMessage.class).isEmpty());
		List<MatchMsgLog> logs = new MatchMsgLogModel(chat).getMatchMsgLogs(appOrderId);
		assertEquals(2, logs.size());
		MatchMsgLog in = logs.get(logs.get(0).isOut() ? 1 : 0);
		assertFalse(in.isOut());
		assertArrayEquals(theirs, Files.readAllBytes(new File(FileUtils.getVoiceFileName(appOrderId, in.getContent())).toPath()));
		View row = list.getAdapter().getView(logs.indexOf(in), null, list);
		assertTrue(AppDriver.texts(row).contains("乘客丙"));

		// Played again from the list, once the first playing has ended.
		AppDriver.runFor(500);
		int again = played.get();
		row.findViewById(R.id.r1).performClick();
		AppDriver.waitFor("played again", () -> played.get() > again, 5000);
	}

	/** A release stops the recording even when the match ended while the button was held. */
	@Test
	public void releaseAfterTheMatchEndedStopsTheRecording() {
		s = new MapSession("浙AT1008", "13700001008", "5005");
		String orderId = s.match("乘客丁", "13600001922");
		AppDriver.click(s.map, R.id.btnPlay);
		ChatActivity chat = AppDriver.awaitNext(ChatActivity.class, 5000);
		Button record = (Button) chat.findViewById(R.id.btnRecord);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		AppDriver.waitFor("recording", () -> recorder(chat) != null
				&& Shadow.<ShadowMediaRecorder>extract(recorder(chat)).getState() == ShadowMediaRecorder.STATE_RECORDING, 5000);
		MediaRecorder held = recorder(chat);

		s.backend.endMatch(orderId, CancelMatchReason.CALLER_CONFIRM, Evaluation.SATISFIED);
		AppDriver.waitFor("match over", () -> TaxiClient.getInstance().getMatchedCaller() == null, 10000);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 0, 0, 0));
		AppDriver.waitFor("stopped", () -> Shadow.<ShadowMediaRecorder>extract(held).getState() != ShadowMediaRecorder.STATE_RECORDING, 5000);
		assertEquals("按住说话", record.getText().toString());
	}

	private static MediaRecorder recorder(ChatActivity chat) {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(chat, "mediaRecorderModel"), "mediaRecorder");
	}
}
