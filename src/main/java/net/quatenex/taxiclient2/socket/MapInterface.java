/*
 * Callbacks a map screen implements to receive nearby-caller additions and removals, duty-state,
 * login and message events, and to supply its current location as a BDLocation.
 */
package net.quatenex.taxiclient2.socket;

import com.baidu.location.BDLocation;

import java.util.List;

import net.quatenex.taxiclient2.entity.CancelDisplayDto;
import net.quatenex.taxiclient2.entity.SyncCaller;

public interface MapInterface {
	void notifyAddNewNearByCallers(List<SyncCaller> list);
	
	/**
	 * The removal carries a CancelDisplayDto alongside the caller, so implementations get display
	 * details together with the caller.
	 */
	void notifyRemoveNearByCaller(SyncCaller caller, CancelDisplayDto displayDto);
	
	void notifyDutyStateChanged(boolean isDutyState);
	
	BDLocation getEncodedLoc();
	
	void notifyRefreshOrdedCallers();
	
	void notifyDisplayAlert(String msg);
	
	void notifyDisplayToast(String msg);
	
	void notifyMatchedCallerLocation();
	
	void notifyReloginSuccess();
	
	void notifySystemTextMessage(String title, String content, boolean isAlert, boolean isNotify);
	void notifySameUserLogined(int terminalType);
}
