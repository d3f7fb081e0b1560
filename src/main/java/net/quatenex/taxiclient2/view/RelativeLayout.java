package net.quatenex.taxiclient2.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 能感知软键盘显示和隐藏的RelativeLayout
 * 
 * With the window resized for the soft keyboard, the layout gets shorter when the keyboard shows
 * and taller again when it hides. A change of width (a rotation) is not taken as the keyboard.
 */
public class RelativeLayout extends android.widget.RelativeLayout {
	private OnKeyBoardStateChangListener onKeyBoardStateChangListener;

	public RelativeLayout(Context context) {
		super(context);
	}

	public RelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnKeyBoardStateChangListener(
			OnKeyBoardStateChangListener onKeyBoardStateChangListener) {
		this.onKeyBoardStateChangListener = onKeyBoardStateChangListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (onKeyBoardStateChangListener != null && oldh != 0 && w == oldw && h != oldh) {
			onKeyBoardStateChangListener.onKeyBoardStateChanged(h < oldh);
		}
	}

	public interface OnKeyBoardStateChangListener {
		void onKeyBoardStateChanged(boolean isShow);
	}
}
