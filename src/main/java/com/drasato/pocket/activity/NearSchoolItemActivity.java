/*
 * Shows one nearby school on a Baidu map with its name, distance, address and phone or hours, and
 * lets the user dial the number, navigate with an installed map app, recenter on their own
 * position, or return to a list view. The school comes in as a serialized intent extra.
 * initializeView draws the user's own marker before initializeData draws the school's, and each
 * draw recenters the map, so the last centering wins. Each marker carries its bean in a Bundle
 * that the marker click listener reads to open a popup above it.
 */
package com.drasato.pocket.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.drasato.pocket.R;
import com.drasato.pocket.manger.UserInfoManager;
import com.drasato.pocket.model.NearSchoolItemBean;
import com.drasato.pocket.model.StuLocationInfo;
import com.drasato.pocket.utils.MapIntentUtils;
import com.drasato.pocket.utils.StringUtils;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.view.CustomView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NearSchoolItemActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that ties the CALL_PHONE permission request to its result in doNext.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

    private ImageView tv_image_return;
    private TextView tv_list_or_map;
    private TextView tv_schoolName;
    private TextView tv_school_distance;
    private LinearLayout ll_call_phone;
    private LinearLayout ll_daohang;
    private TextView tv_school_address;
    private TextView tv_school_number;

    private MapView mMapView;
    private ImageView iv_center_location;
    private NearSchoolItemBean nearSchoolItemBean;
    /**
     * Beans to draw as school markers; built in initializeData as a one-element list holding the
     * intent's bean, which may be null and is then skipped by showMaker.
     */
    private List<NearSchoolItemBean> nearSchoolList;
    private BaiduMap mBaiduMap;
    /**
     * The popup currently attached to the map, if any; replaced on every marker tap.
     */
    CustomView mMapPopupView;
    /**
     * Number kept between asking for CALL_PHONE and the permission result, so doNext can dial it
     * once granted.
     */
    private String telPhone;
    /**
     * Holds the one synthetic bean for the user's position; cleared before each redraw so it never
     * grows past one entry.
     */
    List<NearSchoolItemBean> selfInfo = new ArrayList<NearSchoolItemBean>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view is given the host's lifecycle calls; resume, pause and destroy are
        // forwarded in step with the activity.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_near_school_item);
    }

    @Override
    protected void initializeView() {
        // May be null if the extra is absent; initializeData and the click handlers check for that
        // before reading it.
        nearSchoolItemBean = (NearSchoolItemBean) getIntent().getSerializableExtra("nearSchoolItemBean");
        tv_schoolName = (TextView) findViewById(R.id.tv_schoolName);
        tv_school_distance = (TextView) findViewById(R.id.tv_school_distance);
        tv_school_address = (TextView) findViewById(R.id.tv_school_address);
        tv_school_number = (TextView) findViewById(R.id.tv_school_number);

        TextView tv_act_title = (TextView) findViewById(R.id.tv_act_title);
        tv_act_title.setText(R.string.near_school_title);
        tv_list_or_map = (TextView) findViewById(R.id.tv_do);
        tv_list_or_map.setVisibility(View.VISIBLE);
        tv_list_or_map.setText(R.string.list);
        tv_list_or_map.setOnClickListener(this);
        tv_image_return = (ImageView) findViewById(R.id.back);
        tv_image_return.setOnClickListener(this);
        iv_center_location = (ImageView) findViewById(R.id.iv_center_location);
        iv_center_location.setOnClickListener(this);
        ll_call_phone = (LinearLayout) findViewById(R.id.ll_call_phone);
        ll_call_phone.setOnClickListener(this);
        ll_daohang = (LinearLayout) findViewById(R.id.ll_daohang);
        ll_daohang.setOnClickListener(this);

        //获取地图控件引用
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        //设置为普通地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        // Tapping a marker opens its popup; tapping bare map closes it, and taps on map POIs are
        // not handled here.
        mBaiduMap.setOnMarkerClickListener(new MyMarkClickListener());
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            public void onMapClick(LatLng point) {
                dissmissMarker();
            }

            public boolean onMapPoiClick(MapPoi poi) {
                return false;
            }
        });
        // Runs before initializeData, so the user's marker is added and centered on first, and the
        // school marker is added after it.
        showCurPoint();
    }

    @Override
    protected void initializeData() {
        // nearSchoolList is built only while still null, so it holds a single entry: the intent's
        // school.
        if (nearSchoolList == null) {
            nearSchoolList = new ArrayList<>();
            nearSchoolList.add(nearSchoolItemBean);
        }
        if (nearSchoolItemBean != null) {
            tv_schoolName.setText(nearSchoolItemBean.getName());
            tv_school_address.setText(nearSchoolItemBean.getAddress());
            // A distance of zero or less hides the field.
            if (nearSchoolItemBean.getDistance() > 0) {
                tv_school_distance.setVisibility(View.VISIBLE);
                tv_school_distance.setText(StringUtils.formatDouble(nearSchoolItemBean.getDistance()));
            } else {
                tv_school_distance.setVisibility(View.GONE);
            }
            // The field is hidden only when both phone and hours are empty; otherwise the two are
            // joined, with a missing part taken as an empty string.
            if (TextUtils.isEmpty(nearSchoolItemBean.getTelephone()) && TextUtils.isEmpty(nearSchoolItemBean.getWorkTime())) {
                tv_school_number.setVisibility(View.GONE);
                tv_school_number.setText(nearSchoolItemBean.getTelephone());
            } else {
                tv_school_number.setVisibility(View.VISIBLE);
                String telePhone = TextUtils.isEmpty(nearSchoolItemBean.getTelephone())?"" :nearSchoolItemBean.getTelephone();
                String workTime = TextUtils.isEmpty(nearSchoolItemBean.getWorkTime())?"" :nearSchoolItemBean.getWorkTime();
                // Removing all whitespace turns "021 5123 4567" into "02151234567", and the hours
                // text is appended with no separator.
                tv_school_number.setText(telePhone.replaceAll("\\s*", "") + workTime);
            }

        }
        showMaker(nearSchoolList, R.mipmap.gpspoint);
    }

    /**
     * Adds one marker per bean with non-empty coordinates, centering on index 0's point, then
     * recenters on the user's position if their located city equals the selected city.
     */
    private void showMaker(List<NearSchoolItemBean> nearSchoolList, int id){
        for (int i = 0;i<nearSchoolList.size();i++){
            NearSchoolItemBean nearSchoolItemBean = nearSchoolList.get(i);
            if(nearSchoolItemBean != null && !TextUtils.isEmpty(nearSchoolItemBean.getLatitude())
                    && !TextUtils.isEmpty(nearSchoolItemBean.getLongitude())){
                // Both coordinates are parsed as doubles; a non-empty but non-numeric string
                // throws NumberFormatException here.
                LatLng point = new LatLng(Double.parseDouble(nearSchoolItemBean.getLatitude()),
                        Double.parseDouble(nearSchoolItemBean.getLongitude()));
                // 构建Marker图标
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(id);
                // 构建MarkerOption，用于在地图上添加Marker
                OverlayOptions option = new MarkerOptions()
                        .position(point)
                        .icon(bitmap);
                // 在地图上添加Marker，并显示
                Marker marker = (Marker) mBaiduMap.addOverlay(option);
                // The bean rides along under "schoolInfo" so MyMarkClickListener can build the
                // popup; the own-position marker carries its synthetic bean the same way.
                Bundle bundle = new Bundle();
                bundle.putSerializable("schoolInfo",nearSchoolItemBean);
                marker.setExtraInfo(bundle);
                // Only index 0 is centered on; if that bean is skipped for missing coordinates, no
                // school point is centered on.
                if(i==0){
                    setCentPoint(point);
                }
            }
        }
        // The user's position is centered on only when latitude, longitude and both city names are
        // non-empty and the names match exactly; for a different selected city the view stays on
        // the school.
        String curCityName = UserInfoManager.getInstance().getStuLocationInfo().cityName;
        String selCityName = UserInfoManager.getInstance().getSelectedCityInfo().Name;
        String curLatitude = UserInfoManager.getInstance().getStuLocationInfo().latitude;
        String curLongitude = UserInfoManager.getInstance().getStuLocationInfo().longitude;
        if (!TextUtils.isEmpty(curLatitude) && !TextUtils.isEmpty(curLongitude) && !TextUtils.isEmpty(curCityName)
                && !TextUtils.isEmpty(selCityName) && curCityName.equals(selCityName)) {//定位的城市和 选择的城市一样才 定位自己
            LatLng point = new LatLng(Double.parseDouble(curLatitude),Double.parseDouble(curLongitude));
            setCentPoint(point);
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ll_daohang://导航
                if (nearSchoolItemBean != null) {
                    startNavigation();
                }
                break;
            case R.id.ll_call_phone://打电话

                // Strips whitespace, takes the first substring matching the pattern and dials
                // that; if nothing matches, nothing happens.
                if (nearSchoolItemBean != null && !TextUtils.isEmpty(nearSchoolItemBean.getTelephone())) {
                    String telephoneStr = nearSchoolItemBean.getTelephone().replaceAll("\\s*", "");
                    // Two alternatives: a "(86)" or "(+86)" prefix with optional area code and a
                    // local number starting 2–9, or an optional "86"/"86-" prefix, optional 0-led
                    // area code and such a number; either may end in a dash and up to four digits.
                    String reg = "(?:(\\(\\+?86\\))(0[0-9]{2,3}\\-?)?([2-9][0-9]{6,7})+(\\-[0-9]{1,4})?)|(?:(86-?)?(0[0-9]{2,3}\\-?)?([2-9][0-9]{6,10})+(\\-[0-9]{1,4})?)";
                    Pattern telephepattern = Pattern.compile(reg);
                    Matcher matcher = telephepattern.matcher(telephoneStr);
                    String telPhone = "";
                    // find() takes the first match anywhere in the string and group(0) is the
                    // whole match, so text before or after the number is dropped.
                    if (matcher.find())
                        telPhone =  matcher.group(0);
                    if(!TextUtils.isEmpty(telPhone)){
                        getCallPhonePermission(telPhone);
                    }
                }
                break;
            case R.id.iv_center_location:
                showCurPoint();
                break;
            case R.id.tv_do:
                // The static style flag is set before finishing, so it outlives this activity for
                // whatever reads NearSchoolMapActivity.styleType next.
                NearSchoolMapActivity.styleType = NearSchoolMapActivity.LIST;
                //转换为列表样式
                finish();
                break;
        }
    }

    public void getCallPhonePermission(String telPhone) {
       this.telPhone = telPhone;
        // Runtime permission checks apply from API 23; below that the dialer is opened directly.
        if (Build.VERSION.SDK_INT >= 23) {//版本23才需要
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                        MY_PERMISSIONS_REQUEST_CALL_PHONE);
            }else {
                callPhone(telPhone);
            }
        }else {
            callPhone(telPhone);
        }
    }

    void callPhone(String telPhone) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still presses call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telPhone));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    private void doNext(int requestCode, int[] grantResults) {
        if(requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE){//电话
            // An empty grantResults, as when the request is cancelled, counts as a denial and
            // shows the failure toast.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                callPhone(telPhone);
            }else{
                UIUtils.showToast(R.string.call_fail);
            }
        }
    }

    private void startNavigation() {
        openNavi();
    }

    private void openNavi() {
        // The two packages are checked in order and the first installed one is used; with neither,
        // a toast asks the user to install one.
        boolean baiduMapInstallFlag = MapIntentUtils.isInstallByRead("com.baidu.BaiduMap");
        boolean gaodeMapInstallFlag = MapIntentUtils.isInstallByRead("com.autonavi.minimap");
        String appName = "示例应用";
        StuLocationInfo addressInfo = UserInfoManager.getInstance().getStuLocationInfo();
        if (baiduMapInstallFlag) {
            //原点是
            String origin = "latlng:"+addressInfo.latitude+","+addressInfo.longitude+"|name:"+addressInfo.address;
            //终点是
	        String destination = "latlng:"+nearSchoolItemBean.getLatitude()+","+nearSchoolItemBean.getLongitude()+"|name:"+nearSchoolItemBean.getAddress();
            // Origin and destination above are "latlng:lat,lng|name:address" strings; all three
            // region arguments are the selected city's name, and the travel mode is "transit".
            String region = UserInfoManager.getInstance().getSelectedCityInfo().Name;//当前城市
            String origin_region = UserInfoManager.getInstance().getSelectedCityInfo().Name;
            String destination_region = UserInfoManager.getInstance().getSelectedCityInfo().Name;
            MapIntentUtils.goToBaiduNaviActivity(this,origin, destination,"transit",region,origin_region,destination_region, null, null,appName);
        } else if (gaodeMapInstallFlag) {
            //定位的地址
            MapIntentUtils.goToGaoDeNaviActivity(this, appName, addressInfo.address, nearSchoolItemBean.getLatitude(), nearSchoolItemBean.getLongitude(), "1", "0");
        } else {
            Toast toast = Toast.makeText(this,R.string.downloadbaiduorgaodemap,Toast.LENGTH_LONG);
            // toast is declared as Toast, so this test is false for a non-null toast and display
            // goes through VdsAgent.showToast; showCurPoint uses the same pattern.
            if(!(toast instanceof  Toast)){
                toast.show();
            }else {
                VdsAgent.showToast(toast);
            }
        }
    }

    public void showCurPoint() {
        // Needs both stored coordinates non-empty; otherwise no marker is drawn and a
        // location-failure toast is shown.
        if(!TextUtils.isEmpty(UserInfoManager.getInstance().getStuLocationInfo().latitude)
                && !TextUtils.isEmpty(UserInfoManager.getInstance().getStuLocationInfo().longitude)){
            NearSchoolItemBean nearSchoolItemBean = new NearSchoolItemBean();
            nearSchoolItemBean.setLatitude(UserInfoManager.getInstance().getStuLocationInfo().latitude);
            nearSchoolItemBean.setLongitude(UserInfoManager.getInstance().getStuLocationInfo().longitude);
            nearSchoolItemBean.setAddress("您当前所在位置");
            selfInfo.clear();
            selfInfo.add(nearSchoolItemBean);
            // Drawing with the curgps icon also recenters: index 0 centers on the user, and the
            // city check in showMaker centers there again when the cities match.
            showMaker(selfInfo,R.mipmap.curgps);
        }else{
            Toast toast = Toast.makeText(this,R.string.location_fail,Toast.LENGTH_SHORT);
            if(!(toast instanceof  Toast)){
                toast.show();
            }else {
                VdsAgent.showToast(toast);
            }
        }
    }

    private void showWindow(NearSchoolItemBean nearSchoolItemBean, LatLng position) {

        // Any earlier popup is removed first, so at most one popup is attached through this path.
        dissmissMarker();

        mMapPopupView = new CustomView(this, nearSchoolItemBean, new CustomView.OnClickListener() {
            public void onClick() {
                dissmissMarker();
            }
        });

        // Converts the marker to screen pixels, shifts up by view_size_20dp and left by
        // allowance_overlay_x, then converts back; a marker at (500, 800) px with offsets of 60
        // and 30 px lands at (470, 740) px.
        Point pt = mBaiduMap.getProjection().toScreenLocation(position);
        //上移气泡让气泡和marker有一个空隙
        pt.y -= (int) getResources().getDimension(R.dimen.view_size_20dp);
        //根据显示的宽度调整水平位置
        pt.x -= (int) getResources().getDimension(R.dimen.allowance_overlay_x);
        LatLng overPosition = mBaiduMap.getProjection().fromScreenLocation(pt);
        MapViewLayoutParams.Builder builder = new MapViewLayoutParams.Builder();
        // mapMode ties the popup to a map coordinate, so it moves with the map; it spans full
        // width with wrapped height.
        builder.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);
        builder.width(ViewGroup.LayoutParams.MATCH_PARENT);
        builder.height(ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.position(overPosition);
        mMapView.addView(mMapPopupView, builder.build());

        // The map is recentered on the shifted point rather than on the marker itself.
        setCentPoint(overPosition);
    }

    /**
     * 弹窗消失
     */
    public void dissmissMarker() {
        // removeView is skipped only until a popup has been created; the field keeps its reference
        // after removal.
        if (mMapPopupView != null) {
            mMapView.removeView(mMapPopupView);
        }
    }

    //移动到当前的点
    public void setCentPoint(LatLng cenpt) {
        //定义地图状态
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(cenpt)//设置地图中心点,不偏移
                .zoom(14)
                .build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        //改变地图状态
        mBaiduMap.setMapStatus(mMapStatusUpdate);
    }

    /**
     * Taps read the bean back from the Bundle set in showMaker; a marker without extra info opens
     * nothing, and true is returned for every marker either way.
     */
    class MyMarkClickListener implements BaiduMap.OnMarkerClickListener{

        @Override
        public boolean onMarkerClick(Marker marker) {
            Bundle bundle = marker.getExtraInfo();
            if(bundle != null){
                NearSchoolItemBean nearSchoolItemBean = (NearSchoolItemBean) bundle.get("schoolInfo");
                showWindow(nearSchoolItemBean,marker.getPosition());
            }
            return true;
        }
    }
}
