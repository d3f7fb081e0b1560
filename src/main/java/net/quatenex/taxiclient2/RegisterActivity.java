/*
 * Collects a plate number and a phone number, checks their format and asks the server to send an
 * SMS verification code. On success it opens RegisterVerifyCodeActivity with both values in a
 * RegisterDto and closes itself. Validation and toasts run on the UI thread. The request runs on a
 * new thread that posts each UI change back through the runOnUiThread helpers.
 */
package net.quatenex.taxiclient2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.quatenex.taxiclient2.common.InjectView;
import net.quatenex.taxiclient2.dto.RegisterDto;
import net.quatenex.taxiclient2.exception.ItemNotExistsException;
import net.quatenex.taxiclient2.model.PreferenceModel;
import net.quatenex.taxiclient2.util.AlertDialogUtils;
import net.quatenex.taxiclient2.util.ContextUtils;
import net.quatenex.taxiclient2.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	public static final String PARAM_REGISTER_DTO = "register.dto";
	
	@InjectView(R.id.btnGetCode)
	private Button btnGetCode;

	/**
	 * A single Toast is reused, so a new message replaces the one showing instead of queueing
	 * behind it.
	 */
	private Toast toast;
	
	private ProgressDialog loginProgressDialog;
	
	@InjectView(R.id.plateNumber)
	private EditText plateNumber;
	
	@InjectView(R.id.phoneNumber)
	private EditText phoneNumber;
	
	private PreferenceModel preferenceModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Resizes the layout when the keyboard opens, so the input fields and button stay visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		setContentView(R.layout.register, R.layout.register);
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		
		preferenceModel = new PreferenceModel(this);
		
		loginProgressDialog = new ProgressDialog(this);
		// The dialog can't be dismissed by the user while the request is running.
		loginProgressDialog.setCancelable(false);
		
		btnGetCode.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View paramView) {
				if (!ContextUtils.hasNetwork(RegisterActivity.this)) {
					displayToast("没有网络连接");
					return;
				}
				
				final String phone = phoneNumber.getText().toString();
				// Upper-cased before validation and sending, so a lowercase plate entered by the
				// user is checked and sent in capitals.
				final String plateNumberText = RegisterActivity.this.plateNumber.getText().toString().toUpperCase(Locale.CHINA);
				
				// Checks run in this order and only the first failure is shown. The plate needs at
				// least 7 characters. The phone must pass isNumber and be exactly 11 characters:
				// "13800138000" passes, while the 10-character "1380013800" fails.
				if (StringUtils.isEmpty(plateNumberText)) {
					displayToast("请输入车牌号");
				} else if (plateNumberText.length() < 7) {
					displayToast("车牌号格式不正确");
				} else if (StringUtils.isEmpty(phone)) {
					displayToast("请输入手机号");
				} else if (!NumberUtils.isNumber(phone) || phone.length() != 11) {
					displayToast("手机号格式不正确");
				} else {
					loginProgressDialog.setTitle("请稍候");
					loginProgressDialog.show();
					new Thread() {
						public void run() {
							String loginServerWebUrl;
							try {
								loginServerWebUrl = preferenceModel.getLoginServerWebUrlNotCached(plateNumberText);
							} catch (ItemNotExistsException e2) {
								hideLoginProgressDialog();
								displayAlert("提示", e2.getMessage());
								return;
							}
							
							String result = null;
							try {
								Map<String,String> paramsMap=new HashMap<String, String>();
								paramsMap.put("phoneNumber", phone);
								paramsMap.put("plateNumber",plateNumberText);
								// Sends the form as utf8 with two timeouts, 20000 and 12000 ms.
								result = HttpUtils.requestURLPost(loginServerWebUrl + "/sendVerifyCode.htm", paramsMap, "utf8", 20000, 12000);
							} catch (IOException e) {
								// After the alert, result is still null, so the empty branch below
								// dismisses the dialog.
								log.error("获取验证码失败:" + e.getMessage());
								displayAlert("提示", "获取短信验证码失败");
							}
							if (StringUtils.isEmpty(result)) {
								hideLoginProgressDialog();
								log.error("注册时发生错误");
							} else {
								try {
									JSONObject obj = new JSONObject(result);
									
									// Success only when isSuccess is the exact string "yes". Any
									// other value shows the server's "error" field instead.
									boolean isSuccess = "yes".equals(obj.getString("isSuccess"));
									if (!isSuccess) {									
										String error = obj.getString("error");
										hideLoginProgressDialog();
										displayAlert("获取短信验证码失败", error);
									} else {
										// The intent is built and started on the UI thread.
										// finish() removes this screen, so Back from the verify
										// step does not return here.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												hideLoginProgressDialog();
												Intent intent = new Intent(RegisterActivity.this, RegisterVerifyCodeActivity.class);
												RegisterDto dto = new RegisterDto();
												dto.setPlateNumber(plateNumberText);
												dto.setPhoneNumber(phone);
												intent.putExtra(PARAM_REGISTER_DTO, dto);
												startActivity(intent);
												finish();
											}
										});
									}
								} catch (JSONException e) {
									// Malformed JSON or a missing field ends here with a generic
									// server-error alert.
									log.error("", e);
									hideLoginProgressDialog();
									displayAlert("错误", "服务器异常");
								}
							}
						}
					}.start();
				}
				
			}
		});
	}
	
	/**
	 * Posted to the UI thread, because the worker thread shows alerts.
	 */
	private void displayAlert(final String title, final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialogUtils.displayAlert(RegisterActivity.this, 
						title, msg, "确定");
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
	 * Not posted to the UI thread. It is only called from the click handler, which already runs
	 * there.
	 */
	private void displayToast(String message) {
		toast.setText(message);
		toast.show();
	}
	
}
