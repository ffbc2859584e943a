/*
 * Shows news channels as tabs over a ViewPager, with one InformationItemFragment per channel. On
 * creation, the channel list cached as JSON under "information_titles" is shown first.
 * GetChannelTask then posts the selected city id to the channel endpoint on a pool thread. A reply
 * with channels replaces informationModel on the main thread and calls updateUi, which refills
 * datas, caches changed lists and attaches ContainAdapter. The add button opens
 * InformationSelectActivity with the current model and tab, and its result position selects a tab.
 */
package com.drasato.pocket.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.InformationSelectActivity;
import com.drasato.pocket.manger.ThreadManager;
import com.drasato.pocket.manger.UserInfoManager;
import com.drasato.pocket.model.InformationModel;
import com.drasato.pocket.model.UserInfoRequest;
import com.drasato.pocket.utils.HttpsUtil;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯页面
 */
public class InformationFragment extends BaseFragment {

    private TabLayout tabLayout;
    private ContainAdapter adapter;
    private ViewPager viewPager;
    private ImageView addImg;
    /**
     * The list the adapter reads; updateUi refills it in place from informationModel.dataList.
     */
    private List<InformationModel> datas = new ArrayList<>();
    /**
     * Set from the cache or from a network reply; while neither has loaded it is null and the add
     * button passes null on.
     */
    private InformationModel informationModel;
    private static final String INFORMATION_TITLES = "information_titles";

    private static final int INTENT_TO_SELECT = 101;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_information, null);
        tabLayout = (TabLayout) view.findViewById(R.id.fragment_information_tab_layout);
        addImg = (ImageView) view.findViewById(R.id.fragment_information_tab_all_img);
        viewPager = (ViewPager) view.findViewById(R.id.fragment_information_viewpager);

        // The cached channels are shown before the request returns; a parse error is ignored.
        if(!TextUtils.isEmpty(UIUtils.getString(INFORMATION_TITLES))){
            try {
                informationModel = JSON.parseObject(UIUtils.getString(INFORMATION_TITLES),InformationModel.class);
                if(informationModel!=null && informationModel.dataList!=null){
                    updateUi();
                }
            }catch (Exception e){

            }
        }

        // The fetch is started whether or not a cache was found.
        ThreadManager.getLongPool().execute(new GetChannelTask());

        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(getContext(), InformationSelectActivity.class);
                // Sends the model and the open page index; request code 101 routes the reply to
                // onActivityResult.
                intent.putExtra("data", informationModel);
                intent.putExtra("position",viewPager.getCurrentItem());
                startActivityForResult(intent, INTENT_TO_SELECT);
            }
        });


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case INTENT_TO_SELECT :
                if(resultCode == Activity.RESULT_OK){
                    // A missing extra gives 0, and a position past the end of datas is ignored.
                    int position = data.getIntExtra("position",0);
                    if(position<datas.size()){
                        viewPager.setCurrentItem(position);
                    }
                }
                break;
        }
    }

    public void setPagerCurrent(int position){
        // Ignored until an adapter exists, or when position is not below getCount.
        if(viewPager!=null && adapter!=null && adapter.getCount()>position){
            viewPager.setCurrentItem(position);
        }
    }

    private class GetChannelTask implements Runnable{
        @Override
        public void run() {
            getData();
        }
    }

    //加载数据
    private void getData(){
        UserInfoRequest userInfoRequest = new UserInfoRequest();
        userInfoRequest.cityId = UserInfoManager.getInstance().getSelectedCityInfo().Id;
        // Runs on a pool thread; only a reply with channels replaces informationModel, which the
        // add button passes to InformationSelectActivity, and it does so on the main thread.
        final InformationModel model = HttpsUtil.doPostNotEntrypt(UrlConstants.GET_CMS_CHANNEL,userInfoRequest,InformationModel.class);
        if(model!=null && model.dataList!=null){
            UIUtils.post(new Runnable() {
                @Override
                public void run() {
                    informationModel = model;
                    updateUi();
                }
            });
        }
    }

    private void updateUi(){
        // datas is replaced, and the cache written, only when it differs from dataList by
        // List.equals; the callers only reach this with a non-null dataList.
        if(datas != null && !datas.equals(informationModel.dataList)){
            datas.clear();
            datas.addAll(informationModel.dataList);
            UIUtils.putString(INFORMATION_TITLES, JSON.toJSONString(informationModel));
        }

        // The adapter is made once the activity exists; if getActivity is null it stays null and
        // the pager gets no adapter. Later calls only notify the existing adapter.
        if (adapter==null){
            if(getActivity()!=null && getActivity().getSupportFragmentManager()!=null){
                adapter = new ContainAdapter(getActivity().getSupportFragmentManager());
            }
        }else {
            adapter.notifyDataSetChanged();
        }
        // The adapter is set again and the tabs rebuilt from getPageTitle on every update.
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Builds a new fragment for each channel on each call, and returns null for an empty list.
     */
    private List<BaseFragment> getFragments(List<InformationModel> datas){
        List<BaseFragment> fragments = new ArrayList<>();
        if(datas!=null && datas.size()>0){
            for (int i=0;i<datas.size();i++){
                fragments.add(InformationItemFragment.newInstance(datas.get(i)));
            }
        }else {
            fragments = null;
        }
        return fragments;
    }


    public class ContainAdapter extends FragmentPagerAdapter {

        public ContainAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
           // FragmentPagerAdapter calls getItem only when no fragment is stored for the item's id.
           return getFragments(datas) != null ? getFragments(datas).get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Pages are kept per channel, not per position, so a changed channel list does not
            // show an old channel's page under a new title.
            return datas.get(position).channelId.hashCode();
        }

        @Override
        public int getCount() {
            return getFragments(datas) != null ? getFragments(datas).size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab text comes from channelName through setupWithViewPager.
            return datas.get(position).channelName;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // Any exception thrown while the pending fragment transaction is committed is caught
            // and dropped.
            try {
                super.finishUpdate(container);
            }catch (Exception e){

            }
        }
    }

}
