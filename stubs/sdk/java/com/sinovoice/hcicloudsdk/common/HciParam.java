// Stand-in for the Sinovoice HCI SDK: settings written as "key=value,key=value".
package com.sinovoice.hcicloudsdk.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class HciParam {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void addParam(String key, String value) {
		params.put(key, value);
	}

	public String getStringConfig() {
		StringBuilder config = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (config.length() > 0) {
				config.append(',');
			}
			config.append(e.getKey()).append('=').append(e.getValue());
		}
		return config.toString();
	}
}
