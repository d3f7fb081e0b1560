/*
 * Callback interface that ToccServer passes to TOCPServer for the server's users. It supplies a
 * user's password or checks a token, given the extended information and a relogin flag. It is also
 * told of login success, session close and whether the peer closed, incoming messages and
 * responses.
 */
package com.fenbeto.taxioncall.communication;

import com.fenbeto.taxioncall.communication.entity.VerifyResult;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.session.IoSession;

public interface ToccServerHandler {
	
	public abstract String getUserPassword(IoSession session, String userName, byte[] extendInfo);
	
	public abstract VerifyResult verifyToken(IoSession session, String userName, String token, byte[] extendInfo, boolean isReLogin);
	
	public abstract void onUserLoginSuccess(IoSession session, String userName);
	
	public abstract void onUserSessionClosed(IoSession session, String userName, boolean isPeerClosed);
	
	public abstract void receivedMessage(IoSession session, String userName, String sequenceId, AbstractMessage message);
	
	public abstract void messageResponsed(IoSession session, String userName, String sequenceId, AbstractMessage message);

}
