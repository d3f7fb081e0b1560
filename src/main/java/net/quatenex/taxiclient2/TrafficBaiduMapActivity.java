/*
 * Shows a Baidu map with the traffic layer on, zoomed to level 14 and centred on the last encoded
 * location when there is one. The activity closes itself one minute after creation, when the user
 * taps back, or on low memory, and each close plays a slide-out animation.
 */
package net.quatenex.taxiclient2;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import net.quatenex.taxiclient2.common.InjectView;
import net.quatenex.taxiclient2.map.MyLocationOverlay4Baidu1;
import net.quatenex.taxiclient2.view.MapView4Baidu;

public class TrafficBaiduMapActivity extends BaseBaiduMapActivity {

    @InjectView(R.id.mapView)
    private MapView4Baidu mMapView;
    @InjectView(R.id.btnBack)
    private Button btnBack;
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map4baidu_traffic, R.layout.map4baidu_traffic);
        initWidget();
        initMap();
        // 1 * 60 * 1000 = 60000 ms; onDestroy removes this callback so it cannot fire for a
        // destroyed activity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1 * 60 * 1000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initWidget() {
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    private void initMap() {
        mMapView.setBuiltInZoomControls(false);

        MapController mMapController = mMapView.getController();
        mMapController.setZoom(14);

        GeoPoint ptWhite = MyLocationOverlay4Baidu1.getEncodedLocPoint();
        // With no known location the map keeps its default centre.
        if (ptWhite != null) {
            mMapController.setCenter(ptWhite);
        }
        enableTraffic(true);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        finish();
    }

    @Override
    protected MapView getMapView() {
        return mMapView;
    }

    @Override
    public void finish() {
        // The animation is set right after super.finish so it applies to this close.
        super.finish();
        overridePendingTransition(R.anim.right_in_middle, R.anim.right_out);
    }

}
