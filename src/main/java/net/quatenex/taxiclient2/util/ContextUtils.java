/*
 * Static helpers that query the device and the app through Android system services: connectivity,
 * GPS, telephony, Wi-Fi, Bluetooth, build properties and the package manager. Nearly every method
 * fetches a service from the passed Context on each call and keeps no state; the one shared field
 * is the timestamp behind the double-click guard. Some helpers are built from others:
 * getNetworkTypeString combines the operator name, the SIM operator label and the radio
 * generation, and the identity methods join device identifiers and hash them through
 * SecurityUtils. The package-info lookups all use BaseActivity's Java package name and fall back
 * to -1 or an empty string when no such package is found.
 */
package net.quatenex.taxiclient2.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.List;

import net.quatenex.taxiclient2.BaseActivity;
import net.quatenex.taxiclient2.helper.ApplicationConfigHelper;

public class ContextUtils {
	
	/**
	 * Time in milliseconds of the last click that isFastDoubleClick accepted; it is static, so
	 * clicks from every caller share one window.
	 */
	private static long lastClickTime;
	
	private ContextUtils() {
		
	}
	/**
	 * Treats the app as foreground only when the top activity of the most recent task belongs to
	 * the package that getPackageName reports.
	 */
	public static boolean isRunInBackground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = am
                .getRunningTasks(1);
            if (taskInfo.size() > 0) {
                if (getPackageName(context).equals(
                    taskInfo.get(0).topActivity.getPackageName())) {
                    return false;
                }
            }
            // An empty task list or a different top package counts as background; if
            // getPackageName failed and returned an empty string, no package can match, so this is
            // reached too.
            return true;
        } catch (Exception ex) {
            Log.e("taxiclient", "", ex);
            // Any failure while querying tasks is also reported as background.
            return true;
        }
    }
    
    public static boolean hasNetwork(Context context) {
    	 ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();
         // With no active network the info is null, which gives false; otherwise the network must
         // be both available and connected.
         if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
             return true;
         } else {
             return false;
         }
    }
    
    public static boolean isGpsEnabled(Context context) {
    	LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    	
    }
    
    public static int dip2px(float dpValue, Context context) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Adding 0.5 before truncation rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);  
    }

    public static boolean isFastDoubleClick()
    {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A gap of zero or less (same millisecond, or the clock set back) is not a fast click, so
        // it falls through and resets the anchor.
        if (0 < timeD && timeD < 300)
        {  
            return true;
        }
        // Only accepted clicks move the anchor, so rejected clicks do not extend the window:
        // clicks at 1000, 1200 and 1400 ms return false, true, false.
        lastClickTime = time;
        return false;
    }
    
    public static boolean hasSdCard() {
    	return Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);		
    }
    
    public static int getSystemVersion(){
		return Build.VERSION.SDK_INT;
    }
    
    public static String getSystemVersionString() {
    	return Build.VERSION.RELEASE;
    }
    
    public static String getPhoneModel() {
    	return Build.MODEL;
    }
    
    public static int getVersionCode(Context mContext) {
		int versionCode  = -1;
		// In dev mode the test version code from the config replaces the installed one; otherwise
		// this falls back to -1 when the package lookup fails.
		if (ApplicationConfigHelper.isDevMode()) {
			versionCode = ApplicationConfigHelper.getVersionCodeTest();
			return versionCode;
		}
		try {
			PackageInfo packageInfo = mContext.getPackageManager()
					.getPackageInfo(BaseActivity.class.getPackage().getName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("taxiclient", "", e);
		}
		return versionCode;
	}

	/**
	 * Unlike getVersionCode, this ignores dev mode and always reads the installed package's value,
	 * or -1.
	 */
	public static int getVersionCodeInManifest(Context mContext) {
		int versionCode  = -1;
		try {
			PackageInfo packageInfo = mContext.getPackageManager()
					.getPackageInfo(BaseActivity.class.getPackage().getName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("taxiclient", "", e);
		}
		return versionCode;
	}
	
	public static String getVersionName(Context mContext) {
		String versionName  = "";
		try {
			PackageInfo packageInfo = mContext.getPackageManager()
					.getPackageInfo(BaseActivity.class.getPackage().getName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("taxiclient", "", e);
		}
		return versionName;
	}

	/**
	 * Returns an empty string when the package is not found, which isRunInBackground then treats
	 * as a mismatch.
	 */
	public static String getPackageName(Context mContext) {
		String packageName  = "";
		try {
			PackageInfo packageInfo = mContext.getPackageManager()
					.getPackageInfo(BaseActivity.class.getPackage().getName(), 0);
			packageName = packageInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("taxiclient", "", e);
		}
		return packageName;
	}
	
	public static String getImei(Context mContext) {
		
		String imei = ((TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		// The IMSI and the MAC are read only for the debug log and the dev-mode fallback below.
		String imsi = ((TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		String mac = getWifiMacAddress(mContext);
		Log.d("taxiclient", "imei:" + imei + ",imsi:" + imsi + ",mac:" + mac);
		
		if (ApplicationConfigHelper.isDevMode() && StringUtils.isEmpty(imei)) {
			Log.e("taxiclient", "IMEI is empty");
			if (!StringUtils.isEmpty(mac)) {
				// The first 15 characters of the MD5 of the Wi-Fi MAC give a value the same length
				// as an IMEI.
				imei = SecurityUtils.encodeByMD5(mac).substring(0, 15);
			}
		}
		
		if (StringUtils.isEmpty(imei)) {
			Log.e("taxiclient", "IMEI is empty");						
			// Outside dev mode the empty or null value is returned unchanged, so callers must
			// handle it.
			if (ApplicationConfigHelper.isDevMode()) {
				imei = "000000000000000";
			}					
		}
		return imei;
	}
	/**
	 * Raw telephony device id, without any of the dev-mode substitution that getImei applies.
	 */
	public static String getRealImei(Context mContext) {
		return ((TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}
	public static String getWifiMacAddress(Context mContext) {
		WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	    WifiInfo info = wifi.getConnectionInfo();
	    // The connection info is used without a null check, so the caller receives whatever MAC
	    // value the platform reports.
	    return info.getMacAddress();
	}
	
	  /*
     * 取得设备唯一标识
     */
    public static String getDeviceUUID(Context mContext) {
        
    	 // Joins the IMEI, a build-derived digit string, ANDROID_ID, the Wi-Fi MAC and the
    	 // Bluetooth MAC, then hashes them with MD5 so the result has a fixed length.
    	 TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
         String szImei = tm.getDeviceId();
         String m_szDevIDShort = "";
         try {
             // After the fixed prefix, each of the 13 build fields adds the last digit of its
             // length; a field 12 characters long adds 2.
             m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                     + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)
                     + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10)
                     + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)
                     + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
                     + (Build.USER.length() % 10); 
         } catch (Exception e) {
        	 Log.e("taxiclient", "", e);
         }
         String m_szAndroidID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
         WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
         String m_szWLANMAC = "";
         try {
        	 // If the Wi-Fi lookup throws, this part stays an empty string; the Bluetooth part
        	 // below follows the same pattern.
        	 m_szWLANMAC = wm.getConnectionInfo().getMacAddress(); 
         } catch (Exception e) {
        	 Log.e("taxiclient", "", e);
         }
         
         String m_szBTMAC = "";
         try {
        	 BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); 
             // A device without Bluetooth has no default adapter, so the call throws, the
             // exception is caught and this part stays empty.
             m_szBTMAC = m_BluetoothAdapter.getAddress(); 
         } catch (Exception e) {
        	 Log.e("taxiclient", "", e);
         }
         
         // String concatenation writes any null part as the text "null", so null identifiers still
         // change the hash.
         String m_szLongID = szImei + m_szDevIDShort + m_szAndroidID+ m_szWLANMAC + m_szBTMAC;
         String uuid = SecurityUtils.encodeByMD5(m_szLongID);
        return uuid;
    }
    
    public static void makeCall(String number,Context context) {
    	// Tries to place the call directly.
    	Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
    	callIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    	try {
    		context.startActivity(callIntent);
    	} catch (SecurityException e) {
    		// Without call permission the SecurityException leads to ACTION_DIAL, which only opens
    		// the dialer with the number filled in; this second start is not guarded.
    		callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
    		callIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    		context.startActivity(callIntent);
    	}
    }
    
	public static boolean isCalling(Context context) {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Both ringing and off-hook count as calling; only the idle state returns false.
		return tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;

	}
	
	public static DisplayMetrics getScreenWidthHeightInPx(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
	
	public static String getMobileType(Context context) {
		TelephonyManager iPhoneManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    String iNumeric = iPhoneManager.getSimOperator();
	    // An empty operator code becomes an empty string, the listed codes map to short labels,
	    // and any other code is returned unchanged.
	    if (StringUtils.isEmpty(iNumeric))
	    {
	    	iNumeric = "";
	    }
	    else if (iNumeric.equals("46000") || iNumeric.equals("46002"))
		{
			iNumeric = "移动";
		}
	    else if (iNumeric.equals("46001"))
	    {
	         iNumeric = "联通";
	    }
	    else if (iNumeric.equals("46003"))
	    {
	         iNumeric = "电信";
	    }
	    return iNumeric;
	}
	
	public static String getNetworkOperatorName(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperatorName();
	}
	
	public static int getNetworkType(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkType();
	}
	
	/**
	 * 返回手机网络类型，如 2G，3G，其余为 unknown
	 * @param context
	 * @return
	 */
	public static String getNetworkTypeString1(Context context) {
		int gprsType = getNetworkType(context);
		String ret = "unknown";

		// Only the listed radio types are mapped; every other type, including newer generations,
		// stays "unknown".
		switch (gprsType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_EDGE:
			ret = "2G";
			break;

		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			ret = "3G";
			break;
		}
		return ret;
	}
	
	public static String getNetworkTypeString(Context context){
		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connManager.
				getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo gprs = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Wi-Fi takes priority: when both Wi-Fi and mobile are connected, only "wifi" is reported.
		if (wifi != null && wifi.isConnected()) {
			return "wifi";
		} else if (gprs != null && gprs.isConnected()) {
			// Builds "operator name/SIM label generation", for example "OpA/12345 3G" for an
			// unlisted SIM code on HSPA.
			return getNetworkOperatorName(context)
					+ "/"
					+ getMobileType(context)
					+ " "
					+ getNetworkTypeString1(context);
		} else {
			return "";
		}
	}
	
	public static boolean hasSim(Context context) {
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only the READY state counts; an absent, locked or unknown SIM all give false.
		return TelephonyManager.SIM_STATE_READY == telMgr.getSimState();
	}
	
}
