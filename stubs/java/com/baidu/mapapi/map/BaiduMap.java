// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map): the controller of the stand-in
// MapView; markers become icon views on it, map status moves them, listeners get taps.
package com.baidu.mapapi.map;

import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

/**
 * Markers in this stub are plain ImageViews added to the MapView and placed by its layout pass,
 * and there are no map tiles. The status starts at a fixed centre and zoom 12.
 */
public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapView mapView;
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    private OnMarkerClickListener onMarkerClickListener;
    OnMapClickListener onMapClickListener;
    OnMapLoadedCallback onMapLoadedCallback;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    /** The stand-in draws one plain map type. */
    public void setMapType(int mapType) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
    }

    public Marker addOverlay(OverlayOptions options) {
        // Only MarkerOptions are accepted here, and any other OverlayOptions fails this cast. The
        // Baidu SDK also draws polylines, circles and other overlays.
        MarkerOptions markerOptions = (MarkerOptions) options;
        ImageView view = new ImageView(mapView.getContext());
        if (markerOptions.icon != null) {
            view.setImageResource(markerOptions.icon.resId);
        }
        final Marker marker = new Marker(markerOptions.position, view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onMarkerClick(marker);
                }
            }
        });
        mapView.addView(view, new MapViewLayoutParams.Builder().position(markerOptions.position).build());
        return marker;
    }

    public Projection getProjection() {
        return new Projection(mapView, status);
    }

    public final MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        LatLng target = update.status.target != null ? update.status.target : status.target;
        status = new MapStatus(target, update.status.zoom);
        mapView.requestLayout();
    }
}
