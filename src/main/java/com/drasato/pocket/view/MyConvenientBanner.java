package com.drasato.pocket.view;

import android.content.Context;
import android.view.MotionEvent;

import com.bigkoo.convenientbanner.ConvenientBanner;

/**
 * A banner placed inside a vertically scrolling, pull-to-refresh list: once a drag turns
 * horizontal, the parents may no longer take the gesture, so the pages can be swiped.
 */
public class MyConvenientBanner extends ConvenientBanner {

    private float downX;
    private float downY;

    public MyConvenientBanner(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Compared with the down point: horizontal wins when |dx| > |dy|, e.g. dx 30, dy
                // 10.
                if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    // The request goes up to every ancestor and lasts until the gesture ends, so
                    // the refresh layout and the list cannot take it back.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        // The banner still gets every event; only the parents' interception changes.
        return super.dispatchTouchEvent(ev);
    }
}
