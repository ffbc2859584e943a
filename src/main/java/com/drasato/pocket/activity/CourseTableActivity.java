/*
 * Shows one month of lessons and can reload for another month. initializeData adds the month
 * switcher with the current month and year as arguments and loads that month; getTimeTableByMonth
 * is public and takes any month. Each load numbers itself from requestCount, runs the POST on a
 * background pool and, back on the main thread, shows its lessons only if no newer load has
 * started. Any error empties the list as well as showing a toast.
 */
package com.drasato.pocket.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drasato.pocket.R;
import com.drasato.pocket.adapter.CourseListAdapter;
import com.drasato.pocket.fragment.CourseSwitchMonthFragment;
import com.drasato.pocket.manger.ThreadManager;
import com.drasato.pocket.model.CourseTableInfo;
import com.drasato.pocket.model.CourseTableRequest;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.HttpsUtil;
import com.drasato.pocket.utils.LoadingDialogUtils;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;
import com.drasato.pocket.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Timetable: the month switcher (CourseSwitchMonthFragment) over the lessons of the selected
 * student (or of the teacher) in that month, loaded from GET_COURSE_TABLE.
 */
public class CourseTableActivity extends BaseActivity implements View.OnClickListener {

    private CourseListAdapter adapter;
    private TextView tvNoCourse;
    private LoadingDialog mLoadingDialog;
    /** Number of the latest request; an older answer that arrives late is dropped. */
    private int requestCount;

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_course_table);
    }

    @Override
    protected void initializeView() {
        mLoadingDialog = new LoadingDialog(this);
        ((TextView) findViewById(R.id.tv_act_title)).setText("课程表");
        findViewById(R.id.back).setOnClickListener(this);
        tvNoCourse = (TextView) findViewById(R.id.tv_no_course);
        // Starts with an empty list until the first answer.
        adapter = new CourseListAdapter(this, new ArrayList<CourseTableInfo.CourseData>(), 1);
        ((ListView) findViewById(R.id.lv_course)).setAdapter(adapter);
    }

    @Override
    protected void initializeData() {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so one is added to get 1 to 12.
        int month = now.get(Calendar.MONTH) + 1;
        int year = now.get(Calendar.YEAR);
        // On recreation the manager already holds the switcher, so it is added only when missing.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_switch_month) == null) {
            CourseSwitchMonthFragment fragment = new CourseSwitchMonthFragment();
            Bundle args = new Bundle();
            args.putInt("month", month);
            args.putInt("year", year);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_switch_month, fragment).commit();
        }
        // First page, 20 lessons per page.
        getTimeTableByMonth(month, year, 1, 20);
    }

    /**
     * Loads the lessons of month (1-12) of year and shows them in the list.
     */
    public void getTimeTableByMonth(int month, int year, int pageIndex, int pageSize) {
        // Taken on the main thread before the request goes out; the answer compares it with
        // requestCount later.
        final int request = ++requestCount;
        final CourseTableRequest tableRequest = new CourseTableRequest();
        // Four-digit year, two-digit month, then day 01: month 3 gives a string ending in "0301".
        // Locale.US keeps the digits ASCII.
        tableRequest.classMonth = String.format(Locale.US, "%04d%02d01", year, month);
        tableRequest.pageIndex = pageIndex;
        tableRequest.pageSize = pageSize;
        // USER_IDENTITY "1" asks by the teacher's e-mail; other users ask by the selected
        // student's code and school, and with no selected student neither is set.
        if ("1".equals(Constants.USER_IDENTITY)) {
            // A teacher's lessons are asked for by the teacher's e-mail.
            tableRequest.teacherEmail = Constants.EMAIL;
        } else if (Constants.SELECT_USERINFO != null) {
            tableRequest.studentCode = Constants.SELECT_USERINFO.userCode;
            String schoolId = Constants.SELECT_USERINFO.schoolId;
            // isDigitsOnly is true for an empty string, so emptiness is checked first; a school id
            // with any other character leaves schoolNo unset.
            if (!TextUtils.isEmpty(schoolId) && TextUtils.isDigitsOnly(schoolId)) {
                tableRequest.schoolNo = Integer.parseInt(schoolId);
            }
        }
        LoadingDialogUtils.showDialog(this, mLoadingDialog, true);
        ThreadManager.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                final CourseTableInfo info = HttpsUtil.doPostNotEntrypt(UrlConstants.GET_COURSE_TABLE, tableRequest, CourseTableInfo.class);
                LoadingDialogUtils.showDialog(CourseTableActivity.this, mLoadingDialog, false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops an answer overtaken by a newer load: switching from March to April
                        // while March loads gives March number 1 and April number 2, so March's
                        // answer is ignored.
                        if (request != requestCount) {
                            return;
                        }
                        // Error and empty answers both end in an empty list with the no-course
                        // note.
                        List<CourseTableInfo.CourseData> lessons = new ArrayList<CourseTableInfo.CourseData>();
                        if (info == null) {
                            UIUtils.showToast(R.string.no_network);
                        } else if (info.status != 0) {
                            UIUtils.showToast(info.msg);
                        } else if (info.data != null) {
                            lessons = info.data;
                        }
                        adapter.setData(lessons);
                        tvNoCourse.setVisibility(lessons.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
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
