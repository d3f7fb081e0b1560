/*
 * Logs a taxi client in. It resolves the login server for a plate number, posts the plate, phone,
 * hashed password, app version and a JSON block of device details to that server's
 * freedomLogin.htm, and returns the raw response body.
 */
package net.quatenex.taxiclient2.util;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.taxiclient2.BaseActivity;
import net.quatenex.taxiclient2.exception.ItemNotExistsException;
import net.quatenex.taxiclient2.model.PreferenceModel;

import org.json.JSONException;
import org.json.JSONObject;

public class TaxiClientHttpUtils {
	private TaxiClientHttpUtils() {
	}

	public static String freedomLogin(BaseActivity activity, String plateNumber, String phone, String password) throws IOException, ItemNotExistsException {
		String loginServerUrl;
		try {
			// If no server entry exists for the plate, ItemNotExistsException reaches the caller
			// before any network call is made.
			loginServerUrl = new PreferenceModel(activity).getLoginServerWebUrlNotCached(plateNumber);
		} catch (ItemNotExistsException e) {
			throw e;
		}

		String result;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("plateNumber", plateNumber);
			paramsMap.put("phoneNumber", phone);
			// The password is sent as its MD5 encoding from SecurityUtils, not as typed.
			paramsMap.put("password", SecurityUtils.encodeByMD5(password));
			paramsMap.put("version", String.valueOf(ContextUtils.getVersionCodeInManifest(activity)));

			/**
			 * 登录把手机属性信息带过去
			 */
			JSONObject obj = new JSONObject();
			obj.put("appV", ContextUtils.getVersionName(activity.getApplicationContext()));
			obj.put("phoneM", ContextUtils.getPhoneModel());
			obj.put("sdkV", ContextUtils.getSystemVersionString());
			obj.put("appVInt", ContextUtils.getVersionCodeInManifest(activity
					.getApplicationContext()));
			obj.put("networkType", ContextUtils.getNetworkTypeString(activity));
			obj.put("hasSim", ContextUtils.hasSim(activity));
			// All device details travel as a single JSON string in the phoneInfo form field.
			paramsMap.put("phoneInfo", obj.toString());

			result = HttpUtils.requestURLPost(loginServerUrl + "/freedomLogin.htm", paramsMap, null, 12 * 1000, 12 * 1000);
		} catch (IOException e) {
			Log.e("taxiclient", "登录失败:" + e.getMessage());
			// I/O failures are logged and then rethrown, so the caller sees the network error.
			throw e;
		} catch (JSONException e) {
			Log.e("taxiclient", "", e);
			// A JSONException while building phoneInfo skips the request entirely, and the method
			// returns an empty string instead of a response.
			result = "";
		}

		return result;
	}

}
