/*
 * Screen for changing the driver's display name. The field starts with the current username. On
 * confirm, a non-empty name is posted with the driver id to the login server's
 * modifyDriverName.htm on a plain thread, while a non-cancelable progress dialog covers the
 * screen. A JSON reply whose isSuccess is "yes" updates the in-memory user and closes the screen;
 * every other outcome shows a toast and leaves the screen open.
 */
package net.quatenex.taxiclient2;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class ModifyNameActivity extends BaseActivity {
	@InjectView(R.id.name)
	private EditText name;
	@InjectView(R.id.btnBack)
	private Button btnBack;
	@InjectView(R.id.btnConfirm)
	private Button btnConfirm;

	private PreferenceModel preferenceModel;

	/**
	 * 进度条对话框
	 */
	private ProgressDialog progressDlg;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.modify_name, R.layout.modify_name);

		preferenceModel = new PreferenceModel(this);

		progressDlg = new ProgressDialog(this);
		progressDlg.setCancelable(false);
		progressDlg.setCanceledOnTouchOutside(false);
		progressDlg.setTitle("请稍候...");

		final LoginUser user = getLoginedUser();
		// A logged-in user is a precondition here; its current username fills the field.
		name.setText(user.getUsername());

		btnConfirm.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				final TreeMap<String, String> params = new TreeMap<String, String>();
				params.put("id", getLoginedUser().getSocketLoginInfo()
						.getDriverId());

				String nameT = name.getText().toString();

				// StringUtils.isEmpty rejects only null and ""; a name made of spaces passes and
				// is sent as is.
				if (StringUtils.isEmpty(nameT)) {
					displayToast("请输入姓名");
					return;
				} else {
					params.put("name", nameT);
				}

				progressDlg.show();

				new Thread() {
					public void run() {
						String result = null;
						String loginServerWebUrl = null;
						try {
							// The server URL is looked up by plate number; if it is missing, the
							// dialog is hidden right here because this return happens outside the
							// try/finally below.
							loginServerWebUrl = preferenceModel
									.getLoginServerWebUrlNotCached(user
											.getPlateNumber());
						} catch (ItemNotExistsException itemException) {
							log.error("", itemException);
							displayToast(itemException.getMessage());
							hideProgressDlg();
							return;
						}
						try {
							try {
								result = HttpUtils.requestURLPost(
										loginServerWebUrl
												+ "/modifyDriverName.htm",
										params, null, 6000, 6000);
							} catch (IOException ioException) {
								// A network failure is only logged; result stays null and the user
								// sees the server-busy toast.
								log.error("", ioException);
							}
							log.debug("result:" + result);
							if (!StringUtils.isEmpty(result)) {
								try {
									JSONObject obj = new JSONObject(result);
									String isSuccess = obj
											.getString("isSuccess");
									// Only the exact string "yes" counts as success; a missing
									// isSuccess or message key throws JSONException and shows the
									// generic failure toast.
									if ("yes".equals(isSuccess)) {
										runOnUiThread(new Runnable() {
											public void run() {
												ToastUtils
														.displayTextShort(
																getApplicationContext(),
																"姓名修改成功");
												// The name is read from the field again at this
												// point, not taken from the value that was sent.
												getLoginedUser()
														.setUsername(
																name.getText()
																		.toString());
												finish();
											}
										});
									} else {
										displayToast(obj.getString("message"));
									}
								} catch (JSONException jsonException) {
									displayToast("设置失败");
									log.error("", jsonException);
								}
							} else {
								displayToast("服务器忙，请重试");
							}
						} finally {
							// Dismisses the dialog on every path once the URL is known, including
							// when an exception is thrown.
							hideProgressDlg();
						}
					}
				}.start();
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void hideProgressDlg() {
		runOnUiThread(new Runnable() {
			public void run() {
				progressDlg.dismiss();
			}
		});
	}

	private void displayToast(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				ToastUtils.displayTextShort(getApplicationContext(), msg);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog if it is still showing, so it is not left attached to a destroyed
		// window.
		progressDlg.dismiss();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		this.finish(); // 在低内存时把自己关闭
	}

	@Override
	public void finish() {
		super.finish();
		// Closing slides to the right, the reverse of the left-in transition the menu uses when it
		// opens this screen.
		this.overridePendingTransition(R.anim.right_in_middle,
				R.anim.right_out);
	}
}
