/*
 * Wraps a TOCPServer: the constructors build it, start and close control it, and kick removes a
 * user with a reason code. Each send names the target user and first sets the message's sequence
 * id before TOCPServer sends it. A caller's id is kept unless it is null or empty, in which case
 * one comes from UUIDUtils.createId. close() passes true for isAwaitClosed.
 */
package com.fenbeto.taxioncall.communication;

import com.fenbeto.taxioncall.communication.common.TOCPServer;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.UUIDUtils;

import org.apache.commons.lang.StringUtils;

public class ToccServer {

	private final TOCPServer tocpServer;

	public ToccServer(String serverName, int serverPort, ToccServerHandler handler, int threadPoolSize) {
		// This constructor passes neither a heartbeat interval nor the same-name kick flag to
		// TOCPServer.
		this.tocpServer = new TOCPServer(serverName, serverPort, handler, threadPoolSize);
	}

	public ToccServer(String serverName, int serverPort, ToccServerHandler handler, int threadPoolSize, int heartbeatInterval, boolean isKickNewUserWithSameName) {
		this.tocpServer = new TOCPServer(serverName, serverPort, handler, threadPoolSize, heartbeatInterval, isKickNewUserWithSameName);
	}

	public void start() {
		this.tocpServer.start();
	}

	public void sendMessage(String userName, String sequenceId, AbstractMessage message) {
		// Both null and "" lead to a new id, and the message object keeps whatever id it is given,
		// so reusing it across sends overwrites the earlier one.
		message.setSequence32(StringUtils.isEmpty(sequenceId) ? UUIDUtils.createId() : sequenceId);
		this.tocpServer.sendMessage(userName, message);
	}

	public AbstractMessage sendMessageAndGetOnce(String userName, String sequenceId, AbstractMessage message, int timeoutSeconds) {
		message.setSequence32(StringUtils.isEmpty(sequenceId) ? UUIDUtils.createId() : sequenceId);
		return this.tocpServer.sendMessageAndGetOnce(userName, message, timeoutSeconds);
	}

	public AbstractMessage sendMessageAndGetContinuously(String userName, String sequenceId, AbstractMessage message, int timeoutSeconds) {
		message.setSequence32(StringUtils.isEmpty(sequenceId) ? UUIDUtils.createId() : sequenceId);
		return this.tocpServer.sendMessageAndGetContinuously(userName, message, timeoutSeconds);
	}

	public void close() {
		close(true);
	}

	public void close(boolean isAwaitClosed) {
		this.tocpServer.close(isAwaitClosed);
	}

	public void kick(String userName, int kickReason) {
		this.tocpServer.kick(userName, kickReason);
	}

}
