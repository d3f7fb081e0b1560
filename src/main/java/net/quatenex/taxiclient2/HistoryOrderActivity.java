/*
 * Shows the logged-in driver's past orders in an animated list, fetched from the login server's
 * web endpoint each time the screen opens. onCreate builds the progress dialog, back button and
 * adapter. notifyRefreshHistory then runs the HTTP request on a worker thread, parses the JSON
 * array into Order objects and hands them to historyList on the UI thread. The adapter reads
 * historyList directly, so every replacement must be followed by notifyDataSetChanged on the UI
 * thread. The assess button opens Evaluate4HistoryActivity with request code 672518, and
 * onActivityResult writes the returned rating back into the matching order.
 */
package net.quatenex.taxiclient2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbeto.taxioncall.communication.entity.common.Order;
import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.entity.enums.ChatContentType;
import com.fenbeto.taxioncall.communication.entity.enums.Evaluation;
import com.fenbeto.taxioncall.communication.entity.enums.OsType;
import com.fenbeto.taxioncall.communication.util.DateUtils;
import com.haarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.taxiclient2.common.InjectView;
import net.quatenex.taxiclient2.dto.CallerDto;
import net.quatenex.taxiclient2.dto.SoundDto;
import net.quatenex.taxiclient2.exception.ItemNotExistsException;
import net.quatenex.taxiclient2.model.MediaPlayerModel;
import net.quatenex.taxiclient2.model.PreferenceModel;
import net.quatenex.taxiclient2.socket.TaxiClient;
import net.quatenex.taxiclient2.util.ContextUtils;
import net.quatenex.taxiclient2.util.FileUtils;
import net.quatenex.taxiclient2.util.HttpUtils;
import net.quatenex.taxiclient2.util.ToastUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryOrderActivity extends BaseActivity {

	@InjectView(R.id.btnBack)
	private Button btnBack;

	@InjectView(R.id.listView)
	private ListView listView;

	/**
	 * Starts as an empty list so getCount returns 0 until the fetch completes; afterwards the
	 * whole list is replaced rather than added to.
	 */
	private List<Order> historyList = Collections.emptyList();

	/**
	 * Shown at the start of notifyRefreshHistory and dismissed through hideProgressDialog on each
	 * of the fetch's return paths.
	 */
	private ProgressDialog loadProgressDialog;

	private BaseAdapter listAdapter;

	private PreferenceModel preferenceModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_order, R.layout.history_order);

		// Created before initWidgits because notifyRefreshHistory, reached from there, reads the
		// server URL from it.
		preferenceModel = new PreferenceModel(this);

		initWidgits();
	}

	/**
	 * Posts the toast to the UI thread so the worker thread in notifyRefreshHistory can report
	 * failures through it.
	 */
	private void displayToast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.displayTextLong(HistoryOrderActivity.this, msg);
			}
		});
	}

	private void initWidgits() {
		loadProgressDialog = new ProgressDialog(this);
		loadProgressDialog.setMessage("请稍候");

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HistoryOrderActivity.this.finish();
			}
		});

		// The adapter keeps no items of its own: the count and rows come straight from
		// historyList, and getItem and getItemId return placeholders.
		listAdapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return historyList.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused only if it is tagged "caller". The red-package layout
				// inflated further down carries no tag, so when it comes back for reuse it fails
				// this check and is re-inflated.
				if (convertView == null || !"caller".equals(convertView.getTag())) {
					convertView = getLayoutInflater().inflate(R.layout.listview_item_caller_history, null);
					convertView.setTag("caller");
				}

				final View cInfoHead = convertView.findViewById(R.id.cInfoHead);
				final View cInfoBottom = convertView.findViewById(R.id.cInfoBottom);
				final TextView cName = (TextView) convertView.findViewById(R.id.cName);
				final TextView cPercent = (TextView) convertView.findViewById(R.id.cPercent);
				final TextView cTime = (TextView) convertView.findViewById(R.id.cTime);
				final View cOrderType = convertView.findViewById(R.id.cOrderType);
				final TextView cCount = (TextView) convertView.findViewById(R.id.cCount);
				final View cAddressArea = convertView.findViewById(R.id.cAddressArea);
				final View cVoiceArea = convertView.findViewById(R.id.cVoiceArea);
				final View cAssessArea = convertView.findViewById(R.id.cAssessArea);
				final Button cBtnVoicePlay = (Button) convertView.findViewById(R.id.cBtnVoicePlay);
				final TextView cStart = (TextView) convertView.findViewById(R.id.cStart);
				final View cStart1Area = convertView.findViewById(R.id.cStart1Area);
				final TextView cStart1 = (TextView) convertView.findViewById(R.id.cStart1);
				final TextView cEnd = (TextView) convertView.findViewById(R.id.cEnd);
				final View cEnd1Area = convertView.findViewById(R.id.cEnd1Area);
				final TextView cEnd1 = (TextView) convertView.findViewById(R.id.cEnd1);
				final TextView cExtInfo = (TextView) convertView.findViewById(R.id.cExtInfo);
				final View cBtnShowHide = convertView.findViewById(R.id.cBtnShowHide);
				final ImageButton cBtnCall = (ImageButton) convertView.findViewById(R.id.cBtnCall);
				final View cVip = convertView.findViewById(R.id.cVip);
				final Button cBtnAssess = (Button) convertView.findViewById(R.id.cBtnAssess);

				final TextView cEvaluationToDriver = (TextView) convertView.findViewById(R.id.cEvaluationToDriver);
				final TextView cEvaluationToCaller = (TextView) convertView.findViewById(R.id.cEvaluationToCaller);

				final TextView cRewardText = (TextView) convertView.findViewById(R.id.cRewardText);
				final TextView cScore = (TextView) convertView.findViewById(R.id.cScore);

				final Button cBtnMore = (Button) convertView.findViewById(R.id.cBtnMore);

				// Every visibility and listener is reset on each bind because rows are recycled;
				// without this, the reward, voice area or VIP mark of an earlier order would stay
				// on the reused view.
				cInfoHead.setVisibility(View.VISIBLE);
				cBtnCall.setVisibility(View.VISIBLE);
				cBtnShowHide.setVisibility(View.GONE);
				cInfoHead.setClickable(false);
				cVip.setVisibility(View.GONE);

				cAddressArea.setVisibility(View.VISIBLE);
				cVoiceArea.setVisibility(View.GONE);

				cAssessArea.setVisibility(View.VISIBLE);

				cInfoBottom.setVisibility(View.VISIBLE);
				cRewardText.setVisibility(View.GONE);

				final Order caller = historyList.get(position);
				// Reward text appears only for a positive reward; zero or below leaves it hidden
				// by the reset above.
				if (caller.getSystemReward() > 0) {
					cRewardText.setVisibility(View.VISIBLE);
					cRewardText.setText("奖 ￥" + caller.getSystemReward());
				}
				cScore.setText("+" + caller.getScore() + "分");
				cBtnAssess.setVisibility(View.VISIBLE);

				cName.setText(caller.getCallerName());

				if (caller.isImmediately()) {
					cOrderType.setBackgroundResource(R.drawable.bg_order_imme);
					cTime.setText("越快越好");
				} else {
					cOrderType.setBackgroundResource(R.drawable.bg_order_order);
					cTime.setText(caller.getUseTimeStr());
				}

				// Tapping anywhere in the address area acts like tapping the more button.
				cAddressArea.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cBtnMore.performClick();
					}
				});
				cBtnMore.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Treats the row as expanded if either detail area is showing. Collapsing
						// hides both, while expanding shows only the areas whose text is
						// non-empty, so an address with nothing after its slash never opens an
						// empty line.
						boolean visibility = cStart1Area.getVisibility() == View.VISIBLE
								|| cEnd1Area.getVisibility() == View.VISIBLE;
						if (visibility) {
							cStart1Area.setVisibility(View.GONE);
							cEnd1Area.setVisibility(View.GONE);
							cBtnMore.setBackgroundResource(R.drawable.btn_more);
						} else {
							if (!StringUtils.isEmpty(cStart1.getText().toString())) {
								cStart1Area.setVisibility(View.VISIBLE);
							}
							if (!StringUtils.isEmpty(cEnd1.getText().toString())) {
								cEnd1Area.setVisibility(View.VISIBLE);
							}
							cBtnMore.setBackgroundResource(R.drawable.btn_less);
						}
					}

				});

				if (StringUtils.isEmpty(caller.getDestinationStr())) {// 没有终点，显示录音
					cAddressArea.setVisibility(View.GONE);
					cVoiceArea.setVisibility(View.VISIBLE);
					cBtnVoicePlay.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The same order id is passed to MediaPlayerModel and used for both
							// arguments of the voice file name.
							MediaPlayerModel.sound(caller.getId(), SoundDto.fromSoundResPath(FileUtils
									.getVoiceFileName(caller.getId(), caller.getId())));
						}
					});
				}

				final StringBuilder toDriverEvaluation = new StringBuilder();
				// Each evaluation line is the enum's string form. The free text is appended after
				// a comma only when its type is TEXT and the content is non-empty, e.g. an
				// evaluation with content "on time" gives "<evaluation>,on time".
				toDriverEvaluation.append(caller.getEvaluationToDriver().toString());
				if (caller.getCallerEvaluationType() == ChatContentType.TEXT)
					if (!StringUtils.isEmpty(caller.getCallerEvaluationContent()))
						toDriverEvaluation.append(",").append(caller.getCallerEvaluationContent());

				final StringBuilder toCallerEvaluation = new StringBuilder();
				toCallerEvaluation.append(caller.getEvaluationToCaller().toString());
				if (caller.getTaxiEvaluationType() == ChatContentType.TEXT)
					if (!StringUtils.isEmpty(caller.getTaxiEvaluationContent()))
						toCallerEvaluation.append(",").append(caller.getTaxiEvaluationContent());

				cEvaluationToDriver.setText("乘客对我的评价：" + toDriverEvaluation.toString());
				cEvaluationToCaller.setText("我对乘客的评价：" + toCallerEvaluation.toString());

				// Once an evaluation of the caller exists, the button becomes INVISIBLE rather
				// than GONE, so it keeps its space in the row; the reset above shows it again on
				// the next bind.
				if (Evaluation.UNKNOWN != caller.getEvaluationToCaller()) {
					cBtnAssess.setVisibility(View.INVISIBLE);
				}

				cBtnAssess.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("orderId", caller.getId());
						intent.putExtra("evaluateType", 3);
						intent.setClass(HistoryOrderActivity.this, Evaluate4HistoryActivity.class);
						// The request code must match the check in onActivityResult, or the
						// returned rating is ignored.
						startActivityForResult(intent, 672518);
						overridePendingTransition(R.anim.left_in, R.anim.left_out_middle);

					}
				});

				// Addresses are split at the first slash: the part before it goes in the headline
				// field and the rest in the expandable detail field.
				cStart.setText(getAddrPrefix(caller.getStartStr()));
				cStart1.setText(getAddrPostfix(caller.getStartStr()));
				cStart1Area.setVisibility(StringUtils.isEmpty(cStart1.getText().toString()) ? View.GONE : View.VISIBLE);

				cEnd.setText(getAddrPrefix(caller.getDestinationStr()));
				cEnd1.setText(getAddrPostfix(caller.getDestinationStr()));
				cEnd1Area.setVisibility(StringUtils.isEmpty(cEnd1.getText().toString()) ? View.GONE : View.VISIBLE);

				// A positive caller count is shown with its number; zero or less shows a fixed
				// label instead.
				if (caller.getCallerCount() > 0) {
					cCount.setText("可拼车" + caller.getCallerCount() + "人");
				} else {
					cCount.setText("不拼车");
				}

				if (!StringUtils.isEmpty(caller.getExtInfo())) {
					cExtInfo.setText(caller.getExtInfo());
					cExtInfo.setVisibility(View.VISIBLE);
				} else {
					cExtInfo.setVisibility(View.GONE);
				}

				cBtnCall.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						call(caller.getCallerPhoneNumber());

					}
				});

				// For red-package orders a fresh red-package layout replaces convertView, with its
				// match button hidden. The fields bound above, and the view references used by the
				// steps below, still belong to the previous view.
				if (CallType.RED_PACKAGE == caller.getCallType()) {
					convertView = getLayoutInflater().inflate(R.layout.listview_item_red_package, null);
					Button cBtnMatch = (Button) convertView.findViewById(R.id.cBtnMatch);
					cBtnMatch.setVisibility(View.GONE);
				} else if (CallType.VIP == caller.getCallType()) {
					cVip.setVisibility(View.VISIBLE);
				}

				// 上面操作是展示用户数据，而这里是隐藏需要多点击几次才会出来的一些布局。
				cStart1Area.setVisibility(View.GONE);
				cEnd1Area.setVisibility(View.GONE);
				// Resetting to the collapsed drawable keeps the icon in step with both detail
				// areas being hidden, which the more button's toggle reads.
				cBtnMore.setBackgroundResource(R.drawable.btn_more);

				return convertView;
			}
		};
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(listAdapter);
		swingBottomInAnimationAdapter.setListView(listView);

		listView.setAdapter(swingBottomInAnimationAdapter);
		listView.setDividerHeight(0);
		notifyRefreshHistory();
	}

	/**
	 * Returns the text before the first slash, or the whole string when there is none; null passes
	 * through. E.g. "Station/North exit" gives "Station".
	 */
	private String getAddrPrefix(String address) {
		if (address != null) {
			int n = address.indexOf("/");
			if (n != -1) {
				address = address.substring(0, n);
			}
		}
		return address;
	}

	/**
	 * Returns the text after the first slash, or "" when there is no slash or nothing follows it;
	 * null passes through. E.g. "Station/North exit" gives "North exit", and "Station/" gives "".
	 */
	private String getAddrPostfix(String address) {
		if (address != null) {
			int n = address.indexOf("/");
			if (n != -1 && address.length() > n + 1) {
				address = address.substring(n + 1, address.length());
			} else {
				address = "";
			}
		}
		return address;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		log.error("onActivityResult,{},{}", requestCode, resultCode);
		// Only results from the assess button are handled. The first loaded order with the
		// returned id gets the new evaluation, and the rebind then hides its assess button; if no
		// order matches, nothing changes.
		if (requestCode == 672518 && resultCode == RESULT_OK) {
			String orderId = data.getStringExtra("orderId");
			// -1 is the fallback when the result carries no "evaluate" extra.
			Evaluation evaluate = Evaluation.valueOf(data.getIntExtra("evaluate", -1));
			String evaluateStr = data.getStringExtra("evaluateStr");
			for (Order o : historyList) {
				if (o.getId().equals(orderId)) {
					o.setEvaluationToCaller(evaluate);
					listAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	private void call(String phone) {
		ContextUtils.makeCall(phone, this);
	}

	private void notifyRefreshHistory() {
		loadProgressDialog.show();

		final String loginServerWebUrl;
		try {
			// The URL is resolved on the UI thread before the worker starts; if the preference
			// item does not exist, the fetch is abandoned with a toast.
			loginServerWebUrl = preferenceModel.getLoginServerWebUrlNotCached(getLoginedUser().getPlateNumber());

		} catch (ItemNotExistsException e) {
			displayToast("获取信息失败");
			hideProgressDialog();
			return;
		}

		// Runs the blocking HTTP call off the UI thread; each UI change from here on goes through
		// runOnUiThread.
		Thread fetchThread = new Thread() {
			@Override
			public void run() {
				String result = null;
				try {
					Map<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("driverId", getLoginedUser().getSocketLoginInfo().getDriverId());
					// Posts the driver id to the order-list endpoint, with 12000 as both timeout
					// arguments.
					result = HttpUtils.requestURLPost(loginServerWebUrl + "/fetchOrdersTcAll.htm", paramsMap, null,
							12000, 12000);
				} catch (IOException e) {
					log.error("失败:" + e.getMessage());
					displayToast("获取信息失败");
					hideProgressDialog();
					return;
				}

				// An interrupt stops the work before parsing, but still dismisses the dialog.
				if (Thread.currentThread().isInterrupted()) {
					hideProgressDialog();
					return;
				}

				log.debug("result:" + result);

				// An empty response is only logged: unlike the IOException path it shows no toast,
				// and the list keeps its previous contents.
				if (StringUtils.isEmpty(result)) {
					log.error("发生错误");
					hideProgressDialog();
					return;
				}
				try {
					// A missing key or wrong type makes org.json's getInt, getString or getBoolean
					// throw JSONException, which discards the whole batch rather than skipping
					// that one order.
					JSONArray ja = new JSONArray(result);
					final List<Order> orders = new ArrayList<Order>();
					for (int i = 0; i < ja.length(); ++i) {
						JSONObject obj = ja.getJSONObject(i);
						Order order = new Order();
						order.setCallerCount(obj.getInt("callerCount"));
						order.setCallerId(obj.getString("callerId"));
						order.setCallerOsType(OsType.valueOf(obj.getInt("callerOsTypeInt")));
						order.setCallerWebId(obj.getString("callerWebId"));
						order.setDestinationStr(obj.getString("destinationStr"));
						order.setDriverId(obj.getString("driverId"));
						order.setExtInfo(obj.getString("extInfo"));
						order.setId(obj.getString("id"));
						order.setOrdered(obj.getBoolean("ordered"));
						order.setStartStr(obj.getString("startStr"));
						// The server's useTimeStrFull must follow "yyyy-MM-dd HH:mm:ss" for
						// DateUtils to parse it.
						order.setUseTime(DateUtils.string2Date(obj.getString("useTimeStrFull"), "yyyy-MM-dd HH:mm:ss"));

						order.setCallerPhoneNumber(obj.getString("callerPhoneNumber"));
						order.setCallerName(obj.getString("callerName"));
						order.setCallerLongitudeE5(obj.getInt("callerLongitudeE5"));
						order.setCallerLatitudeE5(obj.getInt("callerLatitudeE5"));
						order.setDestinationLongitudeE5(obj.getInt("destinationLongitudeE5"));
						order.setDestinationLatitudeE5(obj.getInt("destinationLatitudeE5"));
						order.setImmediately(obj.getBoolean("immediately"));

						order.setEvaluationToDriver(Evaluation.valueOf(obj.getInt("evaluationToDriverInt")));
						order.setEvaluationToCaller(Evaluation.valueOf(obj.getInt("evaluationToCallerInt")));

						order.setCallType(CallType.valueOf(obj.getInt("callTypeInt")));

						order.setSystemReward(obj.getInt("systemReward"));

						order.setScore(obj.getInt("score"));

						order.setTaxiEvaluationType(ChatContentType.valueOf(obj.getInt("taxiEvaluationTypeInt")));
						order.setTaxiEvaluationContent(obj.getString("taxiEvaluationContent"));

						order.setCallerEvaluationType(ChatContentType.valueOf(obj.getInt("callerEvaluationTypeInt")));
						order.setCallerEvaluationContent(obj.getString("callerEvaluationContent"));

						orders.add(order);

					}
					// If the driver is currently matched and the matched caller's order id equals
					// the first fetched order's id, that order is dropped from the list; only
					// position 0 is compared.
					CallerDto matchedCaller = TaxiClient.getInstance().getMatchedCaller();
					if (matchedCaller != null && TaxiClient.getInstance().isMatched() && !orders.isEmpty()) {
						String callerOrderId = matchedCaller.getOrderId();
						Order firstOrder = orders.get(0);
						if (firstOrder.getId().equals(callerOrderId)) {
							orders.remove(0);
						}
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (HistoryOrderActivity.this.isFinishing()) {
								return; // 在Activity已经销毁的情况下，返回
							}
							// historyList is assigned only on the UI thread, where the adapter
							// also reads it, so getCount and getView never see a half-built list.
							historyList = orders;
							listAdapter.notifyDataSetChanged();
						}
					});
				} catch (JSONException e) {
					log.error("", e);
					displayToast("获取信息失败");
				} finally {
					// finally dismisses the dialog both after a parse failure and after the list
					// has been handed to the UI thread.
					hideProgressDialog();
				}

			}
		};
		fetchThread.start();
	}

	/**
	 * Can be called from the worker thread because the dismissal is posted to the UI thread.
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
		// Dismissing here keeps the dialog window from outliving the activity; the null check
		// covers destruction before initWidgits ran.
		if (loadProgressDialog != null)
			loadProgressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Closes the screen under memory pressure; onCreate fetches the list again the next time
		// it opens.
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Each finish, whether from the back button or onLowMemory, plays this exit animation.
		overridePendingTransition(R.anim.down_in_middle, R.anim.down_out);
	}

}
