// Stand-in for the iFlytek speech SDK: a dialog in which the words are typed instead of spoken.
// On OK the typed words go to the listener as the recognised result and the session ends.
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class RecognizerDialog extends Dialog {
	private static final int CONFIDENCE = 100;
	private final EditText words;
	private RecognizerDialogListener listener;
	private int upflowBytes;
	private int downflowBytes;

	public RecognizerDialog(Context context, String params) {
		super(context);
		setTitle("请输入要说的话");
		words = new EditText(context);
		Button ok = new Button(context);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(words, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(ok, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		setContentView(layout);
	}

	/** Typed words need no recognition engine, so its settings change nothing. */
	public void setEngine(String engine, String params, String grammar) {
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	/** Bytes of the words sent so far; reset clears the count. */
	public int getUpflowBytes(boolean reset) {
		int bytes = upflowBytes;
		if (reset) {
			upflowBytes = 0;
		}
		return bytes;
	}

	/** Bytes of the results received so far; reset clears the count. */
	public int getDownflowBytes(boolean reset) {
		int bytes = downflowBytes;
		if (reset) {
			downflowBytes = 0;
		}
		return bytes;
	}

	@Override
	protected void onStart() {
		super.onStart();
		words.setText("");
	}

	private void confirm() {
		String text = words.getText().toString().trim();
		dismiss();
		if (listener == null) {
			return;
		}
		if (!text.isEmpty()) {
			int bytes = text.getBytes(StandardCharsets.UTF_8).length;
			upflowBytes += bytes;
			downflowBytes += bytes;
			ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
			results.add(new RecognizerResult(text, CONFIDENCE));
			listener.onResults(results, true);
		}
		listener.onEnd(null);
	}
}
