/*
 * Second registration step: sends the typed verification code with the phone number from the
 * incoming RegisterDto to the server on a worker thread. If the server accepts it, the code is
 * stored in the DTO, which is then passed to RegisterFinalActivity under the same "register.dto"
 * key. A dial view starts a phone call through ContextUtils.makeCall.
 */
package net.quatenex.taxiclient2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.taxiclient2.common.InjectView;
import net.quatenex.taxiclient2.dto.RegisterDto;
import net.quatenex.taxiclient2.exception.ItemNotExistsException;
import net.quatenex.taxiclient2.model.PreferenceModel;
import net.quatenex.taxiclient2.util.AlertDialogUtils;
import net.quatenex.taxiclient2.util.ContextUtils;
import net.quatenex.taxiclient2.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterVerifyCodeActivity extends BaseActivity {

	@InjectView(R.id.verifyCode)
	private EditText verifyCode;
	@InjectView(R.id.btnRegister)
	private Button btnRegister;
	@InjectView(R.id.dial)
	private View dial;
	
	private ProgressDialog loginProgressDialog;
	private Toast toast;
	
	private RegisterDto registerDto;
	
	private PreferenceModel preferenceModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.register_verifycode, R.layout.register_verifycode);
		toast = Toast.makeText(RegisterVerifyCodeActivity.this, "", Toast.LENGTH_SHORT);
		
		registerDto = (RegisterDto) getIntent().getSerializableExtra("register.dto");
		preferenceModel = new PreferenceModel(RegisterVerifyCodeActivity.this);
		loginProgressDialog = new ProgressDialog(RegisterVerifyCodeActivity.this);
		// Not cancelable, so only hideLoginProgressDialog closes it after the request ends.
		loginProgressDialog.setCancelable(false);
		
		btnRegister.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!ContextUtils.hasNetwork(RegisterVerifyCodeActivity.this)) {
					displayToast("没有网络连接");
				} else {
					final String verifyCodeText = verifyCode.getText().toString();
					// An empty code is reported with an alert rather than a toast and never
					// reaches the server.
					if(StringUtils.isEmpty(verifyCodeText)) {
						displayAlert("提示", "请输入验证码");
					} else {
						loginProgressDialog.setTitle("请稍候");
						loginProgressDialog.show();
						
						// Each exit path of this worker dismisses the progress dialog before
						// returning.
						Thread registerThread = new Thread() {
							@Override
							public void run() {
								final String loginServerWebUrl;
								try {
									// The server URL depends on the plate number carried in the
									// DTO from the previous step.
									loginServerWebUrl = preferenceModel.getLoginServerWebUrlNotCached(registerDto.getPlateNumber());
								} catch(ItemNotExistsException e) {
									//车牌号不存在
									hideLoginProgressDialog();
									displayAlert("注册失败", e.getMessage());
									return;
								}
								
								final String result;
								try {
									final Map<String, String> paramsMap = new HashMap<String, String>();
									paramsMap.put("phoneNumber", registerDto.getPhoneNumber());
									paramsMap.put("verifyCode", verifyCodeText);
									// Both timeouts are 6000 ms, so a slow server fails here
									// quickly with the connection alert.
									result = HttpUtils.requestURLPost(loginServerWebUrl + "/verifyVerifyCode.htm", paramsMap, "utf8", 6*1000, 6*1000);
								} catch (IOException e) {
									log.error("注册失败:" + e.getMessage());
									hideLoginProgressDialog();
									displayAlert("提示", "连接服务器失败");
									return;
								}
								// An interrupted thread only closes the dialog and shows no alert.
								if(Thread.currentThread().isInterrupted()) {
									hideLoginProgressDialog();
									return;
								} else {
									log.debug("result:" + result);
									if(StringUtils.isEmpty(result)) {
										hideLoginProgressDialog();
										displayAlert("提示", "连接服务器失败");
										log.error("注册时发生错误");
									} else {
										try {
											JSONObject obj = new JSONObject(result);
											// Any value other than exactly "yes" shows the fixed
											// wrong-code message. The server's "error" field is
											// not read in this step.
											final boolean isSuccess = "yes".equals(obj.getString("isSuccess"));
											if(!isSuccess) {
												hideLoginProgressDialog();
												displayAlert("校验失败", "验证码错误");
											} else {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														hideLoginProgressDialog();
														Intent intent = new Intent();
														intent.setClass(RegisterVerifyCodeActivity.this, RegisterFinalActivity.class);
														// The code is saved into the DTO only after the
														// server accepts it, so RegisterFinalActivity posts
														// a code that has already been checked.
														registerDto.setVerifyCode(verifyCodeText);
														intent.putExtra("register.dto", registerDto);
														startActivity(intent);
														// Finishing removes this screen, so pressing back
														// from the final step does not return here.
														finish();
													}
												});
											}
										} catch (JSONException e) {
											log.error("", e);
											hideLoginProgressDialog();
											displayAlert("错误", "服务器异常");
										}
									}
								}
							}
						};
						registerThread.start();
					}
				}
			}
		});
		dial.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ContextUtils.makeCall("4005550100", RegisterVerifyCodeActivity.this);
			}
		});
	}
	
	/**
	 * Runs the alert on the UI thread so the worker thread can call it.
	 */
	private void displayAlert(final String title, final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialogUtils.displayAlert(RegisterVerifyCodeActivity.this, title, msg, "确定");
			}
		});
	}
	
	private void hideLoginProgressDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				loginProgressDialog.dismiss();
			}
		});
	}
	
	/**
	 * Reuses the single Toast created in onCreate.
	 */
	private void displayToast(String message) {
		toast.setText(message);
		toast.show();
	}
}
