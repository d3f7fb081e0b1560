/*
 * Callback interface for one client connection: ToccClient hands it to TOCPClient, and
 * ToccMultiClient implements it with an inner class that forwards each call. It reports a closed
 * session with one of the reason codes below, a login or relogin success, responses and incoming
 * messages.
 */
package com.fenbeto.taxioncall.communication;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.session.IoSession;

public interface ToccClientHandler {
	
	/**
	 * -1 marks an unknown reason; the defined codes are 1, 2, 4 and 5, and no constant has the
	 * value 3.
	 */
	public static final int CLOSE_REASON_UNKNOWN = -1;
	public static final int CLOSE_REASON_PWD_INVALID = 1;
	public static final int CLOSE_REASON_TIME_INVALID = 2;
	public static final int CLOSE_REASON_TOKEN_ERROR = 4;
	public static final int CLOSE_REASON_SAME_USERNAME = 5;
	
	public abstract void sessionClosed(IoSession session, int reason);
	
	public abstract void sessionLoginSuccess(IoSession session, boolean isReLogin);
	
	public abstract void messageResponsed(IoSession session, String userId, String sequenceId, AbstractMessage message);
	
	public abstract void receivedMessage(IoSession session, String userId, String sequenceId, AbstractMessage message);
	
}
