/*
 * Shows a paged list of live and replay courses for one parent category, with a horizontal strip
 * and a pop-up grid of its child categories that act as filters. The parent id and the category
 * list come in as fragment arguments. A cached first page is shown at once, then GetPlayList runs
 * getPlayList on a pool thread, which fetches one page over HTTP and posts the adapter update back
 * to the UI thread. The fields pageNo, cId and goFirstItem are shared by the click handlers, the
 * pull and push listeners and that posted update. Tapping a row leads to login, a booking request
 * or one of two player screens, and onResume rechecks a booking on return.
 */
package com.drasato.pocket.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gensee.player.activity.PlayerActivity;
import com.gensee.utils.ACache;
import com.gensee.vod.activity.VodPlayerActivity;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.drasato.pocket.R;
import com.drasato.pocket.adapter.PlayerListAdapter;
import com.drasato.pocket.adapter.PlayerSubjectListAdapter;
import com.drasato.pocket.manger.PlayManager;
import com.drasato.pocket.manger.ThreadManager;
import com.drasato.pocket.manger.UserLoginManager;
import com.drasato.pocket.model.AppointBean;
import com.drasato.pocket.model.CatagoryListItem;
import com.drasato.pocket.model.PlayListItemBean;
import com.drasato.pocket.model.PlayListRoot;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.HttpsUtil;
import com.drasato.pocket.utils.IntentTool;
import com.drasato.pocket.utils.JsonUtil;
import com.drasato.pocket.utils.LoadingDialogUtils;
import com.drasato.pocket.utils.PlayerStatusUtil;
import com.drasato.pocket.utils.Trace;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;
import com.drasato.pocket.view.LoadingDialog;
import com.drasato.pocket.view.SuperSwipeRefreshLayout;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播回播列表
 */

public class PlayerListFragment extends LazyLoadBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, UserLoginManager.LoginStatObserver{

    private static final String TAG = PlayerListFragment.class.getSimpleName();

    private View parentView;
    /**
     * Child categories of dId; after initializeView it also holds a "全部" entry at index 0, so
     * click positions map straight onto it.
     */
    private ArrayList<CatagoryListItem> childrenList = new ArrayList<CatagoryListItem>();
    private LinearLayout catagoryListll;
    private HListView subjectLv;
    private PlayerSubjectListAdapter subjectAdapter;
    private PopupWindow popWinSel;
    private LinearLayout popShouqiLL;
    /**
     * Parent category id from the arguments; it is sent as the dId query parameter and is part of
     * the cache key.
     */
    private String dId;
    private LoadingDialog mLoadingDialog;
    /**
     * Anchor view that the category pop-up drops down from.
     */
    private View view;
    /**
     * Selected child category id, sent as cId; while it is empty the request covers the whole
     * parent category and page 1 may be cached.
     */
    private String cId;
    private ListView playlistLV;
    /**
     * Holds the cached rows at start, then the rows of the latest fetched page, not the whole list
     * shown.
     */
    private ArrayList<PlayListItemBean> playList = new ArrayList<>();
    private PlayerListAdapter playListAdapter;
    private View noDataView;
    /**
     * Set by a category pick so that the next page-1 result scrolls the list back to the top;
     * cleared once used.
     */
    private boolean goFirstItem;
    /**
     * Row last reported by itemClickPosition; onResume and isPlayAppoint recheck its booking.
     */
    private PlayListItemBean clickPlayListItemBean;
    private int clickItemPosition;
    private SuperSwipeRefreshLayout pullToRefreshView;


    /**
     * The list travels as a JSON string in the arguments bundle, and createView parses it back
     * with a TypeToken.
     */
    public static PlayerListFragment newInstance(List<CatagoryListItem> lists, String id) {
        PlayerListFragment newFragment = new PlayerListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("childrenList", JsonUtil.toJson(lists));
        bundle.putString("dId", id);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    protected View  createView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = LayoutInflater.from(context).inflate(R.layout.player_list_fragment, null);
        // Arguments are read before initializeView, which needs childrenList and dId to build the
        // category strip.
        Bundle args = getArguments();
        if(args!=null) {
            childrenList = (ArrayList<CatagoryListItem>) JsonUtil.fromJson(args.getString("childrenList"), new TypeToken<List<CatagoryListItem>>() {}.getType());
            dId = args.getString("dId");
        }
        // initializeView must run first, because loadCacheData hands the cached rows to the
        // playListAdapter that it creates.
        initializeView();
        loadCacheData();
        return parentView;
    }

    @Override
    public void initData() {
        // Each call starts again from page 1, which also clears a -1 end marker left by an earlier
        // short page.
        pageNo = 1;
        initializeData();
    }

    /**
     * 初始化缓存数据
     */
    private void loadCacheData() {
        // The cached object replaces playList and is null when nothing is stored; initializeData
        // reads that null as the cue to show the loading dialog.
        playList=(ArrayList<PlayListItemBean>) ACache.get(context).getAsObject(getCacheKey());
        if(playList!=null &&playList.size()>0){
            playListAdapter.setData(playList);
        }
    }
    private String getCacheKey(){
        // For dId "7" the key is "PlayerListFragment-7", so each parent category caches its own
        // first page.
        return TAG+"-"+dId;
    }

    private void initializeView() {
        UIUtils.tintManager(getActivity());
        // Registered here and removed in onDestroy, so a login while this fragment lives reloads
        // the list.
        UserLoginManager.getInstance().addObserver(this);
        mLoadingDialog = new LoadingDialog(getActivity());
        noDataView = parentView.findViewById(R.id.no_data_view);
        catagoryListll = (LinearLayout)parentView.findViewById(R.id.catagory_list_ll);
        view = parentView.findViewById(R.id.view);
        if(childrenList == null){
            catagoryListll.setVisibility(View.GONE);
        }else{
            catagoryListll.setVisibility(View.VISIBLE);
            CatagoryListItem catagoryListItem = new CatagoryListItem();
            catagoryListItem.catagoryName = "全部";
            catagoryListItem.pId = dId;
            // The inserted entry gets no catagoryId here; it carries dId as pId and shifts each
            // real category one position to the right.
            childrenList.add(0, catagoryListItem);
        }
        subjectLv = (HListView)parentView.findViewById(R.id.lv_subject);
        // The same adapter instance also backs the pop-up grid, so a selection made in either view
        // shows in both.
        subjectAdapter = new PlayerSubjectListAdapter(childrenList);
        subjectLv.setAdapter(subjectAdapter);
        subjectAdapter.clickPositon(0);
        subjectLv.setOnItemClickListener(this);
        ImageView pullDownIV = (ImageView)parentView.findViewById(R.id.iv_pull_down);
        pullDownIV.setOnClickListener(this);
        // The drop-down arrow appears only when the strip's measured width is wider than the value
        // from UIUtils.getPingWidth.
        if(getListViewWidth(subjectLv) > UIUtils.getPingWidth()){
            pullDownIV.setVisibility(View.VISIBLE);
        }else{
            pullDownIV.setVisibility(View.GONE);
        }
        initPopView();
        playlistLV = (ListView)parentView.findViewById(R.id.lv_list);
        // The adapter gets the playList instance that exists at this point; later pages reach it
        // through setData and loadMoreData.
        playListAdapter = new PlayerListAdapter( playList,clickListener,playlistLV);
        playlistLV.setAdapter(playListAdapter);
        pullToRefreshView = (SuperSwipeRefreshLayout) parentView.findViewById(R.id.pull_to_refresh_view);
        pullToRefreshView.setOnPullRefreshListener(refreshListener);
        // The footer starts visible; getPlayList hides it when a page comes back shorter than
        // pageNumber and shows it again on the next page-1 result.
        pullToRefreshView.setFooterVisibility(View.VISIBLE);
        pullToRefreshView.setOnPushLoadMoreListener(loadMoreListener );
    }

    /**
     * 初始化下拉列表
     */
    private void initPopView() {
        View popupView = UIUtils.getView(getContext(), R.layout.play_list_pop_layout, null);
        GridView gv_containt = (GridView) popupView.findViewById(R.id.gv_containt);
        // initializeView has already built subjectAdapter before calling this, so the grid
        // normally reuses it instead of making a second adapter.
        if(subjectAdapter == null){
            subjectAdapter = new PlayerSubjectListAdapter(childrenList);
        }
        gv_containt.setAdapter(subjectAdapter);
        gv_containt.setOnItemClickListener(popWindowItemClickListener);
        popShouqiLL = (LinearLayout) popupView.findViewById(R.id.ll_pop_shouqi);
        popShouqiLL.setOnClickListener(this);
        // The pop-up fills the parent size and is shown below the anchor view, covering the list
        // while it is open.
        popWinSel = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popWinSel.setBackgroundDrawable(new ColorDrawable());
        popWinSel.setTouchable(true);
        popWinSel.setOutsideTouchable(false);
        popWinSel.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popWinSel.setFocusable(true);
            }
        });
    }

    private void showPopWinSel() {
        // The check stops a second tap on the arrow from showing the pop-up again while it is
        // already open.
        if(popWinSel != null && !popWinSel.isShowing()){
            VdsAgent.showAsDropDown(popWinSel, view, 0, 0);
        }
    }

    private void closePopWinSel(){
        // The strip is made visible before dismissing, whether or not the pop-up was showing.
        catagoryListll.setVisibility(View.VISIBLE);
        if(popWinSel != null && popWinSel.isShowing()){
            popWinSel.dismiss();
        }
    }

    private void initializeData() {
        // The dialog is shown only when loadCacheData found nothing, so cached rows stay visible
        // while page 1 reloads without a dialog.
        if(playList == null){
            LoadingDialogUtils.showDialog(getActivity(), mLoadingDialog, true);
        }
        ThreadManager.getLongPool().execute(new GetPlayList(1));
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.ll_pop_shouqi:
                closePopWinSel();
                break;
            case R.id.iv_pull_down:
                showPopWinSel();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the "全部" entry, so picking it sets cId to that entry's catagoryId, which
        // this code leaves unset.
        CatagoryListItem catagoryListItem = childrenList.get(position);
        subjectAdapter.clickPositon(position);
        cId = catagoryListItem.catagoryId;
        goFirstItem = true;
        LoadingDialogUtils.showDialog(getActivity(), mLoadingDialog, true);
        // A category change always refetches page 1, and the result replaces the rows through
        // setData.
        ThreadManager.getLongPool().execute(new GetPlayList(1));
    }

    /**
     * The pop-up grid does the same work as onItemClick, then closes the pop-up.
     */
    private android.widget.AdapterView.OnItemClickListener popWindowItemClickListener = new android.widget.AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            VdsAgent.onItemClick(this, parent, view, position, id);
            CatagoryListItem catagoryListItem = childrenList.get(position);
            cId = catagoryListItem.catagoryId;
            goFirstItem = true;
            subjectAdapter.clickPositon(position);
            LoadingDialogUtils.showDialog(getActivity(), mLoadingDialog, true);
            ThreadManager.getLongPool().execute(new GetPlayList(1));
            closePopWinSel();
        }
    };

    PlayerListAdapter.StatusViewClickListener clickListener = new PlayerListAdapter.StatusViewClickListener(){

        @Override
        public void itemClick(final PlayListItemBean playListItemBean, final int clickPositon) {
            MeFragment.clickPostion=-1;
            // A user without USER_ID is sent to login, and the tapped row is not acted on.
            if(TextUtils.isEmpty(Constants.USER_ID)){
                IntentTool.startActivityLogin(context);
            }else{
              // The status string decides the action; a status other than the three handled below
              // does nothing.
              String statusValue = PlayerStatusUtil.getStatusValue(playListItemBean.liveStartTime,
                        playListItemBean.liveEndTime,playListItemBean.currTime,playListItemBean.courseStatus,playListItemBean.isAppoint,playListItemBean.hasGenseeWareUrl);
                if("预约".equals(statusValue)){
                    LoadingDialogUtils.showDialog(getActivity(), mLoadingDialog, true);
                    // The callback hides the dialog, and on status 1 marks the tapped row booked
                    // by posting to the UI thread.
                    PlayManager.getInstance().getAppiont(playListItemBean, new PlayManager.AppointStatusLinstener() {
                        @Override
                        public void appointStatus(int status) {
                            LoadingDialogUtils.showDialog(getActivity(), mLoadingDialog, false);
                            if(status==1){
                                UIUtils.showChangeThemeToast(context, R.string.yuyue_success, R.mipmap.infomsg_icon);
                                UIUtils.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        playListAdapter.changStatusData( clickPositon);
                                    }
                                });
                            }else{
                                UIUtils.showChangeThemeToast(context, R.string.yuyue_fail, R.mipmap.infomsg_icon);
                            }
                        }
                    });
                }else if("直播中".equals(statusValue)){
                    PlayerActivity.startPlayActivity(getActivity(),playListItemBean.genseeNum,playListItemBean.studentClientToken,playListItemBean.courseId,Constants.NICK_NAME,playListItemBean.courseName,playListItemBean.courseImage,"live.example");
                }else if("看回放".equals(statusValue)){
                VodPlayerActivity.startPlayActivity(getActivity(),playListItemBean.genseeVideoNum,playListItemBean.genseeVideoToken,playListItemBean.courseId,Constants.NICK_NAME,playListItemBean.courseName,playListItemBean.courseImage,"live.example");
                }
            }
        }

        @Override
        public void itemClickPosition(PlayListItemBean playListItemBean, int clickPositon) {
            clickPlayListItemBean= playListItemBean;
            clickItemPosition =clickPositon;
        }
    };

    @Override
    public void onLogined() {
        // The reload is posted, so initializeData and its dialog call run on the UI thread.
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                initializeData();//重新回来刷新登陆结果
            }
        });
    }

    @Override
    public void onExited() {

    }

    @Override
    public void onChanged() {

    }

    private void getPlayList(final int nowPageNo){
        // Runs on a pool thread and writes the shared pageNo that loadMoreListener reads on the UI
        // thread.
        pageNo = nowPageNo;
        Trace.e("did-----"+dId+"-------pagno===="+pageNo);
        String uid = TextUtils.isEmpty(Constants.USER_ID)?"":"&uid="+Constants.USER_ID;
        String did = TextUtils.isEmpty(dId)?"":("&dId="+dId);
        String cIdParam = TextUtils.isEmpty(cId)?"":("&cId="+cId);
        // For page 2, pageNumber 20, user "u1", dId "5" and no cId, this adds
        // "&pageNo=2&pageNumber=20&uid=u1&dId=5" to GET_PLAY_LIST.
        String playListURl = UrlConstants.GET_PLAY_LIST +"&pageNo="+nowPageNo+"&pageNumber="+ pageNumber +uid+did+cIdParam;
        Trace.e("playListURl-------" + playListURl);
        // Blocking request on the worker thread; a null or non-1 status result falls into the else
        // branch below.
        final PlayListRoot playListRoot = HttpsUtil.doGetNotEntryptGetJsonObject(playListURl, PlayListRoot.class);
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                // The dialog and both pull and push spinners are reset whatever the result, before
                // the data is checked.
                LoadingDialogUtils.showDialog(getActivity(), mLoadingDialog, false);
                playlistLV.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                pullToRefreshView.setLoadMore(false);
                pullToRefreshView.setRefreshing(false);
                if(playListRoot != null && playListRoot.status == 1
                        && playListRoot.result != null && playListRoot.result.size() > 0 ){
                    playList = playListRoot.result;
                    playlistLV.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                    if(playList != null){
                        if(playList.size() > 0){
                            if(nowPageNo == 1){
                                // Page 1 replaces the rows, shows the footer a short page hid, and
                                // is the only page cached, and only for the "全部" entry, as the
                                // key holds no category. Later pages are added to the end of the
                                // list.
                                playListAdapter.setData(playList);
                                pullToRefreshView.setFooterVisibility(View.VISIBLE);
                                if(TextUtils.isEmpty(cIdParam)){
                                    ACache.get(context).put(getCacheKey(),playList);
                                }
                                if(goFirstItem){
                                    goFirstItem = false;
                                    PlayerListFragment.scrollToListviewTop(playlistLV);
                                }

                            }else{
                                playListAdapter.loadMoreData(playList);
                            }
                            // A short page marks the end: with pageNumber 20, a page of 13 rows
                            // hides the footer and sets pageNo to -1, so further pushes send no
                            // request.
                            if(playList.size()<pageNumber){
                                pullToRefreshView.setFooterVisibility(View.GONE);
                                pageNo=-1;
                            }
                        }
                    }
                }else{
                    // An empty or failed page 1 shows the no-data view. An empty later page keeps
                    // the rows already shown and is asked for again on the next push.
                    if(nowPageNo==1){
                        playlistLV.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }else{
                        // For example, a failed request for page 3 sets pageNo back to 2, so the
                        // next push increments it to 3 again.
                        pageNo = nowPageNo - 1;
                    }
                }
            }
        });

    }

    /**
     * Measures each strip item at its natural width with UNSPECIFIED specs and adds the dividers
     * between items; it returns 0 for a null or empty adapter.
     */
    public int getListViewWidth(HListView listView) {
        int width = 0;
        ListAdapter mAdapter = listView.getAdapter();
        if (mAdapter != null && mAdapter.getCount() >= 1) {
            int totalWidth = 0;
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View mView = mAdapter.getView(i, null, listView);
                mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalWidth += mView.getMeasuredWidth();
            }
            // Three items of 100, 120 and 80 px with a 10 px divider give 300 + 10 × 2 = 320.
            width = totalWidth + (listView.getDividerWidth() * (mAdapter.getCount() -1));
        }
        return width;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the observer added in initializeView and closes the dialog if it is still up.
        UserLoginManager.getInstance().deleteObserver(this);
        if(mLoadingDialog != null){
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Runs isPlayAppoint off the UI thread, since it makes a blocking HTTP call.
     */
    public class IsPlayAppoint implements Runnable{
        @Override
        public void run() {
            isPlayAppoint();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // On return, for example from the booking flow, a logged-in user's last clicked row is
        // rechecked only if it still reads as "预约".
        if(!TextUtils.isEmpty(Constants.USER_ID) &&clickPlayListItemBean!=null&& !TextUtils.isEmpty(clickPlayListItemBean.courseId)) {
            String statusValue = PlayerStatusUtil.getStatusValue(clickPlayListItemBean.liveStartTime,
                    clickPlayListItemBean.liveEndTime, clickPlayListItemBean.currTime, clickPlayListItemBean.courseStatus, clickPlayListItemBean.isAppoint, clickPlayListItemBean.hasGenseeWareUrl);
                if ("预约".equals(statusValue)) {
                    ThreadManager.getLongPool().execute(new IsPlayAppoint());
                }
        }
    }

    void isPlayAppoint(){
        // Only the courseId of the last clicked row is sent, so a single row can change per check.
        String appointPlatURL = UrlConstants.ISPLAYAPPOINT+"&userId="+Constants.USER_ID;
        if(clickPlayListItemBean!=null&&!TextUtils.isEmpty(clickPlayListItemBean.courseId))
            appointPlatURL=appointPlatURL+"&courseIds="+clickPlayListItemBean.courseId;
        AppointBean appointBean = HttpsUtil.doGetNotEntryptGetJsonObject(appointPlatURL, AppointBean.class);
        // A status of 1 with result "1" means the course is booked, and the row at
        // clickItemPosition is updated on the UI thread.
        if(appointBean!=null&&appointBean.status==1&&"1".equals(appointBean.result)){
            UIUtils.post(new Runnable() {
                @Override
                public void run() {
                    playListAdapter.changStatusData( clickItemPosition);
                }
            });
        }
    }

    /**加载更多*/
    int pageNo = 1;
    /**
     * Page size sent as pageNumber; a page with fewer rows than this ends paging.
     */
    int pageNumber = 20;

    SuperSwipeRefreshLayout.OnPushLoadMoreListener loadMoreListener = new SuperSwipeRefreshLayout.OnPushLoadMoreListener(){

        @Override
        public void onLoadMore() {
            // pageNo of -1 is set by a short page; the spinner is stopped with no request, and
            // only a page-1 fetch resets it.
            if(pageNo==-1){
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshView.setLoadMore(false);
                    }
                });
                return;
            }
            // Increments on the UI thread before the fetch; after page 2 has loaded, a push asks
            // for page 3.
            pageNo++;
            ThreadManager.getLongPool().execute(new GetPlayList(pageNo));
        }

        @Override
        public void onPushDistance(int distance) {

        }

        @Override
        public void onPushEnable(boolean enable) {

        }

    };

    /**下拉刷新*/
    SuperSwipeRefreshLayout.OnPullRefreshListener refreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener(){
        @Override
        public void onRefresh() {
            // Refresh keeps the current cId and reloads page 1 without the loading dialog or
            // scrolling back to the top.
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
     * Smooth scrolling can stop short on a long list, so this keeps re-issuing the scroll until
     * the first row is visible.
     */
    public static void scrollToListviewTop(final AbsListView listView){
        listView.smoothScrollToPosition(0);
        // The Handler binds to the calling thread's looper; in this class the method is called
        // from the posted UI update.
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Checks every 100 ms and stops posting once the first visible position is 0.
                if(listView.getFirstVisiblePosition() > 0){
                    listView.smoothScrollToPosition(0);
                    handler.postDelayed(this, 100);
                }
            }
        };
        handler.postDelayed(runnable, 100);
    }

    /**
     * Carries its own page number, fixed at creation, so a fetch is not affected by later changes
     * to the outer pageNo field.
     */
    public class GetPlayList implements Runnable{

        int pageNo;
        public GetPlayList(int pageNo){
            this.pageNo = pageNo;
        }

        @Override
        public void run() {
            getPlayList(pageNo);
        }
    }


}
