// Stand-in for the Sinovoice HCI SDK: when the licence expires (seconds since 1970). The
// stand-in holds no licence, so no time is ever filled in.
package com.sinovoice.hcicloudsdk.common;

public class AuthExpireTime {
	public long getExpireTime() {
		return 0;
	}
}
