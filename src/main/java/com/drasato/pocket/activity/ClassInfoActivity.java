/*
 * Shows the logged-in user's student panel and class list, fetched once per creation.
 * initializeView puts the two holders' views into their frames and hides the panel; initializeData
 * sends the token, user id and e-mail from Constants to GET_STU_CLASS_INFO on a background pool
 * and hands the answer to the main thread. A failed request shows a toast and leaves the panel
 * hidden, while a good one fills both holders and shows a note when there are no classes. Closing
 * plays the activity_finish exit animation.
 */
package com.drasato.pocket.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasato.pocket.R;
import com.drasato.pocket.holder.ClassInfoBaseInfoHolder;
import com.drasato.pocket.holder.ClassInfoClassPartHolder;
import com.drasato.pocket.manger.ThreadManager;
import com.drasato.pocket.model.StuClassInfoResult;
import com.drasato.pocket.model.StudentInfoRequest;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.HttpsUtil;
import com.drasato.pocket.utils.LoadingDialogUtils;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;
import com.drasato.pocket.view.LoadingDialog;

/**
 * My classes: the student panel and the enrolled classes of the logged-in user, loaded from
 * GET_STU_CLASS_INFO. A class row opens its detail page (ClassInfoClassPartHolder).
 */
public class ClassInfoActivity extends BaseActivity implements View.OnClickListener {

    private ClassInfoBaseInfoHolder baseInfoHolder;
    private ClassInfoClassPartHolder classPartHolder;
    private FrameLayout flBaseInfo;
    private TextView tvNoClass;
    private LoadingDialog mLoadingDialog;

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_class_info);
    }

    @Override
    protected void initializeView() {
        mLoadingDialog = new LoadingDialog(this);
        ((TextView) findViewById(R.id.tv_act_title)).setText("我的课程");
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        tvNoClass = (TextView) findViewById(R.id.tv_no_class);
        baseInfoHolder = new ClassInfoBaseInfoHolder();
        classPartHolder = new ClassInfoClassPartHolder(this);
        flBaseInfo = (FrameLayout) findViewById(R.id.fl_base_info);
        flBaseInfo.addView(baseInfoHolder.getRootView());
        // Hidden until a good answer arrives, so a failed load shows no empty panel.
        flBaseInfo.setVisibility(View.GONE);
        ((FrameLayout) findViewById(R.id.fl_class_part)).addView(classPartHolder.getRootView());
    }

    @Override
    protected void initializeData() {
        // Closed again once the request returns, whatever its result.
        LoadingDialogUtils.showDialog(this, mLoadingDialog, true);
        final StudentInfoRequest request = new StudentInfoRequest();
        request.accessToken = Constants.ACCESS_TOKEN;
        request.userId = Constants.USER_ID;
        request.email = Constants.EMAIL;
        ThreadManager.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; a null result is reported below as no network.
                final StuClassInfoResult result = HttpsUtil.doPostNotEntrypt(UrlConstants.GET_STU_CLASS_INFO, request, StuClassInfoResult.class);
                LoadingDialogUtils.showDialog(ClassInfoActivity.this, mLoadingDialog, false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            UIUtils.showToast(R.string.no_network);
                        } else if (result.status != 0) {
                            UIUtils.showToast(result.msg);
                        } else {
                            showResult(result);
                        }
                    }
                });
            }
        });
    }

    private void showResult(StuClassInfoResult result) {
        baseInfoHolder.setData(result);
        flBaseInfo.setVisibility(View.VISIBLE);
        classPartHolder.setData(result.bmClasses);
        // A null or empty class list shows the no-class note; the list holder is given the value
        // either way.
        boolean empty = result.bmClasses == null || result.bmClasses.isEmpty();
        tvNoClass.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // 0 means no enter animation for the screen that comes back.
        overridePendingTransition(0, R.anim.activity_finish);
    }
}
