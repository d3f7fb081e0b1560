/*
 * Manages offline map downloads through the inherited mOffline object. One list shows cities
 * already downloaded or in progress, and a background thread refreshes it every 1.5 seconds
 * through updateListView; tapping an entry opens a dialog to pause, resume or delete it. A hidden
 * add panel lists downloadable cities, filtered by the text in the search box, and tapping one
 * starts its download. When launched with PARAM_DOWNLOAD set to true, the activity also starts the
 * city given by PARAM_CITY_ID. onCreate runs initWidget and then initMap, and onDestroy interrupts
 * the polling thread.
 */
package net.quatenex.taxiclient2;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MKOLSearchRecord;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MapView;

import java.util.List;

import net.quatenex.taxiclient2.common.InjectView;
import net.quatenex.taxiclient2.util.StringUtils;
import net.quatenex.taxiclient2.util.ToastUtils;
import net.quatenex.taxiclient2.view.SimpleAlertDialog;

/**
 * 离线地图下载与管理
 */
public class OfflineMapActivity extends BaseBaiduMapActivity {
	
	/**
	 * Intent extra keys read in onCreate. When the flag is true, initMap starts the given city id,
	 * which defaults to 0 if the extra is absent.
	 */
	public static final String PARAM_DOWNLOAD = "param.download";
	public static final String PARAM_CITY_ID = "param.city.id";
	private boolean download = false;
	private int downloadCityId;
    
    /**
     * listAdapter draws listView from updateElements, and listAdapterToAdd draws listViewToAdd
     * from offlineCityList. Each list is swapped for a fresh one from mOffline before its adapter
     * is notified.
     */
    private BaseAdapter listAdapter;
    private BaseAdapter listAdapterToAdd;
    private List<MKOLUpdateElement> updateElements;
    private List<MKOLSearchRecord> offlineCityList;
    /**
     * Polling thread, started in initMap and interrupted in onDestroy.
     */
    private Thread updateThread;
    
    @InjectView(R.id.mapView)
    private MapView mMapView;
    
    @InjectView(R.id.btnSearch)
    private Button btnSearch;
    
    @InjectView(R.id.listView)
    private ListView listView;
    
    @InjectView(R.id.btnBack)
    private Button btnBack;
    
    @InjectView(R.id.btnAdd)
    private Button btnAdd;
    
    @InjectView(R.id.btnBackList)
    private View btnBackList;
    
    @InjectView(R.id.listViewToAdd)
    private ListView listViewToAdd;
    
    @InjectView(R.id.editTextAddress)
    private EditText editTextAddress;
    
    @InjectView(R.id.addView)
    private View addView;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_map, R.layout.offline_map);
        
        download = getIntent().getBooleanExtra(PARAM_DOWNLOAD, false);
        downloadCityId = getIntent().getIntExtra(PARAM_CITY_ID, 0);
        
        // initWidget only attaches listeners, so it can run before initMap builds the adapters
        // that those listeners use later on user input.
        initWidget();
        initMap();
    }
    
    private void initWidget() {
    	btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
    	
    	btnBackList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Hides the add panel and returns to the downloaded list.
				addView.setVisibility(View.GONE);
			}
		});
    	
    	btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addView.setVisibility(View.VISIBLE);
			}
		});
    	
    	editTextAddress.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit reruns the search, so the list follows the typed text without
				// pressing btnSearch.
				searchOfflineCityList();
			}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
    	
    	btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				searchOfflineCityList();
			}
		});
    }
    
    private void searchOfflineCityList() {
    	String keyword = editTextAddress.getText().toString();
		// An empty keyword restores the full city list. Otherwise the searchCity result replaces
		// it, and a null result shows as an empty list because getCount checks for null.
		if(StringUtils.isEmpty(keyword)) {
			offlineCityList = mOffline.getOfflineCityList();
		}else {
			offlineCityList = mOffline.searchCity(keyword);
		}
	
		listAdapterToAdd.notifyDataSetChanged();
    }
    
    private void initMap() {
        initOfflineMap();

        // 获取已下过的离线地图信息
        updateElements = mOffline.getAllUpdateInfo();
        listAdapter = new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when one is given and inflates a new one only otherwise.
				if(convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.listview_item1, null);
				}
				final MKOLUpdateElement r=updateElements.get(position);
				TextView t1 = (TextView)convertView.findViewById(R.id.t1);
				TextView t2 = (TextView)convertView.findViewById(R.id.t2);
				
				View rightIcon = convertView.findViewById(R.id.rightIcon);
				rightIcon.setVisibility(View.INVISIBLE);
				// An entry counts as finished when ratio is 100 or status is 4. Otherwise t2 shows
				// a label picked by status (1, 2, 3, or 6 and 8 sharing one) followed by the
				// ratio, or just the ratio for any other status. For example, status 3 with ratio
				// 40 shows the paused label and "40%".
				if (r.ratio != 100 && r.status != 4) {
					if(r.status == 1){
						t1.setText(r.cityName + "(" + StringUtils.fromB2MB(r.serversize) + ")");
						t2.setText("正在下载 " + r.ratio + "%");
					}else if(r.status == 2){
						t1.setText(r.cityName + "(" + StringUtils.fromB2MB(r.serversize) + ")");
						t2.setText("等待下载 " + r.ratio + "%");
					}else if(r.status == 3){
						t1.setText(r.cityName + "(" + StringUtils.fromB2MB(r.serversize) + ")");
						t2.setText("已暂停 " + r.ratio + "%");
					}else if(r.status == 8 || r.status == 6){
						t1.setText(r.cityName + "(" + StringUtils.fromB2MB(r.serversize) + ")");
						t2.setText("网络异常,已暂停" + r.ratio + "%");
					}else {
						t1.setText(r.cityName + "(" + StringUtils.fromB2MB(r.serversize) + ")");
						t2.setText(r.ratio + "%");
					}
				}else {
					t1.setText(r.cityName + "(" + StringUtils.fromB2MB(r.serversize) + ")");
					t2.setText("完成");
				}
				return convertView;
			}
			
			@Override
			public long getItemId(int position) {
				// Ids and items are not used, because the click handlers index the backing lists
				// by position directly.
				return 0;
			}
			
			@Override
			public Object getItem(int position) {
				return null;
			}
			
			@Override
			public int getCount() {
				// Treats a null list from getAllUpdateInfo as empty.
				return updateElements == null?0:updateElements.size();
			}
		};
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				final MKOLUpdateElement r=updateElements.get(position);
				
				SimpleAlertDialog dlg = new SimpleAlertDialog(OfflineMapActivity.this);
				dlg.setTitle("请选择操作");
				// Uses the same finished test as getView. Status 1 or 2 offers pause, status 3, 6
				// or 8 offers resume through start, and finished entries offer only delete. Each
				// action calls updateListView so the list changes without waiting for the next
				// poll.
				if (r.ratio != 100 && r.status != 4) {
					if(r.status == 1 || r.status == 2){
						dlg.setButton1("暂停", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mOffline.pause(r.cityID);
								updateListView();
							}
						}).setButton2("删除", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mOffline.remove(r.cityID);
								updateListView();
							}
						}).setButton3("取消", null);
						
					}else if(r.status == 3){
						dlg.setButton1("继续下载", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mOffline.start(r.cityID);
								updateListView();
							}
						}).setButton2("删除", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mOffline.remove(r.cityID);
								updateListView();
							}
						}).setButton3("取消", null);
					}else if(r.status == 8 || r.status == 6){
						dlg.setButton1("继续下载", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mOffline.start(r.cityID);
								updateListView();
							}
						}).setButton2("删除", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mOffline.remove(r.cityID);
								updateListView();
							}
						}).setButton3("取消", null);
					}
				}else {
					dlg.setButton1("删除", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mOffline.remove(r.cityID);
							updateListView();
						}
					}).setButton2("取消", null);
				}
				dlg.show();
			}
		});
        
        updateThread = new Thread() {
			@Override
			public void run() {
				while(true) {
					try {
						// When sleep throws it clears the interrupt flag, so the catch sets the
						// flag again and the check below then ends the loop.
						Thread.sleep(1500);
					}catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					if(Thread.currentThread().isInterrupted())
						return;
					// The refresh notifies an adapter, so it is posted to the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateListView();
						}
					});
				}
			}
		};
		updateThread.start();
		
		offlineCityList = mOffline.getOfflineCityList();
	    listAdapterToAdd = new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if(convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.listview_item1, null);
				}
				final MKOLSearchRecord r = offlineCityList.get(position);
				
				TextView t1 = (TextView)convertView.findViewById(R.id.t1);
				TextView t2 = (TextView)convertView.findViewById(R.id.t2);
				
				t1.setText(r.cityName);
				t2.setText(StringUtils.fromB2MB(r.size));
				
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
				return offlineCityList == null ? 0 : offlineCityList.size();
			}
		};
		listViewToAdd.setAdapter(listAdapterToAdd);
        listViewToAdd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
				MKOLSearchRecord r = offlineCityList.get(position);
				MKOLUpdateElement ue = mOffline.getUpdateInfo(r.cityID);
				// A finished city gets only a toast. Any other city, including one with no update
				// info yet, is passed to start; the panel then closes and the list refreshes.
				if (ue != null && (ue.ratio == 100 || ue.status == 4)) {
					ToastUtils.displayTextShort(OfflineMapActivity.this, "该地区离线地图已下载完成");
				}else {
					mOffline.start(r.cityID);
					ToastUtils.displayTextShort(OfflineMapActivity.this, r.cityName + "已加入下载队列");
					addView.setVisibility(View.GONE);
					updateListView();
				}
			}
		});
        
        // Runs after both lists and the polling thread are set up, so the next poll shows the
        // requested download.
        if(download) {
        	mOffline.start(downloadCityId);
        }
        
    }
    
    @Override
	protected void onDestroy() {
    	if(updateThread != null){
    		// Stops the polling loop so it does not keep posting refreshes to a destroyed
    		// activity.
    		updateThread.interrupt();
    	}
	    super.onDestroy();
	}
    
    // 更新状态信息
    private void updateListView() {
        // Re-reads all update info from mOffline and redraws the list, and does nothing while
        // mOffline is null.
        if (mOffline != null) {
            updateElements = mOffline.getAllUpdateInfo();
            listAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Closes the activity when the system reports low memory.
        finish();
    }

	@Override
	protected MapView getMapView() {
		// Supplies this screen's MapView to the base map activity.
		return this.mMapView;
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the add panel if it is open, and only leaves the screen when the panel
		// is already hidden.
		if(addView.getVisibility() == View.VISIBLE) {
			addView.setVisibility(View.GONE);
		}else {
			finish();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Replaces the default close transition with the right-side animations, called after
		// super.finish.
		overridePendingTransition(R.anim.right_in_middle, R.anim.right_out);
	}
}
