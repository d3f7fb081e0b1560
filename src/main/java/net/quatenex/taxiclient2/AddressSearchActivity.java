/*
 * Lets the user find a destination by typed or spoken keyword, list the matching points of
 * interest, and hand a chosen point to the external map app's navigation. The history list shows
 * saved keywords first, then recent match logs that a background task loads; tapping an entry
 * either searches again or navigates straight to stored coordinates. searchPoi runs the city
 * search on a background task and stores the answer in result, which the address adapter and its
 * click listener both read. searchRoute opens navigation and closes this screen. The history
 * adapter only exists after the background load finishes, so code that changes searchHistory
 * checks it for null.
 */
package net.quatenex.taxiclient2;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.quatenex.taxiclient2.common.InjectView;
import net.quatenex.taxiclient2.entity.MatchLog;
import net.quatenex.taxiclient2.map.MyLocationOverlay4Baidu1;
import net.quatenex.taxiclient2.model.MatchLogModel;
import net.quatenex.taxiclient2.model.PreferenceModel;
import net.quatenex.taxiclient2.util.BaiduMapUtils;
import net.quatenex.taxiclient2.util.ToastUtils;
import net.quatenex.taxiclient2.view.MapView4Baidu;
import net.quatenex.taxiclient2.view.SimpleAlertDialog;

import org.apache.commons.lang.StringUtils;

public class AddressSearchActivity extends BaseBaiduMapActivity{
	
	@InjectView(R.id.editTextAddress)
	private EditText editTextAddress;
	@InjectView(R.id.btnVoice)
	private Button btnVoice;
	@InjectView(R.id.btnSearch)
	private Button btnSearch;
	@InjectView(R.id.listView)
	private ListView listViewAddress; // 搜索地点
	@InjectView(R.id.listView1)
	private ListView listViewHistory; // 搜索历史
	@InjectView(R.id.mapView)
	private MapView4Baidu mMapView;
	
	private MatchLogModel matchLogModel;
	private PreferenceModel preferenceModel;
	
	private BaseAdapter adapterAddress;
	private BaseAdapter adapterHistory;
	
	/**
	 * Shared by the address adapter and its click listener; it stays null until the first non-null
	 * search result, and getCount returns 0 until then.
	 */
	private MKPoiResult result;
	private ProgressDialog progressDlg;
	
	/**
	 * Gathers the results of every onResults call in one voice session; the voice button clears it
	 * before each new session.
	 */
	private final List<RecognizerResult> recognizeResults=new ArrayList<RecognizerResult>();
	/**
	 * Saved keywords, most recent first, persisted through preferenceModel; they take the first
	 * positions of the history list.
	 */
	private final List<String> searchHistory=new ArrayList<String>();
	/**
	 * Listed after searchHistory, so a list position maps here by subtracting
	 * searchHistory.size().
	 */
	private final List<MatchLog> matchLogs=new ArrayList<MatchLog>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_search, R.layout.address_search_port);
		
		matchLogModel=new MatchLogModel(this);
		preferenceModel=new PreferenceModel(this);
		
		searchHistory.addAll(preferenceModel.getAddressSearchHistory());
		
		final RecognizerDialog isrDialog=new RecognizerDialog(this, "appid=" + getString(R.string.appid_of_xunfei)+",timeout=5000");
		String searchArea=preferenceModel.getCityName(getLoginedUser());
		
		String engineParam="vad_bos=4000,vad_eos=700";
		// A non-empty city is put in front of the other engine parameters, e.g. city X gives
		// "search_area=X,vad_bos=4000,vad_eos=700".
		if(!StringUtils.isEmpty(searchArea)){
			//限定搜索城市
			engineParam="search_area="+searchArea+","+engineParam;
		}
		log.debug(engineParam);
		isrDialog.setEngine("poi", engineParam, null);
		isrDialog.setSampleRate(SpeechConfig.RATE.rate8k); // 音频采样率
		isrDialog.setCanceledOnTouchOutside(true); // 点击对话框以外区域时取消
		
		isrDialog.setListener(new RecognizerDialogListener(){
			@Override
			public void onEnd(SpeechError error) {
				if(error==null){
					// Sorts by descending confidence so index 0 is the best guess; with
					// confidences 60 and 80, compare returns 20 and 80 moves ahead.
					Collections.sort(recognizeResults, new Comparator<RecognizerResult>(){
						@Override
						public int compare(RecognizerResult object1, RecognizerResult object2) {
							return object2.confidence-object1.confidence;
						}
					});
					
					listViewHistory.setVisibility(View.INVISIBLE);
					
					// If nothing was recognised, the input is cleared; searchPoi then finds an
					// empty keyword, saves nothing and shows the history list again.
					if(!recognizeResults.isEmpty()){
						RecognizerResult r=recognizeResults.get(0);
						editTextAddress.setText(r.text);
					}else{
						editTextAddress.setText("");
					}
					
					searchPoi(true);
					
					log.debug("本次语音识别流量(Bytes):↑"+isrDialog.getUpflowBytes(false)+"↓"+isrDialog.getDownflowBytes(false));
				}
			}

			@Override
			public void onResults(ArrayList<RecognizerResult> results,
					boolean isLast) {
				recognizeResults.addAll(results);
			}
			
		});
		
		btnVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recognizeResults.clear();
				isrDialog.show();
			}
		});
		
		progressDlg = new ProgressDialog(this);
		progressDlg.setTitle("正在搜索,请稍候...");
		
		editTextAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns false so the editor still runs its default handling of the action after
				// the search starts.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					searchPoi(true);
				}
				return false;
			}
		});
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchPoi(true);
			}
		});
		
		adapterAddress = new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.listview_item, null);
				}

				final TextView name = (TextView) convertView.findViewById(R.id.name);
				final TextView address = (TextView) convertView.findViewById(R.id.address);
				// Reads straight from result by position; getCount keeps position inside the POI
				// list.
				final MKPoiInfo info = result.getAllPoi().get(position);
				name.setText(info.name);
				address.setText(info.address);
				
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
				return result != null && result.getAllPoi() != null ? result.getAllPoi().size() : 0;
			}
		};
		listViewAddress.setAdapter(adapterAddress);
		listViewAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Takes the point from the same position in result that getView displayed.
				final MKPoiInfo poiInfo = result.getAllPoi().get(position);
				GeoPoint endP=poiInfo.pt;
				
				searchRoute(endP);
			}
		});
		
		// Runs off the UI thread: loads the user's latest match logs and drops any log with
		// neither coordinates nor destination text. Logs with only text are kept as they are. For
		// logs with coordinates, the destination text is replaced by an address name looked up
		// from those coordinates.
		AsyncTask<Void, Void, List<MatchLog>> historyTask=new AsyncTask<Void, Void, List<MatchLog>>(){
			@Override
			protected List<MatchLog> doInBackground(Void... params) {
				List<MatchLog> list=matchLogModel.getLatestMatchLogs(getLoginedUser().getId());
				
				log.debug("size::::::"+list.size());
				
				Iterator<MatchLog> iter=list.iterator();
				while(iter.hasNext()){
					MatchLog log=iter.next();
					
					if(log.getDestinationLatitude()==0 && log.getDestinationLongitude()==0 && StringUtils.isEmpty(log.getDestinationStr())){
						iter.remove();
						continue;
					}
					
					if(log.getDestinationLatitude()==0 && log.getDestinationLongitude()==0){
						continue;
					}
					
					// Latitude and longitude are multiplied by 10 before the GeoPoint is built;
					// the history click handler scales them the same way.
					log.setDestinationStr(BaiduMapUtils.getAddressname(mBMapMan, AddressSearchActivity.this, 
							new GeoPoint(log.getDestinationLatitude()*10, log.getDestinationLongitude()*10)));
				}
				return list;
			}
			@Override
			protected void onPostExecute(List<MatchLog> result) {
				// Skips all list setup if the activity is already closing when the load ends.
				if(!isFinishing()){
					matchLogs.addAll(result);
					
					adapterHistory=new BaseAdapter(){
						@Override
						public int getCount() {
							return searchHistory.size()+matchLogs.size();
						}
						@Override
						public Object getItem(int position) {
							return null;
						}
						@Override
						public long getItemId(int position) {
							return 0;
						}
						
						@Override
						public View getView(int position, View convertView,
								ViewGroup parent) {
							if (convertView == null) {
								convertView = getLayoutInflater().inflate(R.layout.listview_item_single, null);
							}
							
							final TextView name = (TextView) convertView.findViewById(R.id.name);
							// With 3 saved keywords and 2 match logs, getCount gives 5, and
							// position 4 maps to matchLogs.get(1).
							if(position<searchHistory.size()){
								name.setText(searchHistory.get(position));
							}else{
								MatchLog r=matchLogs.get(position-searchHistory.size());
								name.setText(r.getCallerName()+"  "+genStartStrPrefix(r.getDestinationStr()));
							}
							
							return convertView;
						}
					};
					
					listViewHistory.setAdapter(adapterHistory);
					listViewHistory.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							listViewHistory.setVisibility(View.GONE);
							
							if(position<searchHistory.size()){
								editTextAddress.setText(searchHistory.get(position));
								searchPoi(true);
							}else{
								MatchLog log=matchLogs.get(position-searchHistory.size());
								
								// A log without coordinates searches again by its trimmed text,
								// passing false so the text is not added to the keyword history; a
								// log with coordinates goes straight to navigation.
								if(log.getDestinationLatitude() == 0 && log.getDestinationLongitude() == 0){
									editTextAddress.setText(genStartStrPrefix(log.getDestinationStr()));
									searchPoi(false);
								}else{
									searchRoute(new GeoPoint(log.getDestinationLatitude()*10, log.getDestinationLongitude()*10));
								}
							}
						}
					});
					
					// The history is only shown if the input is still empty, so it does not cover
					// a search the user started while the load was running.
					if(StringUtils.isEmpty(editTextAddress.getText().toString())){
						listViewHistory.setVisibility(View.VISIBLE);
					}
				}
			}
			@Override
			protected void onCancelled() {
				if(isFinishing()){
				}
			}
		};
		historyTask.execute();
	};
	
	/**
	 * Returns the text before the first "/", e.g. "A/B/C" gives "A"; text without a slash comes
	 * back unchanged, and null gives null.
	 */
	private String genStartStrPrefix(String address){
		if(address==null){
			return null;
		}
		
		if(address.contains("/")){
			return address.substring(0, address.indexOf("/"));
		}
		
		return address;
	}
	
	private void searchPoi(boolean save2SearchHistory){
		final String keyword=editTextAddress.getText().toString();
		
		// Saving comes before the empty check, but saveAddress2History itself ignores empty text.
		if(save2SearchHistory){
			saveAddress2History(keyword);
		}
		
		if(StringUtils.isEmpty(keyword)){
			listViewHistory.setVisibility(View.VISIBLE);
		}else{
			listViewHistory.setVisibility(View.INVISIBLE);
			progressDlg.setTitle("正在搜索,请稍候...");
			
			// The dialog and task only start while the activity is not closing, because a dialog
			// cannot be shown for a closing window.
			if(!isFinishing()){
				progressDlg.show();
				
				AsyncTask<String, Void, MKPoiResult> task=new AsyncTask<String, Void, MKPoiResult>(){
					@Override
					protected MKPoiResult doInBackground(String... params) {
						// params[0] is the keyword passed to execute below.
						return BaiduMapUtils.poiSearchInCity(mBMapMan, AddressSearchActivity.this, params[0]);
					}
					@Override
					protected void onCancelled() {
						if(!isFinishing()){
							ToastUtils.displayTextLong(getApplicationContext(), "已取消搜索");
							progressDlg.dismiss();
						}
					}
					@Override
					protected void onPostExecute(MKPoiResult result) {
						if (!isFinishing()) {
							// On a null result only a toast appears; the address list keeps the
							// previous result.
							if (result == null) {
								ToastUtils.displayTextLong(getApplicationContext(), "搜索失败");
							} else {
								progressDlg.dismiss();
								// The field is assigned before notifyDataSetChanged so the adapter
								// reads the new POIs when it redraws.
								AddressSearchActivity.this.result = result;
								adapterAddress.notifyDataSetChanged();
								listViewAddress.setVisibility(View.VISIBLE);
							}
							progressDlg.dismiss();
						}
					}
				};
				task.execute(keyword);
			}
		}
	}
	
	/**
	 * The start point comes from MyLocationOverlay4Baidu1's stored location. If navigation opens,
	 * this screen finishes. If the map app is missing or too old, a dialog offers to install it
	 * instead.
	 */
	private void searchRoute(final GeoPoint endP){
		NaviPara para = new NaviPara();
		para.startPoint = MyLocationOverlay4Baidu1.getEncodedLocPoint();
		para.startName = "从这里开始";  
		para.endPoint = endP;  
		para.endName = "到这里结束";
		
		try {  
		    BaiduMapNavigation.openBaiduMapNavi(para, this);  
		    
		    finish();
		} catch (BaiduMapAppNotSupportNaviException e) {  
		    SimpleAlertDialog dlg=new SimpleAlertDialog(this);
		    dlg.setMessage("您尚未安装百度地图app或app版本过低，不能使用导航功能，是否安装？（建议在WIFI环境下下载安装以节省流量）");
		    dlg.setButtonLeft("安装", new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					BaiduMapNavigation.GetLatestBaiduMapApp(AddressSearchActivity.this);
				}
		    }).setButtonRight("取消", null);
		    dlg.show();
		}
	}
	
	/**
	 * Moves a keyword already in the list to the front instead of adding it twice, e.g. [A,B,C]
	 * with B saved becomes [B,A,C]. Then the whole list is written back to preferences.
	 */
	private void saveAddress2History(String address){
		if(!StringUtils.isEmpty(address)){
			if(searchHistory.contains(address)){
				searchHistory.remove(address);
			}
			searchHistory.add(0, address);
			// 历史记录加载完成前适配器尚未创建
			if(adapterHistory!=null){
				adapterHistory.notifyDataSetChanged();
			}
			preferenceModel.setAddressSearchHistory(searchHistory);
		}
	}
	
	/**
	 * Closes the screen under memory pressure instead of keeping the map and lists alive.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		
		finish();
	}
	
	/**
	 * Gives the base map activity this screen's injected map view.
	 */
	@Override
	protected MapView getMapView() {
		return mMapView;
	}
}
