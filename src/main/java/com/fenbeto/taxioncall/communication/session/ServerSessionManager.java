/*
 * Tracks server-side sessions through two maps: session id to UserSession, and username to session
 * id. addSession stores the id in the IoSession's "sessionName" attribute, which every later call
 * reads back to find the entry. modifySession links a username after the user is known. Username
 * lookups go name to id to UserSession, so both maps must hold matching entries.
 */
package com.fenbeto.taxioncall.communication.session;

import com.fenbeto.taxioncall.communication.entity.CommUser;
import com.fenbeto.taxioncall.communication.entity.UserSession;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 作为服务器的时候维护的连接
 */

public class ServerSessionManager {

	private final Logger logger = LoggerFactory.getLogger(getClass());
	private final ConcurrentMap<String, UserSession> sessionId2UserSessionMap = new ConcurrentHashMap<String, UserSession>();

	private final ConcurrentMap<String, String> username2SessionIdMap = new ConcurrentHashMap<String, String>();

	public void addSession(String sessionId, IoSession session) {
		// The attribute must be set before any other method sees this IoSession, because modify
		// and remove find the id only through it.
		session.setAttribute("sessionName", sessionId);
		UserSession userSession = new UserSession(sessionId);
		userSession.setSession(session);
		// A duplicate id keeps the first UserSession, although the attribute has already been
		// written on the new IoSession.
		sessionId2UserSessionMap.putIfAbsent(sessionId, userSession);
	}

	public void modifySession(IoSession session, CommUser commUser) {
		String sessionId = (String) session.getAttribute("sessionName");
		UserSession userSession = sessionId2UserSessionMap.get(sessionId);
		if (userSession != null) {
			userSession.setUsername(commUser.getName());
			// put overwrites, so a name that logs in again points to its newest session id.
			username2SessionIdMap.put(commUser.getName(), userSession.getSessionId());
		}
	}

	public void removeSession(IoSession session) {
		String sessionId = (String) session.getAttribute("sessionName");
		// Only the id map is cleaned; the username entry stays, which is why the lookups below
		// check for a null UserSession.
		sessionId2UserSessionMap.remove(sessionId);
	}

	public int getSize() {
		return sessionId2UserSessionMap.size();
	}

	public boolean isUserAlreadyLogin(String username) {
		boolean alreadyLogin = false;
		String sessionId = username2SessionIdMap.get(username);
		if (sessionId != null) {
			UserSession userSession = sessionId2UserSessionMap.get(sessionId);
			// A session that is closing counts as not logged in, so the same user may log in again
			// while it shuts down.
			if (userSession != null && !userSession.getSession().isClosing()) {
				alreadyLogin = true;
			}
		}
		return alreadyLogin;
	}

	public IoSession getSessionByUsername(String username) {
		String sessionId = username2SessionIdMap.get(username);
		if (sessionId != null) {
			UserSession userSession = sessionId2UserSessionMap.get(sessionId);
			if (userSession != null) {
				return userSession.getSession();
			}
		}
		return null;
	}

	/**
	 * Counts are recorded only for users whose session id resolves to a UserSession holding an
	 * IoSession; unknown names are ignored.
	 */
	public void processCommonMessageSent(String sentUserName) {
		String uuid = username2SessionIdMap.get(sentUserName);
		if (uuid != null) {
			UserSession userSession = sessionId2UserSessionMap.get(uuid);
			if (userSession != null && userSession.getSession() != null) {
				userSession.addSendCount(1);
			}
		}
	}

	public void processCommonMessageReceived(String receiveUserName) {
		String uuid = username2SessionIdMap.get(receiveUserName);
		if (uuid != null) {
			UserSession userSession = sessionId2UserSessionMap.get(uuid);
			if (userSession != null && userSession.getSession() != null) {
				userSession.addReceiveCount(1);
			}
		}
	}
}
