/*
 * Callback contract with one no-argument method, onDisconnected, for code to run on disconnection.
 */
package com.fenbeto.taxioncall.communication.listener;

public interface DisconnectedListener {
	
	public void onDisconnected();

}
