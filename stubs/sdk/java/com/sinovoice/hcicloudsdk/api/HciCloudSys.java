// Stand-in for the Sinovoice HCI SDK: the system calls. The system starts, but the licence side
// holds no licence and always refuses with an error code.
package com.sinovoice.hcicloudsdk.api;

import android.content.Context;

import com.sinovoice.hcicloudsdk.common.AuthExpireTime;

public class HciCloudSys {
	/** Error code of the licence side: no valid licence. */
	public static final int ERR_NO_LICENCE = 101;

	public static int hciInit(String config, Context context) {
		return 0;
	}

	public static int hciGetAuthExpireTime(AuthExpireTime expireTime) {
		return ERR_NO_LICENCE;
	}

	public static int hciCheckAuth() {
		return ERR_NO_LICENCE;
	}

	public static int hciRelease() {
		return 0;
	}
}
