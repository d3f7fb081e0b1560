/*
 * Keeps several ToccClient connections keyed by serverId and routes each send to one of them.
 * clientMap is the routing table, backupClientMap keeps each serverId's own client, and
 * noActivingMap flags a serverId that is borrowing. replaceClient points one serverId at another's
 * client and revertClient restores it from the backup, so a borrower sends through the lender's
 * connection until it is reverted. Callbacks from every client pass through a private forwarding
 * handler to the single ToccMultiClientHandler given to the constructor.
 */
package com.fenbeto.taxioncall.communication;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * 类描述: 客户端管理，存储所有已连接的客户端
 * 
 */
public class ToccMultiClient {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Sends look up clients here; after replaceClient a key may map to another serverId's client,
     * so two keys can share one connection.
     */
    private final ConcurrentMap<String, ToccClient> clientMap = new ConcurrentHashMap<>();

    /**
     * Written only by addClient, so it keeps the client each serverId created even while clientMap
     * maps that key elsewhere.
     */
    private final HashMap<String, ToccClient> backupClientMap = new HashMap<>();

    /**
     * addClient sets a key to false and replaceClient sets it to true; within this class it is
     * read only through its getter.
     */
    private final HashMap<String, Boolean> noActivingMap = new HashMap<String, Boolean>();

    private final ToccMultiClientHandler handler;

    public ToccMultiClient(ToccMultiClientHandler handler) {
        this.handler = handler;
    }

    public void addClient(String serverId, String serverAddress, int serverPort, String userId, String userPwd, int threadPoolSize) {
        // Each client gets its own forwarding handler, but all of them forward to the same outer
        // handler, which must tell clients apart by session and userId.
        MultiClientHandler handler = new MultiClientHandler();
        ToccClient client = new ToccClient(serverId, serverAddress, serverPort, userId, userPwd, handler, threadPoolSize);
        // A failed connect is only logged; the client is still registered below, so later sends to
        // this serverId go to a client that did not connect.
        try {
            client.connect();
        } catch (ToccException e) {
            logger.error(e.getMessage(), e);
        }
        // Adding an existing serverId again replaces its entry in all three maps.
        this.clientMap.put(serverId, client);
        this.backupClientMap.put(serverId, client);
        this.noActivingMap.put(serverId, false);
    }

    public void sendMessage(String serverId, String sequenceId, AbstractMessage message) {

        // Reads clientMap, not backupClientMap, so during a borrow the lender's client does the
        // sending.
        ToccClient client = this.clientMap.get(serverId);
        if (client == null) {
            logger.error("Client [" + serverId + "] is null!");
            return;
        }

        client.sendMessage(sequenceId, message);
    }

    public AbstractMessage sendMessageAndGetOnce(String serverId, String sequenceId, AbstractMessage message, int timeoutSeconds) {
        ToccClient client = this.clientMap.get(serverId);
        if (client == null) {
            logger.error("Client [" + serverId + "] is null!");
            return null;
        }

        return client.sendMessageAndGetOnce(sequenceId, message, timeoutSeconds);
    }

    public Set<String> getAllServerIds() {

        // The returned set is a live view of clientMap's keys, so it reflects later adds.
        return clientMap.keySet();
    }

    public void closeAll() {
        closeAll(true);
    }

    public void closeAll(boolean isAwaitClosed) {

        // Disposes each serverId's own client from backupClientMap. During a borrow, the lent
        // client is disposed once, and the borrower's own client is reached as well.
        for (ToccClient client : backupClientMap.values()) {
            client.dispose(isAwaitClosed);
        }
    }

    /**
     * 客户端互借
     */
    public void replaceClient(String borrowerId, String lenderId) {
        // If lenderId has no client, get returns null and ConcurrentHashMap.put throws
        // NullPointerException.
        this.clientMap.put(borrowerId, this.clientMap.get(lenderId));
        this.noActivingMap.put(borrowerId, true);
        logger.info(borrowerId + "借用" + lenderId + "成功");
    }

    /**
     * 客户端互借恢复
     */
    public void revertClient(String borrowerId) {
        // Example: after addClient for A and B and then replaceClient(A, B), clientMap maps A to
        // B's client, and this call puts A's own client back. For a borrowerId never added, the
        // backup map returns null and ConcurrentHashMap.put throws NullPointerException.
        this.clientMap.put(borrowerId, this.backupClientMap.get(borrowerId));
        logger.info(borrowerId + "恢复成功");
    }

    /**
     * These getters return the internal maps themselves, so changes made by callers affect routing
     * and closeAll.
     */
    public HashMap<String, ToccClient> getBackupClientMap() {
        return backupClientMap;
    }

    public HashMap<String, Boolean> getNoActivingMap() {
        return noActivingMap;
    }

    public ConcurrentMap<String, ToccClient> getClientMap() {
        return clientMap;
    }

    /**
     * Passes all four callbacks unchanged to the handler of the enclosing ToccMultiClient.
     */
    private class MultiClientHandler implements ToccClientHandler {

        public MultiClientHandler() {

        }

        @Override
        public void receivedMessage(IoSession session, String userId, String sequenceId, AbstractMessage message) {

            ToccMultiClient.this.handler.receivedMessage(session, userId, sequenceId, message);

        }

        @Override
        public void messageResponsed(IoSession session, String userId, String sequenceId, AbstractMessage message) {

            ToccMultiClient.this.handler.messageResponsed(session, userId, sequenceId, message);

        }

        @Override
        public void sessionClosed(IoSession session, int closeReason) {

            ToccMultiClient.this.handler.sessionClosed(session, closeReason);
        }

        @Override
        public void sessionLoginSuccess(IoSession session, boolean isReLogin) {
            ToccMultiClient.this.handler.sessionLoginSuccess(session, isReLogin);
        }
    }

}
