// Stand-in for the iFlytek speech SDK: recognition settings.
package com.iflytek.speech;

public class SpeechConfig {
	/** Audio sample rate. */
	public enum RATE {
		rate8k, rate16k
	}
}
