/*
 * Sends a phone number to the server as a driver recommendation and opens a viewer for past
 * recommendations. The confirm button checks that the field is not empty and builds the parameters
 * with recommendCaller set to "false". It then shows the progress dialog and starts a worker
 * thread. The worker resolves the server URL from preferences, POSTs to /recommend.htm and shows
 * the server's message as a toast, clearing the field on success. Every path through the worker
 * ends with hideProgressDlg.
 */
package net.quatenex.taxiclient2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.util.TreeMap;

import net.quatenex.taxiclient2.common.InjectView;
import net.quatenex.taxiclient2.entity.LoginUser;
import net.quatenex.taxiclient2.exception.ItemNotExistsException;
import net.quatenex.taxiclient2.model.PreferenceModel;
import net.quatenex.taxiclient2.util.HttpUtils;
import net.quatenex.taxiclient2.util.ToastUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendDriverActivity extends BaseActivity {
	@InjectView(R.id.label) private TextView label;
	@InjectView(R.id.btnView) private Button btnView;
	@InjectView(R.id.btnConfirm) private Button btnConfirm;
	@InjectView(R.id.phone) private EditText phone;
	@InjectView(R.id.btnBack) private Button btnBack;
	
	private PreferenceModel preferenceModel;
	private ProgressDialog progressDlg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_driver, R.layout.recommend_driver);
		preferenceModel = new PreferenceModel(this);
		progressDlg = new ProgressDialog(this);
		progressDlg.setCancelable(false);
		progressDlg.setCanceledOnTouchOutside(false);
		progressDlg.setTitle("请稍候...");
		// Captured once at creation; the URL lookup uses this user's plate number, while the
		// driver id is read again on each click.
		final LoginUser user = getLoginedUser();
		
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneT = phone.getText().toString();
				// A blank field only shows a toast; nothing is sent and the dialog stays hidden.
				if (StringUtils.isEmpty(phoneT)) {
					displayToast("手机号不能为空");
				} else {
					final TreeMap<String, String> params = new TreeMap<String, String>();
					// The same endpoint serves both screens, and "false" here selects a driver
					// recommendation.
					params.put("recommendCaller", "false");
					params.put("driverId", getLoginedUser().getSocketLoginInfo().getDriverId());
					params.put("phone", phoneT);
					
					// The non-cancelable dialog is shown on the UI thread before the worker starts
					// and stays up until the worker dismisses it.
					progressDlg.show();
					new Thread() {
						@Override
						public void run() {
							String loginServerWebUrl = null;
							String result = null;
							try {
								loginServerWebUrl = preferenceModel.getLoginServerWebUrlNotCached(user.getPlateNumber());
							} catch (ItemNotExistsException e2) {
								log.error("", e2);
								displayToast(e2.getMessage());
								hideProgressDlg();
								return;
							}
							
							try {
								try {
									// An IOException is only logged and result stays null, so the
									// server-busy toast below covers network failures.
									result = HttpUtils.requestURLPost(loginServerWebUrl + "/recommend.htm", params, null, 8000, 8000);
								} catch (IOException e1) {
									log.error("", e1);
								}
								
								log.debug("result：" + result);
								if (!StringUtils.isEmpty(result)) {
									try {
										JSONObject obj = new JSONObject(result);
										boolean isSuccess = obj.getBoolean("isSuccess");
										final String message = obj.getString("message");
										
										// On success, the toast and the field clearing are posted
										// together to the UI thread, because setText has to run
										// there.
										if (isSuccess) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													displayToast(message);
													phone.setText("");
												}
											});
										} else {
											displayToast(message);
										}
									} catch (JSONException e) {
										// A reply that is not JSON, or that lacks isSuccess or
										// message, produces the generic failure toast.
										displayToast("设置失败");
										log.error("", e);
									}
								} else {
									displayToast("服务器忙，请重试");
								}
							} finally {
								hideProgressDlg();
							}
						}
					}.start();
				}
			}
		});
		btnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RecommendDriverActivity.this, RecommendsViewActivity.class);
				// This screen passes false for this extra; RecommendCallerActivity passes true for
				// the same key.
				intent.putExtra("param.show.caller", false);
				startActivity(intent);
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void hideProgressDlg() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDlg.dismiss();
			}
		});
	}
	
	/**
	 * Posts a short toast to the UI thread, so the worker can call it directly.
	 */
	private void displayToast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.displayTextShort(RecommendDriverActivity.this.getApplicationContext(), msg);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses the dialog so it does not outlive the activity while a worker may still be
		// running.
		progressDlg.dismiss();
		super.onDestroy();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// The screen closes itself when the system reports low memory.
		finish();
	}
	
	@Override
	public void finish() {
		// Every exit plays the right-in and right-out transition.
		super.finish();
		overridePendingTransition(R.anim.right_in_middle, R.anim.right_out);
	}
}
