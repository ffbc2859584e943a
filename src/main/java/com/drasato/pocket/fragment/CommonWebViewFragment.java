/*
 * Hosts a CommonWebView page whose address comes from the "URL" extra of the host activity's
 * intent, with a native title bar and status bar styled above it. initView binds the fragment to
 * the web view and places the title bar below the status bar, and initData then loads the page.
 * The public methods, such as onProgressChanged, setPageTitle, setPageCollection, setPageShare,
 * hidePageTitle, setNavWhite and setPageNavOpacity, change the bar's icons, colours and
 * visibility. The navGray state is set by setNavWhite and read by setPageCollection. Both back
 * images and the back key from CommonWebViewActivity step back through web history before
 * finishing the activity. The lifecycle and visibility callbacks are forwarded to VdsAgent.
 */
package com.drasato.pocket.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.toolsfinal.DeviceUtils;

import com.alibaba.fastjson.JSON;
import com.gensee.player.event.ShareEvent;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.CommonWebViewActivity;
import com.drasato.pocket.manger.UserLoginManager;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.StatusBarUtil;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.view.CommonWebView;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

@Instrumented
public class CommonWebViewFragment extends Fragment {
    protected View view;
    private Activity mActivity;
    private String url;
    private TextView mTitle;
    private CommonWebView mWebView;
    private ImageView mBackTransParentImg;
    private ImageView mBackImg;
    private ImageView mCollectionImg;
    private ImageView mShareImg;
    private RelativeLayout mTitleContainer;
    private ProgressBar mProgressBar;
    /**
     * Status bar height in pixels. It is used as the title bar's top margin and as the web
     * container's top padding, so that content stays below the status bar.
     */
    private int statusBarHeight;
    private View mTopView;
    private LinearLayout mWebContainer;
    /**
     * The gray or white navigation state of this page; setNavWhite clears it.
     * setPageCollection picks its icon set from it.
     */
    private boolean navGray=true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_common_webview, null);
        // initData loads into mWebView, so initView must have looked it up first.
        initView();
        initData();
        return view;
    }

    private void initView() {
        mActivity = getActivity();
        mWebView = (CommonWebView) view.findViewById(R.id.fragment_common_webview_webview);
        mTitleContainer = (RelativeLayout) view.findViewById(R.id.fragment_common_webview_title_container);
        mTitle = (TextView) view.findViewById(R.id.fragment_common_webview_title_txt);
        mBackImg = (ImageView) view.findViewById(R.id.fragment_common_webview_back_img);
        mBackTransParentImg = (ImageView) view.findViewById(R.id.fragment_common_webview_back_transparent_img);
        mCollectionImg = (ImageView) view.findViewById(R.id.fragment_common_webview_collection_img);
        mShareImg = (ImageView) view.findViewById(R.id.fragment_common_webview_share_img);
        mProgressBar = (ProgressBar) view.findViewById(R.id.fragment_common_webview_pb_ui);
        mWebContainer = (LinearLayout) view.findViewById(R.id.fragment_common_webview_container);
        mTopView = view.findViewById(R.id.fragment_common_webview_view);
        // Hands this fragment to the web view.
        mWebView.bindFragment(this);

        StatusBarUtil.transparencyBar(mActivity);
        StatusBarUtil.setStatusBarColor(getActivity(), R.color.color_00c498);
        statusBarHeight = DeviceUtils.getStatusBarHeight(getActivity());
        // The title bar and the top view get a 44dp height and a top margin equal to the status
        // bar height, so that they sit directly under the transparent status bar.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2px(44));
        rl.setMargins(0, statusBarHeight, 0, 0);
        mTitleContainer.setLayoutParams(rl);
        mTopView.setLayoutParams(rl);
        registerListener();
    }

    private void initData() {
        url = getActivity().getIntent().getStringExtra("URL");
        if (!url.contains("http")) {
            url = "http://" + url;
        }
        // When a user id is set, the method resets MeFragment.clickPostion to -1 and calls
        // notifyLogined before loading the page.
        if(!TextUtils.isEmpty(Constants.USER_ID)){
            MeFragment.clickPostion = -1;
            UserLoginManager.getInstance().notifyLogined();
        }

        mWebView.loadUrl(url);

    }

    private void registerListener() {
        // The back key is routed here only when the host is CommonWebViewActivity. The cast uses
        // the mActivity captured at the start of initView.
        if (getActivity() instanceof CommonWebViewActivity) {
            ((CommonWebViewActivity) mActivity).setOnKeyDownListener(new OnKeyDownListener() {
                @Override
                public void onBack() {
                    goBack();
                }
            });
        }
        // Both back images behave the same. setNavWhite and setPageNavOpacity show one of them and
        // hide the other.
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                goBack();
            }
        });
        mBackTransParentImg.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                goBack();
            }
        });

    }

    private void goBack() {
        // Goes back in web history while there is any, and otherwise closes the host activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            getActivity().finish();
        }
    }


    public void onProgressChanged(int newProgress) {
        // At 100 the bar is hidden. Any other value shows it at that value, for example 40 shows
        // the bar at 40.
        if (newProgress == 100) {
            mProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
        } else {
            mProgressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
            mProgressBar.setProgress(newProgress);//设置进度值
        }
    }

    public void setPageTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * The icon always becomes visible. State 0 or 1 picks an icon from the navGray set, and any
     * other state leaves the current image unchanged. Each call replaces the click listener, which
     * calls the JavaScript handler "goFavH5" with null data and ignores the reply.
     */
    public void setPageCollection(int state) {
        mCollectionImg.setVisibility(View.VISIBLE);
        if (state == 0) {
            //未收藏
            if(navGray){
                mCollectionImg.setImageResource(R.mipmap.icon_collection);
            }else {
                mCollectionImg.setImageResource(R.mipmap.collect);
            }
        } else if (state == 1) {
            //已收藏
            if(navGray){
                mCollectionImg.setImageResource(R.mipmap.icon_collection_02);
            }else {
                mCollectionImg.setImageResource(R.mipmap.collect_select);
            }
        }
        mCollectionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                mWebView.callHandler("goFavH5", null, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                    }
                });

            }
        });
    }

    /**
     * A click with empty data does nothing. Otherwise the data is parsed as JSON by fastjson, its
     * "title", "link", "desc" and "imgUrl" strings fill a ShareEvent, and the event is posted on
     * the default EventBus.
     */
    public void setPageShare(final String data) {
        mShareImg.setVisibility(View.VISIBLE);
        mShareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (!TextUtils.isEmpty(data)) {
                    ShareEvent shareItem = new ShareEvent();
                    shareItem.setTitle((String) (((Map) JSON.parse(data)).get("title")));
                    shareItem.setActionUrl((String) (((Map) JSON.parse(data)).get("link")));
                    shareItem.setDescription((String) (((Map) JSON.parse(data)).get("desc")));
                    shareItem.setImgUrl(((String) (((Map) JSON.parse(data)).get("imgUrl"))));
                    EventBus.getDefault().post(shareItem);
                }
            }
        });
    }

    /**
     * Hides the top view and pads the web container by the status bar height, so page content
     * still starts below the status bar.
     */
    public void hidePageTitle() {
        mTopView.setVisibility(View.GONE);
        mWebContainer.setPadding(0, statusBarHeight, 0, 0);
    }

    /**
     * Needs initView to have set mActivity. It clears navGray, so later setPageCollection calls
     * use the collect and collect_select icons. It also turns the title bar white with colour
     * 222222 text and the matching back and share icons.
     */
    public void setNavWhite(){
        if(mActivity!=null){
            navGray=false;
            StatusBarUtil.transparencyBar(mActivity);
            StatusBarUtil.setStatusBarColor(mActivity, R.color.transparent);
            StatusBarUtil.StatusBarLightMode(mActivity, StatusBarUtil.StatusBarLightMode(mActivity));
            mTopView.setVisibility(View.VISIBLE);
            mBackTransParentImg.setVisibility(View.GONE);
            mBackImg.setVisibility(View.VISIBLE);
            mTitleContainer.setBackgroundColor(UIUtils.getColor(R.color.white));
            mBackImg.setImageResource(R.mipmap.cp_ic_back);
            mCollectionImg.setImageResource(R.mipmap.collect);
            mTitle.setTextColor(UIUtils.getColor(R.color.color_222222));
            mShareImg.setImageResource(R.mipmap.icon_share_black);
        }
    }

    /**
     * The data is read as JSON with an optional boolean "shadow", and a missing value takes the
     * else branch. Either branch replaces the web view's scroll callback, and the threshold in
     * both is a scroll of 150dp.
     */
    public void setPageNavOpacity(final String data) {
        if (mActivity != null) {
            StatusBarUtil.setStatusBarColor(mActivity, R.color.transparent);
            // With shadow set, the plain back image shows over a transparent bar. Past 150dp of
            // scroll, the bar and status bar turn color_00c498 and the container is padded below
            // the status bar, and back at the top these changes are undone.
            if (((Map) JSON.parse(data)).get("shadow") != null && (Boolean) ((Map) JSON.parse(data)).get("shadow")) {
                mTopView.setVisibility(View.GONE);
                mBackTransParentImg.setVisibility(View.GONE);
                mBackImg.setVisibility(View.VISIBLE);
                mTitleContainer.setBackgroundColor(UIUtils.getColor(R.color.transparent));
                mWebView.setOnScrollChangedCallback(new CommonWebView.OnScrollChangedCallback() {
                    @Override
                    public void onScroll(int l, int t, int oldl, int oldt) {
                        if (t > UIUtils.dip2px(150)) {
                            mWebContainer.setPadding(0, statusBarHeight, 0, 0);
                            mTitleContainer.setBackgroundColor(UIUtils.getColor(R.color.color_00c498));
                            StatusBarUtil.setStatusBarColor(getActivity(), R.color.color_00c498);
                        } else {
                            mWebContainer.setPadding(0, 0, 0, 0);
                            mTitleContainer.setBackgroundColor(UIUtils.getColor(R.color.transparent));
                            StatusBarUtil.setStatusBarColor(getActivity(), R.color.transparent);

                        }
                    }
                });


            } else {
                // Without shadow, the transparent back image shows, the title is cleared, and
                // scrolling past 150dp switches the status bar to light mode, with dark mode again
                // above that point.
                mTopView.setVisibility(View.GONE);
                mBackTransParentImg.setVisibility(View.VISIBLE);
                mBackImg.setVisibility(View.GONE);
                mTitleContainer.setBackgroundColor(UIUtils.getColor(R.color.transparent));
                setPageTitle("");
                mWebView.setOnScrollChangedCallback(new CommonWebView.OnScrollChangedCallback() {
                    @Override
                    public void onScroll(int l, int t, int oldl, int oldt) {
                        if (t > UIUtils.dip2px(150)) {
                            StatusBarUtil.StatusBarLightMode(getActivity(), StatusBarUtil.StatusBarLightMode(getActivity()));
                        } else {
                            StatusBarUtil.StatusBarDarkMode(getActivity(), StatusBarUtil.StatusBarLightMode(getActivity()));
                        }

                    }
                });
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the web view after the fragment's own teardown.
        if (mWebView != null) {
            mWebView.onDestroy();
        }
    }

    /**
     * This callback and the three below only forward the fragment's lifecycle and visibility
     * changes to VdsAgent after calling super.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Implemented by the back-key handler that registerListener passes to CommonWebViewActivity.
     */
    public interface OnKeyDownListener {
        void onBack();
    }
}
