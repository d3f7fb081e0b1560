/*
 * Gives a call a score from its type, any system reward, the trip distance and whether the local
 * time is in a peak window. Red-packet calls score 0, and VIP or rewarded calls score
 * VIP_OR_SCORE. Other calls are scored by distance band, with peak and off-peak values for each
 * band.
 */
package com.fenbeto.taxioncall.communication.util;

import com.fenbeto.taxioncall.communication.entity.enums.CallType;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScoreUtils {

    private final static Logger log = LoggerFactory.getLogger(ScoreUtils.class);
    /**
     * Each window is "start-end" in hour.minute form, compared against the clock by isInPeakTime.
     */
    private static String[] PEAKTIMES = { "7.0-9.0", "17.0-19.0" };

    private static int VIP_OR_SCORE = 3;
    private static int DIS_0_5_PEAK = 8;
    private static int DIS_5_10_PEAK = 6;
    private static int DIS_10_MORE_PEAK = 3;
    private static int OTHER_PEAK = 5;
    private static int DIS_0_5 = 7;
    private static int DIS_5_10 = 5;
    private static int DIS_10_MORE = 3;
    private static int OTHER = 4;

    /**
     * Coordinates are integers in units of 1/100000 degree, e.g. 12017888 becomes 120.17888.
     */
    public static int getScore(int startLng, int startLat, int desLng, int desLat, CallType callType, short systemReward) {
        int score;
        boolean isInPeakTime = isInPeakTime();
        // Checked first, so a red-packet call scores 0 even when systemReward is positive.
        if (CallType.RED_PACKAGE == callType) { // 红包单分数 0
            score = 0;
        } else if (CallType.VIP == callType || systemReward > 0) {
            score = VIP_OR_SCORE;
        } else {
            // A zero in any of the four coordinates skips the distance and uses the OTHER scores.
            if (startLng != 0 && startLat != 0 && desLng != 0 && desLat != 0) {
                double dis = MapUtils.getDistanceByLngLat((startLng * 1.0) / 100000, (startLat * 1.0) / 100000, (desLng * 1.0) / 100000,
                        (desLat * 1.0) / 100000);
                log.debug("distance is : " + dis);
                if (dis >= 0 && dis < 5000) {
                    if (isInPeakTime) {
                        score = DIS_0_5_PEAK;
                    } else {
                        score = DIS_0_5;
                    }
                } else if (dis >= 5000 && dis < 10000) {
                    if (isInPeakTime) {
                        score = DIS_5_10_PEAK;
                    } else {
                        score = DIS_5_10;
                    }
                } else {
                    if (isInPeakTime) {
                        score = DIS_10_MORE_PEAK;
                    } else {
                        score = DIS_10_MORE;
                    }
                }
            } else {
                if (isInPeakTime) {
                    score = OTHER_PEAK;
                } else {
                    score = OTHER;
                }
            }
        }
        return score;
    }

    private static boolean isInPeakTime() {
        boolean isInPeakTime = false;
        GregorianCalendar calendar = new GregorianCalendar();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        // Encodes the time as hour plus minute/100, e.g. 17:45 becomes 17.45.
        float currentTime = (float) (hour * 1.0 + min * 0.01);
        for (String peakTime : PEAKTIMES) {
            String[] startEndTime = peakTime.split("-");
            float startTime = Float.parseFloat(startEndTime[0]);
            float endTime = Float.parseFloat(startEndTime[1]);
            // The end is compared with the whole hour only, so 19:59 has hour 19 <= 19.0 and
            // counts as peak, while 20:00 does not; there is no upper check against minutes.
            if (currentTime >= startTime && hour <= endTime) {
                isInPeakTime = true;
                break;
            }
        }
        log.debug("current is in peak time? " + isInPeakTime);
        return isInPeakTime;
    }

    /**
     * Every call here is VIP or has a positive reward, so each line prints VIP_OR_SCORE, 3.
     */
    public static void main(String[] args) {
        System.out.println(ScoreUtils.getScore(12017888, 3028549, 12019821, 3024543, CallType.VIP, (short) 1));
        System.out.println(ScoreUtils.getScore(12012732, 3028233, 12018817, 3026407, CallType.NORMAL, (short) 1));
        System.out.println(ScoreUtils.getScore(12013565, 3031752, 12044343, 3023855, CallType.VIP, (short) 0));
        System.out.println(ScoreUtils.getScore(12013565, 3031752, 12044343, 0, CallType.VIP, (short) 0));
    }
}
