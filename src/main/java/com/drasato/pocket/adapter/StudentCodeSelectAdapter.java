/*
 * Builds all rows once, in the constructor: a copy of the given codes plus one trailing entry made
 * from the other_student_code string. Each row shows a code and its school name. The row whose
 * userCode equals that of Constants.SELECT_USERINFO is drawn in the first of two literal colours.
 * items is not changed after construction, so new codes need a new adapter.
 */
package com.drasato.pocket.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasato.pocket.R;
import com.drasato.pocket.model.UserInfoBean;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the student-code popup: the user's student codes, then an "other student code" entry
 * whose userCode is R.string.other_student_code, which the callers turn into the bind screen.
 */
public class StudentCodeSelectAdapter extends BaseAdapter {

    private Activity activity;
    private List<UserInfoBean> items = new ArrayList<UserInfoBean>();

    public StudentCodeSelectAdapter(Activity activity, List<UserInfoBean> userCodes) {
        this.activity = activity;
        // A null list still yields one row, the trailing entry.
        if (userCodes != null) {
            items.addAll(userCodes);
        }
        // Always added last, so getCount is the number of codes plus one; two codes give three
        // rows, and index 2 is this entry.
        items.add(new UserInfoBean(UIUtils.getString(R.string.other_student_code)));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UserInfoBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_student_code_select, parent, false);
        }
        TextView code = (TextView) convertView.findViewById(R.id.tv_student_code);
        TextView school = (TextView) convertView.findViewById(R.id.tv_student_school);
        UserInfoBean bean = items.get(position);
        code.setText(bean.userCode);
        school.setText(bean.schoolName);
        // Null checks on both sides keep the comparison from throwing; when no user is selected,
        // no row is highlighted.
        boolean selected = Constants.SELECT_USERINFO != null && bean.userCode != null
                && bean.userCode.equals(Constants.SELECT_USERINFO.userCode);
        // Opaque ARGB literals, applied on every bind because rows are recycled.
        code.setTextColor(selected ? 0xFF00C498 : 0xFF222222);
        return convertView;
    }
}
