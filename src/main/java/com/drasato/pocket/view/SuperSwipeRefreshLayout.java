/*
 * Places the wrapped child between a header above and a footer below, all shifted by one signed
 * offset, and turns vertical drags at the child's scroll limits into a pull or a push. Touch
 * events go through detectDrag, which starts a drag only after the finger passes the touch slop
 * while the child cannot scroll further that way. onTouchEvent then turns half the finger travel
 * into the offset and, on release, compares it with the header or footer height. setOffset stores
 * the offset and requests layout, and onLayout positions all three views from it. While a refresh
 * or load is running, no new drag starts.
 */
package com.drasato.pocket.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drasato.pocket.R;

/**
 * Wraps one scrolling child (declared in XML). Dragging down while the child is at its top shows
 * a header and, once released past the header's height, calls OnPullRefreshListener.onRefresh.
 * Dragging up while the child is at its bottom shows a footer and, released past the footer's
 * height, calls OnPushLoadMoreListener.onLoadMore. The header or footer stays shown until
 * setRefreshing(false) or setLoadMore(false).
 */
public class SuperSwipeRefreshLayout extends ViewGroup {

    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullDistance(int distance);

        void onPullEnable(boolean enable);
    }

    public interface OnPushLoadMoreListener {
        void onLoadMore();

        void onPushDistance(int distance);

        void onPushEnable(boolean enable);
    }

    private static final int DRAG_NONE = 0;
    private static final int DRAG_PULL = 1;
    private static final int DRAG_PUSH = 2;

    private final PullHeadView headerView;
    private final LinearLayout footerView;
    private final ProgressBar footerProgress;
    private final TextView footerText;
    /**
     * Found lazily by getTarget and cached: the first child that is neither the header nor the
     * footer.
     */
    private View target;

    private OnPullRefreshListener pullListener;
    private OnPushLoadMoreListener pushListener;
    private boolean targetScrollWithLayout = true;
    private boolean refreshing;
    private boolean loadingMore;

    /**
     * Scaled for screen density; any movement shorter than this never starts a drag.
     */
    private final int touchSlop;
    /**
     * Y of the last ACTION_DOWN; drag distance is measured from here, so it includes the slop
     * already travelled.
     */
    private float downY;
    private int drag = DRAG_NONE;
    /** Positive: header shown by this many pixels; negative: footer shown. */
    private int offset;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = new PullHeadView(context);
        // Puts the header into the same state that setRefreshing(false) leaves it in, before it is
        // ever shown.
        headerView.onReset();
        // Header and footer are added here, before the XML child is inflated, so they come first
        // in child order until onFinishInflate moves them.
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        footerView = new LinearLayout(context);
        footerView.setGravity(Gravity.CENTER);
        // 12 dp converted to pixels, e.g. 24 px at density 2.0, used as the footer's top and
        // bottom padding.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        footerView.setPadding(0, pad, 0, pad);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerProgress.setVisibility(GONE);
        footerView.addView(footerProgress);
        footerText = new TextView(context);
        footerText.setText(R.string.news_push_load_label);
        footerText.setTextColor(0xff999999);
        footerView.addView(footerText);
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Drawn above the child when it does not move with them.
        bringChildToFront(headerView);
        bringChildToFront(footerView);
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        pullListener = listener;
    }

    public void setOnPushLoadMoreListener(OnPushLoadMoreListener listener) {
        pushListener = listener;
    }

    /** Whether the child moves with the header or footer (true) or stays put underneath them. */
    public void setTargetScrollWithLayout(boolean targetScrollWithLayout) {
        this.targetScrollWithLayout = targetScrollWithLayout;
        // A relayout is needed because onLayout reads this flag when placing the child.
        requestLayout();
    }

    /** Only hides or shows the footer; pushing still asks for more. */
    public void setFooterVisibility(int visibility) {
        footerView.setVisibility(visibility);
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            headerView.onRefresh();
            // Uses the header's last measured height; before the first measure pass that is 0, so
            // the header stays hidden.
            setOffset(headerView.getMeasuredHeight());
        } else {
            headerView.onReset();
            // Only a positive offset is cleared, so a footer shown by setLoadMore stays where it
            // is.
            if (offset > 0) {
                setOffset(0);
            }
        }
    }

    public void setLoadMore(boolean loadMore) {
        loadingMore = loadMore;
        footerProgress.setVisibility(loadMore ? VISIBLE : GONE);
        footerText.setText(loadMore ? R.string.news_push_loading_label : R.string.news_push_load_label);
        if (loadMore) {
            // A negative offset raises the footer by its full height; the child moves up too when
            // it scrolls with the layout.
            setOffset(-footerView.getMeasuredHeight());
        } else if (offset < 0) {
            setOffset(0);
        }
    }

    private View getTarget() {
        // Header and footer are skipped by identity, so the child's index among the children does
        // not matter.
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != headerView && child != footerView) {
                    target = child;
                    break;
                }
            }
        }
        return target;
    }

    private void setOffset(int offset) {
        this.offset = offset;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        View child = getTarget();
        if (child != null) {
            // The child fills the padded area exactly; header and footer share its width but are
            // measured UNSPECIFIED so they take their own height.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), unspecified);
        footerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), unspecified);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int height = getMeasuredHeight() - top - getPaddingBottom();
        View child = getTarget();
        if (child != null) {
            // With targetScrollWithLayout false the child stays at the top padding and the header
            // or footer is drawn over it.
            int childTop = top + (targetScrollWithLayout ? offset : 0);
            child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
        // Example: a 60 px header at offset 30 spans from top-30 to top+30, half visible; at
        // offset 0 or below it lies wholly above the padded area.
        int headerBottom = top + Math.max(offset, 0);
        headerView.layout(left, headerBottom - headerView.getMeasuredHeight(),
                left + headerView.getMeasuredWidth(), headerBottom);
        // The footer's top is the bottom of the padded area raised by any negative offset; offset
        // -50 with a 50 px footer shows it completely, and a positive offset leaves it below.
        int footerTop = top + height + Math.min(offset, 0);
        footerView.layout(left, footerTop, left + footerView.getMeasuredWidth(),
                footerTop + footerView.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        detectDrag(ev);
        // Returning true once a drag starts takes the rest of the gesture away from the child,
        // which then receives ACTION_CANCEL.
        return drag != DRAG_NONE;
    }

    /** Starts a pull or push once the finger moved past the touch slop at the child's top or bottom. */
    private void detectDrag(MotionEvent ev) {
        View child = getTarget();
        // While disabled, childless, refreshing or loading, every event resets the drag, so no
        // second gesture can begin.
        if (!isEnabled() || child == null || refreshing || loadingMore) {
            drag = DRAG_NONE;
            return;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = DRAG_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // canScrollVertically(child, -1) being false means the child is at its top; a pull
                // also needs pullListener, and a push likewise needs pushListener with the child
                // at its bottom.
                if (dy > touchSlop && pullListener != null && !ViewCompat.canScrollVertically(child, -1)) {
                    drag = DRAG_PULL;
                } else if (dy < -touchSlop && pushListener != null && !ViewCompat.canScrollVertically(child, 1)) {
                    drag = DRAG_PUSH;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drag = DRAG_NONE;
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (drag == DRAG_NONE) {
            // The child did not take the gesture (for example an empty list): detect it here.
            detectDrag(ev);
            if (drag == DRAG_NONE) {
                // Claiming DOWN and MOVE keeps the rest of the gesture coming here, so when no
                // child handled the touch a later MOVE can still start a drag.
                return ev.getActionMasked() == MotionEvent.ACTION_DOWN || ev.getActionMasked() == MotionEvent.ACTION_MOVE;
            }
        }
        // Half the finger travel from downY: a 120 px drag down gives distance 60, which with a 60
        // px header is enough to refresh on release.
        int distance = (int) ((ev.getY() - downY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (drag == DRAG_PULL) {
                    distance = Math.max(distance, 0);
                    boolean enable = distance >= headerView.getMeasuredHeight();
                    headerView.onPullEnable(enable);
                    pullListener.onPullDistance(distance);
                    pullListener.onPullEnable(enable);
                    setOffset(distance);
                } else {
                    // This branch is the push: the upward travel is negated into a positive
                    // distance, and the offset is set negative.
                    distance = Math.max(-distance, 0);
                    boolean enable = distance >= footerView.getMeasuredHeight();
                    footerText.setText(enable ? R.string.news_push_release_label : R.string.news_push_load_label);
                    pushListener.onPushDistance(distance);
                    pushListener.onPushEnable(enable);
                    setOffset(-distance);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The mode is saved before drag is reset because the branches below still need it.
                int mode = drag;
                drag = DRAG_NONE;
                // Only ACTION_UP can trigger a refresh or load; a cancelled gesture always falls
                // back to offset 0.
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (mode == DRAG_PULL) {
                    if (release && distance >= headerView.getMeasuredHeight()) {
                        // setRefreshing(true) runs before onRefresh, so the header is already held
                        // at full height even if the listener ends the refresh at once.
                        setRefreshing(true);
                        pullListener.onRefresh();
                    } else {
                        setRefreshing(false);
                    }
                } else {
                    // distance is the raw signed value here, negative for an upward drag, so
                    // -distance is the push length.
                    if (release && -distance >= footerView.getMeasuredHeight()) {
                        setLoadMore(true);
                        pushListener.onLoadMore();
                    } else {
                        setLoadMore(false);
                    }
                }
                return true;
        }
        // Other actions, such as a second pointer, are consumed without changing the offset.
        return true;
    }
}
