/*
 * A four-character password entry view. Characters are fed in one at a time through
 * addPasswordText; each is shown in the next of four EditTexts inflated from password_btns and
 * appended to a buffer. position counts the filled fields (0 to 4) and indexes the next slot.
 * removeOnePasswordText steps it back one and reset returns it to 0. When the fourth character
 * arrives, the listener receives the whole string.
 */
package net.quatenex.taxiclient2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import net.quatenex.taxiclient2.R;

/**
 * 密码输入视图
 * 
 */
public class PasswordEditView extends ViewGroup {
	private EditText t1;
	private EditText t2;
	private EditText t3;
	private EditText t4;
	/**
	 * Number of characters entered, and also the index of the next field to fill; always kept
	 * equal to password.length().
	 */
	private int position = 0;
	private OnInputFinishListener onInputFinishListener;
	/**
	 * Final and reused; reset and removeOnePasswordText edit it in place instead of replacing it.
	 */
	private final StringBuilder password = new StringBuilder();

	public PasswordEditView(Context context) {
		super(context);
		initView(context);
	}

	public PasswordEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * 添加密码字符
	 * 
	 * @param passwordChar
	 */
	public void addPasswordText(String passwordChar) {
		// Rejects null and any string that is not exactly one char, so each call fills exactly one
		// field.
		if (passwordChar == null || passwordChar.length() != 1)
			throw new IllegalArgumentException("paramater[passwordChar]'s length must be 1.");
		// Input is ignored once four characters are held; the listener is not called again until
		// fields are removed.
		if (position < 4) {
			if (position == 0) {
				t1.setText(passwordChar);
			} else if (position == 1) {
				t2.setText(passwordChar);
			} else if (position == 2) {
				t3.setText(passwordChar);
			} else if (position == 3) {
				t4.setText(passwordChar);
			}
			position++;
			password.append(passwordChar);
			// For example, after "1", "2", "3", "4", position reaches 4 and the listener gets
			// "1234". A listener set after that point is not called for this entry.
			if (position == 4 && onInputFinishListener != null) {
				onInputFinishListener.inputFinished(password.toString());
			}
		}
	}

	/**
	 * 清空密码输入并重置位置
	 */
	public void reset() {
		position = 0;
		t1.setText("");
		t2.setText("");
		t3.setText("");
		t4.setText("");
		password.delete(0, password.length());
	}

	public String getPassword() {
		return password.toString();
	}

	/**
	 * 移除一个密码字符
	 */
	public void removeOnePasswordText() {
		if (position > 0) {
			// Decrement first, so position now names the last filled field. For example, 3 clears
			// t3.
			position--;
			if (position == 0) {
				t1.setText("");
			} else if (position == 1) {
				t2.setText("");
			} else if (position == 2) {
				t3.setText("");
			} else if (position == 3) {
				t4.setText("");
			}
			// Drops the last char to keep the buffer in step with the fields; guarded by position
			// > 0, so it never runs on an empty buffer.
			password.deleteCharAt(password.length() - 1);
		}
	}

	/**
	 * 设置输入完毕时监听器
	 * 
	 * @param onInputFinishListener
	 */
	public void setOnInputFinishListener(OnInputFinishListener onInputFinishListener) {
		this.onInputFinishListener = onInputFinishListener;
	}

	private void initView(Context context) {
		// Inflated with this view as the parent, so the layout's views become children that
		// onLayout positions.
		LayoutInflater.from(context).inflate(R.layout.password_btns, this);
		t1 = (EditText) findViewById(R.id.t1);
		t2 = (EditText) findViewById(R.id.t2);
		t3 = (EditText) findViewById(R.id.t3);
		t4 = (EditText) findViewById(R.id.t4);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);

			// Every child is forced to this view's full size and placed at the origin, so children
			// overlap rather than being arranged side by side.
			child.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
			child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
		}

	}

	public interface OnInputFinishListener {
		void inputFinished(String password);
	}

}
