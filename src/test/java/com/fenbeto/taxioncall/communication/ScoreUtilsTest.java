package com.fenbeto.taxioncall.communication;

import static org.junit.Assert.assertEquals;

import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.util.ScoreUtils;

import java.util.Calendar;

import org.junit.Test;

public class ScoreUtilsTest {

	private static final int LNG = 12017888;
	private static final int LAT = 3028549;

	@Test
	public void scoresByTypeRewardAndDistance() {
		int hour;
		do {
			hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			boolean peak = (hour >= 7 && hour <= 9) || (hour >= 17 && hour <= 19);
			assertEquals(0, ScoreUtils.getScore(LNG, LAT, LNG, LAT + 2000, CallType.RED_PACKAGE, (short) 5));
			assertEquals(3, ScoreUtils.getScore(LNG, LAT, LNG, LAT + 2000, CallType.VIP, (short) 0));
			assertEquals(3, ScoreUtils.getScore(LNG, LAT, LNG, LAT + 2000, CallType.NORMAL, (short) 1));
			// about 2.2 km, 6.7 km and 22 km to the north
			assertEquals(peak ? 8 : 7, ScoreUtils.getScore(LNG, LAT, LNG, LAT + 2000, CallType.NORMAL, (short) 0));
			assertEquals(peak ? 6 : 5, ScoreUtils.getScore(LNG, LAT, LNG, LAT + 6000, CallType.NORMAL, (short) 0));
			assertEquals(3, ScoreUtils.getScore(LNG, LAT, LNG, LAT + 20000, CallType.NORMAL, (short) 0));
			// an unknown destination
			assertEquals(peak ? 5 : 4, ScoreUtils.getScore(LNG, LAT, 0, 0, CallType.NORMAL, (short) 0));
		} while (hour != Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
	}
}
