/*
 * Shows two driver rankings, one by order count and one by recommendation count, both fetched in a
 * single POST request. onCreate shows a non-cancelable progress dialog and resolves the server web
 * URL from preferences using the logged-in plate number. It then starts a worker thread that posts
 * the driver id and plate number. The worker parses the JSON reply and posts a runnable to the UI
 * thread, which fills the two rank labels and binds each list through a SimpleAdapter.
 * hideProgressDialog and notifyDisplayText let the worker post dialog and toast updates to the UI
 * thread.
 */
package net.quatenex.taxiclient2;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.taxiclient2.common.InjectView;
import net.quatenex.taxiclient2.exception.ItemNotExistsException;
import net.quatenex.taxiclient2.model.PreferenceModel;
import net.quatenex.taxiclient2.util.HttpUtils;
import net.quatenex.taxiclient2.util.ToastUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankListActivity extends BaseActivity {
	@InjectView(R.id.btn1) private Button btn1;
	@InjectView(R.id.btn2) private Button btn2;
	@InjectView(R.id.btnBack) private Button btnBack;
	/**
	 * l1 holds the order ranking and l2 the recommendation ranking, and btn1 and btn2 swap which
	 * of the two is visible.
	 */
	@InjectView(R.id.l1) private View orderRankPanel;
	@InjectView(R.id.l2) private View recommendRankPanel;
	@InjectView(R.id.listView1) private ListView listView1;
	@InjectView(R.id.listView2) private ListView listView2;
	@InjectView(R.id.myRank1) private TextView myRank1;
	@InjectView(R.id.myRank2) private TextView myRank2;
	
	/**
	 * Shown in onCreate and dismissed when the load ends; the worker dismisses it through
	 * hideProgressDialog.
	 */
	private ProgressDialog progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank_list, R.layout.rank_list);
		progress = new ProgressDialog(this);
		progress.setTitle("正在加载，请稍候...");
		progress.setCancelable(false);
		progress.show();
		
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This acts only while the other panel is showing, so tapping the tab that is
				// already active changes nothing; the active tab gets the tab1 background.
				if (recommendRankPanel.getVisibility() == View.VISIBLE) {
					btn1.setBackgroundResource(R.drawable.tab1);
					btn2.setBackgroundResource(R.drawable.tab2);
					recommendRankPanel.setVisibility(View.GONE);
					orderRankPanel.setVisibility(View.VISIBLE);
				}
			}
		});
		
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (orderRankPanel.getVisibility() == View.VISIBLE) {
					btn2.setBackgroundResource(R.drawable.tab1);
					btn1.setBackgroundResource(R.drawable.tab2);
					orderRankPanel.setVisibility(View.GONE);
					recommendRankPanel.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// If the URL lookup throws, the screen closes before any thread starts; the dialog is
		// dismissed directly because this code is still on the UI thread.
		String loginServerWebUrl = null;
		try {
			loginServerWebUrl = new PreferenceModel(this).getLoginServerWebUrlNotCached(getLoginedUser().getPlateNumber());
		} catch (ItemNotExistsException e1) {
			notifyDisplayText("获取在线时长失败");
			progress.dismiss();
			finish();
			return;
		}
		// The URL is copied into a final local so the anonymous thread can capture it.
		final String url = loginServerWebUrl;
		Thread t = new Thread() {
			@Override
			public void run() {
				String result = null;
				try {
					Map<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("driverId", getLoginedUser().getSocketLoginInfo().getDriverId());
					paramsMap.put("plateNumber", getLoginedUser().getSocketLoginInfo().getPlateNumber());
					// POSTs to the resolved URL plus /fetchRankListTc.htm; an IOException shows a
					// toast, dismisses the dialog and ends the thread.
					result = HttpUtils.requestURLPost(url + "/fetchRankListTc.htm", paramsMap, null, 12000, 12000);
				} catch (IOException e) {
					log.error("失败:" + e.getMessage());
					notifyDisplayText("获取信息失败");
					hideProgressDialog();
					return;
				}
				
				// Stops without touching any views if this thread has been interrupted while the
				// request ran.
				if (Thread.currentThread().isInterrupted()) {
					hideProgressDialog();
					return;
				}
				
				log.debug("result:" + result);
				
				// A null or empty reply is only logged and the dialog dismissed, with no toast
				// shown.
				if (StringUtils.isEmpty(result)) {
					log.error("发生错误");
					hideProgressDialog();
				} else {
					try {
						final JSONObject obj = new JSONObject(result);
						
						// When isSuccess is false, the server's error text is shown as a toast; a
						// missing key throws JSONException and is handled by the catch below.
						if (!obj.getBoolean("isSuccess")) {
							notifyDisplayText(obj.getString("error"));
							hideProgressDialog();
							return;
						}
						
						// The parsed object is captured as final and read on the UI thread. The
						// finally block below posts the dismiss after this runnable, so the lists
						// are filled before the dialog closes.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Skips all view updates if the activity is already finishing.
								if (!RankListActivity.this.isFinishing()) {
									try {
										String orderRankPlace = obj.getString("orderRankPlace");
										myRank1.setText(orderRankPlace);
										String recommendRankPlace = obj.getString("recommendRankPlace");
										myRank2.setText(recommendRankPlace);
										JSONArray orderRankList = obj.getJSONArray("orderRankList");
										JSONArray recommendRankList = obj.getJSONArray("recommendRankList");
										List<Map<String, Object>> orderRankList1 = new ArrayList<Map<String, Object>>();
										List<Map<String, Object>> recommendRankList1 = new ArrayList<Map<String, Object>>();
										JSONObject rankEntry;
										Map<String, Object> map;
										for (int i = 0, n = orderRankList.length(); i < n; i++) {
											rankEntry = orderRankList.getJSONObject(i);
											map = new HashMap<String, Object>();
											// The rank is the 1-based position in the server
											// array, so the third entry shows 3; the array order
											// is taken as the ranking.
											map.put("rank", i + 1);
											map.put("driverName", rankEntry.getString("driverName"));
											map.put("plateNumber", rankEntry.getString("plateNumber"));
											// Any missing key throws JSONException, which stops
											// the fill part way and shows a toast; labels and
											// lists set before that point stay as they are.
											map.put("orderCount", rankEntry.getString("orderCount") + "单");
											orderRankList1.add(map);
										}
										
										for (int i = 0, n = recommendRankList.length(); i < n; i++) {
											rankEntry = recommendRankList.getJSONObject(i);
											map = new HashMap<String, Object>();
											map.put("rank", i + 1);
											map.put("driverName", rankEntry.getString("driverName"));
											map.put("plateNumber", rankEntry.getString("plateNumber"));
											map.put("recommendCount", rankEntry.getString("recommendCount") + "人");
											recommendRankList1.add(map);
										}
										
										// Both lists use the same row layout; the fourth key,
										// orderCount or recommendCount, maps to the same count
										// view.
										listView1.setAdapter(new SimpleAdapter(RankListActivity.this, orderRankList1, R.layout.list_item_rank, new String[]{"rank", "driverName", "plateNumber", "orderCount"},
												new int[]{R.id.rank, R.id.driverName, R.id.plateNumber, R.id.count}));
										
										listView2.setAdapter(new SimpleAdapter(RankListActivity.this, recommendRankList1, R.layout.list_item_rank, new String[]{"rank", "driverName", "plateNumber", "recommendCount"},
												new int[]{R.id.rank, R.id.driverName, R.id.plateNumber, R.id.count}));
									} catch (JSONException e) {
										log.error("", e);
										notifyDisplayText("获取信息失败");
									}
								}
							}
						});
					} catch (JSONException e) {
						log.error("", e);
						notifyDisplayText("获取信息失败");
					} finally {
						hideProgressDialog();
					}
				}
			}
		};
		t.start();
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Safe to call from the worker because the dismiss is posted to the UI thread; it is skipped
	 * once the activity is finishing.
	 */
	private void hideProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!RankListActivity.this.isFinishing()) {
					progress.dismiss();
				}
			}
		});
	}
	
	/**
	 * Lets the worker show a short toast by posting it to the UI thread.
	 */
	private void notifyDisplayText(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.displayTextShort(RankListActivity.this, msg);
			}
		});
	}
	
	@Override
	public void finish() {
		super.finish();
		animateRightOut();
	}
}
