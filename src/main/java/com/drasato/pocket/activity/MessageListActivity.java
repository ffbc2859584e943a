/*
 * Shows the user's message list, fetched from the server in one large page, and lets the user open
 * a message's link or long-press a row to delete it. Network calls run as Runnables (GetDataList,
 * DeleteSeletedItem) on ThreadManager's long pool, and each hands its result to a runnable passed
 * to UIUtils.post, which is where the views, messageItemBeanList and the adapter are changed. The
 * first load and every pull-to-refresh both request page 1, so the rows are replaced rather than
 * appended. A long press records clickPositon and opens a confirm dialog whose confirm button
 * starts the delete task with that row's id.
 */
package com.drasato.pocket.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.igexin.sdk.PushManager;
import com.drasato.pocket.R;
import com.drasato.pocket.adapter.MessageListAdapter;
import com.drasato.pocket.manger.ThreadManager;
import com.drasato.pocket.model.CancleCollectionBean;
import com.drasato.pocket.model.MessListBean;
import com.drasato.pocket.model.MessageItemBean;
import com.drasato.pocket.model.UserInfoRequest;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.HttpsUtil;
import com.drasato.pocket.utils.LoadingDialogUtils;
import com.drasato.pocket.utils.Trace;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;
import com.drasato.pocket.view.LoadingDialog;
import com.drasato.pocket.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心界面
 */
public class MessageListActivity extends BaseActivity implements View.OnClickListener{
    private ListView messageLv;
    /**
     * Shown instead of the list when the first page comes back empty or failed, or when the last
     * row is deleted.
     */
    private View noDataContainer;
    private MessageListAdapter messageListAdapter;
    private PullToRefreshView pullToRefreshView;
    /**
     * Page the last request asked for; set to -1 once a reply holds fewer rows than pageSize,
     * which marks the last page.
     */
    private int pageNo = 1;
    /**
     * With 1000 rows per page, almost every reply is the last page: 40 rows back gives 40 < 1000,
     * so pageNo becomes -1 after the first load.
     */
    private int pageSize = 1000;
    /**
     * Row chosen by the last long press; -1 means none. The confirm button reads it once, on the UI
     * thread, to take that row's id for the delete flow.
     */
    private int clickPositon = -1;
    /**
     * Activity-side rows, indexed by ListView position; tap, long press and delete all look rows
     * up here, so it must stay in the same order as the adapter's data.
     */
    private List<MessageItemBean> messageItemBeanList = new ArrayList<>();
	private LoadingDialog mLoadingDialog;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_message_list);
    }

    @Override
    protected void initializeView() {
		mLoadingDialog = new LoadingDialog(this);
        TextView titleName = (TextView) findViewById(R.id.tv_act_title);
        titleName.setText(UIUtils.getString(R.string.message));
        View back = findViewById(R.id.back);
        back.setOnClickListener(this);
        noDataContainer = findViewById(R.id.no_data_view);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_view);
        pullToRefreshView.setOnRefreshListener(refreshListener);
        messageLv = (ListView) findViewById(R.id.lv_list);
        messageListAdapter = new MessageListAdapter(messageItemBeanList);
        messageLv.setAdapter(messageListAdapter);
        messageLv.setOnItemLongClickListener(longClickListener);
        messageLv.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initializeData() {
		// The loading dialog opened here is closed inside getDataList's posted runnable, whatever
		// the reply.
		LoadingDialogUtils.showDialog(MessageListActivity.this, mLoadingDialog, true);
        ThreadManager.getLongPool().execute(new GetDataList(1));
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation, and a custom exit animation for this screen closing.
        overridePendingTransition(0, R.anim.activity_finish);
    }

    AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int positon, long l) {
            // Returning true consumes the long press, so the item click listener does not also
            // fire and open the link.
            clickPositon = positon;
            showTipDialog(R.string.delete);
            return true;
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            VdsAgent.onItemClick(this, adapterView, view, i, l);
            // Rows with an empty or null link do nothing on tap.
            if (!TextUtils.isEmpty(messageItemBeanList.get(i).link)) {
                CommonWebViewActivity.start(view.getContext(), messageItemBeanList.get(i).link);
            }
        }
    };

    PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A refresh always reloads page 1, which clears and replaces the rows.
            ThreadManager.getLongPool().execute(new GetDataList(1));
        }
    };

    /**
     * 获取消息列表
     */
    private void getDataList(final int nowPageNo) {
        // Runs on a pool thread; HttpsUtil.doPostNotEntrypt blocks until the reply (or null)
        // arrives, and views are touched only inside the posted runnable.
        pageNo = nowPageNo;
        UserInfoRequest userInfoRequest = new UserInfoRequest();
        userInfoRequest.clientId = Constants.CLIENTID;
        userInfoRequest.pageSize = pageSize;
        userInfoRequest.currentPage = nowPageNo;
        Trace.e("clientid--"+ PushManager.getInstance().getClientid(this));
        final MessListBean messagelist = HttpsUtil.doPostNotEntrypt(
                UrlConstants.MESSAGE_LIST, userInfoRequest, MessListBean.class);
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
				// Every reply, good or failed, closes the dialog, ends the refresh animation and
				// first resets to the list being visible; the no-data branch below may hide it
				// again.
				LoadingDialogUtils.showDialog(MessageListActivity.this, mLoadingDialog, false);
                messageLv.setVisibility(View.VISIBLE);
                noDataContainer.setVisibility(View.GONE);
                pullToRefreshView.onRefreshComplete();
                if (messagelist != null && messagelist.result && messagelist.dataList != null
                        && messagelist.dataList.size() > 0) {
                    Trace.e("messageList--"+messagelist.dataList.size());
                    // Page 1 replaces both the local list and the adapter's data; any later page
                    // appends to both, keeping their indexes aligned.
                    if (nowPageNo == 1) {
                        messageItemBeanList.clear();
                        messageItemBeanList.addAll(messagelist.dataList);
                        messageListAdapter.setData(messagelist.dataList);
                    } else {
                        messageItemBeanList.addAll(messagelist.dataList);
                        messageListAdapter.LoadMoreData(messagelist.dataList);
                    }
                    if (messagelist.dataList.size() < pageSize) {
                        //数据小于每页个数,说明已经是最后一页
                        pageNo = -1;
                    }
                } else {
                    // A null reply, result false, or an empty list on a later page leaves the
                    // shown rows as they were; only page 1 switches to the no-data view.
                    if (nowPageNo == 1) {
                        //如果是第一页,就是刷新,显示无数据界面
                        messageLv.setVisibility(View.GONE);
                        noDataContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 删除选中一条数据
     */
    private void deleteSeletedItem(final String id) {
        // With no rows there is nothing to delete, so no request is sent and nothing is posted.
        if (messageItemBeanList == null || messageItemBeanList.size() == 0) {
            return;
        }
        UserInfoRequest userInfoRequest = new UserInfoRequest();
        userInfoRequest.id = id;
        final CancleCollectionBean cancleCollectionBean = HttpsUtil.doPostNotEntrypt(
                UrlConstants.DELETE_MESSAGE_LIST, userInfoRequest, CancleCollectionBean.class);
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                if (cancleCollectionBean == null || !cancleCollectionBean.result) {
                    UIUtils.showToast("删除失败");
                } else {
                    // The local list and the adapter are updated only after the server reports
                    // success, so a failed delete keeps the row. The row is found again by its id,
                    // since a refresh or another long press may have come in meanwhile.
                    int position = -1;
                    // The loop runs to the end without stopping, so if two rows share the id, the
                    // later one is removed.
                    for (int i = 0; i < messageItemBeanList.size(); i++) {
                        if (TextUtils.equals(messageItemBeanList.get(i).id, id)) {
                            position = i;
                        }
                    }
                    if (position != -1) {
                        messageItemBeanList.remove(position);
                        messageListAdapter.deleteItem(position);
                        // Removing the last remaining row swaps in the no-data view, the same as
                        // an empty first page.
                        if (messageItemBeanList.size() == 0) {
                            messageLv.setVisibility(View.GONE);
                            noDataContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取数据和加载更多数据
     */
    public class GetDataList implements Runnable {
        /**
         * Page handed to getDataList; separate from the activity's pageNo field, which getDataList
         * overwrites.
         */
        private int pageNo;
        public GetDataList(int pageNo) {
            this.pageNo = pageNo;
        }

        @Override
        public void run() {
            getDataList(pageNo);
        }
    }

    /**
     * 删除item
     */
    public class DeleteSeletedItem implements Runnable {
        /**
         * Id captured when confirm is pressed, so later changes to clickPositon do not affect this
         * delete.
         */
        private String id;
        public DeleteSeletedItem(String id) {
            this.id = id;
        }

        @Override
        public void run() {
            deleteSeletedItem(id);
        }
    }

    /**
     * 显示长按数据的dialog
     */
    public void showTipDialog(int resId) {
        // resId supplies the message text; the long-press listener passes R.string.delete.
        final Dialog dialog = new Dialog(this, R.style.theme_dialog);
        View view = View.inflate(this, R.layout.dialog_view, null);
        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg_dialog);
        Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle_dialog);
        Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm_dialog);
        tv_msg.setText(UIUtils.getString(resId));
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Reads the row id on the UI thread before handing off, then closes the dialog
                // without waiting for the server.
                ThreadManager.getLongPool().execute(new DeleteSeletedItem(messageItemBeanList.get(clickPositon).id));
                dialog.dismiss();
            }
        });
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        // dialog is declared as Dialog, so for a non-null dialog this test is false and display
        // always goes through VdsAgent.showDialog.
        if (!(dialog instanceof Dialog)) {
            dialog.show();
        } else {
            VdsAgent.showDialog(dialog);
        }
    }
}
