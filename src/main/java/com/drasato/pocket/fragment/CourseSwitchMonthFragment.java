/*
 * Shows a month header with left and right arrows inside CourseTableActivity. It reads a 1-based
 * month and a year from its arguments and keeps them in a Calendar. Each arrow tap animates the
 * title, moves the Calendar one month, updates the label and asks the host activity to load that
 * month's timetable. The lifecycle overrides pass each event on to VdsAgent after calling super.
 */
package com.drasato.pocket.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.CourseTableActivity;

import java.util.Calendar;

@Instrumented
public class CourseSwitchMonthFragment extends Fragment {

    private Button btn_calendar_left_arrow;
    private TextView tv_calendar_month_year;
    private Button btn_calendar_right_arrow;
    LinearLayout ll_calendar_title_view;

    /**
     * Null until arguments arrive; without arguments no arrow listener is set and
     * getCurSelectedCalendar returns null.
     */
    private Calendar mCalendar;

    public final static int FLAG_LEFT = 1;
    public final static int FLAG_RIGTH = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.act_course_switch_month, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here because onCreateView has already returned the inflated layout,
        // so getView() is set.
        btn_calendar_left_arrow = (Button) getView().findViewById(R.id.btn_calendar_left_arrow);
        tv_calendar_month_year = (TextView) getView().findViewById(R.id.tv_calendar_month_year);
        btn_calendar_right_arrow = (Button) getView().findViewById(R.id.btn_calendar_right_arrow);
        ll_calendar_title_view = (LinearLayout) getView().findViewById(R.id.ll_calendar_title_view);
        Bundle bundle = getArguments();
        if (null != bundle) {
            // The month argument is 1-based and Calendar months start at 0, so 3 becomes
            // Calendar.MONTH 2; a missing key reads as 0.
            int month = bundle.getInt("month");
            int year = bundle.getInt("year");
            mCalendar = Calendar.getInstance();
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, month - 1);
            // Day 15 exists in every month, so the date is valid for any month passed, and later
            // add calls never have to clamp the day.
            mCalendar.set(Calendar.DAY_OF_MONTH, 15);
            String date = year + "年" + month + "月";
            tv_calendar_month_year.setText(date);
            btn_calendar_left_arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    Animation push_left_in = AnimationUtils.loadAnimation(getActivity(), R.anim.activity_finish);
                    ll_calendar_title_view.startAnimation(push_left_in);
                    // add carries into the year: January 2020 minus one month gives December 2019.
                    mCalendar.add(Calendar.MONTH, -1);
                    changMonth();
                }
            });
            btn_calendar_right_arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    Animation push_right_in = AnimationUtils.loadAnimation(getActivity(), R.anim.activity_open);
                    ll_calendar_title_view.startAnimation(push_right_in);
                    mCalendar.add(Calendar.MONTH, +1);
                    changMonth();
                }
            });
        }
    }

    /**
     * Shows the month again and calls the host's getTimeTableByMonth with month, year, 1 and 20;
     * the cast requires the host to be CourseTableActivity.
     */
    private void changMonth() {
        int year = mCalendar.get(Calendar.YEAR);
        // Converts Calendar's 0-based month back to 1-based for the label and the request.
        int month = mCalendar.get(Calendar.MONTH) + 1;
        String date = year + "年" + month + "月";
        tv_calendar_month_year.setText(date);
        ((CourseTableActivity) getActivity()).getTimeTableByMonth(month,year,1,20);
    }

    /**
     * Returns the live Calendar field, so the arrows keep changing the object a caller holds.
     */
    public Calendar getCurSelectedCalendar(){
        return mCalendar;
    }

    /**
     * This override and the three below call super first, then report the event to VdsAgent.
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
}
