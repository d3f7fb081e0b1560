/*
 * Shows a message as a long or short Android toast in the given context, creating a new toast on
 * every call.
 */
package net.quatenex.taxiclient2.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void displayTextLong(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.show();
	}

	public static void displayTextShort(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.show();
	}
}
