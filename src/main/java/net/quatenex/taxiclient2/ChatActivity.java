/*
 * Shows the voice-message history of one order and, when that order is the live match, lets the
 * user record and send new voice messages. The list reads the stored message logs through
 * MatchMsgLogModel and is rebuilt from storage after each send and on each "taxi.new.msg"
 * broadcast. Holding the record button starts MediaRecorderModel, and releasing it stops the
 * recording. A finished clip is saved locally, sent through TaxiClient and then appears in the
 * list. Broadcast receivers are registered in onCreate only for the matched order and are
 * unregistered in onDestroy. A second button pair switches between voice mode and text mode, using
 * the keyboard state reported by rootLayout.
 */
package net.quatenex.taxiclient2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbeto.taxioncall.communication.util.UUIDUtils;

import java.util.Date;
import java.util.List;

import net.quatenex.taxiclient2.common.InjectView;
import net.quatenex.taxiclient2.dto.CallerDto;
import net.quatenex.taxiclient2.dto.SoundDto;
import net.quatenex.taxiclient2.entity.MatchLog;
import net.quatenex.taxiclient2.entity.MatchMsgLog;
import net.quatenex.taxiclient2.model.MatchLogModel;
import net.quatenex.taxiclient2.model.MatchMsgLogModel;
import net.quatenex.taxiclient2.model.MediaPlayerModel;
import net.quatenex.taxiclient2.model.MediaRecorderModel;
import net.quatenex.taxiclient2.socket.TaxiClient;
import net.quatenex.taxiclient2.util.ContextUtils;
import net.quatenex.taxiclient2.util.DateUtils;
import net.quatenex.taxiclient2.util.FileUtils;
import net.quatenex.taxiclient2.util.ToastUtils;
import net.quatenex.taxiclient2.view.RelativeLayout;

public class ChatActivity extends BaseActivity {

	/**
	 * Intent extra key for the order to show; it is also compared with the matched caller's order
	 * to decide whether recording is offered.
	 */
	public static final String PARAM_ORDER_ID = "orderId";

	private final MatchMsgLogModel matchMsgLogModel = new MatchMsgLogModel(this);
	private final MatchLogModel matchLogModel = new MatchLogModel(this);
	private final MediaRecorderModel mediaRecorderModel = new MediaRecorderModel(this);

	@InjectView(R.id.btnBack)
	private Button btnBack;

	@InjectView(R.id.listView)
	private ListView listView;

	@InjectView(R.id.btnRecord)
	private Button btnRecord;

	@InjectView(R.id.sendBtn)
	private Button sendBtn;
	@InjectView(R.id.sendBtn1)
	private Button sendBtn1;
	@InjectView(R.id.sendBtn2)
	private Button sendBtn2;

	@InjectView(R.id.content)
	private TextView content;

	@InjectView(R.id.progressBar)
	private View progressBar;

	@InjectView(R.id.voice_speak)
	private View voiceSpeakLayout;

	@InjectView(R.id.speakImg)
	private View speakImg;

	@InjectView(R.id.errorTextView)
	private TextView errorTextView;

	@InjectView(R.id.rootLayout)
	private RelativeLayout rootLayout;


	/**
	 * Read once in onCreate; used to reload the logs and to build voice file names for playback.
	 */
	private String orderId;

	/**
	 * Replaced with a fresh list on every reload rather than changed in place; the adapter reads
	 * this field on each call, so notifyDataSetChanged picks up the new list.
	 */
	private List<MatchMsgLog> matchMsgLogs;

	private BaseAdapter listAdapter;

	private BroadcastReceiver msgReceiver;

	private BroadcastReceiver matchInfoReceiver;
	
	/**
	 * Set only by rootLayout's keyboard listener; showSoftInput compares against it to skip show
	 * or hide calls that would change nothing.
	 */
	private boolean isKeyboardShowing = false;

	/**
	 * Created during construction on the main thread, so its delayed runnables touch views on that
	 * thread.
	 */
	private final Handler handler = new Handler();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.chat_port, R.layout.chat_port);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		orderId = getIntent().getStringExtra(PARAM_ORDER_ID);

		// May be null for an unknown order; the adapter captures it and shows an empty caller name
		// in that case.
		final MatchLog matchLog = matchLogModel.getMatchLog(orderId);

		matchMsgLogs = matchMsgLogModel.getMatchMsgLogs(orderId);

		// Inflates a new row on every call without reusing convertView; outgoing logs use the
		// right-hand layout, incoming ones the left-hand layout with the caller name. getItem and
		// getItemId return fixed placeholders, so only position-based lookups are meaningful.
		listAdapter = new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				final MatchMsgLog log = matchMsgLogs.get(position);

				View convertView1;

				if (log.isOut()) {
					convertView1 = getLayoutInflater().inflate(R.layout.msg_right_item, null);
				} else {
					convertView1 = getLayoutInflater().inflate(R.layout.msg_left_item, null);
				}

				TextView time = (TextView) convertView1.findViewById(R.id.time);
				if (!log.isOut()) {
					TextView callerName = (TextView) convertView1.findViewById(R.id.callerName);
					callerName.setText(matchLog == null ? "" : matchLog.getCallerName());
				}
				final View btn = convertView1.findViewById(R.id.r1);
				time.setText(DateUtils.date2StringBySecond(log.getReceiveTime()));
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Playback is keyed by the log id, and the file path is built from this
						// order's id plus the log's stored content.
						MediaPlayerModel.sound(log.getId(), SoundDto.fromSoundResPath(FileUtils.getVoiceFileName(orderId, log.getContent())));
					}
				});
				return convertView1;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return matchMsgLogs.size();
			}
		};

		listView.setDividerHeight(0);
		listView.setAdapter(listAdapter);

		// Posting defers the scroll until the list has been laid out; count - 1 selects the newest
		// message, and an empty list yields -1.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(listView.getAdapter().getCount() - 1);
			}
		});

		// Returning false lets the button keep its own touch handling after a start or stop;
		// returning true consumes the event when a check fails or when there is no match.
		btnRecord.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				CallerDto dto = TaxiClient.getInstance().getMatchedCaller();

				// The network and SD card checks run on every touch event except the release; a
				// release always stops the recording, even if the match has ended meanwhile.
				if (dto != null || event.getAction() == MotionEvent.ACTION_UP) {
					if (event.getAction() != MotionEvent.ACTION_UP && !ContextUtils.hasNetwork(ChatActivity.this)) {
						ToastUtils.displayTextShort(ChatActivity.this, "请先连接Wifi或蜂窝网络");
						return true;
					}

					if (event.getAction() != MotionEvent.ACTION_UP && !ContextUtils.hasSdCard()) {
						ToastUtils.displayTextShort(ChatActivity.this, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
						return true;
					}

					// Actions other than down and up, such as moves, fall through to return false
					// without changing the recording.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						btnRecord.setText("松开结束");

						voiceSpeakLayout.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.VISIBLE);

						// Playback is stopped before recording starts, so a clip being played is
						// not captured in the new recording.
						MediaPlayerModel.stopAllSounds();
						mediaRecorderModel.startRecord(new MediaRecorderModel.OnRecordStartedListener() {
							@Override
							public void onRecordStarted() {
								progressBar.setVisibility(View.INVISIBLE);
								speakImg.setVisibility(View.VISIBLE);
							}

							@Override
							public void onReachMinTime() {
								((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50);
							}
						}, new MediaRecorderModel.OnRecordStopedListener() {
							// A too-short clip disables the button and shows the error for 900 ms,
							// then restores the idle layout.
							@Override
							public void onTooShort() {
								btnRecord.setEnabled(false);
								speakImg.setVisibility(View.INVISIBLE);
								errorTextView.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.INVISIBLE);
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										btnRecord.setEnabled(true);
										errorTextView.setVisibility(View.INVISIBLE);
										speakImg.setVisibility(View.INVISIBLE);
										voiceSpeakLayout.setVisibility(View.INVISIBLE);
									}
								}, 900);
							}

							@Override
							public void onRecordStoped(String fileId, byte[] voiceBytes) {
								btnRecord.setEnabled(true);
								errorTextView.setVisibility(View.INVISIBLE);
								speakImg.setVisibility(View.INVISIBLE);
								voiceSpeakLayout.setVisibility(View.INVISIBLE);

								// The match is read again here because it may have ended during
								// recording; with no match the clip is discarded unsaved and
								// unsent.
								CallerDto dto = TaxiClient.getInstance().getMatchedCaller();

								if (dto != null) {
									// The clip is stored as outgoing under a new id before
									// sending, so it shows in the reloaded list even if sending
									// does not get through.
									matchMsgLogModel.saveVoice(UUIDUtils.createId(), dto.getOrderId(), true, voiceBytes, new Date());

									TaxiClient.getInstance().sendVoiceMessage(voiceBytes);

									matchMsgLogs = matchMsgLogModel.getMatchMsgLogs(orderId);

									listAdapter.notifyDataSetChanged();
								}
							}

							@Override
							public void onRecordFailed() {
								btnRecord.setEnabled(true);
								errorTextView.setVisibility(View.INVISIBLE);
								speakImg.setVisibility(View.INVISIBLE);
								voiceSpeakLayout.setVisibility(View.INVISIBLE);
							}
						}, dto.getOsType());
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						btnRecord.setText("按住说话");
						mediaRecorderModel.stopRecord();
					}
					return false;
				}
				return true;
			}
		});

		CallerDto dto = TaxiClient.getInstance().getMatchedCaller();
		// Recording and both receivers are set up only when the matched caller's order equals this
		// screen's order; otherwise msgReceiver stays null, and sendBtn2 later relies on that.
		if (dto == null || !dto.getOrderId().equals(orderId)) {
			btnRecord.setVisibility(View.INVISIBLE);
		} else {

			matchInfoReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Any match-info broadcast is checked, and the screen closes once no match
					// remains.
					if (!TaxiClient.getInstance().isMatched()) {
						finish();
					}
				}
			};

			registerReceiver(matchInfoReceiver, new IntentFilter("taxi.match.info"));

			msgReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Every new-message broadcast reloads the whole list for this order from
					// storage.
					matchMsgLogs = matchMsgLogModel.getMatchMsgLogs(orderId);

					listAdapter.notifyDataSetChanged();
				}
			};

			registerReceiver(msgReceiver, new IntentFilter("taxi.new.msg"));

		}


		// Switches to text mode by swapping the toggle buttons, hiding recording, showing the text
		// field and send button, and raising the keyboard.
		sendBtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendBtn1.setVisibility(View.INVISIBLE);
				sendBtn2.setVisibility(View.VISIBLE);
				content.setVisibility(View.VISIBLE);
				btnRecord.setVisibility(View.INVISIBLE);
				sendBtn.setVisibility(View.VISIBLE);
				content.requestFocus();
				showSoftInput(true);
			}
		});
		
		sendBtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendBtn2.setVisibility(View.INVISIBLE);
				sendBtn1.setVisibility(View.VISIBLE);
				// A non-null msgReceiver means this order was the live match at creation, so only
				// then does the record button come back.
				btnRecord.setVisibility(msgReceiver != null ? View.VISIBLE : View.INVISIBLE);
				content.setVisibility(View.INVISIBLE);
				sendBtn.setVisibility(View.INVISIBLE);
				showSoftInput(false);
			}
		});

		// Any touch on the list hides the keyboard; returning false keeps scrolling and row clicks
		// working.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showSoftInput(false);
				return false;
			}
		});
		
		rootLayout.setOnKeyBoardStateChangListener(new RelativeLayout.OnKeyBoardStateChangListener() {
			@Override
			public void onKeyBoardStateChanged(boolean isShow) {
				ChatActivity.this.isKeyboardShowing = isShow;
			}
		});
	}
	
	
	/**
	 * Shows the keyboard for the content field, or hides it using the window's token. The call is
	 * skipped when the tracked state already matches, for example a hide request while the
	 * keyboard is already hidden.
	 */
	public void showSoftInput(boolean isShow) {
		if (isShow != isKeyboardShowing) {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (isShow) {
				imm.showSoftInput(content, InputMethodManager.SHOW_IMPLICIT);
			} else {
				imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Only receivers that were registered are unregistered, because unregistering an unknown
		// receiver throws IllegalArgumentException.
		if (matchInfoReceiver != null) {
			unregisterReceiver(matchInfoReceiver);
		}

		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}

		super.onDestroy();
	}

	@Override
	public void finish() {
		// Every exit path, including the back button and a match-ending broadcast, goes through
		// here and gets the slide-out animation.
		super.finish();
		overridePendingTransition(R.anim.right_in_middle, R.anim.right_out);
	}


}
