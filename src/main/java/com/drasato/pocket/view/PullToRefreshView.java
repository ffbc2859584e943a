package com.drasato.pocket.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pull-to-refresh around one scrolling child (declared in XML): a SuperSwipeRefreshLayout without
 * load-more. Released past the header's height it calls OnRefreshListener.onRefresh and keeps the
 * header shown until onRefreshComplete.
 */
public class PullToRefreshView extends SuperSwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullToRefreshView(Context context) {
        super(context);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        // The parent only starts a pull when it has a pull listener, so until this is called
        // pulling does nothing; distance and enable callbacks are dropped.
        setOnPullRefreshListener(new OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // listener must not be null; it is called without a check.
                listener.onRefresh();
            }

            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onPullEnable(boolean enable) {
            }
        });
    }

    public void onRefreshComplete() {
        // Hides the header and, if it was shown, moves the content back to offset 0.
        setRefreshing(false);
    }
}
