/*
 * Lists nearby schools in a ListView from a List<Object> whose elements are cast to
 * NearSchoolItemBean when shown, each row with a name, an address and a combined phone and
 * work-time line. The adapter itself handles taps on each row's call icon. It reads the row
 * position from the icon's tag, pulls the first phone number out of that row's telephone text with
 * a regex, and passes it to the host's CallPhonePermissionRequest.
 */
package com.drasato.pocket.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.drasato.pocket.R;
import com.drasato.pocket.model.NearSchoolItemBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NearSchoolRightAdatper extends BaseAdapter implements View.OnClickListener {
    /**
     * Every element must be a NearSchoolItemBean, or getView and onClick throw ClassCastException;
     * a null list counts as empty.
     */
    List<Object> mlist = new ArrayList<>();
    /**
     * One holder field is reassigned on every getView call, so it only refers to the row being
     * bound at that moment.
     */
    ViewHolder viewHolder;
    Context mContext;
    private CallPhonePermissionRequest callPhonePermissionRequest;

    public interface CallPhonePermissionRequest {
        public void callPhoneNumber(String telephone);
    }


    public NearSchoolRightAdatper(List<Object> list,CallPhonePermissionRequest callPhonePermissionRequest) {
        mlist = list;
        this.callPhonePermissionRequest = callPhonePermissionRequest;
    }

    public void setData(List<Object> list) {
        mlist = list;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView tv_schoolName;
        TextView tv_school_address;
        TextView tv_school_number;

        ImageView iv_call_phone;
    }

    @Override
    public int getCount() {

        return mlist != null ? mlist.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mlist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            viewHolder = new ViewHolder();
            mContext = viewGroup.getContext();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_near_school_right, null);

            viewHolder.tv_schoolName = (TextView) view.findViewById(R.id.tv_schoolName);
            viewHolder.tv_school_address = (TextView) view.findViewById(R.id.tv_school_address);
            viewHolder.tv_school_number = (TextView) view.findViewById(R.id.tv_school_number);

            viewHolder.iv_call_phone = (ImageView) view.findViewById(R.id.iv_call_phone);

            // Set once per inflated row; the adapter tells rows apart by the position tag, not by
            // separate listeners.
            viewHolder.iv_call_phone.setOnClickListener(this);

            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        NearSchoolItemBean nearSchoolRightItemBean = (NearSchoolItemBean) mlist.get(i);

        // Refreshed on each bind so that a recycled row's icon reports its current position.
        viewHolder.iv_call_phone.setTag(i);

        viewHolder.tv_schoolName.setText(nearSchoolRightItemBean.getName());
        // The line is hidden only when both telephone and work time are empty; otherwise
        // whitespace is stripped from the phone and the two are joined directly, e.g. "12 34" and
        // "X" give "1234X".
        if (TextUtils.isEmpty(nearSchoolRightItemBean.getTelephone()) && TextUtils.isEmpty(nearSchoolRightItemBean.getWorkTime())) {
            viewHolder.tv_school_number.setVisibility(View.GONE);
        } else {
            viewHolder.tv_school_number.setVisibility(View.VISIBLE);
            String telePhone = TextUtils.isEmpty(nearSchoolRightItemBean.getTelephone()) ? "" :  nearSchoolRightItemBean.getTelephone().replaceAll("\\s*","");
            String workTime = TextUtils.isEmpty(nearSchoolRightItemBean.getWorkTime()) ? "" : nearSchoolRightItemBean.getWorkTime();
            viewHolder.tv_school_number.setText(telePhone+workTime);
        }

        viewHolder.tv_school_address.setText(nearSchoolRightItemBean.getAddress());

        return view;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.iv_call_phone:
                int postion = (Integer) view.getTag();

                NearSchoolItemBean nearSchoolItemBean = (NearSchoolItemBean) mlist.get(postion);
                if (nearSchoolItemBean != null && !TextUtils.isEmpty(nearSchoolItemBean.getTelephone())) {
                    // Whitespace is removed before matching so that spaced numbers still match.
                    // The pattern accepts a "(86)" or "(+86)" prefix or an optional "86" or "86-",
                    // then an optional area code of 0 plus 2 to 3 digits, a run of 7 to 11 digits
                    // starting with 2 to 9, and an optional dash with a 1 to 4 digit extension.
                    String telephoneStr = nearSchoolItemBean.getTelephone().replaceAll("\\s*","");
                    // 从电话文字中取出第一个可拨打的号码
                    String reg = "(?:(\\(\\+?86\\))(0[0-9]{2,3}\\-?)?([2-9][0-9]{6,10})+(\\-[0-9]{1,4})?)|(?:(86-?)?" +
                            "(0[0-9]{2,3}\\-?)?([2-9][0-9]{6,10})+(\\-[0-9]{1,4})?)";

                    Pattern p = Pattern.compile(reg);
                    Matcher matcher = p.matcher(telephoneStr);
                    String telPhone = "";
                    // group(0) is the whole first match; when nothing matches, telPhone stays
                    // empty and no call is requested.
                    if (matcher.find()) {
                        telPhone = matcher.group(0);
                    }
                    if (!TextUtils.isEmpty(telPhone) && callPhonePermissionRequest != null) {
                        callPhonePermissionRequest.callPhoneNumber(telPhone);
                    }
                }

                break;
        }

    }
}
