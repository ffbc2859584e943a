// Replacement for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library): a
// vertical layout with a refresh header over the wrapped view; pulling down from the top (or
// setRefreshing()) shows "正在刷新…" and calls the OnRefreshListener; onRefreshComplete() hides it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * There are only two modes here. The library's Mode also has pull-from-end, both-ends and
     * manual-only values, so this class refreshes only from a pull at the top.
     */
    public enum Mode {
        DISABLED, PULL_DOWN_TO_REFRESH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView header;
    private final int touchSlop;
    private final int pullDistance;
    private Mode mode = Mode.PULL_DOWN_TO_REFRESH;
    private OnRefreshListener<T> listener;
    private boolean refreshing;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, touchSlop, 0, touchSlop);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view is scrolled to its top, so a downward drag means "refresh". */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void setRefreshing() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        header.setText("正在刷新…");
        header.setVisibility(VISIBLE);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRefresh(PullToRefreshBase.this);
                }
            }
        });
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return mode != Mode.DISABLED && !refreshing && isReadyForPull() && ev.getY() - downY > touchSlop;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float pulled = ev.getY() - downY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                header.setText(pulled > pullDistance ? "释放立即刷新" : "下拉刷新");
                header.setVisibility(VISIBLE);
                return true;
            case MotionEvent.ACTION_UP:
                if (pulled > pullDistance) {
                    setRefreshing();
                } else if (!refreshing) {
                    header.setVisibility(GONE);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing) {
                    header.setVisibility(GONE);
                }
                return true;
            default:
                return true;
        }
    }
}
