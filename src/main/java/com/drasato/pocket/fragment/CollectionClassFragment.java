/*
 * Lists the user's favorited courses, fetched from the server in pages of up to 200. Each fetch
 * runs on ThreadManager's long pool and posts its UI changes through UIUtils.post.
 * CollectionDataManager edit callbacks show or hide a delete bar, where the user can select all or
 * pick courses and delete them on the server. On resume, the course last clicked in the adapter is
 * checked again, and its row is removed if the server reports it is no longer favorited. Paging
 * state lives in pageNo, where -1 means no further pages. Selection state lives in selectAll.
 */
package com.drasato.pocket.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasato.pocket.R;
import com.drasato.pocket.adapter.SearchResultAdapter;
import com.drasato.pocket.manger.CollectionDataManager;
import com.drasato.pocket.manger.ThreadManager;
import com.drasato.pocket.model.CancleCollectionBean;
import com.drasato.pocket.model.CollectionIsFavRequest;
import com.drasato.pocket.model.SearchResultModel;
import com.drasato.pocket.model.UserInfoRequest;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.HttpsUtil;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;
import com.drasato.pocket.view.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class CollectionClassFragment extends BaseFragment implements CollectionDataManager.OrderStateObserver,View.OnClickListener {

    private View parentView;
    private View rlDelete;
    private RecyclerView resultRecyclerView;

    //是否全选
    private boolean selectAll;
    private TextView tvSelectAll;
    private SearchResultAdapter resultAdapter;
    private SuperSwipeRefreshLayout pullToRefreshView;
    //页码
    private int pageNo = 1;
    //每页多少记录
    private int pageSize = 200;
    //收藏的课程
    private List<SearchResultModel.ClassModel> classDatas = new ArrayList<>();
    private View noDataContainer;

    /**
     * -1 means no course is waiting for the favorite check in onResume; the adapter's
     * clickPosition callback sets it together with clickClassMode.
     */
    private int clickPosition = -1;
    private SearchResultModel.ClassModel clickClassMode;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = LayoutInflater.from(context).inflate(R.layout.fragment_collection,null);
        initView();
        initData();
        return parentView;
    }

    /**
     * Callbacks from the adapter: deselecting an item clears select-all, the adapter reports when
     * its list empties, and it records the clicked row.
     */
    SearchResultAdapter.CancleSelectedAllListener cancleSelectedAllListener = new SearchResultAdapter.CancleSelectedAllListener() {
        @Override
        public void cancleSelectedAll() {
            selectAll = false;
            setDrawablePic(R.mipmap.btn_select01);
        }

        @Override
        public void showEmptyView() {
            showNoDataView();
        }

        @Override
        public void clickPosition(int position, SearchResultModel.ClassModel classModel) {
            clickPosition =  position;
            clickClassMode = classModel;
        }
    };
    private void initView() {
        rlDelete = parentView.findViewById(R.id.rl_delete);
        tvSelectAll = (TextView) parentView.findViewById(R.id.tv_select_all);
        tvSelectAll.setOnClickListener(this);
        View tvDelete = parentView.findViewById(R.id.tv_delete);
        tvDelete.setOnClickListener(this);

        pullToRefreshView = (SuperSwipeRefreshLayout) parentView.findViewById(R.id.pull_to_refresh_view);
        pullToRefreshView.setOnPullRefreshListener(refreshListener);
        pullToRefreshView.setFooterVisibility(View.VISIBLE);
        pullToRefreshView.setOnPushLoadMoreListener(loadMoreListener);

        noDataContainer = parentView.findViewById(R.id.view_serch_result_no_data_container);

        resultRecyclerView = (RecyclerView) parentView.findViewById(R.id.view_serch_result_rcyview);
        resultRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Emptied before being handed to the new adapter, so a recreated list starts with no stale
        // rows.
        classDatas.clear();
        resultAdapter = new SearchResultAdapter(getActivity(),classDatas,cancleSelectedAllListener);
        resultRecyclerView.setAdapter(resultAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here, not in createView, because a cached instance shown again reuses its
        // view; onDestroy removes it.
        CollectionDataManager.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CollectionDataManager.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(clickPosition!=-1){
            // HttpsUtil returns its response directly, so the check runs on a new thread, and its
            // result is applied on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //如果已经在收藏中:不变
                    //如果已经取消收藏：刷新列表
                    if(clickClassMode == null)
                        return;
                    CollectionIsFavRequest favRes = new CollectionIsFavRequest();
                    favRes.userId = Constants.USER_ID;
                    favRes.Code = clickClassMode.Code;
                    final CancleCollectionBean cancleCollectionBean = HttpsUtil.doPostNotEntrypt(UrlConstants.CLASS_IS_FAV, favRes, CancleCollectionBean.class);
                    UIUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            // Removes the row only when the response has result false and
                            // non-empty data; otherwise clickPosition stays set and the check
                            // repeats on the next resume.
                            if(cancleCollectionBean!=null && !cancleCollectionBean.result && !TextUtils.isEmpty(cancleCollectionBean.data)){
                                //去掉课程
                                resultAdapter.removeItem(clickPosition);
                                clickPosition = -1;
                            }
                        }
                    });
                }
            }).start();
        }
    }

    private void initData() {
        ThreadManager.getLongPool().execute(new GetDataList(1));
    }

    @Override
    public void onDestoryData() {

    }

    @Override
    public void onEditCancled() {
        viewShowOrHide(false);
    }

    @Override
    public void onEdit() {
        viewShowOrHide(true);
    }

    @Override
    public void onSelectAll() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_select_all:
                // Passes the current state, which selectAll then flips.
                selectAll(selectAll);
                break;
            case R.id.tv_delete:
                // The delete request blocks, so it runs on the pool.
                ThreadManager.getLongPool().execute(new DeleteSeletedItem());
            break;
        }
    }

    /**
     * 是否全选
     */
    private void selectAll(boolean selectAll) {
        // Toggle: true clears every selection and shows btn_select01; false selects everything and
        // shows btn_select02.
        if(selectAll){
            resultAdapter.selectAll(false);
            this.selectAll = false;
            setDrawablePic(R.mipmap.btn_select01);
        } else {
            resultAdapter.selectAll(true);
            this.selectAll = true;
            setDrawablePic(R.mipmap.btn_select02);
        }
    }

    void setDrawablePic(int picId){
        // setCompoundDrawables does not size the drawable, so its bounds are set to the minimum
        // width and height first.
        Drawable nav_up=getResources().getDrawable(picId);
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        tvSelectAll.setCompoundDrawables(nav_up, null, null, null);
    }

    private void viewShowOrHide(boolean canEdit) {
        // Observer callbacks can arrive while the fragment is detached, and then the view changes
        // are skipped.
        if(getActivity()!=null) {
            if (canEdit) {
                rlDelete.setVisibility(View.VISIBLE);
                // Entering edit mode always starts with nothing marked as all-selected.
                selectAll = false;
                setDrawablePic(R.mipmap.btn_select01);
            } else {
                rlDelete.setVisibility(View.GONE);
            }
            resultAdapter.setIsEdit(canEdit);
        }
    }

    /**
     * Carries the page number to fetch, so each queued task keeps its own page.
     */
    public class GetDataList implements Runnable {

        private int pageNo;
        public GetDataList(int pageNo){
            this.pageNo = pageNo;
        }

        @Override
        public void run() {
            getDataList(pageNo);
        }
    }

    SuperSwipeRefreshLayout.OnPushLoadMoreListener loadMoreListener = new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // pageNo is increased before the task is queued; once it is -1, the footer is hidden
            // and the load-more spinner stops instead.
            if(pageNo!=-1){
                pageNo+=1;
                ThreadManager.getLongPool().execute(new GetDataList(pageNo));
            } else {
                pullToRefreshView.setFooterVisibility(View.GONE);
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

    /**
     * 下拉刷新监听
     */
    SuperSwipeRefreshLayout.OnPullRefreshListener refreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener() {
        @Override
        public void onRefresh() {
            // Fetches page 1, which replaces the list and resets pageNo to 1.
            ThreadManager.getLongPool().execute(new GetDataList(1));
        }

        @Override
        public void onPullDistance(int distance) {

        }

        @Override
        public void onPullEnable(boolean enable) {

        }
    };


    /**
     * 获取收藏的课程列表
     * @param nowPageNo
     */
    private void getDataList(final int nowPageNo){
        // Runs on a pool thread and blocks on the request. Example with pageSize 200: a page 1
        // response with 150 courses replaces the list, sets pageNo to -1 and hides the footer. A
        // response with exactly 200 courses leaves pageNo unchanged, so load-more can request page
        // 2.
        this.pageNo =nowPageNo;
        UserInfoRequest userInfoRequest = new UserInfoRequest();
        userInfoRequest.userId = Constants.USER_ID;
        userInfoRequest.pageSize = pageSize;
        userInfoRequest.currentPage = nowPageNo;
        final SearchResultModel searchResultModel = HttpsUtil.doPostNotEntrypt(UrlConstants.GET_SHOUCANG_COURSE_LIST, userInfoRequest, SearchResultModel.class);
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                // Both spinners are stopped and the list is shown before the response is examined,
                // so failed fetches also end the loading state.
                resultRecyclerView.setVisibility(View.VISIBLE);
                noDataContainer.setVisibility(View.GONE);
                pullToRefreshView.setLoadMore(false);
                pullToRefreshView.setRefreshing(false);
                if (searchResultModel!=null&&searchResultModel.result) {
                    if (searchResultModel.ClassList!=null&&searchResultModel.ClassList.size()>0) {
                        // Page 1 replaces both the local list and the adapter's data; later pages
                        // append to both.
                        if (nowPageNo==1) {
                            classDatas.clear();
                            classDatas.addAll(searchResultModel.ClassList);
                            resultAdapter.Updata(searchResultModel.ClassList);
                        }else {
                            classDatas.addAll(searchResultModel.ClassList);
                            resultAdapter.LoadMoreData(searchResultModel.ClassList);
                        }
                        if (searchResultModel.ClassList.size()<pageSize) {
                            pageNo = -1;
                            pullToRefreshView.setFooterVisibility(View.GONE);
                        }
                    }  else {
                        // An empty or failed later page leaves the list already shown; only page 1
                        // switches to the no-data view.
                        if (nowPageNo==1)
                            showNoDataView();
                    }
                }  else {
                    if (nowPageNo==1)
                        showNoDataView();
                }
            }
        });
    }


    /**
     * Null checks allow the adapter's showEmptyView callback to arrive before initView has run.
     */
    void showNoDataView() {
        if (resultRecyclerView!=null)
            resultRecyclerView.setVisibility(View.GONE);
        if (noDataContainer!=null)
            noDataContainer.setVisibility(View.VISIBLE);
    }


    public class DeleteSeletedItem implements Runnable {

        @Override
        public void run() {
            deleteSeletedItem();
        }
    }


    /**
     * 执行删除操作
     */
    private void deleteSeletedItem() {
        //全选
        //或者 id值用，隔开
        UserInfoRequest userInfoRequest = new UserInfoRequest();
        // With select-all, the request sends only the all-delete flag and userId. Otherwise it
        // joins the selected ids with a trailing comma, so ids 12 and 15 give "12,15,". An empty
        // selection shows a toast and sends no request.
        if (selectAll) {
            userInfoRequest.allDeleteNum = "1";
            userInfoRequest.userId = Constants.USER_ID;
        } else {
            if (resultAdapter.getSelectCourse()==null||resultAdapter.getSelectCourse().size()<=0){
                UIUtils.showToast(R.string.select_delete_containt);
                return;
            }
            String id = "";
            for (SearchResultModel.ClassModel model : resultAdapter.getSelectCourse()) {
                id += model.id + ",";
            }
            userInfoRequest.id = id;
        }
        final CancleCollectionBean cancleCollectionBean = HttpsUtil.doPostNotEntrypt(UrlConstants.CANCLE_COURSE, userInfoRequest, CancleCollectionBean.class);
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                // On success, a select-all delete empties the adapter and shows the no-data view,
                // while a partial delete removes only the selected rows; a null or failed response
                // shows delete_fail.
                if (cancleCollectionBean!=null&&cancleCollectionBean.result) {
                    //这里要刷新下
                    if (selectAll) {
                        resultAdapter.deleteAllCourse();
                        noDataContainer.setVisibility(View.VISIBLE);
                    }
                    else {
                        resultAdapter.deleteSelectCourseId();
                    }
                    UIUtils.showToast(cancleCollectionBean.message);
                } else {
                    UIUtils.showToast(R.string.delete_fail);
                }
            }
        });
    }
}
