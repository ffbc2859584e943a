/*
 * Pages the user's play list from the server into a pull-to-refresh ListView and caches page 1 per
 * position argument. createView reads the position. onActivityCreated builds the adapter, shows
 * any cached page 1 and then queues a fresh page 1 on the long thread pool. Each GetPlayList
 * runnable makes a blocking request on a worker thread, then posts the list and footer updates
 * back through UIUtils.post. The load-more listener and getPlayList share pageNo, and -1 there
 * ends paging. A tapped item opens the live player or the replay player, depending on its computed
 * status.
 */
package com.drasato.pocket.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gensee.player.activity.PlayerActivity;
import com.gensee.utils.ACache;
import com.gensee.vod.activity.VodPlayerActivity;
import com.drasato.pocket.R;
import com.drasato.pocket.adapter.PlayerListAdapter;
import com.drasato.pocket.manger.ThreadManager;
import com.drasato.pocket.model.PlayListItemBean;
import com.drasato.pocket.model.PlayListRoot;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.HttpsUtil;
import com.drasato.pocket.utils.LoadingDialogUtils;
import com.drasato.pocket.utils.PlayerStatusUtil;
import com.drasato.pocket.utils.Trace;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;
import com.drasato.pocket.view.LoadingDialog;
import com.drasato.pocket.view.SuperSwipeRefreshLayout;

import java.util.ArrayList;

public class MyPlayListFragtment extends BaseFragment {
    private static final String TAG = MyPlayListFragtment.class.getSimpleName();
    private View parentView;
    /**
     * Taken from the "position" argument. It appears both in the cache key and as the screenMethod
     * query parameter.
     */
    private String positon;
    private ListView playlistLV;
    private PlayerListAdapter playListAdapter;
    private ArrayList<PlayListItemBean> playList;
    /**
     * pageNo is the last requested page, set back by one when a later page fails or comes back
     * empty. -1 means the last page was reached, which stops load-more. pageNumber is the page size.
     */
    private int pageNo =1,pageNumber=10;
    private LoadingDialog mLoadingDialog;
    private View noDataView;
    private SuperSwipeRefreshLayout pullToRefreshView;

    /**
     * Each push asks for pageNo + 1. For example, after a full page 2, pageNo is 2 and the push
     * requests page 3. At -1 it only closes the load-more spinner.
     */
    SuperSwipeRefreshLayout.OnPushLoadMoreListener loadMoreListener = new SuperSwipeRefreshLayout.OnPushLoadMoreListener(){

        @Override
        public void onLoadMore() {
            if (pageNo != -1) {
                pageNo ++;
                ThreadManager.getLongPool().execute(new GetPlayList(pageNo));
            } else {
                pullToRefreshView.setLoadMore(false);
            }
        }

        @Override
        public void onPushDistance(int distance) {

        }

        @Override
        public void onPushEnable(boolean enable) {

        }
    };

    SuperSwipeRefreshLayout.OnPullRefreshListener refreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener(){

        @Override
        public void onRefresh() {
            // Refresh reloads page 1 and resets pageNo there. A full page 1 shows the footer
            // hidden on an earlier short page again.
            ThreadManager.getLongPool().execute(new GetPlayList(1));

        }

        @Override
        public void onPullDistance(int distance) {

        }

        @Override
        public void onPullEnable(boolean enable) {

        }
    };

    /**
     * Only itemClick acts; itemClickPosition is left empty.
     */
    PlayerListAdapter.StatusViewClickListener clickListener = new PlayerListAdapter.StatusViewClickListener() {
        @Override
        public void itemClick(PlayListItemBean playListItemBean, int clickPos) {
            // The status label is computed from the live times, server time, course status,
            // appointment flag and ware URL flag. Only the live label and the replay label start a
            // player; any other label does nothing.
            String statusValue = PlayerStatusUtil.getStatusValue(playListItemBean.liveStartTime, playListItemBean.liveEndTime, playListItemBean.currTime,
                    playListItemBean.courseStatus,playListItemBean.isAppoint,playListItemBean.hasGenseeWareUrl);
            if ("直播中".equals(statusValue)){
                // The live player gets genseeNum and studentClientToken, while the replay player
                // below gets genseeVideoNum and genseeVideoToken.
                PlayerActivity.startPlayActivity(getActivity(), playListItemBean.genseeNum,playListItemBean.studentClientToken,
                        playListItemBean.courseId, Constants.NICK_NAME, playListItemBean.courseName, playListItemBean.courseImage, "webcast.example");
            }
            else if ("看回放".equals(statusValue)){
                VodPlayerActivity.startPlayActivity(getActivity(), playListItemBean.genseeVideoNum,playListItemBean.genseeVideoToken,
                        playListItemBean.courseId, Constants.NICK_NAME, playListItemBean.courseName, playListItemBean.courseImage, "webcast.example");
            }
        }

        @Override
        public void itemClickPosition(PlayListItemBean playListItemBean, int clickPositon) {

        }
    };

    /**
     * Stores the position in the fragment arguments, which Android keeps when it recreates the
     * fragment.
     */
    public static MyPlayListFragtment newInstance(String position) {
        MyPlayListFragtment newFragment = new MyPlayListFragtment();
        Bundle bundle = new Bundle();
        bundle.putString("position", position);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = LayoutInflater.from(context).inflate(R.layout.fragment_my_play_list, null);
        Bundle args = getArguments();
        // Without arguments positon stays null. The cache key is then "MyPlayListFragtment-null"
        // and no screenMethod is sent.
        if (args != null) {
            positon = args.getString("position");
        }

        return parentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // The cache is read before the network request, so a previously saved page 1 shows at once
        // and is replaced when page 1 returns.
        loadCacheData();
        initData();
    }

    /**
     * 加载缓存数据
     * */
    private void loadCacheData(){
        // getAsObject gives null when nothing is cached, which leaves playList null. initData then
        // treats this as a first load.
        playList = (ArrayList<PlayListItemBean>) ACache.get(context).getAsObject(getCacheKey());
        if(playList!=null&&playList.size()>0){
            playListAdapter.setData(playList);
        }
    }
    /**
     * 获取缓存的key
     * */
    private String getCacheKey(){
        // For position "2" the key is "MyPlayListFragtment-2", so each position keeps its own
        // cached page 1.
        return TAG+"-"+positon;
    }
    private void initData() {
        // The loading dialog opens only for position "1" with no cached list. Every other case
        // relies on what is already on screen.
        if("1".equals(positon)&&playList==null){
            LoadingDialogUtils.showDialog(getActivity(),mLoadingDialog,true);
        }
        ThreadManager.getLongPool().execute(new GetPlayList(1));
    }

    private void initView() {
        mLoadingDialog = new LoadingDialog(getActivity());
        noDataView = parentView.findViewById(R.id.no_data_view);
        playlistLV = (ListView) parentView.findViewById(R.id.lv_list);
        // playList is still null here because the cache is read only after initView; rows reach
        // the adapter later through setData or loadMoreData.
        playListAdapter = new PlayerListAdapter(playList,clickListener,playlistLV);
        playlistLV.setAdapter(playListAdapter);
        pullToRefreshView = (SuperSwipeRefreshLayout) parentView.findViewById(R.id.pull_to_refresh_view);
        pullToRefreshView.setOnPullRefreshListener(refreshListener);
        pullToRefreshView.setFooterVisibility(View.VISIBLE);
        pullToRefreshView.setOnPushLoadMoreListener(loadMoreListener);
    }


    /**
     * 获取课程列表数据
     */
    private void getPlayList(final int nowPageNo) {
        // pageNo is set to the requested page before the request. A refresh with page 1 therefore
        // also resets paging that had reached -1.
        pageNo = nowPageNo;
        String uid;
        // A guest sends no uid. For USER_ID "42" and position "1", the query ends
        // "&pageNo=1&pageNumber=10&uid=42&screenMethod=1".
        if (TextUtils.isEmpty(Constants.USER_ID))
            uid = "";
        else
            uid = "&uid=" + Constants.USER_ID;
        String screenMethod = TextUtils.isEmpty(positon) ? "" : "&screenMethod=" + positon;
        String url = UrlConstants.GET_MY_PLAY_LIST + "&pageNo=" + nowPageNo +
                "&pageNumber=" + pageNumber + uid + screenMethod;

        Trace.e("myplayListURl-------"+url);
        // A blocking network call on the worker thread. A null result takes the same path as a
        // non-1 status below.
        final PlayListRoot playListRoot = HttpsUtil.doGetNotEntryptGetJsonObject(url, PlayListRoot.class);
        // Called with false once the response is in, the counterpart of the true call in initData.
        LoadingDialogUtils.showDialog(getActivity(),mLoadingDialog,false);
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                playlistLV.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                // Both spinners are stopped before the result is checked, so they stop even on an
                // empty or failed response.
                pullToRefreshView.setLoadMore(false);
                pullToRefreshView.setRefreshing(false);
                // Only status 1 counts as success. Any other status, or a null root, takes the
                // failure branch.
                if(playListRoot!=null&&playListRoot.status == 1){
                    if(playListRoot.result!=null&&playListRoot.result.size()>0){
                        playList =  playListRoot.result;
                        if(playList!=null&&playList.size()>0){
                            // Page 1 replaces the adapter data and overwrites the cache. Later
                            // pages are appended and never cached.
                            if(nowPageNo==1){
                                playListAdapter.setData(playList);
                                ACache.get(context).put(getCacheKey(),playList);
                                pullToRefreshView.setFooterVisibility(View.VISIBLE);
                            } else {
                                playListAdapter.loadMoreData(playList);
                            }
                            // A page shorter than pageNumber is taken as the last. For example, 7
                            // rows against a page size of 10 hide the footer and set pageNo to -1.
                            if(playList.size()<pageNumber){
                                pullToRefreshView.setFooterVisibility(View.GONE);
                                pageNo = -1;
                            }
                        }
                    }else{
                        // Empty or failed results show the empty view only on page 1. A failed
                        // later page keeps the rows already shown and is asked for again on the
                        // next push.
                        if(nowPageNo==1){
                            playlistLV.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                        }else{
                            pageNo = nowPageNo - 1;
                        }
                    }
                }else{
                    // A failed response follows the same rules as an empty one.
                    if(nowPageNo==1){
                        playlistLV.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }else{
                        pageNo = nowPageNo - 1;
                    }
                }
            }
        });

    }

    public class GetPlayList implements Runnable{
        /**
         * This field shadows the fragment's pageNo and fixes the page number when the task is
         * created, so later changes to the shared field do not alter the request.
         */
        int pageNo ;
        public GetPlayList(int pageNo){
            this.pageNo = pageNo;
        }
        @Override
        public void run() {
            getPlayList(pageNo);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog so it is not left open after the fragment is destroyed.
        if(mLoadingDialog!=null){
            mLoadingDialog.dismiss();
        }
    }
}
