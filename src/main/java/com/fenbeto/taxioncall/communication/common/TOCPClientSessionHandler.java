/*
 * Handles Apache MINA I/O events for a client connection to one named server. It logs traffic,
 * tracks login state, reassembles split messages and hands finished messages to a
 * ToccClientHandler. messageReceived handles login responses and quit notices itself. It passes
 * every other message, after reassembly if it was a fragment, to messageResponsed or
 * receivedMessage. Fragments wait in two maps shared with a cleanup thread that the constructor
 * starts and only shutdown() stops. A close reason stored as a session attribute is reported from
 * sessionClosed.
 */
package com.fenbeto.taxioncall.communication.common;

import com.fenbeto.taxioncall.communication.ToccClientHandler;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.message.tocc.LoginRespMessage;
import com.fenbeto.taxioncall.communication.message.tocc.QuitMessage;
import com.fenbeto.taxioncall.communication.message.tocc.SplitedMessage;
import com.fenbeto.taxioncall.communication.util.DateUtils;

import java.util.ArrayList;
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

public class TOCPClientSessionHandler extends IoHandlerAdapter {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Separate logger, named "loggerDetail", that receives every sent and received message at
     * debug level.
     */
    private Logger loggerDetail = null;
    /**
     * Set to true only by a login response with the success status, and set back to false by any
     * other login status.
     */
    private boolean logined = false;
    /* 拆分的消息集合，第一个键是拆分组的id，第二个键是每一组对应的报文 */
    private final ConcurrentMap<String, ConcurrentMap<Short, SplitedMessage>> splitedMessageMap = new ConcurrentHashMap<String, ConcurrentMap<Short, SplitedMessage>>();
    /* 拆分的消息集合的辅助变量，放入的时候放入当前时间 */
    private final ConcurrentMap<String, Date> splitedMessageHelpMap = new ConcurrentHashMap<String, Date>();
    /* 该客户端对应的名称即访问的服务端的名称 */
    private final String serverName;
    /* 该处理类管理的客户端 */
    private final TOCPClient client;
    /* 处理消息的实际类 */
    private final ToccClientHandler handler;
    /* 定时清除拆分的消息集合的线程 */
    private final Thread cleanSplitedMessageMapThread;

    /**
     * Starts the cleanup thread at once, so each instance keeps a live thread until shutdown() is
     * called.
     */
    public TOCPClientSessionHandler(TOCPClient client, String serverName, ToccClientHandler handler) {
        loggerDetail = LoggerFactory.getLogger("loggerDetail");
        this.serverName = serverName;
        this.client = client;
        this.handler = handler;

        // Wakes every 300 seconds and drops fragment groups whose timestamp is more than six
        // minutes old. A group last touched at minute 0 is dropped at the first sweep after minute
        // 6, so it can linger for up to about 11 minutes.
        cleanSplitedMessageMapThread = new Thread() {
            public void run() {
                while (true) {
                    try {
                        TimeUnit.SECONDS.sleep(300);
                    } catch (InterruptedException e) {
                        // An interrupt from shutdown() during the sleep ends the loop here.
                        break;
                    }
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    // Catching here keeps one failed sweep from ending the thread.
                    try {
                        // ConcurrentHashMap iterators tolerate removals made during the loop, so
                        // entries can be removed without a ConcurrentModificationException.
                        for (Map.Entry<String, Date> entry : splitedMessageHelpMap.entrySet()) {
                            if (DateUtils.addMinute(entry.getValue(), 6).before(new Date())) {
                                splitedMessageMap.remove(entry.getKey());
                                splitedMessageHelpMap.remove(entry.getKey());
                            }
                        }
                    } catch (Exception e) {
                        logger.error("", e);
                    }
                }
            }
        };
        cleanSplitedMessageMapThread.start();
    }

    public boolean isLogined() {
        return logined;
    }

    @Override
    public void sessionOpened(IoSession session) {
        // MINA takes this write timeout in seconds, so writes time out after 30 seconds.
        session.getConfig().setWriteTimeout(TOCPConstants.WRITE_TIMEOUT);
    }

    @Override
    public void messageSent(IoSession session, Object message) throws Exception {
        super.messageSent(session, message);
        if (loggerDetail.isDebugEnabled()) {
            loggerDetail.debug(message.toString());
        }
    }

    /**
     * Returns null until every fragment of the group keyed by getSequence32 has arrived, then the
     * parsed original message. For example, with splitedNum 3 and fragments arriving as indexes 2,
     * 0, 1, the first two calls return null (no index 0 yet, then size 2) and the third assembles
     * the message.
     */
    private AbstractMessage filterSplitedMessageToRealMessage(SplitedMessage msg) {
        AbstractMessage message = null;
        String messageId = msg.getSequence32();
        ConcurrentMap<Short, SplitedMessage> map = splitedMessageMap.get(messageId);
        if (map == null) {
            map = new ConcurrentHashMap<Short, SplitedMessage>();
            // If another thread registered a map first, its map is adopted so no fragment lands in
            // a discarded map.
            ConcurrentMap<Short, SplitedMessage> temp = splitedMessageMap.putIfAbsent(messageId, map);
            if (temp != null) {
                map = temp;
            }
        }
        // Refreshed on every fragment, so the cleanup thread counts six minutes from the latest
        // fragment rather than the first.
        splitedMessageHelpMap.put(messageId, new Date());
        // A duplicate index replaces the earlier fragment and does not raise the map size.
        map.put(msg.getIndex(), msg);
        logger.debug("size:{},{}",msg.getSplitedNum(),map.size());
        SplitedMessage firstMsg = map.get((short) 0);
        // Only fragment 0 is read for the expected count, so a group cannot complete before index
        // 0 arrives.
        if (firstMsg != null && firstMsg.getSplitedNum() == map.size()) {
            // The group is removed before assembly, so a late duplicate starts a new group instead
            // of re-triggering this one.
            splitedMessageMap.remove(messageId);
            splitedMessageHelpMap.remove(messageId);

            List<SplitedMessage> list = new ArrayList<SplitedMessage>(map.values());
            Collections.sort(list, new Comparator<SplitedMessage>() {
                @Override
                public int compare(SplitedMessage o1, SplitedMessage o2) {
                    // Indexes are shorts, so subtracting them cannot overflow an int.
                    return o1.getIndex() - o2.getIndex();
                }
            });
            // The buffer is not auto-expanding, so bodies longer in total than the original length
            // make put throw.
            IoBuffer buf = IoBuffer.allocate(firstMsg.getOriginalLength());
            for (SplitedMessage m : list) {
                buf.put(m.getBody());
            }
            buf.flip();
            // After flip, remaining is the number of bytes written. A shorter total is logged and
            // yields null, and the group is already gone.
            if (firstMsg.getOriginalLength() != buf.remaining()) {
                logger.error("报文长度不一致");
                return message;
            }
            message = AbstractMessage.fromBytes(buf);
        }
        return message;
    }

    @Override
    public void messageReceived(IoSession session, Object message) {
        if (loggerDetail.isDebugEnabled()) {
            loggerDetail.debug(message.toString());
        }

        // Login responses and quit messages are handled here and never reach the handler.
        if (message instanceof LoginRespMessage) {
            LoginRespMessage sm = (LoginRespMessage) message;
            if (sm.getStatus() == TOCPConstants.TOK_LOGIN_RESP_STATUS_SUCCEED) {
                logined = true;
                client.onLogined(true, StringUtils.EMPTY);
            } else {
                logined = false;
                // Stored so that sessionClosed reports the login status as the close reason.
                session.setAttribute(TOCPConstants.SESSION_CLOSED_REASON_KEY, Integer.valueOf(sm.getStatus()));
                String error = StringUtils.EMPTY;
                // Status 3 (invalid network type) and any unlisted code leave the error empty.
                // That case is logged as unknown, and onLogined gets an empty string.
                if (sm.getStatus() == TOCPConstants.TOK_LOGIN_RESP_STATUS_FAIL_TOKEN_ERROR) {
                    error = "令牌错误";
                } else if (sm.getStatus() == TOCPConstants.TOK_LOGIN_RESP_STATUS_FAIL_USER_PWD_INVALID) {
                    error = "登陆名或密码错误";
                } else if (sm.getStatus() == TOCPConstants.TOK_LOGIN_RESP_STATUS_FAIL_TIME_INVALID) {
                    error = "客户端与服务器时间不符";
                } else if (sm.getStatus() == TOCPConstants.TOK_LOGIN_RESP_STATUS_FAIL_SAME_USERNAME) {
                    error = "同名用户已登录";
                }
                if (StringUtils.isEmpty(error)) {
                    logger.error("login fail：unknown error:" + error);
                }
                client.onLogined(false, error);
                // close(true) closes immediately without waiting for pending writes.
                session.close(true);
            }
        } else if (message instanceof QuitMessage) {
            QuitMessage rm = (QuitMessage) message;
            // Reason 1 is recorded as the same-username status, 5. Any other reason sets no
            // attribute, so sessionClosed reports -1.
            if (rm.getReason() == 1) {
                session.setAttribute(TOCPConstants.SESSION_CLOSED_REASON_KEY, Integer.valueOf(TOCPConstants.TOK_LOGIN_RESP_STATUS_FAIL_SAME_USERNAME));
            }
            session.close(true);
        } else if (message instanceof AbstractMessage) {
            AbstractMessage rm = (AbstractMessage) message;
            if (message instanceof SplitedMessage) {
                AbstractMessage temp = filterSplitedMessageToRealMessage((SplitedMessage) rm);
                // A fragment that does not complete its group yields nothing to dispatch.
                if (temp == null) {
                    return;
                }
                rm = temp;
            }
            try {
                // Negative commands go to messageResponsed and the rest to receivedMessage. The
                // response codes in TOCPConstants set the top bit, so TOK_ACT_RESP, 0x80000003, is
                // negative as an int.
                if (rm.getCommand() < 0) {
                    handler.messageResponsed(session, serverName, rm.getSequence32(), rm);
                } else {
                    handler.receivedMessage(session, serverName, rm.getSequence32(), rm);

                }
            } catch (Throwable e) {
                // 出现异常不应该导致这个session无法继续使用
                logger.error(e.getMessage(), e);
            }

        }
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) {
        // Any exception MINA reports for the session closes it, with the server name in the log.
        logger.error("[" + serverName + "]ClientSessionHandler exceptionCaught:", cause);
        session.close(true);
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        // -1 stands for no recorded reason, for example after an exception or a dropped link.
        int closeReason = (Integer) session.getAttribute(TOCPConstants.SESSION_CLOSED_REASON_KEY, -1);
        logger.debug("sessionClosed：closeReason：{}", closeReason);
        // A close that happens while the service is disposing or disposed is not passed on to the
        // handler.
        if (!session.getService().isDisposed() && !session.getService().isDisposing()) {
            // 正在停service，所以不每次最终都要重连
            handler.sessionClosed(session, closeReason);
        }
        super.sessionClosed(session);
    }

    /**
     * Only stops the cleanup thread. It does not close the session or clear buffered fragments.
     */
    public void shutdown() {
        cleanSplitedMessageMapThread.interrupt();
    }

}
