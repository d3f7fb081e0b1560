/*
 * Acts as the Apache MINA handler for server sessions. Each opened session is registered with the
 * session manager before any login. Login messages are checked either by a password signature plus
 * a timestamp or by a token, and a duplicate user name either displaces the older session or is
 * refused. Split messages are reassembled by their 32-bit sequence before being passed on with the
 * other messages to ToccServerHandler. The session attributes "userName" (a CommUser), "clientId"
 * and two flags link login, quit and close handling. A background thread started in the
 * constructor purges stale partial messages until shutdown interrupts it.
 */
package com.fenbeto.taxioncall.communication.common;

import com.fenbeto.taxioncall.communication.ToccServerHandler;
import com.fenbeto.taxioncall.communication.entity.CommUser;
import com.fenbeto.taxioncall.communication.entity.VerifyResult;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.message.tocc.LoginMessage;
import com.fenbeto.taxioncall.communication.message.tocc.LoginRespMessage;
import com.fenbeto.taxioncall.communication.message.tocc.QuitMessage;
import com.fenbeto.taxioncall.communication.message.tocc.SplitedMessage;
import com.fenbeto.taxioncall.communication.session.ServerSessionManager;
import com.fenbeto.taxioncall.communication.util.DateUtils;
import com.fenbeto.taxioncall.communication.util.UUIDUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p/>
 * Description: [TOCC服务端处理handler]
 * </p>
 */
public class TOCPServerSessionHandler extends IoHandlerAdapter
{

    /**
     * Session attribute key set when the peer sends a QuitMessage with reason 2; sessionClosed
     * reads it and passes it to onUserSessionClosed.
     */
    private static final String IS_CLOSE_BY_USER = "is.user.isCloseByUser";

    /**
     * Session attribute key set on a session that a newer login replaced; its close callback has
     * already been fired, so sessionClosed must not fire it again.
     */
    private static final String NOT_TRIGGER_SESSION_CLOSED = "not.trigger.session.closed";

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Separate logger named "loggerDetail" that dumps every sent and received message at debug
     * level.
     */
    private Logger loggerDetail = null;

    private final String serverName;

    private final ServerSessionManager sessionManager;

    private final ToccServerHandler handler;

    /**
     * When false, a login with a name that is already logged in displaces the earlier session;
     * when true, the new login is refused with status 5.
     */
    private boolean isKickNewUserWithSameName = true;

    /**
     * Partial messages keyed by getSequence32, with an inner map keyed by piece index; entries
     * leave when complete or when the cleanup thread expires them.
     */
    private final ConcurrentMap<String, ConcurrentMap<Short, SplitedMessage>> splitedMessageMap =
        new ConcurrentHashMap<String, ConcurrentMap<Short, SplitedMessage>>();

    /**
     * Time the latest piece arrived for each sequence, which the cleanup thread uses to expire
     * incomplete sets.
     */
    private final ConcurrentMap<String, Date> splitedMessageHelpMap =
        new ConcurrentHashMap<String, Date>();

    private final Thread cleanSplitedMessageMapThread;

    /**
     * 构造方法.
     * 
     * @param serverName 服务名（仅使用在日志记录中）
     */
    public TOCPServerSessionHandler(String serverName, ToccServerHandler handler,
        ServerSessionManager sessionManager, boolean isKickNewUserWithSameName)
    {
        loggerDetail = LoggerFactory.getLogger("loggerDetail");
        this.serverName = serverName;
        this.sessionManager = sessionManager;
        this.handler = handler;
        this.isKickNewUserWithSameName = isKickNewUserWithSameName;

        // Sweeps every 300 s and drops sets idle for more than 6 minutes; a set last touched at
        // minute 0 goes at the first sweep after minute 6, so it can linger up to about 11
        // minutes.
        cleanSplitedMessageMapThread = new Thread() {
            public void run()
            {
                while (true)
                {
                    try
                    {
                        TimeUnit.SECONDS.sleep(300);
                    }
                    catch (InterruptedException e1)
                    {
                        // An interrupt during sleep is how shutdown ends this loop.
                        return;
                    }

                    // Catches an interrupt flag that is set without sleep having thrown.
                    if (Thread.currentThread().isInterrupted())
                    {
                        return;
                    }
                    try
                    {
                        // Removing while iterating a ConcurrentHashMap view is allowed; the
                        // iterator is weakly consistent and does not throw
                        // ConcurrentModificationException.
                        for (Map.Entry<String, Date> entry : splitedMessageHelpMap.entrySet())
                        {
                            if (DateUtils.addMinute(entry.getValue(), 6).before(new Date()))
                            {
                                splitedMessageMap.remove(entry.getKey());
                                splitedMessageHelpMap.remove(entry.getKey());
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Any error is only logged, so the sweep loop keeps running.
                        logger.error("", e);
                    }
                }
            }
        };

        // Nothing here marks the thread as a daemon; shutdown is the only way this class stops it.
        cleanSplitedMessageMapThread.start();
    }

    @Override
    public void sessionOpened(IoSession session)
    {
        // MINA takes this value in seconds.
        session.getConfig().setWriteTimeout(30);
        // A null "userName" means not authenticated; loginSucceed stores the CommUser here.
        session.setAttribute("userName", null);
        // The session is registered under a fresh id before login; modifySession later binds it to
        // a user.
        sessionManager.addSession(UUIDUtils.createId(), session);
    }

    @Override
    public void messageSent(IoSession session, Object message) throws Exception
    {
        super.messageSent(session, message);
        if (loggerDetail.isDebugEnabled())
        {
            loggerDetail.debug(message.toString());
        }
        // Closing here, after the response has been sent, lets a rejected client receive its
        // status before close(true) drops the connection.
        if (message instanceof LoginRespMessage)
        {
            LoginRespMessage loginResp = (LoginRespMessage) message;
            if (loginResp.getStatus() != 0)
            {
                session.close(true);
            }
        }
        else if (message instanceof QuitMessage)
        {
            logger.debug("quitMessage sended");
            // close(false) flushes any pending writes first; this is what ends a session displaced
            // by loginSucceed.
            session.close(false);
        }
    }

    /**
     * Returns null until every piece of a sequence has arrived. Example: for three pieces arriving
     * as index 2, 0, 1, the map size goes 1, 2, 3, and assembly happens only when piece 0's
     * splitedNum of 3 equals the size. A duplicate index overwrites its slot, so it does not
     * inflate the count.
     */
    private AbstractMessage filterSplitedMessageToRealMessage(SplitedMessage msg)
    {
        AbstractMessage message = null;
        String messageId = msg.getSequence32();
        ConcurrentMap<Short, SplitedMessage> map = splitedMessageMap.get(messageId);
        if (map == null)
        {
            map = new ConcurrentHashMap<Short, SplitedMessage>();
            // putIfAbsent settles a race between two threads creating the map for the same
            // sequence, so both use the same inner map.
            ConcurrentMap<Short, SplitedMessage> temp =
                splitedMessageMap.putIfAbsent(messageId, map);
            if (temp != null)
            {
                map = temp;
            }
        }
        // Refreshed on each piece so that an active set is not expired.
        splitedMessageHelpMap.put(messageId, new Date());
        map.put(msg.getIndex(), msg);
        logger.debug("size:{},{}", msg.getSplitedNum(), map.size());

        SplitedMessage firstMsg = map.get((short) 0);
        // Completion depends only on the count declared in piece 0; until piece 0 arrives, nothing
        // is assembled.
        if ((firstMsg != null) && (firstMsg.getSplitedNum() == map.size()))
        {
            // Removed before assembly, so pieces arriving later with the same sequence start a new
            // set.
            splitedMessageMap.remove(messageId);
            splitedMessageHelpMap.remove(messageId);
            List<SplitedMessage> list = new ArrayList<SplitedMessage>(map.values());
            Collections.sort(list, new Comparator<SplitedMessage>() {
                @Override
                public int compare(SplitedMessage o1, SplitedMessage o2)
                {
                    // Short indices are promoted to int, so the subtraction cannot overflow.
                    return o1.getIndex() - o2.getIndex();
                }
            });
            IoBuffer buf = IoBuffer.allocate(0).setAutoExpand(true);
            for (SplitedMessage m : list)
            {
                buf.put(m.getBody());
            }
            buf.flip();

            // On a length mismatch the pieces are already discarded and null is returned, so the
            // message is dropped.
            if (buf.remaining() == firstMsg.getOriginalLength())
            {
                message = AbstractMessage.fromBytes(buf);
            }
            else
            {
                logger.error("报文长度不一致");
            }
        }

        return message;
    }

    @Override
    public void messageReceived(IoSession session, Object message)
    {
        if (loggerDetail.isDebugEnabled())
        {
            loggerDetail.debug(message.toString());
        }
        if (message instanceof LoginMessage)
        {
            LoginMessage loginMsg = (LoginMessage) message;
            String userName = loginMsg.getUserName();
            boolean isUserAlreadyLogin = false;
            LoginRespMessage loginResp = new LoginRespMessage();
            loginResp.setSequence(loginMsg.getSequence());

            CommUser commUser = new CommUser();
            commUser.setName(userName);

            // Stored before authentication; loginSucceed compares it with a displaced session's
            // clientId to choose the quit reason.
            session.setAttribute("clientId", loginMsg.getClientId());

            // Login type 1 authenticates by a signature built from the stored password; type 2
            // uses a token.
            if (1 == loginMsg.getLoginType())
            {
                String password =
                    handler.getUserPassword(session, userName, loginMsg.getExtendedInformation());
                commUser.setPassword(password);
                byte[] tempUserSign = loginMsg.generateUserSign(password);
                // Cleared first, so a failed re-login on an authenticated session leaves it
                // unauthenticated.
                session.setAttribute("userName", null);
                // No signature can be generated, so the result is the same status 1 as a mismatch.
                if (tempUserSign == null)
                {
                    loginResp.setStatus((byte) 1);
                }
                else if (Arrays.equals(tempUserSign, loginMsg.getUserSigh()))
                {
                    if (!validateTimestamp(userName, loginMsg.getTimestamp()))
                    {
                        loginResp.setStatus((byte) 2); // 时间不符
                    }
                    else
                    {
                        isUserAlreadyLogin = loginSucceed(session, userName, loginResp, commUser);
                    }
                }
                else
                {
                    loginResp.setStatus((byte) 1);
                }
            }
            else if (2 == loginMsg.getLoginType())
            {
                VerifyResult verifyResult =
                    handler.verifyToken(session, userName, loginMsg.getToken(),
                        loginMsg.getExtendedInformation(), loginMsg.isRelogin());
                if (verifyResult != null && verifyResult.isSuccess())
                {
                    isUserAlreadyLogin = loginSucceed(session, userName, loginResp, commUser);
                }
                else if (verifyResult != null && !StringUtils.isEmpty(verifyResult.getError()))
                {
                    // Status -1 carries the handler's error text to the client.
                    loginResp.setStatus((byte) -1);// 其它错误
                    loginResp.setError(verifyResult.getError());
                }
                else
                {
                    loginResp.setStatus((byte) 4); // 令牌错误
                }
            }

            // loginSucceed returns true only after it has already written a status 5 response and
            // closed the session, so nothing is written twice.
            if (!isUserAlreadyLogin)
            {
                session.write(loginResp);

                if (loginResp.getStatus() != 0)
                {
                    if (loginResp.getStatus() == 4)
                    {
                        logger.error("令牌错误，踢出用户");
                    }
                    else if (loginResp.getStatus() == 1)
                    {
                        logger.error("登陆名或密码错误，踢出用户");
                    }
                    else if (loginResp.getStatus() == 2)
                    {
                        logger.error("客户端与服务器时间不符，踢出用户");
                    }
                    else if (loginResp.getStatus() == 5)
                    {
                        logger.error("同名用户已登录，踢出用户");
                    }
                    // close(false) lets the failure response flush; messageSent also closes once
                    // it has been sent.
                    session.close(false);
                }
                else
                {
                    handler.onUserLoginSuccess(session, userName);
                }
            }
        }
        else if (message instanceof QuitMessage)
        {
            QuitMessage quitMsg = (QuitMessage) message;
            logger.error("quitMessage received:{}", quitMsg.getReason());
            // Reason 2 marks a close started by the user, which sessionClosed reports.
            if (quitMsg.getReason() == 2)
            {
                // 用户主动断开连接
                session.setAttribute(IS_CLOSE_BY_USER, true);
            }
            session.close(false);

        }
        else if (message instanceof AbstractMessage)
        {
            AbstractMessage msg = (AbstractMessage) message;
            // Holds the CommUser set by loginSucceed.
            CommUser commUser = (CommUser) session.getAttribute("userName");
            if (message instanceof SplitedMessage)
            {
                // A piece that does not complete its set ends handling here; a completed set
                // continues as the rebuilt message.
                AbstractMessage temp = filterSplitedMessageToRealMessage((SplitedMessage) msg);
                if (temp == null)
                {
                    return;
                }
                else
                {
                    msg = temp;
                }
            }

            try
            {
                // Negative command values are dispatched as responses and all others as requests.
                if (msg.getCommand() < 0)
                {
                    handler.messageResponsed(session, commUser.getName(), msg.getSequence32(), msg);
                }
                else
                {
                    handler.receivedMessage(session, commUser.getName(), msg.getSequence32(), msg);
                }
            }
            catch (Throwable e)
            {
                logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Always sets status 0 and binds the user, then applies the duplicate-name rule. It returns
     * true only when the login was refused and the session is already closing.
     */
    private boolean loginSucceed(IoSession session, String userName, LoginRespMessage loginResp,
        CommUser commUser)
    {
        boolean result;
        loginResp.setStatus((byte) 0);

        session.setAttribute("userName", commUser);

        if (!isKickNewUserWithSameName)
        {
            // An interned string per user name serializes concurrent logins with the same name
            // within this JVM.
            synchronized (("__username__" + userName).intern())
            {
                IoSession sessionBefore = sessionManager.getSessionByUsername(userName);
                if (sessionBefore != null)
                {
                    QuitMessage quitMessage = new QuitMessage(0);
                    quitMessage.setSequence32(UUIDUtils.createId());
                    // A displaced session from the same clientId gets quit reason 0, and one from
                    // a different client gets reason 1.
                    if (StringUtils.equals((String) sessionBefore.getAttribute("clientId"),
                        (String) session.getAttribute("clientId")))
                    {
                        sessionBefore.write(quitMessage);
                    }
                    else
                    {
                        quitMessage.setReason(1);
                        sessionBefore.write(quitMessage);
                    }
                    // The close callback fires now with isCloseByUser false; the flag stops
                    // sessionClosed from firing it again.
                    sessionBefore.setAttribute(NOT_TRIGGER_SESSION_CLOSED, true);

                    CommUser user = (CommUser) sessionBefore.getAttribute("userName");
                    if (user != null)
                        handler.onUserSessionClosed(sessionBefore, user.getName(), false);

                    sessionBefore.close(false);
                }
                // The manager now maps the user name to the new session.
                sessionManager.modifySession(session, commUser);
                result = false;
            }
        }
        else
        {
            // 其它地方已经登录，无法继续登录
            Boolean isUserAlreadyLogin = sessionManager.isUserAlreadyLogin(userName);
            if (isUserAlreadyLogin)
            {
                loginResp.setStatus((byte) 5);
                // Clearing the user keeps sessionClosed from reporting a user close for this
                // refused session.
                session.setAttribute("userName", null);
                session.write(loginResp);
                logger.warn("同名用户：[{}]，IP：[{}]，已经登录，被踢出！", userName, session.getRemoteAddress());
                session.close(false);
            }
            else
                sessionManager.modifySession(session, commUser);
            result = isUserAlreadyLogin;
        }
        return result;
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause)
    {
        logger.error("[" + this.serverName + "]ServerSessionHandler exceptionCaught:", cause);
        // close(true) drops the connection without flushing pending writes.
        session.close(true);
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception
    {
        CommUser u = (CommUser) session.getAttribute("userName");

        // The default false covers sessions that never had the flag set.
        boolean notTriggerSessionClosed =
            (Boolean) session.getAttribute(NOT_TRIGGER_SESSION_CLOSED, false);

        boolean isCloseByUser = (Boolean) session.getAttribute(IS_CLOSE_BY_USER, false);

        // The session is removed from the manager whatever the flags say.
        sessionManager.removeSession(session);
        if (!notTriggerSessionClosed)
        {
            if (u != null)
                handler.onUserSessionClosed(session, u.getName(), isCloseByUser);
        }
        else
        {
            logger.info(
                "onUserSessionClosed is not trigged, because already trigged before sessionClosed,session:{}",
                session.getId());
        }
        // Only sessions that completed login are logged here.
        if (u != null)
            logger.info("user[{}]'s session is closed,session:{}", u.getName(), session.getId());
        super.sessionClosed(session);
    }

    /**
     * Parses a yyyyMMddHHmmss timestamp and accepts it when DateUtils.compareHourAndMinute against
     * now, held as minuteDiff, is within ±480. A string that cannot be parsed yields false, which
     * the caller turns into status 2.
     */
    private boolean validateTimestamp(String userName, String timestamp)
    {
        boolean valid = false;
        // A new formatter is created for each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        try
        {
            Date timestampDate = dateFormat.parse(timestamp);
            int minuteDiff = DateUtils.compareHourAndMinute(timestampDate, new Date());
            if (Math.abs(minuteDiff) <= 480)
            {
                valid = true;
            }
        }
        catch (ParseException e)
        {
            logger.error("validateTimestamp error:", e);
        }
        return valid;
    }

    public void shutdown()
    {
        // The interrupt wakes the cleanup thread from sleep and makes it return; the handler
        // itself stays usable.
        cleanSplitedMessageMapThread.interrupt();
    }

}
