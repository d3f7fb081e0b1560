package net.quatenex.taxiclient2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fenbeto.taxioncall.communication.entity.enums.CancelMatchReason;
import com.fenbeto.taxioncall.communication.entity.enums.Evaluation;
import com.fenbeto.taxioncall.communication.message.common.CancelMatchTcMessage;
import com.fenbeto.taxioncall.communication.message.common.EvaluationMessage;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.quatenex.taxiclient2.entity.MatchLog;
import net.quatenex.taxiclient2.model.MatchLogModel;

/** Job 6: the matched trip ends, by the driver or by the caller, and the driver rates the caller. */
@RunWith(RobolectricTestRunner.class)
public class TripEndJobTest {

	private MapSession s;

	@Before
	public void logIn() {
		s = new MapSession("浙AT1009", "13700001009", "5006");
	}

	@After
	public void logOut() {
		s.close();
	}

	@Test
	public void driverEndsTheTripWithRatingAndRemark() {
		s.match("乘客甲", "13600001901");
		AppDriver.click(s.map, R.id.btnFinish);
		EvaluateActivity rate = AppDriver.awaitNext(EvaluateActivity.class, 5000);
		AppDriver.click(rate, R.id.notSatisfied_evaluate);
		// A remark of more than 50 characters is refused and the screen stays.
		AppDriver.click(rate, R.id.remark_evaluate);
		AppDriver.forResult(rate, AdditionalRemarkActivity.class, r -> {
			AppDriver.type(r, R.id.remark, "乘客迟到".repeat(12) + "很久很久");
			AppDriver.click(r, R.id.confirm_btn);
		});
		AppDriver.click(rate, R.id.confirm_evaluate);
		assertEquals("补充说明请控制在50个字以内", AppDriver.toastText());
		assertFalse(rate.isFinishing());
		// The preset remark.
		AppDriver.click(rate, R.id.remark_evaluate);
		AppDriver.forResult(rate, AdditionalRemarkActivity.class, r -> {
			AppDriver.click(r, R.id.lt1);
			AppDriver.click(r, R.id.confirm_btn);
		});
		AppDriver.click(rate, R.id.confirm_evaluate);
		assertTrue(rate.isFinishing());

		AppDriver.waitFor("cancel at the stand-in", () -> !s.backend.received(s.driverId, CancelMatchTcMessage.class).isEmpty(), 5000);
		CancelMatchTcMessage cancel = last(s.backend.received(s.driverId, CancelMatchTcMessage.class));
		assertEquals(Evaluation.NOT_SATISFIED, cancel.getEvaluation());
		assertEquals(CancelMatchReason.TAXI_CLICK, cancel.getCancelReason());
		assertEquals("乘客未按约定时间到达上车地点", cancel.getEvaluationStr());
		assertMapFreeAndLogged(cancel.getOrderId(), Evaluation.NOT_SATISFIED);
	}

	@Test
	public void callerEndsTheTripAndTheDriverRates() {
		String orderId = s.match("乘客乙", "13600001902");
		s.backend.endMatch(orderId, CancelMatchReason.CALLER_CONFIRM, Evaluation.SATISFIED);
		EvaluateActivity rate = AppDriver.awaitNext(EvaluateActivity.class, 10000);
		assertTrue(AppDriver.texts(rate.getWindow().getDecorView()).contains("叫车人对您的评价为：满意，请选择您的评价"));
		AppDriver.click(rate, R.id.satisfied_evaluate);
		AppDriver.click(rate, R.id.confirm_evaluate);

		AppDriver.waitFor("evaluation at the stand-in", () -> !s.backend.received(s.driverId, EvaluationMessage.class).isEmpty(), 5000);
		EvaluationMessage evaluation = last(s.backend.received(s.driverId, EvaluationMessage.class));
		assertEquals(Evaluation.SATISFIED, evaluation.getEvaluation());
		MatchLog log = assertMapFreeAndLogged(evaluation.getOrderId(), Evaluation.SATISFIED);
		assertEquals(CancelMatchReason.CALLER_CONFIRM, log.getCancelReason());
		assertEquals(Evaluation.SATISFIED, log.getEvaluationFromCaller());
	}

	private MatchLog assertMapFreeAndLogged(String orderId, Evaluation toCaller) {
		AppDriver.waitFor("map free", () -> !s.map.findViewById(R.id.btnFinish).isShown(), 10000);
		assertEquals(View.GONE, s.map.findViewById(R.id.cMatchArea).getVisibility());
		MatchLog log = new MatchLogModel(s.map).getMatchLog(orderId);
		assertEquals(MatchLog.MatchState.FINISHED, log.getState());
		assertNotNull(log.getStartTime());
		assertNotNull(log.getEndTime());
		assertEquals(toCaller, log.getEvaluationToCaller());
		return log;
	}

	private static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}
}
