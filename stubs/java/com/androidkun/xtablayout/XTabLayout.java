// Replacement for XTabLayout (com.androidkun.xtablayout): the design library's TabLayout, plus
// setxTabDisplayNum (tabs then share the width equally).
package com.androidkun.xtablayout;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

public class XTabLayout extends TabLayout {

    public XTabLayout(Context context) {
        super(context);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * num is ignored, unlike XTabLayout's own.
     */
    public void setxTabDisplayNum(int num) {
        setTabMode(MODE_FIXED);
        setTabGravity(GRAVITY_FILL);
    }
}
