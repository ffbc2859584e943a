/*
 * Builds a screen of category tabs over a swipeable pager. On create it inflates the layout and
 * wires the header, then runs a background task. That task fetches the category list, groups
 * depth-2 entries under their depth-1 parents and puts an "all" entry first. The resulting tree is
 * stored in catagoryItem, and a callback through UIUtils.post builds one PlayerListFragment per
 * top-level entry and binds the pager and tab strip to a single adapter. The adapter reads both
 * mFragments and catagoryItem, so it is created only after both are set.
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
import com.drasato.pocket.fragment.LazyLoadBaseFragment;
import com.drasato.pocket.fragment.PlayerListFragment;
import com.drasato.pocket.manger.ThreadManager;
import com.drasato.pocket.model.CatagoryListItem;
import com.drasato.pocket.model.PlayCatagoryList;
import com.drasato.pocket.utils.HttpsUtil;
import com.drasato.pocket.utils.IntentTool;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlayerListActivity extends FragmentActivity implements View.OnClickListener{

    private ViewPager mViewPager;
    private XTabLayout navTab;
    private CatagoryListItem catagoryItem;
    /**
     * Stays null until the category fetch succeeds; the adapter treats null as zero pages.
     */
    private List<LazyLoadBaseFragment> mFragments = null;
    private ContainAdapter containAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        initializeView();
        initializeData();
    }

    protected void setContentView(){
        setContentView(R.layout.activity_xtab_vp_layout);
    }

    protected void initializeView(){
        UIUtils.tintManager(this);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        ImageView searchIcon = (ImageView) findViewById(R.id.iv_icon);
        searchIcon.setVisibility(View.VISIBLE);
        searchIcon.setOnClickListener(this);

        TextView titleName = (TextView) findViewById(R.id.tv_act_title);
        titleName.setText(UIUtils.getString(R.string.xdf_big_play));

        navTab = (XTabLayout) findViewById(R.id.tab_nav);
        mViewPager = (ViewPager) findViewById(R.id.vp_player_list);
    }

    protected  void initializeData() {
        // The network request runs on a pool thread so onCreate returns without waiting; tabs are
        // built only after it returns usable data.
        ThreadManager.getLongPool().execute(new GetCategoryList());
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the analytics agent before dispatching by view id.
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.back:
                this.finish();
                break;
            case R.id.iv_icon:
                // 搜索
                IntentTool.startActivityPlayListSearch(PlayerListActivity.this);
                break;
        }
    }

    public class ComparatorUtil implements Comparator<CatagoryListItem>{
        @Override
        public int compare(CatagoryListItem o1, CatagoryListItem o2) {
            // Ids are compared as numbers, so "2" sorts before "10"; a non-numeric or null id
            // makes parseInt throw.
            int temp1 = Integer.parseInt(o1.catagoryId);
            int temp2 = Integer.parseInt(o2.catagoryId);
            return temp1 > temp2 ? 1 : temp1 < temp2 ? -1 : 0;
        }
    }
    /**
     * Task handed to the long-running thread pool; it only forwards to getCategoryList.
     */
    public class GetCategoryList implements Runnable{
        @Override
        public void run() {
            getCategoryList();
        }
    }

    private void getCategoryList() {
        PlayCatagoryList playCatagoryList = HttpsUtil.doGetNotEntryptGetJsonObject(
                UrlConstants.GET_CATEGORY_LIST, PlayCatagoryList.class);
        // A null response, a status other than 1 or an empty result leaves the screen without
        // tabs.
        if (playCatagoryList != null && playCatagoryList.status == 1 &&
                playCatagoryList.result != null && playCatagoryList.result.size() > 0) {
            // 数据排序
            Comparator comparator = new ComparatorUtil();
            CatagoryListItem catagoryMode = new CatagoryListItem();
            List<CatagoryListItem> catagoryListItemList = playCatagoryList.result;
            List<CatagoryListItem> parentCatagoryList = new ArrayList<>();
            List<CatagoryListItem> childrenCatagoryList = new ArrayList<>();
            // Entries are split by their depth string; depths other than "1" and "2" are dropped.
            for(CatagoryListItem catagoryListItem : catagoryListItemList){
                switch (catagoryListItem.depth){
                    case "1":
                        parentCatagoryList.add(catagoryListItem);
                        break;
                    case "2":
                        childrenCatagoryList.add(catagoryListItem);
                        break;
                    default:
                        break;
                }
            }
            // 用来显示全部
            CatagoryListItem allItem = new CatagoryListItem();
            allItem.catagoryName = "全部";
            Collections.sort(parentCatagoryList, comparator);
            Collections.sort(childrenCatagoryList, comparator);
            // Inserted after sorting so the "all" entry stays the first tab. Example: parent ids
            // "10", "2", "7" become tabs all, 2, 7, 10. Its id is null, so no child ever attaches
            // to it.
            parentCatagoryList.add(0,allItem);
            if ( catagoryMode.childrenList == null) {
                catagoryMode.childrenList = new ArrayList<>();
            }
            catagoryMode.childrenList.addAll(parentCatagoryList);
            // Children were sorted first, so each parent's list keeps ascending id order. A child
            // is attached only to the first parent whose id equals its pId, and a child with no
            // matching parent is dropped. A null pId would throw here.
            for (CatagoryListItem categoryInfo : childrenCatagoryList){
                if ( catagoryMode.childrenList != null) {
                    for (int i = 0; i < catagoryMode.childrenList.size(); i++) {
                        // 将children数据添加到对应父分类的childrenList中
                        if (categoryInfo.pId.equals(catagoryMode.childrenList.get(i).catagoryId)) {
                            if (catagoryMode.childrenList.get(i).childrenList == null)
                                catagoryMode.childrenList.get(i).childrenList = new ArrayList<>();
                            catagoryMode.childrenList.get(i).childrenList.add(categoryInfo);
                            break;
                        }
                    }
                }
            }
            if(catagoryMode != null){
                // Written on the worker thread before the post, so initializeViewData sees the
                // finished tree.
                catagoryItem = catagoryMode;
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        initializeViewData();
                    }
                });
            }
        }
    }

    /**
     * Pages and titles share one index: page i is built from catagoryItem.childrenList entry i,
     * which keeps titles aligned with fragments.
     */
    public class ContainAdapter extends FragmentPagerAdapter {
        public ContainAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
        @Override
        public int getCount() {
            return mFragments != null ? mFragments.size() : 0;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return catagoryItem.childrenList != null ? catagoryItem.childrenList.get(position).catagoryName : null;
        }
    }

    private void initializeViewData(){

        // Must run before the adapter is attached, since getCount and getItem read mFragments.
        mFragments = getFragments(catagoryItem);
        containAdapter = new ContainAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(containAdapter);

        // Tabs are filled from the adapter titles and then linked to the pager so tab taps and
        // swipes stay in sync.
        navTab.setTabsFromPagerAdapter(containAdapter);
        navTab.setupWithViewPager(mViewPager);
    }

    private List<LazyLoadBaseFragment> getFragments(CatagoryListItem catagoryModer) {
        List<LazyLoadBaseFragment> fragments = new ArrayList<>();
        // Each top-level entry, including "all", gets a fragment built from its own child list and
        // its id; for "all" both are null.
        if (catagoryModer != null && catagoryModer.childrenList !=null && catagoryModer.childrenList.size() > 0) {
            for (int i = 0; i < catagoryModer.childrenList.size(); i++) {
                fragments.add(PlayerListFragment.newInstance(catagoryModer.childrenList.get(i).childrenList, catagoryModer.childrenList.get(i).catagoryId));
            }
        }else{
            // Returns null rather than an empty list; getCount treats it as zero pages.
            fragments = null;
        }
        return fragments;
    }
}
