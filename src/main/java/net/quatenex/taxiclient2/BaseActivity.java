/*
 * Common base for the app's activities. onCreate hides the title, lets the window show over the
 * lock screen and registers the activity with ActivityManager, and onDestroy unregisters it.
 * onPause and onResume report to the analytics agent. setContentView(int, int) inflates the layout
 * and then fills every field marked with InjectView, so subclasses must call it after
 * super.onCreate and before using those fields. It also offers helpers for the logged-in user,
 * transition animations, remote error reports, exiting the app and returning to login.
 */
package net.quatenex.taxiclient2;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.taxiclient2.common.InjectView;
import net.quatenex.taxiclient2.entity.LoginUser;
import net.quatenex.taxiclient2.exception.ItemNotExistsException;
import net.quatenex.taxiclient2.model.PreferenceModel;
import net.quatenex.taxiclient2.socket.TaxiClient;
import net.quatenex.taxiclient2.util.ActivityManager;
import net.quatenex.taxiclient2.util.ContextUtils;
import net.quatenex.taxiclient2.util.HttpUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseActivity extends Activity {
	protected final static Logger log = LoggerFactory.getLogger("taxiclient");
	
	/**
	 * Not assigned here; exitApplication only cancels notifications when a subclass has set it.
	 */
	protected NotificationManager notificationMgr;	// 消息经理，负责通知消息的管理
	
	/**
	 * 获取当前已经登录的用户
	 */
	public LoginUser getLoginedUser(){
		// The user is held by TaxiApplication, so every activity sees the same value.
		return ((TaxiApplication)getApplication()).getLoginedUser();
	}
	
	public void setLoginedUser(LoginUser u){
		((TaxiApplication)getApplication()).setLoginedUser(u);
	}
	
	/**
	 * Resolves the server URL from preferences, falling back to an uncached lookup with a fixed
	 * key. Builds a report of the system version, app version, phone model, selected phone and
	 * network type, followed by msg. Posts it on a new thread with 6 second connect and read
	 * timeouts, and an IOException is only logged.
	 */
	protected void logToRemote(String msg){
		String url=null;
		try{
			url=new PreferenceModel(this).getLoginServerWebUrl();
		}catch(ItemNotExistsException e){
			Log.e("taxiclient", "", e);
			try{
				url=new PreferenceModel(this).getLoginServerWebUrlNotCached("浙AT0001");
			}catch(ItemNotExistsException e1){
			}
		}
		// Copied into a final local so the anonymous thread can read it.
		final String loginServerWebUrl=url;
		
		final StringBuilder builder=new StringBuilder();
		builder.append("sdkV["+ContextUtils.getSystemVersion()+","+ContextUtils.getSystemVersionString()+"]");
		builder.append("appV["+ContextUtils.getVersionCodeInManifest(getApplicationContext())+","+ContextUtils.getVersionName(getApplicationContext())+"]");
		builder.append("phoneM["+ContextUtils.getPhoneModel()+"]");
		builder.append("phone["+new PreferenceModel(this).getSelectedPhone()+"]");
		builder.append("networkType:"+ContextUtils.getNetworkTypeString(this));
		builder.append(msg);
		
		new Thread(){
			@Override
			public void run() {
				Map<String, String> paramsMap=new HashMap<String, String>();
				paramsMap.put("error", builder.toString());
				
				try{
					HttpUtils.requestURLPost(loginServerWebUrl+"/taxiErrorLog.htm", paramsMap, "utf8", 
							// 设置6s超时
							6000, 6000);
				}catch(IOException e){
					Log.e("taxiclient", "", e);
				}
			};
		}.start();
	}
	
	/**
	 * 启用左进动画
	 */
	protected void animateLeftIn(){
		overridePendingTransition(R.anim.left_in, R.anim.left_out_middle);
	}
	
	/**
	 * 启用右出动画
	 */
	protected void animateRightOut(){
		overridePendingTransition(R.anim.right_in_middle, R.anim.right_out);
	}
	
	/**
	 * 启用上进动画
	 */
	protected void animateUpIn(){
		overridePendingTransition(R.anim.up_in, R.anim.up_out_middle);
	}
	
	/**
	 * 启用下出动画
	 */
	protected void animateDownOut(){
		overridePendingTransition(R.anim.down_in_middle, R.anim.down_out);
	}
	
	/**
	 * 初始化工作，由子类负责调用
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before any content is set, which holds because
		// subclasses set their layout after calling super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);				//设置无title
		// 锁屏时显示并解除键盘锁
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED); 
		
		ActivityManager.addActivity(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ActivityManager.removeActivity(this);
	}
	
	/**
	 * 设置竖屏和横屏的layout ID，目前只使用竖屏layout
	 * @param layoutResID
	 * @param portLayoutResID
	 */
	public void setContentView(int layoutResID, int portLayoutResID) {
		// Only the second, portrait layout is inflated; layoutResID is ignored.
		super.setContentView(portLayoutResID);
		
		// Injection has to follow inflation, or findViewById would find no views.
		injectViews();
	}

	private void injectViews(){
		Class<?> clazz=this.getClass();
		// getDeclaredFields covers only the concrete subclass, so annotated fields declared in an
		// intermediate base class are not filled.
		Field[] fields=clazz.getDeclaredFields();
		for(Field field : fields){
			InjectView injectView=field.getAnnotation(InjectView.class);
			if(injectView!=null){
				field.setAccessible(true);
				try{
					// An id missing from the layout leaves the field null instead of failing here.
					field.set(this, findViewById(injectView.value()));
				}catch(IllegalAccessException e){
					log.error("", e);
				}catch(Exception e){
					log.error("field:"+field.getName(), e);
					throw new RuntimeException(e);
				}
			}
		}
	}
	
	/**
	 * 退出应用程序
	 */
	protected void exitApplication(){
		// Finishes every registered activity, shuts down the TaxiClient instance, restarts the
		// package, cancels notifications, destroys the map manager and then ends the process.
		ActivityManager.finishAllActivities(this);
		
		TaxiClient.getInstance().finish();
		
		android.app.ActivityManager am = (android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		log.debug(getPackageName());
		am.restartPackage(getPackageName());
		
		if(notificationMgr!=null){
			notificationMgr.cancelAll();
		}
		
		((TaxiApplication)getApplication()).destroyBMapManager();
		
		System.exit(0);
	}
	
	protected void goToLoginActivity(){
		Intent intent = new Intent();
		intent.setClass(this, FreedomLoginActivity.class);

		startActivity(intent);
		
		// Finishes this activity so the back button does not return to it from the login screen.
		finish();
	}
}
