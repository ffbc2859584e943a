/*
 * Shows one news channel as a scrolling list, with an optional image-banner header above it, fed
 * by a cached copy of the last first page and by a paged network fetch. On view creation, the
 * channel model from the arguments drives the rest. The views are built, the cached page and the
 * read-article ids are restored, and then a request runs on a background pool. Its result is
 * posted back to the main thread into updateUi. currentPage, hasMore and dataModel are shared
 * between the pool task and the main-thread code. Refresh resets them to page one, and load-more
 * continues from where the last usable response left off.
 */
package com.drasato.pocket.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.CommonWebViewActivity;
import com.drasato.pocket.adapter.InformationItemAdapter;
import com.drasato.pocket.manger.ThreadManager;
import com.drasato.pocket.manger.UserInfoManager;
import com.drasato.pocket.model.BannerBean;
import com.drasato.pocket.model.InformationDataModel;
import com.drasato.pocket.model.InformationModel;
import com.drasato.pocket.model.TouTiaoItemBean;
import com.drasato.pocket.utils.HttpsUtil;
import com.drasato.pocket.utils.IntentTool;
import com.drasato.pocket.utils.NetWorkUtils;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;
import com.drasato.pocket.view.LoadingDialog;
import com.drasato.pocket.view.MyConvenientBanner;
import com.drasato.pocket.view.NetworkImageHolderView;
import com.drasato.pocket.view.SuperSwipeRefreshLayout;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 资讯-头条
 */
public class InformationItemFragment extends BaseFragment {

    /**
     * Prefix for stored strings. Followed by the model id, it keys the comma-joined read article
     * ids. Followed by the channel name, it keys the JSON of the last page-one response.
     */
    private static String INFORMATION_SP = "informationitemfragment";
    /**
     * view
     */
    private View view;

    /**
     * 布局参数
     */
    private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

    /**
     * Data
     */
    private InformationModel informationModel;
    /**
     * Last parsed response, written by the cache path and by the pool task, then read by updateUi
     * on the main thread.
     */
    private InformationDataModel dataModel;
    /**
     * Every item shown so far: page one replaces it, and later pages append to it.
     */
    private List<TouTiaoItemBean> toutiaoList = new ArrayList<>();
    private List<BannerBean> bannerList=new ArrayList<>();

    /**
     * Next page to request. updateUi increments it after each response that carries a headline
     * list, so after page one the next load-more asks for page 2.
     */
    private int currentPage = 1;
    private int pageSize = 15;
    /**
     * Set to false once a response lacks the headline list. While it is false, load-more only
     * stops its indicator and getDataTask sends nothing. Pull-to-refresh sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * UI
     */
    private RecyclerView mRecyclerView;
    private RelativeLayout mHeadView;
    private View mNoDataView;
    private View mNoNetView;
    private LoadingDialog mLoadingDialog;
    private SuperSwipeRefreshLayout mRefreshView;
    private MyConvenientBanner convenientBanner;

    /**
     * Wraps the adapter so the banner header can sit above the items; data changes are announced
     * through the wrapper.
     */
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private InformationItemAdapter adapter;

    /**
     * Article ids the user has opened, handed to the adapter and kept in step with idsCache, their
     * stored comma-joined form.
     */
    private List<String> ids=new ArrayList<>();
    /**
     * Grows by a comma plus the id on each new click, so from empty, a first click on id a1 stores
     * ",a1". Splitting that on restore yields an empty entry and a1.
     */
    private String idsCache="";

    /**
     * Stores the channel model under the "model" key that createView reads back. The code after
     * createView dereferences the model, so the fragment needs to be made this way.
     */
    public static InformationItemFragment newInstance(InformationModel model) {
        InformationItemFragment fragment = new InformationItemFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", model);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initView creates the adapter and views that setCacheData fills, and the
        // cached page is drawn before getData starts the network request.
        view = LayoutInflater.from(context).inflate(R.layout.view_information_item, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            informationModel = (InformationModel) bundle.getSerializable("model");
        }
        initView();
        setCacheData();
        getData();
        return view;
    }

    /**
     * Restores the read ids and, while on page one, draws the cached page-one response through
     * updateUi. Failures while splitting or parsing are swallowed, so a bad stored value just
     * leaves the list empty until the network answers.
     */
    private void setCacheData() {
        if(!TextUtils.isEmpty(UIUtils.getString(INFORMATION_SP+informationModel.id))){
            try{
                 idsCache=UIUtils.getString(INFORMATION_SP+informationModel.id);
                 ids.addAll(Arrays.asList(idsCache.split(",")));
                 adapter.setIds(ids);
            }catch (Exception e){

            }
        }
        if(currentPage==1){
            if(!TextUtils.isEmpty(UIUtils.getString(INFORMATION_SP+informationModel.channelName))){
                try{
                    dataModel= JSON.parseObject(UIUtils.getString(INFORMATION_SP+informationModel.channelName), InformationDataModel.class);
                    if(dataModel!=null&&dataModel.dataList!=null){
                        updateUi();
                        // The cached page is only shown; the request that follows still loads
                        // page one.
                        currentPage = 1;
                        hasMore = true;
                    }
                }catch (Exception e){

                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView() {
        mLoadingDialog = new LoadingDialog(getActivity());
        mRefreshView = (SuperSwipeRefreshLayout) view.findViewById(R.id.fragment_information_item_refresh_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_information_item_rycview);
        mNoDataView=view.findViewById(R.id.view_information_item_no_data);
        mNoNetView=view.findViewById(R.id.view_information_item_no_net);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Tapping the no-network view hides it and asks for page one again; hasMore is not reset
        // here.
        mNoNetView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                mNoNetView.setVisibility(View.GONE);
                currentPage = 1;
                getData();
            }
        });
        // Shown up front when offline; updateUi hides it once any data, cached or fetched, is
        // drawn.
        if(!NetWorkUtils.checkNetworkState()){
            mNoNetView.setVisibility(View.VISIBLE);
        }
        mRefreshView.setTargetScrollWithLayout(true);
        // Pull-to-refresh restarts from page one, so updateUi replaces the list with that response
        // instead of appending to it.
        mRefreshView.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                hasMore = true;
                getData();
            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onPullEnable(boolean enable) {

            }
        });
        mRefreshView.setFooterVisibility(View.VISIBLE);
        mRefreshView.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // With no more pages, the load-more spinner is stopped at once instead of waiting
                // on a request.
                if(hasMore){
                    getData();
                }else{
                    mRefreshView.setLoadMore(false);
                }
            }
            @Override
            public void onPushDistance(int distance) {

            }
            @Override
            public void onPushEnable(boolean enable) {

            }
        });

        initHeadView();
        if (adapter == null) {
            adapter = new InformationItemAdapter(getContext(), toutiaoList);
        }
        // Opening an article also marks it read. A new aid is added to ids, the list is redrawn
        // through the wrapper, and the id is appended to the stored string. Repeat clicks on the
        // same aid only open the article.
        adapter.setClickListener(new InformationItemAdapter.OnClickListener() {
            @Override
            public void OnItemClick(int position, TouTiaoItemBean touTiaoItemBean) {
                if(touTiaoItemBean!=null){
                    if(!TextUtils.isEmpty(touTiaoItemBean.aid)){
                        IntentTool.startActivityArticle(getContext(),touTiaoItemBean.aid);
                        if(!ids.contains(touTiaoItemBean.aid)){
                            ids.add(touTiaoItemBean.aid);
                            adapter.setIds(ids);
                            mHeaderAndFooterWrapper.notifyDataSetChanged();
                            idsCache=idsCache+","+touTiaoItemBean.aid;
                            UIUtils.putString(INFORMATION_SP+informationModel.id,idsCache);
                        }
                    }
                }
            }
        });
        // The adapter gets the ids before it is wrapped, so restored read marks show on the first
        // draw.
        adapter.setIds(ids);
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
        mRecyclerView.setAdapter(mHeaderAndFooterWrapper);
        mHeaderAndFooterWrapper.notifyDataSetChanged();
    }

    /**
     * Builds the header that holds the banner, which is created once and reused, with a height of
     * half of UIUtils.getPingWidth(). The header joins the list later, in updateUi, and only when
     * a page brings usable banners.
     */
    private void initHeadView() {
        mHeadView = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mHeadView.setLayoutParams(ll);
        if(convenientBanner==null){
            convenientBanner = new MyConvenientBanner(getContext());
        }
        LinearLayout.LayoutParams cb = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.getPingWidth()/2);
        convenientBanner.setLayoutParams(cb);
        convenientBanner.setCanLoop(true);
        mHeadView.removeAllViews();
        mHeadView.addView(convenientBanner);
    }


    /**
     * The request runs on the long-task pool, off the main thread; results come back through
     * UIUtils.post.
     */
    private void getData() {
        ThreadManager.getLongPool().execute(new GetDataTask());
    }

    /**
     * Request body fields, all sent as strings; positionIds stays null after page one.
     */
    private class InformationRequest {
        public String cityId;
        public String typeids;
        public String positionIds;
        public String currentPage;
        public String pageSize;
    }

    private class GetDataTask implements Runnable {

        @Override
        public void run() {
            getDataTask();
        }
    }

    /**
     * Runs on a pool thread. Builds the request from the selected city and the channel, adds the
     * position ids only for page one, and blocks on HttpsUtil.doPostNotEntrypt. When hasMore is
     * false, nothing is sent.
     */
    private void getDataTask() {
        if(hasMore){
            InformationRequest request = new InformationRequest();
            request.cityId = UserInfoManager.getInstance().getSelectedCityInfo().Id;
            request.typeids = informationModel.channelId;
            if (currentPage == 1) {
                request.positionIds = informationModel.positionId;
            }
            request.currentPage = String.valueOf(currentPage);
            request.pageSize = String.valueOf(pageSize);
            dataModel = HttpsUtil.doPostNotEntrypt(UrlConstants.GET_CMS_DATA, request, InformationDataModel.class);
            // A null response, or one without its data section, only stops the refresh and
            // load-more indicators; the page number and shown data stay as they were.
            if (dataModel != null && dataModel.dataList != null) {
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        updateUi();
                    }
                });
            }else{
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshView.setRefreshing(false);
                        mRefreshView.setLoadMore(false);
                    }
                });
            }
        }
    }

    /**
     * Shared by the cache path and the network path; dataModel.dataList is dereferenced unchecked,
     * so both paths check it first.
     */
    private void updateUi() {
        mNoNetView.setVisibility(View.GONE);
        mRefreshView.setRefreshing(false);
        mRefreshView.setLoadMore(false);
        mNoDataView.setVisibility(View.GONE);
        // Only page one touches the cache and the header. The response JSON is stored so the next
        // start can show it at once, and banners are kept only when both content and href are
        // non-empty.
        if (currentPage == 1) {
            UIUtils.putString(INFORMATION_SP+informationModel.channelName,JSON.toJSONString(dataModel));
            if (dataModel.dataList.cmsBanner != null && dataModel.dataList.cmsBanner.size() > 0) {
                bannerList.clear();
                for(BannerBean bannerBean:dataModel.dataList.cmsBanner){
                    if(!TextUtils.isEmpty(bannerBean.getContent())&&!TextUtils.isEmpty(bannerBean.getHref())){
                        bannerList.add(bannerBean);
                    }
                }
                if(bannerList.size()>0){
                    mHeadView.setVisibility(View.VISIBLE);
                    // A page without banners took the banner out of the header; it goes back in.
                    if(convenientBanner.getParent()==null){
                        mHeadView.addView(convenientBanner);
                    }
                    // The header is added to the wrapper at most once; later page-one responses
                    // only refill the banner.
                    if(mHeaderAndFooterWrapper.getHeadersCount()<1){
                        mHeaderAndFooterWrapper.addHeaderView(mHeadView);
                    }
                    initBannerView(convenientBanner,bannerList, R.mipmap.banner_default);
                }else{
                    // Without usable banners, the header view is emptied while staying registered
                    // with the wrapper.
                    mHeadView.removeAllViews();
                }
            }else{
                mHeadView.removeAllViews();
            }
        }
        // A headline list, even an empty one, counts as a page: page one replaces the shown items,
        // later pages append, and currentPage moves on. A missing list ends paging and hides the
        // footer.
        if(dataModel.dataList.cmsToutiao!=null&&adapter!=null){
            if(currentPage==1){
                toutiaoList.clear();
                toutiaoList.addAll(dataModel.dataList.cmsToutiao);
                adapter.Updata(toutiaoList);
            }else{
                toutiaoList.addAll(dataModel.dataList.cmsToutiao);
                adapter.LoadMoreData(dataModel.dataList.cmsToutiao);
            }
            mHeaderAndFooterWrapper.notifyDataSetChanged();
            currentPage++;
        }else{
            mRefreshView.setFooterVisibility(View.GONE);
            hasMore=false;
        }
        // currentPage is still 1 here only when page one had no headline list. The empty view
        // therefore shows only in that case, and only with nothing already listed and no banners
        // held.
        if(currentPage==1&&toutiaoList.size()<1&&bannerList.size()<1){
            mNoDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the banners to the carousel with image options that show defaultPic while loading, on
     * failure and for empty URIs, caching both in memory and on disk. A tap opens the banner's
     * href in the web view activity.
     */
    private void initBannerView(ConvenientBanner con, final List<BannerBean> items,int defaultPic) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultPic).showImageOnFail(defaultPic)
                .showImageForEmptyUri(defaultPic).cacheInMemory(true).cacheOnDisk(true).build();
        con.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView(options);
            }
        }, items)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        CommonWebViewActivity.start(getContext(),items.get(position).getHref());
                    }
                });
        // More than one banner gets dot indicators, looping and auto-turning every 3000 ms; a
        // single banner neither loops nor turns.
        if(items.size()>1){
            con.setPageIndicator(new int[]{R.mipmap.small_banner_normal, R.mipmap.small_banner_select}).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                    .setCanLoop(true);
            con.startTurning(3000);
        }else{
            con.setCanLoop(false);
        }
    }
}
