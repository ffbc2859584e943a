/*
 * A pull-to-refresh header that inflates its layout when built and switches its label, arrow and
 * spinner between three states. The caller moves it between states with onReset, onPullEnable and
 * onRefresh. Each of these only touches the three views looked up in initView.
 */
package com.drasato.pocket.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drasato.pocket.R;

public class PullHeadView extends FrameLayout {

    private TextView headerText;
    private ImageView headerImage;
    private ProgressBar headerProgress;

    public PullHeadView(@NonNull Context context) {
        super(context);
        onCreate();
    }

    public PullHeadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        onCreate();
    }

    /**
     * Inflates the layout without a parent and adds it over any existing children, filling this
     * layout in both directions. Each call adds another child rather than replacing one.
     */
    public void setContentView(int resId) {
        View view = LayoutInflater.from(getContext()).inflate(resId, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        view.setLayoutParams(params);
        addView(view);
    }

    /**
     * The lookups in initView need the layout added first, so this order matters.
     */
    private void onCreate() {
        setContentView(R.layout.pull_to_refresh_header);
        initView();
    }

    private void initView() {
        headerText = (TextView) findViewById(R.id.pull_to_refresh_text);
        headerImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
        headerProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
    }

    public void onReset() {
        headerText.setText(R.string.pull_to_refresh_pull_down_label);
        headerImage.setVisibility(VISIBLE);
        headerProgress.setVisibility(GONE);
    }

    /**
     * true shows the release label and turns the arrow 180 degrees. false restores the pull label
     * and the upright arrow. Both hide the spinner.
     */
    public void onPullEnable(boolean canPullDown) {
        headerText.setText(canPullDown ? R.string.pull_to_refresh_release_down_label : R.string.pull_to_refresh_pull_down_label);
        headerImage.setVisibility(VISIBLE);
        headerProgress.setVisibility(GONE);
        headerImage.setRotation(canPullDown ? 180 : 0);
    }

    /**
     * Hides the arrow and shows the spinner with the refreshing label, until onReset or
     * onPullEnable changes them.
     */
    public void onRefresh() {
        headerText.setText(R.string.pull_to_refresh_refreshing_down_label);
        headerImage.setVisibility(GONE);
        headerProgress.setVisibility(VISIBLE);
    }


}
