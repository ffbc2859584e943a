/*
 * Shows the user's collected articles in a pull-to-refresh RecyclerView. Pages are fetched by
 * blocking HTTP calls on ThreadManager's long pool, and the results are applied on the UI thread
 * through UIUtils.post. As a CollectionDataManager observer, the fragment enters or leaves edit
 * mode, where a delete bar lets the user select single items or all items and delete them with one
 * server request. After the user opens an article, onResume rechecks that article with the server
 * and may drop its row. The pageNo field is shared by the load-more listener and getDataList, and
 * -1 in it means no further page exists.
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

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.drasato.pocket.R;
import com.drasato.pocket.adapter.InformationItemAdapter;
import com.drasato.pocket.manger.CollectionDataManager;
import com.drasato.pocket.manger.ThreadManager;
import com.drasato.pocket.model.CancleCollectionBean;
import com.drasato.pocket.model.CollectionIsFavRequest;
import com.drasato.pocket.model.InformationDataModel;
import com.drasato.pocket.model.TouTiaoItemBean;
import com.drasato.pocket.model.UserInfoRequest;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.HttpsUtil;
import com.drasato.pocket.utils.IntentTool;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;
import com.drasato.pocket.view.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class CollectionZiXunFragment extends BaseFragment implements CollectionDataManager.OrderStateObserver, View.OnClickListener {
    private View parentView;
    private View rlDelete;
    TextView tvSelectAll;
    private SuperSwipeRefreshLayout pullToRefreshView;
    private RecyclerView resultRecyclerView;
    private View noDataContainer;
    /**
     * Current page, starting at 1. It becomes -1 once a reply holds fewer than pageSize items, and
     * onLoadMore then stops asking for more.
     */
    private int pageNo = 1;
    /**
     * Sent as the request page size, and also the threshold that marks a reply as the last page.
     */
    private int pageSize = 200;
    private InformationItemAdapter resultAdapter;
    private List<TouTiaoItemBean> mItems = new ArrayList<>();
    private int clickPosition = -1;//点击的某一条
    private TouTiaoItemBean clickCmsItem;//点击的某一条的资讯
    /**
     * True while every item is selected. It decides whether deleteSeletedItem sends a delete-all
     * request or a list of ids.
     */
    private boolean selectAll;

    /**
     * Adapter callbacks: when a selection breaks full selection, the flag and icon go back to the
     * unselected state, and when the list runs empty the no-data view is shown.
     */
    InformationItemAdapter.CancleSelectedAllListener cancleSelectedAllListener = new InformationItemAdapter.CancleSelectedAllListener() {
        @Override
        public void cancleSelectedAll() {
            selectAll = false;
            setDrawablePic(R.mipmap.btn_select01);
        }

        @Override
        public void showEmptyView() {
            showNoDataView();
        }
    };
    SuperSwipeRefreshLayout.OnPushLoadMoreListener loadMoreListener = new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // -1 marks that the last page has already arrived, so the spinner is only stopped and
            // no request is made.
            if (pageNo != -1) {
                // Example: page 1 returned 200 items and left pageNo at 1, so this requests page
                // 2.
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
            // A refresh always reloads page 1, which replaces the adapter contents instead of
            // appending to them.
            ThreadManager.getLongPool().execute(new GetDataList(1));
        }

        @Override
        public void onPullDistance(int distance) {
        }

        @Override
        public void onPullEnable(boolean enable) {
        }
    };

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = LayoutInflater.from(context).inflate(R.layout.fragment_collection, null);
        // initView must run before initData, because the load's UI callback touches the views that
        // initView looks up.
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
        resultRecyclerView = (RecyclerView) parentView.findViewById(R.id.view_serch_result_rcyview);
        resultRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));//垂直listview
        // The adapter is built on this same list, so clearing it first makes a recreated view
        // start empty.
        mItems.clear();
        resultAdapter = new InformationItemAdapter(getActivity(), mItems, cancleSelectedAllListener);
        resultAdapter.setClickListener(new InformationItemAdapter.OnClickListener() {
            @Override
            public void OnItemClick(int position, TouTiaoItemBean touTiaoItemBean) {
                // The position and item are kept so that onResume can recheck this article when
                // the user comes back from the article screen.
                clickPosition = position;
                clickCmsItem = touTiaoItemBean;
                IntentTool.startActivityArticle(getActivity(), touTiaoItemBean.aid);
            }
        });
        resultRecyclerView.setAdapter(resultAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers for edit and cancel-edit notifications once the views exist, also when a
        // cached instance is shown again with its kept view. onDestroy removes it.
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
        // The check runs only after an item click. clickPosition is reset only when the row is
        // removed, so otherwise every later resume repeats the request.
        if (clickPosition != -1) {
            //请求点击条目是否收藏
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (clickCmsItem != null) {
                        final CancleCollectionBean cancleCollectionBean;
                        CollectionIsFavRequest favRes = new CollectionIsFavRequest();
                        favRes.userId = Constants.USER_ID;
                        favRes.aid = clickCmsItem.aid;
                        // Blocking HTTP call on a new thread. Its reply is handled on the UI
                        // thread below.
                        cancleCollectionBean = HttpsUtil.doPostNotEntrypt(UrlConstants.ZIXUN_IS_FAV, favRes, CancleCollectionBean.class);
                        UIUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                // The row is removed only when a reply arrived with result false
                                // and non-empty data.
                                if (cancleCollectionBean != null && !cancleCollectionBean.result && !TextUtils.isEmpty(cancleCollectionBean.data)) {
                                    //移除列表该项
                                    resultAdapter.removeItem(clickPosition);
                                    clickPosition = -1;//刷新后取消点击
                                }
                            }
                        });
                    }
                }
            }).start();

        }

    }

    private void initData() {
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
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_select_all:
                // The current flag is passed, and selectAll(boolean) inverts it.
                selectAll(selectAll);
                break;
            case R.id.tv_delete:
                // Deleting makes a blocking HTTP call, so it runs on the pool thread rather than
                // the UI thread.
                ThreadManager.getLongPool().execute(new DeleteSeletedItem());
                break;
            default:
                break;
        }

    }

    /**
     * Toggles the selection. When true, it clears every selection and shows btn_select01. When
     * false, it selects everything and shows btn_select02.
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
        // setCompoundDrawables draws a drawable within its bounds, so the bounds are set to the
        // drawable's minimum size first.
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        tvSelectAll.setCompoundDrawables(nav_up, null, null, null);
    }

    private void viewShowOrHide(boolean canEdit) {
        // Does nothing while the fragment is detached from its activity.
        if (getActivity() != null) {
            if (canEdit) {
                rlDelete.setVisibility(View.VISIBLE);
                // Entering edit mode always shows the unselected icon. setIsEdit below clears every
                // selection, so the selectAll flag is reset to match.
                selectAll = false;
                setDrawablePic(R.mipmap.btn_select01);

            } else {
                rlDelete.setVisibility(View.GONE);
            }
            resultAdapter.setIsEdit(canEdit);
        }
    }

    //////////////////////////////////////////////////逻辑方法////////////////////////////////////////////////////////
    public class GetDataList implements Runnable {
        /**
         * The page this task requests, kept apart from the fragment's own pageNo field.
         */
        private int pageNo;

        public GetDataList(int pageNo) {
            super();
            this.pageNo = pageNo;
        }

        @Override
        public void run() {
            getDataList(pageNo);

        }
    }

    private void getDataList(final int nowPageNo) {
        // Stores the requested page in the shared field. For a refresh this turns a -1 end marker
        // back into 1, so load-more works again.
        this.pageNo = nowPageNo;
        final InformationDataModel informationDataModel;
        UserInfoRequest userInfoRequest = new UserInfoRequest();
        userInfoRequest.userId = Constants.USER_ID;
        userInfoRequest.pageSize = pageSize;
        userInfoRequest.currentPage = nowPageNo;
        // Blocking call, made on the pool thread that runs GetDataList.
        informationDataModel = HttpsUtil.doPostNotEntrypt(UrlConstants.GET_SHOUCANG_ZIXUN_LIST, userInfoRequest, InformationDataModel.class);
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                // Every reply, with or without data, first shows the list again and stops both the
                // refresh and the load-more spinners.
                resultRecyclerView.setVisibility(View.VISIBLE);
                noDataContainer.setVisibility(View.GONE);
                pullToRefreshView.setLoadMore(false);
                pullToRefreshView.setRefreshing(false);
                if (informationDataModel != null && informationDataModel.result && informationDataModel.cmsToutiao != null && informationDataModel.cmsToutiao.size() > 0) {
                    // Page 1 replaces the adapter's items, and later pages are appended.
                    if (1 == nowPageNo) {
                        resultAdapter.Updata(informationDataModel.cmsToutiao);
                    } else {
                        resultAdapter.LoadMoreData(informationDataModel.cmsToutiao);
                    }
                    // Example: a reply of 150 items, fewer than 200, hides the footer and sets
                    // pageNo to -1, so no page 3 is requested.
                    if (informationDataModel.cmsToutiao.size() < pageSize) {
                        pullToRefreshView.setFooterVisibility(View.GONE);
                        pageNo = -1;
                    }
                } else {
                    // A failed or empty later page leaves the current list as it is. Only an empty
                    // first page switches to the no-data view.
                    if (nowPageNo == 1) {
                        showNoDataView();
                    }
                }

            }
        });
    }

    /**
     * Each view is touched only when it is not null, because the adapter callback can call this
     * too.
     */
    void showNoDataView() {
        if (resultRecyclerView != null) {
            resultRecyclerView.setVisibility(View.GONE);
        }
        if (noDataContainer != null) {
            noDataContainer.setVisibility(View.VISIBLE);
        }
    }

    public class DeleteSeletedItem implements Runnable {
        @Override
        public void run() {
            deleteSeletedItem();
        }
    }

    /**
     * Runs on a pool thread and reads the adapter's selection from that thread.
     */
    private void deleteSeletedItem() {
        final CancleCollectionBean cancleCollectionBean;
        UserInfoRequest userInfoRequest = new UserInfoRequest();
        if (selectAll) {
            // With everything selected, the request carries allDeleteNum "1" and the user id
            // instead of a list of ids.
            userInfoRequest.allDeleteNum = "1";
            userInfoRequest.userId = Constants.USER_ID;
        } else {
            // With nothing selected, the method shows a toast and returns without making any
            // request.
            if (resultAdapter.getSelectItems() == null || resultAdapter.getSelectItems().size() <= 0) {
                UIUtils.showToast(R.string.select_delete_containt);
                return;
            }
            // Builds a comma-separated id list that ends in a comma, for example ids 5 and 9 give
            // "5,9,".
            String id = "";
            for (TouTiaoItemBean model : resultAdapter.getSelectItems()) {
                id += model.id + ",";
            }
            userInfoRequest.id = id;
        }
        cancleCollectionBean = HttpsUtil.doPostNotEntrypt(UrlConstants.CANCLE_ZIXUN, userInfoRequest, CancleCollectionBean.class);
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                // On success, the list is changed locally to match the server: a full delete
                // clears it and shows the no-data view, otherwise only the selected rows are
                // removed. On failure the list is left unchanged.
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
