/*
 * String keys, each naming one stored item such as the logged-in user, socket login info, address
 * history or screen orientation. Every value is distinct, so no two constants name the same entry
 * wherever they are used as keys.
 */
package net.quatenex.taxiclient2.common;

public class PreferenceConstants
{
	public static final String IS_FIRST_RUN_PREFIX = "preference.is.first.run.";
	public static final String LOGINED_USER = "preference.logined.user";
	public static final String SOCKET_LOGIN_INFO = "preference.socket.login.info";
	public static final String IS_AUTO_TAKE_TO_FOREGROUND= "is.auto.take.to.foreground";
	public static final String IS_RECEIVE_ORDER_WHEN_OUT_DUTY = "is.receive.order.out.duty";
	public static final String TEST_LOCATION_ENABLED = "test.location.enabled";
	public static final String IS_TTS_TYPE_UPLOADED = "is.tts.type.uploaded";
	public static final String ADDRESS_HISTORY = "taxi.address.history";
	public static final String REGION_NAME = "taxi.regionname";
	public static final String LOGIN_SERVER_WEB_URL = "taxi.login.server.web.url";
	public static final String IS_USE_SLIDE_2_GRAB = "is.use.slide.2.grab";
	public static final String SCREEN_ORIENTATION = "screen.orientation";
	/**
	 * A separate key from SCREEN_ORIENTATION, so a value saved under it leaves the current
	 * orientation entry unchanged.
	 */
	public static final String SCREEN_ORIENTATION_NEXT_LOGIN = "screen.orientation.next.login";
	
	public static final String SELECTED_PHONE = "selected.phone";
	
	public static final String IS_USE_TEST_RECONNECT = "is.use.test.reconnect";
	public static final String CRASH_TIME_DETAILS = "crash.time.details";

}
