/*
 * Collects an account name and password and passes them to ThirdLoginUtil.bindThirdLogin, together
 * with the third-party identity that arrived in the launching intent; the binding itself happens
 * there. onCreate registers the screen with AppLoginManager, injects the annotated views, reads
 * the extras and wires the two click targets, and onClick then routes either the bind button or
 * the back arrow.
 */
package com.drasato.pocket.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gensee.view.EditTextWithDel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.drasato.pocket.R;
import com.drasato.pocket.utils.AppLoginManager;
import com.drasato.pocket.utils.ThirdLoginUtil;

/**
 * Binds a third-party account that has no account yet to an existing account (account and
 * password), then logs in through it.
 */
public class ThirdLoginBindActivity extends BaseWhiteActivity implements View.OnClickListener {

    @ViewInject(R.id.headbar_left_btn_container)
    FrameLayout headBarLeft;
    @ViewInject(R.id.edt_user)
    EditTextWithDel edtUser;
    @ViewInject(R.id.edt_password)
    EditTextWithDel edtPassword;
    @ViewInject(R.id.btn_bind)
    TextView btnBind;

    private String extUid;
    private String nickName;
    private int thirdType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLoginManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_third_login_bind);
        // ViewUtils.inject must run after setContentView because it fills the @ViewInject fields
        // from the inflated layout; before that they are null and the listener calls below would
        // throw.
        ViewUtils.inject(this);
        extUid = getIntent().getStringExtra("extUid");
        nickName = getIntent().getStringExtra("nickName");
        // A missing thirdType extra becomes 0; missing string extras become null and are passed on
        // unchanged.
        thirdType = getIntent().getIntExtra("thirdType", 0);
        headBarLeft.setOnClickListener(this);
        btnBind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bind:
                // Both fields are trimmed, so "  bob " is sent as "bob"; empty input is not
                // checked here.
                ThirdLoginUtil.bindThirdLogin(this, extUid, thirdType,
                        edtUser.getText().toString().trim(), edtPassword.getText().toString().trim(), nickName);
                break;
            case R.id.headbar_left_btn_container:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish() so the exit uses activity_finish for this screen and
        // no animation (0) for the one underneath.
        overridePendingTransition(0, R.anim.activity_finish);
    }
}
