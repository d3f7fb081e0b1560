/*
 * Shows the driver's online time. It looks up the login server URL for the logged-in user's plate
 * number, then posts the driver id from a background thread. The "onlineTimeStr" field of the JSON
 * reply is written into textView on the UI thread. A missing URL, a failed request or a bad reply
 * puts a fixed failure message in textView through notifyDisplayText. The back button, low memory
 * and any other finish all close with the same slide-out animation.
 */
package net.quatenex.taxiclient2;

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

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineTimeActivity extends BaseActivity{
	@InjectView(R.id.btnBack)
	private Button btnBack;
	@InjectView(R.id.textView)
	private TextView textView;
	
	private PreferenceModel preferenceModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      
        setContentView(R.layout.online_time,R.layout.online_time);
        preferenceModel=new PreferenceModel(this);
        
        String temp;
		try {
			// The uncached lookup throws ItemNotExistsException when no URL is stored for this
			// plate number; onCreate then shows the failure message and returns before the fetch
			// thread is created.
			temp = preferenceModel.getLoginServerWebUrlNotCached(getLoginedUser().getPlateNumber());
		} catch (ItemNotExistsException e1) {
			notifyDisplayText("获取在线时长失败");
			return;
		}
		// Copied into a final local so the anonymous thread below can capture it.
		final String loginServerWebUrl=temp;
		
		Thread fetchThread=new Thread(){
			@Override
			public void run() {
				String result=null;
				try {
					Map<String,String> paramsMap=new HashMap<String, String>();
					paramsMap.put("driverId", getLoginedUser().getSocketLoginInfo().getDriverId());
					// The driver id is the only form parameter; both timeouts passed here are
					// 12000 ms.
					result = HttpUtils.requestURLPost(loginServerWebUrl+"/fetchOnlineTimeTc.htm",  paramsMap, null, 12000, 12000);
				} catch (IOException e) {
					log.error("失败:" + e.getMessage());
					notifyDisplayText("获取在线时长失败");
					return;
				}
				
				// Checked after the blocking request returns, so an interrupted thread drops the
				// reply without logging or touching the UI.
				if (Thread.currentThread().isInterrupted())return;
				
				log.debug("result:" + result);
				
				// An empty or null reply is only logged; textView keeps whatever it showed before.
				if(StringUtils.isEmpty(result)){
					log.error("发生错误");
				}else{
					try {
						final String onlineTimeStr=new JSONObject(result).getString("onlineTimeStr");
						//在界面线程更新
						runOnUiThread(new Runnable() {
							public void run() {
								// The posted runnable can run after the user has left, so the text
								// is only set while the activity is not finishing.
								if(!isFinishing()){
									textView.setText(onlineTimeStr);
								}
							}
						}
						);
					} catch (JSONException e) {
						log.error("",e);
						notifyDisplayText("获取在线时长失败");
						return;
					}
				}
			}
		};
		fetchThread.start();
        
        btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
        });
    }
    
    /**
     * Posts to the UI thread so both onCreate and the fetch thread can call it.
     */
    private void notifyDisplayText(String msg){
    	final String fMsg=msg;
    	runOnUiThread(new Runnable() {
			public void run() {
				textView.setText(fMsg);
			}
    	});
    }

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		finish();
	}
    
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.right_in_middle, R.anim.right_out);
	}
}
