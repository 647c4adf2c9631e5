/*
 * Shows one point on a Baidu map, with a name and an address above it, all taken from the
 * launching intent's String extras. initView reads the extras, adds a MapView built in code to the
 * root frame, centres the map on the point and puts a marker there. The lifecycle overrides pass
 * resume, pause and destroy on to that MapView.
 */
package com.pelmetor.app.dgw.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.nt.app.uilib.activity.BaseActivity;
import com.pelmetor.app.dgw.R;

/**
 * 公司位置: the company's point on the map, with its name and address. Opened from the company
 * address row of CompanySectionAdapter with the String extras lat, lng, name and address.
 */
public class MainInfoLocActivity extends BaseActivity {

    private MapView mapView;

    @Override
    protected void initLayout() {
        setContentView(R.layout.main_info_loc);
    }

    @Override
    protected void initView() {
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.text)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.text1)).setText(getIntent().getStringExtra("address"));
        mapView = new MapView(this);
        ((FrameLayout) findViewById(R.id.root)).addView(mapView);
        // lat and lng arrive as strings, so a missing extra makes parseDouble throw
        // NullPointerException and a non-numeric one throws NumberFormatException.
        LatLng point = new LatLng(Double.parseDouble(getIntent().getStringExtra("lat")), Double.parseDouble(getIntent().getStringExtra("lng")));
        BaiduMap map = mapView.getMap();
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
        map.addOverlay(new MarkerOptions().position(point));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view needs these lifecycle calls; mapView is only set in initView, so each
        // forward relies on initView having run first.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
