/*
 * A MINA-based TCP server that authenticates users, pushes messages to them by username and can
 * block until the matching reply comes back. The caller's handler is wrapped so that any incoming
 * message or response whose user-plus-id key is registered in messageId2RespMsgMap is handed to a
 * waiting sendMessageAndGet thread instead of the caller; the interned key string is also the
 * monitor they wait and notify on. Messages for users who are not connected go into per-user
 * queues, and those queues are drained when a login succeeds or when a later send finds the user
 * online. The constructor only builds the acceptor; the thread must be started so run() binds the
 * port, and close() stops it.
 */
package com.fenbeto.taxioncall.communication.common;

import com.fenbeto.taxioncall.communication.ToccServerHandler;
import com.fenbeto.taxioncall.communication.dto.MessageDto;
import com.fenbeto.taxioncall.communication.entity.VerifyResult;
import com.fenbeto.taxioncall.communication.filter.AuthorizerFilter;
import com.fenbeto.taxioncall.communication.filter.TocpKeepAliveFilter;
import com.fenbeto.taxioncall.communication.filter.TocpProtocolCodecFilter;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.message.tocc.NullMessage;
import com.fenbeto.taxioncall.communication.message.tocc.QuitMessage;
import com.fenbeto.taxioncall.communication.message.tocc.SplitedMessage;
import com.fenbeto.taxioncall.communication.session.ServerSessionManager;
import com.fenbeto.taxioncall.communication.util.UUIDGenerator;
import com.fenbeto.taxioncall.communication.util.UUIDUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TOCPServer extends Thread
{
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Default only; every constructor overwrites it with its serverPort argument.
     */
    private int serverPort = 5100;

    /**
     * Overwritten by the constructor and used only as the maximum pool size of the executor
     * filter.
     */
    private int processThreadCount = 200;
    // key:用户名+消息ID value:响应消息

    private final ConcurrentMap<String, AbstractMessage> messageId2RespMsgMap = new ConcurrentHashMap<String, AbstractMessage>();

    /**
     * 通信断开时，要发往登录在掉线的手机上的消息缓冲区
     */
    private final ConcurrentMap<String, LinkedBlockingQueue<MessageDto>> username2WaitSendMessageQueueMap = new ConcurrentHashMap<String, LinkedBlockingQueue<MessageDto>>();

    /**
     * Used in log lines and passed to the session handler.
     */
    private final String serverName;

    /**
     * Username-to-session lookup shared with the session handler; sendMessage and kick read it to
     * decide whether a user is online.
     */
    private final ServerSessionManager sessionManager;
    /**
     * Holds the wrapping handler built in the constructor, not the one the caller passed in.
     */
    private final ToccServerHandler handler;
    private final int heartBeatIntervalSeconds;
    /**
     * Only stored and forwarded to TOCPServerSessionHandler, which applies it.
     */
    private final boolean isKickNewUserWithSameName;
    private final NioSocketAcceptor acceptor;
    private TOCPServerSessionHandler tocpServerSessionHandler;
    /**
     * IoBuffer.setUseDirectBuffer is a static MINA setting, so once this class is loaded, heap
     * buffers become the default for all MINA buffer allocation in the JVM.
     */
    static
    {
        IoBuffer.setUseDirectBuffer(false);
    }

    /**
     * Uses a 30-second heartbeat interval and passes true for isKickNewUserWithSameName.
     */
    public TOCPServer(String serverName, int serverPort, ToccServerHandler handler, int processThreadCount)
    {
        this(serverName, serverPort, handler, processThreadCount, 30, true);
    }


    /**
     * @param heartBeatIntervalSeconds 心跳包发送的时间间隔（单位秒）
     */
    public TOCPServer(final String serverName, int serverPort, final ToccServerHandler handler, final int processThreadCount,
                      int heartBeatIntervalSeconds, boolean isKickNewUserWithSameName)
    {
        super();
        this.serverName = serverName;
        this.processThreadCount = processThreadCount;
        this.sessionManager = new ServerSessionManager();

        // Login checks pass straight through. Only the two message callbacks and login success add
        // behaviour.
        this.handler = new ToccServerHandler()
        {
            public String getUserPassword(IoSession session, String userName, byte[] extendedInformation)
            {
                return handler.getUserPassword(session, userName, extendedInformation);
            }

            public VerifyResult verifyToken(IoSession session, String userName, String token, byte[] extendedInformation, boolean isRelogin)
            {
                return handler.verifyToken(session, userName, token, extendedInformation, isRelogin);
            }

            public void receivedMessage(IoSession session, String fromUser, String messageId, AbstractMessage message)
            {
                // Interning makes this the same String object that sendMessageAndGet* synchronizes
                // and waits on for the same user and id, for example user "u1" and id "7" both
                // give "u17". String.valueOf turns a null user into "null".
                String usernameAndMessageId = new StringBuilder(String.valueOf(fromUser)).append(messageId).toString().intern();
                // This unlocked check keeps ordinary traffic off the monitor. Only keys a sender
                // has registered go on to the locked path.
                if (messageId2RespMsgMap.containsKey(usernameAndMessageId))
                {
                    boolean trigger = true;
                    synchronized (usernameAndMessageId)
                    {
                        // Checked again under the lock because the waiter may have timed out and
                        // removed the key. In that case trigger stays true and the message goes to
                        // the caller's handler as normal traffic.
                        if (messageId2RespMsgMap.containsKey(usernameAndMessageId))
                        {
                            // Replaces the NullMessage.NULL placeholder. The woken waiter sees a
                            // value other than the placeholder and returns it.
                            messageId2RespMsgMap.put(usernameAndMessageId, message);
                            trigger = false;// 唤醒sendMessageAndGet动作，不触发messageReceived
                        }
                        usernameAndMessageId.notifyAll();
                    }
                    if (trigger)
                    {
                        // Called outside the monitor so the caller's handler never runs while
                        // holding a waiter's lock.
                        handler.receivedMessage(session, fromUser, messageId, message);
                    }
                } else
                {
                    handler.receivedMessage(session, fromUser, messageId, message);
                }
            }

            // Same interception as receivedMessage, applied to responses.
            public void messageResponsed(IoSession session, String fromUser, String messageId, AbstractMessage message)
            {
                String usernameAndMessageId = new StringBuilder(String.valueOf(fromUser)).append(messageId).toString().intern();
                if (messageId2RespMsgMap.containsKey(usernameAndMessageId))
                {
                    boolean trigger = true;
                    synchronized (usernameAndMessageId)
                    {
                        if (messageId2RespMsgMap.containsKey(usernameAndMessageId))
                        {
                            messageId2RespMsgMap.put(usernameAndMessageId, message);
                            trigger = false;// 唤醒sendMessageAndGet动作，不触发messageReceived
                        }
                        usernameAndMessageId.notifyAll();
                    }
                    if (trigger)
                    {
                        handler.messageResponsed(session, fromUser, messageId, message);
                    }
                } else
                {
                    handler.messageResponsed(session, fromUser, messageId, message);
                }
            }

            public void onUserSessionClosed(IoSession session, String username, boolean closeByUser)
            {
                handler.onUserSessionClosed(session, username, closeByUser);
            }

            public void onUserLoginSuccess(IoSession session, String username)
            {
                // Buffered messages are flushed before the caller learns of the login.
                sendWaitSendMessages(username);
                handler.onUserLoginSuccess(session, username);
            }


        };
        this.serverPort = serverPort;
        this.heartBeatIntervalSeconds = heartBeatIntervalSeconds;
        this.isKickNewUserWithSameName = isKickNewUserWithSameName;

        // One NIO processor thread per available CPU plus one.
        this.acceptor = new NioSocketAcceptor(Runtime.getRuntime().availableProcessors() + 1);

        // 设置协议解析器
        tocpServerSessionHandler = new TOCPServerSessionHandler(serverName, this.handler, sessionManager, isKickNewUserWithSameName);

        // In MINA, incoming events pass the filters in the order they are added here (codec,
        // authorizer, keepAlive, executorFilter) before reaching the handler.
        acceptor.getFilterChain().addLast("codec", new TocpProtocolCodecFilter());
        acceptor.getFilterChain().addLast("authorizer", new AuthorizerFilter());

        KeepAliveFilter keepAliveFilter = new TocpKeepAliveFilter();
        // Interval in seconds between keep-alive requests on an idle session.
        keepAliveFilter.setRequestInterval(heartBeatIntervalSeconds);
        acceptor.getFilterChain().addLast("keepAlive", keepAliveFilter);

        // Core pool of 1 thread, growing to processThreadCount, with idle threads kept for 30
        // seconds. Events after this filter, including the handler callbacks, run on these pool
        // threads instead of the I/O processors.
        acceptor.getFilterChain().addLast("executorFilter", new ExecutorFilter(1, processThreadCount, 30, TimeUnit.SECONDS));
        acceptor.setHandler(tocpServerSessionHandler);

        acceptor.getSessionConfig().setReceiveBufferSize(4096);
        acceptor.getSessionConfig().setSendBufferSize(4096);
        acceptor.getSessionConfig().setTcpNoDelay(true);

        // Up to 5000 pending connections may wait to be accepted. Address reuse lets a restart
        // bind the port again right away.
        acceptor.setBacklog(5000);
        acceptor.setReuseAddress(true);
    }

    public int getServerPort()
    {
        return serverPort;
    }

    public void setServerPort(int serverPort)
    {
        this.serverPort = serverPort;
    }

    /**
     * Stops accepting first, then releases the acceptor's resources, then shuts down the session
     * handler.
     */
    public void close(boolean immediately)
    {
        acceptor.unbind();
        acceptor.dispose(immediately);
        tocpServerSessionHandler.shutdown();
    }


    /**
     * 从服务端踢出用户
     */
    public void kick(String username, int reason)
    {
        // The prefix keeps this monitor separate from the wait-queue locks and the reply keys,
        // which are interned strings too. Interning gives every kick of the same user the same
        // lock object.
        synchronized (("__username__" + username).intern())
        {
            IoSession sessionBefore = sessionManager.getSessionByUsername(username);
            if (sessionBefore != null)
            {
                QuitMessage quitMessage = new QuitMessage(reason);
                // A fresh id for the quit message.
                quitMessage.setSequence32(UUIDUtils.createId());
                sessionBefore.write(quitMessage);
                // In MINA, close(false) lets pending writes flush first, so the QuitMessage is
                // sent before the connection drops. Nothing happens if the user has no session.
                sessionBefore.close(false);
            }
        }
    }

    /**
     * Binds once and returns; the acceptor's own threads then serve connections. If the bind
     * fails, only logging and printing happen, so the server never listens.
     */
    public void run()
    {
        try
        {
            acceptor.bind(new InetSocketAddress(serverPort));
            logger.info("[" + serverName + "] -> Listening on port " + serverPort);
            System.out.println("[" + serverName + "] -> Listening on port " + serverPort);
        } catch (IOException e)
        {
            logger.error("TOCServer bind failed!!!", e);
            System.out.println("TOCServer bind failed!!! Please restart : " + e.getMessage());
        }

    }

    /**
     * The one lock per user under which that user's wait queue is created, filled, removed when
     * empty, or taken for sending.
     */
    private static Object waitQueueLock(String username)
    {
        // The distinct prefix keeps this lock apart from kick's lock and the reply keys for the
        // same username.
        return ("__waitqueue__" + username).intern();
    }

    /**
     * The queue is created and filled under the user's lock, so it cannot be added to after
     * sendWaitSendMessages has detached it.
     */
    private void putMessageIntoWaitSendMessageQueue(String username, AbstractMessage message)
    {
        logger.warn("当前为断开重连状态，把消息先缓存起来,clientUsername:{}", username);
        synchronized (waitQueueLock(username))
        {
            LinkedBlockingQueue<MessageDto> msgQueue = this.username2WaitSendMessageQueueMap.get(username);
            if (msgQueue == null)
            {
                msgQueue = new LinkedBlockingQueue<MessageDto>();
                // putIfAbsent under the lock means the user keeps a single queue, and any queue
                // already mapped is reused.
                LinkedBlockingQueue<MessageDto> temp = this.username2WaitSendMessageQueueMap.putIfAbsent(username, msgQueue);
                if (temp != null)
                {
                    msgQueue = temp;
                }
            }

            // 缓存超过10个消息时，清理队首已失效的消息
            int size = msgQueue.size();
            // Pruning starts once a queue holds more than 10 entries and only removes expired
            // entries from the head. For [expired, live, expired], only the first is removed.
            if (size > 10)
            {
                if (size > 20)
                {
                    logger.error("服务端待发送列表中有{}个消息，如果过多可能会内存溢出", size);
                }
                MessageDto dto = msgQueue.peek();
                while (dto != null && !dto.needSend())
                {
                    msgQueue.remove(dto);
                    dto = msgQueue.peek();
                }
            }
            // MessageDto wraps the message so needSend() can later decide whether it is still
            // worth sending.
            msgQueue.add(new MessageDto(message));
        }

        // 超过20个用户有缓存时，清理所有队列中失效的消息并移除空队列
        if (this.username2WaitSendMessageQueueMap.size() > 20)
        {
            // Runs once more than 20 users hold queues. ConcurrentHashMap iteration tolerates
            // concurrent changes, and LinkedBlockingQueue is thread-safe, so heads are trimmed
            // without the per-user lock.
            Iterator<Entry<String, LinkedBlockingQueue<MessageDto>>> keySetIterator = this.username2WaitSendMessageQueueMap.entrySet().iterator();
            while (keySetIterator.hasNext())
            {
                Entry<String, LinkedBlockingQueue<MessageDto>> entry = keySetIterator.next();
                LinkedBlockingQueue<MessageDto> msgQueue1 = entry.getValue();

                MessageDto dto = msgQueue1.peek();
                while (dto != null && !dto.needSend())
                {
                    msgQueue1.remove(dto);
                    dto = msgQueue1.peek();
                }
                if (msgQueue1.isEmpty())
                {
                    synchronized (waitQueueLock(entry.getKey()))
                    {
                        // Checked again under the lock, because a concurrent put may have just
                        // added to this queue. remove(key, value) also leaves alone a newer queue
                        // mapped under the same name.
                        if (msgQueue1.isEmpty())
                        {
                            this.username2WaitSendMessageQueueMap.remove(entry.getKey(), msgQueue1);
                        }
                    }
                }
            }
        }
    }

    private void sendWaitSendMessages(String username)
    {
        // The queue is detached first; a message buffered after this lands in a new queue, which
        // sendMessage drains again once it finds the user online. Expired entries are skipped.
        LinkedBlockingQueue<MessageDto> msgQueue;
        synchronized (waitQueueLock(username))
        {
            // Removing under the lock means a concurrent put either lands in this queue before
            // removal or creates a new one.
            msgQueue = this.username2WaitSendMessageQueueMap.remove(username);
        }
        if (msgQueue != null)
        {
            MessageDto dto = msgQueue.poll();
            while (dto != null)
            {
                if (dto.needSend())
                {
                    // sendMessage re-queues the message if the user has dropped off again in the
                    // meantime.
                    sendMessage(username, dto.getMessage());
                }
                dto = msgQueue.poll();
            }
        }
    }

    /**
     * 推送消息到手机
     *
     * @param toClientUsername 客户端的用户名
     * @param message          消息
     */
    public void sendMessage(String toClientUsername, AbstractMessage message)
    {
        // Each pushed message gets an id; the sendMessageAndGet* methods rely on it for their
        // reply key.
        if (message.getSequence32() == null)
        {
            message.setSequence(UUIDGenerator.generateBytes());
        }
        int bodyLength = message.getLength();
        // The limit is MAX_PACKAGE_SIZE times Short.MAX_VALUE (32767). Larger bodies throw before
        // any queuing or writing.
        if (bodyLength > SplitedMessage.MAX_PACKAGE_SIZE * Short.MAX_VALUE)
        {
            throw new RuntimeException("body length cannot exceed " + (SplitedMessage.MAX_PACKAGE_SIZE * Short.MAX_VALUE));
        }

        IoSession session = this.sessionManager.getSessionByUsername(toClientUsername);
        // A closing or disconnected session counts as offline, so the message is buffered rather
        // than written.
        if (session == null || session.isClosing() || !session.isConnected())
        {
            // session将要关闭，或者手机没登陆
            putMessageIntoWaitSendMessageQueue(toClientUsername, message);
            // The user may have logged in, and had the queue drained, after the lookup above.
            session = this.sessionManager.getSessionByUsername(toClientUsername);
            // Checked again so a message queued just after a login drain is not left waiting until
            // the next login.
            if (session != null && !session.isClosing() && session.isConnected())
            {
                sendWaitSendMessages(toClientUsername);
            }
        } else
        {
            // Bodies larger than one package are written as the parts from splitBigMessage, in
            // order, on the same session.
            if (bodyLength > SplitedMessage.MAX_PACKAGE_SIZE)
            {
                // 超过单包大小，拆分报文
                AbstractMessage[] ms = SplitedMessage.splitBigMessage(message);
                for (AbstractMessage m : ms)
                {
                    session.write(m);
                }
            } else
            {
                session.write(message);
            }

        }
    }

    /**
     * 推送消息并等待一次返回，超时返回null
     *
     * @param toClientUsername 客户端的用户名
     * @param message          消息
     */
    public AbstractMessage sendMessageAndGetOnce(String toClientUsername, AbstractMessage message, int waitTimeSeconds)
    {
        if (message.getSequence32() == null)
        {
            message.setSequence(UUIDGenerator.generateBytes());
        }
        // Same key format as the wrapping handler's, so both sides synchronize on one interned
        // object.
        String usernameAndMessageId = new StringBuilder(String.valueOf(toClientUsername)).append(message.getSequence32()).toString().intern();
        // The placeholder is registered before sending, so the handler knows a reply to this key
        // is awaited.
        messageId2RespMsgMap.put(usernameAndMessageId, NullMessage.NULL);
        AbstractMessage response = null;
        try
        {
            // The monitor is held from send until wait() releases it. A reply thread blocks on it
            // until then, so its notifyAll cannot fire before this thread waits.
            synchronized (usernameAndMessageId)
            {
                sendMessage(toClientUsername, message);
                // Seconds to milliseconds, for example 5 gives 5000. Per Object.wait, 0 waits with
                // no time limit.
                long waitMillis = waitTimeSeconds * 1000;
                try
                {
                    usernameAndMessageId.wait(waitMillis); // waitTime秒超时限制
                    response = messageId2RespMsgMap.get(usernameAndMessageId);
                    // If the placeholder is still there, no reply was stored before wake-up, which
                    // is treated as a timeout. The key is removed in both branches so later
                    // messages with this id go to the normal handler.
                    if (response != NullMessage.NULL)
                    {
                        messageId2RespMsgMap.remove(usernameAndMessageId);
                        return response;
                    } else
                    {
                        logger.debug("server接收消息超时（sendMessageAndGetOnce）");
                        messageId2RespMsgMap.remove(usernameAndMessageId);// 超时移除Message
                        // ID
                        response = null;
                    }
                } catch (InterruptedException e)
                {
                    // Restores the interrupt flag for the caller and returns null.
                    messageId2RespMsgMap.remove(usernameAndMessageId);
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        } catch (Exception e)
        {
            // Exceptions from sendMessage, such as the size limit, unregister the key; runtime
            // exceptions are then rethrown to the caller.
            logger.error("", e);
            messageId2RespMsgMap.remove(usernameAndMessageId);
            if (e instanceof RuntimeException)
            {
                throw (RuntimeException) e;
            }
            response = null;
        }
        return response;
    }

    /**
     * 推送消息并等待返回，超时则重发直到收到返回
     *
     * @param toClientUsername 客户端的用户名
     * @param message          消息
     */
    public AbstractMessage sendMessageAndGetContinuously(String toClientUsername, AbstractMessage message, int waitTimeSeconds)
    {
        if (message.getSequence32() == null)
        {
            message.setSequence(UUIDGenerator.generateBytes());
        }
        // The key is built once and reused across resends, because each resend keeps the same
        // sequence, so any reply matches it.
        String usernameAndMessageId = new StringBuilder(String.valueOf(toClientUsername)).append(message.getSequence32()).toString().intern();
        messageId2RespMsgMap.put(usernameAndMessageId, NullMessage.NULL);
        AbstractMessage response = null;
        try
        {
            synchronized (usernameAndMessageId)
            {
                sendMessage(toClientUsername, message);
                // Loops until a reply arrives or the thread is interrupted, resending the same
                // message after each empty wait.
                do
                {
                    long waitMillis = waitTimeSeconds * 1000;
                    try
                    {
                        usernameAndMessageId.wait(waitMillis); // waitTime秒超时限制
                        response = messageId2RespMsgMap.get(usernameAndMessageId);
                        if (response != NullMessage.NULL)
                        {
                            messageId2RespMsgMap.remove(usernameAndMessageId);
                            return response;
                        } else
                        {
                            logger.debug("server接收消息超时（sendMessageAndGetContinuously）,重发");
                            // 超时重发
                            sendMessage(toClientUsername, message);
                        }
                    } catch (InterruptedException e)
                    {
                        // Interruption is the only non-exception way out without a reply.
                        messageId2RespMsgMap.remove(usernameAndMessageId);
                        Thread.currentThread().interrupt();
                        return null;
                    }
                } while (true);
            }
        } catch (Exception e)
        {
            logger.error("", e);
            messageId2RespMsgMap.remove(usernameAndMessageId);
            if (e instanceof RuntimeException)
            {
                throw (RuntimeException) e;
            }
            response = null;
        }
        return response;
    }

    public static void main(String args[])
    {
        // createUnresolved does no DNS lookup, so getHostName just returns the given host string.
        InetSocketAddress address = InetSocketAddress.createUnresolved("192.168.1.2", 11100);
        System.out.println(address.getHostName());

    }


}
