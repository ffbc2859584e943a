/*
 * Feeds a ListView with course schedule entries, one row per entry. getView inflates a row only
 * when no recycled view is passed in, caches its views in a ViewHolder kept as the row's tag, and
 * then fillValue rewrites every field from the entry at that position. fillValue parses classDate
 * once and derives both the weekday label and the month/day label from it, trims the start and end
 * times to hours and minutes, and joins the student names. setData replaces the backing list and
 * triggers a redraw, and pageType decides whether each row's arrow is shown.
 */
package com.drasato.pocket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drasato.pocket.R;
import com.drasato.pocket.model.CourseTableInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 课表adapter
 */
public class CourseListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backing rows, read by index in getCount, getItem and fillValue; it must be non-null, and
     * setData keeps the caller's reference rather than copying it.
     */
    private List<CourseTableInfo.CourseData> list;
    /**
     * Only the value 1 is singled out: it hides the row arrow, and any other value shows it.
     */
    private int pageType;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0 and Saturday (7) to
     * index 6.
     */
    final String[] dayNames = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * Shared by every instance; prints month and day without leading zeros plus the Chinese month
     * and day characters, so month 3 day 5 becomes 3月5日.
     */
    private static SimpleDateFormat monthAndDayFmt = new SimpleDateFormat("M月d日");

    public CourseListAdapter(Context context, List<CourseTableInfo.CourseData> list, int pageType) {
        this.context = context;
        this.list = list;
        this.pageType = pageType;
    }

    /**
     * Swaps in the new list by reference and asks the attached view to redraw every row.
     */
    public void setData(List<CourseTableInfo.CourseData> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable id of their own, so the position stands in as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A recycled row already carries its holder in its tag, so the findViewById lookups run
        // only once per inflated row.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_course_list, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_course_date = (TextView) convertView.findViewById(R.id.tv_course_date);
            viewHolder.tv_course_day = (TextView) convertView.findViewById(R.id.tv_course_day);
            viewHolder.tv_course_time = (TextView) convertView.findViewById(R.id.tv_course_time);
            viewHolder.tv_class_name = (TextView) convertView.findViewById(R.id.tv_class_name);
            viewHolder.tv_lesson_number1 = (TextView) convertView.findViewById(R.id.tv_lesson_number1);
            viewHolder.tv_class_code = (TextView) convertView.findViewById(R.id.tv_class_code);
            viewHolder.tv_course_name = (TextView) convertView.findViewById(R.id.tv_course_name);
            viewHolder.tv_lesson_number2 = (TextView) convertView.findViewById(R.id.tv_lesson_number2);
            viewHolder.tv_class_room = (TextView) convertView.findViewById(R.id.tv_class_room);
            viewHolder.tv_course_teacher = (TextView) convertView.findViewById(R.id.tv_course_teacher);
            viewHolder.tv_course_students = (TextView) convertView.findViewById(R.id.tv_course_students);
            viewHolder.tv_course_date = (TextView) convertView.findViewById(R.id.tv_course_date);
            viewHolder.tv_course_date = (TextView) convertView.findViewById(R.id.tv_course_date);
            viewHolder.ib_go_next = (ImageButton) convertView.findViewById(R.id.ib_go_next);
            convertView.setTag(viewHolder);
        }
        // Every field is rewritten on each bind, so a recycled row never keeps the previous
        // entry's values.
        fillValue(position, viewHolder);
        return convertView;
    }

    private void fillValue(int position, ViewHolder viewHolder) {
        CourseTableInfo.CourseData courseData = list.get(position);
        String classDate = courseData.classDate;
        // classDate is expected as yyyy-MM-dd; the parsed date feeds both the weekday label here
        // and the month/day label further down.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        // Stays null when classDate fails to parse. The weekday label and the month/day label are
        // then set to an empty string.
        Date date = null;
        try {
            date = fmt.parse(classDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); subtracting one gives the dayNames
            // index, and the clamp keeps it from going below zero.
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            if (dayOfWeek < 0) {
                dayOfWeek = 0;
            }
            viewHolder.tv_course_date.setText(dayNames[dayOfWeek]);
        } catch (ParseException e) {
            e.printStackTrace();
            viewHolder.tv_course_date.setText("");
        }

        // Each time is cut at its last colon, so 08:30:00 becomes 08:30; both values need a colon,
        // because lastIndexOf returns -1 otherwise and substring then throws.
        String sectBegin = courseData.sectBegin;
        String sectEnd = courseData.sectEnd;

        //上课开始时间
        sectBegin = sectBegin.substring(0, sectBegin.lastIndexOf(":"));
        //上课结束时间
        sectEnd = sectEnd.substring(0, sectEnd.lastIndexOf(":"));

        // Stays empty when the date did not parse, so the month/day label is cleared rather than
        // left from a recycled row.
        String courseDay = "";
        if (date != null) {
            courseDay = monthAndDayFmt.format(date);
        }
        viewHolder.tv_course_day.setText(courseDay);
        viewHolder.tv_course_time.setText(sectBegin + "-" + sectEnd);

        //班级
        viewHolder.tv_class_name.setText(courseData.className);
        // Shows progress through the class's lessons as lessonNo/lessonCount, e.g. 3 and 12 give
        // 3/12节课; the course label below is built the same way.
        viewHolder.tv_lesson_number1.setText(courseData.lessonNo + "/" + courseData.lessonCount + "节课");


        //课本
        viewHolder.tv_class_code.setText(courseData.classCode);
        viewHolder.tv_course_name.setText(courseData.courseName);
        viewHolder.tv_lesson_number2.setText(courseData.courseLessonNo + "/" + courseData.courseLessonCount + "节课");

        //教室
        viewHolder.tv_class_room.setText(courseData.roomName);
        viewHolder.tv_course_teacher.setText(courseData.lessonTeacher);

        //点击item可跳转
        if (pageType == 1) {
            viewHolder.ib_go_next.setVisibility(View.GONE);
        } else {
            viewHolder.ib_go_next.setVisibility(View.VISIBLE);
        }

        // Adds a comma before every name except the first; an empty student list gives an empty
        // label, and lessonStudents must not be null for the loop.
        StringBuffer buf = new StringBuffer();
        int count = 0;
        for (CourseTableInfo.StudentInfo studentInfo : courseData.lessonStudents) {
            if (count != 0) {
                buf.append(",");
            }
            buf.append(studentInfo.studentName);
            count++;
        }
        String studentNames = buf.toString();
        viewHolder.tv_course_students.setText(studentNames);
    }

    /**
     * Caches one row's views; getView stores it as the row's tag and reads it back when the row is
     * recycled.
     */
    class ViewHolder {
        TextView
                tv_course_date;//星期
        TextView
                tv_course_day;//上课日期
        TextView
                tv_course_time; //上课时间
        TextView
                tv_class_name;//班级名称
        TextView
                tv_lesson_number1;//第几节
        TextView
                tv_class_code;//课本码
        TextView
                tv_course_name;//课本名
        TextView
                tv_lesson_number2;//第几节
        TextView
                tv_class_room;//教室
        TextView
                tv_course_teacher;//老师
        TextView
                tv_course_students;//学生
        ImageButton
                ib_go_next;//箭头
    }
}
