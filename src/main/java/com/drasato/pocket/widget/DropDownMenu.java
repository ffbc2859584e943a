/*
 * Builds a vertical widget from an equal-width tab strip, a one-pixel divider and a content area
 * that fills the rest. setDropDownMenu must run before any tab works. It fills the strip and
 * stacks the content view, a dimming mask and the popup container in that order, so the mask and
 * popups draw above the content. Tab i opens popup i, so the two lists are matched by index.
 * currentTab is the shared state: switchMenu, closeMenu, setTabText and isShowing all read it.
 */
package com.drasato.pocket.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of tabs above a content view. Tapping a tab shows its popup view over the content (with a
 * dimming mask); tapping the same tab, the mask or calling closeMenu hides it again.
 */
public class DropDownMenu extends LinearLayout {

    /**
     * Called from closeMenu only after an open menu closes; switching straight from one tab to
     * another does not call it.
     */
    public interface CloseMenuListener {
        void closeMenuView();
    }

    private static final int COLOR_SELECTED = 0xff00c498;
    private static final int COLOR_NORMAL = 0xff222222;

    private final LinearLayout tabMenuView;
    private final FrameLayout containerView;
    private final FrameLayout popupMenuViews;
    private final View maskView;
    /**
     * Index of the open tab, or -1 when no popup is shown.
     */
    private int currentTab = -1;
    private CloseMenuListener closeMenuListener;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabMenuView = new LinearLayout(context);
        tabMenuView.setOrientation(HORIZONTAL);
        tabMenuView.setBackgroundColor(0xffffffff);
        addView(tabMenuView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));
        View line = new View(context);
        line.setBackgroundColor(0xffe5e5e5);
        // The divider height is one raw pixel, not converted from dp.
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        containerView = new FrameLayout(context);
        // Height 0 with weight 1 gives the content area all the height left after the strip and
        // divider.
        addView(containerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // The mask and popup container are created here but added to containerView only in
        // setDropDownMenu.
        maskView = new View(context);
        maskView.setBackgroundColor(0x88000000);
        maskView.setVisibility(GONE);
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        popupMenuViews = new FrameLayout(context);
        popupMenuViews.setBackgroundColor(0xffffffff);
        popupMenuViews.setVisibility(GONE);
    }

    /**
     * Truncates the scaled value: at density 2.0, dp(44) gives 88, and at 1.5 it gives 66.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
        // Clearing all three groups lets the menu be rebuilt; without clearing containerView,
        // re-adding maskView and popupMenuViews would throw because they would still have a
        // parent.
        tabMenuView.removeAllViews();
        popupMenuViews.removeAllViews();
        containerView.removeAllViews();
        for (int i = 0; i < tabTexts.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabTexts.get(i));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(COLOR_NORMAL);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchMenu(index);
                }
            });
            // Zero width with weight 1 splits the strip evenly among the tabs.
            tabMenuView.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        for (View popup : popupViews) {
            // A view that has a parent cannot be added again, so each popup is detached first.
            if (popup.getParent() != null) {
                ((ViewGroup) popup.getParent()).removeView(popup);
            }
            popup.setVisibility(GONE);
            // Popups keep their own height and sit at the top of the content area.
            popupMenuViews.addView(popup, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        containerView.addView(contentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The order of adding sets the drawing order: content at the bottom, the mask over it,
        // popups on top.
        containerView.addView(maskView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        containerView.addView(popupMenuViews, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // A rebuild always starts closed, and the listener is not told.
        currentTab = -1;
    }

    private void switchMenu(int index) {
        // Tapping the open tab closes it; tapping another tab switches directly. For example, with
        // tab 0 open, tapping tab 2 colours tab 2, shows popup 2 and sets currentTab to 2.
        if (currentTab == index) {
            closeMenu();
            return;
        }
        for (int i = 0; i < tabMenuView.getChildCount(); i++) {
            ((TextView) tabMenuView.getChildAt(i)).setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
        }
        for (int i = 0; i < popupMenuViews.getChildCount(); i++) {
            popupMenuViews.getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
        }
        maskView.setVisibility(VISIBLE);
        popupMenuViews.setVisibility(VISIBLE);
        currentTab = index;
    }

    /** Sets the text of the open tab. */
    public void setTabText(String text) {
        // Does nothing while the menu is closed.
        if (currentTab != -1) {
            setTabText(text, currentTab);
        }
    }

    /**
     * tabIndex must be a valid tab index.
     */
    public void setTabText(String text, int tabIndex) {
        ((TextView) tabMenuView.getChildAt(tabIndex)).setText(text);
    }

    public boolean isShowing() {
        return currentTab != -1;
    }

    public void closeMenu() {
        // Closing twice is a no-op and does not call the listener again.
        if (currentTab == -1) {
            return;
        }
        ((TextView) tabMenuView.getChildAt(currentTab)).setTextColor(COLOR_NORMAL);
        popupMenuViews.getChildAt(currentTab).setVisibility(GONE);
        popupMenuViews.setVisibility(GONE);
        maskView.setVisibility(GONE);
        // Reset before the listener runs, so isShowing returns false inside the callback.
        currentTab = -1;
        if (closeMenuListener != null) {
            closeMenuListener.closeMenuView();
        }
    }

    public void setCloseMenuListener(CloseMenuListener closeMenuListener) {
        this.closeMenuListener = closeMenuListener;
    }
}
