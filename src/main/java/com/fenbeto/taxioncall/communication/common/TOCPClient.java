/*
 * Keeps one client connection over MINA NIO to the configured server and logs in on it. connect
 * opens a socket, then doLogin writes a LoginMessage and blocks on LOGIN_LOCK until onLogined or
 * onDisconnected wakes it or 20 seconds pass. While the client is not logged in, outgoing messages
 * are queued, and onLogined flushes the queue. The wrapped handler catches replies to pending
 * sendMessageAndGet* calls, matched by sequence id, and turns session closes into onDisconnected,
 * which can start a delayed relogin thread. dispose stops relogin and releases the connector.
 */
package com.fenbeto.taxioncall.communication.common;

import com.fenbeto.taxioncall.communication.ToccClientHandler;
import com.fenbeto.taxioncall.communication.dto.MessageDto;
import com.fenbeto.taxioncall.communication.entity.CommServer;
import com.fenbeto.taxioncall.communication.entity.CommUser;
import com.fenbeto.taxioncall.communication.exception.TOCPException;
import com.fenbeto.taxioncall.communication.filter.TocpKeepAliveFilter;
import com.fenbeto.taxioncall.communication.filter.TocpProtocolCodecFilter;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.message.tocc.LoginMessage;
import com.fenbeto.taxioncall.communication.message.tocc.NullMessage;
import com.fenbeto.taxioncall.communication.message.tocc.QuitMessage;
import com.fenbeto.taxioncall.communication.message.tocc.SplitedMessage;
import com.fenbeto.taxioncall.communication.session.ClientSessionManager;
import com.fenbeto.taxioncall.communication.util.UUIDGenerator;
import com.fenbeto.taxioncall.communication.util.UUIDUtils;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.mina.core.RuntimeIoException;
import org.apache.mina.core.future.CloseFuture;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TOCPClient {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Set by onLogined, onDisconnected, relogin and forceReconnect. sendMessage uses it to choose
	 * between writing to the session and queueing.
	 */
	private volatile boolean logined = false;

	// 是否已经连上
	private volatile boolean connected = false;

	// 是否正在连接（断开、登陆中）
	private volatile boolean connecting = false;

	/**
	 * Monitor shared by doLogin, which waits on it, and by onLogined and onDisconnected, which
	 * notifyAll on it.
	 */
	private final Object LOGIN_LOCK = new Object();

	// 客户端重连等待时间（0为立刻重连，如果为-1则停止重连）
	private volatile int reloginWaitSeconds = 1;

	/**
	 * Created once per instance and sent in every login message, so relogins after a reconnect
	 * carry the same id.
	 */
	private final String clientId = UUIDUtils.createId();
	
	private final TOCPClientSessionHandler tocpClientSessionHandler;
	/**
	 * An entry exists only while a sendMessageAndGet* call is waiting. NullMessage.NULL means no
	 * reply yet, and the wrapped handler replaces it with the reply.
	 */
	private final ConcurrentMap<String, AbstractMessage> messageId2RespMsgMap = new ConcurrentHashMap<String, AbstractMessage>();

	/**
	 * Filled by sendMessage while not logged in and drained by sendWaitSendMessages once login
	 * succeeds; it has no size limit.
	 */
	private final LinkedBlockingQueue<MessageDto> waitSendMessageQueue = new LinkedBlockingQueue<MessageDto>();
	
	/**
	 * ToCC用户的token
	 */
	private volatile String token;

	/**
	 * 登录扩展段
	 */
	private volatile byte[] extendedInformation;

	/**
	 * Written by onLogined before it notifies, and read by doLogin to build the failure exception.
	 */
	private volatile String loginErrorStr;
	
	private volatile long lastTryConnectingTimeMillis;

	/**
	 * The most recently started relogin thread. dispose interrupts it so that a sleeping thread
	 * returns without connecting.
	 */
	private volatile Thread reloginThread;

	/**
	 * Replaced on each successful connect; the login message and sendMessage write to it.
	 */
	private volatile IoSession session;
	
	private final CommServer commServer;
	private final String clientName;
	private final ClientSessionManager clientManager;
	private final String password;
	private final NioSocketConnector  connector;
	private final ToccClientHandler handler;
	private final int heartBeatIntervalSeconds;
	
	public TOCPClient(CommUser commUser, CommServer commServer,
			ClientSessionManager clientManager,final ToccClientHandler handler,
			int processThreadCount,int heartBeatIntervalSeconds) {
		super();
		this.commServer = commServer;
		this.clientName = commUser.getName();
		this.clientManager = clientManager;
		this.password = commUser.getPassword();		
		// Wraps the caller's handler so that replies to pending synchronous sends are intercepted
		// and session closes drive reconnect behaviour.
		this.handler=new ToccClientHandler() {
			public void sessionClosed(IoSession session,int reason) {
				// Attaches the server description to the session before the caller's handler sees
				// the close.
				session.setAttribute("comm_server", getCommServer());
				handler.sessionClosed(session,reason);
				// 原因 5、1、4 不重连，其余断开后重新登录
				if(reason==5||reason==1||reason==4){
					onDisconnected(false);
				}else{
					onDisconnected(true);
				}
			}
			public void receivedMessage(IoSession session,
					String serverName,String messageId,AbstractMessage message){
				// The first containsKey avoids locking for ordinary messages. The id is interned
				// so this block locks the same object the waiting sender holds. The check is
				// repeated under the lock because the waiter may already have removed its entry
				// after a timeout; then trigger stays true and the message goes to the caller's
				// handler instead.
				if(messageId2RespMsgMap.containsKey(messageId)){
					boolean trigger = true;
					messageId = messageId.intern();
	                synchronized (messageId) {
	                	if(messageId2RespMsgMap.containsKey(messageId)){
	                        messageId2RespMsgMap.put(messageId, message);
	                        trigger = false;
					    }
	                	messageId.notifyAll();
					}
	                if(trigger){
	                	handler.receivedMessage(session, serverName, messageId, message);  
	                }
				}else{
					handler.receivedMessage(session, serverName, messageId, message);  
				}
			}
			
			// Same interception as receivedMessage, applied to responses.
			public void messageResponsed(IoSession session, String serverName, String messageId, AbstractMessage message) {
				if(messageId2RespMsgMap.containsKey(messageId)){
					boolean trigger = true;
					messageId = messageId.intern();
	                synchronized (messageId) {
	                	if(messageId2RespMsgMap.containsKey(messageId)){
	                        messageId2RespMsgMap.put(messageId, message);
	                        trigger = false;
					    }
	                	messageId.notifyAll();
					}
	                if(trigger){
	                	handler.messageResponsed(session, serverName, messageId, message);  
	                }
				}else{
					handler.messageResponsed(session, serverName, messageId, message);  
				}
			}
			
			public void sessionLoginSuccess(IoSession session, boolean isRelogin) {
				handler.sessionLoginSuccess(session, isRelogin);
			}
		};
		
		this.heartBeatIntervalSeconds = heartBeatIntervalSeconds;
		// Uses one I/O processor per CPU plus one, and gives up on a connect attempt after 20
		// seconds.
		connector = new NioSocketConnector(Runtime.getRuntime().availableProcessors() + 1);
		connector.setConnectTimeoutMillis(20000);
		connector.getFilterChain().addLast("codec",new TocpProtocolCodecFilter());
		KeepAliveFilter keepAliveFilter = new TocpKeepAliveFilter();
		//心跳机制
		keepAliveFilter.setRequestInterval(heartBeatIntervalSeconds);
		connector.getFilterChain().addLast("keepAlive", keepAliveFilter);

		// add message queue
		connector.getFilterChain().addLast("executorFilter",new ExecutorFilter(1,processThreadCount,30,TimeUnit.SECONDS));
		
		tocpClientSessionHandler = new TOCPClientSessionHandler(this,commServer.getName(),this.handler);
		connector.setHandler(tocpClientSessionHandler);
	}


	public boolean isConnecting() {
		return connecting;
	}


	public boolean isLogined() {
		return logined;
	}


	public IoSession getSession() {
		return session;
	}


	/**
	 * 设置重连等待时间
	 * @param reloginWaitSeconds
	 */
	public void setReloginWaitSeconds(int reloginWaitSeconds) {
		this.reloginWaitSeconds = reloginWaitSeconds;
	}

	/**
	 * Throws if any frame on the current thread's stack belongs to a TOCPClient method named
	 * alreadyDisconnect, so connect refuses to run beneath such a call.
	 */
	private void checkDeadLock() {
		// Avoid dead lock
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		for (StackTraceElement s : elements) {
			if (TOCPClient.class.getName().equals(s.getClassName())
					&& s.getMethodName().equals("alreadyDisconnect")) {
				IllegalStateException e = new IllegalStateException("t");
				e.getStackTrace();
				throw new IllegalStateException(
								"DEAD LOCK: connect() was invoked from an I/O processor thread.  "
										+ "Please configure a proper thread model alternatively.");
			}
		}
	}
	
	
	
	/**
	 * 连接服务端
	 * 
	 * @return 是否连接成功
	 * @throws TOCPException
	 */
	public synchronized boolean connect()
			throws TOCPException {
		// Same as connect(true, false): a failed connect schedules reconnection, and the login is
		// not marked as a relogin.
		return connect(true);
	}
	
	/**
	 * 连接服务端
	 * 
	 * @param connectAgainWhenFailed
	 *            连接失败时是否重新连接
	 * @return 是否连接成功
	 * @throws TOCPException
	 */
	public synchronized boolean connect(boolean connectAgainWhenFailed)
			throws TOCPException {
		return connect(connectAgainWhenFailed, false);
	}

	/**
	 * 连接服务端
	 * 
	 * @param connectAgainWhenFailed
	 *            连接失败时是否重新连接
	 * @param isRelogin
	 *            是否是重新登录
	 * @return 是否连接成功
	 * @throws TOCPException
	 */
	public synchronized boolean connect(boolean connectAgainWhenFailed,
			boolean isRelogin)
			throws TOCPException {
		// Synchronized on the client, so a relogin thread calling connect waits for any connect in
		// progress. If already logged in, it returns true without touching the socket.
		boolean result = true;
		// After dispose, every connect attempt fails here.
		if(connector.isDisposing() || connector.isDisposed()){
			throw new TOCPException("客户端错误,实例已销毁");
		}
		checkDeadLock();
		if(!logined){
		logger.info("Start connect to [" + commServer.getAddress() + ":"
				+ commServer.getPort() + "] ...");
		// Stays true until onLogined or onDisconnected clears it.
		connecting = true;

		ConnectFuture future = null;
			try {
				future = connector.connect(new InetSocketAddress(
						commServer.getAddress(),
						commServer.getPort()));
				// 等待连接创建成功
				future.await();
				// getSession throws RuntimeIoException when the connect failed or timed out. With
				// connectAgainWhenFailed, onDisconnected(true) then starts a relogin thread, which
				// blocks on this monitor until this call returns.
				session = future.getSession();
				connected = true;
			} catch (RuntimeIoException e) {
				logger.error(commServer.getName() + " Failed to connect to "
						+ commServer.getAddress() + ":" + commServer.getPort(), e);
				if (connectAgainWhenFailed)
					onDisconnected(true);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the check below returns false and skips login.
				Thread.currentThread().interrupt();
				if (future != null) {
					try {
						future.cancel();
					} catch (RejectedExecutionException e2) {
						logger.error("",e2);
					}
				}
			}catch (Exception e) {
				logger.error(commServer.getName() + " Failed to connect to "
						+ commServer.getAddress() + ":" + commServer.getPort(), e);
				if (connectAgainWhenFailed)
					onDisconnected(true);
			}

			if (Thread.currentThread().isInterrupted()) {
				connected = false;
				result = false;
			} else {
				if(connected){
					logger.info("Finish connect to [" + commServer.getAddress() + ":"
								+ commServer.getPort() + "]");
					// 登录
					logger.info("Start login ...");
					try {
						doLogin(isRelogin);
					} catch (TOCPException e) {
						// A failed or timed-out login closes the new session before the exception
						// reaches the caller.
						session.close(true);
						throw e;
					}
					logger.info("Finish login,result [" + logined + "]");
				}
				// When the connect failed without interruption, logined is still false, so false
				// is returned.
				result = logined;
			}
		}
		return result;
	}

	/**
	 * 开始登录
	 * 
	 * @param isRelogin
	 *            是否是重新登录
	 * @throws TOCPException
	 */
	private void doLogin(boolean isRelogin) throws TOCPException {
		// The user sign comes from the password and is computed after the 14-digit timestamp is
		// set; a fresh random sequence is used for each attempt.
		LoginMessage loginMessage = new LoginMessage();
		String userName = clientName + "";
		loginMessage.setUserName(userName);

		// 登录时间戳，格式为yyyyMMddHHmmss
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String timestamp = dateFormat.format(new Date());
		loginMessage.setTimestamp(timestamp);
		byte[] userSigh = loginMessage.generateUserSign(password);
		loginMessage.setUserSigh(userSigh);

		loginMessage.setSequence(UUIDGenerator.generateBytes());
		loginMessage.setExtendedInformation(extendedInformation);
		loginMessage.setToken(token);
		loginMessage.setClientId(clientId);
		loginMessage.setRelogin(isRelogin);

		// The write happens while LOGIN_LOCK is held, so onLogined cannot notify before wait
		// starts: it needs the lock, which wait releases.
		synchronized (LOGIN_LOCK) {
			session.write(loginMessage);

			try {
				LOGIN_LOCK.wait(20000);
			} catch (InterruptedException e) {
				// An interrupt during the wait is reported as a login timeout.
				throw new TOCPException("登录超时");
			}
		}

		// The result is read from logined, not from how the wait ended. A 20-second timeout or a
		// wake from onDisconnected both leave it false.
		if (!logined) {
			if (!StringUtils.isEmpty(loginErrorStr)) {
				throw new TOCPException(loginErrorStr);
			} else
				throw new TOCPException("登录失败：未知原因");
		} else {
			handler.sessionLoginSuccess(session, isRelogin);
		}
	}

	/**
	 * 登录结果回调
	 * @param loginResult
	 * @param error
	 */
	protected void onLogined(boolean loginResult, String error) {
		// Both fields are written before notifyAll so that the woken doLogin reads the new values.
		// The queued-message flush runs on the caller's thread.
		logined = loginResult;
		loginErrorStr = error;
		synchronized (LOGIN_LOCK) {
			LOGIN_LOCK.notifyAll();
		}
		connecting = false;
		sendWaitSendMessages();
	}

	/**
	 * 连接断开后回调
	 * 
	 * @param needRelogin
	 *            是否需要重新登录
	 */
	protected void onDisconnected(boolean needRelogin) {
		// Waking LOGIN_LOCK lets a blocked doLogin fail at once instead of waiting out the 20
		// seconds.
		logined = false;
		logger.error("onDisconnected");
		synchronized (LOGIN_LOCK){
			LOGIN_LOCK.notifyAll();
		}
		if (clientManager != null)
			clientManager.removeClient(commServer.getName());
		connecting = false;
		connected = false;
		// Relogin is skipped once the connector is disposing or disposed.
		if (needRelogin) {
			if (!connector.isDisposed() && !connector.isDisposing())
				relogin();
		}
	}

	/**
	 * 关闭连接
	 * 
	 * @param rightNow
	 *            是否马上
	 * @return 关闭的future
	 */
	public CloseFuture forceReconnect(boolean rightNow) {
		// The quit message goes through sendMessage before logined is cleared. If logged in it is
		// written at once; otherwise it is queued. Returns null when no session was ever opened.
		if (session != null) {
			sendMessage(new QuitMessage(2));
			logger.debug("forceReconnect TocpClient");
			connecting = false;
			connected = false;
			logined = false;
			return session.close(rightNow);
		}
		return null;
	}

	/**
	 * 断开并釋放所有资源
	 * 
	 * @param rightNow
	 *            是否强制关闭 包括session等资源
	 */
	public void dispose(boolean rightNow) {
		// Setting -1 first stops relogin from starting new threads while the session closes.
		reloginWaitSeconds = -1;
		if (reloginThread != null)
			reloginThread.interrupt();
		if (session != null) {
			CloseFuture future = forceReconnect(rightNow);
			if (future != null)
				future.awaitUninterruptibly(); // 等待连接关闭
		}
		// After this, connect throws TOCPException.
		connector.dispose();
		tocpClientSessionHandler.shutdown();
	}

	
	/**
	 * 把消息缓存到等待发送列表
	 * @param message
	 */
	private void putMessageIntoWaitSendMessageQueue(AbstractMessage message){
		logger.warn("当前为断开重连状态，把消息先缓存起来:{}",Integer.toHexString(message.getCommand()));
		// Pruning runs only above 30 queued entries. It drops entries from the head whose
		// needSend() is false and stops at the first that still needs sending. For example, with
		// 31 queued and the first two expired, both are removed before the new message is added,
		// leaving 30.
		final int size = waitSendMessageQueue.size();
		if(size>30){
			if(size>100){
				logger.error("客户端待发送列表中有{}个消息，如果过多可能会内存溢出",size);
			}
			MessageDto tmpDto = waitSendMessageQueue.peek();
			while(tmpDto != null&&!tmpDto.needSend()){
				waitSendMessageQueue.remove(tmpDto);
				tmpDto = waitSendMessageQueue.peek();
			}
		}
		waitSendMessageQueue.add(new MessageDto(message));
	}
	
	/**
	 * 发送等待发送列表中的消息(重连成功后)
	 */
	private void sendWaitSendMessages(){
		// Entries whose needSend() is false are discarded. The loop stops once logined turns
		// false; sendMessage re-queues anything sent while not logged in.
		if(logined){
			MessageDto tmpDto = waitSendMessageQueue.poll();
			while(tmpDto != null&&logined){
				if(tmpDto.needSend()){
					sendMessage(tmpDto.getMessage());
				}
				tmpDto = waitSendMessageQueue.poll();
			}
		}
	}
	
	/**
	 * 发送消息
	 * 
	 * @param message
	 */
	public void sendMessage(AbstractMessage message) {
		
		// A sequence is assigned only when the message has none, so resends keep the same id.
		if(message.getSequence32() == null ){
			message.setSequence(UUIDGenerator.generateBytes());
		}
		
		// 验证包的大小
		int bodyLength = message.getLength();
		// The limit is MAX_PACKAGE_SIZE times Short.MAX_VALUE (32767 pieces); larger bodies throw
		// RuntimeException.
		if (bodyLength > SplitedMessage.MAX_PACKAGE_SIZE * Short.MAX_VALUE) {
			throw new RuntimeException("body length cannot exceed "
					+ SplitedMessage.MAX_PACKAGE_SIZE * Short.MAX_VALUE);
		}

		// 发送消息

		if (!isLogined()) { // 未登录 
			putMessageIntoWaitSendMessageQueue(message);
			// Checked again because login may have completed and drained the queue between the
			// first check and the add; without this, the message could wait until the next login.
			if (isLogined()) {
				sendWaitSendMessages();
			}
		} else {
			// Bodies over MAX_PACKAGE_SIZE are split and the pieces are written one after another.
			if (bodyLength > SplitedMessage.MAX_PACKAGE_SIZE) { //大包处理
				AbstractMessage[] ms = SplitedMessage
						.splitBigMessage(message);
				for (AbstractMessage m : ms) {
					logger.debug("send SplitedMessage");
					session.write(m);
				}
			} else {
				session.write(message);
			}
		}

	}

	/**
	 * 发送指令并获取返回值
	 * 
	 * @param message
	 *            发送的消息
	 * @param waitTimeSeconds
	 *            等待超时时间（秒）
	 * 
	 * @return 返回的消息
	 */
	public AbstractMessage sendMessageAndGetOnce(AbstractMessage message, int waitTimeSeconds) {

		if(message.getSequence32() == null ){
			message.setSequence(UUIDGenerator.generateBytes());
		}
		AbstractMessage retuMessage = null;
		String messageId = message.getSequence32();
		messageId= messageId.intern();
		// The placeholder is registered before sending, and the interned id's monitor is held
		// through the send and the wait. This means the receiving thread cannot notify before wait
		// begins.
		messageId2RespMsgMap.put(messageId, NullMessage.NULL);

		try {
			synchronized (messageId) {
				
				sendMessage(message);

				// For example, 5 seconds gives 5000 ms. With 0, wait(0) blocks until a notify
				// arrives. A product past the int range turns negative, wait throws, and the outer
				// catch returns null.
				long waitMillis = waitTimeSeconds * 1000;
				try {
					messageId.wait(waitMillis);
					retuMessage = messageId2RespMsgMap.get(messageId);  
					// If the placeholder is still there, no reply arrived before the wait ended;
					// the entry is removed and null is returned.
					if (NullMessage.NULL == retuMessage) {
						// 接收指令超时
						logger.debug("接收消息超时（sendMessageAndGetOnce）");
						messageId2RespMsgMap.remove(messageId);
						return null;
					} else {
						messageId2RespMsgMap.remove(messageId);
						return retuMessage;
					}
				} catch (InterruptedException e) {
					messageId2RespMsgMap.remove(messageId);
					return null;
				}
			}
		} catch (Exception e) {
			logger.error("",e);
			messageId2RespMsgMap.remove(messageId);
			return null;
		}
	}

	/**
	 * 这个方法发送的命令不建议方法太多，因为会一直会有重发包
	 * 发送指令并获取返回值
	 * 
	 * @param message
	 *            发送的消息
	 * @param waitTimeSeconds
	 *            等待超时时间（秒）
	 * 
	 * @return 返回的消息
	 */
	public AbstractMessage sendMessageAndGetContinuously(AbstractMessage message, int waitTimeSeconds) {
		// Resends with the same sequence after each silent period, so the reply is still matched
		// to this entry. Only a reply, an interrupt or an exception ends the loop.
		if(message.getSequence32() == null ){
			message.setSequence(UUIDGenerator.generateBytes());
		}
		AbstractMessage retuMessage = null;
		String messageId = message.getSequence32();
		messageId= messageId.intern();
		messageId2RespMsgMap.put(messageId, NullMessage.NULL);
		try {
			synchronized (messageId) {
				sendMessage(message);
				while(true){
					long waitMillis = waitTimeSeconds * 1000 ;
					try {
						messageId.wait(waitMillis);
						retuMessage = messageId2RespMsgMap.get(messageId);  
						if (NullMessage.NULL == retuMessage) {
							// 接收指令超时,重发
							logger.debug("接收消息超时（sendMessageAndGetContinuously）,重发");
							sendMessage(message);
						} else {
							messageId2RespMsgMap.remove(messageId);
							return retuMessage;
						}
					} catch (InterruptedException e) {
						messageId2RespMsgMap.remove(messageId);
						return null;
					}
				}
			}
		} catch (Exception e) {
			logger.error("",e);
			messageId2RespMsgMap.remove(messageId);
			return null;
		}
	}

	
	/**
	 * ToCC授权后的用户身份令牌
	 * 
	 * @param token
	 */
	public void setToken(String token) {
		// Used by the next login message, including automatic relogins.
		this.token = token;
	}

	/**
	 * Used by the next login message, including automatic relogins.
	 */
	public void setExtendedInformation(byte[] extendedInformation) {
		this.extendedInformation = extendedInformation;
	}

	private void relogin() {
		logined = false;
		// 已经被销毁
		if (connector.isDisposed() || connector.isDisposing())
			return;
		// A negative wait disables reconnection. Otherwise the thread sleeps for that many seconds
		// and then calls connect(true, true). If the socket connect fails, it schedules another
		// relogin, so retries continue until success, disposal or a negative wait.
		if (reloginWaitSeconds >= 0) {
			reloginThread = new Thread() {
				public void run() {
					logger.error("Disconnected,ready to relogin...");
					try {
						TimeUnit.SECONDS.sleep(reloginWaitSeconds);
					} catch (InterruptedException e1) {
						return;
					}
					try {
						connect(true,true);
					} catch (TOCPException e) {
						logger.error(e.getMessage(), e);
					}
				}
			};
			reloginThread.start();
		}
	}


	/**
	 * The wrapped handler uses this to attach the server to closed sessions.
	 */
	public CommServer getCommServer() {
		return commServer;
	}
}
