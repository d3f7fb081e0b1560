/*
 * Wraps an Android Dialog around a view inflated from dlg_alert_port, configured through chained
 * setters that each return this. Title and message hide themselves when given empty text. Each
 * button setter shows its button and attaches a click handler that can also close the dialog.
 * showInput reveals an EditText whose text getInputValue returns. show() displays the dialog and
 * only then attaches the view at a width derived from the screen size captured in the constructor.
 */
package net.quatenex.taxiclient2.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quatenex.taxiclient2.R;
import net.quatenex.taxiclient2.model.PreferenceModel;
import net.quatenex.taxiclient2.util.ContextUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 当前系统使用的对话框
 * 
 */
public class SimpleAlertDialog {
	private final View alertView;
	private final Dialog dialog;
	private final TextView title;
	private final TextView message;
	private final Button btnLeft;
	private final Button btnRight;
	private final Button btn1;
	private final Button btn2;
	private final Button btn3;
	private final Button btn4;
	private final EditText input;
	private final PreferenceModel preferenceModel;
	private final LinearLayout l2;
	/**
	 * Screen size measured once at construction; show() uses it, so a later rotation does not
	 * change the dialog width.
	 */
	private int widthPx;
	private int heightPx;

	public SimpleAlertDialog(Context context) {
		DisplayMetrics dm = ContextUtils.getScreenWidthHeightInPx(context);
		this.widthPx = dm.widthPixels;
		this.heightPx = dm.heightPixels;
		preferenceModel = new PreferenceModel(context);
		preferenceModel.isScreenOrientationLandscape();
		// 始终使用竖屏布局
		boolean isScreenOrientationLandscape = false;
		alertView = LayoutInflater.from(context).inflate(isScreenOrientationLandscape ? R.layout.dlg_alert : R.layout.dlg_alert_port, null);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back key and outside touches cancel by default; setCancelable overrides this and
		// setOnCancelListener observes it.
		dialog.setCancelable(true);

		this.title = (TextView) alertView.findViewById(R.id.title);
		this.message = (TextView) alertView.findViewById(R.id.message);
		this.btnLeft = (Button) alertView.findViewById(R.id.btnLeft);
		this.btnRight = (Button) alertView.findViewById(R.id.btnRight);
		this.btn1 = (Button) alertView.findViewById(R.id.btn1);
		this.btn2 = (Button) alertView.findViewById(R.id.btn2);
		this.btn3 = (Button) alertView.findViewById(R.id.btn3);
		this.btn4 = (Button) alertView.findViewById(R.id.btn4);
		this.input = (EditText) alertView.findViewById(R.id.input);
		this.l2 = (LinearLayout) alertView.findViewById(R.id.l2);
	}

	public SimpleAlertDialog setTitle(String titleStr) {
		// Null or empty text hides the title with GONE, so it takes no space; any other text makes
		// it visible again.
		if (StringUtils.isEmpty(titleStr))
			title.setVisibility(View.GONE);
		else {
			title.setVisibility(View.VISIBLE);
			title.setText(titleStr);
		}
		return this;
	}

	public SimpleAlertDialog setMessage(String messageStr) {
		// Same rule as the title: null or empty hides the message entirely.
		if (StringUtils.isEmpty(messageStr))
			message.setVisibility(View.GONE);
		else {
			message.setVisibility(View.VISIBLE);
			message.setText(messageStr);
		}
		return this;
	}

	public SimpleAlertDialog setButtonLeft(String text, boolean dismissWhenClicked,
			View.OnClickListener onClickListener) {
		setButton(btnLeft, text, dismissWhenClicked, onClickListener);
		return this;
	}

	public SimpleAlertDialog setButtonRight(String text, boolean dismissWhenClicked,
			View.OnClickListener onClickListener) {
		setButton(btnRight, text, dismissWhenClicked, onClickListener);
		return this;
	}

	public SimpleAlertDialog setButton1(String text, boolean dismissWhenClicked,
			View.OnClickListener onClickListener) {
		setButton(btn1, text, dismissWhenClicked, onClickListener);
		return this;
	}

	public SimpleAlertDialog setButton2(String text, boolean dismissWhenClicked,
			View.OnClickListener onClickListener) {
		setButton(btn2, text, dismissWhenClicked, onClickListener);
		return this;
	}

	public SimpleAlertDialog setButton3(String text, boolean dismissWhenClicked,
			View.OnClickListener onClickListener) {
		setButton(btn3, text, dismissWhenClicked, onClickListener);
		return this;
	}

	public SimpleAlertDialog setButton4(String text, boolean dismissWhenClicked,
			View.OnClickListener onClickListener) {
		setButton(btn4, text, dismissWhenClicked, onClickListener);
		// The fourth button also makes the l2 container visible; setButton1 through setButton3
		// leave l2 as the layout defines it.
		l2.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * The shorter overloads always pass true, so the dialog closes after the listener runs.
	 */
	public SimpleAlertDialog setButtonLeft(String text, View.OnClickListener onClickListener) {
		setButton(btnLeft, text, true, onClickListener);
		return this;
	}

	public SimpleAlertDialog setButtonRight(String text, View.OnClickListener onClickListener) {
		setButton(btnRight, text, true, onClickListener);
		return this;
	}

	public SimpleAlertDialog setButton1(String text, View.OnClickListener onClickListener) {
		setButton(btn1, text, true, onClickListener);
		return this;
	}

	public SimpleAlertDialog setButton2(String text, View.OnClickListener onClickListener) {
		setButton(btn2, text, true, onClickListener);
		return this;
	}

	public SimpleAlertDialog setButton3(String text, View.OnClickListener onClickListener) {
		setButton(btn3, text, true, onClickListener);
		return this;
	}

	public SimpleAlertDialog setButton4(String text, View.OnClickListener onClickListener) {
		setButton(btn4, text, true, onClickListener);
		l2.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Shared by all button setters: sets the text, makes the button visible, and chooses how the
	 * click is wired.
	 */
	private SimpleAlertDialog setButton(final Button btn, String text, boolean dismissWhenClicked,
			final View.OnClickListener onClickListener) {
		btn.setText(text);
		btn.setVisibility(View.VISIBLE);
		if (!dismissWhenClicked) {
			// With dismissWhenClicked false and a null listener, nothing is set, so any listener
			// attached to this button earlier stays in place.
			if (onClickListener != null) {
				btn.setOnClickListener(onClickListener);
			}
		} else {
			// The caller's listener runs first and the dialog is dismissed afterward. A null
			// listener yields a button that only closes the dialog.
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onClickListener != null) {
						onClickListener.onClick(v);
					}
					dismiss();
				}
			});
		}
		return this;
	}

	public SimpleAlertDialog setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		dialog.setOnCancelListener(onCancelListener);
		return this;
	}

	public SimpleAlertDialog setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	public SimpleAlertDialog showInput() {
		input.setVisibility(View.VISIBLE);
		return this;
	}

	public String getInputValue() {
		// Reads the field even if showInput was never called; setInputValue can prefill it before
		// show.
		return input.getEditableText().toString();
	}

	public SimpleAlertDialog setInputValue(String value) {
		input.setText(value);
		return this;
	}

	public void show() {
		// The dialog is shown before its window is styled and its content set.
		dialog.show();
		Window window = dialog.getWindow();
		window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// A transparent background (color 0), so only alertView's own drawables are visible around
		// the content.
		window.setBackgroundDrawable(new ColorDrawable(0));
		preferenceModel.isScreenOrientationLandscape();
		// 始终按竖屏计算宽度
		boolean isScreenOrientationLandscape = false;
		// The width is the screen width minus 30 pixels and the height wraps the content. For
		// example, a 720-pixel-wide screen gives a 690-pixel dialog.
		dialog.setContentView(alertView, new ViewGroup.LayoutParams(
				isScreenOrientationLandscape ? heightPx - 100 : widthPx - 30,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
