// Stand-in for the Baidu map SDK's Projection (com.baidu.mapapi.map): coordinate <-> screen point on
// the stand-in MapView (flat projection around the current centre; 256 * 2^zoom pixels per 360 degrees).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

    private final MapView mapView;
    private final MapStatus status;

    Projection(MapView mapView, MapStatus status) {
        this.mapView = mapView;
        this.status = status;
    }

    private double pixelsPerDegree() {
        return 256 * Math.pow(2, status.zoom) / 360;
    }

    public Point toScreenLocation(LatLng latLng) {
        double ppd = pixelsPerDegree();
        int x = (int) Math.round(mapView.getWidth() / 2.0 + (latLng.longitude - status.target.longitude) * ppd);
        int y = (int) Math.round(mapView.getHeight() / 2.0 - (latLng.latitude - status.target.latitude) * ppd);
        return new Point(x, y);
    }

    public LatLng fromScreenLocation(Point point) {
        double ppd = pixelsPerDegree();
        return new LatLng(status.target.latitude - (point.y - mapView.getHeight() / 2.0) / ppd,
                status.target.longitude + (point.x - mapView.getWidth() / 2.0) / ppd);
    }
}
