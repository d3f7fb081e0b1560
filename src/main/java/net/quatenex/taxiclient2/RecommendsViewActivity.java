/*
 * Fetches the logged-in driver's recommendation records from the server and shows them in an
 * animated list. onCreate builds the request parameters and starts a worker thread. That thread
 * resolves the server URL, posts the request and parses the JSON array into Recommend objects. It
 * then hands the finished list to the UI thread, which swaps the recommends field and notifies the
 * adapter. The progress dialog is shown before the thread starts and is dismissed on each path the
 * thread can take.
 */
package net.quatenex.taxiclient2;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.haarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import net.quatenex.taxiclient2.common.InjectView;
import net.quatenex.taxiclient2.entity.LoginUser;
import net.quatenex.taxiclient2.entity.Recommend;
import net.quatenex.taxiclient2.entity.RecommendStateEnum;
import net.quatenex.taxiclient2.exception.ItemNotExistsException;
import net.quatenex.taxiclient2.model.PreferenceModel;
import net.quatenex.taxiclient2.util.HttpUtils;
import net.quatenex.taxiclient2.util.ToastUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendsViewActivity extends BaseActivity {
	
	/**
	 * Intent extra key. Passing false changes the title and sends recommendCaller=false to the
	 * server.
	 */
	public static final String PARAM_SHOW_CALLER = "param.show.caller";
	
	/**
	 * Stays true when the extra is absent, because getBooleanExtra falls back to true.
	 */
	private boolean showCaller = true;
	
	@InjectView(R.id.btnBack)
	private Button btnBack;
	
	@InjectView(R.id.title)
	private TextView title;
	
	@InjectView(R.id.listView)
	private ListView listView;
	
	private BaseAdapter listViewAdapter;
	
	private ProgressDialog progressDlg;

	private PreferenceModel preferenceModel;
	
	/**
	 * Null until the first successful load, and getCount treats null as zero rows. It is only
	 * reassigned on the UI thread, so the adapter never sees a list while it is still being built.
	 */
	private List<Recommend> recommends;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.recommends_view, R.layout.recommends_view);
		
		preferenceModel = new PreferenceModel(this);
		
		showCaller = getIntent().getBooleanExtra(PARAM_SHOW_CALLER, true);
		
		if (!showCaller) {
			title.setText("已推荐司机");
		}
		
		progressDlg = new ProgressDialog(this);
		progressDlg.setCancelable(false);
		progressDlg.setCanceledOnTouchOutside(false);
		progressDlg.setTitle("请稍候...");
		
		final LoginUser user = getLoginedUser();
		
		final TreeMap<String, String> params = new TreeMap<String, String>();
		// The server receives the literal strings "true" or "false".
		params.put("recommendCaller", showCaller ? "true" : "false");
		params.put("driverId", getLoginedUser().getSocketLoginInfo().getDriverId());
		
		progressDlg.show();
		
		new Thread() {
			public void run() {
				String loginServerWebUrl;
				try {
					// The URL is looked up again for this plate on each open. If that fails, the
					// early return happens before the try/finally, so this branch dismisses the
					// dialog itself.
					loginServerWebUrl = preferenceModel.getLoginServerWebUrlNotCached(user.getPlateNumber());
				} catch (ItemNotExistsException e) {
					log.error("", e);
					displayToast(e.getMessage());
					hideProgressDlg();
					return;
				}
				
				String result = null;
				
				try {
					try {
						// An IOException is only logged, which leaves result null. The
						// empty-result branch below then shows the busy toast.
						result = HttpUtils.requestURLPost(loginServerWebUrl +
								"/viewRecommend.htm", params, null, 8000, 8000);
					} catch (IOException e) {
						log.error("", e);
					}
					
					log.debug("result：" + result);
					
					if (!StringUtils.isEmpty(result)) {
						try {
							final List<Recommend> list = new ArrayList<Recommend>();
							JSONArray obj = new JSONArray(result);
							for (int i = 0; i < obj.length(); i++) {
								JSONObject o = obj.getJSONObject(i);
								Recommend r = new Recommend();
								r.setId(o.getInt("id"));
								r.setCreationTimeStrReadable(o.getString("creationTimeStrReadable"));
								r.setPhone(o.getString("phone"));
								// "state" is optional. When it is missing, setState is not called,
								// so the state-based highlight in getView does not apply to this
								// row.
								if (o.has("state")) {
									r.setState(RecommendStateEnum.valueOf(o.getInt("state")));
								}
								r.setStateStr(o.getString("stateStr"));
								list.add(r);
							}
							
							// The list is parsed off the UI thread and only published here,
							// because the adapter must be notified on the UI thread.
							runOnUiThread(new Runnable() {
								public void run() {
									recommends = list;
									listViewAdapter.notifyDataSetChanged();
								}
							});
							
						} catch (JSONException e) {
							displayToast("服务器忙，请稍候再试");
							log.error("", e);
						}
					} else {
						displayToast("服务器忙，请稍候再试");
					}
				} finally {
					// Runs after success, an empty response or a JSON error, so the dialog never
					// stays up once the request ends.
					hideProgressDlg();
				}
			}
		}.start();

		listViewAdapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return recommends == null ? 0 : recommends.size();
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
			public View getView(int position, View convertView, ViewGroup parent) {
				
				// A recycled row keeps its inflated layout, so inflation only happens when the
				// list has no view to reuse.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.list_item_recommend, null);
				}
				
				TextView t1 = (TextView)convertView.findViewById(R.id.t1);
				TextView t2 = (TextView)convertView.findViewById(R.id.t2);
				TextView t3 = (TextView)convertView.findViewById(R.id.t3);
				
				View layout = convertView.findViewById(R.id.layout);
				Recommend r = recommends.get(position);
				t1.setText(r.getCreationTimeStrReadable());
				t2.setText(r.getPhone());
				t3.setText(r.getStateStr());
				
				// Row backgrounds alternate: position 0 is white, 1 is light cyan, 2 is white
				// again.
				if (position % 2 == 0) {
					layout.setBackgroundColor(getResources().getColor(R.color.color_white));
				} else {
					layout.setBackgroundColor(getResources().getColor(R.color.color_cyan_light));
				}
				
				// Only these two states are drawn in orange. Every other row is set back to black,
				// because a recycled view would otherwise keep the orange from an earlier row.
				if (r.getState() == RecommendStateEnum.MONEY_SENDED ||
						r.getState() == RecommendStateEnum.RECOMMEND_SUCCESS) {
					t3.setTextColor(getResources().getColor(R.color.color_orange1));
				} else {
					t3.setTextColor(getResources().getColor(R.color.color_black));
				}
				
				return convertView;
			}
		};
		
		// Wraps the plain adapter so rows animate in from the bottom; the wrapper is what the
		// ListView actually receives.
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(listViewAdapter);
		swingBottomInAnimationAdapter.setListView(listView);
		listView.setAdapter(swingBottomInAnimationAdapter);
		listView.setDividerHeight(0);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Posts to the UI thread, so the worker thread can call it.
	 */
	private void hideProgressDlg() {
		runOnUiThread(new Runnable() {
			public void run() {
				progressDlg.dismiss();
			}
		});
	}
	
	/**
	 * Posted to the UI thread, because the worker thread calls it too.
	 */
	private void displayToast(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				ToastUtils.displayTextShort(getApplicationContext(), msg);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so a dialog still showing when the activity closes mid-request is not
		// left attached to a destroyed window.
		progressDlg.dismiss();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// The screen closes itself when the system reports low memory.
		finish();
	}

}
