/*
 * Runs the settings screen, with rows for changing the password, clearing the cache, help, about
 * and logging out. The logout row is shown only while Constants.USER_ID is set and is checked
 * again on every resume. The screen registers as a UserLoginManager observer. If change-password
 * is tapped while logged out, it records 11 in clickPostion and opens login; onLogined then opens
 * change-password. Clearing the cache and logging out both ask for confirmation in the same dialog
 * layout first.
 */
package com.drasato.pocket.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.drasato.pocket.R;
import com.drasato.pocket.dao.CacheDao;
import com.drasato.pocket.fragment.MeFragment;
import com.drasato.pocket.manger.UserLoginManager;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.FileUtils;
import com.drasato.pocket.utils.IntentTool;
import com.drasato.pocket.utils.LoadingDialogUtils;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.view.LoadingDialog;

import java.io.File;

/**
 * @desc APP设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, UserLoginManager.LoginStatObserver {
    private RelativeLayout exitRl;
    /**
     * 11 means change-password was asked for before login. onLogined acts only on that value and
     * sets it back to 0.
     */
    private int clickPostion;

    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initializeView() {
        mLoadingDialog = new LoadingDialog(this);
        // Registered here and removed in finish() or onDestroy(), so onLogined can still be called
        // while the login screen is shown on top.
        UserLoginManager.getInstance().addObserver(this);
        ((TextView) findViewById(R.id.tv_act_title)).setText(R.string.me_setting);
        ImageView back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);
        View changPwdViwe = findViewById(R.id.rl_changpwd);
        changPwdViwe.setOnClickListener(this);
        View clearCache = findViewById(R.id.rl_me_clear_cache);
        clearCache.setOnClickListener(this);
        View helpView = findViewById(R.id.rl_me_help);
        helpView.setOnClickListener(this);
        View aboutMe = findViewById(R.id.rl_me_about);
        aboutMe.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on each resume rather than only at creation, so the row appears after coming
        // back from login and is hidden while USER_ID is empty.
        exitRl = (RelativeLayout) findViewById(R.id.rl_me_exit);
        exitRl.setOnClickListener(this);
        if (TextUtils.isEmpty(Constants.USER_ID)) {
            exitRl.setVisibility(View.GONE);
        } else {
            exitRl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initializeData() {

    }

    /**
     * @desc 退出用户账号
     */
    private void userExit() {
        // Clicks outside the dialog do not close it, so only its two buttons dismiss it.
        final Dialog dialog = new Dialog(this, R.style.theme_dialog);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(this, R.layout.dialog_view, null);
        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg_dialog);
        tv_msg.setText("您确定要退出“" + UIUtils.getString(R.string.app_name) + "”?");
        Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle_dialog);
        Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm_dialog);
        btn_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Logout order: set Constants.Exit, call UserLoginManager's exit, broadcast the
                // "unbindService" action, hide the row and finish. finish() also removes this
                // observer.
                dialog.dismiss();
                Constants.Exit = true;
                UserLoginManager.getInstance().exit();
                Intent intent = new Intent();
                intent.setAction("unbindService");
                UIUtils.getContext().sendBroadcast(intent);
                exitRl.setVisibility(View.GONE);
                finish();
            }
        });
        dialog.setContentView(view);
        VdsAgent.showDialog(dialog);
    }

    /**
     * @desc 清除缓存
     */
    private void cleanCache() {
        final Dialog dialog = new Dialog(this, R.style.theme_dialog);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(this, R.layout.dialog_view, null);
        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg_dialog);
        tv_msg.setText("您确定要清除“" + UIUtils.getString(R.string.app_name) + "”的缓存?");
        Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle_dialog);
        Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm_dialog);
        btn_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
                // The loading dialog is shown before the thread starts. The thread hides it once
                // both the cache directory and the CacheDao store have been cleared.
                LoadingDialogUtils.showDialog(SettingActivity.this, mLoadingDialog, true);
                // The directory is resolved at click time, before the worker thread runs.
                final File cacheDir = FileUtils.getCacheDir(UIUtils.getContext());
                new Thread() {
                    @Override
                    public void run() {
                        FileUtils.RecursionDeleteFile(cacheDir);
                        CacheDao.getInstance(UIUtils.getContext()).clearCache();
                        LoadingDialogUtils.showDialog(SettingActivity.this, mLoadingDialog, false);
                        UIUtils.showToast("缓存清除完毕");
                    }
                }.start();
            }
        });
        dialog.setContentView(view);
        VdsAgent.showDialog(dialog);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.rl_changpwd:
                // MeFragment's static clickPostion is set to -1 before either screen opens; this
                // screen's own pending request is kept in its separate field.
                MeFragment.clickPostion = -1;
                if (TextUtils.isEmpty(Constants.USER_ID)) {
                    // When logged out, records 11 and opens login; onLogined moves on to
                    // change-password after a login.
                    clickPostion = 11;
                    IntentTool.startActivityLogin(this);
                } else {
                    IntentTool.startActivityChangePwd(this);
                }
                // The open animation applies to whichever of the two screens was just started.
                overridePendingTransition(R.anim.activity_open, R.anim.activity_not_move);
                break;
            case R.id.rl_me_clear_cache:
                cleanCache();
                break;
            case R.id.rl_me_help:
                IntentTool.startActivityGuide(this, "setting");
                break;
            case R.id.rl_me_about:
                IntentTool.startActivityAbout(this);
                overridePendingTransition(R.anim.activity_open, R.anim.activity_not_move);
                break;
            case R.id.rl_me_exit:
                userExit();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_finish);
        // Removal is repeated in onDestroy, which also covers the activity being destroyed without
        // passing through finish().
        UserLoginManager.getInstance().deleteObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UserLoginManager.getInstance().deleteObserver(this);
    }

    @Override
    public void onLogined() {
        // The check runs inside UIUtils.post. The value is reset to 0 before opening
        // change-password, so a second login notice does not open it again.
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                if (clickPostion == 11) {
                    clickPostion = 0;
                    IntentTool.startActivityChangePwd(SettingActivity.this);
                }
            }
        });
    }

    @Override
    public void onExited() {

    }

    @Override
    public void onChanged() {

    }

}
