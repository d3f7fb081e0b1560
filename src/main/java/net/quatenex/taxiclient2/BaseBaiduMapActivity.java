/*
 * Base for activities that show a Baidu MapView. Subclasses supply the view through getMapView,
 * and this class forwards pause, resume, destroy and instance-state calls to it, skipping each one
 * when it returns null. All instances share one offline-map manager through a static field,
 * created on the first initOfflineMap call and released by destroyOfflineMap. The class also turns
 * location fixes into GeoPoints. When switching to login, it clears the socket token and sends a
 * logout request on a background thread before starting the login screen.
 */
package net.quatenex.taxiclient2;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MKOfflineMapListener;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.IOException;

import net.quatenex.taxiclient2.model.PreferenceModel;
import net.quatenex.taxiclient2.socket.TaxiClient;
import net.quatenex.taxiclient2.util.HttpUtils;
import net.quatenex.taxiclient2.util.ToastUtils;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseBaiduMapActivity extends BaseActivity {
    
    /**
     * Shared by every subclass and by the logout thread, under the logger name taxiclient.
     */
    protected static final Logger log = LoggerFactory
            .getLogger("taxiclient");
    // 地图需要的
    protected BMapManager mBMapMan = null;
    
    /**
     * Static, so all map activities share one offline manager; it stays null until initOfflineMap
     * runs with a map view and goes back to null after destroyOfflineMap.
     */
    protected static volatile MKOfflineMap mOffline = null; 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map manager comes from the application object, so this class never creates or shuts
        // it down.
        mBMapMan = ((TaxiApplication) getApplication()).getBMapManager();
    }

    @Override
    protected void onDestroy() {
        // The map view is destroyed before the superclass tears down the activity.
        final MapView mapView = getMapView();
        if (mapView != null) {
            mapView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Subclasses return their map view, or null when they have none; every method here skips the
     * map work on null.
     */
    protected abstract MapView getMapView();
    
    protected void initOfflineMap(){
        // Without a map view nothing happens, not even the scan. The manager and its listener are
        // built only on the first call, bound to that call's map controller, and reused by later
        // activities, while the scan runs on every call.
        final MapView mMapView = getMapView();
        if (mMapView != null) {
            if (mOffline == null) {
                mOffline = new MKOfflineMap();
                mOffline.init(mMapView.getController(), new MKOfflineMapListener() {
                    @Override
                    public void onGetOfflineMapState(int type, int state) {
                        // Branches on the SDK event code; the update branch looks up the element
                        // for the id passed in state and logs its city name.
                        switch (type) {
                            case 0: {
                                // 下载进度更新
                                mOffline.getUpdateInfo(state);
                                break;
                            }
                            case 6:
                                // 有新离线地图安装
                                log.error(String.format("新安装%d个离线地图", state));
                                break;
                            case 4:
                                // 版本更新提示
                                MKOLUpdateElement e = mOffline.getUpdateInfo(state);
                                log.error(String.format("%s 有离线地图更新", e.cityName));
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
            // The count is always logged, but the toast appears only when at least one package was
            // imported.
            int num = mOffline.scan(); // 手动扫描sdcard中的离线地图包
            log.debug(String.format("成功导入了%d个离线地图", num));
            if(num>0){
                ToastUtils.displayTextShort(this, String.format("成功导入了%d个离线地图", num));
            }
        }
    }
    
    protected void destroyOfflineMap(){
        // Clearing the static field lets the next initOfflineMap build and bind a fresh manager.
        if(mOffline!=null){
            mOffline.destroy();
            mOffline=null;
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        final MapView mapView = getMapView();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        final MapView mapView = getMapView();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        final MapView mapView = getMapView();
        if (mapView != null) {
            mapView.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        final MapView mapView = getMapView();
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    protected void enableTraffic(boolean isEnable) {
        final MapView mapView = getMapView();
        if (mapView != null) {
            mapView.setTraffic(isEnable);
            log.debug("isTrafficOn:"+mapView.isTraffic());
        }
    }

    protected boolean isTraffic() {
        final MapView mapView = getMapView();
        if (mapView != null) {
            return mapView.isTraffic();
        }
        return false;
    }

    /**
     * GeoPoint takes integer microdegrees: a latitude of 30.2787249 becomes 30278724.9, truncated
     * toward zero to 30278724. A null fix falls back to a fixed point in the same units.
     */
    protected GeoPoint toGeoPoint(BDLocation loc) {
        if(loc==null){
            return new GeoPoint(30278724, 120115885);//默认位置
        }else{
            return new GeoPoint((int) (loc.getLatitude() * 1e6),
                    (int) (loc.getLongitude() * 1e6));    
        }
        
    }

    
    @Override
    protected void goToLoginActivity() {
        // Logout is sent only for a logged-in user with both a token and a server web URL. If the
        // URL lookup throws, the error is logged, the URL stays null and logout is skipped, but
        // the login screen still opens.
        if (this.getLoginedUser() != null) {
            final String token = this.getLoginedUser().getSocketLoginInfo()
                    .getToken();
            String loginServerWebUrl1 = null;
            log.debug("getLoginedUser():"+this.getLoginedUser());
            try {
                PreferenceModel preferenceModel = new PreferenceModel(this);
                loginServerWebUrl1 = preferenceModel.getLoginServerWebUrlNotCached(this.getLoginedUser().getPlateNumber());
            } catch (Exception e) {
                log.error("", e);
            }
            // Copied into a final local so the anonymous thread below can capture it.
            final String loginServerWebUrl = loginServerWebUrl1;
            if (StringUtils.isEmpty(token) == false
                    && StringUtils.isEmpty(loginServerWebUrl) == false) {// 清除token并注销
                TaxiClient.getInstance().clearToken();
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            HttpUtils.requestURL(loginServerWebUrl
                                    + "/logout.htm?id=" + token);
                        } catch (IOException e) {
                            log.error("注销失败:" + e.getMessage());
                        }
                    }
                }.start();
            }
        }
        
        // 跳转到登陆页面
        Intent intent = new Intent();
        // Reached in every case, including when no user is logged in.
        intent.setClass(this, FreedomLoginActivity.class);
        this.startActivity(intent);
    }
}
