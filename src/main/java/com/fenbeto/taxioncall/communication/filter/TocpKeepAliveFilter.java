/*
 * Keep-alive filter for TOCP sessions. When a session is idle in both directions, MINA sends an
 * ActiveMessage with a fresh sequence. Any ActiveMessage received is answered with an
 * ActiveRespMessage that echoes its sequence, which is how a reply is matched to its ping.
 */
package com.fenbeto.taxioncall.communication.filter;

import com.fenbeto.taxioncall.communication.message.tocc.ActiveMessage;
import com.fenbeto.taxioncall.communication.message.tocc.ActiveRespMessage;
import com.fenbeto.taxioncall.communication.util.UUIDGenerator;

import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;

public class TocpKeepAliveFilter extends KeepAliveFilter {

	public  TocpKeepAliveFilter(){
		 super(new KeepAliveMessageFactory() {

				@Override
				public boolean isResponse(IoSession session, Object message) {
				
					// Only ActiveRespMessage counts as a reply; other messages go on to the next
					// filter.
					boolean isR = message instanceof ActiveRespMessage;
					return isR;
				}
				
				@Override
				public boolean isRequest(IoSession session, Object message) {
					boolean isR = message instanceof ActiveMessage;
					return isR;
				}
				
				@Override
				public Object getResponse(IoSession session, Object request) {
					ActiveRespMessage arm = new ActiveRespMessage();
					// Copies the request's sequence so the peer can pair this reply with its ping.
					arm.setSequence(((ActiveMessage)request).getSequence());
					return arm;
				}
				
				@Override
				public Object getRequest(IoSession session) {
					ActiveMessage am = new ActiveMessage();
					// Each ping gets new bytes from UUIDGenerator.
					am.setSequence(UUIDGenerator.generateBytes());
					return am;
				}
			}, IdleStatus.BOTH_IDLE);
	}
}
