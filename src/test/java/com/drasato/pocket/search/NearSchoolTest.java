/*
 * Drives the nearby-schools screens from the main screen. These include the map with its school
 * markers and pop-up, the area list, the school detail page, calling with the CALL_PHONE
 * permission, and navigation. Each test starts from Screens.main(). The open helper builds
 * NearSchoolMapActivity from the intent the main screen started, then settles and lays it out so
 * list rows exist before assertions read them. Other tests cover a location fix whose address
 * lacks the city, a city with no coordinates, a selected city other than the located one,
 * recreation, and a detail page opened without a school.
 */
package com.drasato.pocket.search;

import static com.drasato.pocket.AppTestSupport.click;
import static com.drasato.pocket.AppTestSupport.follow;
import static com.drasato.pocket.search.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.NearSchoolItemActivity;
import com.drasato.pocket.activity.NearSchoolMapActivity;
import com.drasato.pocket.manger.LocationManager;
import com.drasato.pocket.manger.UserInfoManager;
import com.drasato.pocket.model.SearchClassCityInfo;
import com.drasato.pocket.model.StuLocationInfo;
import com.drasato.pocket.view.CustomView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Nearby schools on the map and by area, a school's detail, calling and navigation. */
@RunWith(RobolectricTestRunner.class)
public class NearSchoolTest {
    private Activity main;

    @Before
    public void setUp() {
        main = Screens.main();
    }

    /**
     * The map activity is built by hand from the intent the click queued, because Robolectric
     * records the start but does not launch it. Without the layout call, list rows would not be
     * created and word lookups would come back empty.
     */
    private ActivityController<NearSchoolMapActivity> open() {
        click(main, R.id.iv_fujin_school);
        ActivityController<NearSchoolMapActivity> near = Robolectric.buildActivity(NearSchoolMapActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        AppTestSupport.settle();
        Screens.layout(near.get());
        return near;
    }

    private static MapView map(Activity activity) {
        return (MapView) activity.findViewById(R.id.bmapView);
    }

    /**
     * Markers and the pop-up are found by their view class among the MapView's direct children
     * only. Nested views are not searched.
     */
    private static List<View> children(MapView map, Class<?> type) {
        List<View> out = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            if (type.isInstance(map.getChildAt(i))) {
                out.add(map.getChildAt(i));
            }
        }
        return out;
    }

    /**
     * Reads the map's current target and compares both coordinates within 1e-6 degrees.
     */
    private static void assertCentre(Activity activity, double lat, double lng) {
        LatLng centre = map(activity).getMap().getMapStatus().target;
        assertEquals(lat, centre.latitude, 1e-6);
        assertEquals(lng, centre.longitude, 1e-6);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The user allows the phone permission the screen asked for. */
    private static void allowCall(Activity activity) {
        // Permission requests show up as a started activity with this action, so that entry is
        // consumed before the test reads the request. Only CALL_PHONE may be asked for.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE), Arrays.asList(asked.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is set on the application shadow and the callback is delivered by hand with
        // the original request code. The screen can then proceed to dial.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AppTestSupport.settle();
    }

    /**
     * Expects an ACTION_DIAL intent with a tel: URI built from the number exactly as shown.
     */
    private static void assertDial(Activity activity, String number) {
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number, dial.getData().toString());
    }

    @Test
    public void mapListDetailCallAndNavigation() {
        ActivityController<NearSchoolMapActivity> controller = open();
        NearSchoolMapActivity near = controller.get();
        assertEquals("附近共有3所学校", text(near, R.id.tv_near_school));
        assertEquals(Arrays.asList("中关村校区", "五道口校区", "望京校区"), Screens.words(near, R.id.tv_schoolName));
        List<View> markers = children(map(near), ImageView.class);
        // There are four image children on the map, while the list shows three schools.
        assertEquals(4, markers.size());
        assertCentre(near, 39.98, 116.31);

        // Index 1 is the marker whose pop-up holds the first school's name, address and phone.
        markers.get(1).performClick();
        List<View> popups = children(map(near), CustomView.class);
        assertEquals(Arrays.asList("中关村校区", "北京市海淀区中关村大街1号", "010-62600001"), Screens.words(popups.get(0)));
        // Opening the pop-up moves the map away from the starting latitude. The centre-location
        // button below is what brings it back.
        assertNotEquals(39.98, map(near).getMap().getMapStatus().target.latitude, 1e-6);
        popups.get(0).findViewById(R.id.iv_dissmiss).performClick();
        assertEquals(0, children(map(near), CustomView.class).size());
        click(near, R.id.iv_center_location);
        assertCentre(near, 39.98, 116.31);

        tap(near, near.findViewById(R.id.lv_near_school), "中关村校区");
        // The map screen is paused while the detail page covers it and resumed further down,
        // matching the lifecycle a real navigation would give it.
        controller.pause();
        NearSchoolItemActivity detail = (NearSchoolItemActivity) follow(near);
        assertEquals("中关村校区", text(detail, R.id.tv_schoolName));
        assertEquals("北京市海淀区中关村大街1号", text(detail, R.id.tv_school_address));
        assertEquals("0.61km", text(detail, R.id.tv_school_distance));
        assertEquals("010-62600001周一至周日 9:00-21:00", text(detail, R.id.tv_school_number));
        click(detail, R.id.ll_call_phone);
        // No grant exists yet at this point, so the first call tap on the detail page must ask for
        // the permission.
        allowCall(detail);
        assertDial(detail, "010-62600001");
        click(detail, R.id.ll_daohang);
        // No map app package is installed, so navigation shows a toast instead of starting
        // anything.
        assertEquals("请先安装百度地图或高德地图", ShadowToast.getTextOfLatestToast());
        click(detail, R.id.tv_do);
        assertTrue(detail.isFinishing());

        controller.resume();
        AppTestSupport.settle();
        // After resuming, the toggle reads 地图 and the area lists are filled. The first area's two
        // schools are shown until another area is tapped.
        assertEquals("地图", text(near, R.id.tv_do));
        View areas = near.findViewById(R.id.lv_area_address);
        View schools = near.findViewById(R.id.lv_area_shangquan);
        Screens.layout(near);
        assertEquals(Arrays.asList("海淀区", "朝阳区"), Screens.words(areas));
        assertEquals(Arrays.asList("中关村校区", "五道口校区"), Screens.words(near, R.id.tv_schoolName));
        tap(near, areas, "朝阳区");
        Screens.layout(near);
        View row = ((ViewGroup) schools).getChildAt(0);
        assertEquals(Arrays.asList("望京校区", "北京市朝阳区望京街10号", "010-64700001周一至周日 9:00-20:30"), Screens.words(row));
        // The grant given on the detail page persists on the application, so it is revoked here to
        // make the list row ask again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        row.findViewById(R.id.iv_call_phone).performClick();
        allowCall(near);
        assertDial(near, "010-64700001");
        tap(near, schools, "望京校区");
        detail = (NearSchoolItemActivity) follow(near);
        assertEquals("望京校区", text(detail, R.id.tv_schoolName));

        // Toggling once more switches back to the school list that belongs to the map view.
        click(near, R.id.tv_do);
        assertEquals("列表", text(near, R.id.tv_do));
        assertTrue(near.findViewById(R.id.lv_near_school).isShown());
    }

    @Test
    public void aFixWhoseAddressLacksTheCityKeepsTheWholeAddress() {
        // The location fix's city and address are supplied through these system properties. They
        // are cleared in finally so later tests never see them, even when initialisation throws.
        System.setProperty("pocket.location.city", "北京市");
        System.setProperty("pocket.location.addr", "海淀区中关村大街27号");
        try {
            LocationManager.getInstance().initUserLocation();
            AppTestSupport.settle();
        } finally {
            System.clearProperty("pocket.location.city");
            System.clearProperty("pocket.location.addr");
        }
        StuLocationInfo located = UserInfoManager.getInstance().getStuLocationInfo();
        // The stored city drops the trailing 市. The address does not begin with the city, so it is
        // kept whole rather than trimmed.
        assertEquals("北京", located.cityName);
        assertEquals("海淀区中关村大街27号", located.address);
    }

    @Test
    public void locatedCityWithoutCoordinatesShowsItsSchools() {
        // A located city with no coordinates still lists its three schools, and the map shows one
        // image child per school.
        StuLocationInfo located = new StuLocationInfo();
        located.cityName = "北京";
        UserInfoManager.getInstance().setStuAddress(located);
        AppTestSupport.settle();
        NearSchoolMapActivity near = open().get();
        assertEquals("附近共有3所学校", text(near, R.id.tv_near_school));
        assertEquals(3, children(map(near), ImageView.class).size());
    }

    @Test
    public void anotherSelectedCityThanTheLocatedOne() {
        // Selecting Shanghai, with city id "2", makes the screen open on that city's two schools
        // and their centre. The centre button then returns to the located Beijing position with
        // three markers.
        UserInfoManager.getInstance().setSelectedCityInfo(new SearchClassCityInfo("2", "上海", "shanghai", "SH"));
        NearSchoolMapActivity near = open().get();
        assertEquals("附近共有2所学校", text(near, R.id.tv_near_school));
        assertEquals(2, children(map(near), ImageView.class).size());
        assertCentre(near, 31.230, 121.474);
        click(near, R.id.iv_center_location);
        assertEquals(3, children(map(near), ImageView.class).size());
        assertCentre(near, 39.98, 116.31);

        click(near, R.id.tv_do);
        View schools = near.findViewById(R.id.lv_area_shangquan);
        // The area list for the selected city fills in later, so the loop polls and lays out on
        // each pass, since rows exist only after layout.
        AppTestSupport.waitFor(() -> {
            Screens.layout(near);
            return !Screens.words(schools).isEmpty();
        });
        assertEquals(Arrays.asList("浦东新区", "徐汇区"), Screens.words(near.findViewById(R.id.lv_area_address)));
        assertEquals(Arrays.asList("陆家嘴校区", "上海市浦东新区世纪大道100号", "021-58800001周一至周日 9:00-21:00"),
                Screens.words(schools));
    }

    @Test
    public void recreatedScreenKeepsItsMapAndList() {
        ActivityController<NearSchoolMapActivity> controller = open();
        click(controller.get(), R.id.tv_do);
        // After recreation the container must still hold exactly two children and the list view
        // stays selected. Toggling back must show the map again.
        controller.recreate();
        AppTestSupport.settle();
        NearSchoolMapActivity near = controller.get();
        assertEquals(2, ((ViewGroup) near.findViewById(R.id.fl_near_school)).getChildCount());
        assertEquals("地图", text(near, R.id.tv_do));
        click(near, R.id.tv_do);
        assertTrue(map(near).isShown());
    }

    @Test
    public void detailWithoutSchoolNavigatesNowhereAndReleasesItsMap() {
        PackageInfo baiduMap = new PackageInfo();
        baiduMap.packageName = "com.baidu.BaiduMap";
        // Installing a map app package rules out a missing app as the reason nothing starts. The
        // intent carries no school, so navigation has nothing to open.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(baiduMap);
        ActivityController<NearSchoolItemActivity> controller = Robolectric.buildActivity(NearSchoolItemActivity.class,
                new Intent(main, NearSchoolItemActivity.class)).setup();
        NearSchoolItemActivity detail = controller.get();
        click(detail, R.id.ll_daohang);
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        assertEquals(1, children(map(detail), ImageView.class).size());
        // Running the full teardown must leave the MapView with no children, which shows the map
        // was released on destroy.
        controller.pause().stop().destroy();
        assertEquals(0, map(detail).getChildCount());
    }
}
