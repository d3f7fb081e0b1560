/*
 * Runs the driver's main map screen: it keeps the shared socket client logged in to match the
 * stored duty state, feeds Baidu location fixes into the location overlay, and lists nearby
 * callers, booked orders and system messages from the shared nearByCallers list. Socket events
 * come in through the MapInterface notify methods, which hop onto the UI thread before they touch
 * the list or any view. Grabs run in AsyncTasks, while per-second countdowns and delayed removals
 * are rescheduled through taxiClient.schedule. Worker threads that need a first fix wait on
 * isLocationReady, which notifyLocationReady sets and signals. A one-thread executor runs the
 * hourly update check, the stale-caller sweep and the online-time fetch, and shutting it down in
 * onDestroy also ends the waiting threads.
 */
package net.quatenex.taxiclient2;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MKOLSearchRecord;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.fenbeto.taxioncall.communication.ToccException;
import com.fenbeto.taxioncall.communication.entity.common.ImmediatelyOrder;
import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.entity.enums.CancelMatchReason;
import com.fenbeto.taxioncall.communication.entity.enums.Evaluation;
import com.fenbeto.taxioncall.communication.entity.enums.OsType;
import com.fenbeto.taxioncall.communication.util.DateUtils;
import com.fenbeto.taxioncall.communication.util.UUIDUtils;
import com.haarman.listviewanimations.itemmanipulation.AnimateDismissAdapter;
import com.haarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.quatenex.taxiclient2.common.InjectView;
import net.quatenex.taxiclient2.dto.CallerDto;
import net.quatenex.taxiclient2.dto.Delta;
import net.quatenex.taxiclient2.dto.SoundDto;
import net.quatenex.taxiclient2.entity.CancelDisplayDto;
import net.quatenex.taxiclient2.entity.LoginStateEnum;
import net.quatenex.taxiclient2.entity.LoginUser;
import net.quatenex.taxiclient2.entity.SocketLoginInfo;
import net.quatenex.taxiclient2.entity.SyncCaller;
import net.quatenex.taxiclient2.entity.SysMsg;
import net.quatenex.taxiclient2.exception.ItemNotExistsException;
import net.quatenex.taxiclient2.helper.ApplicationConfigHelper;
import net.quatenex.taxiclient2.map.BDLocationListener4Baidu;
import net.quatenex.taxiclient2.map.MatchedCallerOverlay4Baidu;
import net.quatenex.taxiclient2.map.MyLocationOverlay4Baidu1;
import net.quatenex.taxiclient2.map.TestGridOverlay4Baidu;
import net.quatenex.taxiclient2.model.MediaPlayerModel;
import net.quatenex.taxiclient2.model.PreferenceModel;
import net.quatenex.taxiclient2.model.TaxiModel;
import net.quatenex.taxiclient2.socket.MapInterface;
import net.quatenex.taxiclient2.socket.TaxiClient;
import net.quatenex.taxiclient2.util.ActivityManager;
import net.quatenex.taxiclient2.util.AlertDialogUtils;
import net.quatenex.taxiclient2.util.BaiduMapUtils;
import net.quatenex.taxiclient2.util.ContextUtils;
import net.quatenex.taxiclient2.util.FileUtils;
import net.quatenex.taxiclient2.util.HttpUtils;
import net.quatenex.taxiclient2.util.TaxiClientHttpUtils;
import net.quatenex.taxiclient2.util.UpdateManager;
import net.quatenex.taxiclient2.view.MapView4Baidu;
import net.quatenex.taxiclient2.view.SimpleAlertDialog;
import net.quatenex.taxiclient2.view.SlidingButton;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The socket client calls back into this activity through MapInterface once login registers it
 * with setMapActivity. Every list and view change is made on the UI thread, either directly or by
 * way of runOnUiThread.
 */
public class BaiduMapActivity extends BaseBaiduMapActivity implements MapInterface {

	/**
	 * Message code attached to map animateTo calls. When the animation ends, MHandler turns the
	 * test grid overlay back on and refreshes the map, but only in dev mode with test location
	 * enabled. The grid is hidden while the animation runs.
	 */
	public static final int DRAW_TEST_GRID_OVERLAY = 1241;
	@InjectView(R.id.mapView)
	private MapView4Baidu mMapView;
	@InjectView(R.id.cBtnClose)
	private Button cBtnClose;
	@InjectView(R.id.top)
	private View top;
	@InjectView(R.id.cExtInfo)
	private TextView cExtInfo;
	@InjectView(R.id.cOrderType)
	private ImageView cOrderType;
	@InjectView(R.id.cBtnCall)
	private ImageButton cBtnCall;
	/**
	 * Both callbacks are empty. The instance is kept so that onDestroy can unbind the same
	 * connection it bound.
	 */
	private ServiceConnection conn;
	@InjectView(R.id.cScore)
	private TextView cScore;
	@InjectView(R.id.cRewardText)
	private TextView cRewardText;
	@InjectView(R.id.listView)
	private ListView listView;
	@InjectView(R.id.layoutRight)
	private RelativeLayout layoutRight;
	@InjectView(R.id.cPercent)
	private TextView cPercent;
	@InjectView(R.id.cStart)
	private TextView cStart;
	@InjectView(R.id.cName)
	private TextView cName;
	@InjectView(R.id.cTime)
	private TextView cTime;
	@InjectView(R.id.cCount)
	private TextView cCount;
	@InjectView(R.id.cEnd)
	private TextView cEnd;
	@InjectView(R.id.cStart1)
	private TextView cStart1;
	@InjectView(R.id.cStart1Area)
	private View cStart1Area;
	@InjectView(R.id.cEnd1)
	private TextView cEnd1;
	@InjectView(R.id.cEnd1Area)
	private View cEnd1Area;
	/**
	 * Shared singleton socket client. Login state, match state, scheduling and outgoing messages
	 * all go through it, and it outlives this activity.
	 */
	private final TaxiClient taxiClient = TaxiClient.getInstance();
	private TaxiModel taxiModel;
	@InjectView(R.id.cMatchArea)
	private View cMatchArea;
	@InjectView(R.id.cInfoHead)
	private View cInfoHead;
	@InjectView(R.id.cInfoHeadNone)
	private View cInfoHeadNone;
	@InjectView(R.id.cInfoHeadNoneTextViewTime)
	private TextView cInfoHeadNoneTextViewTime;
	@InjectView(R.id.cInfoBottom)
	private View cInfoBottom;
	@InjectView(R.id.cInfoBody)
	private View cInfoBody;
	@InjectView(R.id.cMatchNumber)
	private TextView cMatchNumber;
	@InjectView(R.id.btnFinish)
	private Button btnFinish;
	@InjectView(R.id.cBtnMatch)
	private Button cBtnMatch;
	@InjectView(R.id.cBtnMore)
	private Button cBtnMore;
	@InjectView(R.id.cBtnMap)
	private Button cBtnMap;
	@InjectView(R.id.cBtnVoicePlay)
	private Button cBtnVoicePlay;
	@InjectView(R.id.cBtnShowHide)
	private View cBtnShowHide;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.btnAdd)
	private Button btnAdd;
	@InjectView(R.id.btnAdd1)
	private Button btnAdd1;
	@InjectView(R.id.cVoiceArea)
	private View cVoiceArea;
	@InjectView(R.id.btnMinus)
	private Button btnMinus;
	@InjectView(R.id.btnMinus1)
	private Button btnMinus1;
	@InjectView(R.id.btnReturn)
	private Button btnReturn;
	@InjectView(R.id.cAddressArea)
	private View cAddressArea;
	@InjectView(R.id.btnSetLoc)
	private Button btnSetLoc;
	@InjectView(R.id.btnState)
	private Button btnState;
	@InjectView(R.id.btnCut)
	private Button btnCut;
	@InjectView(R.id.btnTraffic)
	private Button btnTraffic;
	@InjectView(R.id.btnPlay)
	private Button btnPlay;
	@InjectView(R.id.btnStart)
	private View btnStart;
	@InjectView(R.id.btnMap)
	private Button btnMap;
	@InjectView(R.id.btnHistoryOrder)
	private Button btnHistoryOrder;
	@InjectView(R.id.btnRecommend)
	private Button btnRecommend;
	/**
	 * The weak-reference handler used for delayed runnables and for the animation-finished
	 * messages sent by btnReturn and the location overlay.
	 */
	private Handler handler = new MHandler(this);

	/**
	 * Static and holding only a weak reference, so delayed messages never keep a finished activity
	 * reachable. When the reference is gone, the message is dropped.
	 */
	private static class MHandler extends Handler {
		private WeakReference<BaiduMapActivity> activityR;
		MHandler(BaiduMapActivity activity) {
			activityR = new WeakReference<BaiduMapActivity>(activity);
		}
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			BaiduMapActivity activity = activityR.get();
			if (activity != null) {
				if (msg.what == DRAW_TEST_GRID_OVERLAY) {
					if (ApplicationConfigHelper.isDevMode()) {
						if (activity.preferenceModel.isTestLocationEnabled()) {
							TestGridOverlay4Baidu.setCanDraw(true);
							activity.mMapView.refresh();
						}
					}
				}
			}
		}
		/**
		 * Acts only on DRAW_TEST_GRID_OVERLAY. A runnable posted with postDelayed is run by
		 * dispatch and never gets here, and its message code stays at the default 0.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BaiduMapActivity activity = activityR.get();
			if (activity != null) {
				if (msg.what == DRAW_TEST_GRID_OVERLAY) {
					if (ApplicationConfigHelper.isDevMode()) {
						if (activity.preferenceModel.isTestLocationEnabled()) {
							TestGridOverlay4Baidu.setCanDraw(true);
							activity.mMapView.refresh();
						}
					}
				}
			}
		}
	}

	/**
	 * Created in initMapListeners during initMap and null until then, so startLocationClient and
	 * stopLocationClient check for null first.
	 */
	private LocationClient mLocationClient = null;
	/**
	 * reset() is called on it before every location client start. Its onReceiveFirstLocation hook
	 * marks the location as ready, queries callers and offers the offline map.
	 */
	private BDLocationListener4Baidu baiduLocationListener = null;
	private MyLocationOverlay4Baidu1 myloc;
	/**
	 * Order ids of booked entries whose details the driver folded away. getView inflates a fresh
	 * row every time, so fold state has to live here to survive a redraw.
	 */
	private Set<String> foldedOrderIds = new HashSet<String>();
	/**
	 * Order ids of booked entries the driver closed. notifyRefreshOrdedCallers filters server
	 * results against this list so those entries do not come back. addRemovedOrderIds bounds its
	 * size.
	 */
	private List<String> removedOrderIds = new ArrayList<String>();
	/**
	 * While true, new fixes move the overlay but do not recenter the map. btnReturn clears it. A
	 * touch drag and showing the list set it again.
	 */
	private boolean dragMode = true;
	private ProgressDialog locationDialog;
	private ProgressDialog loginProgressDialog;
	/**
	 * Dev-only switch set by btnSetLoc. The next touch-down on the map becomes the current fix,
	 * and the switch then clears itself.
	 */
	private boolean nextClickToMyLocation = false;
	private BaseAdapter callerListAdapter;
	/**
	 * Wraps callerListAdapter. Removals call animateDismiss first and take the item out of
	 * nearByCallers in the dismiss callback, by object and not by position.
	 */
	private AnimateDismissAdapter<Object> animateDismissAdapter;
	private UpdateManager updateManager;
	/**
	 * OrderDetailActivity broadcasts a grab click with a serialized caller. tryMatch finds the
	 * list's own equal instance, so the copy itself is never changed.
	 */
	private BroadcastReceiver clickMatchReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(OrderDetailActivity.INTENT_FILTER_CLICK_MATCH)) {
				SyncCaller caller = (SyncCaller) intent
						.getSerializableExtra(OrderDetailActivity.PARAM_CALLER);
				tryMatch(caller);
			}
		}
	};
	/**
	 * Stays false until the first fix and never goes back. The object is also the monitor for
	 * wait/notifyAll, so waiting threads must synchronize on this exact instance.
	 */
	private AtomicBoolean isLocationReady = new AtomicBoolean(false);
	private MatchedCallerOverlay4Baidu matchedCallerLocationOverlay;
	/**
	 * Mixed list of SyncCaller and SysMsg entries, with index 0 at the top of the list view. The
	 * synchronized wrapper guards single calls from worker threads. Iteration and bulk edits in
	 * this class happen on the UI thread.
	 */
	private final List<Object> nearByCallers = Collections
			.synchronizedList(new ArrayList<Object>());
	/**
	 * Seconds during which a newly arrived caller's grab button stays disabled: 8, or 3 once
	 * onCreate sees dev mode. executeWaitGrabTimeChangeTask counts it down one step per second.
	 */
	private int WAIT_GRAB_TIME = 8;
	private PreferenceModel preferenceModel;

	/**
	 * Single worker thread. Tasks scheduled on it run one after another, so a task that blocks
	 * delays the others. onDestroy calls shutdownNow, and waiting threads poll isShutdown to stop.
	 */
	private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);

	private Toast toast;
	/**
	 * The caller shown in OrderDetailActivity. Changes to it are re-broadcast to that screen. It
	 * is cleared when the detail screen returns its result code or when a broadcast is sent with
	 * null.
	 */
	private SyncCaller currentDisplayedCaller;
	/**
	 * Set by onBackPressed and onUserLeaveHint and cleared in onResume. notifyCurrentCallerChanged
	 * reads it to decide whether a new caller also gets a status-bar notification.
	 */
	private boolean runInBackground;
	private boolean fromService;
	/**
	 * Partial wake lock taken in onCreate and released in onDestroy, so the CPU keeps running
	 * while the screen is off.
	 */
	private PowerManager.WakeLock mWakeLock;

	public BaiduMapActivity() {
		executor.setKeepAliveTime(20, TimeUnit.SECONDS);
	}

	/**
	 * The order of steps matters. Views and models come first, then the wake lock, receiver and
	 * service. Next the stored user decides between going to login, logging in again or going
	 * offline. initWidget runs before initMap because the map's location listener dismisses
	 * locationDialog, which initWidget creates. The background tasks start last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		log.debug("BaiduMapActivity->create");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map4baidu_port, R.layout.map4baidu_port);
		preferenceModel = new PreferenceModel(this);
		taxiModel = new TaxiModel(this);
		notificationMgr = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
		// Dev mode shortens the grab wait so new callers can be grabbed sooner during tests.
		if (ApplicationConfigHelper.isDevMode()) {
			WAIT_GRAB_TIME = 3;
		}
		loginProgressDialog = new ProgressDialog(this);
		loginProgressDialog.setCancelable(false);
		loginProgressDialog.setTitle("正在登录,请稍候");
		fromService = getIntent().getBooleanExtra("fromService", false);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Paired with release() in onDestroy, so each onCreate must be matched by an onDestroy, or
		// the lock stays held.
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
		mWakeLock.acquire();

		// 注册接收广播--当点击抢单时
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// On API 33 and above the overload with a flag is used, and RECEIVER_NOT_EXPORTED
			// limits delivery to this app. Older versions only offer the two-argument form.
			registerReceiver(clickMatchReceiver,
					new IntentFilter(OrderDetailActivity.INTENT_FILTER_CLICK_MATCH), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(clickMatchReceiver,
					new IntentFilter(OrderDetailActivity.INTENT_FILTER_CLICK_MATCH));
		}
		conn = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
			}
		};
		// Started before binding because bindService with flags 0 does not create the service. The
		// explicit start keeps it running apart from the binding, and onDestroy both unbinds and
		// stops it.
		startService(new Intent(BaiduMapActivity.this, TaxiClientService.class));
		bindService(new Intent(BaiduMapActivity.this, TaxiClientService.class), conn, 0);
		if (!ContextUtils.hasSdCard()) {
			notifyDisplayToast("此手机未安装SD卡，将影响业务正常运行，请安装。");
		}
		// With a stored user, the media player is set up for this driver and the stored state is
		// applied to the title. For OFFLINE this also drops callers and sends the login-state
		// broadcast.
		LoginUser user = getLoginedUser();
		if (user != null) {
			MediaPlayerModel.init(this, user.getSocketLoginInfo().getDriverId());
			onLoginStateChanged(user.getState());
		}
		// No stored user means no session. A toast is shown and remote logs are written, and after
		// 1.5 s the login screen opens and this activity finishes.
		if (user == null) {
			notifyDisplayToast("会话已失效，请重新登陆");
			log.error("会话已失效，请重新登陆:");
			logToRemote("会话已失效，请重新登陆:");
			// An open socket with no user is reported remotely and as an analytics event. In this
			// branch user is always null, so the event label is always the null text.
			if (!taxiClient.isClosed()) {
				logToRemote("进入baiduMapActivity时用户为null但是却连接着TaxiClient，异常！");
				MobclickAgent.onEvent(this, "bMapRestartedWithoutCloseTaxiClient",
						(user == null ? "user is null" : "user is not null"));
			}
			// The 1500 ms delay lets the toast appear before goToLoginActivity finishes the
			// activity.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					goToLoginActivity();
				}
			}, 1500l);
		} else if (taxiClient.isClosed()) {
			// 已断开连接：上班或下班接单状态时重新登录，否则置为下线
			if (user.getState() == LoginStateEnum.ON_DUTY
					|| user.getState() == LoginStateEnum.OUT_DUTY) {
				// login runs on its own thread. Its progress dialog cannot be cancelled and covers
				// the screen until login succeeds or shows an alert.
				login();
			} else {
				onLoginStateChanged(LoginStateEnum.OFFLINE);
			}
		}
		// initWidget runs before initMap. The dev-mode fallback posted inside initWidget uses
		// myloc five seconds later, by which time initMap has created it.
		initWidget();
		initMap();
		// Polls every 100 ms until a fix exists and the socket has logged in (the fix is static, so
		// it may be left from an earlier map screen), then sends the read-state message. There is no
		// timeout; it stops once onDestroy shuts the executor down or the thread is interrupted.
		new Thread(new Runnable() {

			// The loop needs both a fix and a logged-in socket, because the read-state message is
			// sent through the socket. An interrupt or shutdown ends the thread without sending
			// anything.
			@Override
			public void run() {
				while (getEncodedLoc() == null || !taxiClient.isLogined()) {
					if (executor.isShutdown()) {
						return;
					}
					try {
						Thread.sleep(100l);
					} catch (InterruptedException e) {
						return;
					}
				}
				taxiClient.sendReadStateMessage();
			}
		}).start();
		// 自动更新
		updateManager = new UpdateManager(this, null);

		// 自动检查新版本
		executor.scheduleWithFixedDelay(new Runnable() {

			@Override
			public void run() {
				// Runs 10 s after create and then every hour, counted from the end of the previous
				// run. It is skipped only when a stored user is OFFLINE and still runs when no
				// user is stored. While matched it sleeps a minute at a time, so the check waits
				// until the match ends. Because the executor has one thread, this wait also holds
				// back the caller sweep and the online-time fetch.
				if (getLoginedUser() == null || getLoginedUser().getState() != LoginStateEnum.OFFLINE) {
					while (taxiClient.isMatched()) {
						try {
							Thread.sleep(60 * 1000l);
						} catch (InterruptedException e) {
							return;
						}
					}
					// UpdateManager may show dialogs, so the check is moved to the UI thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							checkUpdate(false);
						}
					});
				}
			}
		}, 10, 3600, TimeUnit.SECONDS);
		log.debug("BaiduMapActivity->create done");
	}

	/**
	 * Writes a state onto the stored user and sets the title bar to match. OFFLINE drops every
	 * unaccepted caller and broadcasts the login-state action. OUT_DUTY drops only immediate calls
	 * and keeps booked orders. ON_DUTY hides the go-on-duty button. Any other state changes
	 * nothing. A stored user must exist, because each branch calls getLoginedUser() and writes it
	 * back with setLoginedUser.
	 */
	private void onLoginStateChanged(LoginStateEnum state) {
		if (state == LoginStateEnum.OFFLINE) {
			getLoginedUser().setState(LoginStateEnum.OFFLINE);
			setLoginedUser(getLoginedUser());
			title.setText("已下班");
			title.setTextColor(getResources().getColor(R.color.color_red));
			btnState.setVisibility(View.VISIBLE);
			removeAllNearByCallers();
			Intent br = new Intent("intent.filter.login.state");
			sendBroadcast(br);
		} else if (state == LoginStateEnum.ON_DUTY) {
			getLoginedUser().setState(LoginStateEnum.ON_DUTY);
			setLoginedUser(getLoginedUser());
			btnState.setVisibility(View.GONE);
			title.setText("上班中");
			title.setTextColor(getResources().getColor(R.color.color_white));
		} else if (state == LoginStateEnum.OUT_DUTY) {
			getLoginedUser().setState(LoginStateEnum.OUT_DUTY);
			setLoginedUser(getLoginedUser());
			title.setText("已下班");
			title.setTextColor(getResources().getColor(R.color.color_red));
			btnState.setVisibility(View.VISIBLE);
			removeAllImmediatelyCallers();
		}
	}

	/**
	 * The flag is true when the driver asks from the menu, so a "no update" result is shown. The
	 * hourly timer passes false.
	 */
	private void checkUpdate(boolean showToastIfNoUpdate) {
		updateManager.checkUpdateInfo(showToastIfNoUpdate);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Teardown order: wake lock, receiver, then service unbind and stop. shutdownNow interrupts
	 * the running executor task and makes isShutdown true, which ends the polling and waiting
	 * threads. The dialog is dismissed so its window is not left attached. The location listener
	 * is removed before the client stops, and then the socket, offline map and media players are
	 * closed.
	 */
	@Override
	protected void onDestroy() {
		log.debug("-----------------baidumap.destory");
		mWakeLock.release();
		unregisterReceiver(clickMatchReceiver);
		unbindService(conn);
		stopService(new Intent(this, TaxiClientService.class));
		executor.shutdownNow();
		if (locationDialog != null) {
			locationDialog.dismiss();
		}
		if (myloc != null) {
			myloc.destroy();
		}
		mLocationClient.unRegisterLocationListener(baiduLocationListener);
		stopLocationClient();
		taxiClient.finish();
		destroyOfflineMap();
		MediaPlayerModel.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Redraws the list on return, because countdowns and removals may have changed the data while
	 * the screen was hidden. It also marks the activity as in the foreground again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isMapVisible()) {
		}
		runInBackground = false;
		refreshCallers();
	}

	/**
	 * The map counts as visible when the right panel is not full height and the caller list is
	 * hidden. canAnimate uses this to avoid moving a map nobody can see.
	 */
	private boolean isMapVisible() {
		return layoutRight.getLayoutParams().height != RelativeLayout.LayoutParams.MATCH_PARENT
				&& listView.getVisibility() != View.VISIBLE;
	}

	/**
	 * Callable from any thread. It is skipped once the activity is finishing. The single confirm
	 * button leads to the login screen, which also clears the stored user.
	 */
	private void displayLogoutAlert(final String title, final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!BaiduMapActivity.this.isFinishing()) {
					SimpleAlertDialog dlg = new SimpleAlertDialog(BaiduMapActivity.this);
					dlg.setButton1("确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							BaiduMapActivity.this.goToLoginActivity();
						}
					}).setTitle(title).setMessage(message);
					dlg.show();
				}
			}
		});
	}

	/**
	 * Worker thread: an HTTP login with the stored plate, phone and password returns JSON.
	 * isSuccess "no" shows the server's error text, and "needAddUser" shows a binding message. Any
	 * other value must carry token and taxiServerId. The socket client is then set up and
	 * connected. Every failure hides the dialog and shows an alert whose button goes to login.
	 */
	private void login() {
		final LoginUser user = getLoginedUser();
		final SocketLoginInfo info = user.getSocketLoginInfo();
		loginProgressDialog.setTitle("正在登录,请稍候");
		loginProgressDialog.show();
		Thread loginThread = new Thread() {
			@Override
			public void run() {
				String result;
				try {
					result = TaxiClientHttpUtils.freedomLogin(BaiduMapActivity.this,
							info.getPlateNumber(), info.getDriverPhone(), info.getPassword());
				} catch (ItemNotExistsException e1) {
					hideLoginProgressDialog();
					displayLogoutAlert("登录失败", e1.getMessage());
					return;
				} catch (IOException e) {
					hideLoginProgressDialog();
					displayLogoutAlert("登录失败", "连接登录服务器失败,请检查网络");
					return;
				}
				// An interrupted thread drops the result silently after hiding the dialog.
				if (Thread.currentThread().isInterrupted()) {
					hideLoginProgressDialog();
				} else {
					log.debug("result:" + result);
					try {
						JSONObject obj = new JSONObject(result);
						String resultSuc = obj.getString("isSuccess");
						if (resultSuc.equals("no")) {
							final String error = obj.getString("error");
							hideLoginProgressDialog();
							displayLogoutAlert("登录失败", error);
						} else {
							if (resultSuc.equals("needAddUser")) {
								hideLoginProgressDialog();
								displayLogoutAlert("登录失败", "该车牌号和手机号尚未绑定，请重新登录");
							} else {
								final String token = obj.getString("token");
								final String taxiServerId = obj.getString("taxiServerId");
								final String strs1[] = taxiServerId.split(":");
								// Passes whether the stored state is ON_DUTY. userChangeState sets
								// that state before calling login, so this flag follows the
								// driver's request.
								taxiClient.init(info.getServerName(), strs1[0],
										Integer.valueOf(strs1[1]), info.getDriverId(), info.getTaxiId(),
										token, user.getState() == LoginStateEnum.ON_DUTY,
										info.getDriverPhone());
								try {
									boolean connected = taxiClient.connect();
									if (connected) {
										// The token, server address and port are written into the
										// stored user only after the connection succeeds, and only
										// on the UI thread, together with registering this
										// activity as the client's callback target.
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												info.setToken(token);
												info.setServerAddress(strs1[0]);
												info.setServerPort(Integer.valueOf(strs1[1]));
												setLoginedUser(user);
												hideLoginProgressDialog();
												taxiClient.setMapActivity(BaiduMapActivity.this);
												taxiClient.ready();
												// The final state comes from the client after
												// ready(), not from the stored user, so the title
												// shows whatever duty state the client reports.
												onLoginStateChanged(taxiClient.isOnDuty() ? LoginStateEnum.ON_DUTY
														: LoginStateEnum.OUT_DUTY);
											}
										});
									} else {
										hideLoginProgressDialog();
										displayLogoutAlert("登录失败", "连接Taxi服务器失败,请检查网络");
									}
								} catch (ToccException e) {
									Log.e("taxiclient", "", e);
									// A failed connect may leave the client open, so it is closed
									// before the alert is shown.
									if (!taxiClient.isClosed()) {
										taxiClient.close();
									}
									hideLoginProgressDialog();
									displayLogoutAlert("登录失败", e.getMessage());
								}
							}
						}
					} catch (JSONException e) {
						log.error("", e);
						hideLoginProgressDialog();
						displayLogoutAlert("错误", "服务器异常");
					}
				}
			}
		};
		loginThread.start();
	}

	/**
	 * Callable from any thread. The dismiss is posted to the UI thread and skipped when finishing,
	 * and any exception from dismiss is only logged.
	 */
	private void hideLoginProgressDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!isFinishing()) {
					try {
						loginProgressDialog.dismiss();
					} catch (Exception e) {
						log.error("", e);
					}
				}
			}
		});
	}

	/**
	 * Switches between OFFLINE, ON_DUTY and OUT_DUTY. OFFLINE stops location and closes the
	 * socket. The two working states are only entered from OFFLINE: the state is set, login starts
	 * and location starts. Moving straight between the working states goes through OFFLINE first.
	 * For example, OUT_DUTY to ON_DUTY closes the socket, shows the off-duty title, then sets
	 * ON_DUTY and logs in again. Asking for the current state, or having no stored user, does
	 * nothing.
	 */
	private void userChangeState(final LoginStateEnum state2Change) {
		final LoginUser user = getLoginedUser();
		if (user != null) {
			if (state2Change == LoginStateEnum.ON_DUTY) {
				if (user.getState() == LoginStateEnum.OUT_DUTY) {
					// 暂时为下班状态
					userChangeState(LoginStateEnum.OFFLINE);
					userChangeState(LoginStateEnum.ON_DUTY);
				} else if (user.getState() == LoginStateEnum.OFFLINE) {
					// The state is set before login so that login passes ON_DUTY to the client. On
					// success the state is applied again from the client's answer.
					onLoginStateChanged(LoginStateEnum.ON_DUTY);
					login();
					startLocationClient();
				}
			} else if (state2Change == LoginStateEnum.OFFLINE) {
				if (user.getState() != LoginStateEnum.OFFLINE) {
					stopLocationClient();
					taxiClient.close();
					onLoginStateChanged(LoginStateEnum.OFFLINE);
				}
			} else if (state2Change == LoginStateEnum.OUT_DUTY) {
				if (user.getState() == LoginStateEnum.ON_DUTY) {
					// 上班状态
					userChangeState(LoginStateEnum.OFFLINE);
					userChangeState(LoginStateEnum.OUT_DUTY);
				} else if (user.getState() == LoginStateEnum.OFFLINE) {
					onLoginStateChanged(LoginStateEnum.OUT_DUTY);
					login();
					startLocationClient();
				}
			}
		}
	}

	/**
	 * Uses indexOf and get so the list's own instance is updated even when the argument is a
	 * deserialized copy from the detail screen. Unknown callers and ones already grabbing are
	 * ignored, so a double tap or a tap plus a slide sends one request. Booked orders go through
	 * trySubscribeOrder and immediate calls through tryMatch, each in an AsyncTask off the UI
	 * thread.
	 */
	private void tryMatch(final SyncCaller caller) {
		int index = nearByCallers.indexOf(caller);
		if (index != -1) {
			final SyncCaller finalCaller = (SyncCaller) nearByCallers.get(index);
			if (!finalCaller.isGrabing()) {
				AsyncTask<SyncCaller, Void, Boolean> task;
				if (finalCaller.isOrder()) {
					task = new AsyncTask<SyncCaller, Void, Boolean>() {

						@Override
						protected void onPostExecute(Boolean success) {
							if (!isFinishing()) {
								if (!success) {
									// 预定单且对接失败从缓存中删除
									notifyRemoveNearByCaller(finalCaller, new CancelDisplayDto(
											true, true, ""));
									notifyRefreshOrdedCallers();
								} else {
									// 成功，从地图上删除
									notifyRemoveNearByCaller(finalCaller, new CancelDisplayDto(
											false, false, ""));
								}
							}
						}

						@Override
						protected void onPreExecute() {
							if (isFinishing()) {
							}
						}

						@Override
						protected Boolean doInBackground(SyncCaller... params) {
							boolean success = taxiClient.trySubscribeOrder(params[0]);
							return success;
						}
					};
				} else {
					task = new AsyncTask<SyncCaller, Void, Boolean>() {

						@Override
						protected void onPostExecute(Boolean result) {
							if (!isFinishing()) {
								if (!result) {
									// 实时单且对接失败从缓存中删除
									notifyRemoveNearByCaller(finalCaller, new CancelDisplayDto(
											true, true, ""));
								} else {
									// 成功，从地图上删除
									notifyRemoveNearByCaller(finalCaller, new CancelDisplayDto(
											false, false, ""));
								}
							}
						}

						@Override
						protected void onPreExecute() {
							if (isFinishing()) {
							}
						}

						@Override
						protected Boolean doInBackground(SyncCaller... params) {
							boolean success = taxiClient.tryMatch(params[0]);
							return success;
						}
					};
				}
				// Flagged and redrawn before the task starts, so the button already shows the wait
				// text and cannot be pressed again while the request is in flight. An open detail
				// screen gets the same update.
				finalCaller.setGrabing(true);
				refreshCallers();
				if (finalCaller.equals(currentDisplayedCaller)) {
					broadcastCallerRefresh(finalCaller);
				}
				task.execute(finalCaller);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void initWidget() {
		if (ApplicationConfigHelper.isDevMode()) {
			// The reconnect button is only shown in dev mode. It forces the socket client to
			// reconnect.
			btnCut.setVisibility(View.VISIBLE);
		}
		btnCut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				taxiClient.reconnect();
			}
		});
		// Shows the go-on-duty button for both off states. Its click always asks for ON_DUTY.
		if (getLoginedUser() != null) {
			if (getLoginedUser().getState() == LoginStateEnum.OUT_DUTY
					|| getLoginedUser().getState() == LoginStateEnum.OFFLINE) {
				btnState.setVisibility(View.VISIBLE);
			}
		}
		btnState.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userChangeState(LoginStateEnum.ON_DUTY);
			}
		});
		// Inflates a new row on every call and ignores convertView, so nothing carries over
		// between rows. Fold state lives in foldedOrderIds and the secondary-address toggle in the
		// caller itself. SysMsg entries and RED_PACKAGE callers replace the inflated row with
		// their own layouts.
		callerListAdapter = new BaseAdapter() {

			@SuppressWarnings("unchecked")
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				{
					convertView = getLayoutInflater().inflate(R.layout.listview_item_caller, null);
					View cInfoHead = convertView.findViewById(R.id.cInfoHead);
					View cInfoHeadNone = convertView.findViewById(R.id.cInfoHeadNone);
					TextView cInfoHeadNoneTextViewTime = (TextView) convertView
							.findViewById(R.id.cInfoHeadNoneTextViewTime);
					View cInfoBody = convertView.findViewById(R.id.cInfoBody);
					View cInfoBottom = convertView.findViewById(R.id.cInfoBottom);
					TextView cName = (TextView) convertView.findViewById(R.id.cName);
					TextView cPercent = (TextView) convertView.findViewById(R.id.cPercent);
					ImageView cOrderType = (ImageView) convertView.findViewById(R.id.cOrderType);
					TextView cTime = (TextView) convertView.findViewById(R.id.cTime);
					TextView cCount = (TextView) convertView.findViewById(R.id.cCount);
					View cAddressArea = convertView.findViewById(R.id.cAddressArea);
					View cVoiceArea = convertView.findViewById(R.id.cVoiceArea);
					Button cBtnVoicePlay = (Button) convertView.findViewById(R.id.cBtnVoicePlay);
					TextView cStart = (TextView) convertView.findViewById(R.id.cStart);
					View cStart1Area = convertView.findViewById(R.id.cStart1Area);
					TextView cStart1 = (TextView) convertView.findViewById(R.id.cStart1);
					TextView cEnd = (TextView) convertView.findViewById(R.id.cEnd);
					View cEnd1Area = convertView.findViewById(R.id.cEnd1Area);
					TextView cEnd1 = (TextView) convertView.findViewById(R.id.cEnd1);
					TextView cExtInfo = (TextView) convertView.findViewById(R.id.cExtInfo);

					View cBtnShowHide = convertView.findViewById(R.id.cBtnShowHide);
					Button cBtnMap = (Button) convertView.findViewById(R.id.cBtnMap);
					Button cBtnMatch = (Button) convertView.findViewById(R.id.cBtnMatch);
					Button cBtnMore = (Button) convertView.findViewById(R.id.cBtnMore);
					ImageButton cBtnCall = (ImageButton) convertView.findViewById(R.id.cBtnCall);
					Button cBtnClose = (Button) convertView.findViewById(R.id.cBtnClose);
					View cBtnMatch2Area = (View) convertView.findViewById(R.id.cBtnMatch2Area);
					SlidingButton cBtnMatch2 = (SlidingButton) convertView
							.findViewById(R.id.cBtnMatch2);
					TextView view = (TextView) convertView.findViewById(R.id.cSlidingBtnText);
					TextView cRewardText = (TextView) convertView.findViewById(R.id.cRewardText);
					TextView cScore = (TextView) convertView.findViewById(R.id.cScore);
					cBtnMatch.setBackgroundResource(R.drawable.btn_match);
					cRewardText.setVisibility(View.GONE);
					// An empty list still reports one row, so position 0 draws a placeholder with
					// today's online time, which the 50-second fetch keeps up to date.
					if (nearByCallers.isEmpty() && position == 0) {
						cInfoHead.setVisibility(View.GONE);
						cInfoHeadNone.setVisibility(View.VISIBLE);
						cInfoHeadNoneTextViewTime.setText(((TaxiApplication) getApplication())
								.getTodayOnlineTime());
						cInfoBody.setVisibility(View.GONE);
						cBtnMatch.setVisibility(View.VISIBLE);
						cBtnCall.setVisibility(View.GONE);
						cBtnShowHide.setVisibility(View.GONE);
						cInfoBottom.setVisibility(View.GONE);
						cInfoHead.setClickable(false);
					} else {
						// Guards against a position past the end if the list shrank between
						// getCount and getView. Such a position returns the bare inflated row.
						if (position < nearByCallers.size()) {
							cInfoHead.setVisibility(View.VISIBLE);
							cInfoHeadNone.setVisibility(View.GONE);
							cInfoBody.setVisibility(View.VISIBLE);
							cBtnMap.setVisibility(View.VISIBLE);
							cBtnMap.setEnabled(true);
							cBtnMatch.setVisibility(View.VISIBLE);
							cBtnCall.setVisibility(View.GONE);
							cBtnShowHide.setVisibility(View.GONE);
							cInfoHead.setClickable(false);
							cBtnClose.setVisibility(View.VISIBLE);
							cInfoBottom.setVisibility(View.VISIBLE);
							cBtnMatch2Area.setVisibility(View.GONE);
							cAddressArea.setVisibility(View.VISIBLE);
							cVoiceArea.setVisibility(View.GONE);
							Object obj = nearByCallers.get(position);
							if (obj instanceof SysMsg) {
								final SysMsg sysMsg = (SysMsg) obj;
								// A system message replaces the caller row with the message
								// layout. None of the caller fields set above are used for it.
								convertView = getLayoutInflater().inflate(R.layout.listview_item_msg, null);

								TextView message = (TextView) convertView.findViewById(R.id.message);
								Button btnClose = (Button) convertView.findViewById(R.id.btnClose);
								ImageButton btnPlay = (ImageButton) convertView
										.findViewById(R.id.btnPlay);

								message.setText(sysMsg.getMessage());
								btnPlay.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// The text is spoken only when no phone call is in
										// progress.
										if (!ContextUtils.isCalling(BaiduMapActivity.this)) {
											MediaPlayerModel.sound(sysMsg.getId(),
													SoundDto.fromSoundString(sysMsg.getMessage()));
										}
									}
								});
								btnClose.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Animates the row away first. The callback removes by
										// object, because positions may have shifted by the time
										// the animation ends, and stops any sounds still playing
										// under this message id.
										animateDismissAdapter.animateDismiss(position,
												new OnDismissCallback() {

													@Override
													public void onDismiss(ListView listView,
															int[] reverseSortedPositions) {
														MediaPlayerModel.stopAllSounds(sysMsg.getId());
														nearByCallers.remove(sysMsg);
														callerListAdapter.notifyDataSetChanged();
													}
												});
									}
								});
							} else {
								final SyncCaller caller = (SyncCaller) obj;
								// The reward is shown as a whole number, since the value is cast
								// to int before it is added to the label.
								if (caller.getSystemReward() > 0) {
									cRewardText.setVisibility(View.VISIBLE);
									cRewardText.setText("奖 ￥" + (int) caller.getSystemReward());
								}
								cScore.setText("+" + (int) caller.getScore() + "分");
								cBtnMap.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										showCallerInNewActivity(caller);
									}
								});
								// Both coordinates at zero is treated as having no position, so
								// the map button stays disabled for that caller.
								if (caller.getCallerLatitude() == 0 && caller.getCallerLongitude() == 0) {
									cBtnMap.setEnabled(false);
								}
								// Without a destination text, the row shows a voice button instead
								// of addresses. It plays the file that notifyAddNewNearByCallers
								// saved, named from the order id passed in both positions.
								if (StringUtils.isEmpty(caller.getDestinationStr())) {
									cAddressArea.setVisibility(View.GONE);
									cVoiceArea.setVisibility(View.VISIBLE);
									cBtnVoicePlay.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											MediaPlayerModel.sound(
													caller.getOrderId(),
													SoundDto.fromSoundResPath(FileUtils
															.getVoiceFileName(caller.getOrderId(),
																	caller.getOrderId())));
										}
									});
								}
								cName.setText(caller.getCallerName());
								cTime.setText(caller.getUseTimeStr());
								if (!caller.isOrder()) {
									cOrderType.setBackgroundResource(R.drawable.bg_order_imme);
								} else {
									cOrderType.setBackgroundResource(R.drawable.bg_order_order);
								}
								// Addresses are split at the first slash. "Station/North gate"
								// shows "Station" on the main line and "North gate" on the
								// secondary line. Without a slash the secondary line is empty.
								cStart.setText(getAddrPrefix(caller.getStartStr()));
								cStart1.setText(getAddrPostfix(caller.getStartStr()));
								cEnd.setText(getAddrPrefix(caller.getDestinationStr()));
								cEnd1.setText(getAddrPostfix(caller.getDestinationStr()));
								// The per-caller hide flag wins. Otherwise a secondary line is
								// shown only when its text is not empty.
								if (caller.isHideSecondlyAddress()) {
									cStart1Area.setVisibility(View.GONE);
									cEnd1Area.setVisibility(View.GONE);
								} else {
									if (!StringUtils.isEmpty(cStart1.getText().toString())) {
										cStart1Area.setVisibility(View.VISIBLE);
									}
									if (!StringUtils.isEmpty(cEnd1.getText().toString())) {
										cEnd1Area.setVisibility(View.VISIBLE);
									}
								}
								cAddressArea.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										cBtnMore.performClick();
									}
								});
								// Toggles both secondary lines together. If either is visible,
								// both are hidden. Otherwise only the non-empty ones are shown.
								// The choice is stored on the caller so the next redraw keeps it.
								cBtnMore.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										boolean isVisible = (cStart1Area.getVisibility() == View.VISIBLE ? true
												: false)
												|| (cEnd1Area.getVisibility() == View.VISIBLE ? true
														: false);
										if (isVisible) {
											cStart1Area.setVisibility(View.GONE);
											cEnd1Area.setVisibility(View.GONE);
											caller.setHideSecondlyAddress(true);
											cBtnMore.setBackgroundResource(R.drawable.btn_more);
										} else {
											if (!StringUtils.isEmpty(cStart1.getText().toString())) {
												cStart1Area.setVisibility(View.VISIBLE);
											}
											if (!StringUtils.isEmpty(cEnd1.getText().toString())) {
												cEnd1Area.setVisibility(View.VISIBLE);
											}
											caller.setHideSecondlyAddress(false);
											cBtnMore.setBackgroundResource(R.drawable.btn_less);
										}
									}
								});
								// The car-pool count is shown as "can share with N people", or the
								// no-sharing text when the count is zero.
								if (caller.getCallerCount() > 0) {
									cCount.setText("可拼车" + (int) caller.getCallerCount() + "人");
								} else {
									cCount.setText("不拼车");
								}
								// Shows the caller's complaint record as complaints over total
								// calls, for example 2/40.
								cPercent.setText("被投诉率" + caller.getCallBeComplainedCount() + "/"
										+ caller.getCallTotalCount());
								if (!StringUtils.isEmpty(caller.getExtInfo())) {
									cExtInfo.setText(caller.getExtInfo());
									cExtInfo.setVisibility(View.VISIBLE);
								} else {
									cExtInfo.setVisibility(View.GONE);
								}
								// Button states for callers not yet accepted, checked in this
								// order. A deleted entry shows the cancelled text or the plate
								// number from the removal, disabled. A grab in flight shows the
								// wait text. A running countdown shows the distance followed by
								// the seconds left, for example "D(3)", disabled. Otherwise the
								// distance followed by the grab label is shown, enabled.
								if (!caller.isOrdered()) {
									if (caller.getCallType() == CallType.VIP) {
										cBtnMatch.setBackgroundResource(R.drawable.btn_vip_order);
									}
									if (caller.isDeleted()) {
										if (caller.isCanceledByCaller()) {
											cBtnMatch.setText("已取消");
										} else {
											cBtnMatch.setText(caller.getPlateNumber());
										}
										cBtnMatch.setEnabled(false);
									} else {
										if (caller.isGrabing()) {
											cBtnMatch.setText("请稍候");
											cBtnMatch.setEnabled(false);
										} else {
											if (caller.getWaitGrabTime() > 0) {
												// getDistanceToStart takes the current fix. While no
												// fix exists it receives null.
												cBtnMatch.setText(caller
														.getDistanceToStart(getEncodedLoc())
														+ "("
														+ caller.getWaitGrabTime()
														+ ")");
												cBtnMatch.setEnabled(false);
											} else {
												cBtnMatch.setText(caller
														.getDistanceToStart(getEncodedLoc())
														+ "抢单");
												cBtnMatch.setEnabled(true);
												cBtnMatch
														.setOnClickListener(new View.OnClickListener() {

															@Override
															public void onClick(View v) {
																tryMatch(caller);
															}
														});
												// With the slide-to-grab preference on, the grab
												// button is swapped for a sliding control that calls
												// the same tryMatch.
												if (preferenceModel.isUseSlide2Grab()) {
													cBtnMatch.setVisibility(View.GONE);
													cBtnMatch2Area.setVisibility(View.VISIBLE);
													cBtnMatch2.setText("滑动来抢单");
													cBtnMatch2
															.setOnSlideFinishListener(new SlidingButton.OnSlideFinishListener() {

																@Override
																public void onSlideFinish() {
																	tryMatch(caller);
																}
															});
												}
											}
										}
									}
									// Closing an unaccepted caller removes it at once with the
									// animation. A later server push can add it again.
									cBtnClose.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											notifyRemoveNearByCaller(caller, new CancelDisplayDto(
													false, false, ""));
										}
									});
								} else {
									// An accepted booking gets a call button and a tappable header
									// that folds the details. The complaint rate is blanked.
									cBtnCall.setVisibility(View.VISIBLE);
									cBtnMatch.setVisibility(View.GONE);
									cBtnShowHide.setVisibility(View.VISIBLE);
									cInfoHead.setClickable(true);
									cPercent.setText("");
									cBtnClose.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// The id is remembered so that the next fetch of
											// booked orders does not bring the closed entry back.
											addRemovedOrderIds(caller.getOrderId());
											notifyRemoveNearByCaller(caller, new CancelDisplayDto(
													false, false, ""));
											notifyDisplayToast("已预约单删除后请到历史订单中查看");
										}
									});
									cInfoHead.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Folding only works while the fold arrow is visible.
											// The body and bottom are shown or hidden together,
											// and the id is added to or removed from
											// foldedOrderIds.
											if (cBtnShowHide.getVisibility() == View.VISIBLE) {
												if (cInfoBottom.getVisibility() == View.VISIBLE) {
													cBtnShowHide
															.setBackgroundResource(R.drawable.arrow_down);
													cInfoBody.setVisibility(View.GONE);
													cInfoBottom.setVisibility(View.GONE);
													foldedOrderIds.add(caller.getOrderId());
												} else {
													cBtnShowHide
															.setBackgroundResource(R.drawable.arrow_up);
													cInfoBody.setVisibility(View.VISIBLE);
													cInfoBottom.setVisibility(View.VISIBLE);
													foldedOrderIds.remove(caller.getOrderId());
												}
											}
										}
									});
									// Restores the fold on this freshly inflated row.
									if (foldedOrderIds.contains(caller.getOrderId())) {
										cBtnShowHide.setBackgroundResource(R.drawable.arrow_down);
										cInfoBody.setVisibility(View.GONE);
										cInfoBottom.setVisibility(View.GONE);
									}
									cBtnCall.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											call(caller.getCallerPhoneNumber());
										}
									});
								}
								if (CallType.RED_PACKAGE == caller.getCallType()) {
									// A red-packet caller replaces the normal row with its own
									// layout. Only that layout's grab button is set up, with the
									// same state order as above but without the distance text.
									convertView = getLayoutInflater().inflate(
											R.layout.listview_item_red_package, null);
									Button cBtnMatch1 = (Button) convertView
											.findViewById(R.id.cBtnMatch);
									if (caller.isDeleted()) {
										if (caller.isCanceledByCaller()) {
											cBtnMatch1.setText("已取消");
										} else {
											cBtnMatch1.setText(caller.getPlateNumber());
										}
										cBtnMatch1.setEnabled(false);
									} else {
										if (caller.isGrabing()) {
											cBtnMatch1.setText("请稍候");
											cBtnMatch1.setEnabled(false);
										} else {
											if (caller.getWaitGrabTime() > 0) {
												cBtnMatch1.setText("抢小红包（" + caller.getWaitGrabTime()
														+ ")");
												cBtnMatch1.setEnabled(false);
											} else {
												cBtnMatch1.setText("抢小红包");
												cBtnMatch1.setEnabled(true);
												cBtnMatch1
														.setOnClickListener(new View.OnClickListener() {

															@Override
															public void onClick(View v) {
																tryMatch(caller);
															}
														});
											}
										}
									}
								}
							}
						}
					}
				}
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				// Reports at least one row so the empty-list placeholder can be drawn.
				int size = nearByCallers.size();
				if (size == 0) {
					size = 1;
				}
				return size;
			}
		};
		// The list shows the dismiss wrapper, not the base adapter. Each notifyDataSetChanged goes
		// to the base adapter and reaches the list through the wrapper.
		animateDismissAdapter = new AnimateDismissAdapter<Object>(callerListAdapter);
		animateDismissAdapter.setListView(listView);
		listView.setAdapter(animateDismissAdapter);
		listView.setDividerHeight(0);
		btnReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				log.debug("btnReturn pressed");
				// With no fix yet, the button does nothing.
				if (getEncodedLoc() != null) {
					// Leaving drag mode makes later fixes keep the map centered. The grid overlay
					// is hidden during the animation, and the animation-finished message turns it
					// back on.
					setDragMode(false);
					TestGridOverlay4Baidu.setCanDraw(false);
					if (canAnimate()) {
						mMapView.getController().animateTo(toGeoPoint(getEncodedLoc()),
								Message.obtain(handler, BaiduMapActivity.DRAW_TEST_GRID_OVERLAY));
						mMapView.getController().setZoom(17);
					}
					mMapView.refresh();
				}
			}
		});
		// Waits for the first fix. It cannot be cancelled, and the back key sends the task to the
		// background instead. The location listener dismisses it on the next fix.
		locationDialog = new ProgressDialog(this);
		locationDialog.setCancelable(false);
		locationDialog.setTitle("正在等待定位...");
		locationDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					BaiduMapActivity.this.moveTaskToBack(true);
					handled = true;
				}
				return handled;
			}
		});
		if (getLoginedUser() != null && (getLoginedUser().getState() == LoginStateEnum.ON_DUTY ||
				getLoginedUser().getState() == LoginStateEnum.OUT_DUTY)) {
			// Shown only for the two working states, because location only starts for those.
			locationDialog.show();
			if (ApplicationConfigHelper.isDevMode()) {
				// If the dialog is still up after five seconds in dev mode, it is dismissed and
				// the fixed test point is pushed into the overlay. The location is then marked
				// ready so waiting threads go on.
				handler.postDelayed(new Runnable() {//5秒后如果仍旧没有定位，则使用测试位置
					@Override
					public void run() {
						if (locationDialog.isShowing()) {
							log.error("-----------------无法定位，使用测试位置");
							locationDialog.dismiss();
							// The test point is given in microdegrees and divided by 1e6 into
							// degrees for the BDLocation.
							GeoPoint mapCenter = new GeoPoint(30285981,
									120119630);
							BDLocation baiduLoc = new BDLocation();
							baiduLoc.setLatitude((double) mapCenter.getLatitudeE6() / 1e6);
							baiduLoc.setLongitude((double) mapCenter.getLongitudeE6() / 1e6);
							myloc.onLocationChangedInner(baiduLoc, true, true, true);
							notifyLocationReady();
						}
					}
				}, 1000 * 5);
			}
		}
		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMapView.getController().zoomIn();
			}
		});
		btnAdd1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMapView.getController().zoomIn();
			}
		});
		btnMinus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMapView.getController().zoomOut();
			}
		});
		btnMinus1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMapView.getController().zoomOut();
			}
		});
		DisplayMetrics dm = ContextUtils.getScreenWidthHeightInPx(this);
		log.error(dm.heightPixels + "");
		// Screens at least 800 px tall use the second pair of zoom buttons, and shorter screens
		// use the first pair. Both pairs zoom the same way.
		if (dm.heightPixels >= 800) {
			btnAdd.setVisibility(View.GONE);
			btnMinus.setVisibility(View.GONE);
			btnAdd1.setVisibility(View.VISIBLE);
			btnMinus1.setVisibility(View.VISIBLE);
		} else {
			btnAdd.setVisibility(View.VISIBLE);
			btnMinus.setVisibility(View.VISIBLE);
			btnAdd1.setVisibility(View.GONE);
			btnMinus1.setVisibility(View.GONE);
		}
		btnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BaiduMapActivity.this, MenuStartActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				// The request code is checked again in onActivityResult to handle the menu
				// choices.
				startActivityForResult(intent, 213463469);
				overridePendingTransition(R.anim.up_in, R.anim.up_out_middle);
			}
		});

		btnTraffic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BaiduMapActivity.this, TrafficBaiduMapActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out_middle);
			}
		});
		// Loads the booked orders from the server once at start-up. The result is held back until
		// the first fix.
		notifyRefreshOrdedCallers();
		// 刷新乘客状态
		executor.scheduleWithFixedDelay(new Runnable() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Every 60 s, starting after 60 s, unless the stored user is OFFLINE.
						// Entries are collected first and removed afterwards, so nothing is
						// removed while the synchronized list is being iterated.
						if (getLoginedUser() == null
								|| getLoginedUser().getState() != LoginStateEnum.OFFLINE) {
							if (!nearByCallers.isEmpty()) {
								// 移除1小时前预约单和10分钟前的未预约呼叫
								Date date1HourAgo = DateUtils.addHour(new Date(), -1);
								// Accepted bookings whose use time is more than an hour past go at
								// once. Unaccepted entries created more than ten minutes ago,
								// booked or not, show the cancelled text and go after 5 s. SysMsg
								// entries are never swept.
								Date date10MinAgo = DateUtils.addMinute(new Date(), -10);
								List<SyncCaller> removeOrderedList = new ArrayList<SyncCaller>();
								List<SyncCaller> removeList = new ArrayList<SyncCaller>();
								for (Iterator<Object> iter = nearByCallers.iterator(); iter
										.hasNext(); /* no op */) {
									Object d = iter.next();
									if (d instanceof SyncCaller) {
										SyncCaller c = (SyncCaller) d;
										if (c.isOrder() && c.isOrdered()) {
											if (c.getUseTime().before(date1HourAgo)) {
												removeOrderedList.add(c);
											}
										} else if (!c.isOrdered()
												&& c.getCreationTime().before(date10MinAgo)) {
											removeList.add(c);
										}
									}
								}
								for (Iterator<SyncCaller> iter = removeOrderedList.iterator(); iter
										.hasNext(); /* no op */) {
									SyncCaller c = iter.next();
									notifyRemoveNearByCaller(c, new CancelDisplayDto(false, false,
											""));
								}
								for (Iterator<SyncCaller> iter = removeList.iterator(); iter
										.hasNext(); /* no op */) {
									SyncCaller c = iter.next();
									notifyRemoveNearByCaller(c, new CancelDisplayDto(true, true,
											""));
								}
							}
						}
					}
				});
			}
		}, 60, 60, TimeUnit.SECONDS);
		// Online-time fetch every 50 s, starting at once. Runs only when a user is stored and the
		// user is ON_DUTY.
		executor.scheduleWithFixedDelay(new Runnable() {

			// With no stored user, or in any state other than ON_DUTY, nothing is fetched. A
			// missing server URL ends this run without any message.
			@Override
			public void run() {
				final LoginUser user = getLoginedUser();
				if (user != null
						&& user.getState() == LoginStateEnum.ON_DUTY) {
					String result;
					String loginServerWebUrl;
					try {
						loginServerWebUrl = preferenceModel
								.getLoginServerWebUrlNotCached(user.getPlateNumber());
					} catch (ItemNotExistsException e1) {
						return;
					}
					try {
						Map<String, String> paramsMap = new HashMap<String, String>();
						paramsMap.put("driverId", user.getSocketLoginInfo()
								.getDriverId());
						// The connect and read timeouts are both 12 s. A network failure is only
						// logged, and the next run comes 50 s later.
						result = HttpUtils.requestURLPost(loginServerWebUrl + "/fetchOnlineTimeTc.htm",
								paramsMap, null, 12000, 12000);
					} catch (IOException e) {
						log.error("失败:" + e.getMessage());
						return;
					}
					// After shutdownNow interrupts this thread, the result is thrown away.
					if (Thread.currentThread().isInterrupted()) {
						return;
					} else {
						log.debug("result:" + result);
						if (StringUtils.isEmpty(result)) {
							log.error("发生错误");
						} else {
							try {
								JSONObject obj = new JSONObject(result);
								// Only a text beginning with the daily-online prefix is kept, and
								// only up to its first line break. The words "today", "small" and
								// "clock" are then removed. For example "今日在线3小时20分钟\n…" becomes
								// "在线3时20分". Any other text becomes empty.
								String temp = obj.getString("onlineTimeStr");
								if (temp.startsWith("今日在线")) {
									if (temp.contains("\n")) {
										temp = temp.substring(0, temp.indexOf("\n"));
									}
								} else {
									temp = "";
								}
								temp = temp.replace("今日", "");
								temp = temp.replace("小", "");
								temp = temp.replace("钟", "");
								final String onlineTimeStr = temp;
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// The value is stored on the application and the list is
										// redrawn, so the empty-list placeholder shows it.
										if (!isFinishing()) {
											((TaxiApplication) getApplication())
													.setTodayOnlineTime(onlineTimeStr);
											callerListAdapter.notifyDataSetChanged();
										}
									}
								});
							} catch (JSONException e) {
								log.error("", e);
							}
						}
					}
				}
			}
		}, 0, 50000, TimeUnit.MILLISECONDS);
		btnMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BaiduMapActivity.this, MyInfoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				startActivity(intent);
				animateLeftIn();
			}
		});
		btnHistoryOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaiduMapActivity.this, HistoryOrderActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.up_in, R.anim.up_out_middle);
			}
		});
		btnRecommend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaiduMapActivity.this, RecommendCallerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.up_in, R.anim.up_out_middle);
			}
		});
		// Tapping the title bar scrolls the list back to its first row.
		top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listView.setSelection(0);
			}
		});
	}

	/**
	 * Showing the list also enters drag mode, so fixes stop moving the map behind it.
	 */
	private void showListView(boolean isShow) {
		if (isShow) {
			listView.setVisibility(View.VISIBLE);
			setDragMode(true);
		} else {
			listView.setVisibility(View.GONE);
		}
	}

	/**
	 * Records the caller being opened, so later changes to it are broadcast to the detail screen.
	 */
	private void showCallerInNewActivity(final SyncCaller caller) {
		currentDisplayedCaller = caller;
		Intent intent = new Intent();
		intent.setClass(BaiduMapActivity.this, OrderDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		intent.putExtra(OrderDetailActivity.PARAM_CALLER, caller);
		startActivityForResult(intent, OrderDetailActivity.REQUEST_CODE);
		overridePendingTransition(R.anim.left_in, R.anim.left_out_middle);
	}

	/**
	 * A null address passes through. Without a slash the whole string is returned.
	 */
	private String getAddrPrefix(String address) {
		if (address != null) {
			int index = address.indexOf("/");
			if (index != -1) {
				address = address.substring(0, index);
			}
		}
		return address;
	}

	/**
	 * A null address stays null. Without a slash, or with a slash as the last character, the
	 * result is "". "a/" gives "", and "a/b/c" gives "b/c".
	 */
	private String getAddrPostfix(String address) {
		if (address != null) {
			int index = address.indexOf("/");
			if (index != -1 && address.length() > index + 1) {
				address = address.substring(index + 1, address.length());
			} else {
				address = "";
			}
		}
		return address;
	}

	/**
	 * Animation is allowed only when this activity is on top, the map is not paused and the map is
	 * visible.
	 */
	private boolean canAnimate() {
		boolean containTopBaiduMapActivity = false;
		Activity top = ActivityManager.getTopActivity(this);
		if (top != null && top instanceof BaiduMapActivity) {
			containTopBaiduMapActivity = true;
		}
		return containTopBaiduMapActivity && !mMapView.isPaused() && isMapVisible();
	}

	/**
	 * Subtracts the last calculated offset, in microdegrees, from the Baidu coordinate. With
	 * latitude 30.285981 and an offset of 1000, the result is 30284981 microdegrees, or 30.284981.
	 * A null input logs an error and returns null.
	 */
	private Location getOriginalGpsFromBaiduGps(Location baiduLoc) {
		Location ret;
		if (baiduLoc == null) {
			log.error("这不应该发生啊！");
			ret = null;
		} else {
			Delta delta = BaiduMapUtils.getLastCalculatedDelta();
			GeoPoint p = new GeoPoint((int) (baiduLoc.getLatitude() * 1e6) - delta.getDeltaLatitude(),
					(int) (baiduLoc.getLongitude() * 1e6) - delta.getDeltaLongitude());
			ret = new Location(baiduLoc);
			ret.setLatitude((double) p.getLatitudeE6() / 1e6);
			ret.setLongitude((double) p.getLongitudeE6() / 1e6);
		}
		return ret;
	}

	/**
	 * Callable from any thread. The message goes to the top of the list, which is then shown. The
	 * list step is skipped when finishing, but the sound, the optional logout alert and the
	 * notification still run. The notification id is fixed, so a newer message replaces the older
	 * one.
	 */
	@Override
	public void notifySystemTextMessage(final String id, final String msg, final boolean isExit,
			final boolean isTts) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!BaiduMapActivity.this.isFinishing()) {
					nearByCallers.add(0, new SysMsg(id, "", msg));
					showListView(true);
					callerListAdapter.notifyDataSetChanged();
				}
				if (isExit) {
					BaiduMapActivity.this.displayLogoutAlert("提示", msg);
				}
				// With isTts the message itself is spoken. Otherwise a generic "you have a new
				// message" line is played under a fresh id.
				if (isTts) {
					MediaPlayerModel.sound(id, SoundDto.fromSoundString(msg));
				} else {
					MediaPlayerModel.sound(UUIDUtils.createId(),
							SoundDto.fromSoundString("您收到一条新消息"));
				}
				Notification n = new Notification(R.drawable.ic_launcher, msg,
						System.currentTimeMillis());
				n.number = 0;
				Intent intent = new Intent(BaiduMapActivity.this, BaiduMapActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				n.setLatestEventInfo(
						BaiduMapActivity.this.getApplicationContext(),
						"系统消息",
						msg,
						PendingIntent.getActivity(BaiduMapActivity.this.getApplicationContext(), 0,
								intent,
								0));
				n.flags = Notification.FLAG_AUTO_CANCEL;
				notificationMgr.notify(1256323101, n);
			}
		});
	}

	/**
	 * Callable from any thread. It posts one notifyDataSetChanged to the UI thread.
	 */
	private void refreshCallers() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				callerListAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Only the switch to off duty is handled. The preference decides between staying connected as
	 * OUT_DUTY, which only changes the title and drops immediate calls, and going fully OFFLINE,
	 * which closes the socket.
	 */
	@Override
	public void notifyDutyStateChanged(final boolean isOnDuty) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isOnDuty) {
					if (preferenceModel.isReceiveOrderWhenOffDuty()) {
						MediaPlayerModel.sound(UUIDUtils.createId(),
								SoundDto.fromSoundString("其他司机开始上班，您已自动下班"));
						onLoginStateChanged(LoginStateEnum.OUT_DUTY);
					} else {
						MediaPlayerModel.sound(UUIDUtils.createId(),
								SoundDto.fromSoundString("其他司机开始上班，您已自动下班"));
						userChangeState(LoginStateEnum.OFFLINE);
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Menu result codes: the first opens address search, the second checks for updates and
		// reports when there is none, and the third goes to login. The fourth goes off duty unless
		// a match is active. The fifth moves between the two off states after the preference
		// changed.
		if (requestCode == 213463469) {
			if (resultCode == 123125790) {
				Intent intent = new Intent();
				intent.setClass(BaiduMapActivity.this, AddressSearchActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				startActivity(intent);
			} else if (resultCode == 123125791) {
				checkUpdate(true);
			} else if (resultCode == 123125792) {
				goToLoginActivity();
			} else if (resultCode == 123125793) {
				if (taxiClient.isMatched()) {
					notifyDisplayToast("当前正在对接状态，请先结束对接");
				} else {
					if (preferenceModel.isReceiveOrderWhenOffDuty()) {
						userChangeState(LoginStateEnum.OUT_DUTY);
					} else {
						userChangeState(LoginStateEnum.OFFLINE);
					}
				}
			} else if (resultCode == 123125794) {
				if (preferenceModel.isReceiveOrderWhenOffDuty()) {
					// Only an off state is switched here, so an on-duty driver is left alone when
					// the preference changes.
					if (getLoginedUser().getState() == LoginStateEnum.OFFLINE) {
						userChangeState(LoginStateEnum.OUT_DUTY);
					}
				} else {
					if (getLoginedUser().getState() == LoginStateEnum.OUT_DUTY) {
						userChangeState(LoginStateEnum.OFFLINE);
					}
				}
			}
		} else if (requestCode == OrderDetailActivity.REQUEST_CODE) {
			// Clears the detail-screen caller only for the detail screen's own result code.
			if (resultCode == OrderDetailActivity.RESULT_CODE) {
				log.error("set currentDisplayedCaller=null 1");
				currentDisplayedCaller = null;
			}
		}
	}

	@Override
	public void notifySameUserLogined(final int reason) {
		// Each of the three handled reason codes speaks its text and shows an alert that leads to
		// the login screen. Any other code is ignored.
		if (!isFinishing()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (reason == 5) {
						MediaPlayerModel.sound(UUIDUtils.createId(),
								SoundDto.fromSoundString("您的帐号已在其他终端登录"));
						BaiduMapActivity.this.displayLogoutAlert("提示", "您的帐号已在其他终端登录");
					} else if (reason == 1) {
						BaiduMapActivity.this.displayLogoutAlert("提示", "密码已被他人修改，请重新登录");
						MediaPlayerModel.sound(UUIDUtils.createId(),
								SoundDto.fromSoundString("密码已被他人修改，请重新登录"));
					} else if (reason == 4) {
						BaiduMapActivity.this.displayLogoutAlert("提示", "您已下线，请重新登录");
						MediaPlayerModel.sound(UUIDUtils.createId(),
								SoundDto.fromSoundString("您已下线，请重新登录"));
					}
				}
			});
		}
	}

	@Override
	public void notifyReloginSuccess() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The title is only reset to on duty. An off-duty client leaves it as it is.
				if (taxiClient.isOnDuty()) {
					title.setText("上班中");
				}
			}
		});
	}

	/**
	 * Sends the caller query for this fix over the socket and returns the client's send result.
	 */
	private boolean findCaller(BDLocation loc) {
		return taxiClient.sendQueryCallersMessage(loc);
	}

	/**
	 * initMapListeners must run before the overlay is built, because the overlay constructor takes
	 * mLocationClient. Location only starts for a stored user who is in a working state.
	 */
	private void initMap() {
		initOfflineMap();
		mMapView.setBuiltInZoomControls(false);
		if (ApplicationConfigHelper.isDevMode()) {
		}
		mMapView.getController().setZoom(17);

		initMapListeners();

		myloc = new MyLocationOverlay4Baidu1(mMapView, mLocationClient, handler) {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					// In dev mode with test location enabled, real fixes are ignored so a test
					// point set by hand stays in place.
					if (!ApplicationConfigHelper.isDevMode() || (ApplicationConfigHelper
							.isDevMode() && !BaiduMapActivity.this.preferenceModel.isTestLocationEnabled())) {
						super.onReceiveLocation(location);
						// Outside drag mode the map follows each fix. The grid overlay is hidden
						// until the animation-finished message arrives.
						if (!BaiduMapActivity.this.dragMode) {
							GeoPoint p = BaiduMapActivity.this.toGeoPoint(location);
							TestGridOverlay4Baidu.setCanDraw(false);
							if (BaiduMapActivity.this.canAnimate()) {
								mMapView.getController().animateTo(p,
										Message.obtain(BaiduMapActivity.this.handler,
												BaiduMapActivity.DRAW_TEST_GRID_OVERLAY));
							}
						}
					}
				}
			}
		};
		// The compass is enabled only when GPS is on at setup time.
		if (ContextUtils.isGpsEnabled(this)) {
			myloc.enableCompass();
		}
		mMapView.getOverlays().add(myloc);
		matchedCallerLocationOverlay = new MatchedCallerOverlay4Baidu(mMapView);
		mMapView.getOverlays().add(matchedCallerLocationOverlay);
		mMapView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent evt) {
				// In set-location mode, the touched pixel is converted to a map point and pushed
				// into the overlay as the fix, and then the mode turns off.
				if (evt.getAction() == MotionEvent.ACTION_DOWN) {
					if (nextClickToMyLocation) {
						GeoPoint p = mMapView.getProjection().fromPixels((int) evt.getX(),
								(int) evt.getY());
						BDLocation baiduLoc = new BDLocation();
						baiduLoc.setLatitude((double) p.getLatitudeE6() / 1e6);
						baiduLoc.setLongitude((double) p.getLongitudeE6() / 1e6);
						myloc.onLocationChangedInner(baiduLoc, true, true, true);
						nextClickToMyLocation = false;
					}
				}
				if (evt.getAction() == MotionEvent.ACTION_UP) {
					if (ApplicationConfigHelper.isDevMode()) {
						TestGridOverlay4Baidu.setCanDraw(true);
					}
				} else if (evt.getAction() == MotionEvent.ACTION_MOVE) {
					// Any drag enters drag mode and shows the return button, so the map stops
					// following fixes until the driver taps that button.
					setDragMode(true);
					if (ApplicationConfigHelper.isDevMode()) {
						TestGridOverlay4Baidu.setCanDraw(false);
					}
					if (btnReturn.getVisibility() != View.VISIBLE) {
						btnReturn.setVisibility(View.VISIBLE);
					}
				}
				// Returns false so the map still receives the touch and pans.
				return false;
			}
		});
		if (ApplicationConfigHelper.isDevMode()) {
			btnSetLoc.setVisibility(View.VISIBLE);
		}
		btnSetLoc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nextClickToMyLocation = true;
			}
		});
		if (getLoginedUser() != null && (getLoginedUser().getState() == LoginStateEnum.ON_DUTY ||
				getLoginedUser().getState() == LoginStateEnum.OUT_DUTY)) {
			startLocationClient();
		}
	}

	private void setDragMode(boolean dragMode) {
		this.dragMode = dragMode;
	}

	@Override
	public void notifyDisplayToast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				toast.setText(msg);
				toast.show();
			}
		});
	}

	@Override
	public void notifyDisplayAlert(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialogUtils.displayAlert(BaiduMapActivity.this, "提示", msg, "确定");
			}
		});
	}

	private void initMapListeners() {
		mLocationClient = new LocationClient(this.getApplicationContext());
		baiduLocationListener = new BDLocationListener4Baidu() {
			// In dev mode, the first real fix is forced into the overlay once. The field belongs
			// to this listener and starts false for each activity.
			private boolean isFirstTimeGpsChanged = false;
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (!isFinishing()) {
					if (ApplicationConfigHelper.isDevMode()) {
					}
					if (location != null) {
						// Every fix dismisses the waiting dialog, including fixes after a login
						// that showed it again.
						if (locationDialog.isShowing()) {
							locationDialog.dismiss();
						}
						{
							GeoPoint p = toGeoPoint(location);
						}
						if (ApplicationConfigHelper.isDevMode() && !isFirstTimeGpsChanged) {
							isFirstTimeGpsChanged = true;
							myloc.onLocationChangedInner(location, true, true, true);
						}
						super.onReceiveLocation(location);
					}
				}
			}

			@Override
			public void onReceiveFirstLocation(BDLocation location) {
				notifyLocationReady();
				findCaller(location);
				askDownloadOfflineMap(location);
			}

			@Override
			public void onReceivePoi(BDLocation poiLocation) {
			}
		};
		LocationClientOption option = new LocationClientOption();
		option.setPriority(1);// 设置定位优先级
		option.setOpenGps(true);// 打开gps
		option.setAddrType("");
		option.setCoorType("bd09ll");// 设置坐标类型
		// Asks for a fix every 1000 ms in bd09ll coordinates with GPS on and the cache off.
		option.setScanSpan(1000);
		option.disableCache(true);// 禁止启用缓存定位
		option.setPoiNumber(5);// 最多返回POI个数
		option.setPoiDistance(1000);// poi查询距离
		option.setPoiExtraInfo(false);// 是否需要POI的电话和地址等详细信息
		option.setProdName("net.quatenex.taxiclient2");// 设置产品线名称
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(baiduLocationListener);
	}

	/**
	 * Resets the listener, then starts the client and asks for an immediate fix. The start and
	 * request results are only logged.
	 */
	private void startLocationClient() {
		if (mLocationClient != null) {
			baiduLocationListener.reset();
			mLocationClient.start();
			if (mLocationClient.isStarted()) {
				log.debug("locClient is started");
			} else {
				log.error("locClient is not started");
			}
			int result = mLocationClient.requestLocation();
			log.info("LocationClient.requestLocation():"
					+ result
					+ ".0：正常发起了定位。1：服务没有启动。2：没有监听函数。");
		}
	}

	private void stopLocationClient() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}

	/**
	 * Reverse geocoding runs on a worker thread, and the offline map check runs on the UI thread.
	 * The first city match is used. A download is offered unless that city's update entry exists
	 * with status 4. The dialog passes the city id to OfflineMapActivity.
	 */
	private void askDownloadOfflineMap(final BDLocation location) {
		new Thread() {
			@Override
			public void run() {
				final MKAddrInfo addr = BaiduMapUtils.getAddressnameOriginal(mBMapMan,
						BaiduMapActivity.this,
						toGeoPoint(location));
				if (addr != null && addr.addressComponents != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mOffline != null) {
								List<MKOLSearchRecord> list = mOffline
										.searchCity(addr.addressComponents.city);
								if (list != null && !list.isEmpty()) {
									final int cityID = list.get(0).cityID;
									MKOLUpdateElement e = mOffline.getUpdateInfo(cityID);
									if (e != null && e.status == 4) {
										log.debug("hasOfflineMap---");
									} else {// 当前城市离线地图不存在，则提示下载
										SimpleAlertDialog dlg = new SimpleAlertDialog(
												BaiduMapActivity.this);
										dlg.setTitle("提示")
												.setMessage(
														"您尚未下载" + addr.addressComponents.city
																+ "的离线地图，安装后可以大幅节约流量，提升用户体验。");
										dlg.setButtonLeft("下载", new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent();
												intent.setClass(BaiduMapActivity.this,
														OfflineMapActivity.class);
												intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
												intent.putExtra("param.download", true);
												intent.putExtra("param.city.id", cityID);
												startActivity(intent);
											}
										}).setButtonRight("下次再说", null);
										dlg.show();
									}
								}
							}
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Reads the fix from the overlay class, not from this activity, so it can be non-null before
	 * this screen gets its own first fix.
	 */
	@Override
	public BDLocation getEncodedLoc() {
		return MyLocationOverlay4Baidu1.getEncodedLoc();
	}

	/**
	 * Back never finishes this screen. It moves the task to the background and marks it as in the
	 * background.
	 */
	@Override
	public void onBackPressed() {
		runInBackground = true;
		moveTaskToBack(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// The menu key opens the start menu, just as tapping its button does.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			btnStart.performClick();
			handled = super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Fits the whole route, then after 5 s restores the earlier zoom. After 5 s more it leaves
	 * drag mode and returns to the current fix. With count 0 the cycle runs once more 5 s later,
	 * and with count 1 it stops, so it runs twice in all. Each step checks first that the match is
	 * still active.
	 */
	private void fitPointsAndReturn(final MKRoute route, final int count, final int matchSequence) {
		final int zoomLevel = (int) mMapView.getZoomLevel();
		List<GeoPoint> list = new ArrayList<GeoPoint>();
		for (ArrayList<GeoPoint> ps : route.getArrayPoints()) {
			list.addAll(ps);
		}
		setDragMode(true);
		fitPoints(list);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (taxiClient.isMatched()) {
					setDragMode(true);
					mMapView.getController().setZoom(zoomLevel);
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (taxiClient.isMatched()) {
								setDragMode(false);
								mMapView.getController().setZoom(zoomLevel);
								backToMyLocation();
								if (count < 1) {
									handler.postDelayed(new Runnable() {

										@Override
										public void run() {
											if (taxiClient.isMatched()) {
												fitPointsAndReturn(route, count + 1, matchSequence);
											}
										}
									}, 1000 * 5);
								}
							}
						}
					}, 1000 * 5);
				}
			}
		}, 5000);
	}

	/**
	 * Builds a bounding box in microdegrees. It starts inverted so the first point sets every
	 * edge. The span is padded 30% in latitude and 10% in longitude. Points at 30.10 and 30.20
	 * give a latitude span of 100000, padded to 130000. An empty list gives center 0,0 and spans
	 * of 234000000 by 396000000.
	 */
	private void fitPoints(List<GeoPoint> points) {
		int nwLat = -90 * 1000000;
		int nwLng = 180 * 1000000;
		int seLat = 90 * 1000000;
		int seLng = -180 * 1000000;
		for (GeoPoint point : points) {
			nwLat = Math.max(nwLat, point.getLatitudeE6());
			nwLng = Math.min(nwLng, point.getLongitudeE6());
			seLat = Math.min(seLat, point.getLatitudeE6());
			seLng = Math.max(seLng, point.getLongitudeE6());
		}
		final GeoPoint center = new GeoPoint((nwLat + seLat) / 2, (nwLng + seLng) / 2);
		final int spanLatDelta = (int) (Math.abs(nwLat - seLat) * 1.3);
		final int spanLngDelta = (int) (Math.abs(seLng - nwLng) * 1.1);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MapController mMapController = mMapView.getController();
				if (canAnimate()) {
					mMapController.animateTo(center);
					mMapController.zoomToSpan(spanLatDelta, spanLngDelta);
				}
			}
		});
	}

	/**
	 * Clears the stored user before finishing, so onDestroy then tears down the socket, the
	 * service and the timers.
	 */
	@Override
	protected void goToLoginActivity() {
		log.debug("goToLoginActivity");
		super.goToLoginActivity();
		setLoginedUser(null);
		finish();
	}

	private void call(String phone) {
		ContextUtils.makeCall(phone, BaiduMapActivity.this);
	}

	@Override
	protected void onUserLeaveHint() {
		// Pressing Home or starting another app counts as going to the background, like back does.
		log.debug("onUserLeaveHint");
		runInBackground = true;
		super.onUserLeaveHint();
	}

	/**
	 * Nothing happens during a phone call or with auto-foreground off. Otherwise the foreground
	 * broadcast is sent only while the app runs in the background.
	 */
	private void takeSelfToForeground() {
		if (!ContextUtils.isCalling(this)) {
			if (preferenceModel.isAutoTakeToForeground()) {
				if (ContextUtils.isRunInBackground(BaiduMapActivity.this)) {
					sendBroadcast(new Intent("intent.filter.foreground"));
				}
			}
		}
	}

	/**
	 * Goes back through the return button's click, so the same no-fix and canAnimate rules apply.
	 */
	private void backToMyLocation() {
		btnReturn.performClick();
	}

	@Override
	protected MapView getMapView() {
		return mMapView;
	}

	@Override
	public void notifyRefreshOrdedCallers() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 从服务端获取预约单
				String loginServerWebUrl;
				// The URL is read on the UI thread and the request is made on a worker thread.
				// With no stored user nothing is fetched. A missing URL shows the failure toast.
				try {
					if (getLoginedUser() == null) {
						return;
					}
					loginServerWebUrl = preferenceModel.getLoginServerWebUrlNotCached(getLoginedUser().getPlateNumber());
				} catch (ItemNotExistsException e1) {
					notifyDisplayToast("获取已预约信息失败");
					return;
				}
				new Thread() {
					@Override
					public void run() {
						String result;
						try {
							Map<String, String> paramsMap = new HashMap<String, String>();
							paramsMap.put("driverId", getLoginedUser().getSocketLoginInfo()
									.getDriverId());
							result = HttpUtils.requestURLPost(loginServerWebUrl
									+ "/fetchOrdersTc.htm", paramsMap, null, 12000, 12000);
						} catch (IOException e) {
							log.error("失败:" + e.getMessage());
							notifyDisplayToast("获取已预约信息失败");
							return;
						}
						if (Thread.currentThread().isInterrupted()) {
							return;
						} else {
							log.debug("result:" + result);
							if (StringUtils.isEmpty(result)) {
								log.error("发生错误");
							} else {
								try {
									// The reply must be a JSON array. A missing key or an unknown
									// enum value throws JSONException, which shows the failure
									// toast and adds nothing.
									JSONArray array = new JSONArray(result);
									final List<SyncCaller> temp = new ArrayList<SyncCaller>();
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										ImmediatelyOrder c = new ImmediatelyOrder();
										c.setCallerCount((byte) obj.getInt("callerCount"));
										c.setCallerId(obj.getString("callerId"));
										c.setOsType(OsType.valueOf(obj.getInt("callerOsTypeInt")));
										c.setCallerWebId(obj.getString("callerWebId"));
										c.setDestinationStr(obj.getString("destinationStr"));
										c.setStartStr(obj.getString("startStr"));
										c.setCallerName(obj.getString("callerName"));
										// The coordinates are stored as the E5 integers read from
										// the keys, without conversion.
										c.setCallerLongitude(obj.getInt("callerLongitudeE5"));
										c.setCallerLatitude(obj.getInt("callerLatitudeE5"));
										c.setExtInfo(obj.getString("extInfo"));
										c.setOrderId(obj.getString("id"));
										c.setCallType(CallType.valueOf(obj.getInt("callTypeInt")));
										c.setSystemReward((short) obj.getInt("systemReward"));
										c.setScore((short) obj.getInt("score"));
										SyncCaller sc = new SyncCaller(c);
										// Everything from this endpoint is marked as a booking.
										// The "ordered" key decides whether it is already
										// accepted.
										sc.setOrder(true);
										sc.setOrdered(obj.getBoolean("ordered"));
										sc.setUseTime(DateUtils.string2Date(
												obj.getString("useTimeStrFull"),
												"yyyy-MM-dd HH:mm:ss"));
										sc.setCallerPhoneNumber(obj.getString("callerPhoneNumber"));
										sc.setDestinationLongitudeE5(obj
												.getInt("destinationLongitudeE5"));
										sc.setDestinationLatitudeE5(obj
												.getInt("destinationLatitudeE5"));
										temp.add(sc);
									}
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											// Drops the ids the driver closed, removes every
											// accepted booking now in the list, and then adds the
											// fresh set. A fetch therefore replaces the accepted
											// bookings instead of duplicating them.
											if (!isFinishing()) {
												for (Iterator<SyncCaller> it = temp.iterator(); it.hasNext(); /* no op */) {
													if (removedOrderIds.contains(it.next().getOrderId())) {
														it.remove();
													}
												}
												List<SyncCaller> removeList = new ArrayList<SyncCaller>();
												for (Iterator<Object> iter = nearByCallers
														.iterator(); iter
														.hasNext(); /* no op */) {
													Object d = iter.next();
													if (d instanceof SyncCaller) {
														SyncCaller c = (SyncCaller) d;
														if (c.isOrder() && c.isOrdered()) {
															removeList.add(c);
														}
													}
												}
												if (!removeList.isEmpty()) {
													for (Iterator<SyncCaller> iter = removeList
															.iterator(); iter.hasNext(); /* no op */) {
														SyncCaller c = iter.next();
														notifyRemoveNearByCaller(c,
																new CancelDisplayDto(false, false,
																		""));
													}
												}
												// Before the first fix the new entries are held back
												// by a worker thread that waits on isLocationReady.
												if (isLocationReady.get()) {
													nearByCallers.addAll(temp);
													refreshCallers();
												} else {
													new Thread() {
														@Override
														public void run() {
															synchronized (isLocationReady) {
																// Wakes on notifyAll or every 500 ms. Shutdown or an
																// interrupt ends it without adding anything.
																while (!isLocationReady.get()) {
																	if (executor.isShutdown()) {
																		return;
																	}
																	try {
																		isLocationReady.wait(500);
																	} catch (InterruptedException e) {
																		return;
																	}
																}
																runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		nearByCallers.addAll(temp);
																		refreshCallers();
																	}
																});
															}
														}
													}.start();
												}
											}
										}
									});
								} catch (JSONException e) {
									log.error("", e);
									notifyDisplayToast("获取已预约信息失败");
								}
							}
						}
					}
				}.start();
			}
		});
	}

	/**
	 * The oldest id is dropped when the list already holds more than 300, even if the new id turns
	 * out to be a duplicate. At 301 entries one is removed, and a new id brings it back to 301.
	 */
	private void addRemovedOrderIds(String orderId) {
		if (removedOrderIds.size() > 300) {
			removedOrderIds.remove(0);
		}
		if (!removedOrderIds.contains(orderId)) {
			removedOrderIds.add(orderId);
		}
	}

	@Override
	public void notifyAddNewNearByCallers(final List<SyncCaller> callers) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 没有匹配的情况下才会有请求呼叫
				if (!taxiClient.isMatched()) {
					// Ignored while a match is active. Entries equal to the incoming ones are
					// removed first and the new objects go to the top, so a resent caller moves up
					// and gets a fresh countdown.
					nearByCallers.removeAll(callers);
					nearByCallers.addAll(0, callers);
					if (!callers.isEmpty()) {
						for (SyncCaller c : callers) {
							if (c.getDestinationVoice() != null && c.getDestinationVoice().length > 0) {
								String voiceFileName = FileUtils.getVoiceFileName(c.getOrderId(),
										c.getOrderId());
								File file = new File(voiceFileName);
								// The voice is written once for each order id. After a successful
								// save the byte array is released, and the file is what later
								// playback uses.
								if (!file.exists()) {
									if (FileUtils.saveVoice(c.getOrderId(), c.getOrderId(),
											c.getDestinationVoice()) != null) {
										c.setDestinationVoice(null);// 语音已保存到文件，释放内存中的数据
									}
								}
							}
						}
					}
					for (SyncCaller caller : callers) {
						caller.setWaitGrabTime(WAIT_GRAB_TIME);
					}
					// The countdown, the redraw and the announcement of the first new caller wait
					// for a fix. Before that, a waiting thread does them later, checking the match
					// state again first.
					if (isLocationReady.get()) {
						executeWaitGrabTimeChangeTask(callers);
						log.debug("添加附近的叫车人：" + callers.size());
						refreshCallers();
						if (!callers.isEmpty()) {
							notifyCurrentCallerChanged(callers.get(0));
						}
					} else {
						new Thread() {
							@Override
							public void run() {
								synchronized (isLocationReady) {
									while (!isLocationReady.get()) {
										if (executor.isShutdown()) {
											return;
										}
										try {
											isLocationReady.wait(500);
										} catch (InterruptedException e) {
											return;
										}
									}
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (!taxiClient.isMatched()) {
												executeWaitGrabTimeChangeTask(callers);
												refreshCallers();
												if (!callers.isEmpty()) {
													notifyCurrentCallerChanged(callers.get(0));
												}
											}
										}
									});
								}
							}
						}.start();
					}
				}
			}
		});
	}

	/**
	 * Callable from any thread. While a match is active it only logs remotely. Otherwise it shows
	 * the list and announces the caller unless the caller is deleted or a phone call is in
	 * progress. It then notifies, wakes the screen and brings the app forward.
	 */
	public void notifyCurrentCallerChanged(final SyncCaller caller) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!isFinishing()) {
					if (TaxiClient.getInstance().isMatched()) {
						logToRemote("when isMatched, call notifyCurrentCallerChanged");
					} else {
						showListView(true);
						if (!caller.isDeleted() && !ContextUtils.isCalling(BaiduMapActivity.this)) {
							if (caller.getCallType() == CallType.RED_PACKAGE) {
								MediaPlayerModel.sound(
										caller.getOrderId(),
										SoundDto.fromSoundResId(R.raw.dingdong),
										SoundDto.fromSoundString("系统派送五元小红包，欢迎抢单"));
							} else if (caller.isHandMatch()) {//定向派单不报其它信息
								// Each announcement is played under the order id, so removing the
								// caller stops it through stopAllSounds.
								MediaPlayerModel.sound(caller.getOrderId(),
										SoundDto.fromSoundResId(R.raw.dingdong),
										SoundDto.fromSoundString("定向叫车"));
							} else if (StringUtils.isEmpty(caller.getDestinationStr())) {
								// No destination text: a spoken prefix of booking or VIP kind,
								// plus any reward, followed by the caller's recorded voice file. A
								// plain immediate call without reward has an empty spoken part.
								StringBuilder str = new StringBuilder();
								if (caller.isOrder()) {
									str.append(CallType.VIP == caller.getCallType() ? "VIP预约叫车，"
											: "预约叫车，");
								} else {
									str.append(CallType.VIP == caller.getCallType() ? "VIP叫车,"
											: "");
								}
								if (caller.getSystemReward() > 0) {
									str.append("易叫车奖励").append(caller.getSystemReward()).append("元,");
								}
								MediaPlayerModel.sound(
										caller.getOrderId(),
										SoundDto.fromSoundResId(R.raw.dingdong),
										SoundDto.fromSoundString(str
												.toString()),
										SoundDto.fromSoundResPath(
												FileUtils.getVoiceFileName(caller.getOrderId(),
														caller.getOrderId())));
							} else if (!StringUtils.isEmpty(caller.getDestinationStr())) {
								// With a destination, the prefix and reward are followed by "from"
								// start "to" destination, using only the part of each address
								// before the slash.
								StringBuilder str = new StringBuilder();
								if (caller.isOrder()) {
									str.append(CallType.VIP == caller.getCallType() ? "VIP预约叫车，"
											: "预约叫车，");
								} else {
									str.append(CallType.VIP == caller.getCallType() ? "VIP叫车,"
											: "");
								}
								if (caller.getSystemReward() > 0) {
									str.append("易叫车奖励").append(caller.getSystemReward()).append("元,");
								}
								str.append("从").append(getAddrPrefix(caller.getStartStr()))
										.append("，到")
										.append(getAddrPrefix(caller.getDestinationStr()));
								MediaPlayerModel.sound(caller.getOrderId(),
										SoundDto.fromSoundResId(R.raw.dingdong),
										SoundDto.fromSoundString(str.toString()));
							}
						}
						if (!caller.isDeleted()) {
							// A status-bar notification is posted only when the app is in the
							// background and auto-foreground is off. Its fixed id replaces any
							// earlier caller notification.
							if (runInBackground && !preferenceModel.isAutoTakeToForeground()) {
								Notification n = new Notification(R.drawable.icon_small, "有人叫车",
										System.currentTimeMillis());
								n.number = 0;
								Intent intent = new Intent(BaiduMapActivity.this,
										BaiduMapActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								n.setLatestEventInfo(
										BaiduMapActivity.this.getApplicationContext(),
										"易叫车司机端", "有人叫车",
										PendingIntent
												.getActivity(
														BaiduMapActivity.this
																.getApplicationContext(),
														0,
														intent, 0));
								n.flags = Notification.FLAG_AUTO_CANCEL;
								notificationMgr.notify(568234702, n);
							}
							PowerManager pm = (PowerManager) BaiduMapActivity.this
									.getSystemService(POWER_SERVICE);
							// A screen that is off is turned on dimly and held for at most 3 s.
							// The lock is released on its own when the timeout ends.
							if (!pm.isScreenOn()) {
								PowerManager.WakeLock l = pm.newWakeLock(
										PowerManager.SCREEN_DIM_WAKE_LOCK
												| PowerManager.ACQUIRE_CAUSES_WAKEUP
												| PowerManager.ON_AFTER_RELEASE,
										"SimpleTimer");
								l.acquire(3000);// 最多点亮屏幕3秒钟。
							}
							takeSelfToForeground();
						}
					}
				}
			}
		});
	}

	/**
	 * One tick per second on the UI thread. retainAll drops callers no longer in the list and
	 * changes the list passed in. Each one left has its list instance lowered by one and is
	 * re-broadcast if it is open. The tick repeats while any count is above zero. A count of 8
	 * takes eight ticks and then stops.
	 */
	private void executeWaitGrabTimeChangeTask(final List<SyncCaller> callers) {
		taxiClient.schedule(new Runnable() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						callers.retainAll(nearByCallers);
						if (!callers.isEmpty()) {
							boolean hasWaitGrab = false;
							for (SyncCaller caller : callers) {
								SyncCaller caller1 = (SyncCaller) nearByCallers.get(nearByCallers
										.indexOf(caller));
								if (caller1.getWaitGrabTime() > 0) {
									caller1.setWaitGrabTime(caller1.getWaitGrabTime() - 1);
									if (caller1.equals(currentDisplayedCaller)) {
										broadcastCallerRefresh(caller1);
									}
								}
								if (caller1.getWaitGrabTime() > 0) {
									hasWaitGrab = true;
								}
							}
							refreshCallers();
							if (hasWaitGrab) {
								executeWaitGrabTimeChangeTask(callers);
							}
						}
					}
				});
			}
		}, 1, TimeUnit.SECONDS);
	}

	/**
	 * Removes every SyncCaller not yet accepted, with the animation. Accepted bookings and system
	 * messages stay. An open detail screen is cleared if its caller is gone.
	 */
	private void removeAllNearByCallers() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				List<SyncCaller> removeList = new ArrayList<SyncCaller>();
				for (Iterator<Object> iter = nearByCallers.iterator(); iter.hasNext(); /* no op */) {
					Object d = iter.next();
					if (d instanceof SyncCaller) {
						SyncCaller c = (SyncCaller) d;
						if (!c.isOrdered()) {
							removeList.add(c);
						}
					}
				}
				if (!removeList.isEmpty()) {
					for (Iterator<SyncCaller> iter = removeList.iterator(); iter.hasNext(); /* no op */) {
						SyncCaller c = iter.next();
						notifyRemoveNearByCaller(c, new CancelDisplayDto(false, false, ""));
					}
					refreshCallers();
					if (currentDisplayedCaller != null) {
						if (!nearByCallers.contains(currentDisplayedCaller)) {
							broadcastCallerRefresh(null);
						}
					}
				}
			}
		});
	}

	/**
	 * Unlike removeAllNearByCallers, this keeps every booking, accepted or not, and removes only
	 * immediate calls.
	 */
	private void removeAllImmediatelyCallers() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				List<SyncCaller> removeList = new ArrayList<SyncCaller>();
				for (Iterator<Object> iter = nearByCallers.iterator(); iter.hasNext(); /* no op */) {
					Object d = iter.next();
					if (d instanceof SyncCaller) {
						SyncCaller c = (SyncCaller) d;
						if (!c.isOrder()) {// 只保留预约单
							removeList.add(c);
						}
					}
				}
				if (!removeList.isEmpty()) {
					for (Iterator<SyncCaller> iter = removeList.iterator(); iter.hasNext(); /* no op */) {
						SyncCaller c = iter.next();
						notifyRemoveNearByCaller(c, new CancelDisplayDto(false, false, ""));
					}
					refreshCallers();
					if (currentDisplayedCaller != null) {
						if (!nearByCallers.contains(currentDisplayedCaller)) {
							broadcastCallerRefresh(null);
						}
					}
				}
			}
		});
	}

	/**
	 * The index is used only to animate the row. The data is removed by object afterwards.
	 */
	private void removeCallerReally(final int index, final SyncCaller c) {
		animateDismissAdapter.animateDismiss(index, new OnDismissCallback() {
			@Override
			public void onDismiss(ListView listView, int[] reverseSortedPositions) {
				removeCallerReallyAfterAnimation(c);
			}
		});
	}

	private void removeCallerReallyAfterAnimation(SyncCaller c) {
		// Checks again that the caller is present, because a delayed removal and a direct one can
		// both reach it. The second one then does nothing.
		int index = nearByCallers.indexOf(c);
		if (index != -1) {
			MediaPlayerModel.stopAllSounds(c.getOrderId());
			nearByCallers.remove(c);
			refreshCallers();
			if (c.equals(currentDisplayedCaller)) {
				broadcastCallerRefresh(null);
			}
		}
	}

	@Override
	public void notifyRemoveNearByCaller(final SyncCaller c, final CancelDisplayDto cdd) {
		// A null caller is ignored. Callable from any thread.
		if (c != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Without the delay flag the row is animated away now. With it, the entry
					// stays visible as deleted, showing the cancelled text or the given plate
					// number, and is removed later.
					if (!cdd.isDelay()) {
						int index = nearByCallers.indexOf(c);
						if (index != -1) {
							removeCallerReally(index, c);
						}
					} else {
						int index = nearByCallers.indexOf(c);
						if (index != -1) {
							final SyncCaller current = (SyncCaller) nearByCallers.get(index);
							// An entry already deleted is skipped, so a repeated notice neither
							// redraws nor restarts the timer.
							if (!current.isDeleted()) {// 如果已经是删除状态了，则不用再处理，避免重复刷新
								current.setDeleted(true);
								current.setCanceledByCaller(cdd.isCancelByCaller());
								current.setPlateNumber(cdd.getPlateNumber());
								if (cdd.isCancelByCaller()) {
									// 叫车人取消，直接清除剩余抢单等待时间
									current.setWaitGrabTime(0);
								}
								refreshCallers();
								if (c.equals(currentDisplayedCaller)) {
									broadcastCallerRefresh(current);
								}
								// Removal comes 5 s later when the caller cancelled. Otherwise it
								// comes after the remaining wait plus 15 s, so 6 s left gives 21
								// s. When it fires it removes the entry only if it is still marked
								// deleted.
								taxiClient.schedule(new Runnable() {

									@Override
									public void run() {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												int index = nearByCallers.indexOf(c);
												if (index != -1) {
													SyncCaller current = (SyncCaller) nearByCallers.get(index);
													if (current.isDeleted()) {
														removeCallerReally(index, c);
													}
												}
											}
										});
									}
								}, cdd.isCancelByCaller() ? 5 : current.getWaitGrabTime() + 15,
										TimeUnit.SECONDS);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Sets the displayed caller and broadcasts it. Null clears it and tells the detail screen its
	 * caller is gone.
	 */
	private void broadcastCallerRefresh(SyncCaller caller) {
		currentDisplayedCaller = caller;
		Intent intent = new Intent(OrderDetailActivity.INTENT_FILTER_CALLER_REFRESH);
		intent.putExtra(OrderDetailActivity.PARAM_CALLER, currentDisplayedCaller);
		sendBroadcast(intent);
	}

	/**
	 * Set and notified under the same monitor that waiters use, so a waiter cannot miss the signal
	 * between its check and its wait. Once true it stays true.
	 */
	private void notifyLocationReady() {
		synchronized (isLocationReady) {
			log.debug("----------isLocationReady set to true");
			isLocationReady.set(true);
			isLocationReady.notifyAll();
		}
	}

	@Override
	public void notifyMatchedCallerLocation() {
		// 移除所有的
		runOnUiThread(new Runnable() {
			// Runs on the UI thread. Unaccepted callers are cleared, and with no matched caller
			// nothing else happens.
			@Override
			public void run() {
				removeAllNearByCallers();

				final CallerDto dto = TaxiClient.getInstance().getMatchedCaller();
				if (dto != null) {
					log.debug("notifyMatchedCallerLocation");
					final GeoPoint callerPoint;
					// The caller point is read under the caller object's lock so latitude and
					// longitude come from the same update.
					synchronized (dto) {
						callerPoint = new GeoPoint(dto.getLatitudeE6(), dto.getLongitudeE6());
					}
					final AtomicBoolean isFirstNotify = new AtomicBoolean(false);
					final CountDownLatch latch = new CountDownLatch(1);
					// This block already runs on the UI thread, so runOnUiThread runs this code at
					// once and the latch is open before the await below.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The overlay had no caller point before this update, so this is the
							// first notice of this match and not a move.
							if (!matchedCallerLocationOverlay.isHasCallerPoint()) {
								isFirstNotify.set(true);
							}
							latch.countDown();
							GeoPoint destinationPoint = null;
							if (dto.getDestination() != null) {
								destinationPoint = new GeoPoint(dto.getDestination()
										.getDestinationLatitudeE6(),
										dto.getDestination().getDestinationLongitudeE6());
							}
							matchedCallerLocationOverlay.updateLocations(
									toGeoPoint(getEncodedLoc()), callerPoint, destinationPoint);
							// The list is hidden and the right panel is turned into the matched
							// caller's card. The map button becomes the intercom button for the
							// chat screen.
							setDragMode(true);
							showListView(false);
							if (canAnimate()) {
								matchedCallerLocationOverlay.animateToCenter();
							}
							updateMatchedCallerInfo();
							layoutRight.setVisibility(View.VISIBLE);
							cInfoHead.setVisibility(View.VISIBLE);
							cInfoHeadNone.setVisibility(View.GONE);
							cInfoBody.setVisibility(View.VISIBLE);
							cBtnClose.setVisibility(View.GONE);
							cBtnShowHide.setVisibility(View.GONE);
							cInfoHead.setClickable(false);
							cBtnMatch.setVisibility(View.GONE);
							cBtnCall.setVisibility(View.VISIBLE);
							btnFinish.setVisibility(View.VISIBLE);
							cMatchArea.setVisibility(View.VISIBLE);
							cInfoBottom.setVisibility(View.VISIBLE);
							cBtnMap.setVisibility(View.INVISIBLE);
							cBtnMap.setBackgroundResource(R.drawable.btn_voice1);
							cBtnMap.setText("对讲");
							cBtnMap.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// 开启chat
									Intent i = new Intent();
									i.putExtra("orderId", dto.getOrderId());
									i.setClass(BaiduMapActivity.this, ChatActivity.class);
									i.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
									startActivity(i);
									overridePendingTransition(R.anim.left_in,
											R.anim.left_out_middle);
								}
							});
							btnFinish.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.putExtra("orderId", dto.getOrderId());
									intent.putExtra("callerId", dto.getCallerId());
									// Evaluate type 1 is used when the driver ends the match. A
									// caller-ended match uses type 2.
									intent.putExtra("evaluateType", 1);
									intent.setClass(BaiduMapActivity.this,
											EvaluateActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
									startActivity(intent);
									overridePendingTransition(R.anim.left_in,
											R.anim.left_out_middle);
								}
							});
							cBtnCall.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ContextUtils.makeCall(TaxiClient.getInstance()
											.getMatchedCallerPhoneNumber(), BaiduMapActivity.this);
								}
							});
							btnPlay.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (TaxiClient.getInstance().isMatched()) {
										// 开启chat
										Intent i = new Intent();
										i.putExtra("orderId", dto.getOrderId());
										i.setClass(BaiduMapActivity.this, ChatActivity.class);
										i.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
										startActivity(i);
										overridePendingTransition(R.anim.left_in,
												R.anim.left_out_middle);
									}
								}
							});
							btnPlay.setEnabled(true);
						}
					});
					try {
						latch.await();
					} catch (InterruptedException e) {
						return;
					}
					log.debug("isFirstNotify:" + isFirstNotify);
					// On the first notice the match prompt is spoken and a heartbeat is sent.
					// Later notices speak the "caller has moved" line instead.
					if (isFirstNotify.get()) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								MediaPlayerModel.sound(UUIDUtils.createId(),
										SoundDto.fromSoundString("已经和叫车人建立了对接，请在十五分钟内到达上车点"));
								if (dto.isFeeImmediately()) {
								}
								TaxiClient.getInstance().sendHeartMessage();
							}
						});
					} else {
						MediaPlayerModel.sound(UUIDUtils.createId(),
								SoundDto.fromSoundString("叫车人已移动，请注意叫车人新位置"));
					}
				}
			}
		});
	}

	public void notifyHideMatchedCallerLocation(final String callerId, final String callerWebId,
			final String matchId, final CancelMatchReason cancelReason, final Evaluation evaluation) {
		// 开始取消对接
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any cancel reason clears the match. A caller cancel, forced or not, and a caller
				// confirm each ask for an evaluation. Every other reason only speaks the "you
				// ended the match" line.
				hideMatchArea();
				log.debug("cancelReason:"+cancelReason.getValue());
				if (cancelReason == CancelMatchReason.CALLER_CANCEL
						|| cancelReason == CancelMatchReason.CALLER_CANCEL_FORCE) {
					MediaPlayerModel.sound(UUIDUtils.createId(),
							SoundDto.fromSoundString("叫车人已结束对接,请作出评价"));
					alertEvaluationDialog(callerId, callerWebId, matchId, evaluation);
				} else if (cancelReason == CancelMatchReason.CALLER_CONFIRM) {
					MediaPlayerModel.sound(UUIDUtils.createId(),
							SoundDto.fromSoundString("叫车人已结束对接,请作出评价"));
					alertEvaluationDialog(callerId, callerWebId, matchId, evaluation);
				} else {
					MediaPlayerModel.sound(UUIDUtils.createId(),
							SoundDto.fromSoundString("您已结束对接"));
				}
			}
		});
	}

	/**
	 * The client is forced out of the matched state first. disableRightBtns refuses to reset the
	 * panel while a match is active.
	 */
	private void hideMatchArea() {
		TaxiClient.getInstance().setNotMatchedForce();
		matchedCallerLocationOverlay.clear();
		cBtnClose.setVisibility(View.VISIBLE);
		cBtnShowHide.setVisibility(View.GONE);
		cInfoBottom.setVisibility(View.VISIBLE);
		cBtnCall.setVisibility(View.GONE);
		cBtnMatch.setVisibility(View.VISIBLE);
		cBtnMatch.setText("抢单");
		cBtnMatch.setEnabled(false);
		btnFinish.setVisibility(View.GONE);
		showListView(true);
		layoutRight.setVisibility(View.GONE);
		disableRightBtns();
	}

	/**
	 * While a match is active it only logs remotely. Otherwise it resets the panel to its empty
	 * header and disables the grab and intercom buttons.
	 */
	private void disableRightBtns() {
		if (TaxiClient.getInstance().isMatched()) {
			logToRemote("when isMatched, call disableRightBtns");
		} else {
			{
				cInfoHead.setVisibility(View.GONE);
				cInfoHeadNone.setVisibility(View.VISIBLE);
				cInfoBody.setVisibility(View.GONE);
				cMatchArea.setVisibility(View.GONE);
				btnPlay.setEnabled(false);
				cBtnMatch.setText("抢单");
				cBtnMatch.setEnabled(false);
				cBtnMatch.setVisibility(View.GONE);
				cInfoBottom.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Opens the evaluation screen with type 2 and a prompt that quotes the caller's evaluation
	 * through its toString.
	 */
	private void alertEvaluationDialog(final String callerId, final String callerWebId,
			final String orderId, final Evaluation evaluation) {
		Intent intent = new Intent();
		intent.putExtra("orderId", orderId);
		intent.putExtra("callerId", callerId);
		intent.putExtra("callerWebId", callerWebId);
		intent.putExtra("evaluateType", 2);
		intent.putExtra("str",
				"叫车人对您的评价为：" + evaluation.toString() + "，请选择您的评价");
		intent.setClass(BaiduMapActivity.this, EvaluateActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

		startActivity(intent);
		overridePendingTransition(R.anim.left_in, R.anim.left_out_middle);
	}

	/**
	 * Fills the activity's own panel fields, not list rows, from the matched caller. The score is
	 * hidden, the time is fixed to "as soon as possible", the complaint rate is blank and the
	 * match number is shown. With no matched caller nothing changes.
	 */
	private void updateMatchedCallerInfo() {
		final CallerDto dto = TaxiClient.getInstance().getMatchedCaller();
		if (dto != null) {
			cRewardText.setVisibility(View.GONE);
			cScore.setVisibility(View.GONE);
			if (dto.getSystemReward() > 0) {
				cRewardText.setVisibility(View.VISIBLE);
				cRewardText.setText("奖 ￥" + dto.getSystemReward());
			}
			cAddressArea.setVisibility(View.VISIBLE);
			cVoiceArea.setVisibility(View.GONE);
			// Without a destination text the voice area replaces the addresses, as in the list
			// rows.
			if (StringUtils.isEmpty(dto.getDestinationStr())) {
				cAddressArea.setVisibility(View.GONE);
				cVoiceArea.setVisibility(View.VISIBLE);
				cBtnVoicePlay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MediaPlayerModel.sound(dto.getOrderId(),
								SoundDto.fromSoundResPath(FileUtils.getVoiceFileName(dto.getOrderId(),
										dto.getOrderId())));
					}
				});
			}
			cTime.setText("越快越好");
			cName.setText(dto.getCallerName());
			cStart.setText(getAddrPrefix(dto.getStartStr()));
			cStart1.setText(getAddrPostfix(dto.getStartStr()));
			cEnd.setText(getAddrPrefix(dto.getDestinationStr()));
			cEnd1.setText(getAddrPostfix(dto.getDestinationStr()));
			if (dto.isHideSecondlyAddress()) {
				cStart1Area.setVisibility(View.GONE);
				cEnd1Area.setVisibility(View.GONE);
				cBtnMore.setBackgroundResource(R.drawable.btn_more);
			} else {
				if (!StringUtils.isEmpty(cStart1.getText().toString())) {
					cStart1Area.setVisibility(View.VISIBLE);
				} else {
					cStart1Area.setVisibility(View.GONE);
				}
				if (!StringUtils.isEmpty(cEnd1.getText().toString())) {
					cEnd1Area.setVisibility(View.VISIBLE);
				} else {
					cEnd1Area.setVisibility(View.GONE);
				}
				cBtnMore.setBackgroundResource(R.drawable.btn_less);
			}
			cAddressArea.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cBtnMore.performClick();
				}
			});
			// Same toggle as in the list rows, but the choice is stored on the matched caller.
			cBtnMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean isVisible = (cStart1Area.getVisibility() == View.VISIBLE ? true
							: false)
							|| (cEnd1Area.getVisibility() == View.VISIBLE ? true
									: false);
					if (isVisible) {
						cStart1Area.setVisibility(View.GONE);
						cEnd1Area.setVisibility(View.GONE);
						dto.setHideSecondlyAddress(true);
						cBtnMore.setBackgroundResource(R.drawable.btn_more);
					} else {
						if (!StringUtils.isEmpty(cStart1.getText().toString())) {
							cStart1Area.setVisibility(View.VISIBLE);
						}
						if (!StringUtils.isEmpty(cEnd1.getText().toString())) {
							cEnd1Area.setVisibility(View.VISIBLE);
						}
						dto.setHideSecondlyAddress(false);
						cBtnMore.setBackgroundResource(R.drawable.btn_less);
					}
				}
			});
			if (dto.getCallerCount() > 0) {
				cCount.setText("可拼车  " + (int) dto.getCallerCount() + "人");
			} else {
				cCount.setText("不拼车");
			}
			cPercent.setText("");
			if (!StringUtils.isEmpty(dto.getExtInfo())) {
				cExtInfo.setText(dto.getExtInfo());
				cExtInfo.setVisibility(View.VISIBLE);
			} else {
				cExtInfo.setVisibility(View.GONE);
			}
			cMatchNumber.setText("对接号：" + (int) dto.getMatchNumber());
		}
	}
}
