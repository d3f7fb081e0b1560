package net.quatenex.taxiclient2.util;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

import net.quatenex.taxiclient2.helper.ApplicationConfigHelper;

public class EncodeUtils {
	private EncodeUtils() {
	}

	/**
	 * Signs a request: the MD5 (hex) of the parameter values in key order, followed by the login
	 * server web key. A null value counts as "".
	 */
	public static String getVerifyCode(TreeMap<String, String> params, Context context) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getValue() != null) {
				sb.append(e.getValue());
			}
		}
		sb.append(ApplicationConfigHelper.getLoginServerWebKey(context));
		return SecurityUtils.encodeByMD5(sb.toString());
	}
}
