// Stand-in for the Sinovoice HCI SDK: the base of the players, with their events.
package com.sinovoice.hcicloudsdk.player;

public abstract class TTSCommonPlayer {
	public enum PlayerEvent {
		PLAYER_EVENT_END, PLAYER_EVENT_PLAYER_ERROR
	}
}
