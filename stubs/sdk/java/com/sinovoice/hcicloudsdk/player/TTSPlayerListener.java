// Stand-in for the Sinovoice HCI SDK: receives a player's events.
package com.sinovoice.hcicloudsdk.player;

public interface TTSPlayerListener {
	void onPlayerEventStateChange(TTSCommonPlayer.PlayerEvent event);

	void onPlayerEventProgressChange(TTSCommonPlayer.PlayerEvent event, int progress, int total);

	void onPlayerEventPlayerError(TTSCommonPlayer.PlayerEvent event, int errorCode);
}
