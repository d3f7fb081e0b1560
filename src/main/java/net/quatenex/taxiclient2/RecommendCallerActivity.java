/*
 * Sends a phone number to the server as a caller recommendation and opens a viewer for past
 * recommendations. The confirm button checks that the field is not empty and builds the parameters
 * with recommendCaller set to "true". It then shows the progress dialog and starts a worker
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

public class RecommendCallerActivity extends BaseActivity {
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
		setContentView(R.layout.recommend_caller, R.layout.recommend_caller);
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
				// An empty field only shows a toast; no request is sent and the dialog is not
				// shown.
				if (StringUtils.isEmpty(phoneT)) {
					displayToast("手机号不能为空");
				} else {
					final TreeMap<String, String> params = new TreeMap<String, String>();
					params.put("recommendCaller", "true");
					params.put("driverId", getLoginedUser().getSocketLoginInfo().getDriverId());
					params.put("phone", phoneT);
					
					// The dialog is shown on the UI thread before the worker starts, and it cannot
					// be cancelled, so it covers the screen until the worker dismisses it.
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
									// An IOException is only logged, which leaves result null, so
									// network failures end in the server-busy toast below.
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
										
										// On success, the toast and the field clearing run
										// together on the UI thread, because setText has to run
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
										// message, produces a generic failure toast.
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
				intent.setClass(RecommendCallerActivity.this, RecommendsViewActivity.class);
				// This screen passes true for this extra; RecommendDriverActivity passes false for
				// the same key.
				intent.putExtra("param.show.caller", true);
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
				ToastUtils.displayTextShort(RecommendCallerActivity.this.getApplicationContext(), msg);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses the dialog so it is not left attached to a destroyed activity while a worker
		// may still be running.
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
		// Every exit plays the down-in and down-out transition.
		super.finish();
		overridePendingTransition(R.anim.down_in_middle, R.anim.down_out);
	}
}
