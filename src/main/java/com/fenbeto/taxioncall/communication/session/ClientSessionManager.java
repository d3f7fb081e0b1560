/*
 * Keeps at most one outgoing TOCPClient per server name in a concurrent map, so each server is
 * connected to only once. setCommServerList stores the list and calls createClient for each entry.
 * createClient reuses an existing client when one is registered. Otherwise it builds a client with
 * this manager and the current thread count, registers it, and then connects it.
 */
package com.fenbeto.taxioncall.communication.session;

import com.fenbeto.taxioncall.communication.common.TOCPClient;
import com.fenbeto.taxioncall.communication.entity.CommServer;
import com.fenbeto.taxioncall.communication.entity.CommUser;
import com.fenbeto.taxioncall.communication.exception.TOCPException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自己作为客户端的时候维护的连接
 */
public class ClientSessionManager {

	private final Logger logger = LoggerFactory.getLogger(getClass());
	// 每个服务器只能被连上一次
	private final Map<String, TOCPClient> clientMap = new ConcurrentHashMap<String, TOCPClient>();

	private List<CommServer> commServerList;
	/**
	 * Read only when a client is built, so a change applies only to clients created after the
	 * call; set it before setCommServerList for it to reach those clients.
	 */
	private int processThreadCount = 10;

	private final CommUser commUser;

	public ClientSessionManager(CommUser commUser) {
		super();
		this.commUser = commUser;
	}

	public void setProcessThreadCount(int processThreadCount) {
		this.processThreadCount = processThreadCount;
	}

	public List<CommServer> getCommServerList() {
		return commServerList;
	}

	/**
	 * Each server is attempted in list order; the individual connect results are not collected, so
	 * callers learn them only from the log.
	 */
	public void setCommServerList(List<CommServer> commServerList, String clientId) {
		this.commServerList = commServerList;
		if (commServerList.size() > 0) {
		}
		for (CommServer commServer : commServerList) {
			createClient(commUser, commServer, clientId);
		}
	}

	public void addClient(String serverName, TOCPClient client) {
		clientMap.put(serverName, client);
	}

	public void removeClient(String serverName) {
		clientMap.remove(serverName);
	}

	public TOCPClient getClient(String serverName) {
		return clientMap.get(serverName);
	}

	public boolean createClient(CommUser commUser, CommServer commServer, String clientId) {
		boolean status = false;
		if (commServer.getName() == null) {
			return false;
		}
		// A server already present in the map counts as connected and returns true without
		// checking whether that earlier connect succeeded.
		TOCPClient client = clientMap.get(commServer.getName());
		if (client != null) {
			return true; // 已经存在与该服务器的连接
		}
		client = new TOCPClient(commUser, commServer, this, null, processThreadCount, 30);
		// The client is registered before connect runs, so a failed or throwing connect still
		// leaves it in the map and later createClient calls for that name return true.
		addClient(commServer.getName(), client);
		try {
			status = client.connect();
		} catch (TOCPException e) {
			// On TOCPException status stays false and the method still returns normally.
			logger.error(e.getMessage(), e);
		}
		logger.info("commServer[" + commServer.getName() + "] created,status:" + status);
		return status;
	}

}
