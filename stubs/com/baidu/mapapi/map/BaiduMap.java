// Stand-in for the Baidu map SDK's BaiduMap: the centre and markers a MapView shows.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    private final MapView mapView;
    LatLng center;
    final List<LatLng> markers = new ArrayList<>();

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapStatus(MapStatusUpdate update) {
        center = update.target;
        mapView.invalidate();
    }

    public void addOverlay(OverlayOptions options) {
        if (options instanceof MarkerOptions) {
            markers.add(((MarkerOptions) options).position);
        }
        mapView.invalidate();
    }
}
