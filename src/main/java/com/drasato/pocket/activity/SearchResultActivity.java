/*
 * Shows class search results for a keyword, city, category and set of filters, and lets the user
 * narrow them through a four-tab drop-down menu: sort order, a two-level category list, a
 * two-level district and area list, and a filter panel. Each user change writes fields that getUrl
 * turns into a query string. getData then hands a SearchTask to ThreadManager's long pool, which
 * fetches a SearchResultModel, refills the list and filter data, and hands view updates to
 * UIUtils.post. The filter panel keeps pending picks in the *Cache fields and copies them to the
 * live fields only on Confirm, while Reset and the menu's close callback bring back the last
 * confirmed picks. Paging uses pageIndex, which every new query resets to 1 and each successful
 * page advances.
 */
package com.drasato.pocket.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;
import com.drasato.pocket.R;
import com.drasato.pocket.adapter.SearchLeftAdapter;
import com.drasato.pocket.adapter.SearchResultAdapter;
import com.drasato.pocket.adapter.SearchRightAdapter;
import com.drasato.pocket.adapter.SearchSelectSortAdapter;
import com.drasato.pocket.manger.ThreadManager;
import com.drasato.pocket.manger.UserInfoManager;
import com.drasato.pocket.model.SearchResultModel;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.HttpsUtil;
import com.drasato.pocket.utils.LoadingDialogUtils;
import com.drasato.pocket.utils.TimeUtils;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;
import com.drasato.pocket.view.LoadingDialog;
import com.drasato.pocket.view.SuperSwipeRefreshLayout;
import com.drasato.pocket.widget.DropDownMenu;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These four extra keys are read from the starting intent in initView and again from the
     * intent that SearchActivity returns in onActivityResult.
     */
    public static final String SEARCH_KEYWORD = "search_keyword";
    public static final String SEARCH_CITY_ID = "search_city_id";
    public static final String SEARCH_CATEGORYCODE = "search_categorycode";
    public static final String SEARCH_ATTR = "search_attr";
    /**
     * Request code for opening SearchActivity from the search text; onActivityResult acts only on
     * results that carry this code together with RESULT_OK.
     */
    private static final int SEARCH_INTENT = 101;
    private ImageView backImg;
    private TextView searchTxt;
    private DropDownMenu mDropDownMenu;
    /**
     * Headers and popup views are filled in the same order in initData, so header i goes with
     * popup view i; setTabText calls address the category tab as 1 and the location tab as 2.
     */
    private List<String> headers = new ArrayList<String>();
    private List<View> popupViews = new ArrayList<View>();
    private RecyclerView sortView;
    private String[] sortDatas = new String[]{"智能排序", "最早开课", "最晚开课", "价格最低", "价格最高"};
    /**
     * Maps a row of sortDatas to the order value sent to the server: row 0 sends 0, row 1 sends 3,
     * row 2 sends 4, row 3 sends 1 and row 4 sends 2. For example, tapping the fourth row (价格最低)
     * makes getUrl append &order=1.
     */
    private int[] sorts = new int[]{0, 3, 4, 1, 2};
    private RecyclerView classLeftView;
    private RecyclerView classRightView;
    private RecyclerView addressLeftView;
    private RecyclerView addressRightView;
    private SearchLeftAdapter classLeftAdapter;
    private List<String> classLeftDatas = new ArrayList<>();
    private List<String> classRightDatas = new ArrayList<>();
    private List<String> addressLeftDatas = new ArrayList<>();
    private List<String> addressRightDatas = new ArrayList<>();
    private SearchRightAdapter addressRightAdapter;
    private SearchLeftAdapter addressLeftAdapter;
    private SearchRightAdapter classRightAdapter;
    private SearchSelectSortAdapter sortAdapter;
    private View screenView;
    private TextView startTxt;
    private TextView endTxt;
    private ImageView applyImg;
    private LinearLayout propertyContainer;
    private LoadingDialog mLoadingDialog;
    /**
     * Server entries behind the time, mode and capacity chips. Each list has the same order as
     * timeTxtLists, modeTxtLists and capacityTxtLists, so the close callback can find a chip's
     * TextView by the entry's index.
     */
    private List<SearchResultModel.ClassModel> classTimeList = new ArrayList<>();
    private List<SearchResultModel.ClassModel> classModeList = new ArrayList<>();
    private List<SearchResultModel.ClassModel> capacityList = new ArrayList<>();
    /**
     * Property groups built by SearchTask. Each group is one PropertyFilterModel whose
     * PropertyFilterList holds the group's values and whose selectCode holds the panel's pending
     * pick.
     */
    private SearchResultModel propertyModel = new SearchResultModel();
    /**
     * Confirmed selectCode of each property group, by group index, taken at Confirm or by
     * setProperty. Reset does not touch it, so closing the menu afterwards can bring the confirmed
     * picks back.
     */
    private List<Integer> selectCodes = new ArrayList<>();
    private SearchResultModel addressModel;
    private Button comfirmBtn;
    private Button resetBtn;
    /**
     * Set by Reset and cleared only by Confirm. While it is true, each run of the close callback
     * copies the live filter values back into the caches and repaints the confirmed chips.
     */
    private boolean isReset = false;
    /**
     * Tells SearchTask whether a first-page response should rebuild the filter panel. A new
     * keyword or category sets it to true; sort, location and Confirm set it to false, so the
     * panel and its pending picks stay.
     */
    private boolean refreshScreen = true;
    /**
     * Decides which text the shared date picker fills: true for the start text, false for the end
     * text.
     */
    private boolean isStart;
    /**
     * Pending start and end dates in yyyy-MM-dd form, null until a date is picked; Confirm copies
     * them into date and edate.
     */
    private String startDate;
    private String endDate;
    /**
     * Live query filters read by getUrl: categoryCode comes from the intent or the category tab,
     * attr holds value codes joined by ';', bCode is the business district code and aCode the area
     * code, which is empty when the whole district is chosen.
     */
    private String categoryCode;
    private String attr;
    private String aCode;
    private String bCode;
    private View resultView;
    private SuperSwipeRefreshLayout mRefreshView;
    private RecyclerView resultRecyclerView;
    private View noDataContainer;
    private SearchResultAdapter resultAdapter;
    private List<SearchResultModel.ClassModel> classDatas = new ArrayList<>();
    /**
     * 1-based number of the next page to request. SearchTask's first-page branch runs only while
     * it is 1, and the posted update increments it after each successful response.
     */
    private int pageIndex = 1;
    private int pageSize = 15;
    /**
     * format gives the display form of the date texts; formatDate gives the yyyy-MM-dd form that
     * is sent as date and edate.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
    private SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Becomes false once a response brings no classes, after which load-more only turns off its
     * indicator. Pull-to-refresh sets it back to true, and every response handled by SearchTask
     * starts again from true.
     */
    private boolean hasMore;
    /**
     * Live start date sent to the server, today in yyyy-MM-dd when the activity is created. getUrl
     * falls back to today whenever it is empty, and it leaves edate out when edate is empty.
     */
    private String date = formatDate.format(new Date(System.currentTimeMillis()));
    private String edate;
    /**
     * Live sort value; it is only ever assigned entries of sorts.
     */
    private int order = 0;
    private View classContainer;
    private View addressContainer;
    /**
     * Category tree built by setCategoryData: the first-level entries, each holding its
     * second-level entries in its own CategoryFilterList.
     */
    private SearchResultModel classCategoryModel;
    /**
     * Checked rows of the category left and right lists. Right row 0 is the 全部 row, and right row
     * n > 0 is child n - 1 of the first-level entry.
     */
    private int classFirstCode;
    private int classSecondCode;
    /**
     * Each chip group has a live code that getUrl sends and a Cache code that the chips change.
     * Confirm copies each cache into its live code, and the panel rebuild clears the caches.
     */
    private String classModeCode;
    private String classModeCodeCache;
    /**
     * applyState and hide are sent on every request and are always set together. Both start at 1,
     * and the apply image shows btn_select02 for 1 and btn_select01 for 0.
     */
    private int applyState = 1;
    private String classTimeCode;
    private String classTimeCodeCache;
    private String capacityCode;
    private String capacityCodeCache;
    private int hide = 1;
    private String keyword;
    /**
     * City id from the intent; when it is empty, getUrl uses the id of the city selected in
     * UserInfoManager.
     */
    private String cityiId;
    /**
     * Checked rows of the location left and right lists, where right row 0 is 全部, the same rule
     * the category lists follow.
     */
    private int addressFirstCode;
    /**
     * One FlexboxLayout per property group, in group order; each child is a LinearLayout that
     * wraps one value TextView.
     */
    private List<FlexboxLayout> flexboxLayoutList = new ArrayList<>();
    /**
     * Chip TextViews in the order of their server lists, used by the change methods, the close
     * callback and Reset.
     */
    private List<TextView> timeTxtLists = new ArrayList<>();
    private List<TextView> modeTxtLists = new ArrayList<>();
    private List<TextView> capacityTxtLists = new ArrayList<>();
    private int addressSecondCode;
    /**
     * Pending apply state and hide, flipped by the apply image and copied into the live fields on
     * Confirm.
     */
    private int applyStateCache;
    private String attrCache;
    private int hideCache;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_search_result);
    }

    @Override
    protected void initializeView() {
        initView();
        registListener();
    }

    @Override
    protected void initializeData() {
        initData();
        getData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a SearchActivity result with RESULT_OK starts a new search; any other result leaves
        // the current query and results as they are.
        switch (requestCode) {
            case SEARCH_INTENT:
                if (resultCode == Activity.RESULT_OK) {
                    // A RESULT_OK result must carry an intent, because its extras are read here
                    // without a check.
                    keyword = data.getStringExtra(SEARCH_KEYWORD);
                    categoryCode = data.getStringExtra(SEARCH_CATEGORYCODE);
                    attr = data.getStringExtra(SEARCH_ATTR);
                    cityiId = data.getStringExtra(SEARCH_CITY_ID);
                    searchTxt.setText(keyword);
                    pageIndex = 1;
                    // A new keyword from the search screen clears every filter except category,
                    // attr and city, which come from the returned intent, goes back to the
                    // first sort option and rebuilds the filter panel.
                    order = sorts[0];
                    aCode = null;
                    bCode = null;
                    classTimeCode = null;
                    classModeCode = null;
                    capacityCode = null;
                    refreshScreen = true;
                    // Clearing date makes getUrl send today's date, and clearing edate drops the
                    // end date from the query.
                    date = null;
                    edate = null;
                    applyState = 1;
                    hide = 1;
                    getData();
                }
                break;
        }
    }

    /**
     * Passes true to the loading dialog helper before queuing the task, and SearchTask passes
     * false once its request returns. New queries use this method; the pull and push gestures use
     * getDataNoLoading, since they show their own indicators.
     */
    private void getData() {
        LoadingDialogUtils.showDialog(this, mLoadingDialog, true);
        ThreadManager.getLongPool().execute(new SearchTask());
    }

    /**
     * Same as getData except that it passes false to the loading dialog helper.
     */
    private void getDataNoLoading() {
        LoadingDialogUtils.showDialog(this, mLoadingDialog, false);
        ThreadManager.getLongPool().execute(new SearchTask());
    }

    private void initView() {
        mLoadingDialog = new LoadingDialog(this);
        // The extras land in the live search fields before anything reads them; searchTxt then
        // shows the keyword.
        keyword = getIntent().getStringExtra(SEARCH_KEYWORD);
        categoryCode = getIntent().getStringExtra(SEARCH_CATEGORYCODE);
        attr = getIntent().getStringExtra(SEARCH_ATTR);
        cityiId = getIntent().getStringExtra(SEARCH_CITY_ID);
        mDropDownMenu = (DropDownMenu) findViewById(R.id.activity_search_result_dropdownmenu);
        backImg = (ImageView) findViewById(R.id.activity_search_result_back_img);
        searchTxt = (TextView) findViewById(R.id.activity_search_result_class_txt);
        searchTxt.setText(keyword);
        mDropDownMenu.setCloseMenuListener(new DropDownMenu.CloseMenuListener() {
            @Override
            public void closeMenuView() {
                // The close callback does nothing unless Reset was pressed since the last Confirm.
                // In that case it copies the live values (date, edate, applyState, hide and the
                // three chip codes) back into the pending fields, shows them in the panel and
                // paints the confirmed chips as selected. Reset already painted every chip as
                // unselected, so only the selected chips need painting here.
                if (isReset) {
                    startDate = date;
                    endDate = edate;
                    applyStateCache = applyState;
                    hideCache = hide;
                    if (applyState == 1) {
                        applyImg.setImageResource(R.mipmap.btn_select02);
                    } else {
                        applyImg.setImageResource(R.mipmap.btn_select01);
                    }
                    classTimeCodeCache = classTimeCode;
                    classModeCodeCache = classModeCode;
                    capacityCodeCache = capacityCode;
                    startTxt.setText(date);
                    endTxt.setText(edate);
                    // The saved selectCodes are only restored when the property group count still
                    // matches the one captured at Confirm time or when the panel was last built.
                    if (propertyModel.PropertyFilterList != null && propertyModel.PropertyFilterList.size() == selectCodes.size()) {
                        for (int i = 0; i < propertyModel.PropertyFilterList.size(); i++) {
                            propertyModel.PropertyFilterList.get(i).selectCode = selectCodes.get(i);
                            // Rows are looked up by group index, and this check keeps i inside
                            // flexboxLayoutList.
                            if (i < flexboxLayoutList.size()) {
                                // A selectCode of 0 means no pick, and pick n lives in child n - 1
                                // of the row; for example, selectCode 3 repaints the third chip of
                                // that row.
                                if (selectCodes.get(i) > 0) {
                                    ((TextView) ((LinearLayout) flexboxLayoutList.get(i).getChildAt(selectCodes.get(i) - 1)).getChildAt(0)).setBackground(UIUtils.getResources().getDrawable(R.drawable.search_choose_selected));
                                    ((TextView) ((LinearLayout) flexboxLayoutList.get(i).getChildAt(selectCodes.get(i) - 1)).getChildAt(0)).setTextColor(UIUtils.getResources().getColor(R.color.color_00c498));
                                }
                            }
                        }
                    }

                    // Chips and their server entries share indexes, so matching the live code
                    // against classTimeList finds the TextView to repaint; an empty live code
                    // repaints nothing.
                    for (int i = 0; i < classTimeList.size(); i++) {
                        if (!TextUtils.isEmpty(classTimeCode) && classTimeCode.equals(classTimeList.get(i).Code)) {
                            timeTxtLists.get(i).setBackground(UIUtils.getResources().getDrawable(R.drawable.search_choose_selected));
                            timeTxtLists.get(i).setTextColor(UIUtils.getResources().getColor(R.color.color_00c498));
                        }
                    }
                    for (int i = 0; i < classModeList.size(); i++) {
                        if (!TextUtils.isEmpty(classModeCode) && classModeCode.equals(classModeList.get(i).Code)) {
                            modeTxtLists.get(i).setBackground(UIUtils.getResources().getDrawable(R.drawable.search_choose_selected));
                            modeTxtLists.get(i).setTextColor(UIUtils.getResources().getColor(R.color.color_00c498));
                        }
                    }
                    for (int i = 0; i < capacityList.size(); i++) {
                        if (!TextUtils.isEmpty(capacityCode) && capacityCode.equals(capacityList.get(i).Code)) {
                            capacityTxtLists.get(i).setBackground(UIUtils.getResources().getDrawable(R.drawable.search_choose_selected));
                            capacityTxtLists.get(i).setTextColor(UIUtils.getResources().getColor(R.color.color_00c498));
                        }
                    }
                }
            }
        });
    }

    private void registListener() {
        // Only these two views use this activity's onClick; every other view gets its own
        // listener.
        backImg.setOnClickListener(this);
        searchTxt.setOnClickListener(this);

    }

    private void initData() {
        searchTxt.setText(keyword);
        initHeads();
        initSortView();
        initClassView();
        initAdressView();
        initScreenView();
        // Popup views are added in the header order from initHeads (sort, category, location,
        // filter), the order on which the tab indexes 1 and 2 used in setCategoryData and
        // setAddressData depend.
        popupViews.add(sortView);
        popupViews.add(classContainer);
        popupViews.add(addressContainer);
        popupViews.add(screenView);
        // initResultView must run before setDropDownMenu, which receives resultView as the menu's
        // content view.
        initResultView();

        mDropDownMenu.setDropDownMenu(headers, popupViews, resultView);
    }

    private void initHeads() {
        headers.add("默认排序");
        headers.add("课程分类");
        headers.add("上课地点");
        headers.add("筛选");
    }

    private void initSortView() {
        // Each init method builds its view only once, while the field is still null.
        if (sortView == null) {
            sortView = new RecyclerView(this);
            sortView.setLayoutManager(new LinearLayoutManager(this));
            sortAdapter = new SearchSelectSortAdapter(this, Arrays.asList(sortDatas));
            sortAdapter.setOnClick(new SearchSelectSortAdapter.OnClick() {
                @Override
                public void OnItemClick(int position) {
                    // A new sort returns to page 1 but keeps every filter. Setting refreshScreen
                    // to false keeps the filter panel and its pending picks.
                    sortAdapter.setCheckItem(position);
                    mDropDownMenu.setTabText(sortDatas[position]);
                    mDropDownMenu.closeMenu();
                    pageIndex = 1;
                    order = sorts[position];
                    refreshScreen = false;
                    getData();
                }
            });
            sortView.setAdapter(sortAdapter);
        }
    }

    private void initClassView() {
        if (classContainer == null) {
            classContainer = View.inflate(this, R.layout.view_search_select, null);
            classLeftView = (RecyclerView) classContainer.findViewById(R.id.view_search_select_left);
            classRightView = (RecyclerView) classContainer.findViewById(R.id.view_search_select_right);

            classLeftView.setLayoutManager(new LinearLayoutManager(this));
            classRightView.setLayoutManager(new LinearLayoutManager(this));

            classLeftAdapter = new SearchLeftAdapter(new ArrayList<String>());
            classLeftAdapter.setClickListener(new SearchLeftAdapter.OnClickListener() {
                @Override
                public void OnItemClick(int position) {
                    // Tapping a first-level row only refills the right list with 全部 plus that
                    // entry's children and checks row 0; no request is sent until a right row is
                    // picked. This handler relies on classCategoryModel having been built by
                    // setCategoryData.
                    classLeftAdapter.setCheckItem(position);
                    classFirstCode = position;
                    classRightDatas.clear();
                    classRightDatas.add("全部");
                    if (classCategoryModel.CategoryFilterList.get(classFirstCode).CategoryFilterList != null) {
                        for (SearchResultModel.CategoryFilterModel categoryFilterModel : classCategoryModel.CategoryFilterList.get(classFirstCode).CategoryFilterList) {
                            classRightDatas.add(categoryFilterModel.SecondName);
                        }
                    }
                    classRightAdapter.Updata(classRightDatas);
                    classSecondCode = 0;
                    classRightAdapter.setCheckItem(classSecondCode);
                }
            });
            classLeftView.setAdapter(classLeftAdapter);

            classRightAdapter = new SearchRightAdapter(new ArrayList<String>());
            classRightAdapter.setClickListener(new SearchRightAdapter.OnClickListener() {
                @Override
                public void OnItemClick(int position) {
                    // Row 0 selects the whole first-level category by its FirstCode, and row n
                    // selects child n - 1 by its SecondCode. For example, with children [A, B],
                    // tapping row 2 sets categoryCode to B's SecondCode and shows B's name on the
                    // tab.
                    classSecondCode = position;
                    classRightAdapter.setCheckItem(classSecondCode);
                    if (classCategoryModel != null && classCategoryModel.CategoryFilterList != null) {
                        if (position == 0) {
                            mDropDownMenu.setTabText(classCategoryModel.CategoryFilterList.get(classFirstCode).FirstName);
                            categoryCode = classCategoryModel.CategoryFilterList.get(classFirstCode).FirstCode;
                        } else {
                            mDropDownMenu.setTabText(classCategoryModel.CategoryFilterList.get(classFirstCode).CategoryFilterList.get(classSecondCode - 1).SecondName);
                            categoryCode = classCategoryModel.CategoryFilterList.get(classFirstCode).CategoryFilterList.get(classSecondCode - 1).SecondCode;
                        }
                    }
                    // A new category drops the location and property filters (aCode, bCode, attr)
                    // and rebuilds the filter panel, but keeps the dates, the apply state and the
                    // chip codes. The row indexes go to 0, and setCategoryData sets them again
                    // from categoryCode when the response arrives.
                    pageIndex = 1;
                    mDropDownMenu.closeMenu();
                    classFirstCode = 0;
                    classSecondCode = 0;
                    addressFirstCode = 0;
                    addressSecondCode = 0;
                    aCode = null;
                    bCode = null;
                    attr = null;
                    refreshScreen = true;
                    getData();
                }
            });
            classRightView.setAdapter(classRightAdapter);
        }
    }

    private void initAdressView() {
        if (addressContainer == null) {
            addressContainer = View.inflate(this, R.layout.view_search_select, null);
            addressLeftView = (RecyclerView) addressContainer.findViewById(R.id.view_search_select_left);
            addressRightView = (RecyclerView) addressContainer.findViewById(R.id.view_search_select_right);

            addressLeftView.setLayoutManager(new LinearLayoutManager(this));
            addressRightView.setLayoutManager(new LinearLayoutManager(this));

            addressLeftAdapter = new SearchLeftAdapter(new ArrayList<String>());
            addressLeftAdapter.setClickListener(new SearchLeftAdapter.OnClickListener() {
                @Override
                public void OnItemClick(int position) {
                    // Like the category left list, tapping here only refills the right list from
                    // addressModel and checks 全部; no request is sent.
                    addressLeftAdapter.setCheckItem(position);
                    addressFirstCode = position;
                    addressRightDatas.clear();
                    addressRightDatas.add("全部");
                    if (addressModel.BusinessDistrictFilterList.get(addressFirstCode).AreaFilterList != null) {
                        for (SearchResultModel.AreaFilterModel areaFilterModel : addressModel.BusinessDistrictFilterList.get(addressFirstCode).AreaFilterList) {
                            addressRightDatas.add(areaFilterModel.Name);
                        }
                    }
                    addressRightAdapter.Updata(addressRightDatas);
                    addressSecondCode = 0;
                    addressRightAdapter.setCheckItem(addressSecondCode);

                }
            });
            addressLeftView.setAdapter(addressLeftAdapter);

            addressRightAdapter = new SearchRightAdapter(new ArrayList<String>());
            addressRightAdapter.setClickListener(new SearchRightAdapter.OnClickListener() {
                @Override
                public void OnItemClick(int position) {
                    addressSecondCode = position;
                    addressRightAdapter.setCheckItem(addressSecondCode);

                    // The tab always shows the district name, even when an area is picked. bCode
                    // is the district's code; aCode is empty for row 0, so getUrl sends only
                    // bCode, or it is the code of area n - 1 for row n.
                    mDropDownMenu.setTabText(addressModel.BusinessDistrictFilterList.get(addressFirstCode).Name);
                    bCode = addressModel.BusinessDistrictFilterList.get(addressFirstCode).Code;
                    if (position == 0) {
                        aCode = "";
                    } else {
                        aCode = addressModel.BusinessDistrictFilterList.get(addressFirstCode).AreaFilterList.get(addressSecondCode - 1).Code;
                    }

                    // A location change keeps the category, attr and the filter panel, and
                    // refreshScreen false stops the panel from being rebuilt. The row indexes
                    // reset to 0, and setAddressData finds them again from bCode and aCode.
                    pageIndex = 1;
                    mDropDownMenu.closeMenu();
                    classFirstCode = 0;
                    classSecondCode = 0;
                    addressFirstCode = 0;
                    addressSecondCode = 0;
                    refreshScreen = false;
                    getData();
                }
            });
            addressRightView.setAdapter(addressRightAdapter);
        }
    }

    private void initScreenView() {
        if (screenView == null) {
            screenView = View.inflate(this, R.layout.view_search_shaixuan, null);
            startTxt = (TextView) screenView.findViewById(R.id.view_search_shaixuan_start_time);
            endTxt = (TextView) screenView.findViewById(R.id.view_search_shaixuan_end_time);
            applyImg = (ImageView) screenView.findViewById(R.id.view_search_shaixuan_apply_img);
            comfirmBtn = (Button) screenView.findViewById(R.id.view_search_shaixuan_confirm_btn);
            resetBtn = (Button) screenView.findViewById(R.id.view_search_shaixuan_reset_btn);
            propertyContainer = (LinearLayout) screenView.findViewById(R.id.view_search_shaixuan_property_container);
            // The pending apply state and hide start from the live values.
            applyStateCache = applyState;
            hideCache = hide;

            Calendar ca = Calendar.getInstance();
            int mYear = ca.get(Calendar.YEAR);
            int mMonth = ca.get(Calendar.MONTH);
            int mDay = ca.get(Calendar.DAY_OF_MONTH);

            // The start text shows today in display form, but startDate stays null until a date is
            // picked; Confirm then falls back to today in either case.
            startTxt.setText(format.format(ca.getTime()));
            Context dateContext = this;
            // When isBrokenSamsungDevice is true, the picker is built on a wrapper with the Holo
            // light dialog theme instead of on the activity itself.
            if (isBrokenSamsungDevice())
                dateContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);

            // One picker serves both date texts, and isStart, set by whichever text was tapped,
            // decides where the chosen day goes. The picker's month is 0-based like Calendar's, so
            // it passes straight into calendar.set. Each pick sets a display text and a yyyy-MM-dd
            // pending value; the live date and edate change only on Confirm.
            final DatePickerDialog datePickerDialog = new DatePickerDialog(dateContext, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month, dayOfMonth);
                    if (isStart) {
                        startTxt.setText(format.format(calendar.getTime()));
                        startDate = formatDate.format(calendar.getTime());
                    } else {
                        endTxt.setText(format.format(calendar.getTime()));
                        endDate = formatDate.format(calendar.getTime());
                    }
                }
            }, mYear, mMonth, mDay);

            startTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isStart = true;
                    datePickerDialog.show();
                }
            });
            endTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isStart = false;
                    datePickerDialog.show();
                }
            });
            applyImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the pending apply state and hide together between 1 and 0 and shows
                    // the matching image.
                    if (applyStateCache == 0) {
                        applyStateCache = 1;
                        hideCache = 1;
                        applyImg.setImageResource(R.mipmap.btn_select02);
                    } else {
                        applyStateCache = 0;
                        hideCache = 0;
                        applyImg.setImageResource(R.mipmap.btn_select01);
                    }
                }
            });
            resetBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset only clears the pending values and paints every chip as unselected;
                    // the live filters and the results stay until Confirm. isReset lets the close
                    // callback bring back the confirmed picks if the menu closes without Confirm.
                    isReset = true;
                    for (FlexboxLayout flexboxLayout : flexboxLayoutList) {
                        for (int i = 0; i < flexboxLayout.getChildCount(); i++) {
                            ((TextView) ((LinearLayout) flexboxLayout.getChildAt(i)).getChildAt(0)).setBackground(UIUtils.getResources().getDrawable(R.drawable.search_choose_time));
                            ((TextView) ((LinearLayout) flexboxLayout.getChildAt(i)).getChildAt(0)).setTextColor(UIUtils.getResources().getColor(R.color.color_222222));
                        }
                    }
                    for (TextView textView : timeTxtLists) {
                        textView.setBackground(UIUtils.getResources().getDrawable(R.drawable.search_choose_time));
                        textView.setTextColor(UIUtils.getResources().getColor(R.color.color_222222));
                    }
                    for (TextView textView : modeTxtLists) {
                        textView.setBackground(UIUtils.getResources().getDrawable(R.drawable.search_choose_time));
                        textView.setTextColor(UIUtils.getResources().getColor(R.color.color_222222));
                    }
                    for (TextView textView : capacityTxtLists) {
                        textView.setBackground(UIUtils.getResources().getDrawable(R.drawable.search_choose_time));
                        textView.setTextColor(UIUtils.getResources().getColor(R.color.color_222222));
                    }
                    startDate = null;
                    endDate = null;
                    applyStateCache = 1;
                    hideCache = 1;
                    applyImg.setImageResource(R.mipmap.btn_select02);
                    classTimeCodeCache = null;
                    classModeCodeCache = null;
                    capacityCodeCache = null;

                    // ca is the Calendar taken when the panel was built, so the start text returns
                    // to that day.
                    startTxt.setText(format.format(ca.getTime()));
                    endTxt.setText("");

                    // Group selectCodes drop to 0, while selectCodes keeps the confirmed picks for
                    // the close callback.
                    if (propertyModel.PropertyFilterList != null) {
                        for (SearchResultModel.PropertyFilterModel propertyFilterModel : propertyModel.PropertyFilterList) {
                            propertyFilterModel.selectCode = 0;
                        }
                    }

                }
            });
            comfirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm makes the pending values live and starts a new first-page search
                    // without rebuilding the panel.
                    isReset = false;
                    // With no picked start date, date becomes today in yyyy-MM-dd; with no picked
                    // end date, edate is empty and getUrl leaves it out.
                    date = TextUtils.isEmpty(startDate) ? formatDate.format(new Date(System.currentTimeMillis())) : startDate;
                    edate = TextUtils.isEmpty(endDate) ? "" : endDate;
                    applyState = applyStateCache;
                    hide = hideCache;
                    classTimeCode = classTimeCodeCache;
                    classModeCode = classModeCodeCache;
                    capacityCode = capacityCodeCache;
                    pageIndex = 1;
                    classFirstCode = 0;
                    classSecondCode = 0;
                    addressFirstCode = 0;
                    addressSecondCode = 0;
                    // attr is rebuilt from the property picks alone, replacing any attr from the
                    // intent, and joins each picked value's ValueCode with ';'. For example, picks
                    // 2, 0 and 1 in three groups give the second value code of group 0, then ';',
                    // then the first value code of group 2. With no picks attr stays empty and is
                    // dropped from the query. selectCodes is refilled in group order in the same
                    // loop.
                    attr = "";
                    if (propertyModel.PropertyFilterList != null) {
                        selectCodes.clear();
                        for (SearchResultModel.PropertyFilterModel propertyFilterModel : propertyModel.PropertyFilterList) {
                            selectCodes.add(propertyFilterModel.selectCode);
                            if (propertyFilterModel.selectCode > 0) {
                                if (propertyFilterModel.PropertyFilterList.size() >= (propertyFilterModel.selectCode - 1)) {
                                    attr = attr + (!TextUtils.isEmpty(attr) ? (";" + propertyFilterModel.PropertyFilterList.get(propertyFilterModel.selectCode - 1).ValueCode) : propertyFilterModel.PropertyFilterList.get(propertyFilterModel.selectCode - 1).ValueCode);
                                }
                            }

                        }
                    }
                    // refreshScreen false keeps the panel showing the picks just confirmed.
                    refreshScreen = false;
                    getData();

                    // isReset was cleared above, so the close callback, if it runs, skips its
                    // restore.
                    mDropDownMenu.closeMenu();
                }
            });
        }
    }

    private void initResultView() {
        if (resultView == null) {
            resultView = getLayoutInflater().inflate(R.layout.view_search_result, null);
            noDataContainer = resultView.findViewById(R.id.view_serch_result_no_data_container);
            mRefreshView = (SuperSwipeRefreshLayout) resultView.findViewById(R.id.view_serch_result_refresh_layout);
            resultRecyclerView = (RecyclerView) resultView.findViewById(R.id.view_serch_result_rcyview);

            resultRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The result adapter is built on classDatas, the same list that SearchTask fills.
            classDatas.clear();
            resultAdapter = new SearchResultAdapter(this, classDatas);

            mRefreshView.setTargetScrollWithLayout(true);
            mRefreshView.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh asks again for page 1 with hasMore set back to true, without
                    // the loading dialog.
                    pageIndex = 1;
                    hasMore = true;
                    getDataNoLoading();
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
                    // Load-more requests pageIndex, which already points past the last loaded
                    // page. After an empty page hasMore is false, so the indicator is turned off
                    // instead of sending a request.
                    if (hasMore) {
                        getDataNoLoading();
                    } else {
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
            resultRecyclerView.setAdapter(resultAdapter);
        }
    }

    private static boolean isBrokenSamsungDevice() {
        // True only when Build.MANUFACTURER equals the checked string, ignoring case, and the API
        // level is from LOLLIPOP through LOLLIPOP_MR1.
        return (Build.MANUFACTURER.equalsIgnoreCase("samsung")
                && isBetweenAndroidVersions(
                Build.VERSION_CODES.LOLLIPOP,
                Build.VERSION_CODES.LOLLIPOP_MR1));
    }

    private static boolean isBetweenAndroidVersions(int min, int max) {
        // Both bounds are inclusive.
        return Build.VERSION.SDK_INT >= min && Build.VERSION.SDK_INT <= max;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drop-down menu first and leaves the screen only when no menu is
        // showing.
        if (mDropDownMenu.isShowing()) {
            mDropDownMenu.closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_search_result_back_img:
                finish();
                break;
            case R.id.activity_search_result_class_txt:
                // Opens SearchActivity with the current keyword, if there is one, and FROMRESULT
                // set to true; onActivityResult handles the answer under SEARCH_INTENT.
                Intent intent = new Intent(this, SearchActivity.class);
                if (!TextUtils.isEmpty(keyword)) {
                    intent.putExtra("KEYWORD", keyword);
                }
                intent.putExtra("FROMRESULT", true);
                startActivityForResult(intent, SEARCH_INTENT);
                break;
        }
    }

    /**
     * Sends one request for the current pageIndex. run does the data work, and view changes go
     * through UIUtils.post; the posted code reads pageIndex, hasMore and the filter lists that run
     * has just filled.
     */
    private class SearchTask implements Runnable {
        @Override
        public void run() {
            // Without a search token, nothing is requested and no view changes.
            if (Constants.SEARCH_CLASS_TOKEN != null) {
                SearchResultModel resultModel = HttpsUtil.doGetNotEntryptGetJsonObject(getUrl(), SearchResultModel.class);
                // The loading dialog helper gets false as soon as the request returns, whatever
                // the result.
                LoadingDialogUtils.showDialog(SearchResultActivity.this, mLoadingDialog, false);
                // hasMore starts true for every response and turns false only when the page brings
                // no classes.
                hasMore = true;
                if (resultModel != null && resultModel.Status == 1) {
                    // The first page replaces the list and rebuilds the category and location
                    // data; later pages only append.
                    if (pageIndex == 1) {
                        classDatas.clear();
                        if (resultModel.ResponseData.ClassList != null && !resultModel.ResponseData.ClassList.isEmpty()) {
                            classDatas.addAll(resultModel.ResponseData.ClassList);
                        } else {
                            // An empty first page also makes the posted update show the no-data
                            // view in place of the list.
                            hasMore = false;
                        }

                        // Both run on every first page, even when refreshScreen is false, so the
                        // tab texts and checked rows follow the live codes.
                        setCategoryData(resultModel);
                        setAddressData(resultModel);
                        if (refreshScreen) {

                            // A panel rebuild drops the pending dates and chip codes, and the
                            // apply state and hide caches are set back to the live values.
                            startDate = null;
                            endDate = null;
                            applyStateCache = applyState;
                            hideCache = hide;
                            classTimeCodeCache = null;
                            classModeCodeCache = null;
                            capacityCodeCache = null;
                            attrCache = null;
                            propertyModel = new SearchResultModel();
                            propertyModel.PropertyFilterList = new ArrayList<>();
                            // group the flat property values under one entry per property code
                            List<String> PropertyCodes = new ArrayList<>();
                            if (resultModel.ResponseData.PropertyFilterList != null) {
                                for (SearchResultModel.PropertyFilterModel filterModel : resultModel.ResponseData.PropertyFilterList) {
                                    // The first value seen for a property code becomes that
                                    // group's head and also its first member. For example, values
                                    // (P1, a), (P1, b), (P2, c) give group P1 with members [a, b]
                                    // and group P2 with [c], where P1's head is value a itself.
                                    if (!PropertyCodes.contains(filterModel.PropertyCode)) {
                                        PropertyCodes.add(filterModel.PropertyCode);
                                        propertyModel.PropertyFilterList.add(filterModel);
                                    }
                                    // PropertyCodes and the group list grow together, so index i
                                    // names the same group in both; sorting waits until after the
                                    // loop so the two stay aligned.
                                    for (int i = 0; i < PropertyCodes.size(); i++) {
                                        if (filterModel.PropertyCode.equals(PropertyCodes.get(i))) {
                                            if (propertyModel.PropertyFilterList.get(i).PropertyFilterList == null) {
                                                propertyModel.PropertyFilterList.get(i).PropertyFilterList = new ArrayList<>();
                                            }
                                            propertyModel.PropertyFilterList.get(i).PropertyFilterList.add(filterModel);
                                        }
                                    }
                                }
                                // Groups are sorted by PropertySortIndex, then each group's values
                                // by ValueSortIndex, both ascending. Collections.sort is stable,
                                // so equal indexes keep the server's order.
                                Comparator<SearchResultModel.PropertyFilterModel> comparatorPro = new ComparatorPro();
                                Collections.sort(propertyModel.PropertyFilterList, comparatorPro);
                                Comparator<SearchResultModel.PropertyFilterModel> comparator = new ComparatorUtil();
                                for (int i = 0; i < propertyModel.PropertyFilterList.size(); i++) {
                                    if (propertyModel.PropertyFilterList.get(i).PropertyFilterList != null) {
                                        Collections.sort(propertyModel.PropertyFilterList.get(i).PropertyFilterList, comparator);
                                    }
                                }
                            }
                        }
                    } else {
                        if (resultModel.ResponseData.ClassList != null && !resultModel.ResponseData.ClassList.isEmpty()) {
                            classDatas.addAll(resultModel.ResponseData.ClassList);
                        } else {
                            hasMore = false;
                        }
                    }

                    UIUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            // Each update first shows the list and turns off both indicators; on
                            // page 1 it then swaps in the no-data view when hasMore is false.
                            noDataContainer.setVisibility(View.GONE);
                            mRefreshView.setLoadMore(false);
                            mRefreshView.setRefreshing(false);
                            mRefreshView.setVisibility(View.VISIBLE);
                            resultRecyclerView.setVisibility(View.VISIBLE);
                            if (pageIndex == 1) {
                                if (!hasMore) {
                                    noDataContainer.setVisibility(View.VISIBLE);
                                    mRefreshView.setVisibility(View.GONE);
                                }
                                // The tab lists are refilled and the rows that setCategoryData and
                                // setAddressData found are checked.
                                resultAdapter.Updata(classDatas);
                                classLeftAdapter.Updata(classLeftDatas);
                                classRightAdapter.Updata(classRightDatas);
                                classLeftAdapter.setCheckItem(classFirstCode);
                                classRightAdapter.setCheckItem(classSecondCode);

                                addressLeftAdapter.Updata(addressLeftDatas);
                                addressLeftAdapter.setCheckItem(addressFirstCode);
                                addressRightAdapter.Updata(addressRightDatas);
                                addressRightAdapter.setCheckItem(addressSecondCode);

                                if (refreshScreen) {
                                    // The panel is emptied, then sections are added in this order:
                                    // property groups, class time, class mode, capacity. applyImg
                                    // shows the live apply state.
                                    propertyContainer.removeAllViews();
                                    if (applyState == 0) {
                                        applyImg.setImageResource(R.mipmap.btn_select01);
                                    } else {
                                        applyImg.setImageResource(R.mipmap.btn_select02);
                                    }
                                    setProperty();
                                    setClassTime(resultModel);
                                    setClassMode(resultModel);
                                    setClassCapacity(resultModel);
                                }
                            } else {
                                // Later pages hand only the new page's classes to the adapter,
                                // since run already appended them to classDatas.
                                resultAdapter.LoadMoreData(resultModel.ResponseData.ClassList);
                            }
                            // pageIndex advances only here, after a successful response, so a
                            // failed load-more asks for the same page next time.
                            pageIndex++;
                        }
                    });

                } else {
                    // A failed request or a status other than 1 leaves the list as it is, but the
                    // pull and push indicators are still stopped.
                    UIUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshView.setLoadMore(false);
                            mRefreshView.setRefreshing(false);
                        }
                    });
                }

            }
        }
    }

    /**
     * Builds one titled chip row per property group inside propertyContainer and records each row
     * and its group's pick. With no groups it does nothing, so flexboxLayoutList and selectCodes
     * keep their earlier contents.
     */
    private void setProperty() {
        if (propertyModel.PropertyFilterList != null && propertyModel.PropertyFilterList.size() > 0) {
            flexboxLayoutList.clear();
            selectCodes.clear();
            for (int i = 0; i < propertyModel.PropertyFilterList.size(); i++) {
                TextView txtTitle = new TextView(SearchResultActivity.this);
                txtTitle.setText(propertyModel.PropertyFilterList.get(i).PropertyName);
                txtTitle.setPadding(0, UIUtils.dip2px(25), 0, UIUtils.dip2px(10));
                txtTitle.setTextColor(UIUtils.getColor(R.color.color_222222));
                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                FlexboxLayout boxLayout = new FlexboxLayout(SearchResultActivity.this);
                boxLayout.setAlignItems(AlignItems.FLEX_START);
                boxLayout.setFlexDirection(FlexDirection.ROW);
                boxLayout.setFlexWrap(FlexWrap.WRAP);
                boxLayout.setJustifyContent(JustifyContent.FLEX_START);
                // Each chip is a TextView wrapped in a vertical LinearLayout. Every routine that
                // repaints property chips reaches the TextView as child 0 of the row's child, so
                // this wrapping must stay.
                for (int j = 0; j < propertyModel.PropertyFilterList.get(i).PropertyFilterList.size(); j++) {
                    TextView textView = new TextView(SearchResultActivity.this);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UIUtils.dip2px(36));
                    layoutParams.setMargins(0, 0, UIUtils.dip2px(7), UIUtils.dip2px(7));
                    textView.setLayoutParams(layoutParams);
                    textView.setTextColor(UIUtils.getColor(R.color.color_222222));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    textView.setBackground(UIUtils.getResources().getDrawable(R.drawable.search_choose_time));
                    textView.setText(propertyModel.PropertyFilterList.get(i).PropertyFilterList.get(j).ValueName);
                    textView.setMaxLines(1);
                    textView.setPadding(UIUtils.dip2px(10), 0, UIUtils.dip2px(10), 0);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    // 情空和恢复所有tv的状态, 因为是单选

                    final int finalj = j;
                    final String finalCode = propertyModel.PropertyFilterList.get(i).PropertyFilterList.get(j).ValueCode;
                    final int finalI = i;
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // selectCode is the 1-based index of the chosen value, 0 when none is chosen
                            propertyModel.PropertyFilterList.get(finalI).selectCode = propertyModel.PropertyFilterList.get(finalI).selectCode == (finalj + 1) ? 0 : (finalj + 1);
                            // Tapping the picked chip clears the group's selectCode to 0, and
                            // tapping any other chip picks it; for example, with selectCode 2,
                            // tapping the second chip gives 0 and tapping the first gives 1. The
                            // loop then paints only the chip at selectCode - 1 as selected. Only
                            // the pending pick changes here; Confirm turns it into attr.
                            for (int k = 0; k < boxLayout.getChildCount(); k++) {
                                if (propertyModel.PropertyFilterList.get(finalI).selectCode > 0 && k == (propertyModel.PropertyFilterList.get(finalI).selectCode - 1)) {
                                    ((TextView) ((LinearLayout) boxLayout.getChildAt(k)).getChildAt(0)).setBackground(UIUtils.getResources().getDrawable(R.drawable.search_choose_selected));
                                    ((TextView) ((LinearLayout) boxLayout.getChildAt(k)).getChildAt(0)).setTextColor(UIUtils.getResources().getColor(R.color.color_00c498));
                                } else {
                                    ((TextView) ((LinearLayout) boxLayout.getChildAt(k)).getChildAt(0)).setBackground(UIUtils.getResources().getDrawable(R.drawable.search_choose_time));
                                    ((TextView) ((LinearLayout) boxLayout.getChildAt(k)).getChildAt(0)).setTextColor(UIUtils.getResources().getColor(R.color.color_222222));
                                }
                            }
                        }
                    });

                    LinearLayout ll = new LinearLayout(SearchResultActivity.this);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ll.addView(textView);
                    boxLayout.addView(ll);
                    // A chip starts selected when the group already picks it, or else when its
                    // ValueCode is one of the ';'-separated codes in attr. The second case also
                    // sets the group's selectCode, so an attr from the intent or from a Confirm
                    // shows up as picks.
                    if (propertyModel.PropertyFilterList.get(finalI).selectCode == (j + 1)) {
                        ((TextView) ((LinearLayout) boxLayout.getChildAt(j)).getChildAt(0)).setBackground(UIUtils.getResources().getDrawable(R.drawable.search_choose_selected));
                        ((TextView) ((LinearLayout) boxLayout.getChildAt(j)).getChildAt(0)).setTextColor(UIUtils.getResources().getColor(R.color.color_00c498));
                    } else {
                        if (!TextUtils.isEmpty(attr) && attr.split(";").length > 0 && Arrays.asList(attr.split(";")).contains(finalCode)) {
                            propertyModel.PropertyFilterList.get(finalI).selectCode = (j + 1);
                            ((TextView) ((LinearLayout) boxLayout.getChildAt(j)).getChildAt(0)).setBackground(UIUtils.getResources().getDrawable(R.drawable.search_choose_selected));
                            ((TextView) ((LinearLayout) boxLayout.getChildAt(j)).getChildAt(0)).setTextColor(UIUtils.getResources().getColor(R.color.color_00c498));
                        }
                    }
                }
                propertyContainer.addView(txtTitle);
                propertyContainer.addView(boxLayout);
                // The row order here matches the group order, which the close listener relies on
                // when it restores selectCodes by index. The new groups' confirmed picks (those
                // recovered from attr) replace the saved ones of the old groups.
                flexboxLayoutList.add(boxLayout);
                selectCodes.add(propertyModel.PropertyFilterList.get(i).selectCode);
            }
        }
    }

    /**
     * Adds the class time section when the response has entries and marks the chip whose Code
     * equals the live classTimeCode. The cache is cleared first so that changeTime takes its
     * select branch for that chip instead of its clear branch. With no entries the section is left
     * out, and classTimeList and timeTxtLists keep their earlier contents.
     */
    private void setClassTime(SearchResultModel resultModel) {
        classTimeCodeCache = null;
        if (resultModel.ResponseData.ClassTimeFilterList != null && resultModel.ResponseData.ClassTimeFilterList.size() > 0) {
            classTimeList.clear();
            classTimeList.addAll(resultModel.ResponseData.ClassTimeFilterList);
            TextView txtTitle = new TextView(SearchResultActivity.this);
            txtTitle.setText("上课时段");
            txtTitle.setPadding(0, UIUtils.dip2px(25), 0, UIUtils.dip2px(10));
            txtTitle.setTextColor(UIUtils.getColor(R.color.color_222222));
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            FlexboxLayout boxLayout = new FlexboxLayout(SearchResultActivity.this);
            boxLayout.setAlignItems(AlignItems.FLEX_START);
            boxLayout.setFlexDirection(FlexDirection.ROW);
            boxLayout.setFlexWrap(FlexWrap.WRAP);
            boxLayout.setJustifyContent(JustifyContent.FLEX_START);
            timeTxtLists.clear();
            for (int i = 0; i < resultModel.ResponseData.ClassTimeFilterList.size(); i++) {
                TextView textView = new TextView(SearchResultActivity.this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UIUtils.dip2px(36));
                layoutParams.setMargins(0, 0, UIUtils.dip2px(7), UIUtils.dip2px(7));
                textView.setLayoutParams(layoutParams);
                textView.setTextColor(UIUtils.getColor(R.color.color_222222));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setBackground(UIUtils.getResources().getDrawable(R.drawable.search_choose_time));
                textView.setText(resultModel.ResponseData.ClassTimeFilterList.get(i).Name);
                textView.setMaxLines(1);
                textView.setPadding(UIUtils.dip2px(10), 0, UIUtils.dip2px(10), 0);
                textView.setGravity(Gravity.CENTER_VERTICAL);

                final int finalI = i;
                final String finalCode = resultModel.ResponseData.ClassTimeFilterList.get(i).Code;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeTime(finalI, finalCode);
                    }
                });
                LinearLayout ll = new LinearLayout(SearchResultActivity.this);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.addView(textView);
                timeTxtLists.add(textView);
                boxLayout.addView(ll);
                // changeTime runs while the row is still being filled, so it repaints only the
                // chips added so far; the chips added later already start unselected.
                if (!TextUtils.isEmpty(classTimeCode) && classTimeCode.equals(resultModel.ResponseData.ClassTimeFilterList.get(i).Code)) {
                    changeTime(finalI, classTimeCode);
                    classTimeCodeCache = classTimeCode;
                }
            }
            propertyContainer.addView(txtTitle);
            propertyContainer.addView(boxLayout);
        }
    }

    /**
     * Single-choice toggle over the time chips that changes only classTimeCodeCache. Tapping the
     * chip whose code is cached clears the cache and unpaints that chip; any other chip becomes
     * the cached code and is painted as the only selected one. For example, tapping the same chip
     * twice leaves no pick.
     */
    private void changeTime(int position, String code) {
        if (!TextUtils.isEmpty(classTimeCodeCache) && classTimeCodeCache.equals(code)) {
            classTimeCodeCache = null;
            timeTxtLists.get(position).setBackground(UIUtils.getResources().getDrawable(R.drawable.search_choose_time));
            timeTxtLists.get(position).setTextColor(UIUtils.getResources().getColor(R.color.color_222222));
        } else {
            classTimeCodeCache = code;
            if (timeTxtLists != null) {
                for (int i = 0; i < timeTxtLists.size(); i++) {
                    if (i == position) {
                        timeTxtLists.get(i).setBackground(UIUtils.getResources().getDrawable(R.drawable.search_choose_selected));
                        timeTxtLists.get(i).setTextColor(UIUtils.getResources().getColor(R.color.color_00c498));
                    } else {
                        timeTxtLists.get(i).setBackground(UIUtils.getResources().getDrawable(R.drawable.search_choose_time));
                        timeTxtLists.get(i).setTextColor(UIUtils.getResources().getColor(R.color.color_222222));
                    }
                }
            }
        }
    }

    /**
     * Follows the same pattern as setClassTime for class mode: it clears the cache, builds the
     * chips from ClassModeFilterList and reselects the live classModeCode through changeMode.
     */
    private void setClassMode(SearchResultModel resultModel) {
        classModeCodeCache = null;
        if (resultModel.ResponseData.ClassModeFilterList != null && resultModel.ResponseData.ClassModeFilterList.size() > 0) {
            classModeList.clear();
            classModeList.addAll(resultModel.ResponseData.ClassModeFilterList);
            TextView txtTitle = new TextView(SearchResultActivity.this);
            txtTitle.setText("上课形式");
            txtTitle.setPadding(0, UIUtils.dip2px(25), 0, UIUtils.dip2px(10));
            txtTitle.setTextColor(UIUtils.getColor(R.color.color_222222));
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            FlexboxLayout boxLayout = new FlexboxLayout(SearchResultActivity.this);
            boxLayout.setAlignItems(AlignItems.FLEX_START);
            boxLayout.setFlexDirection(FlexDirection.ROW);
            boxLayout.setFlexWrap(FlexWrap.WRAP);
            boxLayout.setJustifyContent(JustifyContent.FLEX_START);
            modeTxtLists.clear();
            for (int i = 0; i < resultModel.ResponseData.ClassModeFilterList.size(); i++) {
                TextView textView = new TextView(SearchResultActivity.this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UIUtils.dip2px(36));
                layoutParams.setMargins(0, 0, UIUtils.dip2px(7), UIUtils.dip2px(7));
                textView.setLayoutParams(layoutParams);
                textView.setTextColor(UIUtils.getColor(R.color.color_222222));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setBackground(UIUtils.getResources().getDrawable(R.drawable.search_choose_time));
                textView.setText(resultModel.ResponseData.ClassModeFilterList.get(i).Name);
                textView.setMaxLines(1);
                textView.setPadding(UIUtils.dip2px(10), 0, UIUtils.dip2px(10), 0);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                final int finalI = i;
                final String finalCode = resultModel.ResponseData.ClassModeFilterList.get(i).Code;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeMode(finalI, finalCode);
                    }
                });
                LinearLayout ll = new LinearLayout(SearchResultActivity.this);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.addView(textView);
                modeTxtLists.add(textView);
                boxLayout.addView(ll);
                if (!TextUtils.isEmpty(classModeCode) && classModeCode.equals(resultModel.ResponseData.ClassModeFilterList.get(i).Code)) {
                    changeMode(finalI, classModeCode);
                    classModeCodeCache = classModeCode;
                }
            }
            propertyContainer.addView(txtTitle);
            propertyContainer.addView(boxLayout);
        }
    }

    /**
     * Works the same way as changeTime, over modeTxtLists and classModeCodeCache.
     */
    private void changeMode(int position, String code) {
        if (!TextUtils.isEmpty(classModeCodeCache) && classModeCodeCache.equals(code)) {
            classModeCodeCache = null;
            modeTxtLists.get(position).setBackground(UIUtils.getResources().getDrawable(R.drawable.search_choose_time));
            modeTxtLists.get(position).setTextColor(UIUtils.getResources().getColor(R.color.color_222222));
        } else {
            classModeCodeCache = code;
            if (modeTxtLists != null) {
                for (int i = 0; i < modeTxtLists.size(); i++) {
                    if (i == position) {
                        modeTxtLists.get(i).setBackground(UIUtils.getResources().getDrawable(R.drawable.search_choose_selected));
                        modeTxtLists.get(i).setTextColor(UIUtils.getResources().getColor(R.color.color_00c498));
                    } else {
                        modeTxtLists.get(i).setBackground(UIUtils.getResources().getDrawable(R.drawable.search_choose_time));
                        modeTxtLists.get(i).setTextColor(UIUtils.getResources().getColor(R.color.color_222222));
                    }
                }
            }
        }
    }

    /**
     * Follows the same pattern as setClassTime for class capacity, using ClassCapacityFilterList,
     * capacityTxtLists and the live capacityCode.
     */
    private void setClassCapacity(SearchResultModel resultModel) {
        capacityCodeCache = null;
        if (resultModel.ResponseData.ClassCapacityFilterList != null && resultModel.ResponseData.ClassCapacityFilterList.size() > 0) {
            capacityList.clear();
            capacityList.addAll(resultModel.ResponseData.ClassCapacityFilterList);
            TextView txtTitle = new TextView(SearchResultActivity.this);
            txtTitle.setText("班容人数");
            txtTitle.setPadding(0, UIUtils.dip2px(25), 0, UIUtils.dip2px(10));
            txtTitle.setTextColor(UIUtils.getColor(R.color.color_222222));
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            FlexboxLayout boxLayout = new FlexboxLayout(SearchResultActivity.this);
            boxLayout.setAlignItems(AlignItems.FLEX_START);
            boxLayout.setFlexDirection(FlexDirection.ROW);
            boxLayout.setFlexWrap(FlexWrap.WRAP);
            boxLayout.setJustifyContent(JustifyContent.FLEX_START);
            capacityTxtLists.clear();
            for (int i = 0; i < resultModel.ResponseData.ClassCapacityFilterList.size(); i++) {
                TextView textView = new TextView(SearchResultActivity.this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UIUtils.dip2px(36));
                layoutParams.setMargins(0, 0, UIUtils.dip2px(7), UIUtils.dip2px(7));
                textView.setLayoutParams(layoutParams);
                textView.setTextColor(UIUtils.getColor(R.color.color_222222));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setBackground(UIUtils.getResources().getDrawable(R.drawable.search_choose_time));
                textView.setText(resultModel.ResponseData.ClassCapacityFilterList.get(i).Name);
                textView.setMaxLines(1);
                textView.setPadding(UIUtils.dip2px(10), 0, UIUtils.dip2px(10), 0);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                final int finalI = i;
                final String finalCode = resultModel.ResponseData.ClassCapacityFilterList.get(i).Code;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeCapacity(finalI, finalCode);
                    }
                });
                LinearLayout ll = new LinearLayout(SearchResultActivity.this);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.addView(textView);
                capacityTxtLists.add(textView);
                boxLayout.addView(ll);
                if (!TextUtils.isEmpty(capacityCode) && capacityCode.equals(resultModel.ResponseData.ClassCapacityFilterList.get(i).Code)) {
                    changeCapacity(finalI, capacityCode);
                    capacityCodeCache = capacityCode;
                }
            }
            propertyContainer.addView(txtTitle);
            propertyContainer.addView(boxLayout);
        }
    }

    /**
     * Works the same way as changeTime, over capacityTxtLists and capacityCodeCache.
     */
    private void changeCapacity(int position, String code) {
        if (!TextUtils.isEmpty(capacityCodeCache) && capacityCodeCache.equals(code)) {
            capacityCodeCache = null;
            capacityTxtLists.get(position).setBackground(UIUtils.getResources().getDrawable(R.drawable.search_choose_time));
            capacityTxtLists.get(position).setTextColor(UIUtils.getResources().getColor(R.color.color_222222));
        } else {
            capacityCodeCache = code;
            if (capacityTxtLists != null) {
                for (int i = 0; i < capacityTxtLists.size(); i++) {
                    if (i == position) {
                        capacityTxtLists.get(i).setBackground(UIUtils.getResources().getDrawable(R.drawable.search_choose_selected));
                        capacityTxtLists.get(i).setTextColor(UIUtils.getResources().getColor(R.color.color_00c498));
                    } else {
                        capacityTxtLists.get(i).setBackground(UIUtils.getResources().getDrawable(R.drawable.search_choose_time));
                        capacityTxtLists.get(i).setTextColor(UIUtils.getResources().getColor(R.color.color_222222));
                    }
                }
            }
        }
    }

    /**
     * Rebuilds addressModel and both location lists from the flat district and area lists, then
     * finds the rows for the live bCode and aCode. When the response has no district list, or an
     * empty one, addressModel gets no districts and both lists stay empty.
     */
    private void setAddressData(SearchResultModel resultModel) {
        addressModel = new SearchResultModel();

        addressLeftDatas.clear();
        addressRightDatas.clear();
        if (resultModel.ResponseData.BusinessDistrictFilterList != null) {
            for (SearchResultModel.BusinesDistrictFilterModel districtFilterModel : resultModel.ResponseData.BusinessDistrictFilterList) {
                addressLeftDatas.add(districtFilterModel.Name);
                if (addressModel.BusinessDistrictFilterList == null) {
                    addressModel.BusinessDistrictFilterList = new ArrayList<>();
                }
                addressModel.BusinessDistrictFilterList.add(districtFilterModel);
            }
            if (addressModel.BusinessDistrictFilterList != null) {
                // attach each area to the business district it belongs to
                if (resultModel.ResponseData.AreaFilterList != null) {
                    // Each area joins the first district whose Code equals its
                    // BusinesDistrictCode; an area with no such district is dropped.
                    for (SearchResultModel.AreaFilterModel areaFilterModel : resultModel.ResponseData.AreaFilterList) {
                        for (int i = 0; i < addressModel.BusinessDistrictFilterList.size(); i++) {
                            if (areaFilterModel.BusinesDistrictCode.equals(addressModel.BusinessDistrictFilterList.get(i).Code)) {
                                if (addressModel.BusinessDistrictFilterList.get(i).AreaFilterList == null) {
                                    addressModel.BusinessDistrictFilterList.get(i).AreaFilterList = new ArrayList<SearchResultModel.AreaFilterModel>();
                                }
                                addressModel.BusinessDistrictFilterList.get(i).AreaFilterList.add(areaFilterModel);
                                break;
                            }
                        }
                    }
                }

                // bCode is only set by the location tab, which also gives aCode a non-null value,
                // so aCode.equals can run here. A matching district sets addressFirstCode, and a
                // matching area sets addressSecondCode to its index plus 1; an empty aCode matches
                // no area and leaves addressSecondCode as it is. The posted tab text reads
                // addressFirstCode at the time it runs.
                if (!TextUtils.isEmpty(bCode)) {
                    for (int i = 0; i < addressModel.BusinessDistrictFilterList.size(); i++) {
                        boolean isContinue = true;
                        if (bCode.equals(addressModel.BusinessDistrictFilterList.get(i).Code)) {
                            addressFirstCode = i;
                            UIUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    mDropDownMenu.setTabText(addressModel.BusinessDistrictFilterList.get(addressFirstCode).Name,2);
                                }
                            });

                            if (addressModel.BusinessDistrictFilterList.get(i).AreaFilterList != null) {
                                for (int j = 0; j < addressModel.BusinessDistrictFilterList.get(i).AreaFilterList.size(); j++) {
                                    if (aCode.equals(addressModel.BusinessDistrictFilterList.get(i).AreaFilterList.get(j).Code)) {
                                        addressSecondCode = j + 1;
                                        isContinue = false;
                                        break;
                                    }
                                }
                            }
                        }
                        // The outer scan stops only when an area matched; a district matched with
                        // an empty aCode lets it go on over the remaining districts.
                        if (!isContinue) {
                            break;
                        }
                    }
                } else {
                    // With no district chosen, both rows return to 0 and the location tab shows
                    // its default title.
                    addressFirstCode = 0;
                    addressSecondCode = 0;
                    UIUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            mDropDownMenu.setTabText("上课地点",2);
                        }
                    });
                }

                // The right list is 全部 followed by the areas of the district at addressFirstCode.
                addressRightDatas.add("全部");
                if (addressModel.BusinessDistrictFilterList.get(addressFirstCode).AreaFilterList != null) {
                    for (SearchResultModel.AreaFilterModel areaFilterModel : addressModel.BusinessDistrictFilterList.get(addressFirstCode).AreaFilterList) {
                        addressRightDatas.add(areaFilterModel.Name);
                    }
                }
            }
        }
    }

    /**
     * This builds the query string from the current filter state. Empty optional filters are left
     * out, date always falls back to today, and order, applyState and hide are always sent.
     */
    private String getUrl() {
        // access_token, timestamp and keyword are URL-encoded, while the other values are appended
        // as they are, so attr keeps its ';' separators.
        String param = "?access_token=" + URLEncoder.encode(Constants.SEARCH_CLASS_TOKEN);
        param = param + "&timestamp=" + URLEncoder.encode(TimeUtils.getCurrentDate());
        if (TextUtils.isEmpty(cityiId)) {
            // Without a city from the intent, the id of the city selected in UserInfoManager is
            // used.
            param = param + "&cityId=" + UserInfoManager.getInstance().getSelectedCityInfo().Id;
        } else {
            param = param + "&cityId=" + cityiId;
        }
        // For example, after two successful pages the next load sends pageIndex=3&pageSize=15.
        param = param + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        // Spaces are removed from the keyword, which is then URL-encoded.
        param = param + (TextUtils.isEmpty(keyword) ? "" : ("&keyword=" + URLEncoder.encode(keyword.replace(" ", ""))));
        param = param + (TextUtils.isEmpty(categoryCode) ? "" : ("&categoryCode=" + categoryCode));
        param = param + (TextUtils.isEmpty(attr) ? "" : ("&attr=" + attr));
        param = param + (TextUtils.isEmpty(aCode) ? "" : ("&aCode=" + aCode));
        param = param + (TextUtils.isEmpty(bCode) ? "" : ("&bCode=" + bCode));
        param = param + (TextUtils.isEmpty(date) ? ("&date=" + formatDate.format(new Date(System.currentTimeMillis()))) : ("&date=" + date));
        param = param + (TextUtils.isEmpty(edate) ? "" : ("&edate=" + edate));
        param = param + (TextUtils.isEmpty(classModeCode) ? "" : ("&classModeCode=" + classModeCode));
        param = param + (TextUtils.isEmpty(classTimeCode) ? "" : ("&classTimeCode=" + classTimeCode));
        param = param + (TextUtils.isEmpty(capacityCode) ? "" : ("&capacityCode=" + capacityCode));
        param = param + ("&order=" + order);
        param = param + ("&applyState=" + applyState + "&hide=" + hide);

        return UrlConstants.GET_CLASS_BYSEARCH + param;
    }

    /**
     * Splits the flat category list into first-level entries (FirstCode set and SecondCode empty)
     * and second-level entries (all others). It hangs each second-level entry under the
     * first-level entry with the same FirstCode, then finds the rows for the live categoryCode.
     * When the response has no category list, the earlier tree, lists and rows stay.
     */
    private void setCategoryData(SearchResultModel resultModel) {
        if (resultModel.ResponseData.CategoryFilterList != null) {
            classCategoryModel = new SearchResultModel();
            classLeftDatas.clear();
            List<SearchResultModel.CategoryFilterModel> firstCatDatas = new ArrayList<>();
            List<SearchResultModel.CategoryFilterModel> secondCatDatas = new ArrayList<>();
            for (SearchResultModel.CategoryFilterModel categoryFilterModel : resultModel.ResponseData.CategoryFilterList) {
                if (TextUtils.isEmpty(categoryFilterModel.FirstCode) || !TextUtils.isEmpty(categoryFilterModel.SecondCode)) {
                    secondCatDatas.add(categoryFilterModel);
                } else {
                    firstCatDatas.add(categoryFilterModel);
                    classLeftDatas.add(categoryFilterModel.FirstName);
                    if (classCategoryModel.CategoryFilterList == null) {
                        classCategoryModel.CategoryFilterList = new ArrayList<>();
                    }
                    classCategoryModel.CategoryFilterList.add(categoryFilterModel);
                }
            }

            // A second-level entry joins the first matching first-level entry, and one whose
            // FirstCode matches none is dropped.
            for (int i = 0; i < secondCatDatas.size(); i++) {
                for (int j = 0; j < firstCatDatas.size(); j++) {
                    if (secondCatDatas.get(i).FirstCode.equals(firstCatDatas.get(j).FirstCode)) {
                        if (classCategoryModel.CategoryFilterList.get(j).CategoryFilterList == null) {
                            classCategoryModel.CategoryFilterList.get(j).CategoryFilterList = new ArrayList<>();
                        }
                        classCategoryModel.CategoryFilterList.get(j).CategoryFilterList.add(secondCatDatas.get(i));
                        break;
                    }
                }
            }

            firstCatDatas.clear();
            secondCatDatas.clear();

            // categoryCode may name a first-level entry, giving left row i and right row 0, or a
            // child, giving left row i and right row j + 1. For example, the SecondCode of the
            // third child of the second entry gives classFirstCode 1 and classSecondCode 3. A code
            // that matches nothing leaves both rows and the tab text unchanged.
            if (!TextUtils.isEmpty(categoryCode) && classCategoryModel.CategoryFilterList != null) {
                for (int i = 0; i < classCategoryModel.CategoryFilterList.size(); i++) {
                    if (categoryCode.equals(classCategoryModel.CategoryFilterList.get(i).FirstCode)) {
                        classFirstCode = i;
                        classSecondCode = 0;
                        UIUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                mDropDownMenu.setTabText(classCategoryModel.CategoryFilterList.get(classFirstCode).FirstName,1);
                            }
                        });
                        break;
                    } else if (classCategoryModel.CategoryFilterList.get(i).CategoryFilterList != null) {
                        boolean isContinue = true;
                        for (int j = 0; j < classCategoryModel.CategoryFilterList.get(i).CategoryFilterList.size(); j++) {
                            if (categoryCode.equals(classCategoryModel.CategoryFilterList.get(i).CategoryFilterList.get(j).SecondCode)) {
                                classFirstCode = i;
                                classSecondCode = j + 1;
                                isContinue = false;

                                UIUtils.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDropDownMenu.setTabText(classCategoryModel.CategoryFilterList.get(classFirstCode).CategoryFilterList.get(classSecondCode - 1).SecondName,1);
                                    }
                                });
                                break;
                            }
                        }
                        if (!isContinue) {
                            break;
                        }
                    }
                }
            } else {
                // With no categoryCode, both rows return to 0 and the category tab shows its
                // default title.
                classFirstCode = 0;
                classSecondCode = 0;
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        mDropDownMenu.setTabText("课程分类",1);
                    }
                });
            }

            classRightDatas.clear();
            classRightDatas.add("全部");
            // The bounds check keeps a classFirstCode from an earlier, longer list from reaching
            // past the end of the new one.
            if (classCategoryModel.CategoryFilterList != null && classFirstCode < classCategoryModel.CategoryFilterList.size() && classCategoryModel.CategoryFilterList.get(classFirstCode).CategoryFilterList != null) {
                for (SearchResultModel.CategoryFilterModel categoryFilterModel : classCategoryModel.CategoryFilterList.get(classFirstCode).CategoryFilterList) {
                    classRightDatas.add(categoryFilterModel.SecondName);
                }
            }
        }
    }

    /**
     * Orders property values by ValueSortIndex, ascending; comparing with > and < avoids the
     * overflow that subtracting two ints can give.
     */
    public class ComparatorUtil implements Comparator<SearchResultModel.PropertyFilterModel> {
        @Override
        public int compare(SearchResultModel.PropertyFilterModel o1, SearchResultModel.PropertyFilterModel o2) {
            int t1 = o1.ValueSortIndex;
            int t2 = o2.ValueSortIndex;
            return t1 > t2 ? 1 : (t1 < t2 ? -1 : 0);
        }
    }

    /**
     * Orders property groups by the PropertySortIndex of each group's head value, ascending, with
     * the same comparison as ComparatorUtil.
     */
    public class ComparatorPro implements Comparator<SearchResultModel.PropertyFilterModel> {
        @Override
        public int compare(SearchResultModel.PropertyFilterModel o1, SearchResultModel.PropertyFilterModel o2) {
            int t1 = o1.PropertySortIndex;
            int t2 = o2.PropertySortIndex;
            return t1 > t2 ? 1 : (t1 < t2 ? -1 : 0);
        }
    }
}
