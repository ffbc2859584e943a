// Stand-in for the Baidu map SDK's Marker (com.baidu.mapapi.map): a marker on the stand-in MapView,
// shown as its icon view (tapping it reaches BaiduMap's OnMarkerClickListener).
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class Marker {

    final LatLng position;
    final ImageView view;
    private Bundle extraInfo;

    Marker(LatLng position, ImageView view) {
        this.position = position;
        this.view = view;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
