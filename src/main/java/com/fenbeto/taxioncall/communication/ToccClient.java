/*
 * Wraps a TOCPClient behind a smaller API. The constructor packs the server details into a
 * CommServer and the user details into a CommUser, builds the TOCPClient, and every other method
 * forwards to it. Before each send, the message is stamped with a sequence id: the caller's id, or
 * a new one from UUIDUtils.createId.
 */
package com.fenbeto.taxioncall.communication;

import com.fenbeto.taxioncall.communication.common.TOCPClient;
import com.fenbeto.taxioncall.communication.entity.CommServer;
import com.fenbeto.taxioncall.communication.entity.CommUser;
import com.fenbeto.taxioncall.communication.exception.TOCPException;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.UUIDUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.mina.core.future.CloseFuture;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToccClient {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	private final TOCPClient tocpClient;

	public ToccClient(String serverId, String serverAddress, int serverPort, String userId, String userPwd, ToccClientHandler handler, int threadPoolSize,
			int heartbeatInterval) {
		CommServer commServer = new CommServer();
		commServer.setAddress(serverAddress);
		commServer.setPort(serverPort);
		commServer.setName(serverId);

		CommUser commUser = new CommUser();
		commUser.setName(userId);
		commUser.setPassword(userPwd);

		this.tocpClient = new TOCPClient(commUser, commServer, null, handler, threadPoolSize, heartbeatInterval);
	}

	public ToccClient(String serverId, String serverAddress, int serverPort, String userId, String userPwd, ToccClientHandler handler, int threadPoolSize) {
		// Uses a heartbeatInterval of 30 when the caller gives none.
		this(serverId, serverAddress, serverPort, userId, userPwd, handler, threadPoolSize, 30);
	}

	public void setReloginWaitSeconds(int seconds) {
		this.tocpClient.setReloginWaitSeconds(seconds);
	}

	public void setToken(String token) {
		this.tocpClient.setToken(token);
	}

	public void setExtendedInformation(byte[] extendedInformation) {
		this.tocpClient.setExtendedInformation(extendedInformation);
	}

	public boolean connect() throws ToccException {
		// Connects with relogin set to true.
		return connect(true);
	}

	public boolean connect(boolean relogin) throws ToccException {
		try {
			return tocpClient.connect(relogin);
		} catch (TOCPException e) {
			// Turns TOCPException into the checked ToccException, keeping its message and the
			// original as cause, so callers only need to catch ToccException.
			throw new ToccException(e.getMessage(), e);
		}
	}

	public CloseFuture forceReconnect() {
		// Defaults isSemiClosed to false.
		return forceReconnect(false);
	}

	public CloseFuture forceReconnect(boolean isSemiClosed) {
		return tocpClient.forceReconnect(isSemiClosed);
	}

	public void dispose() {
		// Defaults isAwaitClosed to true.
		dispose(true);
	}

	public void dispose(boolean isAwaitClosed) {
		tocpClient.dispose(isAwaitClosed);
	}

	public void sendMessage(String sequenceId, AbstractMessage message) {
		// StringUtils.isEmpty treats both null and "" as empty, so either gets a fresh id, while a
		// blank string such as " " is kept as the sequence. The message is changed in place, so
		// sending one message object again overwrites its earlier sequence.
		message.setSequence32(StringUtils.isEmpty(sequenceId) ? UUIDUtils.createId() : sequenceId);
		this.tocpClient.sendMessage(message);
	}

	public AbstractMessage sendMessageAndGetContinuously(String sequenceId, AbstractMessage message, int timeoutSeconds) {
		message.setSequence32(StringUtils.isEmpty(sequenceId) ? UUIDUtils.createId() : sequenceId);
		return this.tocpClient.sendMessageAndGetContinuously(message, timeoutSeconds);
	}

	public AbstractMessage sendMessageAndGetOnce(String sequenceId, AbstractMessage message, int timeoutSeconds) {
		message.setSequence32(StringUtils.isEmpty(sequenceId) ? UUIDUtils.createId() : sequenceId);
		return this.tocpClient.sendMessageAndGetOnce(message, timeoutSeconds);
	}
	
	public boolean isLogined(){
		return this.tocpClient.isLogined();
	}
	
	public static void main(String[] args) {
		// Prints the java.home property and then "aa", because ToccException(String, Throwable)
		// keeps its own message rather than the message of its cause.
		System.out.println(System.getProperty("java.home"));
		
		ToccException t= new ToccException("aa", new TOCPException("aa"));
		System.out.println(t.getMessage());
	}
	
}
