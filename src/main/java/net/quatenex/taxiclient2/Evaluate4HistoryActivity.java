/*
 * Lets the user rate a past order as satisfied, not satisfied or complaint, with an optional
 * remark, and posts the rating to the server. onResume reads the order id, evaluation type and
 * optional text from the current intent. onNewIntent replaces that intent, so a reused instance
 * shows the new extras. Confirming checks the 50-character remark limit and submits only when the
 * evaluation type is 3. Submission runs on a worker thread and posts every dialog and result
 * change back to the UI thread. On success, the order id, evaluation value and remark are returned
 * through setResult before the screen closes.
 */
package net.quatenex.taxiclient2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbeto.taxioncall.communication.entity.enums.ChatContentType;
import com.fenbeto.taxioncall.communication.entity.enums.Evaluation;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.taxiclient2.common.InjectView;
import net.quatenex.taxiclient2.exception.ItemNotExistsException;
import net.quatenex.taxiclient2.model.PreferenceModel;
import net.quatenex.taxiclient2.util.AlertDialogUtils;
import net.quatenex.taxiclient2.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Evaluate4HistoryActivity extends BaseActivity {

	/**
	 * Request code for callers that start this screen for a result and match it in their
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE = 672518;

	public static final String PARAM_ORDER_ID = "orderId";

	/**
	 * Only the value 3 leads to a server submission; any other value makes confirm do nothing
	 * beyond the length check.
	 */
	public static final String PARAM_EVALUATE_TYPE = "evaluateType";

	/**
	 * Optional text that is shown in the content view only when it is non-empty.
	 */
	public static final String PARAM_STR = "str";

	// 评价成功时返回
	public static final String PARAM_EVALUATE = "evaluate";
	/**
	 * Also set on the result intent, carrying the remark text exactly as it was submitted.
	 */
	public static final String PARAM_EVALUATE_STR = "evaluateStr";

	@InjectView(R.id.back_evaluate)
	private Button backButton;

	@InjectView(R.id.notSatisfied_evaluate)
	private View notSatisfiedEvaluate;

	@InjectView(R.id.notSatisfied_radio)
	private View notSatisfiedRadio;

	@InjectView(R.id.complain_evaluate)
	private View complainEvaluate;

	@InjectView(R.id.complain_radio)
	private View complainRadio;

	@InjectView(R.id.satisfied_evaluate)
	private View satisfiedEvaluate;

	@InjectView(R.id.satisfied_radio)
	private View satisfiedRadio;

	@InjectView(R.id.remark_layout)
	private View remarkLayout;

	@InjectView(R.id.remark_evaluate)
	private EditText remarkEvaluate;

	@InjectView(R.id.confirm_evaluate)
	private Button confirmEvaluate;

	@InjectView(R.id.content)
	private TextView content;

	/**
	 * Created in onCreate and shown on the UI thread by evaluation; the worker thread dismisses it
	 * only through hideProgressDialog.
	 */
	private ProgressDialog loadProgressDialog;

	private PreferenceModel preferenceModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.evaluate, R.layout.evaluate);
		loadProgressDialog = new ProgressDialog(this);
		loadProgressDialog.setMessage("请稍候");
		preferenceModel = new PreferenceModel(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent lets the following onResume read its extras instead of the ones
		// from launch.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		// Listeners are rebound on every resume; each set call replaces the previous listener, so
		// handlers never stack up.
		super.onResume();

		final String orderId = getIntent().getStringExtra(PARAM_ORDER_ID);
		final int evaluateType = getIntent().getIntExtra(PARAM_EVALUATE_TYPE, 0);
		final String s = getIntent().getStringExtra(PARAM_STR);
		
		// The injected radio views are declared as View, so they are cast here for the
		// checked-state calls.
		final RadioButton satisfiedButton = (RadioButton) satisfiedRadio;
		final RadioButton notSatisfiedButton = (RadioButton) notSatisfiedRadio;
		final RadioButton complainButton = (RadioButton) complainRadio;

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The three rows act as a hand-made radio group: each click checks one button and clears
		// the other two. The remark area is shown only for not satisfied and complaint.
		satisfiedEvaluate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				satisfiedButton.setChecked(true);
				notSatisfiedButton.setChecked(false);
				complainButton.setChecked(false);
				remarkLayout.setVisibility(View.INVISIBLE);
			}
		});

		notSatisfiedEvaluate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				satisfiedButton.setChecked(false);
				notSatisfiedButton.setChecked(true);
				complainButton.setChecked(false);
				remarkLayout.setVisibility(View.VISIBLE);
			}
		});

		complainEvaluate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				satisfiedButton.setChecked(false);
				notSatisfiedButton.setChecked(false);
				complainButton.setChecked(true);
				remarkLayout.setVisibility(View.VISIBLE);
			}
		});

		remarkEvaluate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Evaluate4HistoryActivity.this, AdditionalRemarkActivity.class);
				// The result is matched on result code 20 in onActivityResult, not on this request
				// code of 100.
				startActivityForResult(intent, 100);
			}
		});

		confirmEvaluate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String s = remarkEvaluate.getText().toString();
				
				// A 51-character remark shows a toast and stops submission, while exactly 50
				// characters passes.
				if (s != null && s.length() > 50 ) {
					Toast.makeText(Evaluate4HistoryActivity.this.getApplicationContext(), "补充说明请控制在50个字以内", Toast.LENGTH_SHORT).show();
				} else {
					Evaluation evaluation;
					if (satisfiedButton.isChecked()) {
						evaluation = Evaluation.SATISFIED;
					} else if (notSatisfiedButton.isChecked()) {
						evaluation = Evaluation.NOT_SATISFIED;
					} else {
						// With no button checked, the rating falls through to COMPLAIN.
						evaluation = Evaluation.COMPLAIN;
					}

					// 仅未评价的订单提交评价
					if (evaluateType == 3) {
						// The remark text is sent even when satisfied is chosen and the remark
						// area is hidden.
						evaluation(orderId, evaluation, remarkEvaluate.getText().toString());
					}

				}
			}
		});
		
		if (!StringUtils.isEmpty(s)) {
			content.setText(s);
			content.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 20 is handled, and only a non-null remark replaces the field's text.
		if (resultCode == 20) {
			Bundle bundle = data.getExtras();
			String remark = bundle.getString("remark");
			if (remark != null) {
				remarkEvaluate.setText(remark);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Performs the request on a new thread. Each failure path hides the dialog and shows an alert,
	 * and both steps are posted to the UI thread.
	 */
	private void evaluation(final String orderId, final Evaluation evaluation, final String evaluateStr) {
		loadProgressDialog.show();
		new Thread() {
			@Override
			public void run() {

				String urlPrefix;

				try {
					// The server base URL is looked up by the logged-in user's plate number; a
					// missing entry ends the request with the exception message as an alert.
					urlPrefix = preferenceModel.getLoginServerWebUrlNotCached(getLoginedUser().getPlateNumber());
				} catch (ItemNotExistsException e) {
					hideProgressDialog();
					displayAlert("错误", e.getMessage());
					return;
				}

				String result;

				try {

					Map<String, String> paramsMap = new HashMap<String, String>();

					paramsMap.put("id", orderId);
					paramsMap.put("evaluation", String.valueOf(evaluation.getValue()));
					paramsMap.put("evaluationContentType", String.valueOf(ChatContentType.TEXT.getValue()));
					paramsMap.put("evaluationContent", evaluateStr);

					// Posts the form fields to the server's evaluation endpoint, passing two 6000
					// timeout values.
					result = HttpUtils.requestURLPost(urlPrefix + "/modifyEvaluationToCaller.htm", paramsMap, null, 6000, 6000);

				} catch (IOException e) {
					log.error("错误:" + e.getMessage());
					hideProgressDialog();
					displayAlert("错误", "连接服务器失败");
					return;
				}

				// If the thread was interrupted during the request, the result is dropped silently
				// after the dialog is hidden.
				if (isInterrupted()) {
					hideProgressDialog();
					return;
				}
				log.debug("result:" + result);

				if (StringUtils.isEmpty(result)) {
					hideProgressDialog();
					log.error("连接服务器发生错误");
					displayAlert("错误", "连接服务器发生错误");
					return;
				}

				try {
					JSONObject obj = new JSONObject(result);
					// Only an isSuccess value of exactly "yes" counts as success; a missing field
					// throws JSONException and is reported as a server error.
					boolean isSuccess = "yes".equals(obj.getString("isSuccess"));

					if (!isSuccess) {
						String error = obj.getString("error");
						hideProgressDialog();
						displayAlert("错误", error);
						return;
					}

					// The result is set and the screen finished on the UI thread, after the dialog
					// has been dismissed.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideProgressDialog();

							Intent intent = new Intent();
							intent.putExtra(PARAM_ORDER_ID, orderId);
							intent.putExtra(PARAM_EVALUATE, evaluation.getValue());
							intent.putExtra(PARAM_EVALUATE_STR, evaluateStr);

							setResult(Activity.RESULT_OK, intent);

							finish();
						}
					});

				} catch (JSONException e) {
					log.error("", e);
					hideProgressDialog();
					displayAlert("错误", "服务器异常");
					return;
				}
			}
		}.start();
	}

	/**
	 * Posts the dismissal to the UI thread so the worker thread can call it.
	 */
	private void hideProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadProgressDialog.dismiss();

			}
		});
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a still-showing dialog from outliving the destroyed window.
		if (loadProgressDialog != null) {
			loadProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.right_in_middle, R.anim.right_out);
	}

	private void displayAlert(final String title, final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialogUtils.displayAlert(Evaluate4HistoryActivity.this, title, msg, "确定");
			}
		});
	}
}
