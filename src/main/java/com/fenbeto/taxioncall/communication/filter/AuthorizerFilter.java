/*
 * MINA filter that lets TOCC-level messages through without a check. Other AbstractMessages reach
 * the next filter only when the session holds a logged-in user, and the session is closed
 * otherwise. Messages of other types pass on untouched, and writes are not inspected.
 */
package com.fenbeto.taxioncall.communication.filter;

import com.fenbeto.taxioncall.communication.entity.CommUser;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.WriteRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用来校验用户是否登录，未登录就发送业务消息时断开连接
 */
public class AuthorizerFilter extends IoFilterAdapter {

	private static final Logger log = LoggerFactory.getLogger(AuthorizerFilter.class);

	@Override
	public void messageReceived(IoFilter.NextFilter nextFilter, IoSession session,
			Object message) throws Exception {
		if (message instanceof AbstractMessage) {
			// TOCC messages skip the login check and go on even when the session has no user set.
			if(((AbstractMessage) message).isToccMessage()){
				nextFilter.messageReceived(session, message);
			}else{
				// The login marker is a CommUser stored under the "userName" key; any other type
				// stored there would fail this cast.
				CommUser commUser = (CommUser) session.getAttribute("userName");
				if(null ==  commUser){
					log.error("用户没有登录就尝试发送业务层消息，踢出用户");
					// close(false) lets queued writes flush before the connection ends; the
					// message itself is dropped.
					session.close(false);
				}else{
					nextFilter.messageReceived(session, message);
				}
			}
		} else {
			// Objects that are not AbstractMessage, such as raw buffers, are not checked.
			nextFilter.messageReceived(session, message);
		}
	}

	@Override
	public void filterWrite(IoFilter.NextFilter nextFilter, IoSession session,
			WriteRequest writeRequest) throws Exception {
		// Outgoing writes pass through unchanged.
		nextFilter.filterWrite(session, writeRequest);
	}

}
