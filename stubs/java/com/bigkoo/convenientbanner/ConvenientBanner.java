// Replacement for ConvenientBanner (com.bigkoo.convenientbanner): a FrameLayout with a ViewPager of
// pages made by Holders, indicator dots, page taps, and automatic turning (wrapping round when looping).
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging here is a plain ViewPager whose page count equals the data size. A looping banner
 * therefore jumps from its last page back to the first, rather than scrolling on through the
 * endless loop pager the library itself uses.
 */
public class ConvenientBanner extends FrameLayout {

    public enum PageIndicatorAlign {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final List<ImageView> dots = new ArrayList<ImageView>();
    private List<?> datas = new ArrayList<Object>();
    private CBViewHolderCreator<?> creator;
    private OnItemClickListener onItemClickListener;
    private int[] indicatorIds;
    private boolean canLoop = true;
    private boolean turning;
    private long turningTime;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            if (!turning || datas.size() < 2) {
                return;
            }
            int next = viewPager.getCurrentItem() + 1;
            if (next >= datas.size()) {
                // With 3 pages and page 2 showing, next becomes 3. The turn then goes to page 0
                // when looping; otherwise it stays on page 2 and the task keeps reposting itself.
                next = canLoop ? 0 : datas.size() - 1;
            }
            viewPager.setCurrentItem(next);
            postDelayed(this, turningTime);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView(indicator, lp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots();
            }
        });
    }

    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List datas) {
        this.creator = holderCreator;
        this.datas = datas;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return ConvenientBanner.this.datas.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @SuppressWarnings("unchecked")
            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                Holder<Object> holder = (Holder<Object>) creator.createHolder();
                View view = holder.createView(getContext());
                holder.UpdateUI(getContext(), position, ConvenientBanner.this.datas.get(position));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(position);
                        }
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        if (indicatorIds != null) {
            setPageIndicator(indicatorIds);
        }
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    /** ids[0] is the dot of other pages, ids[1] the dot of the current page. */
    public ConvenientBanner setPageIndicator(int[] ids) {
        indicatorIds = ids;
        indicator.removeAllViews();
        dots.clear();
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < datas.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(gap, 0, gap, 0);
            indicator.addView(dot);
            dots.add(dot);
        }
        updateDots();
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        int h = align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? Gravity.LEFT
                : align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        ((LayoutParams) indicator.getLayoutParams()).gravity = Gravity.BOTTOM | h;
        indicator.requestLayout();
        return this;
    }

    public void setPointViewVisible(boolean visible) {
        indicator.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * This setting affects only automatic turning here. Manual swiping still stops at either end.
     */
    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    /**
     * There is no stopTurning in this stub. The task reposts itself every turningTime until the
     * data drops below two pages.
     */
    public void startTurning(long autoTurningTime) {
        removeCallbacks(turnTask);
        turning = true;
        turningTime = autoTurningTime;
        postDelayed(turnTask, autoTurningTime);
    }

    private void updateDots() {
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setImageResource(indicatorIds[i == current ? 1 : 0]);
        }
    }
}
