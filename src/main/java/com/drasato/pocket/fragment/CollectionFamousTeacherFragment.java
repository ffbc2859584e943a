/*
 * Shows the user's saved famous-teacher items in a pull-to-refresh list, with an edit mode for
 * selecting and deleting them. Every network call runs off the main thread, on the long pool or a
 * plain thread, and posts its result back through UIUtils.post, where the views and adapter are
 * updated. Paging state lives in pageNo, which getDataList and the load-more listener share.
 * selectAll mirrors the adapter's all-selected state and decides which delete request is sent.
 * CollectionDataManager observer callbacks switch edit mode on and off, and the adapter reports
 * taps, deselection and an emptied list back through cancleSelectedAllListener.
 */
package com.drasato.pocket.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.drasato.pocket.R;
import com.drasato.pocket.adapter.FamousTeacherListViewAdapter;
import com.drasato.pocket.manger.CollectionDataManager;
import com.drasato.pocket.manger.ThreadManager;
import com.drasato.pocket.model.CancleCollectionBean;
import com.drasato.pocket.model.CollectionIsFavRequest;
import com.drasato.pocket.model.InformationDataModel;
import com.drasato.pocket.model.TouTiaoItemBean;
import com.drasato.pocket.model.UserInfoRequest;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.HttpsUtil;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;
import com.drasato.pocket.view.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class CollectionFamousTeacherFragment extends BaseFragment implements CollectionDataManager.OrderStateObserver, View.OnClickListener {

    private View parentView;
    private View noDataContainer;
    private ListView resultRecyclerView;
    private FamousTeacherListViewAdapter resultAdapter;
    private View rlDelete;
    /**
     * True only while every row is selected through the select-all button. The adapter's
     * cancleSelectedAll callback clears it, and deleteSeletedItem reads it to choose between
     * deleting everything and deleting listed ids.
     */
    private boolean selectAll;
    TextView tvSelectAll;
    private SuperSwipeRefreshLayout pullToRefreshView;
    // -1 means there are no more pages to load
    private int pageNo = 1;
    /**
     * Page size sent with every list request. A reply shorter than this marks the end of the data,
     * so 150 items returned for a 200 request stops paging.
     */
    private int pageSize = 200;
    private List<TouTiaoItemBean> mItems = new ArrayList<>();
    /**
     * Index of the row last tapped, set by the adapter callback; -1 means onResume has nothing to
     * re-check. It stays set after a check that finds the item still saved.
     */
    private int clickPosition = -1;
    private TouTiaoItemBean clickTouTiaoItemBean;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs first so the views and adapter exist before initData queues the first page
        // request.
        parentView = LayoutInflater.from(context).inflate(R.layout.fragment_famous_teacher_collection, null);
        initView();
        initData();
        return parentView;
    }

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
        resultRecyclerView = (ListView) parentView.findViewById(R.id.view_serch_result_rcyview);
        // The list is emptied before it goes to the new adapter, so a recreated view does not
        // start with rows from an earlier load.
        mItems.clear();
        resultAdapter = new FamousTeacherListViewAdapter(mItems, cancleSelectedAllListener);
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
        if (clickPosition != -1) {
            // Re-check the favourite state of the last clicked item and drop it from the list if needed
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (clickTouTiaoItemBean != null) {
                        CollectionIsFavRequest favRes = new CollectionIsFavRequest();
                        favRes.userId = Constants.USER_ID;
                        favRes.aid = clickTouTiaoItemBean.aid;
                        final CancleCollectionBean cancleCollectionBean = HttpsUtil.doPostNotEntrypt(UrlConstants.FAMOUS_TEACHER_IS_FAV, favRes, CancleCollectionBean.class);
                        UIUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                // The row is removed only when the check answers result false with
                                // a non-empty data field. On any other answer, including a failed
                                // request that yields null, the row stays and clickPosition keeps
                                // its value, so the next resume checks again.
                                if (cancleCollectionBean != null && !cancleCollectionBean.result && !TextUtils.isEmpty(cancleCollectionBean.data)) {
                                    // clickPosition is read here on the main thread when the
                                    // posted task runs, not when the background thread started.
                                    resultAdapter.removeItem(clickPosition);
                                    clickPosition = -1;
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }

    private void initData() {
        // Always starts from page 1. The work goes to a pool thread because
        // HttpsUtil.doPostNotEntrypt returns the reply directly, blocking until it arrives.
        ThreadManager.getLongPool().execute(new GetDataList(1));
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
    public void onDestoryData() {

    }

    @Override
    public void onSelectAll() {

    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.tv_select_all:
                // The current flag is passed in, and selectAll inverts it.
                selectAll(selectAll);
                break;
            case R.id.tv_delete:
                ThreadManager.getLongPool().execute(new DeleteSeletedItem());
                break;
        }
    }

    /**
     * Toggles from the given current state. With false, the adapter selects every row, the flag
     * becomes true and btn_select02 shows; with true, all of that is reversed back to
     * btn_select01.
     */
    private void selectAll(boolean selectAll) {
        if (selectAll) {
            resultAdapter.selectAll(false);
            this.selectAll = false;
            setDrawablePic(R.mipmap.btn_select01);
        } else {
            resultAdapter.selectAll(true);
            this.selectAll = true;
            setDrawablePic(R.mipmap.btn_select02);
        }
    }

    void setDrawablePic(int picId) {
        Drawable nav_up = getResources().getDrawable(picId);
        // setCompoundDrawables draws a drawable using its own bounds, so without setBounds the
        // icon would not be sized and would not appear.
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        tvSelectAll.setCompoundDrawables(nav_up, null, null, null);
    }

    /**
     * Callbacks from the adapter that keep the select-all flag, the tapped row and the empty view
     * in step with the list.
     */
    FamousTeacherListViewAdapter.CancleSelectedAllListener cancleSelectedAllListener = new FamousTeacherListViewAdapter.CancleSelectedAllListener() {
        @Override
        public void cancleSelectedAll() {
            selectAll = false;
            setDrawablePic(R.mipmap.btn_select01);
        }

        @Override
        public void clickPosition(int position, TouTiaoItemBean touTiaoItemBean) {
            // Remembered so that onResume can ask the server whether this item is still saved.
            clickPosition = position;
            clickTouTiaoItemBean = touTiaoItemBean;
        }

        @Override
        public void showEmptyView() {
            showNoDataView();
        }
    };

    /**
     * Returns early when the fragment is detached, because getResources in setDrawablePic needs an
     * attached fragment.
     */
    private void viewShowOrHide(boolean canEdit) {
        if (getActivity() == null) {
            return;
        }
        if (canEdit) {
            rlDelete.setVisibility(View.VISIBLE);
            // Entering edit mode always shows the unselected icon, and setIsEdit below clears every
            // selection, so the selectAll field is reset to match.
            selectAll = false;
            setDrawablePic(R.mipmap.btn_select01);
        } else {
            rlDelete.setVisibility(View.GONE);
        }
        resultAdapter.setIsEdit(canEdit);
    }

    private void getDataList(int nowPageNo) {
        // Runs on a pool thread. Storing the page here lets a refresh, which passes 1, clear the
        // -1 end marker left by an earlier short page.
        this.pageNo = nowPageNo;
        final UserInfoRequest userInfoRequest = new UserInfoRequest();
        userInfoRequest.userId = Constants.USER_ID;
        userInfoRequest.pageSize = pageSize;
        userInfoRequest.currentPage = nowPageNo;
        final InformationDataModel informationDataModel = HttpsUtil.doPostNotEntrypt(UrlConstants.GET_SHOUCANG_FAMOUS_LIST, userInfoRequest, InformationDataModel.class);
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                // Every reply, successful or not, makes the list visible again and stops both the
                // refresh and the load-more spinners before the result is examined.
                resultRecyclerView.setVisibility(View.VISIBLE);
                noDataContainer.setVisibility(View.GONE);
                pullToRefreshView.setLoadMore(false);
                pullToRefreshView.setRefreshing(false);
                if (informationDataModel != null && informationDataModel.result && informationDataModel.cmsToutiao != null && informationDataModel.cmsToutiao.size() > 0) {
                    // Page 1 replaces the adapter's rows; later pages are appended.
                    if (nowPageNo == 1) {
                        resultAdapter.setData(informationDataModel.cmsToutiao);
                    } else {
                        resultAdapter.LoadMoreData(informationDataModel.cmsToutiao);
                    }
                    // With pageSize 200, a reply of 37 items hides the footer and sets pageNo to
                    // -1. After that, onLoadMore only stops its spinner.
                    if (informationDataModel.cmsToutiao.size() < pageSize) {
                        pullToRefreshView.setFooterVisibility(View.GONE);
                        pageNo = -1;
                    }
                } else {
                    // A failed or empty reply shows the empty view only for the first page. For
                    // later pages, the rows already shown stay.
                    if (nowPageNo == 1) {
                        showNoDataView();
                    }
                }
            }
        });
    }

    /**
     * Captures the page number when it is created. Its own pageNo field shadows the fragment's, so
     * the page fetched is the one passed in, even if the fragment's field changes before run.
     */
    public class GetDataList implements Runnable {
        private int pageNo = 1;

        public GetDataList(int pageNo) {
            this.pageNo = pageNo;
        }

        @Override
        public void run() {
            getDataList(pageNo);
        }
    }

    void showNoDataView() {
        // Each view is null-checked separately, so the call skips any view that initView has not
        // yet looked up.
        if (resultRecyclerView != null) {
            resultRecyclerView.setVisibility(View.GONE);
        }
        if (noDataContainer != null) {
            noDataContainer.setVisibility(View.VISIBLE);
        }
    }

    SuperSwipeRefreshLayout.OnPushLoadMoreListener loadMoreListener = new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // After page 1, pageNo goes from 1 to 2 before the fetch, and getDataList stores the
            // same 2. When pageNo is -1, nothing is requested and the spinner is stopped at once.
            if (pageNo != -1) {
                pageNo++;
                ThreadManager.getLongPool().execute(new GetDataList(pageNo));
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

    SuperSwipeRefreshLayout.OnPullRefreshListener refreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener() {

        @Override
        public void onRefresh() {
            // A pull always reloads from page 1, which replaces the rows through setData.
            ThreadManager.getLongPool().execute(new GetDataList(1));
        }

        @Override
        public void onPullDistance(int distance) {

        }

        @Override
        public void onPullEnable(boolean enable) {
        }
    };

    public class DeleteSeletedItem implements Runnable {

        @Override
        public void run() {
            deleteSeletedItem();
        }
    }

    /**
     * Runs on a pool thread, where it reads selectAll and the adapter's selection and builds one
     * of two request shapes.
     */
    private void deleteSeletedItem() {

        final UserInfoRequest userInfoRequest = new UserInfoRequest();
        if (selectAll) {
            // For select-all, only allDeleteNum "1" and userId are sent, with no list of ids.
            userInfoRequest.allDeleteNum = "1";
            userInfoRequest.userId = Constants.USER_ID;
        } else {
            if (resultAdapter.getSelectItems() == null || resultAdapter.getSelectItems().size() <= 0) {
                // A null or empty selection shows a prompt and returns before any request is made.
                UIUtils.showToast(R.string.select_delete_containt);
                return;
            }
            String id = "";
            // Ids are joined with a trailing comma, so ids 12 and 15 give "12,15,".
            for (TouTiaoItemBean model : resultAdapter.getSelectItems()) {
                id += (model.id + ",");
            }
            userInfoRequest.id = id;
        }
        final CancleCollectionBean cancleCollectionBean = HttpsUtil.doPostNotEntrypt(UrlConstants.CANCLE_FAMOUS, userInfoRequest, CancleCollectionBean.class);

        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                // selectAll is read again when this task runs on the main thread. It chooses
                // between clearing all rows and showing the empty view, or removing only the
                // selected rows. A failed or null reply shows delete_fail.
                if (cancleCollectionBean != null && cancleCollectionBean.result) {
                    if (selectAll) {
                        resultAdapter.deleteAllItems();
                        noDataContainer.setVisibility(View.VISIBLE);
                    } else {
                        resultAdapter.deleteSelectItemId();
                    }
                    UIUtils.showToast(cancleCollectionBean.message);
                } else {
                    UIUtils.showToast(R.string.delete_fail);
                }
            }
        });
    }
}
