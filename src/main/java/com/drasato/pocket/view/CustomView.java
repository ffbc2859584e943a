/*
 * Builds the popup content for one nearby school. It inflates a layout, fills the name, address
 * and phone text from the given bean, and adds the result as its child. The close icon passes taps
 * to the caller's no-argument OnClickListener.
 */
package com.drasato.pocket.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.drasato.pocket.R;
import com.drasato.pocket.model.NearSchoolItemBean;

public class CustomView extends LinearLayout {
    Context context;

    /**
     * The bean and the listener must be non-null. The bean is read at once, and the listener when
     * the close icon is tapped.
     */
    public CustomView(final Context context, NearSchoolItemBean close_schoolBean, final OnClickListener onClickListener) {
        super(context);
        this.context = context;
        // Inflated without a parent, so the layout_ attributes of the layout's root are not
        // applied when it is added.
        View view = LayoutInflater.from(context).inflate(R.layout.near_school_popwindow, null);
        ImageView iv_dissmiss = (ImageView) view.findViewById(R.id.iv_dissmiss);
        iv_dissmiss.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // VdsAgent is told about the click before the caller's callback runs.
                VdsAgent.onClick(this, v);
                onClickListener.onClick();
            }
        });

        TextView tv_school_name = (TextView) view.findViewById(R.id.tv_school_name);
        tv_school_name.setText(close_schoolBean.getName());
        TextView tv_school_address = (TextView) view.findViewById(R.id.tv_school_address);
        tv_school_address.setText(close_schoolBean.getAddress());
        TextView tv_school_tel = (TextView) view.findViewById(R.id.tv_school_tel);
        tv_school_tel.setText(close_schoolBean.getTelephone());
        addView(view);
    }

    /**
     * Callers get a plain close event with no View argument. It shares its name with
     * View.OnClickListener, which is why the inner listener above is fully qualified.
     */
    public interface OnClickListener {
        void onClick();
    }
}
