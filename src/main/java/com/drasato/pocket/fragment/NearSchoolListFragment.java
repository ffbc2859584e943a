/*
 * Shows two linked lists: areas of the selected city on the left, and schools of the chosen area
 * on the right. Each list is filled by a plain background thread that builds a query URL, fetches
 * JSON, hides the loading dialog and posts the result to the UI thread, where the shared lists and
 * adapters are updated. When the area list first loads, the school list is fetched for its first
 * entry. Tapping a school row opens a detail screen. A phone callback from the school adapter runs
 * a CALL_PHONE permission check, and the number is kept in a field so the permission result can
 * still use it.
 */
package com.drasato.pocket.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.NearSchoolItemActivity;
import com.drasato.pocket.adapter.NearSchoolLeftAdapter;
import com.drasato.pocket.adapter.NearSchoolRightAdatper;
import com.drasato.pocket.manger.UserInfoManager;
import com.drasato.pocket.model.NearSchoolItemBean;
import com.drasato.pocket.model.NearSchoolLeftBean;
import com.drasato.pocket.model.NearSchoolLeftListBean;
import com.drasato.pocket.model.NearSchoolRightBean;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.HttpsUtil;
import com.drasato.pocket.utils.LoadingDialogUtils;
import com.drasato.pocket.utils.TimeUtils;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;
import com.drasato.pocket.view.LoadingDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@Instrumented
public class NearSchoolListFragment extends Fragment {

    private View parentView;
    private LoadingDialog mLoadingDialog;
    private NearSchoolLeftAdapter nearSchoolLeftAdapter;
    private NearSchoolRightAdatper nearSchoolRightAdatper;
    /**
     * Only ever appended to, never cleared. It holds NearSchoolLeftBean objects, which the left
     * click handler casts back.
     */
    private List<Object> nearSchoolLeftList = new ArrayList<>();
    /**
     * Replaced on each successful school fetch. Rows are cast to NearSchoolItemBean on click, so
     * the area list items must be of that type.
     */
    private List<Object> nearSchoolRightList = new ArrayList<>();

    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
    /**
     * Holds the number between requestPermissions and onRequestPermissionsResult, since the
     * callback does not carry it.
     */
    private String telPhone;
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.area_class_select,container,false);
        return parentView;
    }

    /**
     * Views are wired here rather than in onCreateView because both parentView and getActivity()
     * are needed, and they are available by this point.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeView();
        initializeData();
    }

    private void initializeView(){
        mLoadingDialog = new LoadingDialog(getActivity());
        ListView lv_near_shchool_left = (ListView)parentView.findViewById(R.id.lv_area_address);
        nearSchoolLeftAdapter = new NearSchoolLeftAdapter(nearSchoolLeftList);
        lv_near_shchool_left.setAdapter(nearSchoolLeftAdapter);
        lv_near_shchool_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click is reported to VdsAgent first, then handled normally.
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The row is marked checked before the fetch. The right list keeps its old rows
                // until new data arrives, and keeps them if the fetch fails or returns nothing.
                nearSchoolLeftAdapter.setCheckItem(position);
                getNearSchoolRightData((NearSchoolLeftBean) nearSchoolLeftList.get(position));
            }
        });

        nearSchoolRightAdatper = new NearSchoolRightAdatper(nearSchoolRightList,callPhonePermissionRequest);
        ListView lv_near_shchool_right = (ListView)parentView.findViewById(R.id.lv_area_shangquan);
        lv_near_shchool_right.setAdapter(nearSchoolRightAdatper);
        lv_near_shchool_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                NearSchoolItemBean nearSchoolItemBean = (NearSchoolItemBean) nearSchoolRightList.get(position);
                Intent intent = new Intent(getActivity(), NearSchoolItemActivity.class);
                intent.putExtra("nearSchoolItemBean",nearSchoolItemBean);
                startActivity(intent);
            }
        });
    }

    private void initializeData(){
        // The dialog is shown here and again by each school fetch. Every worker thread hides it
        // once its request returns.
        LoadingDialogUtils.showDialog(getActivity(),mLoadingDialog,true);
        getNearSchoolLeftData();
    }

    private void getNearSchoolLeftData(){
        new Thread(new Runnable() {
            @Override public void run() {
                // An empty city Id drops the parameter entirely. For example, Id "12" gives
                // "&cityId=12" and "" gives "". Only the token and timestamp are URL-encoded.
                String cityParam = TextUtils.isEmpty(UserInfoManager.getInstance().getSelectedCityInfo().Id)?"":"&cityId="+ UserInfoManager.getInstance().getSelectedCityInfo().Id;
                String param = "?access_token="+ URLEncoder.encode(Constants.SEARCH_CLASS_TOKEN)+"&timestamp="+URLEncoder.encode(TimeUtils.getCurrentDate()) + cityParam;
                String url = UrlConstants.GET_SCHOOL_AREA_LIST + param;
                final NearSchoolLeftListBean nearSchoolLeftListBean = HttpsUtil.doGetNotEntryptGetJsonObject(url, NearSchoolLeftListBean.class);

                // This runs before the result is checked, so a null or failed response also closes
                // the dialog.
                LoadingDialogUtils.showDialog(getActivity(),mLoadingDialog,false);

                UIUtils.post(new Runnable() {
                    @Override public void run() {
                        // Only status 1 counts as success. Any other status leaves the lists
                        // untouched and shows no message.
                        if(nearSchoolLeftListBean != null && nearSchoolLeftListBean.getStatus() == 1){
                            List<NearSchoolLeftBean> nearSchoolLeftBeanList = nearSchoolLeftListBean.getResponseData();
                            if(nearSchoolLeftBeanList != null && nearSchoolLeftBeanList.size()>0){
                                nearSchoolLeftList.addAll(nearSchoolLeftBeanList);
                                nearSchoolLeftAdapter.setData(nearSchoolLeftList);
                                // Chains the school fetch for the first area of the fresh
                                // response, so both panes fill on first load without a click.
                                getNearSchoolRightData(nearSchoolLeftBeanList.get(0));
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private void getNearSchoolRightData(final NearSchoolLeftBean nearSchoolLeftBean){
        LoadingDialogUtils.showDialog(getActivity(),mLoadingDialog,true);
        new Thread(new Runnable() {
            @Override public void run() {

                String cityParam = TextUtils.isEmpty(UserInfoManager.getInstance().getSelectedCityInfo().Id)?"":"&cityId="+ UserInfoManager.getInstance().getSelectedCityInfo().Id;
                // The area code follows the city parameter and is omitted when empty. For example,
                // code "A01" adds "&cityAreaCode=A01".
                String areaParam = TextUtils.isEmpty(nearSchoolLeftBean.getCode())?"":"&cityAreaCode="+ nearSchoolLeftBean.getCode();
                String param = "?access_token="+ URLEncoder.encode(Constants.SEARCH_CLASS_TOKEN)+"&timestamp="+URLEncoder.encode(TimeUtils.getCurrentDate()) + cityParam + areaParam;
                String url = UrlConstants.GET_SCHOOL_INFO_LIST + param;
                final NearSchoolRightBean nearSchoolRightBean = HttpsUtil.doGetNotEntryptGetJsonObject(url, NearSchoolRightBean.class);
                LoadingDialogUtils.showDialog(getActivity(),mLoadingDialog,false);

                UIUtils.post(new Runnable() {
                    @Override public void run() {
                        if(nearSchoolRightBean != null && nearSchoolRightBean.getStatus() == 1) {
                            NearSchoolRightBean.NearShoolRightListBean nearShoolRightListBean = nearSchoolRightBean.getResponseData();
                            if (nearShoolRightListBean != null && nearShoolRightListBean.getAreaList() != null && nearShoolRightListBean.getAreaList().size() > 0) {
                                // Clear followed by addAll replaces the rows. It sits inside the
                                // size check, so an empty area result keeps the previous area's
                                // schools on screen.
                                nearSchoolRightList.clear();
                                nearSchoolRightList.addAll(nearShoolRightListBean.getAreaList());
                                nearSchoolRightAdatper.setData(nearSchoolRightList);
                            }
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * A field initializer, so it is already set when initializeView passes it to the school
     * adapter. The adapter calls it with a row's number.
     */
    NearSchoolRightAdatper.CallPhonePermissionRequest callPhonePermissionRequest = new NearSchoolRightAdatper.CallPhonePermissionRequest() {
        @Override
        public void callPhoneNumber(String telPhone) {
            getCallPhonePermission(telPhone);
        }
    };

    public void getCallPhonePermission(String telPhone){
        this.telPhone = telPhone;
        // Below API 23, permissions are granted at install time, so the number is dialed directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // Requested through the fragment, so the result comes back to this fragment.
                requestPermissions(
                        new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
            }else{
                callPhone(telPhone);
            }
        }else{
            callPhone(telPhone);
        }
    }

    void callPhone(String telPhone){
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call. For
        // example, "123" becomes the URI "tel:123".
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telPhone));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    /**
     * Only request code 1 is handled. Index 0 is checked because exactly one permission was
     * requested. An empty result array, as when the request is interrupted, falls through to the
     * failure toast.
     */
    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            if (grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPhone(telPhone);
                return;
            } else {
                // A denial only shows a toast. telPhone stays set until the next callback
                // overwrites it.
                UIUtils.showToast(R.string.call_fail);
            }
            return;
        }
    }

    /**
     * This override and the three after it each call super first and then forward the same
     * lifecycle event to VdsAgent.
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
