/*
 * Shared fixed values: broadcast filter strings, voice file extensions, the log tag, the default
 * map zoom level and file locations on external storage. The paths are built once when the class
 * loads: APP_PATH is the storage root plus /taxiclient/, and voice files go in its voices/ folder.
 */
package net.quatenex.taxiclient2.common;

import android.os.Environment;

public class Constants
{
	public static final String INTENT_FILTER_NEW_MSG = "taxi.new.msg";
	public static final String INTENT_FILTER_MATCHINFO = "taxi.match.info";
	public static final String VOICE_EXT_IPHONE = "m4a";
	public static final String VOICE_EXT_ANDROID = "3gp";
	public static final String PHONE_YIJIAOCHE = "4000000000";
	public static final short UP_TO_N = 10;
	public static final String SDCARD = Environment.getExternalStorageDirectory().getPath();
	public static final String APP_PATH = SDCARD + "/taxiclient/";
	public static final String VOICE_PATH = APP_PATH + "voices/";
	
	public static final String PARAM_CANCEL_MATCH_DTO = "taxi.cancel.match.dto";
	public static final String TAG = "taxiclient";
	public static final String APK_NAME = "taxiclient.apk";
	public static final String UPDATE_APK_PATH = APP_PATH;
	public static final int MAP_DEFAULT_ZOOM_LEVEL = 17;
}
