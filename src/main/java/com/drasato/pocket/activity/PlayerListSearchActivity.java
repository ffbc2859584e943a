/*
 * Searches a course play list by keyword, and switches one screen between a search-history panel
 * and a paged result list. A keyword comes from the editor's search action, a hot-word chip or a
 * history row. saveHistoryKeyWord then hides the keyboard, starts a background GetPlayList fetch
 * and puts the word at the front of a JSON history stored under "play_list_history_word". The
 * fetch runs on the long thread pool, and showPlayListResult posts back to the UI thread to
 * replace or append adapter rows. Pull-to-refresh, load-more and the login observer share the
 * fields serarchWord and pageNo; pageNo becomes -1 once a short page arrives.
 */
package com.drasato.pocket.activity;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gensee.player.activity.PlayerActivity;
import com.gensee.vod.activity.VodPlayerActivity;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.drasato.pocket.R;
import com.drasato.pocket.adapter.PlayListHistoryAdapter;
import com.drasato.pocket.adapter.PlayerListAdapter;
import com.drasato.pocket.fragment.MeFragment;
import com.drasato.pocket.manger.PlayManager;
import com.drasato.pocket.manger.ThreadManager;
import com.drasato.pocket.manger.UserLoginManager;
import com.drasato.pocket.model.AppointBean;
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 搜索页
 */

public class PlayerListSearchActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener, UserLoginManager.LoginStatObserver {
    private TextView cancelBtn;
    private FlexboxLayout boxLayout;
    /**
     * Each entry becomes one tappable chip in initBoxLayoutView, in this order, and searches that
     * word when tapped.
     */
    private String[] hotWordList = {"考研英语", "四六级", "英语", "托福", "留学规划", "高中", "SAT", "小学", "口语"};
    private EditText searchEdt;
    private View noDataView, historyRecodeView, historyLL;
    private ImageView deleteImg;
    private InputMethodManager mIMMService;
    private ListView searchHistoryLV;
    PlayListHistoryAdapter playListHistoryAdapter;
    /**
     * Newest keyword first. showHistoryView and saveHistoryKeyWord replace this reference with a
     * freshly parsed list, so the history adapter is updated through refreshHistoryRecode and
     * setData rather than through the list it was built with.
     */
    private LinkedList<String> searchHistoryList = new LinkedList<>();
    private SuperSwipeRefreshLayout pullToRefreshView;
    private ListView playerlistLV;
    private PlayerListAdapter playListAdapter;
    /**
     * Holds only the latest page returned by the server, not the accumulated rows; the adapter
     * keeps what is on screen.
     */
    private List<PlayListItemBean> playList = new ArrayList<>();
    /**
     * pageNo is the last requested 1-based page, or -1 once a page came back with fewer than
     * pageNumber items; pageNumber is the page size sent to the server.
     */
    int pageNo = 1, pageNumber = 10;
    /**
     * Last searched keyword, reused by refresh, load-more and onLogined; while it is null or
     * empty, getSearchData starts no request.
     */
    String serarchWord;
    PlayListRoot playListRoot;
    private LoadingDialog mLoadingDialog;
    /**
     * While false, gaining focus does not reopen the history panel; a search clears it and
     * touching the editor sets it again.
     */
    private boolean showHistory = true;
    /**
     * clickItemPositon and clickPlayListItemBean are kept from itemClickPosition so that onResume
     * and isPlayAppoint can update the same row after this screen comes back to the front.
     */
    private int clickItemPositon;
    private PlayListItemBean clickPlayListItemBean;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_play_list_search);
    }


    @Override
    protected void initializeView() {
        // Paired with deleteObserver in onDestroy; a login calls onLogined, which repeats the last
        // search.
        UserLoginManager.getInstance().addObserver(this);
        mLoadingDialog = new LoadingDialog(this);
        initBoxLayoutView();
        historyLL = findViewById(R.id.ll_history);
        noDataView = findViewById(R.id.no_data_view);
        historyRecodeView = findViewById(R.id.ll_history_recode);
        searchHistoryLV = (ListView) findViewById(R.id.lv_search_history);
        searchHistoryLV.setOnItemClickListener(historyListCilicListener);
        playListHistoryAdapter = new PlayListHistoryAdapter(searchHistoryList);
        searchHistoryLV.setAdapter(playListHistoryAdapter);
        View clearAllHistoryRecode = findViewById(R.id.clear_all_history_recode);
        clearAllHistoryRecode.setOnClickListener(this);
        mIMMService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        cancelBtn = (TextView) findViewById(R.id.activity_search_cancel_btn);
        cancelBtn.setOnClickListener(this);
        searchEdt = (EditText) findViewById(R.id.activity_search_class_edt);
        searchEdt.setHint(R.string.play_list_search);
        searchEdt.addTextChangedListener(myWatcher);
        searchEdt.setOnEditorActionListener(myEditorActionListener);
        searchEdt.setOnFocusChangeListener(this);
        // Returns false so the EditText still handles the touch itself (focus, cursor placement);
        // the history panel is shown only when the finger lifts.
        searchEdt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showHistoryView();
                }
                searchEdt.setCursorVisible(true);
                showHistory = true;
                return false;
            }
        });
        pullToRefreshView = (SuperSwipeRefreshLayout) findViewById(R.id.pull_to_refresh_view);
        pullToRefreshView.setOnPullRefreshListener(refreshListener);
        // The load-more footer starts visible and is hidden by showPlayListResult when a short
        // page arrives.
        pullToRefreshView.setFooterVisibility(View.VISIBLE);
        pullToRefreshView.setOnPushLoadMoreListener(loadMoreListener);
        deleteImg = (ImageView) findViewById(R.id.activity_search_delete_img);
        deleteImg.setOnClickListener(this);
        playerlistLV = (ListView) findViewById(R.id.lv_player_list);
        playListAdapter = new PlayerListAdapter(playList, clickListener, playerlistLV);
        playerlistLV.setAdapter(playListAdapter);
        // The screen opens on the history panel, not on results.
        showHistoryView();
    }


    @Override
    protected void initializeData() {
    }


    /**
     * Hides the result list and the no-data view. The history rows section is shown only when the
     * stored JSON string is non-empty; in that case the string is parsed into searchHistoryList
     * and the first five entries are pushed to the adapter.
     */
    private void showHistoryView() {
        historyLL.setVisibility(View.VISIBLE);
        playerlistLV.setVisibility(View.GONE);
        pullToRefreshView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(UIUtils.getString("play_list_history_word"))) {
            historyRecodeView.setVisibility(View.VISIBLE);
            searchHistoryList = JsonUtil.fromJson(UIUtils.getString("play_list_history_word"), new TypeToken<LinkedList<String>>() {
            }.getType());
            refreshHistoryRecode();
        } else {
            historyRecodeView.setVisibility(View.GONE);
        }
    }

    /**
     * @param serarchWord 保存服务器拉取数据
     */
    public void saveHistoryKeyWord(String serarchWord) {
        // Stored first so that later refresh and load-more calls reuse the same keyword.
        this.serarchWord = serarchWord;
        // setText fires myWatcher, which shows the delete icon for a non-empty word.
        searchEdt.setText(serarchWord);
        mIMMService.hideSoftInputFromWindow(searchEdt.getWindowToken(), 0);
        showHistory = false;
        searchEdt.setCursorVisible(false);
        historyLL.setVisibility(View.GONE);
        // The request goes to a pool thread and returns at once, so the history update below runs
        // while the fetch is still in flight.
        getSearchData(serarchWord, 1);
        // History is re-read from storage before the new word is added. A word already present
        // keeps its place instead of moving to the front. Example: stored ["SAT","托福"]; searching
        // "托福" changes nothing, while searching "口语" stores ["口语","SAT","托福"].
        if (!TextUtils.isEmpty(UIUtils.getString("play_list_history_word"))) {
            searchHistoryList = JsonUtil.fromJson(UIUtils.getString("play_list_history_word"), new TypeToken<LinkedList<String>>() {
            }.getType());
            if (!searchHistoryList.contains(serarchWord)) {
                searchHistoryList.addFirst(serarchWord);
                UIUtils.putString("play_list_history_word", JsonUtil.toJson(searchHistoryList));
            }
        } else {
            // With nothing stored, for example right after the clear button, the word goes into
            // the in-memory list, which that button emptied.
            searchHistoryList.addFirst(serarchWord);
            UIUtils.putString("play_list_history_word", JsonUtil.toJson(searchHistoryList));
        }
    }

    /**
     * A null or empty keyword starts no request and changes no view.
     */
    private void getSearchData(String serarchWord, int pageNo) {
        if (!TextUtils.isEmpty(serarchWord)) {
            ThreadManager.getLongPool().execute(new GetPlayList(serarchWord, pageNo));
        }
    }

    /**
     * 输入框获得焦点时 显示搜索历史
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus does nothing; gaining focus shows history only while showHistory is true.
        if (hasFocus) {
            if (showHistory) {
                showHistoryView();
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.clear_all_history_recode://删除搜索历史
                // Storing null makes the stored string empty to showHistoryView, which then hides
                // the history rows section.
                UIUtils.putString("play_list_history_word", null);
                searchHistoryList.clear();
                showHistoryView();
                break;
            case R.id.activity_search_cancel_btn:
                mIMMService.hideSoftInputFromWindow(searchEdt.getWindowToken(), 0);
                finish();
                break;
            case R.id.activity_search_delete_img:
                // Clearing the text fires myWatcher, which hides this delete icon; the current
                // results stay on screen.
                searchEdt.setText("");
                break;
        }
    }

    /**
     * 登录后搜索一次
     */
    @Override
    public void onLogined() {
        // Repeats the last search from page 1; before any search serarchWord is null and
        // getSearchData ignores it.
        getSearchData(serarchWord, 1);
    }

    @Override
    public void onExited() {

    }

    @Override
    public void onChanged() {

    }


    /**
     * Captures the keyword and page at submission, so the pool thread uses them even if the
     * activity fields change meanwhile.
     */
    public class GetPlayList implements Runnable {
        String keyWord;
        int pageNo;

        public GetPlayList(String keyWord, int pageNo) {
            this.keyWord = keyWord;
            this.pageNo = pageNo;
        }

        @Override
        public void run() {
            getPlayList(keyWord, pageNo);
        }
    }

    /**
     * Runs on a pool thread and makes a blocking GET. pageNo is overwritten with the requested
     * page before the call. The uid parameter is left out when no user id is set. Example: page 2
     * for user "u1" adds "&pageNo=2&pageNumber=10&uid=u1&courseName=" followed by the encoded
     * keyword.
     */
    private void getPlayList(String keyWord, int nowPageNo) {
        pageNo = nowPageNo;
        String uidParam = TextUtils.isEmpty(Constants.USER_ID) ? "" : ("&uid=" + Constants.USER_ID);
        // The keyword, as the user typed it after whitespace removal, is URL-encoded into the query.
        String url = UrlConstants.GET_PLAY_LIST + "&pageNo=" + nowPageNo + "&pageNumber=" + pageNumber + uidParam + "&courseName=" + URLEncoder.encode(keyWord);
        Trace.e("playListURl-------" + url);
        // A null result is treated by showPlayListResult like a non-success status: the no-data
        // view on page 1, no change on later pages.
        playListRoot = HttpsUtil.doGetNotEntryptGetJsonObject(url, PlayListRoot.class);
        showPlayListResult(playListRoot, nowPageNo);
    }

    /**
     * The caller is a pool thread, so all view work is posted to the UI thread. Each call hides
     * the loading dialog, stops both the refresh and load-more spinners and switches from the
     * history panel to the results.
     */
    public void showPlayListResult(final PlayListRoot playListRoot, final int nowPageNo) {
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                LoadingDialogUtils.showDialog(PlayerListSearchActivity.this, mLoadingDialog, false);
                historyLL.setVisibility(View.GONE);
                playerlistLV.setVisibility(View.VISIBLE);
                pullToRefreshView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                pullToRefreshView.setLoadMore(false);
                pullToRefreshView.setRefreshing(false);
                if (playListRoot != null && playListRoot.status == 1) {
                    if (playListRoot.result != null && playListRoot.result.size() > 0) {
                        playList = playListRoot.result;
                        // Page 1 replaces the rows and scrolls back to the top; any other page
                        // appends to the rows already shown.
                        if (nowPageNo == 1) {
                            playListAdapter.setData(playList);
                            scrollToListviewTop(playerlistLV);
                        } else {
                            playListAdapter.loadMoreData(playList);
                        }
                        // Example with pageNumber 10: a page of 7 items hides the footer and sets
                        // pageNo to -1, so later load-more gestures only stop the spinner. A full
                        // page of 10 keeps the footer shown, and if the next page comes back
                        // empty, the rows stay as they are.
                        if (playList.size() < pageNumber) {
                            pullToRefreshView.setFooterVisibility(View.GONE);
                            pageNo = -1;
                        }
                    } else {
                        // An empty or failed later page leaves the existing rows in place; only
                        // page 1 shows the no-data view.
                        if (nowPageNo == 1) {
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (nowPageNo == 1) {
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    public void refreshHistoryRecode() {
        // Only the first five entries, the newest, are shown. Example: seven stored words leave
        // the first five in the adapter; three stored words are all shown.
        if (searchHistoryList != null) {
            ArrayList<String> finalSeaHisList = new ArrayList<>();
            /**
             * 显示5个历史记录
             */
            if (searchHistoryList.size() > 5) {
                for (int i = 0; i < 5; i++) {
                    finalSeaHisList.add(searchHistoryList.get(i));
                }
            } else {
                finalSeaHisList.addAll(searchHistoryList);
            }
            playListHistoryAdapter.setData(finalSeaHisList);
        }
    }

    /**
     * 历史记录点击
     */
    AdapterView.OnItemClickListener historyListCilicListener = new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VdsAgent.onItemClick(this, parent, view, position, id);
            LoadingDialogUtils.showDialog(PlayerListSearchActivity.this, mLoadingDialog, true);
            // The adapter shows the first entries of searchHistoryList in the same order, so the
            // tapped position indexes this list directly.
            saveHistoryKeyWord(searchHistoryList.get(position));
        }
    };

    /**
     * 顶部搜索热词展示
     */
    private void initBoxLayoutView() {
        boxLayout = (FlexboxLayout) findViewById(R.id.head_search_history_hot_boxlayout);
        // Cleared first so that a repeated call does not add a second set of chips.
        boxLayout.removeAllViews();
        for (final String Keyword : hotWordList) {
            TextView textView = new TextView(this);
            // LinearLayout params are used because each chip is wrapped in its own vertical
            // LinearLayout below. Each chip is 28dp tall, with 10dp right and bottom margins as
            // spacing between chips.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, UIUtils.dip2px(28));
            layoutParams.setMargins(0, 0, UIUtils.dip2px(10), UIUtils.dip2px(10));
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(UIUtils.getColor(R.color.color_222222));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setBackground(UIUtils.getResources().getDrawable(R.drawable.search_hot_word_bg_shape));
            textView.setPadding(UIUtils.dip2px(13), 0, UIUtils.dip2px(13), 0);
            textView.setText(Keyword);
            textView.setGravity(Gravity.CENTER);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    LoadingDialogUtils.showDialog(PlayerListSearchActivity.this, mLoadingDialog, true);
                    saveHistoryKeyWord(Keyword);
                }
            });
            // The wrapper, not the TextView, is the direct child added to the FlexboxLayout.
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.addView(textView);
            boxLayout.addView(ll);
        }
    }

    /**
     * 下拉刷新监听器
     */
    SuperSwipeRefreshLayout.OnPullRefreshListener refreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener() {
        @Override
        public void onRefresh() {
            // Refresh always restarts at page 1; getPlayList then sets pageNo back to 1.
            getSearchData(serarchWord, 1);
        }

        @Override
        public void onPullDistance(int distance) {

        }

        @Override
        public void onPullEnable(boolean enable) {

        }
    };
    /**
     * 上拉加载更多监听器
     */
    SuperSwipeRefreshLayout.OnPushLoadMoreListener loadMoreListener = new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Example: with pageNo 2, it becomes 3 and page 3 is requested. The value -1 means the
            // last page was already reached, so only the spinner is stopped. The increment happens
            // before the request, and getPlayList keeps the new value even if that fetch fails.
            if (pageNo != -1) {
                pageNo++;
                getSearchData(serarchWord, pageNo);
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
    //EditText输入事件进行注册
    private TextWatcher myWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The delete icon is visible only while the editor holds at least one character.
            if (s.length() > 0) {
                deleteImg.setVisibility(View.VISIBLE);
            } else {
                deleteImg.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    TextView.OnEditorActionListener myEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action is consumed; returning false for other actions
            // leaves them to the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String regex = "\\s+";//空格
                // Removes all whitespace, not just at the ends: "托福 口语" becomes "托福口语". Input made
                // only of spaces counts as empty and shows a toast instead of searching.
                serarchWord = searchEdt.getText().toString().replaceAll(regex, "");
                if (TextUtils.isEmpty(serarchWord)) {
                    Toast toast = Toast.makeText(PlayerListSearchActivity.this, "请输入关键字", Toast.LENGTH_SHORT);
                    VdsAgent.showToast(toast);
                    return true;
                }
                LoadingDialogUtils.showDialog(PlayerListSearchActivity.this, mLoadingDialog, true);
                saveHistoryKeyWord(serarchWord);
                return true;
            }
            return false;
        }
    };

    PlayerListAdapter.StatusViewClickListener clickListener = new PlayerListAdapter.StatusViewClickListener() {
        @Override
        public void itemClick(final PlayListItemBean playListItemBean, final int clickPos) {
            // With no user id, this opens login instead of acting on the item and resets
            // MeFragment.clickPostion to -1 first.
            if (TextUtils.isEmpty(Constants.USER_ID)) {
                MeFragment.clickPostion = -1;
                IntentTool.startActivityLogin(PlayerListSearchActivity.this);
            } else {
                // The status string comes from the item's times and flags. The three handled
                // values lead to an appointment request, the live player or the playback player;
                // any other value does nothing.
                String statusValue = PlayerStatusUtil.getStatusValue(playListItemBean.liveStartTime, playListItemBean.liveEndTime, playListItemBean.currTime, playListItemBean.courseStatus, playListItemBean.isAppoint, playListItemBean.hasGenseeWareUrl);
                if ("预约".equals(statusValue)) {
                    LoadingDialogUtils.showDialog(PlayerListSearchActivity.this, mLoadingDialog, true);
                    // The callback hides the dialog. On status 1 it shows a success toast and
                    // updates the clicked row on the UI thread; any other status shows the failure
                    // toast.
                    PlayManager.getInstance().getAppiont(playListItemBean, new PlayManager.AppointStatusLinstener() {
                        @Override
                        public void appointStatus(int status) {
                            LoadingDialogUtils.showDialog(PlayerListSearchActivity.this, mLoadingDialog, false);
                            if (status == 1) {
                                UIUtils.showChangeThemeToast(PlayerListSearchActivity.this, R.string.yuyue_success, R.mipmap.infomsg_icon);
                                UIUtils.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        playListAdapter.changStatusData(clickPos);
                                    }
                                });
                            } else {
                                UIUtils.showChangeThemeToast(PlayerListSearchActivity.this, R.string.yuyue_fail, R.mipmap.infomsg_icon);
                            }
                        }
                    });

                } else if ("直播中".equals(statusValue)) {
                    // The live branch passes the live room number and student token, while the
                    // playback branch below passes the video number and video token.
                    PlayerActivity.startPlayActivity(PlayerListSearchActivity.this, playListItemBean.genseeNum, playListItemBean.studentClientToken,
                            playListItemBean.courseId, Constants.NICK_NAME, playListItemBean.courseName, playListItemBean.courseImage, "live-site.example");
                } else if ("看回放".equals(statusValue)) {
                    VodPlayerActivity.startPlayActivity(PlayerListSearchActivity.this, playListItemBean.genseeVideoNum, playListItemBean.genseeVideoToken,
                            playListItemBean.courseId, Constants.NICK_NAME, playListItemBean.courseName, playListItemBean.courseImage, "live-site.example");
                }
            }
        }

        @Override
        public void itemClickPosition(PlayListItemBean playListItemBean, int clickPositon) {
            // Remembered for onResume, which rechecks this one item.
            clickPlayListItemBean = playListItemBean;
            clickItemPositon = clickPositon;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Only with a logged-in user and a remembered item that has a course id. If that item
        // still computes to the appointment status, a pool thread asks the server whether it is
        // now booked.
        if (!TextUtils.isEmpty(Constants.USER_ID)) {
            if (clickPlayListItemBean != null && !TextUtils.isEmpty(clickPlayListItemBean.courseId)) {
                String statusValue = PlayerStatusUtil.getStatusValue(clickPlayListItemBean.liveStartTime, clickPlayListItemBean.liveEndTime, clickPlayListItemBean.currTime, clickPlayListItemBean.courseStatus, clickPlayListItemBean.isAppoint, clickPlayListItemBean.hasGenseeWareUrl);
                if ("预约".equals(statusValue)) {
                    ThreadManager.getLongPool().execute(new IsPlayAppoint());
                }
            }
        }
    }

    public class IsPlayAppoint implements Runnable {

        @Override
        public void run() {
            isPlayAppoint();
        }
    }

    /**
     * Runs on a pool thread. courseIds is added only when the remembered item has a course id. The
     * row is updated on the UI thread only when the status is 1 and the result is the string "1";
     * anything else, including a null response, changes nothing.
     */
    void isPlayAppoint() {
        String url = UrlConstants.ISPLAYAPPOINT + "&userId=" + Constants.USER_ID;
        if (clickPlayListItemBean != null && !TextUtils.isEmpty(clickPlayListItemBean.courseId)) {
            url = url + "&courseIds=" + clickPlayListItemBean.courseId;
        }
        AppointBean isAppoint = HttpsUtil.doGetNotEntryptGetJsonObject(url, AppointBean.class);
        if (isAppoint != null && isAppoint.status == 1) {
            if ("1".equals(isAppoint.result)) {
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        playListAdapter.changStatusData(clickItemPositon);
                    }
                });
            }
        }
    }

    /**
     * smoothScrollToPosition can stop before the top. The handler checks again every 100 ms and
     * scrolls again until the first visible position is 0. The Handler binds to the calling
     * thread's looper, so this runs on the UI thread, as it does when called from
     * showPlayListResult.
     */
    public static void scrollToListviewTop(final AbsListView listView) {
        listView.smoothScrollToPosition(0);
        // 开启一个Handler 不断判断第一个Item是不是一个可见的条目 如果不是继续smoothScrollToPosition(0)
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listView.getFirstVisiblePosition() > 0) {
                    listView.smoothScrollToPosition(0);
                    handler.postDelayed(this, 100);
                }
            }
        }, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches addObserver in initializeView, so login events no longer reach this activity
        // after it is destroyed.
        UserLoginManager.getInstance().deleteObserver(this);
    }
}
