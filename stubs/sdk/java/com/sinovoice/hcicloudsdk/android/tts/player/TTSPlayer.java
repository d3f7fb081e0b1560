// Stand-in for the Sinovoice HCI SDK: the text to speech player. Speaking needs a licence, which
// HciCloudSys always refuses, so each play speaks nothing: it reports the licence error and then
// the end of the item, from a player thread.
package com.sinovoice.hcicloudsdk.android.tts.player;

import com.sinovoice.hcicloudsdk.api.HciCloudSys;
import com.sinovoice.hcicloudsdk.player.TTSCommonPlayer;
import com.sinovoice.hcicloudsdk.player.TTSPlayerListener;

public class TTSPlayer extends TTSCommonPlayer {
	private volatile TTSPlayerListener listener;

	public void init(String config, TTSPlayerListener listener) {
		this.listener = listener;
	}

	public void play(String text, String config) {
		final TTSPlayerListener l = listener;
		if (l == null) {
			return;
		}
		new Thread("TTSPlayer") {
			@Override
			public void run() {
				l.onPlayerEventPlayerError(PlayerEvent.PLAYER_EVENT_PLAYER_ERROR, HciCloudSys.hciCheckAuth());
				l.onPlayerEventStateChange(PlayerEvent.PLAYER_EVENT_END);
			}
		}.start();
	}

	/** Nothing is ever being spoken, so there is nothing to stop. */
	public boolean canStop() {
		return false;
	}

	public void stop() {
	}

	public void release() {
		listener = null;
	}
}
