/*
 * Shows one order (a SyncCaller) on a Baidu map with a detail panel. The caller first comes from
 * the launching intent's PARAM_CALLER extra, then again from each INTENT_FILTER_CALLER_REFRESH
 * broadcast. Both paths go through notifyCurrentCallerChanged, which fills the panel and wires its
 * buttons on the UI thread, then moves the caller overlay and recenters the map. A tap on the
 * match button is not handled here: it is re-broadcast inside the app package as
 * INTENT_FILTER_CLICK_MATCH with the caller attached. onCreate must run initWidget and initMap
 * before the first notifyCurrentCallerChanged, because that method uses the overlay created in
 * initMap. onDestroy undoes the receiver and location registrations and drops pending handler
 * posts.
 */
package net.quatenex.taxiclient2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.fenbeto.taxioncall.communication.entity.enums.CallType;

import net.quatenex.taxiclient2.common.InjectView;
import net.quatenex.taxiclient2.dto.SoundDto;
import net.quatenex.taxiclient2.entity.SyncCaller;
import net.quatenex.taxiclient2.map.CallerItemizedOverlay4Baidu;
import net.quatenex.taxiclient2.map.MyLocationOverlay4Baidu1;
import net.quatenex.taxiclient2.model.MediaPlayerModel;
import net.quatenex.taxiclient2.model.PreferenceModel;
import net.quatenex.taxiclient2.socket.TaxiClient;
import net.quatenex.taxiclient2.util.ContextUtils;
import net.quatenex.taxiclient2.util.FileUtils;
import net.quatenex.taxiclient2.view.MapView4Baidu;

import org.apache.commons.lang.StringUtils;

public class OrderDetailActivity extends BaseBaiduMapActivity{
	/**
	 * Extra key for the Serializable SyncCaller, used both in the launching intent and in the
	 * refresh and match broadcasts.
	 */
	public static String PARAM_CALLER="caller";
	/**
	 * Action broadcast when the match button is tapped; the caller is attached under PARAM_CALLER.
	 */
	public static String INTENT_FILTER_CLICK_MATCH="intent.filter.match";
	/**
	 * Action this activity's receiver listens for to replace the displayed caller.
	 */
	public static String INTENT_FILTER_CALLER_REFRESH="intent.filter.wait.caller.refresh";
	
	public static int REQUEST_CODE=122146881;
	public static int RESULT_CODE=1221468127;
	
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.btnBack)
	private Button btnBack;
	@InjectView(R.id.btnReturn)
	private Button btnReturn;
	@InjectView(R.id.mapView)
	private MapView4Baidu mMapView;
	@InjectView(R.id.btnAdd)
	private Button btnAdd;
	@InjectView(R.id.btnMinus)
	private Button btnMinus;
	@InjectView(R.id.btnAdd1)
	private Button btnAdd1;
	@InjectView(R.id.btnMinus1)
	private Button btnMinus1;
	
	//help object
	private CallerItemizedOverlay4Baidu callerItemizedOverlay4Baidu;
	/**
	 * Forwards each location update to the caller overlay; registered in initMap and unregistered
	 * in onDestroy.
	 */
	private MyLocationOverlay4Baidu1.MyLocationListener myLocationListener;
    private PreferenceModel preferenceModel;
    /**
     * Used only by animateTo's 100 ms polling; onDestroy clears its queue so no recenter runs
     * after the map is gone.
     */
    private Handler handler=new Handler();
    
	//status
	private boolean dragMode=true;		/*true if free drag mode*/ 
	
	//callers
	private SyncCaller displayedCaller;
	
	/**
	 * Runs on the main thread, so the runOnUiThread inside notifyCurrentCallerChanged executes at
	 * once. When the extra is missing, the finish() call before it makes that method's
	 * isFinishing() check true, so the null caller is never read.
	 */
	private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if(intent.getAction().equals(OrderDetailActivity.INTENT_FILTER_CALLER_REFRESH)){
        		displayedCaller=(SyncCaller)intent.getSerializableExtra(OrderDetailActivity.PARAM_CALLER);
        		if(displayedCaller==null) finish();
        		notifyCurrentCallerChanged(displayedCaller);
        	}
        }
    };
    
	//info window active
    //UI
    //head
    @InjectView(R.id.cInfoHead)
    private View cInfoHead;
    @InjectView(R.id.cOrderType)
    private ImageView cOrderType; 
    @InjectView(R.id.cName)
    private TextView cName; 
    @InjectView(R.id.cTime)
    private TextView cTime;
    @InjectView(R.id.cBtnMore)
    private Button cBtnMore;
    //head none mode
    @InjectView(R.id.cInfoHeadNone)
    private View cInfoHeadNone; 
	@InjectView(R.id.cInfoHeadNoneTextViewTime)
	private TextView cInfoHeadNoneTextViewTime;
    //body-common
    @InjectView(R.id.cInfoBody)
    private View cInfoBody;
    @InjectView(R.id.cAddressArea)
    private View cAddressArea;
    @InjectView(R.id.cBtnVoicePlay)
    private Button cBtnVoicePlay;
    @InjectView(R.id.cCount)
    private TextView cCount;
    @InjectView(R.id.cPercent)
    private TextView cPercent;
    @InjectView(R.id.cRewardText)
    private TextView cRewardText;
    //body-Address
    @InjectView(R.id.cVoiceArea)
    private View cVoiceArea;
    @InjectView(R.id.cStart)
    private TextView cStart;
    @InjectView(R.id.cEnd)
    private TextView cEnd;
    @InjectView(R.id.cEnd1Area)
    private View cEnd1Area;
    @InjectView(R.id.cStart1Area)
    private View cStart1Area;
    @InjectView(R.id.cExtInfo)
    private TextView cExtInfo;
    @InjectView(R.id.cStart1)
    private TextView cStart1;
    @InjectView(R.id.cEnd1)
    private TextView cEnd1;
    //bottom
    @InjectView(R.id.cInfoBottom)
    private View cInfoBottom;
    @InjectView(R.id.cScore)
    private TextView cScore;
    @InjectView(R.id.cBtnShowHide)
    private View cBtnShowHide;
    @InjectView(R.id.cBtnClose)
    private Button cBtnClose;
    @InjectView(R.id.cBtnCall)
    private ImageButton cBtnCall;
    @InjectView(R.id.cBtnMap)
    private Button cBtnMap;
    @InjectView(R.id.cBtnMatch)
    private Button cBtnMatch;
    @InjectView(R.id.btnFinish)
    private Button btnFinish;
    @InjectView(R.id.btnPlay)
    private Button btnPlay;
    
    @Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.right_in_middle, R.anim.right_out);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      
        setContentView(R.layout.order_detail,R.layout.order_detail);
        preferenceModel=new PreferenceModel(this);	
     
        initWidget();
        initMap();
        // Must come after initMap. Here on the UI thread, the nested runnables run immediately and
        // call into callerItemizedOverlay4Baidu.
        displayedCaller=(SyncCaller)getIntent().getSerializableExtra(PARAM_CALLER);
        notifyCurrentCallerChanged(displayedCaller);
        
        // From Android 13 on, the receiver is registered as not exported, so only broadcasts from
        // this app reach it.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
        	registerReceiver(receiver, new IntentFilter(OrderDetailActivity.INTENT_FILTER_CALLER_REFRESH), Context.RECEIVER_NOT_EXPORTED);
        }else{
        	registerReceiver(receiver, new IntentFilter(OrderDetailActivity.INTENT_FILTER_CALLER_REFRESH));
        }
    }
    
	@Override
	protected void onDestroy() {
		// Each registration made in onCreate and initMap is undone here before super.onDestroy().
		unregisterReceiver(receiver);
		MyLocationOverlay4Baidu1.unregisterLocationListener(myLocationListener);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
    
    /**
     * 初始化界面控件
     */
    private void initWidget(){
    	btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				log.debug("btnReturn pressed");
				// Recenters the map on the caller; btnReturn itself is only made visible by a drag
				// in initMap's touch listener.
				callerItemizedOverlay4Baidu.animateToCenter();
			}
		});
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

		// Two zoom button pairs do the same thing, and the screen height in pixels picks which
		// pair is shown. For example, a height of 1280 is at least 800, so btnAdd1 and btnMinus1
		// show; a height of 480 shows btnAdd and btnMinus.
		DisplayMetrics dm = ContextUtils.getScreenWidthHeightInPx(this);
		log.error(dm.heightPixels + "");
		if(dm.heightPixels>=800){
			btnAdd.setVisibility(View.GONE);
			btnMinus.setVisibility(View.GONE);
			btnAdd1.setVisibility(View.VISIBLE);
			btnMinus1.setVisibility(View.VISIBLE);
		}else{
			btnAdd.setVisibility(View.VISIBLE);
			btnMinus.setVisibility(View.VISIBLE);
			btnAdd1.setVisibility(View.GONE);
			btnMinus1.setVisibility(View.GONE);
		}
    }
    
    /**
     * 初始化百度地图控件
     */
    private void initMap(){
		// The built-in zoom controls are off because the activity's own buttons zoom; the starting
		// zoom level is 17.
		mMapView.setBuiltInZoomControls(false);
		mMapView.getController().setZoom(17);

	    myLocationListener=new MyLocationOverlay4Baidu1.MyLocationListener() {
			public void onLocationChanged(GeoPoint locationData) {
				callerItemizedOverlay4Baidu.updateCarLocation(locationData);
			}
	    };
	    MyLocationOverlay4Baidu1.registerLocationListener(myLocationListener);
	    
	    callerItemizedOverlay4Baidu=new CallerItemizedOverlay4Baidu(this, mMapView, getResources().getDrawable(R.drawable.icon_marka));		//注册定位的同时初始化覆盖层
	    // Seeds the overlay with the last known position, so the car is drawn before the first
	    // location callback.
	    callerItemizedOverlay4Baidu.updateCarLocation(MyLocationOverlay4Baidu1.getEncodedLocPoint());
	    mMapView.getOverlays().add(callerItemizedOverlay4Baidu);
	    
	    // Only ACTION_MOVE has an effect: it marks drag mode and reveals btnReturn. Returning
	    // false leaves the event to the map, so panning still works.
	    mMapView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent evt) {
				if(evt.getAction()==MotionEvent.ACTION_DOWN){
				}else if(evt.getAction()==MotionEvent.ACTION_UP){
				}else if(evt.getAction()==MotionEvent.ACTION_MOVE){
	    			setDragMode(true);
	    			if(btnReturn.getVisibility()!=View.VISIBLE){
	    		 		btnReturn.setVisibility(View.VISIBLE);
	    			}
	    		}
				return false;
			}
		});
    }
    
    private void setDragMode(boolean bol){
    	dragMode=bol;
    }

	@Override
	protected MapView getMapView() {
		return mMapView;
	}
	
	/**
	 * Returns the text before the first "/": "A/B/C" gives "A". A string with no slash comes back
	 * whole, and null stays null.
	 */
	private String getAddrPrefix(String address){
		if(address!=null){
			int n=address.indexOf("/");
			if(n!=-1){
				address=address.substring(0,n);
			}
		}
		return address;
	}
	
	/**
	 * Returns the text after the first "/": "A/B/C" gives "B/C". No slash, or a trailing one as in
	 * "A/", gives "". Null stays null.
	 */
	private String getAddrPostfix(String address){
		if(address!=null){
			int n=address.indexOf("/");
			if(n!=-1&&address.length()>n+1){
				address=address.substring(n+1,address.length());
			}else{
				address="";
			}
		}
		return address;
	}
	
	
	/**
	 * 更新活动的Caller，已配置将显示为下划窗口
	 * @param caller
	 */
	private void notifyCurrentCallerChanged(final SyncCaller caller){
		// Wrapped in runOnUiThread so the method can be called from any thread; on the UI thread
		// it runs immediately.
		runOnUiThread(new Runnable() {
			public void run() {
				if(!isFinishing()){
					// While TaxiClient reports a match, the panel is left as it is and only a
					// remote log line is written.
					if(TaxiClient.getInstance().isMatched()){
						logToRemote("when isMatched, call notifyCurrentCallerChanged");
					}else{
						//all widget loading are here
						//head
						cInfoHead.setVisibility(View.VISIBLE);
						cInfoHeadNone.setVisibility(View.GONE);
						//body
						cInfoBody.setVisibility(View.VISIBLE);
						btnPlay.setEnabled(false);
						//bottom
						cInfoBottom.setVisibility(View.VISIBLE);
						cBtnMatch.setVisibility(View.VISIBLE);
						//close
						cBtnMap.setVisibility(View.VISIBLE);
						cBtnMap.setEnabled(true);
						cBtnCall.setVisibility(View.GONE);
						cBtnShowHide.setVisibility(View.GONE);
						cInfoHead.setClickable(false);
						cBtnClose.setVisibility(View.GONE);
						cAddressArea.setVisibility(View.VISIBLE);
						cVoiceArea.setVisibility(View.GONE);
						cRewardText.setVisibility(View.GONE);
						
						// The map button simply closes the detail screen.
						cBtnMap.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});
						
						// With no destination text, the address area is swapped for the voice
						// area, whose play button sounds the voice file named from the order id.
						if(StringUtils.isEmpty(caller.getDestinationStr())){
							cAddressArea.setVisibility(View.GONE);
							cVoiceArea.setVisibility(View.VISIBLE);
							cBtnVoicePlay.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									MediaPlayerModel.sound(caller.getOrderId(),SoundDto.fromSoundResPath(FileUtils.getVoiceFileName(caller.getOrderId(),caller.getOrderId())));
								}
							});
						}
						
						cName.setText(caller.getCallerName());
						cTime.setText(caller.getUseTimeStr());
						
						//定义订单的类型
						if(!caller.isOrder()){
							cOrderType.setBackgroundResource(R.drawable.bg_order_imme);
						}else{
							cOrderType.setBackgroundResource(R.drawable.bg_order_order);
						}
						
						// Each address is split at its first "/". The part before it goes on the
						// main line; the rest goes on the second line (cStart1 or cEnd1).
						cStart.setText(OrderDetailActivity.this.getAddrPrefix(caller.getStartStr()));
						cStart1.setText(OrderDetailActivity.this.getAddrPostfix(caller.getStartStr()));
		
						cEnd.setText(OrderDetailActivity.this.getAddrPrefix(caller.getDestinationStr()));
						cEnd1.setText(OrderDetailActivity.this.getAddrPostfix(caller.getDestinationStr()));
						
						// The reward text was hidden above, so it only appears when the reward is
						// positive. The amount is truncated to int: a reward of 5.8 shows as 5.
						if(caller.getSystemReward()>0){
							cRewardText.setVisibility(View.VISIBLE);
							cRewardText.setText("奖 ￥"+(int)caller.getSystemReward());
						}
						
						//start1,end1 都是空就自动影藏,未影藏才点击详情、展开更多
						if(caller.isHideSecondlyAddress()){
							cStart1Area.setVisibility(View.GONE);
							cEnd1Area.setVisibility(View.GONE);
						}else{
							if(!StringUtils.isEmpty(cStart1.getText().toString())){
								cStart1Area.setVisibility(View.VISIBLE);
							}else{
								cStart1Area.setVisibility(View.GONE);
							}
							if(!StringUtils.isEmpty(cEnd1.getText().toString())){
								cEnd1Area.setVisibility(View.VISIBLE);
							}else{
								cEnd1Area.setVisibility(View.GONE);
							}
						}
						
						// Tapping anywhere on the address area acts as a tap on the more/less
						// button.
						cAddressArea.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								cBtnMore.performClick();
							}
						});
						
						// Toggles the second address lines. If either one is visible, both are
						// hidden and the caller's hide flag is set to true. Otherwise only the
						// non-empty ones are shown and the flag is cleared. The button background
						// switches between "more" and "less" to match.
						cBtnMore.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								boolean isVisible=cStart1Area.getVisibility()==View.VISIBLE;
								isVisible=isVisible||(cEnd1Area.getVisibility()==View.VISIBLE);
								if(isVisible){
									cStart1Area.setVisibility(View.GONE);
									cEnd1Area.setVisibility(View.GONE);
									caller.setHideSecondlyAddress(true);
									cBtnMore.setBackgroundResource(R.drawable.btn_more);
								}else{
									if(!StringUtils.isEmpty(cStart1.getText().toString())){
										cStart1Area.setVisibility(View.VISIBLE);
									}
									if(!StringUtils.isEmpty(cEnd1.getText().toString())){
										cEnd1Area.setVisibility(View.VISIBLE);
									}
									caller.setHideSecondlyAddress(false);
									cBtnMore.setBackgroundResource(R.drawable.btn_less);
								}
							}
						});
						
						// A positive caller count is truncated to int for display; zero or less
						// shows the no-carpool text.
						if(caller.getCallerCount()>0){
							cCount.setText("可拼车  "+(int)caller.getCallerCount()+"人");
						}else{
							cCount.setText("不拼车");
						}
						
						// The complaint rate is shown as complained count over total count, for
						// example "3/40".
						cPercent.setText("被投诉率"+caller.getCallBeComplainedCount()+"/"+caller.getCallTotalCount());
						
						if(!StringUtils.isEmpty(caller.getExtInfo())){
							cExtInfo.setText(caller.getExtInfo());
							cExtInfo.setVisibility(View.VISIBLE);
						}else{
							cExtInfo.setVisibility(View.GONE);
						}
						
						//cBtnMatch
						
						cBtnMatch.setBackgroundResource(R.drawable.btn_match);
						
						cScore.setText("+"+(int)caller.getScore()+"分");
						
						// For an order nobody has taken, the match button state is chosen in
						// order: a deleted order shows a cancelled text or a plate number and is
						// disabled; a grab in progress shows a wait text and is disabled; a
						// running wait timer shows the distance followed by the seconds left in
						// parentheses and is disabled. Only when none of these hold is the button
						// enabled with the distance and grab text.
						if(!caller.isOrdered()){
							//未被接单
							
							if(caller.getCallType()==CallType.VIP){
								// The VIP background replaces the default set just above; the text
								// and enabled state are still set by the branches below.
								cBtnMatch.setBackgroundResource(R.drawable.btn_vip_order);
							}
							
							if(caller.isDeleted()){
								//被删除,判断是否被取消？
								if(caller.isCanceledByCaller()){
									cBtnMatch.setText("已取消");
								}else{
									cBtnMatch.setText(caller.getPlateNumber());
								}
								cBtnMatch.setEnabled(false);
							}else if(caller.isGrabing()){
								//没被删除,有人抢单,显示“请稍候”
								cBtnMatch.setText("请稍候");
								cBtnMatch.setEnabled(false);
							}else if(caller.getWaitGrabTime()>0){
								//没被删除,没有抢单,但有倒计时,显示距离及时间
								cBtnMatch.setText(caller.getDistanceToStart(getEncodedLoc())+"("+caller.getWaitGrabTime()+")");
								cBtnMatch.setEnabled(false);
							}else{
								//OK,可以抢单
								cBtnMatch.setText(caller.getDistanceToStart(getEncodedLoc())+"抢单");
								cBtnMatch.setEnabled(true);
							}
							
							// The listener is attached in every branch, but a disabled button
							// never delivers the click.
							cBtnMatch.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									//send broadcast to request matching
									Intent intent=new Intent(INTENT_FILTER_CLICK_MATCH);
									// Limiting the broadcast to this package keeps the caller data
									// inside the app.
									intent.setPackage(OrderDetailActivity.this.getPackageName());
									intent.putExtra(PARAM_CALLER, caller);
									OrderDetailActivity.this.sendBroadcast(intent);
								}
							});
						}else{
							// Once the order is taken, the call button replaces the match button
							// and the complaint text is cleared.
							cBtnCall.setVisibility(View.VISIBLE);
							cBtnMatch.setVisibility(View.GONE);
							cPercent.setText("");
							cBtnCall.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									ContextUtils.makeCall(caller.getCallerPhoneNumber(), OrderDetailActivity.this);
								}
							});
						}
	
						// Already on the UI thread, so this runs straight after the panel is
						// filled: it moves the caller marker, then recenters.
						runOnUiThread(new Runnable() {
							public void run() {
								callerItemizedOverlay4Baidu.updateCaller(caller);
								animateTo();
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * A paused map is not recentered right away. Instead the check repeats every 100 ms through
	 * handler until the map resumes, then the map centers on the caller. onDestroy's
	 * removeCallbacksAndMessages ends the loop.
	 */
	private void animateTo(){
		if(mMapView.isPaused()){
			//暂停继续循环检查，循环检查详见下面
			handler.postDelayed(new Runnable() {
				public void run() {
					if(mMapView.isPaused()){
						//相左，继续检查
						animateTo();
					}else{
						callerItemizedOverlay4Baidu.animateToCenter();
					}
				}
			}, 100);
		}else{
			callerItemizedOverlay4Baidu.animateToCenter();
		}
	}
	
	/**
	 * The current position comes from the shared location overlay and is used for the distance
	 * shown on the match button.
	 */
	public BDLocation getEncodedLoc() {
	  return MyLocationOverlay4Baidu1.getEncodedLoc();
	}
	
	private boolean canAnimate(){
		return !mMapView.isPaused();
	}
}
