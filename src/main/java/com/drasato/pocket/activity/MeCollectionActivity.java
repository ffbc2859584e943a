/*
 * Favourites screen with three tabs, each a fragment from CollectionFragmentFactory, shown in a
 * view pager bound to an XTabLayout. The edit button's label doubles as the edit-mode state.
 * Toggling it tells CollectionDataManager to start or cancel editing, and any page change cancels
 * editing. Leaving by the back button cancels editing and clears the factory's fragments.
 */
package com.drasato.pocket.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.drasato.pocket.R;
import com.drasato.pocket.fragment.CollectionFragmentFactory;
import com.drasato.pocket.manger.CollectionDataManager;
import com.drasato.pocket.utils.UIUtils;

/**
 * 我的收藏界面
 */
public class MeCollectionActivity extends FragmentActivity implements View.OnClickListener{

    private XTabLayout navTab;
    private ViewPager vpPlayerList;
    private TextView tvEdit;
    private View rlDelete;
    private ContainAdapter containAdapter;

    /**
     * Tab titles. The array length sets the page count, and each entry labels the tab at the same
     * index.
     */
    private String[] titles = {"\u8bfe\u7a0b", "\u540d\u5e08\u4e13\u680f", "\u5934\u6761"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        initializeView();
        initializeData();
    }

    protected void setContentView(){
        // The tint is applied before the layout is inflated.
        UIUtils.tintManager(this);
        setContentView(R.layout.activity_xtab_vp_layout);
    }

    protected void initializeView(){
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        tvEdit = (TextView) findViewById(R.id.tv_do);
        tvEdit.setVisibility(View.VISIBLE);
        tvEdit.setText(R.string.edit);
        tvEdit.setOnClickListener(this);
        TextView titleName = (TextView) findViewById(R.id.tv_act_title);
        titleName.setText(UIUtils.getString(R.string.shoucang));
        navTab = (XTabLayout) findViewById(R.id.tab_nav);
        // The display count of 3 matches the three titles.
        navTab.setxTabDisplayNum(3);
        vpPlayerList = (ViewPager) findViewById(R.id.vp_player_list);
        containAdapter = new ContainAdapter(getSupportFragmentManager());
        vpPlayerList.setAdapter(containAdapter);
        // Tabs are built from the adapter's titles and then bound to the pager, so tapping a tab
        // and swiping stay in step.
        navTab.setTabsFromPagerAdapter(containAdapter);
        navTab.setupWithViewPager(vpPlayerList);
        vpPlayerList.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page switch leaves edit mode, so edit state never carries over to another
                // tab.
                viewShowOrHide(false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    protected void initializeData(){

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.back:
                // The edit cancel is posted rather than run inline; it is queued before finish and
                // the factory clear.
                viewShowOrHide(false);
                finish();
                CollectionFragmentFactory.clearFragments();
                break;
            case R.id.tv_do:
                // The label serves as the state: if it reads the edit string, edit mode starts;
                // anything else cancels it.
                if(UIUtils.getString(R.string.edit).equals(tvEdit.getText())){
                    viewShowOrHide(true);
                }else{
                    viewShowOrHide(false);
                }
                break;
            default:
                break;
        }
    }

    private void viewShowOrHide(final boolean edit){
        // The work is posted through UIUtils.post rather than run inline. The label reads finish
        // while editing and edit otherwise, and each call notifies CollectionDataManager even when
        // the mode does not change.
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                if(edit){
                    tvEdit.setText(R.string.finish);
                    CollectionDataManager.getInstance().notifyOnEdit();
                }else{
                    tvEdit.setText(R.string.edit);
                    CollectionDataManager.getInstance().notifyOnEditCancled();
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,R.anim.activity_finish);
    }

    /**
     * Pages come from CollectionFragmentFactory by position, while the page count and tab titles
     * follow the titles array.
     */
    public class ContainAdapter extends FragmentPagerAdapter {
        public ContainAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return CollectionFragmentFactory.createFragment(position);
        }

        @Override
        public int getCount() {
            return titles!=null ? titles.length : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position must lie within the titles array, 0 to 2.
            return titles!=null ? titles[position] : null;
        }
    }
}
