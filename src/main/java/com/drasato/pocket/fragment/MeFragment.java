/*
 * Shows the "me" tab: the user's photo, nickname and student code, plus a menu whose entries open
 * their pages or send a guest to login first. Before a guest is sent to login, a protected entry
 * stores a code in the static clickPostion. When the login manager later calls onLogined, that
 * code reopens the chosen page once and is reset to -1. The fragment registers with the login and
 * photo managers in initView and removes itself in onDestroy. onLogined, onChanged and
 * onUploadPhotoSuccessed hand their view updates to UIUtils.post, while onExited sets the views
 * directly. initView must run before initData, because initData writes into the views it finds.
 */
package com.drasato.pocket.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.player.event.ShareEvent;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasato.pocket.R;
import com.drasato.pocket.manger.ImageLoaderManger;
import com.drasato.pocket.manger.UserLoginManager;
import com.drasato.pocket.manger.UserPhotoManager;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.IntentTool;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;

import org.greenrobot.eventbus.EventBus;

public class MeFragment extends BaseFragment implements View.OnClickListener, UserLoginManager.LoginStatObserver, UserPhotoManager.PhotoObserver {
    private View parentView;
    private TextView userName, studentCodeTv;
    private RelativeLayout settingRl;
    private ImageView userPhotoIv;
    /**
     * Public and static, so every instance and any outside reader share one value. -1 means no
     * page is waiting for login. Codes set here are 1 collection, 2 shopping cart, 3 order, 5 my
     * class, 6 my play, 7 activity, 8 feedback, 9 course table and 12 QR code.
     */
    public static int clickPostion = -1;
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, then kept in parentView so initView can look up every child
        // from it.
        parentView = LayoutInflater.from(context).inflate(R.layout.me_fragment_layout, null);
        return parentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData calls onExited or onLogined, which write to the views bound here, so the order
        // of these two calls is required.
        initView();
        initData();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        //消息
        View meMessage = parentView.findViewById(R.id.iv_message);
        meMessage.setOnClickListener(this);
        //用户中心
        View llMeInfo = parentView.findViewById(R.id.ll_me_info);
        llMeInfo.setOnClickListener(this);
        //订单
        View orderFl = parentView.findViewById(R.id.fl_order);
        orderFl.setOnClickListener(this);
        //二维码
        View meQrcode = parentView.findViewById(R.id.rl_me_qrcode);
        meQrcode.setOnClickListener(this);
        //课程表
        View meClassTable = parentView.findViewById(R.id.rl_me_table);
        meClassTable.setOnClickListener(this);
        //反馈
        View fankuiView = parentView.findViewById(R.id.rl_me_fankui);
        fankuiView.setOnClickListener(this);
        //我的课程
        View myClass = parentView.findViewById(R.id.rl_me_myclass);
        myClass.setOnClickListener(this);
        //我的点播
        View myPlay = parentView.findViewById(R.id.rl_me_play);
        myPlay.setOnClickListener(this);

        //我的收藏
        View myCollection = parentView.findViewById(R.id.fl_shoucang);
        myCollection.setOnClickListener(this);
        //购物车
        View myBuyCar = parentView.findViewById(R.id.fl_shopping_car);
        myBuyCar.setOnClickListener(this);

        //我要转发
        View myShare = parentView.findViewById(R.id.rl_me_share);
        myShare.setOnClickListener(this);

        //我的活动
        View myActive = parentView.findViewById(R.id.rl_me_active);
        myActive.setOnClickListener(this);



        // Paired with deleteObserver in onDestroy. From here on, login, profile and photo changes
        // arrive as the callbacks below.
        UserLoginManager.getInstance().addObserver(this);
        UserPhotoManager.getInstance().addObserver(this);

        //我的头像
        userPhotoIv = (ImageView) parentView.findViewById(R.id.iv_user_photo);
        userPhotoIv.setOnClickListener(this);
        //用户名
        userName = (TextView) parentView.findViewById(R.id.tv_me_name);
        userName.setOnClickListener(this);
        //我的学号
        studentCodeTv = (TextView) parentView.findViewById(R.id.tv_me_studentcode);

        // The student code view gets no listener and only displays text. The settings row does get
        // one, and it opens without a login check.
        settingRl = (RelativeLayout) parentView.findViewById(R.id.rl_me_setting);
        settingRl.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Clears any code left from an earlier tap. initData may call onLogined directly, and a
        // stale code would then reopen that page without a new tap.
        clickPostion = -1;
        // An empty USER_ID is the only sign of a guest used anywhere in this class.
        if (TextUtils.isEmpty(Constants.USER_ID)) {
            onExited();
        } else {
            onLogined();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the tap to the GrowingIO agent before any navigation, as the @Instrumented
        // annotation expects.
        VdsAgent.onClick(this, v);
        // Each protected entry stores its code first and then opens either login or the page
        // itself. Message, share and settings skip the login check.
        switch (v.getId()) {
            //===================================用户头像(上传照片)======================================
            case R.id.iv_user_photo:
                // The photo and profile entries store -1, so logging in from them opens no page
                // afterwards. For example, a guest who taps the photo lands back on this tab, not
                // on the upload screen.
                clickPostion = -1;
                if (TextUtils.isEmpty(Constants.USER_ID)) {
                    IntentTool.startActivityLogin(context);
                } else {
                    IntentTool.startActivityUploadPhoto(context);
                }
                break;

            //===================================消息======================================
            case R.id.iv_message:
                IntentTool.startActivityMessageList(context);
                break;

            //===================================用户中心======================================
            case R.id.ll_me_info:
                clickPostion = -1;
                if (TextUtils.isEmpty(Constants.USER_ID)) {
                    IntentTool.startActivityLogin(context);
                } else {
                    IntentTool.startActivityUserInfo(context);
                }
                break;

            // The nickname text acts exactly like the profile row: -1, then login or the user info
            // page.
            case R.id.tv_me_name:
                clickPostion = -1;
                if (TextUtils.isEmpty(Constants.USER_ID)) {
                    IntentTool.startActivityLogin(context);
                } else {
                    IntentTool.startActivityUserInfo(context);
                }
                break;

            //===================================我的收藏======================================
            case R.id.fl_shoucang:
                clickPostion = 1;
                if (TextUtils.isEmpty(Constants.USER_ID)) {
                    IntentTool.startActivityLogin(context);
                } else {
                    IntentTool.startActivityMyCollection(context);
                }
                break;

            //===================================购物车======================================
            case R.id.fl_shopping_car:
                clickPostion = 2;
                if (TextUtils.isEmpty(Constants.USER_ID)) {
                    IntentTool.startActivityLogin(context);
                } else {
                    IntentTool.startActivityShoppingCar(context);
                }
                break;
            case R.id.fl_order:
                // Code 3 is replayed in onLogined with the same arguments, 0 and false, so the
                // page opened after login matches a direct tap.
                clickPostion = 3;
                if (TextUtils.isEmpty(Constants.USER_ID)) {
                    IntentTool.startActivityLogin(context);
                } else {
                    IntentTool.startActivityOrder(context,0,false);
                }
                break;

            case R.id.rl_me_qrcode:
                clickPostion = 12;
                if (TextUtils.isEmpty(Constants.USER_ID)) {
                    IntentTool.startActivityLogin(context);
                } else {
                    IntentTool.startActivityQrcode(context);
                }
                break;

            case R.id.rl_me_table:
                clickPostion = 9;
                if (TextUtils.isEmpty(Constants.USER_ID)) {
                    IntentTool.startActivityLogin(context);
                } else {
                    IntentTool.startActivityCourseTable(context);
                }
                break;

            //======================================我的课程进入我的课程页面==================================
            case R.id.rl_me_myclass:
                clickPostion = 5;
                if (TextUtils.isEmpty(Constants.USER_ID)) {
                    IntentTool.startActivityLogin(context);
                } else {
                    IntentTool.startActivityMyClass(context);
                }
                break;

            //======================================我的点播======================================
            case R.id.rl_me_play:
                clickPostion = 6;
                if (TextUtils.isEmpty(Constants.USER_ID)) {
                    IntentTool.startActivityLogin(context);
                } else {
                    IntentTool.startActivityMyPlay(context);
                }
                break;

            //======================================我的活动======================================
            case R.id.rl_me_active:
                clickPostion = 7;
                if (TextUtils.isEmpty(Constants.USER_ID)) {
                    IntentTool.startActivityLogin(context);
                } else {
                    IntentTool.startActivityMyActivie(context);
                }
                break;
            //======================================分享======================================
            case R.id.rl_me_share:
                // Sharing needs no login, so no code is kept for it.
                clickPostion = -1;
                doShare();
                break;
            //======================================我的反馈======================================
            case R.id.rl_me_fankui:
                clickPostion = 8;
                if (TextUtils.isEmpty(Constants.USER_ID)) {
                    IntentTool.startActivityLogin(context);
                } else {
                    IntentTool.startActivityFeedBack(context);
                }
                break;
            //======================================设置======================================
            case R.id.rl_me_setting:
                clickPostion = -1;
                IntentTool.startActivitySetting(context);
                break;
        }
        // Runs after every branch, including ids not matched above, and sets the open animation
        // for the activity just started.
        getActivity().overridePendingTransition(R.anim.activity_open,R.anim.activity_not_move);
    }

    /**
     * Only builds a ShareEvent from two string resources and the app download URL, then posts it
     * on the default EventBus. Whatever subscriber receives ShareEvent performs the share.
     */
    private void doShare() {

        ShareEvent shareItem = new ShareEvent();
        shareItem.setTitle(getString(R.string.share_title));
        shareItem.setDescription(getString(R.string.share_desc));
        shareItem.setActionUrl(UrlConstants.SHARE_APP_DOWNLOAD_URL);
        EventBus.getDefault().post(shareItem);
    }

    /**
     * 登录成功
     */
    @Override
    public void onLogined() {
        // Called both by the login manager and directly from initData. The work is posted through
        // UIUtils.post rather than run inline.
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                // The photo URL is GET_USER_IMG with the user id appended. For user id 42 it ends
                // in "42".
                String url = UrlConstants.GET_USER_IMG + Constants.USER_ID;// icon
                ImageLoader.getInstance().displayImage(url, userPhotoIv, ImageLoaderManger.getInstance().getImageLoaderOptionsNoCache(R.mipmap.photo_default));//使用动态刷新，不从缓存中拿数据
                // USER_ID is checked again inside the posted runnable, so a guest state at run
                // time still shows the login label and hides the student code.
                if (TextUtils.isEmpty(Constants.USER_ID)) {
                    userName.setText(UIUtils.getString(R.string.me_login));
                    studentCodeTv.setVisibility(View.GONE);
                } else {
                    userName.setText(Constants.NICK_NAME);
                    // SELECT_USERINFO may be null even after login; the student code row is then
                    // hidden rather than read.
                    if (Constants.SELECT_USERINFO != null) {
                        String studentCode = Constants.SELECT_USERINFO.userCode;
                        if (!TextUtils.isEmpty(studentCode)) {
                            studentCodeTv.setVisibility(View.VISIBLE);
                            studentCodeTv.setText(studentCode);
                        } else {
                            studentCodeTv.setVisibility(View.GONE);
                        }
                    } else {
                        studentCodeTv.setVisibility(View.GONE);
                    }
                }
                // Re-opens the page a guest tapped before logging in, once: the value is reset
                // afterwards. The home tab's observer, registered first, has already read its own
                // codes 10 and 13 by then.
                if(clickPostion!=-1){
                    // The codes match those stored in onClick. A code with no branch here opens
                    // nothing but is still reset to -1 below.
                    if(clickPostion==9){
                        IntentTool.startActivityCourseTable(context);
                    }else if(clickPostion==8){
                        IntentTool.startActivityFeedBack(context);
                    }else if(clickPostion==3){
                        IntentTool.startActivityOrder(context,0,false);
                    }else if(clickPostion==5){
                        IntentTool.startActivityMyClass(context);
                    }else if(clickPostion==6){
                        IntentTool.startActivityMyPlay(context);
                    }else if(clickPostion==1){
                        IntentTool.startActivityMyCollection(context);
                    }else if(clickPostion==2){
                        IntentTool.startActivityShoppingCar(context);
                    }else if(clickPostion == 7){
                        IntentTool.startActivityMyActivie(context);
                    }else if(clickPostion==12){
                        IntentTool.startActivityQrcode(context);
                    }
                    // The runnable may run when the fragment has no activity, so the transition is
                    // set only if getActivity is not null.
                    if (getActivity() != null) {
                        getActivity().overridePendingTransition(R.anim.activity_open, R.anim.activity_not_move);
                    }
                    clickPostion = -1;
                }
            }
        });
    }

    /**
     * 退出登录后
     */
    @Override
    public void onExited() {
        // Puts the guest label back, hides the student code and loads an empty URL with the
        // photo_default options, replacing the previous user's photo.
        userName.setText(UIUtils.getString(R.string.me_login));
        studentCodeTv.setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage("", userPhotoIv, ImageLoaderManger.getInstance().getImageLoaderOptionsNoCache(R.mipmap.photo_default));
    }

    @Override
    public void onChanged() {
        // Refreshes only the nickname and student code after a profile change. The photo is left
        // as it is.
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                userName.setText(Constants.NICK_NAME);
                if (Constants.SELECT_USERINFO != null) {
                    String studentCode = Constants.SELECT_USERINFO.userCode;
                    if (!TextUtils.isEmpty(studentCode)) {
                        studentCodeTv.setVisibility(View.VISIBLE);
                        studentCodeTv.setText(studentCode);
                    } else {
                        studentCodeTv.setVisibility(View.GONE);
                    }
                } else {
                    studentCodeTv.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public void onUploadPhotoSuccessed(final String url) {
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                // The URL comes from the photo manager after an upload. Unlike the no-cache
                // options in onLogined, these options may use the loader's cache.
                ImageLoader.getInstance().displayImage(url, userPhotoIv, ImageLoaderManger.getInstance().getImageLoaderOptions(R.mipmap.photo_default));
            }
        });

    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, so neither manager calls back into this fragment's
        // views after it is destroyed.
        UserLoginManager.getInstance().deleteObserver(this);
        UserPhotoManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }
}
