/*
 * Returns a barcode image of the device IMEI. The image is downloaded once from an online barcode
 * service into a fixed file under Constants.UPDATE_APK_PATH, then loaded from that file.
 */
package net.quatenex.taxiclient2.util;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;

import net.quatenex.taxiclient2.common.Constants;

public class BarcodeUtils {
	private BarcodeUtils() {
	}

	public static Drawable getImeiBarcodeDrawable(String imei) {
		String path = Constants.UPDATE_APK_PATH + "imeiBarcode.png";
		File file = new File(path);
		// The file name does not depend on imei, so once the file exists it is returned for any
		// argument without a download.
		if (!file.exists()) {
			Log.e("taxiclient", "create imei barcode file");
			String url = "http://barcode.tec-it.com/barcode.ashx?code=Code128&modulewidth=fit&data=" + imei + "&dpi=300&imagetype=png&rotation=0&color=&bgcolor=&fontcolor=&quiet=0&qunit=mm&download=true";
			try {
				HttpUtils.downloadURLToFile(url, file);
			} catch (Exception e1) {
				Log.e("taxiclient", "", e1);
				// A failed download gives null; Drawable.createFromPath can also give null for an
				// unreadable file.
				return null;
			} 
		}
		return Drawable.createFromPath(path);
	}
}
