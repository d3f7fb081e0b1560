/*
 * Tracks one connection's login: an id fixed at construction, the login time, an optional username
 * and IoSession, and running send and receive counters. The counters are atomic and username is
 * volatile, so updates from several threads are visible without extra locking. getLoginDate
 * returns a copy so callers cannot change the stored time.
 */
package com.fenbeto.taxioncall.communication.entity;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.core.session.IoSession;

public class UserSession {

	private IoSession        session;
	private volatile String  username;
	private final Date       loginDate      = new Date();
	private final AtomicInteger sendCount      = new AtomicInteger(0);
	private final AtomicInteger receiveCount   = new AtomicInteger(0);
	private final String     sessionId;

	public UserSession(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getSendCount() {
		return sendCount.get();
	}

	public void addSendCount(int sendCount) {
		this.sendCount.addAndGet(sendCount);
	}

	public int getReceiveCount() {
		return receiveCount.get();
	}

	public void addReceiveCount(int receiveCount) {
		this.receiveCount.addAndGet(receiveCount);
	}

	public Date getLoginDate() {
		return new Date(loginDate.getTime());
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSessionId() {
		return sessionId;
	}
	
	public IoSession getSession() {
		return session;
	}
	public void setSession(IoSession s) {
		this.session = s;
	}
}
