/*
 * A checkbox preference that toggles as usual, then pops up an alert through AlertDialogUtils
 * telling the user to log out and back in for the changed setting to take effect.
 */
package net.quatenex.taxiclient2.view;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import net.quatenex.taxiclient2.util.AlertDialogUtils;

/**
 * 提示属性
 * 
 */
public class AlertCheckBoxPreference extends CheckBoxPreference {
	/**
	 * Kept from construction because onClick needs a Context to show the alert.
	 */
	private Context context;

	public AlertCheckBoxPreference(Context context) {
		super(context);
		this.context = context;
	}

	public AlertCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AlertCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onClick() {
		// Toggle first, so the alert appears after the checked state has already changed and been
		// stored.
		super.onClick();
		AlertDialogUtils.displayAlert(context, "提示", "改变此项设置请退出重新登录使之生效", "确定");
	}
}
