/*
 * Shows the adapter's items in a full-width popup as tall as its content. Tapping a row or the
 * cancel button closes it. A row tap also passes the adapter's item at that position, and the
 * position, to the listener given at construction.
 */
package com.drasato.pocket.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.drasato.pocket.R;
import com.drasato.pocket.adapter.StudentCodeSelectAdapter;

/**
 * Bottom popup listing the student codes of StudentCodeSelectAdapter. A tap closes it and hands
 * the row's UserInfoBean and position to the listener.
 */
public class SelectStudentCodePopWindowView extends PopupWindow {

    public interface OnItemClickListener {
        void itemClick(Object data, int position);
    }

    public SelectStudentCodePopWindowView(Activity activity, final OnItemClickListener listener, final StudentCodeSelectAdapter adapter) {
        // Inflated without a parent, so the popup's own MATCH_PARENT width and WRAP_CONTENT height
        // apply; the last argument makes the popup focusable.
        super(activity.getLayoutInflater().inflate(R.layout.pop_select_student_code, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        ListView listView = (ListView) view.findViewById(R.id.lv_student_code);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The popup is already closed when the listener runs.
                dismiss();
                listener.itemClick(adapter.getItem(position), position);
            }
        });
        view.findViewById(R.id.btn_cancel_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Transparent, so only the inflated layout is seen.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the popup close it.
        setOutsideTouchable(true);
    }
}
