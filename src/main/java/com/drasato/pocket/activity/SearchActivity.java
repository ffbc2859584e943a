/*
 * Runs the search screen, where a keyword can come from a typed search, a tapped hot-word chip or
 * a tapped history entry. Hot words are fetched on a background pool. Their chips go into a header
 * view above a RecyclerView of past searches. The history is kept as a JSON list under the
 * "search_history_word" preference, newest first and capped at 20 on save. Each pick either hands
 * the keyword back to the calling screen (FROMRESULT) or opens SearchResultActivity, and then this
 * screen finishes. A text watcher swaps between the history list and the delete icon as the field
 * fills or empties.
 */
package com.drasato.pocket.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.drasato.pocket.R;
import com.drasato.pocket.adapter.SearchAdapter;
import com.drasato.pocket.manger.ThreadManager;
import com.drasato.pocket.manger.UserInfoManager;
import com.drasato.pocket.model.SearchWordInfo;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.HttpsUtil;
import com.drasato.pocket.utils.JsonUtil;
import com.drasato.pocket.utils.TimeUtils;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private InputMethodManager mIMMService;
    private EditText searchEdt;
    private ImageView deleteImg;
    private String keyword;
    private RecyclerView historyView;
    private TextView hisTitle;
    /**
     * In-memory history, newest first. Most handlers first replace it with a list freshly parsed
     * from the "search_history_word" preference, so the saved JSON decides what it holds.
     */
    private LinkedList<String> historyList = new LinkedList<>();
    private SearchAdapter historyAdapter;
    private View headView;
    /**
     * Read from the launching intent in initView. When true, every pick sets RESULT_OK with a
     * "search_keyword" extra and finishes, instead of starting SearchResultActivity.
     */
    private boolean FROMRESULT;
    /**
     * Holds the hot-word chips. It lives inside headView, so it scrolls with the history list.
     */
    private FlexboxLayout boxLayout;
    private List<SearchWordInfo> hotWordList = new ArrayList<>();
    private TextWatcher myWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any text hides the history list and shows the delete icon. An empty field, including
            // after the delete icon's setText(""), brings the history back.
            if (s.length() > 0) {
                historyView.setVisibility(View.GONE);
                deleteImg.setVisibility(View.VISIBLE);
            } else {
                historyView.setVisibility(View.VISIBLE);
                deleteImg.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    TextView.OnEditorActionListener myEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // 点击键盘的搜索键
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Every run of whitespace is removed, so "  red  shoes " becomes "redshoes". A
                // field of only spaces becomes empty, gets a toast, and the action is still
                // consumed by returning true.
                String regex = "\\s+";
                String serarchWord = searchEdt.getText().toString().replaceAll(regex, "");
                if (TextUtils.isEmpty(serarchWord)) {
                    Toast toast = Toast.makeText(SearchActivity.this, "请输入关键字", Toast.LENGTH_SHORT);
                    VdsAgent.showToast(toast);
                    return true;
                }
                mIMMService.hideSoftInputFromWindow(searchEdt.getWindowToken(), 0);
                searchEdt.setCursorVisible(false);
                // Reloads saved history, then adds the raw field text, spaces included, at the
                // front unless an equal string is already there. A duplicate keeps its old
                // position rather than moving to the front.
                if (!TextUtils.isEmpty(UIUtils.getString("search_history_word"))) {
                    historyList = JsonUtil.fromJson(UIUtils.getString("search_history_word"), new TypeToken<LinkedList<String>>() {
                    }.getType());
                    if (!historyList.contains(searchEdt.getText().toString())) {
                        historyList.addFirst(searchEdt.getText().toString());
                    }
                } else {
                    historyList.addFirst(searchEdt.getText().toString());
                }
                // Caps what is saved at 20. With 21 entries, subList(0, 20) keeps the newest 20
                // and drops the oldest, while the in-memory list still holds 21 until the next
                // reload.
                if (historyList.size() > 20) {
                    UIUtils.putString("search_history_word", JsonUtil.toJson(historyList.subList(0, 20)));
                } else {
                    UIUtils.putString("search_history_word", JsonUtil.toJson(historyList));
                }
                // Passes the whitespace-stripped keyword back. The zero transition called after
                // finish() replaces the exit animation set by the overridden finish(), so the
                // return is instant.
                if (FROMRESULT) {
                    Intent intent = new Intent();
                    intent.putExtra("search_keyword", serarchWord);
                    setResult(Activity.RESULT_OK, intent);
                    if (mIMMService.isActive()) {
                        mIMMService.hideSoftInputFromWindow(searchEdt.getWindowToken(), 0);
                    }
                    finish();
                    // 界面切换无过渡效果
                    overridePendingTransition(0, 0);
                } else {
                    // Opens the results screen and closes this one, so Back from the results does
                    // not come back here.
                    Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                    intent.putExtra("search_keyword", serarchWord);
                    startActivity(intent);
                    SearchActivity.this.finish();
                }
                return true;
            }
            return false;
        }
    };
    private TextView cancelBtn;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_search);
    }

    @Override
    protected void initializeView() {
        initView();
        registerListener();
    }

    @Override
    protected void initializeData() {
        initData();
    }


    /**
     * 初始化View
     */
    private void initView() {
        keyword = getIntent().getStringExtra("search_keyword");
        FROMRESULT = getIntent().getBooleanExtra("FROMRESULT", false);
        mIMMService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        cancelBtn = (TextView) findViewById(R.id.activity_search_cancel_btn);
        searchEdt = (EditText) findViewById(R.id.activity_search_class_edt);

        historyView = (RecyclerView) findViewById(R.id.activity_search_history_rcyview);
        historyView.setLayoutManager(new LinearLayoutManager(this));
        searchEdt.addTextChangedListener(myWatcher);
        searchEdt.setOnEditorActionListener(myEditorActionListener);
        deleteImg = (ImageView) findViewById(R.id.activity_search_delete_img);
        // Inflated once and reused as the header of every wrapper that setHistoryData builds; it
        // carries both the hot-word box and the history title.
        headView = View.inflate(this, R.layout.head_search_history_rcyview, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headView.setLayoutParams(lp);
        boxLayout = (FlexboxLayout) headView.findViewById(R.id.head_search_history_hot_boxlayout);
        hisTitle = (TextView) headView.findViewById(R.id.head_search_history_title);



    }

    /**
     * 注册事件监听
     */
    private void registerListener() {
        cancelBtn.setOnClickListener(this);
        deleteImg.setOnClickListener(this);
    }

    /**
     * 填充视图
     */
    private void initData() {
        // Only starts the hot-word request. The history list is bound by setHistoryData, which
        // runs at the end of that request's success path, so history shows up once the hot words
        // have loaded.
        ThreadManager.getLongPool().execute(new HotWordTask());

    }

    /**
     * 请求热门搜索
     */
    private class HotWordTask implements Runnable {

        @Override
        public void run() {
            // No request is made while the search token is null. The token and timestamp are
            // URL-encoded, and the city id comes from the currently selected city.
            if (Constants.SEARCH_CLASS_TOKEN != null) {
                String param = "?access_token=" + URLEncoder.encode(Constants.SEARCH_CLASS_TOKEN) + "&timestamp=" + URLEncoder.encode(TimeUtils.getCurrentDate()) + "&cityId=" + UserInfoManager.getInstance().getSelectedCityInfo().Id;
                String url = UrlConstants.GET_HOTKEYWORD_BYCITY + param;
                final SearchWordInfo wordInfo = HttpsUtil.doGetNotEntryptGetJsonObject(url, SearchWordInfo.class);
                // Status 1 means success. On a null response or any other status nothing on screen
                // changes. The view work is handed to UIUtils.post instead of being done on the
                // pool thread.
                if (wordInfo != null && wordInfo.Status == 1) {
                    UIUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            // Clears the old list and chips first, so loading again does not
                            // duplicate them.
                            hotWordList.clear();
                            hotWordList.addAll(wordInfo.ResponseData);
                            boxLayout.removeAllViews();
                            for (SearchWordInfo info : hotWordList
                                    ) {
                                TextView textView = new TextView(SearchActivity.this);
                                // Each chip is 28dp tall, with 13dp side padding and a 10dp gap to
                                // its right and below. Each sits in its own vertical LinearLayout,
                                // so these LinearLayout params take effect inside the flexbox.
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, UIUtils.dip2px(28));
                                layoutParams.setMargins(0, 0, UIUtils.dip2px(10), UIUtils.dip2px(10));
                                textView.setLayoutParams(layoutParams);
                                textView.setTextColor(UIUtils.getColor(R.color.color_222222));
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                textView.setBackground(UIUtils.getResources().getDrawable(R.drawable.search_hot_word_bg_shape));
                                textView.setPadding(UIUtils.dip2px(13), 0, UIUtils.dip2px(13), 0);
                                textView.setText(info.Keyword);
                                textView.setGravity(Gravity.CENTER);
                                textView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        VdsAgent.onClick(this, v);
                                        mIMMService.hideSoftInputFromWindow(searchEdt.getWindowToken(), 0);
                                        // Same history update as a typed search, but keyed on the
                                        // hot word: reload, add at the front if new, and save at
                                        // most 20.
                                        if (!TextUtils.isEmpty(UIUtils.getString("search_history_word"))) {
                                            historyList = JsonUtil.fromJson(UIUtils.getString("search_history_word"), new TypeToken<LinkedList<String>>() {
                                            }.getType());
                                            if (!historyList.contains(info.Keyword)) {
                                                historyList.addFirst(info.Keyword);
                                            }
                                        } else {
                                            historyList.addFirst(info.Keyword);
                                        }
                                        if (historyList.size() > 20) {
                                            UIUtils.putString("search_history_word", JsonUtil.toJson(historyList.subList(0, 20)));
                                        } else {
                                            UIUtils.putString("search_history_word", JsonUtil.toJson(historyList));
                                        }
                                        // Same two ways out as a typed search, passing the hot
                                        // word unchanged.
                                        if (FROMRESULT) {
                                            Intent intent = new Intent();
                                            intent.putExtra("search_keyword", info.Keyword);
                                            setResult(Activity.RESULT_OK, intent);
                                            if (mIMMService.isActive()) {
                                                mIMMService.hideSoftInputFromWindow(searchEdt.getWindowToken(), 0);
                                            }
                                            finish();
                                            // 界面切换无过渡效果
                                            overridePendingTransition(0, 0);

                                        } else {
                                            Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                                            intent.putExtra("search_keyword", info.Keyword);
                                            startActivity(intent);
                                            SearchActivity.this.finish();
                                        }

                                    }
                                });
                                LinearLayout ll = new LinearLayout(SearchActivity.this);
                                ll.setOrientation(LinearLayout.VERTICAL);
                                ll.addView(textView);
                                boxLayout.addView(ll);
                            }
                            setHistoryData();
                        }
                    });

                }
            }
        }
    }


    /**
     * 设置历史搜索足记
     */
    private void setHistoryData() {
        // Re-reads saved history when there is any. After the footer clears it, the preference is
        // null and the just-cleared list is used.
        if (!TextUtils.isEmpty(UIUtils.getString("search_history_word"))) {
            historyList = JsonUtil.fromJson(UIUtils.getString("search_history_word"), new TypeToken<LinkedList<String>>() {
            }.getType());
        }
        // The adapter is made only once and later given the new list. The click listener is
        // attached again on every call.
        if (historyAdapter == null) {
            historyAdapter = new SearchAdapter(SearchActivity.this, historyList);
        } else {
            historyAdapter.updata(historyList);
        }
        historyAdapter.setClickListener(new SearchAdapter.OnClickListener() {
            @Override
            public void OnItemClick(int position) {
                // A tapped entry leaves through the same two ways as a typed search and does not
                // change the saved order.
                if (FROMRESULT) {
                    Intent intent = new Intent();
                    intent.putExtra("search_keyword", historyList.get(position));
                    setResult(Activity.RESULT_OK, intent);
                    if (mIMMService.isActive()) {
                        mIMMService.hideSoftInputFromWindow(searchEdt.getWindowToken(), 0);
                    }
                    finish();
                    // 界面切换无过渡效果
                    overridePendingTransition(0, 0);

                } else {
                    Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                    intent.putExtra("search_keyword", historyList.get(position));
                    startActivity(intent);
                    SearchActivity.this.finish();
                }

            }
        });

        // A fresh wrapper is built on every call, so the footer can be added or left off to match
        // whether any history exists.
        HeaderAndFooterWrapper mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(historyAdapter);
        // The title is only ever hidden here, never shown again, so once the list is empty it
        // stays hidden for the rest of this screen.
        if (historyList != null && historyList.isEmpty()) {
            hisTitle.setVisibility(View.GONE);
        }

        mHeaderAndFooterWrapper.addHeaderView(headView);
        if (historyList != null && !historyList.isEmpty()) {
            TextView footView = new TextView(SearchActivity.this);
            footView.setText(UIUtils.getString(R.string.delete_search_history));
            footView.setTextColor(UIUtils.getColor(R.color.color_999999));
            footView.setGravity(Gravity.CENTER);
            footView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dip2px(45));
            footView.setLayoutParams(layoutParams);
            footView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Empties both the preference and the list, then rebuilds; the rebuild leaves
                    // out this footer and hides the title.
                    UIUtils.putString("search_history_word", null);
                    historyList.clear();
                    setHistoryData();
                }

            });
            mHeaderAndFooterWrapper.addFootView(footView);
        }

        historyView.setAdapter(mHeaderAndFooterWrapper);
        mHeaderAndFooterWrapper.notifyDataSetChanged();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.activity_search_cancel_btn:
                mIMMService.hideSoftInputFromWindow(searchEdt.getWindowToken(), 0);
                finish();
                break;
            case R.id.activity_search_delete_img:
                // Emptying the field fires the watcher, which hides this icon and shows the
                // history again.
                searchEdt.setText("");
                break;
        }

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_finish);
    }

}
