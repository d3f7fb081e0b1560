/*
 * Shows the logged-in driver's statistics: online time, star level, score, and order and referral
 * counts for all time, this week and last week. onCreate shows a blocking progress dialog, looks
 * up the login server web URL for the driver's plate number, then starts a background thread that
 * POSTs the driver id to fetchDriverStatInfo.htm and parses the JSON reply. Parsed values are
 * captured as finals and written to the views through runOnUiThread. The thread calls
 * hideProgressDialog on every path out of it, and notifyDisplayText reports most failures. Buttons
 * open the rank list or online-time screens, or close this one.
 */
package net.quatenex.taxiclient2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.taxiclient2.common.InjectView;
import net.quatenex.taxiclient2.exception.ItemNotExistsException;
import net.quatenex.taxiclient2.model.PreferenceModel;
import net.quatenex.taxiclient2.util.HttpUtils;
import net.quatenex.taxiclient2.util.ToastUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends BaseActivity {
	@InjectView(R.id.btnBack)
	private Button btnBack;
	@InjectView(R.id.btnOnlineDetail)
	private Button btnOnlineDetail;
	
	@InjectView(R.id.btnRankList)
	private View btnRankList;
	
	@InjectView(R.id.todayOnlineTime)
	private TextView todayOnlineTime;
	@InjectView(R.id.weekOnlineTime)
	private TextView weekOnlineTime;
	@InjectView(R.id.starLevel)
	private TextView starLevel;
	@InjectView(R.id.score)
	private TextView score;
	
	@InjectView(R.id.scoreNextLevel)
	private TextView scoreNextLevel;
	
	@InjectView(R.id.orderCountTotal)
	private TextView orderCountTotal;
	@InjectView(R.id.recommendCallerCountTotal)
	private TextView recommendCallerCountTotal;
	@InjectView(R.id.recommendDriverCountTotal)
	private TextView recommendDriverCountTotal;
	
	@InjectView(R.id.orderCountThisWeek)
	private TextView orderCountThisWeek;
	@InjectView(R.id.orderGoodCountThisWeek)
	private TextView orderGoodCountThisWeek;
	@InjectView(R.id.recommendCallerCountThisWeek)
	private TextView recommendCallerCountThisWeek;
	@InjectView(R.id.recommendDriverCountThisWeek)
	private TextView recommendDriverCountThisWeek;
	
	@InjectView(R.id.orderCountLastWeek)
	private TextView orderCountLastWeek;
	@InjectView(R.id.orderGoodCountLastWeek)
	private TextView orderGoodCountLastWeek;
	@InjectView(R.id.recommendCallerCountLastWeek)
	private TextView recommendCallerCountLastWeek;
	@InjectView(R.id.recommendDriverCountLastWeek)
	private TextView recommendDriverCountLastWeek;
	
	/**
	 * Created and shown in onCreate, and dismissed only through hideProgressDialog, which the
	 * fetch thread may call.
	 */
	private ProgressDialog progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info, R.layout.my_info);
		
		btnRankList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyInfoActivity.this,RankListActivity.class);
				MyInfoActivity.this.startActivity(intent);
				MyInfoActivity.this.animateLeftIn();
			}
		});
		
		progress = new ProgressDialog(this);
		progress.setTitle("正在加载，请稍候...");
		// Not cancelable, so it stays up until hideProgressDialog runs on one of the fetch
		// outcomes.
		progress.setCancelable(false);
		progress.show();
		
		String temp;
		try {
			// Read on the UI thread before any request. If no URL is stored for the plate number,
			// a toast is shown, the dialog is dismissed and onCreate returns without starting the
			// fetch.
			temp = new PreferenceModel(this).getLoginServerWebUrlNotCached(getLoginedUser().getPlateNumber());
		} catch (ItemNotExistsException e1) {
			notifyDisplayText("获取在线时长失败");
			hideProgressDialog();
			return;
		}
		// Copied into a final local so the anonymous thread can capture it.
		final String loginServerWebUrl= temp;
		
		Thread fetchThread=new Thread(){
			@Override
			public void run() {
				String result;
				try {
					Map<String, String> paramsMap=new HashMap<String, String>();
					// The driver id from the socket login info is the only request parameter.
					paramsMap.put("driverId", getLoginedUser().getSocketLoginInfo().getDriverId());
					
					// A blocking HTTP call, which is why it runs on its own thread. Any
					// IOException ends the thread with a toast.
					result=HttpUtils.requestURLPost(loginServerWebUrl+"/fetchDriverStatInfo.htm", paramsMap,null, 12000, 12000);
				} catch (IOException e) {
					log.error("失败:"+e.getMessage());
					notifyDisplayText("获取信息失败");
					hideProgressDialog();
					return;
				}
				
				if(Thread.currentThread().isInterrupted()){
					hideProgressDialog();
					return;
				}
				
				log.debug("result:"+result);
				// An empty or null body is only logged and the dialog is dismissed, with no toast.
				if(StringUtils.isEmpty(result)){
					log.error("发生错误");
					hideProgressDialog();
					return;
				}
				
				try{
					final JSONObject obj=new JSONObject(result);
					
					// The server signals failure with isSuccess false and supplies its own error
					// text, which is shown unchanged. A missing key here or in any field below
					// throws JSONException, which is caught at the end.
					if( !obj.getBoolean("isSuccess")){
						String error=obj.getString("error");
						notifyDisplayText(error);
						hideProgressDialog();
						return;
					}
					
					final String todayOnlineTimeStr = obj.getString("todayOnlineTime");
					final String weekOnlineTimeStr = obj.getString("weekOnlineTime");
					final String starLevelStr = obj.getString("starLevel");
					final String scoreStr = obj.getString("score");
					final String scoreNextLevelStr = obj.getString("scoreNextLevel");
					
					final String orderCountTotalStr = obj.getString("orderCountTotal");
					// These two totals are read as ints and turned back into text with
					// String.valueOf. The rest are read with getString, which also returns numeric
					// JSON values as text.
					final int recommendCallerCountTotalStr = obj.getInt("recommendCallerCountTotal");
					final int recommendDriverCountTotalStr = obj.getInt("recommendDriverCountTotal");
					
					final String orderCountThisWeekStr = obj.getString("orderCountThisWeek");
					final String orderGoodCountThisWeekStr = obj.getString("orderGoodCountThisWeek");
					final String recommendCallerCountThisWeekStr = obj.getString("recommendCallerCountThisWeek");
					final String recommendDriverCountThisWeekStr = obj.getString("recommendDriverCountThisWeek");
					
					final String orderCountLastWeekStr = obj.getString("orderCountLastWeek");
					final String orderGoodCountLastWeekStr = obj.getString("orderGoodCountLastWeek");
					final String recommendCallerCountLastWeekStr = obj.getString("recommendCallerCountLastWeek");
					final String recommendDriverCountLastWeekStr = obj.getString("recommendDriverCountLastWeek");
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Drops the update if the activity is already closing, because the
							// reply can arrive after the user has left.
							if(isFinishing())
								return;
							
							todayOnlineTime.setText(todayOnlineTimeStr); 
							weekOnlineTime.setText(weekOnlineTimeStr);
							starLevel.setText(starLevelStr);
							
							// The raw text set above is replaced with stars when it contains the
							// star character and begins with a digit. For example, "3星" gives
							// substring(0, 1) = "3", so "★★★" is shown.
							if(starLevelStr.contains("星") && Character.isDigit(starLevelStr.charAt(0))){
								int starLevelInt=Integer.valueOf(starLevelStr.substring(0, 1));
								starLevel.setText(net.quatenex.taxiclient2.util.StringUtils.repeat("★", starLevelInt));
							}else if(starLevelStr.contains("钻")){
								//星级后面如果是"钻石"这种的就看看怎么处理？？？					
							}
							score.setText(scoreStr);
							scoreNextLevel.setText(scoreNextLevelStr);
							
							orderCountTotal.setText( orderCountTotalStr );
							recommendCallerCountTotal.setText( String.valueOf(recommendCallerCountTotalStr) );
							recommendDriverCountTotal.setText( String.valueOf(recommendDriverCountTotalStr) );
							
							orderCountThisWeek.setText( orderCountThisWeekStr );
							orderGoodCountThisWeek.setText( orderGoodCountThisWeekStr );
							recommendCallerCountThisWeek.setText( recommendCallerCountThisWeekStr );
							recommendDriverCountThisWeek.setText ( recommendDriverCountThisWeekStr  );
							
							orderCountLastWeek.setText( orderCountLastWeekStr );
							orderGoodCountLastWeek.setText( orderGoodCountLastWeekStr );
							recommendCallerCountLastWeek.setText( recommendCallerCountLastWeekStr );
							recommendDriverCountLastWeek.setText ( recommendDriverCountLastWeekStr  );
						}
					});
					
				}catch(JSONException e){
					log.error("",e);
					notifyDisplayText("获取信息失败");
				}finally{
					// Also runs on success, after the view update has been posted. Both go to the
					// UI thread in posting order, so the fields are filled before the dialog
					// closes.
					hideProgressDialog();
				}
			}
		};
		
		fetchThread.start();
		
		btnOnlineDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyInfoActivity.this,OnlineTimeActivity.class);
				MyInfoActivity.this.startActivity(intent);
				MyInfoActivity.this.animateLeftIn();
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				MyInfoActivity.this.finish();
			}
		});
	}
	
	/**
	 * Posts the dismissal to the UI thread so the fetch thread can call it. It is skipped once the
	 * activity is finishing.
	 */
	private void hideProgressDialog(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() { 
				if(isFinishing())
					return;
				progress.dismiss();
			}
		});
		
	}
	/**
	 * Shows a short toast from any thread by posting it to the UI thread.
	 */
	private void notifyDisplayText(final String msg){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ToastUtils.displayTextShort(MyInfoActivity.this, msg);
			}
		});
	}
	@Override
	public void finish() {
		// The exit animation runs after the activity is marked finished, and btnBack also closes
		// through this method.
		super.finish();
		animateRightOut();
	}
}
