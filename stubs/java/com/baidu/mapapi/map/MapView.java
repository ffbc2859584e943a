// Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map): a plain FrameLayout "map" with no
// tiles. Children with MapViewLayoutParams (markers, pop-ups) are placed at their coordinate; a tap on
// the map itself reaches OnMapClickListener; OnMapLoadedCallback runs after the first layout.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);
    private boolean loaded;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(0xFFE6ECD9);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        removeAllViews();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Projection projection = map.getProjection();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof MapViewLayoutParams) {
                MapViewLayoutParams lp = (MapViewLayoutParams) child.getLayoutParams();
                if (lp.position != null) {
                    Point p = projection.toScreenLocation(lp.position);
                    int w = child.getMeasuredWidth();
                    int h = child.getMeasuredHeight();
                    child.layout(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
                }
            }
        }
        if (!loaded) {
            loaded = true;
            // Here the callback comes once, right after the first layout, because this stub has no
            // tiles whose loading it could wait for.
            post(new Runnable() {
                @Override
                public void run() {
                    if (map.onMapLoadedCallback != null) {
                        map.onMapLoadedCallback.onMapLoaded();
                    }
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This stub handles taps only: there is no drag or pinch, so the map never pans or zooms
        // by touch. Every ACTION_UP counts as a tap, even one that ends a drag.
        if (event.getAction() == MotionEvent.ACTION_UP && map.onMapClickListener != null) {
            map.onMapClickListener.onMapClick(map.getProjection().fromScreenLocation(
                    new Point((int) event.getX(), (int) event.getY())));
        }
        return true;
    }
}
