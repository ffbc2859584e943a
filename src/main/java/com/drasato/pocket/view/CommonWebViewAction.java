/*
 * Connects a CommonWebView's JavaScript bridge to native screens and reacts to login events. The
 * constructor subscribes to UserLoginManager and registers named handlers that page scripts call
 * with string payloads, mostly JSON. Most handlers update the hosting CommonWebViewFragment. The
 * others open login, a new web page, a live or recorded course player, or post a share event. When
 * goLive arrives before the user is logged in, the request is parked in static fields and replayed
 * by onLogined. The observer stays registered until onDestroy is called.
 */
package com.drasato.pocket.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.gensee.player.activity.PlayerActivity;
import com.gensee.player.event.ShareEvent;
import com.gensee.utils.GsonUtils;
import com.gensee.utils.LogUtils;
import com.gensee.vod.activity.VodPlayerActivity;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.drasato.pocket.activity.CommonWebViewActivity;
import com.drasato.pocket.fragment.CommonWebViewFragment;
import com.drasato.pocket.fragment.MeFragment;
import com.drasato.pocket.manger.UserLoginManager;
import com.drasato.pocket.model.LiveInfo;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.IntentTool;
import com.drasato.pocket.utils.Trace;
import com.drasato.pocket.utils.UIUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CommonWebViewAction implements UserLoginManager.LoginStatObserver {
    private CommonWebView mWebview;
    private Context context;
    private Fragment fragment;
    /**
     * Pending action to run after login: 1 means a goLive payload waits in LoginStringData, 0
     * means nothing waits. The field is static, so every instance shares it.
     */
    private static int LoginAction = 0;
    /**
     * Raw goLive payload saved while the user logs in. It is only read when LoginAction is 1.
     */
    private static String LoginStringData = "";

    public CommonWebViewAction(Fragment fragment, CommonWebView mWebview) {
        this.fragment = fragment;
        this.mWebview = mWebview;
        this.context = mWebview.getContext();
        UserLoginManager.getInstance().addObserver(this);
        registerLisener();
    }

    private void registerLisener() {
        mWebview.registerHandler("setTitle", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Expects a JSON object whose name field becomes the native title. Hosts that are
                // not a CommonWebViewFragment ignore the call.
                if (fragment instanceof CommonWebViewFragment)
                    ((CommonWebViewFragment) fragment).setPageTitle((String) ((Map) JSON.parse(data)).get("name"));
            }
        });
        mWebview.registerHandler("setFav", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The state field must parse as an integer, because it is cast to Integer.
                if (fragment instanceof CommonWebViewFragment)
                    ((CommonWebViewFragment) fragment).setPageCollection((Integer) ((Map) JSON.parse(data)).get("state"));
            }
        });
        mWebview.registerHandler("setShare", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The raw JSON is passed on unparsed for the fragment to read.
                if (fragment instanceof CommonWebViewFragment)
                    ((CommonWebViewFragment) fragment).setPageShare(data);
            }
        });
        mWebview.registerHandler("getLogin", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                //设置首页入口点击状态
                MeFragment.clickPostion = -1;
                // Opens the login screen. The payload is only logged.
                IntentTool.startActivityLogin(context);
                LogUtils.e("getLogin", "isLive~~~~~" + data);
            }
        });
        mWebview.registerHandler("goLive", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // An empty user id counts as logged out. The payload is saved with LoginAction 1
                // so that onLogined can replay it after login.
                if (TextUtils.isEmpty(Constants.USER_ID)) {
                    //设置首页入口点击状态
                    MeFragment.clickPostion = -1;
                    LoginAction = 1;
                    LoginStringData = data;
                    IntentTool.startActivityLogin(context);
                } else {
                    if (!TextUtils.isEmpty(data)) {
                        String res = data.trim();
                        // Parses the trimmed payload into a LiveInfo. A null result drops the
                        // request without logging.
                        LiveInfo items = GsonUtils.getEntity(res, LiveInfo.class);
                        if (items == null) {
                            return;
                        }
                        boolean isLive = items.getIsLive();
                        String num = items.getNum();
                        String token = items.getToken();
                        // The viewer nickname comes from Constants, not from the page payload.
                        String nickName = Constants.NICK_NAME;
                        String courseId = items.getCourseId();
                        String courseTitle = items.getClassName();
                        String img_url = items.getCourseImage();

                        // A room number and a course id are both required. If either is missing,
                        // the request is logged and dropped.
                        if (TextUtils.isEmpty(num) || TextUtils.isEmpty(courseId)) {
                            LogUtils.e("goLive", "课程id或房间号为空了~~~~~~");
                            return;
                        }
                        // Example: a payload whose isLive is true opens the live player; false
                        // opens the playback player with the same arguments.
                        if (isLive) {
                            PlayerActivity.startPlayActivity(context, num, token, courseId, nickName, courseTitle, img_url, "live.example");
                        } else {
                            VodPlayerActivity.startPlayActivity(context, num, token, courseId, nickName, courseTitle, img_url, "live.example");
                        }
                    }
                    LogUtils.e("goLive", "isLive~~~~~" + data);

                }
            }
        });
        mWebview.registerHandler("blank", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Opens the url field of the JSON object in a new CommonWebViewActivity.
                CommonWebViewActivity.start(context,(String) ((Map) JSON.parse(data)).get("url"));
            }
        });
        mWebview.registerHandler("setNavOpacity", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (fragment instanceof CommonWebViewFragment)
                    ((CommonWebViewFragment) fragment).setPageNavOpacity(data);
            }
        });
        mWebview.registerHandler("setNavWhite", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (fragment instanceof CommonWebViewFragment)
                    ((CommonWebViewFragment) fragment).setNavWhite();
            }
        });
        mWebview.registerHandler("goShare", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Empty data posts nothing. Otherwise the title, link, desc and imgUrl fields fill
                // a ShareEvent, which is posted on the default EventBus.
                if (!TextUtils.isEmpty(data)) {
                    ShareEvent mShareEvent = new ShareEvent();
                    mShareEvent.setTitle((String) ((Map) JSON.parse(data)).get("title"));
                    mShareEvent.setActionUrl((String) ((Map) JSON.parse(data)).get("link"));
                    mShareEvent.setDescription((String) ((Map) JSON.parse(data)).get("desc"));
                    mShareEvent.setImgUrl((String) ((Map) JSON.parse(data)).get("imgUrl"));

                    EventBus.getDefault().post(mShareEvent);
                }

            }
        });
    }

    @Override
    public void onLogined() {
        if (mWebview != null) {

            // Sends the stored userLoginInfo string to the page's setAmount handler. The page's
            // reply is only logged.
            mWebview.callHandler("setAmount", UIUtils.getString("userLoginInfo"), new CallBackFunction() {

                @Override
                public void onCallBack(String data) {
                    Trace.e("data ====== " + data);
                }

            });

            // 登录前被拦截的直播请求，登录后继续执行
            switch (LoginAction) {
                // The shared flag is reset first, so when several instances observe login, only
                // the first one notified replays the saved request.
                case 1:
                    LoginAction = 0;
                    if (!TextUtils.isEmpty(LoginStringData)) {
                        String res = LoginStringData.trim();
                        LiveInfo items = GsonUtils.getEntity(res, LiveInfo.class);
                        if (items != null) {
                            boolean isLive = items.getIsLive();
                            String num = items.getNum();
                            String token = items.getToken();
                            String nickName = Constants.NICK_NAME;
                            String courseId = items.getCourseId();
                            String courseTitle = items.getClassName();
                            String img_url = items.getCourseImage();

                            // Same required-field check as goLive, but a failure here returns
                            // without logging.
                            if (TextUtils.isEmpty(num) || TextUtils.isEmpty(courseId))
                                return;

                            if (isLive) {
                                PlayerActivity.startPlayActivity(context, num, token, courseId, nickName, courseTitle, img_url, "live.example");
                            } else {
                                VodPlayerActivity.startPlayActivity(context, num, token, courseId, nickName, courseTitle, img_url, "live.example");

                            }
                        }

                    }
                    break;
            }
        }
    }

    /**
     * Logout and other login changes need no action here.
     */
    @Override
    public void onExited() {

    }

    @Override
    public void onChanged() {

    }

    /**
     * Removes this instance from the login manager so it no longer receives onLogined.
     */
    public void onDestroy() {
        UserLoginManager.getInstance().deleteObserver(this);
    }
}
