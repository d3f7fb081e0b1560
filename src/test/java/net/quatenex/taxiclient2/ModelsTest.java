package net.quatenex.taxiclient2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.entity.enums.CancelMatchReason;
import com.fenbeto.taxioncall.communication.entity.enums.Evaluation;
import com.fenbeto.taxioncall.communication.entity.enums.OsType;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.List;

import net.quatenex.taxiclient2.entity.MatchLog;
import net.quatenex.taxiclient2.entity.MatchMsgLog;
import net.quatenex.taxiclient2.entity.SysMsg;
import net.quatenex.taxiclient2.entity.Taxi;
import net.quatenex.taxiclient2.model.MatchLogModel;
import net.quatenex.taxiclient2.model.MatchMsgLogModel;
import net.quatenex.taxiclient2.model.SysMsgModel;
import net.quatenex.taxiclient2.model.TaxiModel;
import net.quatenex.taxiclient2.util.FileUtils;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The models store what the socket client and the login screen hand them, and read it back. */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

	private static final String DRIVER = "0a1b2c3d4e5f60718293a4b5c6d7e804";

	private final Context context = AppDriver.app();

	/** Now, to the second, as the tables keep times. */
	private static Date now() {
		return new Date(System.currentTimeMillis() / 1000 * 1000);
	}

	@Test
	public void matchLogFromGrabToEnd() {
		MatchLogModel logs = new MatchLogModel(context);
		Date grab = now();
		// the grab (TaxiClient.tryMatch)
		logs.addMatchLog(new MatchLog("m1", DRIVER, "c1", "陈女士", 12012345, 3012345,
				OsType.IPHONE, CallType.VIP, 2, 5, true, grab, "西湖"));
		assertTrue("a failed grab is not a latest match", logs.getLatestMatchLogs(DRIVER).isEmpty());
		// the dispatch side matches, the caller names a destination, the match ends
		Date start = new Date(grab.getTime() + 2000);
		logs.modifyMatchStart("m1", start);
		logs.modifyDestinationGeoPoint("m1", 3023456, 12023456);
		assertEquals(1, logs.getLatestMatchLogs(DRIVER).size());
		logs.modifyEvaluationToCaller("m1", Evaluation.SATISFIED);
		logs.modifyEvaluationFromCaller("m1", Evaluation.NOT_SATISFIED);
		Date end = new Date(start.getTime() + 600000);
		logs.modifyFinished("m1", CancelMatchReason.CALLER_CONFIRM, Evaluation.UNKNOWN, end);

		MatchLog m = logs.getMatchLog("m1");
		assertEquals(MatchLog.MatchState.FINISHED, m.getState());
		assertEquals("c1", m.getCallerId());
		assertEquals("陈女士", m.getCallerName());
		assertEquals(3012345, m.getCallerLatitude());
		assertEquals(12012345, m.getCallerLongitude());
		assertEquals(OsType.IPHONE, m.getCallerOsType());
		assertEquals(CallType.VIP, m.getCallType());
		assertEquals(2, m.getCallerCount());
		assertEquals(5, m.getAddFee());
		assertTrue(m.isHasGuaranty());
		assertEquals("西湖", m.getDestinationStr());
		assertEquals(3023456, m.getDestinationLatitude());
		assertEquals(12023456, m.getDestinationLongitude());
		assertEquals(start, m.getStartTime());
		assertEquals(end, m.getEndTime());
		assertEquals(CancelMatchReason.CALLER_CONFIRM, m.getCancelReason());
		assertEquals(Evaluation.SATISFIED, m.getEvaluationToCaller());
		assertEquals("an UNKNOWN at the end keeps the caller's rating", Evaluation.NOT_SATISFIED,
				m.getEvaluationFromCaller());
		assertEquals(1, logs.getMatchLogs(DRIVER).size());

		new MatchMsgLogModel(context).saveVoice("v1", "m1", false, new byte[] { 1 }, end);
		logs.removeLog("m1");
		assertNull(logs.getMatchLog("m1"));
		assertTrue("the match's messages go with it",
				new MatchMsgLogModel(context).getMatchMsgLogs("m1").isEmpty());
	}

	@Test
	public void voiceMessageIsFiledUnderItsMatch() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MatchMsgLogModel msgs = new MatchMsgLogModel(context);
		byte[] voice = { 1, 2, 3, 4 };
		Date received = now();
		// as TaxiClient files an AudioTransferMessage: its sequence, the order, from the caller
		String path = msgs.saveVoice("seq1", "m2", false, voice, received);
		assertNull("nothing to save", msgs.saveVoice("seq2", "m2", false, new byte[0], received));

		List<MatchMsgLog> list = msgs.getMatchMsgLogs("m2");
		assertEquals(1, list.size());
		MatchMsgLog m = list.get(0);
		assertFalse(m.isOut());
		assertEquals(received, m.getReceiveTime());
		// ChatActivity plays it from the name its row gives
		assertEquals(path, FileUtils.getVoiceFileName("m2", m.getContent()));
		FileInputStream in = new FileInputStream(new File(path));
		try {
			assertArrayEquals(voice, IOUtils.toByteArray(in));
		} finally {
			in.close();
		}
	}

	@Test
	public void systemMessageIsStoredOnce() {
		SysMsgModel msgs = new SysMsgModel(context);
		assertTrue(msgs.addSysMsg(new SysMsg("t1", DRIVER, "明天早上限行")));
		assertFalse("a message delivered twice is new once",
				msgs.addSysMsg(new SysMsg("t1", DRIVER, "明天早上限行")));
		List<SysMsg> list = msgs.getSysMsgs(DRIVER);
		assertEquals(1, list.size());
		assertEquals("明天早上限行", list.get(0).getMessage());
		assertTrue(msgs.getSysMsgs("someone else").isEmpty());
	}

	@Test
	public void taxiLastLoginComesFirst() {
		TaxiModel taxis = new TaxiModel(context);
		Taxi mine = new Taxi();
		mine.setId(1003);
		mine.setPlateNumber("浙AT1003");
		mine.setPassword("5000");
		mine.setLastLoginTime(new Date(now().getTime() - 86400000L));
		Taxi other = new Taxi();
		other.setId(1004);
		other.setPlateNumber("浙AT1004");
		other.setLastLoginTime(new Date(now().getTime() - 3600000L));
		// as FreedomLoginActivity: a taxi not yet stored is added
		assertNull(taxis.getTaxi(1003));
		taxis.addTaxi(mine);
		taxis.addTaxi(other);
		assertEquals("浙AT1004", taxis.getAllTaxiOrderByLoginTime().get(0).getPlateNumber());

		// its next login
		taxis.modifyTaxiLastLoginTime(1003, "5001");
		List<Taxi> list = taxis.getAllTaxiOrderByLoginTime();
		assertEquals("浙AT1003", list.get(0).getPlateNumber());
		assertEquals("5001", list.get(0).getPassword());
		assertEquals(2, list.size());
	}
}
