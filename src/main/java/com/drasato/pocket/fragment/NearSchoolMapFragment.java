/*
 * Shows a Baidu map of nearby schools next to a list of the same schools, both filled from one
 * HTTP request. onActivityCreated wires the views and map callbacks first. It then either searches
 * for the selected city by name, when that city differs from the located one, or marks the user's
 * own position. Last, it starts the school request on a worker thread, whose result is posted back
 * to update the list, the count label and the markers. The map centre is shared state: the city
 * search hit in poiInfo, the first school, the own location and an opened popup can each move it
 * through setCentPoint. Tapping a marker opens a popup above it, and tapping the map removes it.
 */
package com.drasato.pocket.fragment;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.NearSchoolItemActivity;
import com.drasato.pocket.adapter.NearSchoolMapAdatper;
import com.drasato.pocket.manger.UserInfoManager;
import com.drasato.pocket.model.NearSchoolItemBean;
import com.drasato.pocket.model.NearSchoolListBean;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.HttpsUtil;
import com.drasato.pocket.utils.LoadingDialogUtils;
import com.drasato.pocket.utils.TimeUtils;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;
import com.drasato.pocket.view.CustomView;
import com.drasato.pocket.view.LoadingDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@Instrumented
public class NearSchoolMapFragment extends Fragment implements View.OnClickListener, OnGetPoiSearchResultListener {

    /**
     * Inflated in onCreateView and used by initializeView to find every child view, so
     * initializeView can only run after onCreateView.
     */
    private View parentView;
    private TextView tv_nodata, tv_near_school;
    private ListView lv_near_school;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private View view;//地图未加载完成时的view
    private ImageView iv_center_location;//定位当前城市
    private PoiSearch mPoiSearch;
    /**
     * First hit of the selected-city search. While it is null, showMaker lets the first school
     * with coordinates recentre the map.
     */
    private PoiInfo poiInfo;
    /**
     * Backing list shared with the adapter. Row clicks cast its items to NearSchoolItemBean, so
     * only that type is added to it.
     */
    private List<Object> mlist;
    private NearSchoolMapAdatper nearSchoolMapAdatper;
    /**
     * The popup currently attached to the map view. Each marker tap replaces it.
     */
    CustomView mMapPopupView;
    private LoadingDialog mLoadingDialog;
    /**
     * Last school list returned by a successful response.
     */
    private List<NearSchoolItemBean> nearSchoolList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached here; the fragment machinery adds the returned view to the
        // container itself.
        parentView = inflater.inflate(R.layout.fragment_near_school_map, container, false);
        return parentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views and the adapter must exist before the request starts, because its posted
        // callback writes to them.
        initializeView();
        initializeData();

    }

    private void initializeView() {
        mLoadingDialog = new LoadingDialog(getActivity());
        view = parentView.findViewById(R.id.view);
        mMapView = (MapView) parentView.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // The placeholder view covers the map until its tiles are loaded. INVISIBLE hides it but
        // keeps its layout space.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                view.setVisibility(View.INVISIBLE);
            }
        });
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setOnMarkerClickListener(new MyMarkClickListener());
        // Any tap on the bare map closes an open school popup.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                dissmissMarker();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // Returning false leaves taps on built-in map POIs unhandled by this listener.
                return false;
            }
        });
        tv_nodata = (TextView) parentView.findViewById(R.id.tv_nodata);
        iv_center_location = (ImageView) parentView.findViewById(R.id.iv_center_location);
        iv_center_location.setOnClickListener(this);
        tv_near_school = (TextView) parentView.findViewById(R.id.tv_near_school);
        tv_near_school.setVisibility(View.VISIBLE);
        // The count label shows 0 until the school response arrives.
        tv_near_school.setText(String.format(UIUtils.getString(R.string.near_school), 0));
        lv_near_school = (ListView) parentView.findViewById(R.id.lv_near_school);
        lv_near_school.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The position indexes mlist directly, because the adapter was built on that same
                // list instance.
                NearSchoolItemBean nearSchoolItemBean = (NearSchoolItemBean) mlist.get(position);
                Intent intent = new Intent(getActivity(), NearSchoolItemActivity.class);
                intent.putExtra("nearSchoolItemBean", nearSchoolItemBean);
                startActivity(intent);
            }
        });
        // An existing list is kept, so the adapter below shares it, and later addAll plus
        // notifyDataSetChanged show the new rows.
        if (mlist == null) {
            mlist = new ArrayList<>();
        }
        nearSchoolMapAdatper = new NearSchoolMapAdatper(mlist);
        lv_near_school.setAdapter(nearSchoolMapAdatper);
        //  获取POI 数据
        mPoiSearch = PoiSearch.newInstance();
        // The listener is registered before getSelectedCityInfo runs its search, because the
        // search answers only through onGetPoiResult.
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        if (!isCurCity()) {
            //如果不在当前城市则搜索所选城市的位置
            getSelectedCityInfo();

        } else {        //如果在当前城市直接显示当前位置
            // Missing coordinates become empty strings; showMaker then adds no marker for this
            // entry but still checks the stored location for centring.
            NearSchoolItemBean nearSchoolItemBean = new NearSchoolItemBean();
            String longitude = TextUtils.isEmpty(UserInfoManager.getInstance().getStuLocationInfo().longitude) ? "" : UserInfoManager.getInstance().getStuLocationInfo().longitude;
            String latitude = TextUtils.isEmpty(UserInfoManager.getInstance().getStuLocationInfo().latitude) ? "" : UserInfoManager.getInstance().getStuLocationInfo().latitude;
            nearSchoolItemBean.setLatitude(latitude);
            nearSchoolItemBean.setLongitude(longitude);
            nearSchoolItemBean.setAddress("您当前所在位置");
            List<NearSchoolItemBean> selfInfo = new ArrayList<>();
            selfInfo.add(nearSchoolItemBean);
            showMaker(selfInfo, R.mipmap.curgps);
        }
    }

    /**
     * 搜索城市对应的中心经纬度
     */
    private void getSelectedCityInfo() {
        // The city name is used as both the search city and the keyword, and only page 0 is
        // requested; onGetPoiResult centres on the first hit.
        mPoiSearch.searchInCity(new PoiCitySearchOption().city(UserInfoManager.getInstance().getSelectedCityInfo().Name).keyword(UserInfoManager.getInstance().getSelectedCityInfo().Name).pageNum(0));
    }

    private void initializeData() {
        getNearSchoolList();
    }

    /**
     * 获取附近学校列表
     */
    private void getNearSchoolList() {
        // The loading dialog is shown here and hidden after the request returns, whether or not it
        // succeeded.
        LoadingDialogUtils.showDialog(getActivity(), mLoadingDialog, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String param = "";
                // Each optional query part is appended only when its value is non-empty. For
                // example, city Id "12" with no stored coordinates yields
                // "?access_token=…&timestamp=…&cityId=12". Without a token, param stays empty and
                // none of these parts are sent.
                String cityId = TextUtils.isEmpty(UserInfoManager.getInstance().getSelectedCityInfo().Id) ? "" : "&cityId=" + UserInfoManager.getInstance().getSelectedCityInfo().Id;
                String Longitude = TextUtils.isEmpty(UserInfoManager.getInstance().getStuLocationInfo().longitude) ? "" : "&Longitude=" + UserInfoManager.getInstance().getStuLocationInfo().longitude;
                String latitude = TextUtils.isEmpty(UserInfoManager.getInstance().getStuLocationInfo().latitude) ? "" : "&Latitude=" + UserInfoManager.getInstance().getStuLocationInfo().latitude;
                if (!TextUtils.isEmpty(Constants.SEARCH_CLASS_TOKEN)) {
                    param = "?access_token=" + URLEncoder.encode(Constants.SEARCH_CLASS_TOKEN) + "&timestamp=" + URLEncoder.encode(TimeUtils.getCurrentDate())
                            + cityId + Longitude + latitude;
                }
                String url = UrlConstants.SEARCH_CLASS_GET_NEAR_SCHOOL + param;
                // A blocking network call kept off the main thread. A null result is handled below
                // as a failure.
                final NearSchoolListBean nearSchoolListBean = HttpsUtil.doGetNotEntryptGetJsonObject(url, NearSchoolListBean.class);
                LoadingDialogUtils.showDialog(getActivity(), mLoadingDialog, false);
                // The views are updated inside a Runnable handed to UIUtils.post rather than
                // directly from the worker thread.
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only status 1 with a non-null bean counts as success. Anything else
                        // shows the no-data text and leaves the count label unchanged.
                        if (nearSchoolListBean != null && nearSchoolListBean.getStatus() == 1) {
                            nearSchoolList = nearSchoolListBean.getResponseData();
                            if (nearSchoolList != null && nearSchoolList.size() > 0) {
                                lv_near_school.setVisibility(View.VISIBLE);
                                tv_nodata.setVisibility(View.GONE);
                                tv_near_school.setText(String.format(UIUtils.getString(R.string.near_school), nearSchoolList.size()));
                                // Rows are appended to what mlist already holds rather than
                                // replacing it, so each call of this method adds its results to
                                // the list.
                                mlist.addAll(nearSchoolList);
                                nearSchoolMapAdatper.notifyDataSetChanged();
                                // School markers use the gpspoint icon. Passing that icon, rather
                                // than curgps, lets showMaker skip own-location centring when
                                // another city is selected.
                                showMaker(nearSchoolList, R.mipmap.gpspoint);
                            } else {
                                //暂时没有附近学校时
                                tv_near_school.setText(String.format(UIUtils.getString(R.string.near_school), 0));
                                lv_near_school.setVisibility(View.GONE);
                                tv_nodata.setVisibility(View.VISIBLE);
                            }
                        } else {
                            lv_near_school.setVisibility(View.GONE);
                            tv_nodata.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Places one marker per entry that has both coordinates and then decides where to centre. The
     * first entry (i == 0) recentres the map only while no city search result has been stored in
     * poiInfo; an entry at index 0 without coordinates means no list-based centering at all.
     * Afterwards the user's own location, when both its coordinates are stored, overrides that
     * centre whenever the selected city is the current city, and for other cities only when this
     * call is drawing the own-location marker (curgps).
     */
    private void showMaker(List<NearSchoolItemBean> nearSchoolList, int resId) {
        for (int i = 0; i < nearSchoolList.size(); i++) {
            final NearSchoolItemBean nearSchoolItemBean = nearSchoolList.get(i);
            if (!TextUtils.isEmpty(nearSchoolItemBean.getLatitude()) && !TextUtils.isEmpty(nearSchoolItemBean.getLongitude())) {
                // Coordinates are parsed as doubles, so a non-numeric string here throws
                // NumberFormatException.
                LatLng point = new LatLng(Double.parseDouble(nearSchoolItemBean.getLatitude()), Double.parseDouble(nearSchoolItemBean.getLongitude()));
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(resId);
                OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
                Marker marker = (Marker) mBaiduMap.addOverlay(option);
                // The bean travels inside the marker, so MyMarkClickListener can rebuild the popup
                // from the marker alone.
                Bundle bundle = new Bundle();
                bundle.putSerializable("schoolInfo", nearSchoolItemBean);
                marker.setExtraInfo(bundle);
                if (poiInfo == null && i == 0) setCentPoint(point);
            }
        }
        String curLatitude = UserInfoManager.getInstance().getStuLocationInfo().latitude;
        String curLongitude = UserInfoManager.getInstance().getStuLocationInfo().longitude;
        if (isCurCity() && !TextUtils.isEmpty(curLatitude) && !TextUtils.isEmpty(curLongitude)) {
            LatLng point = new LatLng(Double.parseDouble(curLatitude), Double.parseDouble(curLongitude));
            setCentPoint(point);
        } else {
            if (!TextUtils.isEmpty(curLatitude) && !TextUtils.isEmpty(curLongitude)) {
                if (resId == R.mipmap.curgps) {
                    LatLng point = new LatLng(Double.parseDouble(curLatitude), Double.parseDouble(curLongitude));
                    setCentPoint(point);
                }
            }

        }
    }

    /**
     * 是否当前城市
     */
    public boolean isCurCity() {
        // The result is true only when the located and selected city names are both non-empty and
        // equal; the coordinates are not checked in that case. For example, located "A" and
        // selected "A" gives true even without stored coordinates. Every false result caused by
        // missing coordinates shows a location-failure toast, and this method runs from several
        // callers.
        boolean isCur = false;
        if (UserInfoManager.getInstance().getStuLocationInfo() == null) {
            isCur = false;
        } else {
            String curCityName = UserInfoManager.getInstance().getStuLocationInfo().cityName;
            String selCityName = UserInfoManager.getInstance().getSelectedCityInfo().Name;
            String curLatitude = UserInfoManager.getInstance().getStuLocationInfo().latitude;
            String curLongitude = UserInfoManager.getInstance().getStuLocationInfo().longitude;
            if (!TextUtils.isEmpty(curCityName) && !TextUtils.isEmpty(selCityName) && curCityName.equals(selCityName)) {
                isCur = true;
            } else if (TextUtils.isEmpty(curLatitude) || TextUtils.isEmpty(curLongitude)) {
                Toast toast = Toast.makeText(getActivity(), R.string.location_fail, Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
                isCur = false;
            } else {
                isCur = false;
            }
        }

        return isCur;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // The MapView is forwarded the fragment's destroy, resume and pause events, here and in
        // the two methods below.
        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        VdsAgent.onFragmentPause(this);
        super.onPause();
        mMapView.onPause();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_center_location://重新定位
                // The same steps as the own-location branch in initializeView. Because curgps is
                // passed, showMaker recentres on the stored location whenever both coordinates
                // exist, whatever city is selected.
                NearSchoolItemBean nearSchoolItemBean = new NearSchoolItemBean();
                String longitude = TextUtils.isEmpty(UserInfoManager.getInstance().getStuLocationInfo().longitude) ? "" : UserInfoManager.getInstance().getStuLocationInfo().longitude;
                String latitude = TextUtils.isEmpty(UserInfoManager.getInstance().getStuLocationInfo().latitude) ? "" : UserInfoManager.getInstance().getStuLocationInfo().latitude;
                nearSchoolItemBean.setLatitude(latitude);
                nearSchoolItemBean.setLongitude(longitude);
                nearSchoolItemBean.setAddress("您当前所在位置");
                List<NearSchoolItemBean> selfInfo = new ArrayList<>();
                selfInfo.add(nearSchoolItemBean);
                // Earlier markers are not removed, so each tap adds another own-location marker on
                // top of the old ones.
                showMaker(selfInfo, R.mipmap.curgps);
                break;
        }
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // Failed or empty searches are ignored and the map keeps its current centre.
        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiInfo> poiInfoList = poiResult.getAllPoi();
            if (poiInfoList != null && poiInfoList.size() > 0) {
                // Storing the hit stops later showMaker calls from centring on their first school,
                // so the city centre stays in place when the search answers before the school
                // markers are drawn.
                poiInfo = poiInfoList.get(0);
                double latitudeDouble = poiInfo.location.latitude;
                double longitudeDouble = poiInfo.location.longitude;
                LatLng point = new LatLng(latitudeDouble, longitudeDouble);
                setCentPoint(point);

            }

        }
    }

    /**
     * Detail searches are never started here, so this callback has no work to do.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    /**
     * Indoor searches are never started here either, so this callback is also left empty.
     */
    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    /**
     * 显示学校信息弹窗覆盖物
     */
    private void showWindow(final NearSchoolItemBean nearSchoolItemBean, LatLng position) {
        // Only one popup is shown at a time; any earlier one is removed first.
        dissmissMarker();
        mMapPopupView = new CustomView(getActivity(), nearSchoolItemBean, new CustomView.OnClickListener() {
            @Override
            public void onClick() {
                dissmissMarker();
            }
        });
        // The marker position is turned into screen pixels and shifted up by 20dp and left by the
        // allowance dimension. It is then turned back into map coordinates, so the popup sits
        // offset from the marker.
        Point p = mBaiduMap.getProjection().toScreenLocation(position);
        p.y = p.y - (int) getResources().getDimension(R.dimen.view_size_20dp);
        p.x = p.x - (int) getResources().getDimension(R.dimen.allowance_overlay_x);
        LatLng ll = mBaiduMap.getProjection().fromScreenLocation(p);
        MapViewLayoutParams.Builder builder = new MapViewLayoutParams.Builder();
        // In mapMode the popup is anchored to a LatLng and moves with the map while it is panned.
        builder.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);
        builder.width(MapViewLayoutParams.MATCH_PARENT);
        builder.height(MapViewLayoutParams.WRAP_CONTENT);
        builder.position(ll);
        mMapView.addView(mMapPopupView, builder.build());
        // The map recentres on the popup's anchor point, not on the marker itself.
        setCentPoint(ll);

    }

    /**
     * The field is not cleared after removal, so a second call just removes the same view again.
     */
    public void dissmissMarker() {
        if (mMapPopupView != null) {
            mMapView.removeView(mMapPopupView);
        }
    }

    public void setCentPoint(LatLng cenpt) {
        // Every recentre also sets the zoom to level 14, which resets any zoom the user chose.
        MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(14).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        try {
            if (mBaiduMap != null && mMapStatusUpdate != null) {
                mBaiduMap.setMapStatus(mMapStatusUpdate);
            }
        } catch (Exception e) {
            // Exceptions thrown while setting the map status are printed and otherwise ignored, so
            // a failed recentre leaves the map where it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Visibility changes are also reported to the GrowingIO agent, matching the VdsAgent calls
        // in onResume and onPause.
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Every marker added by showMaker carries a schoolInfo bundle, including the own-location
     * marker with its address text, so any marker can open a popup.
     */
    class MyMarkClickListener implements BaiduMap.OnMarkerClickListener {
        @Override
        public boolean onMarkerClick(Marker marker) {
            Bundle b = marker.getExtraInfo();
            if (b != null) {
                NearSchoolItemBean nearSchoolItemBean = (NearSchoolItemBean) b.get("schoolInfo");
                showWindow(nearSchoolItemBean, marker.getPosition());
            }
            // Returning true consumes the tap, so the map does not treat it as an ordinary map
            // click that would close the new popup.
            return true;
        }
    }
}
