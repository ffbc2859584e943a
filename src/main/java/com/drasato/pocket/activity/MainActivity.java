/*
 * Home screen whose bottom radio group picks a page in a view pager, with page fragments supplied
 * by MainFragmentFactory. A "gotohome" broadcast can also change the tab: it checks a radio
 * button, which reuses the normal selection path. ShareEvents posted to EventBus are handled on
 * the main thread, either by sharing an image directly or by opening ShareActivity. Unless the
 * channel name is missing or matches one excluded value, a background check compares the installed
 * version with the server's and shows an update prompt through UIUtils.post. The receiver, the
 * EventBus registration and the shared fragment collection are released in onDestroy.
 */
package com.drasato.pocket.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.gensee.player.event.ShareEvent;
import com.gensee.utils.LogUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.drasato.pocket.R;
import com.drasato.pocket.fragment.MainFragmentFactory;
import com.drasato.pocket.manger.ThreadManager;
import com.drasato.pocket.model.CheckAppVersionRequest;
import com.drasato.pocket.model.CheckAppVersionResponse;
import com.drasato.pocket.share.ShareActivity;
import com.drasato.pocket.share.ShareModle;
import com.drasato.pocket.share.weixin.WXShareUtils;
import com.drasato.pocket.utils.AppUtil;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.HttpsUtil;
import com.drasato.pocket.utils.JsonUtil;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;
import com.drasato.pocket.widget.NoScrollViewPager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
    private final String TAG = MainActivity.class.getSimpleName();
    /**
     * Share payload rebuilt from each incoming ShareEvent.
     */
    private ShareModle mShareItem = null;

    /**
     * 当前点击的标签位置
     */
    private int currentIndex;

    /**
     * 主页面底部的标签
     */
    private RadioGroup radioGroup;
    private NoScrollViewPager viewPager;
    private MyBroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        initializeView();
        initializeData();
        String channelName = AppUtil.getChannelName();
        // The version check runs on ThreadManager's long-task pool and is skipped when the channel
        // name is null or equals the excluded value.
        if (channelName != null && !channelName.equals("baidu")){
            ThreadManager.getLongPool().execute(new CheckVerson());
        }
    }

    protected void setContentView() {
        setContentView(R.layout.activity_main);
    }

    protected void initializeView() {
        // Registered here and unregistered in onDestroy; onMessageEvent is the subscriber method.
        EventBus.getDefault().register(this);
        UIUtils.tintManager(this);
        // The receiver is registered before the views are looked up, but it only touches
        // radioGroup when a broadcast arrives.
        receBroadcastReceiver();
        viewPager = (NoScrollViewPager) findViewById(R.id.pager_home_ui);
        // A limit of 4 keeps pages on either side of the current one alive, so with four tabs no
        // page is dropped when switching.
        viewPager.setOffscreenPageLimit(4);
        radioGroup = (RadioGroup) findViewById(R.id.rg_home);
        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * 注册广播
     */
    private void receBroadcastReceiver() {
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("gotohome");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    protected void initializeData() {
        HomeFragmentPagerAdapter mAdapter = new HomeFragmentPagerAdapter(getSupportFragmentManager());
        // radioGroup was assigned in initializeView, so the adapter's getCount already sees the
        // group's child count when the adapter is attached here.
        viewPager.setAdapter(mAdapter);
    }

    @Override
    @Instrumented
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        VdsAgent.onCheckedChanged(this, group, checkedId);
        // The four tab ids map in order to pages 0 to 3, and getCurrentIndex reports the last
        // value set here.
        currentIndex = -1;
        switch (checkedId) {
            case R.id.rb_firstpager:
                currentIndex = 0;
                break;
            case R.id.rb_course:
                currentIndex = 1;
                break;
            case R.id.rb_zixun:
                currentIndex = 2;
                break;
            case R.id.rb_me:
                currentIndex = 3;
                break;
        }
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics session timer starts here and is paused in onPause.
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        EventBus.getDefault().unregister(this);
        if (viewPager != null) {
            viewPager.removeAllViews();
            viewPager = null;
            radioGroup = null;
            // mFragments is static in MainFragmentFactory and outlives this activity, so it is
            // emptied when the activity is destroyed.
            MainFragmentFactory.mFragments.clear(); //清空集合数据
        }
    }

    /**
     * 处理回到主页面的广播，切换底部标签
     *
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A true pay flag checks the fourth child, otherwise the first. Checking it fires
            // onCheckedChanged, which moves the pager. Those child positions must hold
            // RadioButtons for the casts to succeed.
            if ("gotohome".equals(intent.getAction())) {
                boolean ISFROMPAYACTIVITY = intent.getBooleanExtra(Constants.ISFROMPAYACTIVITY, false);
                if (ISFROMPAYACTIVITY) {
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(3);
                    rb.setChecked(true);
                } else {
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(0);
                    rb.setChecked(true);
                }
            }
        }
    }

    private class HomeFragmentPagerAdapter extends FragmentStatePagerAdapter {
        public HomeFragmentPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return MainFragmentFactory.createFragment(position);
        }

        @Override
        public int getCount() {
            // The page count equals the radio group's child count; once onDestroy nulls radioGroup
            // it reports 0.
            return (null == radioGroup) ? 0 : radioGroup.getChildCount();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShareEvent event) {
        LogUtils.e(TAG, "onMessageEvent ~~~~~~" + event);
        if (null != event) {
            LogUtils.e(TAG, "onMessageEvent ~~~~~~" + JsonUtil.toJson(event));
            mShareItem = ShareModle.getShareItem(event);
            int shareType = event.getShareType();// 有图分享直接分享到微信，其余打开分享界面
            // Share type 1 sends an image message through WXShareUtils straight away; any other
            // type opens ShareActivity with mode 1.
            if (1 == shareType) {
                WXShareUtils.shareImgMessage(this, mShareItem, false);
            } else {
                ShareActivity.show(this, 1, mShareItem);
            }
        }
    }

    /**
     * Runnable wrapper so checkVersion can be run on ThreadManager's long-task pool.
     */
    class CheckVerson implements Runnable{

        @Override
        public void run() {
            checkVersion();
        }
    }

    /**
     * 检测最新版本
     */
    private void checkVersion() {
        // The try covers only reading the version, building the request and starting the thread.
        // The POST and its handling run later on the new thread.
        try {
            final String version = AppUtil.getVersionName();
            final CheckAppVersionRequest request = new CheckAppVersionRequest();
            request.versionId = version;
            request.channelId = AppUtil.getChannelName();
            new Thread() {
                @Override
                public void run() {
                    final CheckAppVersionResponse response = HttpsUtil.doPostNotEntrypt(UrlConstants.CHECK_APP_VERSION, request, CheckAppVersionResponse.class);
                    // Nothing happens when the response or its data is null.
                    if (response != null && response.data != null) {
                        final CheckAppVersionResponse.VersionInfo versionInfo = response.data;
                        // The prompt appears only when the installed version sorts lower than the
                        // server's; equal or newer versions are ignored.
                        if (compareVersion(version, versionInfo.version) < 0) {
                            UIUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    UIUtils.upDate(MainActivity.this, versionInfo);
                                }
                            });
                        }
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 按段比较版本号，数字段按数值比较，如 "9.10.0" 比 "9.9.0" 新；缺少的段按 0 计
     */
    private static int compareVersion(String version, String other) {
        String[] a = version.split("\\.");
        String[] b = other.split("\\.");
        // The loop runs to the longer length and pads the shorter version with "0". For "2.1"
        // against "2.1.0" it compares 2 with 2, 1 with 1 and 0 with 0, and returns 0.
        for (int i = 0; i < a.length || i < b.length; i++) {
            String x = i < a.length ? a[i] : "0";
            String y = i < b.length ? b[i] : "0";
            // Segments that are not both all digits are compared as strings. "1.0.b" is newer than
            // "1.0.a", but "1.0.10b" sorts before "1.0.9b".
            int diff = x.matches("\\d+") && y.matches("\\d+") ? Integer.valueOf(x).compareTo(Integer.valueOf(y)) : x.compareTo(y);
            if (diff != 0) {
                // Only the sign matters to the caller: a negative result means version is older
                // than other.
                return diff;
            }
        }
        return 0;
    }

    /**
     * Index set by onCheckedChanged; it stays 0 until a tab is first checked.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }
}
