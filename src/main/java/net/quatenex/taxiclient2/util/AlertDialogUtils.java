/*
 * Shows a one-button alert that the user cannot cancel; the button has no listener.
 */
package net.quatenex.taxiclient2.util;

import android.content.Context;

import net.quatenex.taxiclient2.view.SimpleAlertDialog;

public class AlertDialogUtils {

	public static void displayAlert(Context context, String title, String msg, String button1) {
		SimpleAlertDialog alertDialog = new SimpleAlertDialog(context)
		.setButton1(button1, null)
		.setTitle(title)
		.setMessage(msg)
		.setCancelable(false);
		alertDialog.show();
	}
}
