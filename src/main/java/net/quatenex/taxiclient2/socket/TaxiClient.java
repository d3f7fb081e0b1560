/*
 * Keeps one shared connection from a taxi terminal to a dispatch server through ToccClient. It
 * turns server traffic into local match state, database records and UI notifications. Callers run
 * init() and then connect(). The inner ClientHandler receives pushes and responses, updates the
 * shared TaxiModel that records whether the taxi is matched to a caller, and answers the pushes
 * that need a reply. UI callbacks mostly go through the executor and first block in
 * waitUntilMapActivityReady() until the screen calls ready(), so events that arrive before the map
 * is shown are held until then. finish() disposes the client, stops the executor and detaches the
 * screen.
 */
package net.quatenex.taxiclient2.socket;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.fenbeto.taxioncall.communication.ToccClient;
import com.fenbeto.taxioncall.communication.ToccClientHandler;
import com.fenbeto.taxioncall.communication.ToccException;
import com.fenbeto.taxioncall.communication.entity.common.ImmediatelyOrder;
import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.entity.enums.CancelMatchReason;
import com.fenbeto.taxioncall.communication.entity.enums.ChatContentType;
import com.fenbeto.taxioncall.communication.entity.enums.Evaluation;
import com.fenbeto.taxioncall.communication.entity.enums.OsType;
import com.fenbeto.taxioncall.communication.entity.enums.TaxiState;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.message.common.AddOnlineTimeMessage;
import com.fenbeto.taxioncall.communication.message.common.AudioTransferMessage;
import com.fenbeto.taxioncall.communication.message.common.CancelDisplayTcMessage;
import com.fenbeto.taxioncall.communication.message.common.CancelMatchTcMessage;
import com.fenbeto.taxioncall.communication.message.common.EvaluationMessage;
import com.fenbeto.taxioncall.communication.message.common.HeartMessage;
import com.fenbeto.taxioncall.communication.message.common.ManualMessage;
import com.fenbeto.taxioncall.communication.message.common.MatchTcFromCallerMessage;
import com.fenbeto.taxioncall.communication.message.common.MwTextMessage;
import com.fenbeto.taxioncall.communication.message.common.NetworkTcFromCwMessage;
import com.fenbeto.taxioncall.communication.message.common.NotifyDutyStateMessage;
import com.fenbeto.taxioncall.communication.message.common.OrderCancelDisplayMessage;
import com.fenbeto.taxioncall.communication.message.common.OrderSubscribeTsMessage;
import com.fenbeto.taxioncall.communication.message.common.OrderTcMessage;
import com.fenbeto.taxioncall.communication.message.common.PushMatchMessage;
import com.fenbeto.taxioncall.communication.message.common.QueryCallersMessage;
import com.fenbeto.taxioncall.communication.message.common.ReadStateMessage;
import com.fenbeto.taxioncall.communication.message.common.SendStateMessage;
import com.fenbeto.taxioncall.communication.message.common.resp.AudioTransferRespMessage;
import com.fenbeto.taxioncall.communication.message.common.resp.CancelDisplayTcRespMessage;
import com.fenbeto.taxioncall.communication.message.common.resp.EvaluationRespMessage;
import com.fenbeto.taxioncall.communication.message.common.resp.HeartRespMessage;
import com.fenbeto.taxioncall.communication.message.common.resp.MatchTcFromCallerRespMessage;
import com.fenbeto.taxioncall.communication.message.common.resp.MwTextRespMessage;
import com.fenbeto.taxioncall.communication.message.common.resp.NotifyDutyStateRespMessage;
import com.fenbeto.taxioncall.communication.message.common.resp.OrderSubscribeTsRespMessage;
import com.fenbeto.taxioncall.communication.message.common.resp.PushMatchRespMessage;
import com.fenbeto.taxioncall.communication.message.common.resp.QueryCallersRespMessage;
import com.fenbeto.taxioncall.communication.message.common.resp.ReadStateRespMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;
import com.fenbeto.taxioncall.communication.util.UUIDUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.quatenex.taxiclient2.BaiduMapActivity;
import net.quatenex.taxiclient2.dto.CallerDto;
import net.quatenex.taxiclient2.dto.CancelMatchDto;
import net.quatenex.taxiclient2.dto.SoundDto;
import net.quatenex.taxiclient2.entity.CancelDisplayDto;
import net.quatenex.taxiclient2.entity.MatchLog;
import net.quatenex.taxiclient2.entity.SyncCaller;
import net.quatenex.taxiclient2.entity.SysMsg;
import net.quatenex.taxiclient2.helper.ApplicationConfigHelper;
import net.quatenex.taxiclient2.model.MatchLogModel;
import net.quatenex.taxiclient2.model.MatchMsgLogModel;
import net.quatenex.taxiclient2.model.MediaPlayerModel;
import net.quatenex.taxiclient2.model.PreferenceModel;
import net.quatenex.taxiclient2.model.SysMsgModel;
import net.quatenex.taxiclient2.util.MapUtils;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaxiClient {

	private final Logger log = LoggerFactory.getLogger("taxiclient");

	/**
	 * Created eagerly, and the constructor is private, so getInstance() is the only way to reach
	 * the client.
	 */
	private static final TaxiClient singleton = new TaxiClient();

	/**
	 * Starts true so that the first session close after start-up still produces a logged-out
	 * broadcast; notifyLoginStateChanged uses it to report a logout only once per login.
	 */
	private volatile boolean isLastTimeLogined = true;

	/**
	 * Created by init() when absent or shut down, and cleared by finish(); schedule() and
	 * execute() drop work silently while it is null or shut down, so notifications raised after
	 * finish() are discarded.
	 */
	private volatile ScheduledThreadPoolExecutor executor;
	/**
	 * 车辆当前的状态信息
	 */
	private final TaxiModel taxiDto = new TaxiModel();
	/**
	 * Set by setMapActivity and cleared by finish(); every notifier re-reads it after waiting and
	 * skips the UI call when it is null, and several places cast it to Context, so the
	 * implementation must be an Android Context.
	 */
	private volatile MapInterface mapActivity;

	/**
	 * These models and the one below are rebuilt on the Context of each new screen in
	 * setMapActivity.
	 */
	private volatile MatchLogModel matchLogModel;
	private volatile MatchMsgLogModel matchMsgLogModel;

	private volatile SysMsgModel sysMsgModel;

	/**
	 * Null means closed, as isClosed() reports; init() replaces it and close() or finish() dispose
	 * and clear it, so each send helper checks it for null first.
	 */
	private volatile ToccClient client;
	private volatile String token;
	private volatile int taxiId;
	/**
	 * Serialises tryMatch() so two match attempts cannot overlap; the monitor is held for the
	 * whole blocking request of up to 20 seconds.
	 */
	private final Object matchMonitor = new Object();

	/**
	 * Most senders read this to decide whether to send at all; init() sets it, and a server
	 * off-duty notice switches it to false.
	 */
	private volatile boolean isOnDuty;

	private volatile String driverId;
	private volatile String driverPhoneNumber;
	
	/**
	 * Read from preferences in setMapActivity and checked on every run of the dev-mode reconnect
	 * job, so a changed preference takes effect only when a new screen is set.
	 */
	private volatile boolean isUseTestReconnect;

	private TaxiClient() {
	}

	public boolean isOnDuty() {
		return isOnDuty;
	}

	public void setMapActivity(MapInterface mapActivity) {
		// The condition reduces to a reference change: calling again with the same screen keeps
		// the existing models, while a different screen gets models built on its own Context.
		if (this.mapActivity == null || this.mapActivity != mapActivity) {
			log.debug("setMapActivity");
			this.mapActivity = mapActivity;
			matchLogModel = new MatchLogModel((Context) mapActivity);
			matchMsgLogModel = new MatchMsgLogModel((Context) mapActivity);
			sysMsgModel = new SysMsgModel((Context) mapActivity);
			this.isUseTestReconnect=new PreferenceModel((Context) mapActivity).isUseTestReconnect();
		}
	}

	public static TaxiClient getInstance() {
		return singleton;
	}

	public void schedule(Runnable callable, int delay, TimeUnit unit) {
		// Tasks given before init() or after finish() are ignored without error.
		if (executor == null || executor.isShutdown()) {
			return;
		}
		executor.schedule(callable, delay, unit);
	}

	/**
	 * Same guard as schedule(): work submitted with no running executor is dropped.
	 */
	private void execute(Runnable runnable) {
		if (executor == null || executor.isShutdown()) {
			return;
		}
		executor.execute(runnable);
	}

	/**
	 * Delivered asynchronously; the matched check runs after the wait for the screen, so callers
	 * that arrive while the taxi is matched, or that become stale because a match happened during
	 * the wait, are not shown.
	 */
	private void addNewNearByCallers(final List<SyncCaller> callers) {
		execute(new Runnable() {

			@Override
			public void run() {
				waitUntilMapActivityReady();
				if (!isMatched() && mapActivity != null) {
					mapActivity.notifyAddNewNearByCallers(callers);
				}
			}
		});
	}

	/**
	 * Unlike the add path there is no matched check, so removals reach the screen in any state.
	 */
	public void removeNearByCaller(final SyncCaller c,
			final CancelDisplayDto cdd) {
		execute(new Runnable() {

			@Override
			public void run() {
				waitUntilMapActivityReady();
				if (mapActivity != null) {
					mapActivity.notifyRemoveNearByCaller(c, cdd);
				}
			}
		});
	}

	/**
	 * Runs every 60 seconds, first after 60 seconds, for the life of the executor; each tick sends
	 * only while on duty with an open client and uses a fresh message id, so ten minutes on duty
	 * give about ten messages.
	 */
	private void initAddOnlineTimeTask() {
		executor.scheduleAtFixedRate(new Runnable() {

			@Override
			public void run() {
				if (isOnDuty && !isClosed()) {
					AddOnlineTimeMessage m = new AddOnlineTimeMessage();
					m.setDriverId(driverId);
					String messageId = UUIDUtils.createId();
					sendMessage(messageId, m);
				}
			}
		}, 60, 60, TimeUnit.SECONDS);
	}

	public void clearToken() {
		this.token = null;
	}

	public String getToken() {
		return this.token;
	}

	/**
	 * Builds the ToccClient that every other call relies on, so it must precede connect(). An open
	 * client is disposed immediately first. The periodic jobs in init2() are registered only when
	 * a new executor is created, so repeated init() calls do not stack duplicate timers.
	 */
	public synchronized void init(String serverName, String serverAddress,
			int serverPort, String driverId, int taxiId, String token,
			boolean isOnDuty, String driverPhoneNumber) {
		if ((client != null) && !isClosed()) {
			this.close(true);
		}
		if (executor == null || executor.isShutdown()) {
			Log.e("taxiclient", "###################new executor:" + executor);
			executor = new ScheduledThreadPoolExecutor(10);
			executor.setMaximumPoolSize(100);
			executor.setKeepAliveTime(20, TimeUnit.SECONDS);
			init2();
		}
		log.debug("init server:" + serverAddress + serverPort);
		this.taxiId = taxiId;
		this.isOnDuty = isOnDuty;
		this.driverId = driverId;
		this.driverPhoneNumber = driverPhoneNumber;
		// Clears any previous match, so a new session starts unmatched until the server's
		// read-state or push says otherwise.
		taxiDto.reset();
		// Reset so UI notifications raised by the new session wait for the next ready() call.
		isReady.set(false);
		ClientHandler handler = new ClientHandler();
		client = new ToccClient(serverName, serverAddress, serverPort, driverId,
				token, handler, 3);
		client.setReloginWaitSeconds(2);
		// Stored locally as well as handed to the client so getToken() returns it; clearToken()
		// clears only this local copy.
		this.token = token;
		this.client.setToken(token);
		// Must come after the client is built because it writes into that client.
		setExtendInfo();
	}

	private void init2() {
		initAddOnlineTimeTask();
//		检测是否是dev模式下
		initTestLogoutJob();
	}

	/**
	 * Packs the phone number bytes, the taxi id as a 4-byte int and one duty byte, then hands them
	 * to the client. An 11-digit number gives 11 + 4 + 1 = 16 bytes, past the initial capacity of
	 * 15, which auto-expand allows; flip() then makes limit() equal to exactly the bytes written.
	 */
	private void setExtendInfo() {
		IoBuffer buf = IoBuffer.allocate(15);
		buf.setAutoExpand(true);
		buf.put(StringUtils.getBytes(driverPhoneNumber, "iso-8859-1"));
		buf.putInt(taxiId);
		// The duty byte is 1 when on duty and 0 when off.
		buf.put(!isOnDuty ? (byte) 0 : 1);
		buf.flip();
		byte[] extendedInfo = new byte[buf.limit()];
		buf.get(extendedInfo);
		this.client.setExtendedInformation(extendedInfo);
	}

	/**
	 * The dev-mode check happens once, when the executor is created; in other modes no job is
	 * scheduled at all.
	 */
	private void initTestLogoutJob() {
		if(ApplicationConfigHelper.isDevMode()){
			executor.scheduleAtFixedRate(new Runnable() {
	
				@Override
				public void run() {
					// The catch matters because a ScheduledThreadPoolExecutor stops all later runs
					// of a fixed-rate task whose run throws.
					try {
						if (client != null&&isUseTestReconnect) {
							log.debug("=============发送退出请求");
							client.forceReconnect(false);// 相当于主动断开,再重新连接
						}
					} catch (Exception e) {
						log.error("", e);
					}
				}
			}, 10, 10, TimeUnit.SECONDS);
		}
	}

	public boolean isLogined() {
		return client == null ? false : client.isLogined();
	}

	/**
	 * Requires init() first, since it uses the client without a null check.
	 */
	public boolean connect() throws ToccException {
		log.debug("start to connect");
		return client.connect(false);
	}

	public void reconnect() {
		if (client != null) {
			log.info("主动断开并重连");
			client.forceReconnect(false);
		}
	}

	/**
	 * Disposes and forgets the client but keeps the executor and the screen, unlike finish();
	 * init() uses the immediate form to replace a live client.
	 */
	private synchronized void close(boolean immediately) {
		if (client != null) {
			log.error("关闭TaxiClient only");
			client.dispose(immediately);
			client = null;
		}
	}

	public void close() {
		this.close(false);
	}

	/**
	 * Full shutdown. isReady is cleared under its monitor. shutdownNow() then interrupts pool
	 * threads, which ends any wait in waitUntilMapActivityReady(), and with mapActivity cleared
	 * those tasks' null checks skip the UI call.
	 */
	public synchronized void finish() {
		synchronized (isReady) {
			isReady.set(false);
		}
		if (client != null) {
			log.error("关闭TaxiClient");
			client.dispose(false);
			client = null;
		}
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
		mapActivity = null;
	}

	public boolean isClosed() {
		return client == null;
	}

	/**
	 * The gate for UI notifications: false until the screen calls ready(), and reset by init() and
	 * finish(); its own monitor is used for wait and notify.
	 */
	private AtomicBoolean isReady = new AtomicBoolean(false);

	/**
	 * Setting the flag and calling notifyAll() inside the monitor means a waiter that has just
	 * seen false cannot miss the wake-up; the 500 ms wait timeout bounds any delay anyway.
	 */
	public void ready() {
		if (!isReady.get()) {
			synchronized (isReady) {
				isReady.set(true);
				isReady.notifyAll();
			}
		}
	}

	private final ConcurrentMap<String, String> messageIdMap = new ConcurrentHashMap<String, String>();

	/**
	 * Messages are dropped without notice when the client is closed; several callers pass null as
	 * the id.
	 */
	private void sendMessage(final String messageId, AbstractMessage message) {
		if (client != null) {
			client.sendMessage(messageId, message);
		}
	}

	/**
	 * Blocks the calling thread for up to waitTimeSeconds; it returns null when the client is
	 * closed, and callers also treat null as a timeout.
	 */
	private AbstractMessage sendMessageAndGetOnce(final String messageId,
			AbstractMessage message, int waitTimeSeconds) {
		return (client != null) ? client.sendMessageAndGetOnce(messageId,
				message, waitTimeSeconds) : null;
	}

	/**
	 * The local evaluation record is updated after the send whether or not the server receives it.
	 */
	public void sendEvaluationMessage(String callerId, String callerWebId,
			String orderId, Evaluation evaluation, String content) {
		EvaluationMessage m = new EvaluationMessage(callerId, taxiId, orderId,
				evaluation, ChatContentType.TEXT, content);
		m.setCallerWebId(callerWebId);
		sendMessage(null, m);
		matchLogModel.modifyEvaluationToCaller(orderId, evaluation);
	}

	/**
	 * Re-checks duty and match state because the reply comes after a delay, then wraps each
	 * returned order in a SyncCaller and hands the list to the screen through the executor.
	 */
	private void onReceiveCallersLocation(QueryCallersRespMessage resp) {
		if (isOnDuty && !isMatched()) {
			List<ImmediatelyOrder> callers = resp.getCallers();
			log.debug("找到" + callers.size() + "个叫车人");
			List<SyncCaller> list = new ArrayList<SyncCaller>();
			for (ImmediatelyOrder c : callers) {
				list.add(new SyncCaller(c));
			}
			addNewNearByCallers(list);
		}
	}

	/**
	 * Returns true once the query is queued, not when it is answered; the blocking 6-second wait
	 * runs on the executor. It returns false with no location, off duty or while matched.
	 * Coordinates go in units of 1e-5 degree, so latitude 31.23456 becomes 3123456 after
	 * truncation.
	 */
	public boolean sendQueryCallersMessage(BDLocation loc) {
		if (loc == null) {
			return false;
		}
		if (isOnDuty && !isMatched()) {
			log.debug("发送查询叫车人分布消息");
			final QueryCallersMessage msg = new QueryCallersMessage();
			msg.setTaxiDeviceID(taxiId);
			msg.setTaxiLatitude((int) (loc.getLatitude() * 1E5));
			msg.setTaxiLongitude((int) (loc.getLongitude() * 1E5));
			msg.setSearchScope1((short) 0);
			msg.setSearchScope2((short) 3);
			msg.setUptoN((short) 10);
			msg.setAllowCarpooling(true);
			msg.setTaxiCarryStatus((byte) 0);
			msg.setFetchAll(true);
			execute(new Runnable() {
				@Override
				public void run() {
					QueryCallersRespMessage resp = (QueryCallersRespMessage) sendMessageAndGetOnce(
							UUIDUtils.createId(), msg, 6);
					if (resp == null) {
						log.debug("查询叫车人分布超时");
					} else {
						onReceiveCallersLocation(resp);
					}
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Blocks the caller for up to 20 seconds; a timeout returns false with no toast, and a refusal
	 * shows a failure toast.
	 */
	public boolean trySubscribeOrder(SyncCaller caller) {
		OrderSubscribeTsRespMessage resp = (OrderSubscribeTsRespMessage) sendMessageAndGetOnce(
				UUIDUtils.createId(),
				new OrderSubscribeTsMessage(caller.getOrderId(), caller
						.getCallerId(), caller.getCallerWebId()), 20);
		if (resp == null) {
			return false;
		} else {
			if (resp.isSuccess()) {
				notifySubscribeOrderSuccess(caller, resp);
			} else {
				notifyDisplayToast("抢单失败");
			}
			return resp.isSuccess();
		}
	}

	/**
	 * caller is null when this is reached from messageResponsed, which selects the ordinary
	 * success sound and toast; only a red-package caller takes the other branch. Both paths ask
	 * the screen to refresh its ordered-caller list.
	 */
	private void notifySubscribeOrderSuccess(SyncCaller caller,
			OrderSubscribeTsRespMessage resp) {
		if (caller != null && caller.getCallType() == CallType.RED_PACKAGE) {
			MediaPlayerModel
					.sound(UUIDUtils.createId(),
							SoundDto.fromSoundString("恭喜您成功抢到了小红包，奖励将在一周内以手机话费的形式充值给您"));
			notifyDisplayToast("抢小红包成功");
		} else {
			MediaPlayerModel.sound(UUIDUtils.createId(),
					SoundDto.fromSoundString("抢单成功"));
			notifyDisplayToast("抢单成功,请到历史订单中查看");
		}
		notifyRefreshOrdedCallers();
	}

	/**
	 * 发起对接并且等待该消息直到超时的结果
	 * 
	 * @param caller
	 * @return
	 */
	public boolean tryMatch(SyncCaller caller) {
		// Held for the whole attempt, including the 20-second wait; a taxi that is already matched
		// gets false at once and nothing is sent.
		synchronized (matchMonitor) {
			if (taxiDto.isMatched()) {
				return false;
			}
			log.debug("---------------------tryMatch start");
			// The ManualMessage below dereferences this location directly, so the attempt fails
			// when no location is available from the map yet.
			BDLocation loc = getEncodedLocation();
			if (loc == null) {
				return false;
			}
			ManualMessage m = new ManualMessage(taxiId, caller.getCallerName(),
					(int) (loc.getLongitude() * 1E5),
					(int) (loc.getLatitude() * 1E5),
					(short) loc.getRadius(),
					(short) loc.getSpeed(),
					(short) loc.getDerect(), (byte) 0, caller.getCallerId(),
					caller.getCallerWebId(), 0, 0, caller.getOsType(),
					caller.getCallType(), caller.getCallerCount(),
					caller.getFee(), caller.getStartStr(),
					caller.getDestinationStr(), caller.getExtInfo(),
					caller.isHasGuaranty(), caller.getCallBeComplainedCount(),
					caller.getCallTotalCount(), caller.getOrderId(),
					caller.getSystemReward());
			// Callers with no OS type are reported as Android.
			if (caller.getOsType() == null) {
				m.setOsType(OsType.ANDROID);
			}
			m.setWaitTime(0);
			// The same id keys the local match log row, the saved destination voice and the
			// request itself, tying the three together.
			String mId = UUIDUtils.createId();
			log.debug("尝试对callId：" + caller.getCallerId() + "发起对接请求,messageId:" + mId);
			matchLogModel.addMatchLog(new MatchLog(mId, String.valueOf(taxiId),
					caller.getCallerId(), caller.getCallerName(),
					caller.getCallerLongitude(), caller.getCallerLatitude(),
					caller.getOsType(), caller.getCallType(),
					caller.getCallerCount(), caller.getFee(),
					caller.isHasGuaranty(), new Date(), caller.getDestinationStr()));
			if (caller.getDestinationVoice() != null
					&& caller.getDestinationVoice().length != 0) {
				matchMsgLogModel.saveVoice(mId, mId, false,
						caller.getDestinationVoice(), new Date());
			}
			PushMatchMessage msg = (PushMatchMessage) sendMessageAndGetOnce(
					mId, m, 20);
			// Null means no reply within 20 seconds or a closed client; both show the failure
			// toast and sound.
			if (msg == null) {
				notifyDisplayToast("抢单失败");
				MediaPlayerModel.sound(UUIDUtils.createId(),
						SoundDto.fromSoundString("抢单失败"));
				log.debug("车载端发起对接超时");
				return false;
			} else {
				log.debug("车载端发起对接的结果:" + msg.getMatchStatus());
				// Only status 1 is success. It reuses onPushMessageReceived with the reply's own
				// sequence id, so the match is recorded as it would be for a server push, and a
				// PushMatchRespMessage acknowledges that reply.
				if (msg.getMatchStatus() == 1) {
					onPushMessageReceived(msg.getSequence32(), msg, caller);
					return true;
				} else {

					notifyDisplayToast("抢单失败");
					MediaPlayerModel.sound(UUIDUtils.createId(),
							SoundDto.fromSoundString("抢单失败"));
					return false;

				}
			}
		}
	}

	/**
	 * Sends only on duty; with no location yet the private overload returns without sending.
	 */
	public void sendHeartMessage() {
		if (isOnDuty) {
			sendHeartMessage(getEncodedLocation());
		}
	}

	/**
	 * matchId is sent as the order id and also keys the local evaluation update.
	 */
	public void sendCancelMatchMessage(String matchId, String callerId,
			CancelMatchReason cancelReason, Evaluation evaluation, String remark) {
		CancelMatchTcMessage message = new CancelMatchTcMessage(callerId,
				cancelReason, evaluation);
		message.setEvaluationStrType(ChatContentType.TEXT);
		message.setEvaluationStr(remark);
		message.setOrderId(matchId);
		sendMessage(null, message);
		matchLogModel.modifyEvaluationToCaller(matchId, evaluation);
	}

	private void sendHeartMessage(BDLocation encodedLoc) {
		if (encodedLoc == null) {
			return;
		} else {
			// Works on an instantaneous copy so the matched flag and the caller read below stay
			// consistent even if a push changes state meanwhile.
			TaxiModel d = taxiDto.getInstantaneousCopy();
			CallerDto callerDto = d.getMatchedCaller();
			// A caller at (0, 0) counts as having no known position and skips the distance update.
			if (d.isMatched() && callerDto != null
					&& (callerDto.getLatitudeE6() != 0 || callerDto
							.getLongitudeE6() != 0)) {
				// Caller coordinates are kept in 1e-6 degree units, so 31234560 / 1E6 gives
				// 31.23456 degrees, the same unit as the map location.
				float distance = MapUtils.getDistanceBetween(
						encodedLoc.getLatitude(),
						encodedLoc.getLongitude(),
						callerDto.getLatitudeE6() / 1E6,
						callerDto.getLongitudeE6() / 1E6);
				log.debug("设置距离：" + distance);
				// setDistance compares against the previous value and may play an enter or leave
				// prompt.
				setDistance((int) distance);
				callerDto.setDistance((int) distance);
			}
			int mapType = 1;
			// Position goes in 1e-5 degree units like the caller query. The match byte is 1 when
			// matched and 2 otherwise, and with no caller it sends an empty caller id and a
			// distance of -1.
			HeartMessage msg = new HeartMessage(taxiId, (byte) mapType,
					(int) (encodedLoc.getLongitude() * 1E5), (int) (encodedLoc
							.getLatitude() * 1E5), 0, 0, (short) encodedLoc
							.getRadius(),
					(short) encodedLoc.getSpeed(),
					(short) encodedLoc.getDerect(), (byte) 1,
					(byte) 0,
					(byte) 0, d.isMatched() ? (byte) 1 : (byte) 2,
					callerDto == null ? "" : callerDto.getCallerId(),
					callerDto == null ? -1 : callerDto.getDistance(), 0,
					(short) 0);
			msg.setWaitTime(0);
			sendMessage(UUIDUtils.createId(), msg);
		}
	}

	/**
	 * Asks the server for its view of this taxi, only while on duty; messageResponsed handles the
	 * ReadStateRespMessage reply.
	 */
	public void sendReadStateMessage() {
		log.debug("发送读取服务端设置的消息");
		if (isOnDuty) {
			sendMessage(null, new ReadStateMessage(taxiId));
		}
	}

	/**
	 * Dropped silently when the taxi is not matched or has no caller record; otherwise the voice
	 * goes to the matched caller under that caller's order id.
	 */
	public void sendVoiceMessage(byte[] voice) {
		log.debug("发送语音");
		if (isMatched()) {
			CallerDto callerDto = getMatchedCaller();
			if (callerDto != null) {
				AudioTransferMessage m = new AudioTransferMessage(
						callerDto.getCallerId(), taxiId, OsType.ANDROID, voice);
				m.setOrderId(callerDto.getOrderId());
				sendMessage(null, m);
			}
		}
	}

	/**
	 * Null when no screen is attached or the screen has no location yet; callers treat null as
	 * "cannot send".
	 */
	private BDLocation getEncodedLocation() {
		BDLocation loc = null;
		if (mapActivity != null) {
			loc = mapActivity.getEncodedLoc();
		}
		return loc;
	}

	/**
	 * Serves both server pushes and tryMatch replies. Status 1 records the match only while on
	 * duty; status 2 closes the local log for the current caller before clearing the match. Every
	 * status is acknowledged with a PushMatchRespMessage under the incoming id.
	 */
	private void onPushMessageReceived(String messageId, PushMatchMessage m,
			SyncCaller caller) {
		byte matchStatus = m.getMatchStatus();
		log.debug("TS推送的MatchStatus:" + matchStatus + ","
				+ m.getCallerLatitude() + "," + m.getCallerLongitude() + ","
				+ m.getOrderId());
		if (matchStatus == 1) {
			if (isOnDuty) {
				matchLogModel
						.modifyMatchStart(m.getOrderId(), m.getServerTime());
				CallerDto callerDto;
				// Server coordinates in 1e-5 degrees are multiplied by 10 into the 1e-6 units
				// CallerDto uses, so 3123456 becomes 31234560.
				callerDto = new CallerDto(m.getOrderId(), m.getServerTime(),
						taxiDto, m.getCallerId(), m.getCallerWebId(),
						m.getCallerName(), m.getMatchNumber(),
						m.getAboardNumber(), m.getCallerPhoneNumber(),
						m.getCallerLatitude() * 10, m.getCallerLongitude() * 10,
						m.isFeeImmediately(), m.getOsType(), m.getCallType(),
						m.getCallerCount(), m.getFee(), m.getStartStr(),
						m.getDestinationStr(), m.getExtInfo(),
						m.isHasGuaranty(), m.getCallBeComplainedCount(),
						m.getCallTotalCount(), m.getSystemReward());
				taxiDto.setMatched(callerDto);
				notifyMatchedCallerLocation();
			}
		} else if (matchStatus == 2) {
			// Read before setNotMatched so the finished record is written for the caller that is
			// being cleared.
			CallerDto d = taxiDto.getMatchedCaller();
			if (d != null) {
				matchLogModel.modifyFinished(d.getOrderId(),
						m.getCancelReason(), m.getEvaluation(),
						m.getServerTime());
			}
			taxiDto.setNotMatched(m.getCallerWebId(), m.getCancelReason(),
					m.getEvaluation());
		}
		PushMatchRespMessage rm = new PushMatchRespMessage();
		sendMessage(messageId, rm);
	}

	/**
	 * Runs on the calling thread rather than the executor. It therefore blocks its caller until
	 * ready(), including tryMatch while it holds matchMonitor and the response thread in
	 * messageResponsed.
	 */
	private void notifyMatchedCallerLocation() {
		waitUntilMapActivityReady();
		MapInterface activity = mapActivity;
		if (activity != null) {
			((Context) activity).sendBroadcast(new Intent("taxi.match.info"));
			activity.notifyMatchedCallerLocation();
		}
	}

	/**
	 * A login is always broadcast; a logout is broadcast only when the last reported state was
	 * logged in, so a run of failed reconnects produces a single logout broadcast.
	 */
	private void notifyLoginStateChanged(final boolean isLogin) {
		if (isLogin) {
			isLastTimeLogined = true;
			final Intent br = new Intent("intent.filter.login.state");
			br.putExtra("login", true);
			execute(new Runnable() {

				@Override
				public void run() {
					waitUntilMapActivityReady();
					if (mapActivity != null) {
						((Context) mapActivity).sendBroadcast(br);
					}
				}
			});
		} else {
			if (isLastTimeLogined) {
				isLastTimeLogined = false;
				final Intent br = new Intent("intent.filter.login.state");
				br.putExtra("login", false);
				execute(new Runnable() {

					@Override
					public void run() {
						waitUntilMapActivityReady();
						if (mapActivity != null) {
							((Context) mapActivity).sendBroadcast(br);
						}
					}
				});
			}
		}
	}

	/**
	 * 阻塞直到界面调用 ready()，被中断时提前返回
	 */
	private void waitUntilMapActivityReady() {
		// Each pool thread running a notifier is held here. The timed wait re-checks the flag
		// every 500 ms, and the unsynchronised first check lets the common ready case skip
		// locking.
		if (!isReady.get()) {
			synchronized (isReady) {
				while (!isReady.get()) {
					try {
						isReady.wait(500);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	}

	/**
	 * The duty value is captured as a final parameter, so the screen receives the value at the
	 * time of the change.
	 */
	private void notifyDutyStateChanged(final boolean isOnDuty) {
		execute(new Runnable() {

			@Override
			public void run() {
				waitUntilMapActivityReady();
				if (mapActivity != null) {
					mapActivity.notifyDutyStateChanged(isOnDuty);
				}
			}
		});
	}

	private void notifySameUserLogined(final int reason) {
		execute(new Runnable() {
			@Override
			public void run() {
				waitUntilMapActivityReady();
				if (mapActivity != null) {
					mapActivity.notifySameUserLogined(reason);
				}
			}
		});
	}

	/**
	 * Synchronous, unlike its neighbours; its only caller already waits for ready() on the
	 * executor.
	 */
	private void notifySystemTextMessage(String id, String msg, boolean isExit,
			boolean isTts) {
		if (mapActivity != null) {
			mapActivity.notifySystemTextMessage(id, msg, isExit, isTts);
		}
	}

	private void notifyReloginSuccess() {
		execute(new Runnable() {

			@Override
			public void run() {
				waitUntilMapActivityReady();
				if (mapActivity != null) {
					mapActivity.notifyReloginSuccess();
				}
			}
		});
	}

	public void notifyDisplayToast(final String msg) {
		execute(new Runnable() {

			@Override
			public void run() {
				waitUntilMapActivityReady();
				if (mapActivity != null) {
					mapActivity.notifyDisplayToast(msg);
				}
			}
		});
	}

	public void notifyRefreshOrdedCallers() {
		execute(new Runnable() {

			@Override
			public void run() {
				waitUntilMapActivityReady();
				if (mapActivity != null) {
					mapActivity.notifyRefreshOrdedCallers();
				}
			}
		});
	}

	public void notifyDisplayAlert(final String msg) {
		execute(new Runnable() {

			@Override
			public void run() {
				waitUntilMapActivityReady();
				if (mapActivity != null) {
					mapActivity.notifyDisplayAlert(msg);
				}
			}
		});
	}

	/**
	 * Unlike the other notifiers it submits to the executor directly, so it needs the executor
	 * that init() creates. It also casts the screen to BaiduMapActivity, so only that
	 * implementation is handled.
	 */
	public void notifyHideMatchedCallerLocation(final String callerId,
			final String callerWebId, final String matchId,
			final CancelMatchReason cancelReason, final Evaluation evaluation) {
		executor.submit(new Runnable() {

			@Override
			public void run() {
				waitUntilMapActivityReady();
				if (mapActivity != null) {
					Intent intent = new Intent("taxi.match.info");
					CancelMatchDto dto = new CancelMatchDto(callerId,
							callerWebId, matchId, cancelReason, evaluation);
					intent.putExtra("taxi.cancel.match.dto", dto);
					((Context) mapActivity).sendBroadcast(intent);
					((BaiduMapActivity) mapActivity)
							.notifyHideMatchedCallerLocation(callerId,
									callerWebId, matchId, cancelReason,
									evaluation);
				}
			}
		});
	}

	public boolean isMatched() {
		return taxiDto.isMatched();
	}

	public void setNotMatchedForce() {
		taxiDto.setNotMatchedForce();
	}

	public String getMatchedCallerPhoneNumber() {
		CallerDto dto = taxiDto.getMatchedCaller();
		return dto == null ? "" : dto.getMatchedCallerPhoneNumber();
	}

	/**
	 * Plays a prompt when the distance crosses 100. Old 150 and new 80 announce entering, old 80
	 * and new 150 announce leaving, and old 80 and new 90 stay silent. An old value of -1 counts
	 * as unknown, so a first reading of 100 or less announces entering and a first reading above
	 * 100 stays silent.
	 */
	public void setDistance(int distance) {
		CallerDto dto = taxiDto.getMatchedCaller();
		if (dto != null) {
			// Locking the caller object makes the read of the old distance and the write of the
			// new one a single step for concurrent updates.
			synchronized (dto) {
				int oldDistance = dto.getDistance();
				dto.setDistance(distance);

				if (oldDistance <= 100 && oldDistance != -1 || distance > 100) {
					if (oldDistance != -1 && oldDistance <= 100
							&& distance > 100) {
						// 离开
						MediaPlayerModel.sound(UUIDUtils.createId(),
								SoundDto.fromSoundString("您已离开上车点范围"));
					}
				} else {
					// 进入
					MediaPlayerModel.sound(UUIDUtils.createId(),
							SoundDto.fromSoundString("您已进入上车点附近"));
				}
			}
		}
	}

	public CallerDto getMatchedCaller() {
		return taxiDto.getMatchedCaller();
	}

	/**
	 * A new instance is passed to each ToccClient built by init(). Its methods run on the thread
	 * the client calls them from, which is why slow work is moved to the executor.
	 */
	private class ClientHandler implements ToccClientHandler {

		public ClientHandler() {
		}

		/**
		 * Dispatches on message type. Pushes that need an answer get a response under the same
		 * message id. OrderTcMessage, OrderCancelDisplayMessage and an accepted
		 * MatchTcFromCallerMessage get no reply here.
		 */
		@Override
		public void receivedMessage(IoSession session, String serverName,
				final String messageId, AbstractMessage msg) {
			log.debug("receivedMessage:" + messageId + ","
					+ Integer.toHexString(msg.getCommand()));
			if (msg instanceof PushMatchMessage) {// 服务器端主动推送对接信息过来
				PushMatchMessage m = (PushMatchMessage) msg;
				onPushMessageReceived(messageId, m, null);
			} else if (msg instanceof NetworkTcFromCwMessage) {
				NetworkTcFromCwMessage message = (NetworkTcFromCwMessage) msg;
			} else if (msg instanceof MatchTcFromCallerMessage) {
				// A caller's request is refused with a reply when the taxi is matched or off duty;
				// otherwise it is only shown as a nearby caller.
				MatchTcFromCallerMessage m = (MatchTcFromCallerMessage) msg;
				boolean canMatch = true;
				if (isMatched()) {
					canMatch = false;
				}
				if (!canMatch || !isOnDuty) {
					replyNotWantMatchMsg(new SyncCaller(m.getImmediatelyOrder()), messageId);
				} else {
					List<SyncCaller> callers = new ArrayList<SyncCaller>();
					SyncCaller c = new SyncCaller(m.getImmediatelyOrder());
					callers.add(c);
					addNewNearByCallers(callers);
				}
			} else if (msg instanceof AudioTransferMessage) {
				// Saving and playing the voice happen on the executor, while the acknowledgement
				// is sent at once from this thread.
				final AudioTransferMessage m = (AudioTransferMessage) msg;
				execute(new Runnable() {
					@Override
					public void run() {
						String path = matchMsgLogModel.saveVoice(
								m.getSequence32(), m.getOrderId(), false,
								m.getVoice(), new Date());
						MediaPlayerModel.sound(m.getSequence32(),
								SoundDto.fromSoundResPath(path));
						Intent intent = new Intent("taxi.new.msg");
						if (mapActivity != null) {
							((Context) mapActivity).sendBroadcast(intent);
						}
					}
				});
				sendMessage(messageId, new AudioTransferRespMessage());
			} else if (msg instanceof CancelDisplayTcMessage) {
				CancelDisplayTcMessage m = (CancelDisplayTcMessage) msg;
				// An order holding only the caller and order ids is enough for the screen to find
				// the caller to remove.
				ImmediatelyOrder c = new ImmediatelyOrder();
				c.setCallerId(m.getCallerId());
				c.setOrderId(m.getOrderId());
				removeNearByCaller(new SyncCaller(c), new CancelDisplayDto(true,
						m.isCanceledByCaller(),
						m.getPlateNumber()));
				sendMessage(messageId, new CancelDisplayTcRespMessage());
			} else if (msg instanceof EvaluationMessage) {
				EvaluationMessage m = (EvaluationMessage) msg;
				matchLogModel.modifyEvaluationFromCaller(m.getOrderId(),
						m.getEvaluation());
				sendMessage(messageId, new EvaluationRespMessage());
			} else if (msg instanceof MwTextMessage) {
				final MwTextMessage m = (MwTextMessage) msg;
				// The acknowledgement is sent inside the task after the wait for ready(), so it is
				// delayed until a screen is shown. It is sent even when addSysMsg returns false,
				// which only skips the notification.
				execute(new Runnable() {

					@Override
					public void run() {
						waitUntilMapActivityReady();
						boolean isSuc = sysMsgModel.addSysMsg(new SysMsg(m
								.getMsgId(), driverId, m.getMessage()));
						if (isSuc) {
							notifySystemTextMessage(m.getMsgId(),
									m.getMessage(), m.isExit(), m.isTts());
						}
						sendMessage(messageId, new MwTextRespMessage(
								m.getManagerWebId(), true));
					}
				});
			} else if (msg instanceof OrderTcMessage) {
				OrderTcMessage m = (OrderTcMessage) msg;
				ImmediatelyOrder c = new ImmediatelyOrder();
				c.setCallBeComplainedCount(m.getCallBeComplainedCount());
				c.setCallerCount(m.getCallerCount());
				c.setCallerId(m.getCallerId());
				c.setCallerName(m.getCallerName());
				c.setCallerWebId(m.getCallerWebId());
				c.setDestinationStr(m.getDestinationStr());
				c.setCallTotalCount(m.getCallTotalCount());
				c.setOsType(m.getOsType());
				c.setExtInfo(m.getExtInfo());
				c.setCallerLongitude(m.getCallerLongitude());
				c.setCallerLatitude(m.getCallerLatitude());
				c.setStartStr(m.getStartStr());
				c.setOrderId(m.getOrderId());
				c.setCallType(m.getCallType());
				c.setDestinationVoice(m.getDestinationVoice());
				c.setSystemReward(m.getSystemReward());
				c.setScore(m.getScore());
				SyncCaller sc = new SyncCaller(c);
				sc.setOrder(true);
				sc.setUseTime(m.getUseTime());
				List<SyncCaller> callers = new ArrayList<SyncCaller>();
				callers.add(sc);
				// Shown only while unmatched; addNewNearByCallers checks again after its wait.
				if (!isMatched()) {
					addNewNearByCallers(callers);
				}
			} else if (msg instanceof OrderCancelDisplayMessage) {
				OrderCancelDisplayMessage m = (OrderCancelDisplayMessage) msg;
				// Only the order id is known here, so an empty order carries it for removal.
				SyncCaller sc = new SyncCaller(new ImmediatelyOrder());
				sc.setOrder(true);
				sc.setOrderId(m.getOrderId());
				removeNearByCaller(sc, new CancelDisplayDto(true,
						m.isCanceledByCaller(),
						m.getPlateNumber()));
			} else if (msg instanceof NotifyDutyStateMessage) {
				NotifyDutyStateMessage m = (NotifyDutyStateMessage) msg;
				// The acknowledgement echoes the server's flag. Only an on-to-off change is
				// applied, so an on-duty notice changes nothing locally; setExtendInfo() then
				// rewrites the duty byte to 0.
				sendMessage(messageId, new NotifyDutyStateRespMessage(
						m.isOnDuty()));
				if (!m.isOnDuty() && isOnDuty) {
					isOnDuty = false;
					notifyDutyStateChanged(isOnDuty);
					setExtendInfo();
				}
			}
		}

		private void replyNotWantMatchMsg(SyncCaller caller, String messageId) {
			MatchTcFromCallerRespMessage r = new MatchTcFromCallerRespMessage();
			r.setCallerId(caller.getCallerId());
			r.setCallerWebId(caller.getCallerWebId());
			sendMessage(messageId, r);
		}

		@Override
		public void messageResponsed(IoSession session, String serverName,
				String messageId, AbstractMessage msg) {
			messageIdMap.remove(messageId);
			if (msg instanceof HeartRespMessage) {
			} else if (msg instanceof ReadStateRespMessage) {
				log.debug("取得读取服务端设置的消息响应");
				ReadStateRespMessage m = (ReadStateRespMessage) msg;

				// Acts only when the local matched flag disagrees with the server's status 1. Only
				// the case where the server reports a match is handled, so when the server reports
				// no match a local match is left as it is.
				if (!(taxiDto.isMatched() == (m.getMatchStatus() == 1))) {
					if (isOnDuty) {
						byte matchStatus = m.getMatchStatus();
						log.debug("初始化得到的MatchStatus:" + matchStatus);
						if (matchStatus == 1) {
							CallerDto callerDto;
							callerDto = new CallerDto(m.getOrderId(),
									m.getMatchStartTime(), taxiDto,
									m.getCallerId(), m.getCallerWebId(),
									m.getCallerName(), m.getMatchNumber(),
									m.getAboardNumber(),
									m.getCallerPhoneNumber(),
									m.getCallerLatitude() * 10,
									m.getCallerLongitude() * 10,
									m.isFeeImmediately(), m.getOsType(),
									m.getCallType(), m.getCallerCount(),
									m.getFee(), m.getStartStr(),
									m.getDestinationStr(), m.getExtInfo(),
									m.isHasGuaranty(),
									m.getCallBeComplainedCount(),
									m.getCallTotalCount(),
									m.getSystemReward());
							taxiDto.setMatched(callerDto);
							// Blocks the thread that delivered this response until the map
							// supplies a location, polling every 100 ms. Interruption ends the
							// wait without notifying the map.
							while (getEncodedLocation() == null) {
								try {
									Thread.sleep(100l);// 可以确保一直有值才通知方法
								} catch (InterruptedException e) {
									return;
								}
							}
							notifyMatchedCallerLocation();
						}
					}
				}
			} else if (msg instanceof QueryCallersRespMessage) {
				// The reply is processed on the executor so this response thread is not held by
				// the screen wait.
				final QueryCallersRespMessage resp = (QueryCallersRespMessage) msg;
				execute(new Runnable() {
					@Override
					public void run() {
						onReceiveCallersLocation(resp);
					}
				});
			} else if (msg instanceof AudioTransferRespMessage) {
				AudioTransferRespMessage message = (AudioTransferRespMessage) msg;
			} else if (msg instanceof OrderSubscribeTsRespMessage) {
				OrderSubscribeTsRespMessage m = (OrderSubscribeTsRespMessage) msg;
				if (m.isSuccess()) {
					// With no caller at hand, the ordinary success sound and toast are used.
					notifySubscribeOrderSuccess(null, m);
				}
			}
		}

		@Override
		public void sessionClosed(IoSession session, int reason) {
			log.error("sessionClosed reason:" + reason);
			// Codes 5, 1 and 4 go to notifySameUserLogined with the code passed through; every
			// other code counts as a logout.
			if (reason == 5 || reason == 1 || reason == 4) {
				notifySameUserLogined(reason);
			} else {
				notifyLoginStateChanged(false);
			}
		}

		@Override
		public void sessionLoginSuccess(IoSession session, boolean relogin) {
			// Rebuilds the server's view after each login. With a caller record it sends the full
			// match, dividing coordinates by 10 back to 1e-5 degrees (31234560 becomes 3123456).
			// Otherwise it sends an empty taxi with 4 free seats and status 2.
			notifyLoginStateChanged(true);
			SendStateMessage sm;
			// A copy keeps the matched flag and the caller consistent while the message is built.
			TaxiModel d = taxiDto.getInstantaneousCopy();
			CallerDto callerDto = d.getMatchedCaller();
			if (callerDto != null) {
				sm = new SendStateMessage(taxiId,
						TaxiState.EMPTY, (byte) 4,
						d.isMatched() ? (byte) 1 : (byte) 2,
						callerDto.getMatchStartTime(),
						callerDto.getCallerId(),
						callerDto.getCallerWebId(), callerDto.getCallerName(),
						callerDto.getMatchNumber(),
						callerDto.getAboardNumber(),
						callerDto.getLongitudeE6() / 10,
						callerDto.getLatitudeE6() / 10, (short) 0,
						callerDto.getMatchedCallerPhoneNumber(),
						callerDto.isFeeImmediately(), callerDto.getOsType(),
						callerDto.getStartStr(),
						callerDto.getDestinationStr(),
						callerDto.getExtInfo(), callerDto.getCallType(),
						callerDto.getCallerCount(),
						callerDto.getCallFee(), callerDto.isHasGuaranty(),
						callerDto.getCallBeComplainedCount(),
						callerDto.getCallTotalCount(),
						callerDto.getOrderId());
			} else {
				sm = new SendStateMessage();
				sm.setTaxiDeviceId(taxiId);
				sm.setTaxiState(TaxiState.EMPTY);
				sm.setFreeSeats((byte) 4);
				sm.setMatchStatus((byte) 2);
			}
			// State and heartbeat go out only on duty, and the heartbeat only when a location
			// exists; the screen hears of the relogin in every case.
			if (isOnDuty) {
				sendMessage(null, sm);
				if (getEncodedLocation() != null) {// 发送当前位置
					sendHeartMessage();
				}
			}
			notifyReloginSuccess();
		}
	}
}
