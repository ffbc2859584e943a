/*
 * Shows nearby schools either as a map or as a list, two fragments sharing one container, and a
 * title-bar text toggles between them. onCreate calls addFragment, which takes back restored
 * fragments or adds the map fragment. onResume then applies the static styleType. onClick picks a
 * direction from the toggle's current text. switchContent hides one fragment and adds or shows the
 * other, tagging it MAP or LIST so addFragment can find it after recreation. styleType is shared
 * static state, written here and reset in onDestroy.
 */
package com.drasato.pocket.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.drasato.pocket.R;
import com.drasato.pocket.fragment.NearSchoolListFragment;
import com.drasato.pocket.fragment.NearSchoolMapFragment;
import com.drasato.pocket.utils.UIUtils;

/**
 * 附近学校列表或地图展示界面
 *
 */
public class NearSchoolMapActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Tags used to add and look up the two fragments; also the only values styleType takes here.
     */
    public static final String LIST = "list";
    public static final String MAP = "map";
    private ImageView tv_image_return;
    private TextView tv_list_or_map;
    /**
     * Static, so the detail screen can set it and onResume restores the list view; onDestroy
     * resets it to MAP, and after recreation addFragment takes it back from the restored fragments.
     */
    public static String styleType = MAP;

    /**
     * The map fragment is set in addFragment; the list fragment stays null until the first switch
     * to the list, unless one was restored.
     */
    private NearSchoolListFragment nearSchoolListFragment;
    private NearSchoolMapFragment nearSchoolMapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_school_map);
        initializeView();

    }

    protected void initializeView() {
        UIUtils.tintManager(this);
        tv_image_return = (ImageView) findViewById(R.id.back);
        tv_image_return.setOnClickListener(this);

        TextView textView = (TextView) findViewById(R.id.tv_act_title);
        textView.setText(R.string.near_school_title);

        tv_list_or_map = (TextView) findViewById(R.id.tv_do);
        tv_list_or_map.setVisibility(View.VISIBLE);
        // The toggle names the view a tap leads to, so it reads "list" while the map is visible;
        // onClick decides the direction from this text.
        tv_list_or_map.setText(R.string.list);
        tv_list_or_map.setOnClickListener(this);

        addFragment();

    }

    /**
     * Takes back the fragments that the fragment manager restored when the screen was recreated,
     * with the style they showed; only when no map fragment was restored is one added.
     */
    private void addFragment() {
        nearSchoolMapFragment = (NearSchoolMapFragment) getSupportFragmentManager().findFragmentByTag(MAP);
        nearSchoolListFragment = (NearSchoolListFragment) getSupportFragmentManager().findFragmentByTag(LIST);
        // A restored map fragment means the screen was recreated; the list is taken as current
        // only if it exists and is not hidden, and otherwise styleType keeps its value.
        if (nearSchoolMapFragment == null){
            nearSchoolMapFragment = new NearSchoolMapFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_near_school, nearSchoolMapFragment, MAP).commitAllowingStateLoss();
            styleType = MAP;
        } else if (nearSchoolListFragment != null && !nearSchoolListFragment.isHidden()) {
            styleType = LIST;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With LIST, the map added in onCreate is hidden and the list added or shown; if the list
        // is already visible this only repeats the hide and show.
        if(styleType.equals(LIST)){
            if (nearSchoolListFragment == null){
                nearSchoolListFragment = new NearSchoolListFragment();
            }
            switchContent(nearSchoolMapFragment, nearSchoolListFragment);
            tv_list_or_map.setText(UIUtils.getString(R.string.map));
            styleType = LIST;
        }else{
            styleType = MAP;
            tv_list_or_map.setText(UIUtils.getString(R.string.list));
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.tv_do:
                // Showing "list" means the map is visible, so switch to the list; any other text
                // switches back to the map.
                if(tv_list_or_map.getText().equals(UIUtils.getString(R.string.list))){
                    if(nearSchoolListFragment == null){
                        nearSchoolListFragment = new NearSchoolListFragment();
                    }
                    switchContent(nearSchoolMapFragment, nearSchoolListFragment);

                    tv_list_or_map.setText(UIUtils.getString(R.string.map));
                    styleType = LIST;
                }else{
                    // The list fragment is created here too, so switchContent always gets a
                    // non-null fragment to hide.
                    if(nearSchoolListFragment == null){
                        nearSchoolListFragment = new NearSchoolListFragment();
                    }
                    switchContent(nearSchoolListFragment, nearSchoolMapFragment);

                    tv_list_or_map.setText(UIUtils.getString(R.string.list));
                    styleType = MAP;
                }

                break;
            default:
                break;
        }
    }

    public void switchContent(Fragment from, Fragment to) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fragment is added only the first time; later switches just show it, so hidden
        // fragments stay attached with their views.
        if (!to.isAdded()) {    // 先判断是否被add过
            // The tag is chosen by identity, so the map fragment gets MAP and any other gets LIST,
            // matching the lookups in addFragment.
            transaction.hide(from).add(R.id.fl_near_school, to, to == nearSchoolMapFragment ? MAP : LIST).commitAllowingStateLoss(); // 隐藏当前的fragment，add下一个到Activity中
        } else {
            // commitAllowingStateLoss lets the switch run even after the state has been saved, at
            // the risk of the change not being restored.
            transaction.hide(from).show(to).commitAllowingStateLoss(); // 隐藏当前的fragment，显示下一个
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //附近学校页面销毁时将样式置为MAP
        styleType = MAP;
    }

}
