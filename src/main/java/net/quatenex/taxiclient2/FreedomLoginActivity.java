/*
 * Signs a driver in to a taxi server by plate number, phone and password, then opens the map
 * screen. The login button runs checks on the typed values, then calls the login request on a
 * worker thread and reads its JSON reply. A "needAddUser" reply shows a verification-code panel,
 * and verify() completes that step. Both paths end in loginByPhone(), which waits until the
 * background service and any open map activity have stopped, then stores the logged-in user,
 * starts BaiduMapActivity and closes this screen. The server address, port, taxi id and token go
 * into fields during login() and verify() reads them later, so verify() only works after a login
 * reply.
 */
package net.quatenex.taxiclient2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.quatenex.taxiclient2.adapter.BaseTextAdapter;
import net.quatenex.taxiclient2.common.InjectView;
import net.quatenex.taxiclient2.dto.RegisterDto;
import net.quatenex.taxiclient2.entity.LoginStateEnum;
import net.quatenex.taxiclient2.entity.LoginUser;
import net.quatenex.taxiclient2.entity.SocketLoginInfo;
import net.quatenex.taxiclient2.entity.Taxi;
import net.quatenex.taxiclient2.exception.ItemNotExistsException;
import net.quatenex.taxiclient2.helper.ApplicationConfigHelper;
import net.quatenex.taxiclient2.model.PreferenceModel;
import net.quatenex.taxiclient2.model.TaxiModel;
import net.quatenex.taxiclient2.util.AlertDialogUtils;
import net.quatenex.taxiclient2.util.ContextUtils;
import net.quatenex.taxiclient2.util.HttpUtils;
import net.quatenex.taxiclient2.util.SecurityUtils;
import net.quatenex.taxiclient2.util.StringUtils;
import net.quatenex.taxiclient2.util.TaxiClientHttpUtils;
import net.quatenex.taxiclient2.util.UpdateManager;
import net.quatenex.taxiclient2.view.SimpleAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class FreedomLoginActivity extends BaseActivity {
	
	/**
	 * One Toast is reused by displayToast(), so a new message replaces the one on screen instead
	 * of stacking up.
	 */
	private Toast toast;
	
	@InjectView(R.id.btnRegister)
	private View btnRegister;
	
	@InjectView(R.id.btnLogin)
	private Button btnLogin;
	
	@InjectView(R.id.btnForget)
	private TextView btnForget;
	
	@InjectView(R.id.plateNumber)
	private EditText plateNumber;
	
	@InjectView(R.id.phone)
	private EditText phone;
	
	@InjectView(R.id.password)
	private EditText password;
	
	@InjectView(R.id.rememberPassword)
	private CheckBox rememberPassword;
	
	/**
	 * One dialog is shared by login, verify and loginByPhone; the click handler checks isShowing()
	 * on it to block a second login while one runs.
	 */
	private ProgressDialog loginProgressDialog;
	
	private TaxiModel taxiModel;
	
	/**
	 * The next four fields are set on the UI thread from a login reply, then read by verify() and
	 * by the askLogin call in login().
	 */
	private String serverAddr;
	
	private int serverPort;
	
	private int taxiId;
	
	private String token;
	
	private PreferenceModel preferenceModel;
	
	@InjectView(R.id.verifyLayout)
	private View verifyLayout;
	
	@InjectView(R.id.verifyCode)
	private EditText verifyCode;
	
	@InjectView(R.id.btnConfirmVerify)
	private Button btnConfirmVerify;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		log.debug("FreedomLoginActivity create");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freedom_login, R.layout.freedom_login);
		
		UpdateManager updateManager = new UpdateManager(this,null);
		updateManager.checkUpdateInfo(false);
		
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		taxiModel = new TaxiModel(this);
		preferenceModel = new PreferenceModel(this);
		
		loginProgressDialog = new ProgressDialog(this);
		loginProgressDialog.setCancelable(false);
		
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!ContextUtils.hasNetwork(FreedomLoginActivity.this)){
					displayToast("没有网络连接");
				}else if(!loginProgressDialog.isShowing()){
					login();
				}
			}
		});
		
		btnForget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		
		btnRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FreedomLoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});
		btnForget.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FreedomLoginActivity.this, ForgetFirstActivity.class);
				// The typed plate number goes to the forgot-password screen inside a RegisterDto
				// under the "forget.dto" key.
				RegisterDto dto = new RegisterDto();
				dto.setPlateNumber(plateNumber.getText().toString());
				intent.putExtra("forget.dto", dto);
				startActivity(intent);
			}
		});
		
		// The plate number and password come from the first taxi in the list sorted by login time;
		// an empty list leaves both fields blank.
		List<Taxi> users = taxiModel.getAllTaxiOrderByLoginTime();
		if(!users.isEmpty()){
			Taxi u = users.get(0);
			plateNumber.setText(u.getPlateNumber());
			password.setText(u.getPassword());
		}
		
		btnConfirmVerify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String verifyCodeT = verifyCode.getText().toString();
				if(StringUtils.isEmpty(verifyCodeT)){
					displayToast("请输入验证码");
				}
				else{
					verify(verifyCodeT);
				}
				
			}
		});
		
		// The phone number comes from the preference that login() writes after each successful
		// reply.
		phone.setText(preferenceModel.getSelectedPhone());
	}
	
	/**
	 * Checks the form on the UI thread, then does the network call on a new thread; every UI
	 * change from that thread goes through runOnUiThread, displayAlert or hideLoginProgressDialog.
	 */
	private void login(){
		// The plate is upper-cased and written back into the field, so the saved and sent value
		// matches what the user sees.
		final String plateNumberT = plateNumber.getText().toString().toUpperCase(Locale.CHINA);
		plateNumber.setText(plateNumberT);
		final String passwordT = password.getText().toString();
		final String phoneT = phone.getText().toString();
		
		if(StringUtils.isEmpty(plateNumberT)){
			displayAlert("提示", "请输入车牌号");
		} else if(plateNumberT.length() != 7){
			displayAlert("提示", "车牌号格式不正确");
		} else if(StringUtils.isEmpty(phoneT)){
			displayAlert("提示", "请输入手机号");
		} else if(phoneT.length() != 11){
			displayAlert("提示", "手机号格式不正确");
		} else if(StringUtils.isEmpty(passwordT)){
			displayAlert("提示", "请输入密码");
		} else{
			loginProgressDialog.setTitle("正在登录,请稍候");
			loginProgressDialog.show();
			Thread loginThread = new Thread(){
				public void run() {
					
					final Taxi taxi = new Taxi();
					
					String result=null;
					
					// ItemNotExistsException shows the exception's own message, while IOException
					// shows a generic network message; both close the dialog and end the thread.
					try {
						result = TaxiClientHttpUtils.freedomLogin(FreedomLoginActivity.this, plateNumberT, phoneT, passwordT);
					} catch (ItemNotExistsException e) {
						hideLoginProgressDialog();
						displayAlert("登录失败",e.getMessage());
						return;
					} catch (IOException e) {
						hideLoginProgressDialog();
						displayAlert("登录失败","连接登录服务器失败，请检查网络");
						return;
					}
					
					if(Thread.currentThread().isInterrupted()){
						hideLoginProgressDialog();
					}
					else{
						log.debug("result:" + result);
						if(StringUtils.isEmpty(result)){
							hideLoginProgressDialog();
							log.error("登录时发生错误");
							displayAlert("登录失败","服务器异常");
						}
						else{
							try {
								JSONObject obj = new JSONObject(result);
								String resultSuc = obj.getString("isSuccess");
								// Only the exact value "no" counts as failure; any other value,
								// "needAddUser" included, takes the success path below.
								if(resultSuc.equals("no")){
									String error = obj.getString("error");
									hideLoginProgressDialog();
									displayAlert("登录失败",error);
								}
								else{
									
									preferenceModel.setSelectedPhone(phoneT);
									
									final int taxiId = obj.getInt("taxiId");
									taxi.setId(taxiId);
									taxi.setPlateNumber(plateNumberT);
									// The password is stored in the new Taxi record only when the
									// remember box is checked; otherwise that record has no
									// password.
									if(rememberPassword.isChecked())

										taxi.setPassword(passwordT);
									
									final String token = obj.getString("token");
									final String taxiServerId = obj.getString("taxiServerId");
									
									// An empty taxiServerId stops the login here, before it is
									// split into host and port.
									if(StringUtils.isEmpty(taxiServerId)) {
										hideLoginProgressDialog();
										displayAlert("登录失败","检索服务器失败");
										return;
									}
									
									// The value is expected as host:port, for example "srv:9000"
									// gives serverAddr "srv" and serverPort 9000; a value with no
									// colon has no second element and fails at strs1[1].
									final String[] strs1 = taxiServerId.split(":");
									
									// Runnables posted from one thread run in order on the UI
									// thread, so these fields are set before the askLogin runnable
									// posted later reads serverAddr and serverPort.
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											serverAddr = strs1[0];
											serverPort = Integer.valueOf(strs1[1]);
											FreedomLoginActivity.this.taxiId = taxiId;
											FreedomLoginActivity.this.token = token;
										}
									});
									
									// A new driver must first enter a code: the panel is shown and
									// the code field is cleared and focused, and the flow
									// continues in verify().
									if(resultSuc.equals("needAddUser")){
										hideLoginProgressDialog();
										runOnUiThread(new Runnable() {
											
											@Override
										public void run() {
												verifyCode.setText("");
												verifyCode.requestFocus();
												verifyLayout.setVisibility(View.VISIBLE);
										}
										});
									}
									else{
										// These three keys are read only on the full-success path;
										// a missing key throws JSONException and shows the server
										// error alert.
										final String referencePhone = obj.getString("referencePhone");
										final String name = obj.getString("name");
										final String driverId = obj.getString("driverId");
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												loginProgressDialog.setTitle("校验成功");
												// The local taxi table is updated on the UI thread:
												// an existing id gets its last-login time updated
												// and is passed the typed password, and an unknown
												// id is inserted from the Taxi built above.
												Taxi userExists = taxiModel.getTaxi(taxiId);
												if(userExists != null){
													taxiModel.modifyTaxiLastLoginTime(taxiId, passwordT);
												}else{
													taxiModel.addTaxi(taxi);
												}
											}
										});
										// This dismiss is queued after the title change above, and
										// askLogin below shows the dialog again with the next
										// title.
										hideLoginProgressDialog();
										
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												askLogin(driverId, phoneT, name, referencePhone, serverAddr, serverPort, taxiId, token);
											}
										});
										
									}
								}
							} catch (JSONException e) {
								log.error("",e);
								hideLoginProgressDialog();
								displayAlert("错误","服务器异常");
							}
						}
					}
				};
			};
			loginThread.start();
		}
	}
	
	/**
	 * Sends the plate, phone and entered code to the login server's addFreedomDriver.htm, then on
	 * a "yes" reply logs in with the server data that login() stored earlier.
	 */
	private void verify(final String verifyCodeT) {
		
		loginProgressDialog.setTitle("正在验证,请稍候");
		loginProgressDialog.show();
		Thread verifyThread = new Thread(){
			@Override
			public void run() {
				
				String loginServerUrl;
				try {
					// The login server URL is looked up by the plate now in the field; if none is
					// found, the thrown exception's message is shown.
					loginServerUrl = preferenceModel.getLoginServerWebUrlNotCached(plateNumber.getText().toString());
				} catch (ItemNotExistsException e) {
					hideLoginProgressDialog();
					displayAlert("错误", e.getMessage());
					return;
				}
				
				String result = null;
				
				try {
					
					Map<String,String> paramsMap = new HashMap<String, String>();
					paramsMap.put("plateNumber", plateNumber.getText().toString());
					paramsMap.put("phoneNumber", phone.getText().toString());
					paramsMap.put("verifyCode", verifyCodeT);
					
					result = HttpUtils.requestURLPost(loginServerUrl+"/addFreedomDriver.htm",paramsMap,null
							,12000,12000);
				} catch (IOException e) {
					log.error("错误:" + e.getMessage());
					hideLoginProgressDialog();
					displayAlert("错误","连接服务器失败,请检查网络");
					return;
				}
				
				if(Thread.currentThread().isInterrupted()){
					hideLoginProgressDialog();
				}
				else{
					log.debug("result:" + result);
					if(StringUtils.isEmpty(result)){
						hideLoginProgressDialog();
						log.error("连接服务器发生错误");
						displayAlert("错误","服务器异常");
					}
					else{
						try {
							JSONObject obj = new JSONObject(result);
							// Success here needs the exact value "yes", unlike login(), which only
							// rejects "no".
							boolean isSuccess = "yes".equals(obj.getString("isSuccess"));
							if(!isSuccess){
								String error = obj.getString("error");
								hideLoginProgressDialog();
								displayAlert("错误",error);
							}
							else{
								final String driverId = obj.getString("driverId");
								final String name = obj.getString("name");
								// The phone text is read on this worker thread before the UI
								// runnable, and it is the value passed on to askLogin.
								final String phoneT = phone.getText().toString();
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										hideLoginProgressDialog();
										verifyLayout.setVisibility(View.GONE);
										// No reference phone comes back from this request, so an
										// empty string is passed in its place.
										askLogin(driverId, phoneT, name, "", serverAddr, serverPort, taxiId, token);
									}
								});
								
							}
						} catch (JSONException e) {
							log.error("",e);
							hideLoginProgressDialog();
							displayAlert("错误","服务器异常");
						}
					}
				}
			};
		};
		verifyThread.start();
	}
	
	/**
	 * Always logs in as on duty by passing true.
	 */
	private void askLogin(String driverId,String phone,String name,String referencePhone,String serverAddr,
			int serverPort,int taxiId,String token){
		loginByPhone(driverId, phone, name, referencePhone, serverAddr, serverPort, taxiId, token,true);
	}
	
	/**
	 * Checks the phone and password again, then waits on a worker thread until the old service and
	 * map screen have stopped before it starts a new map session.
	 */
	private void loginByPhone(final String driverId,final String phone,final String name,final String referencePhone,final String serverAddress,
			final int serverPort,final int taxiId,final String token,final boolean isOnDuty){
		final String plateNumberT = plateNumber.getText().toString();
		final String passwordT = password.getText().toString();
		
		if(StringUtils.isEmpty(phone)){
			displayAlert("提示", "请输入手机号");
		} else if(phone.length() != 11){
			displayAlert("提示", "手机号格式不正确");
		} else if(StringUtils.isEmpty(passwordT)){
			displayAlert("提示", "请输入密码");
		} else{
			loginProgressDialog.setTitle("正在登录,请稍候");
			loginProgressDialog.show();
			Thread loginThread = new Thread(){
				public void run() {
					// isTaxiClientServiceRunning() stops the service whenever it finds it running,
					// so this loop checks every 300 ms until the service is gone; an interrupt
					// ends the thread with the dialog still showing.
					while(isTaxiClientServiceRunning()){
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							return;
						}
					}
					runOnUiThread(new Runnable(){
						public void run() {
							loginProgressDialog.setTitle("等待");
						}
					});
					// In the same way, each check finishes an open BaiduMapActivity, and polling
					// goes on every 200 ms until none is left.
					while(isBaiduMapActivityRunning()){
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							return;
						}
					}
					
					// "taxiServer" is a fixed value; the other arguments carry the login reply
					// data and the plate and password typed in the form.
					final SocketLoginInfo info = new SocketLoginInfo(phone, "taxiServer", serverAddress, 
							serverPort, driverId, taxiId, token,plateNumberT, name, referencePhone,passwordT);
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							LoginUser user = new LoginUser();
							user.setId(String.valueOf(info.getTaxiId()));
							user.setPhone(info.getDriverPhone());
							user.setPlateNumber(info.getPlateNumber());
							user.setUsername(info.getUsername());
							user.setReferencePhone(info.getReferencePhone());
							// isOnDuty picks ON_DUTY or OUT_DUTY; with askLogin as the only caller
							// it is always ON_DUTY.
							user.setState(isOnDuty ? LoginStateEnum.ON_DUTY : LoginStateEnum.OUT_DUTY);
							user.setSocketLoginInfo(info);
							setLoginedUser(user);
							
							loginProgressDialog.setTitle("初始化地图");
							
							log.debug("start BaiduMapActivity in FreedomLoginActivity");
							Intent mapIntent = new Intent(FreedomLoginActivity.this, BaiduMapActivity.class);
							startActivity(mapIntent);
							
							hideLoginProgressDialog();
							
							// This screen finishes after starting the map, so pressing back on the
							// map does not come back to the login form.
							finish();
						}
					});
				};
			};
			loginThread.start();
		}
	}
	
	/**
	 * Returns true and calls stopService when a started service with class name package +
	 * ".TaxiClientService" is found among at most 100 running services; callers poll until it
	 * returns false.
	 */
	private boolean isTaxiClientServiceRunning(){
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
		if(!serviceList.isEmpty()){
			for(int i=0; i<serviceList.size(); i++){
				ActivityManager.RunningServiceInfo s = serviceList.get(i);
				if(s.service.getClassName().equals(ContextUtils.getPackageName(this)+".TaxiClientService")
						&& s.started == true){
					isRunning = true;
					stopService(new Intent(FreedomLoginActivity.this, TaxiClientService.class));
					break;
				}
			}
		}
		
		return isRunning;
	}
	
	/**
	 * Finishes the first BaiduMapActivity found on the UI thread and returns true; the finish
	 * happens later, so the next poll may still see it.
	 */
	private boolean isBaiduMapActivityRunning(){
		boolean b = false;
		List<Activity> list = net.quatenex.taxiclient2.util.ActivityManager.getActivities(this);
		for(final Activity a : list){
			if(a instanceof BaiduMapActivity){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						a.finish();
					}
				});
				b = true;
				break;
			}
		}
		return b;
	}
	
	/**
	 * Posts the alert to the UI thread so worker threads can call it.
	 */
	private void displayAlert(final String title,final String msg){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AlertDialogUtils.displayAlert(FreedomLoginActivity.this, title, msg, "确定");
			}
		});
	}
	
	/**
	 * Posts the dismiss to the UI thread and skips it while the activity is finishing.
	 */
	private void hideLoginProgressDialog(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(!FreedomLoginActivity.this.isFinishing())
					loginProgressDialog.dismiss();
			}
		});
	}
	
	/**
	 * Returns the MD5 hash of the password from SecurityUtils.
	 */
	@SuppressWarnings("unused")
	private String encodePassword(String password){
		return SecurityUtils.encodeByMD5(password);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item 1, the test-server chooser, is added only in dev mode; item 2, "About", is always
		// added.
		if(ApplicationConfigHelper.isDevMode()) {
			menu.add(Menu.NONE, 1, 0, "选择测试环境");
		}
		menu.add(Menu.NONE, 2, 0, "关于");
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		
		switch (id) {
		case 1:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择测试模式").setCancelable(false);
			// The position of each label here matches a branch in the click handler below, so
			// reordering this list means changing those branches too.
			String[] list = {"alpha.example", "alpha.example,地图模拟移动", "内网", "内网映射外网", "develop","develop with accountweb localhost","develop for UserA","ts01.gamma.example","ts01.gamma.example,地图模拟移动"};
			List<String> areas = Arrays.asList(list);
			BaseAdapter adapter = new BaseTextAdapter(this,areas);
			builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					String loginServerWebUrl=null;
					boolean enableTestLocation = true;
					// Choices 0 and 7 turn test location off; every other choice leaves it on with
					// its own server URL.
					if(which == 0){
						enableTestLocation = false;
						loginServerWebUrl = "http://alpha.example:8081/account/taxiclient";
					}
					else if(which == 1){
						loginServerWebUrl = "http://alpha.example:8081/account/taxiclient";
					}
					else if(which == 2){
						loginServerWebUrl = "http://192.168.1.2:8081/account/taxiclient";
					}
					else if(which == 3){
						loginServerWebUrl = "http://beta.example:8081/account/taxiclient";
					}
					else if(which == 4){
						loginServerWebUrl = "http://192.168.1.2:8081/account/taxiclient";
					}
					else if(which == 5){
						loginServerWebUrl = "http://192.168.1.110:8080/taxiclient";
					}else if(which == 6){
						loginServerWebUrl = "http://192.168.1.124:8080/taxiclient";
					}else if(which == 7){
						enableTestLocation = false;
						loginServerWebUrl = "http://account.gamma.example/taxiclient";
					}else if(which == 8){
						loginServerWebUrl = "http://account.gamma.example/taxiclient";
					}
					
					// Both preferences are written on every pick, so a choice replaces the
					// previous server URL and test-location setting.
					preferenceModel.setTestLocationEnabled(enableTestLocation);
					preferenceModel.setLoginServerWebUrl(loginServerWebUrl);
				}
			}).show();
			break;
		case 2:
			// The About text is built from the app's version name, with "Beta" added in dev mode.
			SimpleAlertDialog dlg = new SimpleAlertDialog(this);
			dlg.setTitle("关于").setMessage(new StringBuilder()
					.append("欢迎使用易叫车\n版本号：").append(ContextUtils.getVersionName(this)).append(ApplicationConfigHelper.isDevMode() ? "Beta" : "")
					.append("\n本软件中的语音技术由北京捷通华声语音技术有限公司提供").toString());
			dlg.setButton1("关闭", null);
			dlg.show();
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Uses the shared toast, so it has to be called on the UI thread.
	 */
	private void displayToast(String message){
		toast.setText(message);
		toast.show();
	}

	/**
	 * Back first hides an open verification panel; only when the panel is hidden does it exit the
	 * application.
	 */
	@Override
	public void onBackPressed() {
		if(verifyLayout.getVisibility() == View.VISIBLE){
			verifyLayout.setVisibility(View.GONE);
		}
		else{
			exitApplication();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	
}
