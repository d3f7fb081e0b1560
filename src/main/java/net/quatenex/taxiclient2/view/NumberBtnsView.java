package net.quatenex.taxiclient2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import net.quatenex.taxiclient2.R;

/**
 * 数字键盘
 * 
 * btn0 to btn9 press their digit, btn10 deletes one character, and a long press on btn10 clears
 * everything.
 */
public class NumberBtnsView extends LinearLayout {
	private static final int[] DIGIT_IDS = { R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3,
			R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9 };

	private OnPressListener onPressListener;

	public NumberBtnsView(Context context) {
		super(context);
		initView(context);
	}

	public NumberBtnsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void setOnPressListener(OnPressListener onPressListener) {
		this.onPressListener = onPressListener;
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.number_btns, this);
		for (int i = 0; i < DIGIT_IDS.length; i++) {
			final String digit = String.valueOf(i);
			findViewById(DIGIT_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onPressListener != null) {
						onPressListener.onPress(digit);
					}
				}
			});
		}
		View backspace = findViewById(R.id.btn10);
		backspace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onPressListener != null) {
					onPressListener.onBackspace();
				}
			}
		});
		backspace.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (onPressListener != null) {
					onPressListener.onClear();
				}
				return true;
			}
		});
	}

	public interface OnPressListener {
		/**
		 * @param btnText the one digit pressed
		 */
		void onPress(String btnText);

		void onBackspace();

		void onClear();
	}
}
