/*
 * Builds and runs the home screen fragment. On creation it inflates the layout and wires each
 * section's views and adapters. It then shows the last cached home payload at once and fetches a
 * fresh one on a background pool thread. A fetched payload is cached as JSON under
 * "first_pager_info", and updateUi shows or hides each section (banners, subject grid, news
 * flipper, live courses, teacher topics, featured topics) based on its list. Pull-to-refresh, city
 * changes and logout all re-enter initData; clicks either open other screens or switch main tabs,
 * and the live card checks login and item status before reserving, playing live or replaying.
 */
package com.drasato.pocket.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.gensee.player.activity.PlayerActivity;
import com.gensee.vod.activity.VodPlayerActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.CommonWebViewActivity;
import com.drasato.pocket.activity.MainActivity;
import com.drasato.pocket.adapter.FamousTeacherListViewAdapter;
import com.drasato.pocket.adapter.PlayerFirstGridViewAdapter;
import com.drasato.pocket.adapter.PlayerSecondGridViewAdapter;
import com.drasato.pocket.adapter.PopWindowListAdapter;
import com.drasato.pocket.adapter.SubjectGridViewAdapter;
import com.drasato.pocket.adapter.YouXuanClassGridViewAdapter;
import com.drasato.pocket.manger.LocationManager;
import com.drasato.pocket.manger.PlayManager;
import com.drasato.pocket.manger.ThreadManager;
import com.drasato.pocket.manger.UserInfoManager;
import com.drasato.pocket.manger.UserLoginManager;
import com.drasato.pocket.model.AppointBean;
import com.drasato.pocket.model.BannerBean;
import com.drasato.pocket.model.FirstPagerData;
import com.drasato.pocket.model.FirstPagerInfoBean;
import com.drasato.pocket.model.PlayListItemBean;
import com.drasato.pocket.model.SouKeCategoryBean;
import com.drasato.pocket.model.TouTiaoItemBean;
import com.drasato.pocket.model.UserInfoRequest;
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
import com.drasato.pocket.view.NetworkImageHolderView;
import com.drasato.pocket.view.PullToRefreshView;
import com.drasato.pocket.widget.NoScrollGridView;
import com.drasato.pocket.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives three kinds of callbacks: view clicks routed by id in onClick, login state changes, and
 * location/city changes. The login and location observer registrations made in initView are paired
 * with removals in onDestroy.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, UserLoginManager.LoginStatObserver, LocationManager.LoactionStatObserver {
    /**
     * Shows the selected city's name and opens the city picker when tapped.
     */
    private TextView cityName;
    private View parentView;

    private ConvenientBanner convenientBannerFirst;
    private ConvenientBanner convenientBannerSecond;
    private ConvenientBanner convenientBannerThird;

    private LinearLayout subjectLL;
    private NoScrollGridView subjectGv;
    private SubjectGridViewAdapter subjectGridViewAdapter;
    /**
     * Backing list shared with subjectGridViewAdapter and read by position in AdapterClickListener
     * type 3, so its order must match the adapter's data.
     */
    private List<SouKeCategoryBean> soukeCategory = new ArrayList<>();

    private View educationNewsView;//资讯

    private LinearLayout freeClassLL;
    private ImageView freeClassIV;
    private ImageView hasGoodClassIV;

    private View xdfBigPlayView;
    private NoScrollGridView playerGvFirst;
    private NoScrollGridView playerGvSecond;
    private PlayerFirstGridViewAdapter playerFirstGridViewAdapter;
    private PlayerSecondGridViewAdapter playerSecondGridViewAdapter;
    /**
     * Holds all live items from the payload; index 0 is the featured item used by the first grid,
     * clickListener, onResume and isPlayAppoint.
     */
    private List<PlayListItemBean> liveList = new ArrayList<>();

    private View xdfYouxuanView;
    private NoScrollGridView youXuanClassGv;
    private YouXuanClassGridViewAdapter youxuanAdapter;
    /**
     * Shared with youxuanAdapter and read by tapped position in AdapterClickListener type 1.
     */
    private List<BannerBean> youxuanList = new ArrayList<>();

    private ImageView nearSchoolIV;

    private PopupWindow popWinSel;
    /**
     * Six slots filled by initViewTeseClass and populated by initDataTese, which is why the
     * featured section needs at least six entries.
     */
    private ImageView[] imageViews;

    /**
     * Working copy handed to initTouTiaoView, which may append an item to it and then empties it
     * two items at a time.
     */
    private List<TouTiaoItemBean> touTiaoList = new ArrayList<>();

    private List<TouTiaoItemBean> famousTeacherList = new ArrayList<>();
    private View teSeCourseZhuanTi;
    private PullToRefreshView mPullToRefreshView;
    private CheckBox addView;
    private NoScrollListView famousTeacherLv;
    private FamousTeacherListViewAdapter famousTeacherListViewAdapter;
    private View famousTeacherView;

    /**
     * Shown while a first load has no cached payload and while a reservation request is pending.
     */
    private LoadingDialog mLoadingDialog;
    private TextView noMoreData;
    /**
     * Latest payload, parsed either from the cache or from the network; onClick reads its youhui
     * entries for the two image links.
     */
    private FirstPagerInfoBean firstPagerInfoBean;

    /**
     * layoutId, stringId, imgResId and textColorId are parallel arrays read at the same index by
     * initAllBannerHeadView, so they must keep the same length (four) and order.
     */
    private int[] layoutId = {R.id.tese_zhuanti, R.id.xdf_player_header, R.id.famous_teacher, R.id.youxuan_zhuanti};
    private int[] stringId = {R.string.xdf_tese, R.string.xdf_big_play, R.string.xdf_famous_teacher, R.string.xdf_youxuan_zhanti};
    private int[] imgResId = {R.mipmap.tesekecheng, R.mipmap.xindongfangdazhibo, R.mipmap.xindongfangmingshi, R.mipmap.youxuanzhuantii};
    private int[] textColorId = {R.color.color_0ec3a4, R.color.color_1688f9, R.color.color_8623e0, R.color.color_4f74f8};
    /**
     * Indicator drawables ordered normal then selected for setPageIndicator; the big pair is used
     * by the top banner and the small pair by the middle and bottom banners.
     */
    private int[] bigBannerResId = {R.mipmap.big_banner_normal,R.mipmap.big_banner_select};
    private int[] smallBannerResId = {R.mipmap.small_banner_normal,R.mipmap.small_banner_select};


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initData, because updateUi (reached from initData when a cache
        // exists) writes to the views and adapters set up there.
        parentView = LayoutInflater.from(context).inflate(R.layout.firstpager_fragment, null);
        initView();
        initData();
        return parentView;
    }

    private void initView() {
        TAG = getClass().getSimpleName();
        mLoadingDialog = new LoadingDialog(getActivity());
        // The blocking loading dialog appears only when no payload is cached; with a cache, cached
        // content is shown at once and the dialog stays hidden.
        if(TextUtils.isEmpty(UIUtils.getString("first_pager_info"))){
            LoadingDialogUtils.showDialog(getActivity(), mLoadingDialog,true);
        }
        noMoreData = (TextView) parentView.findViewById(R.id.no_data_view);
        // Registers for login and location callbacks; onDestroy removes both, so each registration
        // must keep its matching removal.
        UserLoginManager.getInstance().addObserver(this);
        LocationManager.getInstance().addObserver(this);
        cityName = (TextView) parentView.findViewById(R.id.tv_city_name);
        // The city name is filled from the stored selection if one exists; otherwise the layout's
        // text stays until onCityInfoChanged.
        if(UserInfoManager.getInstance().getSelectedCityInfo() != null){
            cityName.setText(UserInfoManager.getInstance().getSelectedCityInfo().Name);
        }

        cityName.setOnClickListener(HomeFragment.this);
        View searchLL = parentView.findViewById(R.id.ll_class_search);
        searchLL.setOnClickListener(HomeFragment.this);
        View searchET = parentView.findViewById(R.id.et_search_things);
        searchET.setOnClickListener(HomeFragment.this);
        mPullToRefreshView = (PullToRefreshView) parentView.findViewById(R.id.pull_view_main);
        // A pull re-runs initData, and getFirstPagerData stops the spinner once the request
        // returns, whether it succeeded or not.
        mPullToRefreshView.setOnRefreshListener(refeshListener);
        addView = (CheckBox) parentView.findViewById(R.id.select_add);
        // The checkbox state mirrors addBtnOpened and the popup, so it starts unchecked to match
        // addBtnOpened being false.
        addView.setChecked(false);
        addView.setOnClickListener(HomeFragment.this);
        convenientBannerFirst = (ConvenientBanner) parentView.findViewById(R.id.convenientBanner_first);
        convenientBannerSecond = (ConvenientBanner) parentView.findViewById(R.id.convenientBanner_second);
        convenientBannerThird = (ConvenientBanner) parentView.findViewById(R.id.convenientBanner_third);
        // Sets up icon, title and colour for the four section headers before any data arrives.
        initAllBannerHeadView();
        freeClassLL = (LinearLayout) parentView.findViewById(R.id.ll_free_class);
        freeClassIV = (ImageView) parentView.findViewById(R.id.iv_free_class);
        freeClassIV.setOnClickListener(HomeFragment.this);
        nearSchoolIV = (ImageView) parentView.findViewById(R.id.iv_fujin_school);
        nearSchoolIV.setOnClickListener(HomeFragment.this);
        hasGoodClassIV = (ImageView) parentView.findViewById(R.id.iv_xuanke);
        hasGoodClassIV.setOnClickListener(HomeFragment.this);
        educationNewsView = parentView.findViewById(R.id.ll_education_news);

        // Each init method binds an adapter to a list field that updateUi later refills in place,
        // so the adapters keep the same list instances.
        initViewTeseClass();
        initSubjectView();
        initPlayerListView();
        initFamousTeacherView();
        initYouXuanView();
        initPopView();

    }

    private void initData(){
        // Renders any cached content synchronously, then always fetches fresh data; on refresh the
        // current page stays until the network result is posted back.
        if(!TextUtils.isEmpty(UIUtils.getString("first_pager_info"))){
            firstPagerInfoBean = JsonUtil.fromJson(UIUtils.getString("first_pager_info"),FirstPagerInfoBean.class);
            updateUi();
        }
        // The request runs on the long pool so the network call stays off the main thread.
        ThreadManager.getLongPool().execute(new GetFirstPagerData());
    }

    private void initYouXuanView() {
        xdfYouxuanView = parentView.findViewById(R.id.xdf_youxuan);
        youXuanClassGv = (NoScrollGridView) parentView.findViewById(R.id.gv_youxuan_class);
        // Type 1 in AdapterClickListener opens the tapped featured topic's link.
        youXuanClassGv.setOnItemClickListener(new AdapterClickListener(1));
        youxuanAdapter = new YouXuanClassGridViewAdapter(youxuanList);
        youXuanClassGv.setAdapter(youxuanAdapter);
    }

    private void initFamousTeacherView() {
        famousTeacherView = parentView.findViewById(R.id.ll_famous_teacher);
        famousTeacherLv = (NoScrollListView)parentView.findViewById(R.id.lv_xdf_famout_teacher);
        famousTeacherListViewAdapter = new FamousTeacherListViewAdapter(famousTeacherList);
        famousTeacherLv.setAdapter(famousTeacherListViewAdapter);
    }

    private void initPlayerListView() {
        xdfBigPlayView = parentView.findViewById(R.id.xdf_big_playing);
        playerGvFirst = (NoScrollGridView)parentView.findViewById(R.id.gv_player_first);
        playerGvSecond = (NoScrollGridView)parentView.findViewById(R.id.gv_player_second);
        // Both grids start on liveList, but updateUi later gives them separate sub-lists through
        // setData; only the first grid receives clickListener for play and reserve taps.
        playerFirstGridViewAdapter = new PlayerFirstGridViewAdapter(liveList,clickListener);
        playerGvFirst.setAdapter(playerFirstGridViewAdapter);
        playerSecondGridViewAdapter = new PlayerSecondGridViewAdapter(liveList);
        playerGvSecond.setAdapter(playerSecondGridViewAdapter);
    }

    /**
     *
     * @param list 资讯的数据
     */
    private void initTouTiaoView(List<TouTiaoItemBean> list){

        // Rebuilds the news flipper with two titles per page, consuming the list passed in. An odd
        // count is padded by repeating the first item: five items a..e become a..e,a, giving three
        // pages (a,b), (c,d), (e,a).
        ViewFlipper vf = (ViewFlipper)this.parentView.findViewById(R.id.vf);
        // The whole flipper is one click target; onClick case R.id.vf switches to the information
        // tab rather than opening a single item.
        vf.setOnClickListener(HomeFragment.this);
        // Drops pages from the previous render so a refresh does not stack duplicate pages.
        vf.removeAllViews();
        if (list.size()%2 != 0){
            // Mutates the caller's list; updateUi clears and refills touTiaoList before every
            // call, so the padding does not build up.
            list.add(list.get(0));
        }
        int number = list.size() / 2;
        for(int i = 1; i <= number; i++){
            // Inflates a fresh page; this local shadows the parentView field, so the lookups below
            // search only inside this page.
            View parentView = View.inflate(context, R.layout.scroller_adv, null);
            List<TouTiaoItemBean> tempList = new ArrayList<>();
            for(int j = 0; j < 2; j++){
                TextView firstTitle = (TextView)parentView.findViewById(R.id.tv_first_title);
                TextView secondTitle = (TextView)parentView.findViewById(R.id.tv_second_title);
                // Indices 0 and 1 are always the next pair, because the pair shown on the previous
                // page was removed from the front of the list.
                TouTiaoItemBean touTiaoItemBean = list.get(j);
                if(j == 0){
                    firstTitle.setText(touTiaoItemBean.title);
                }else{
                    secondTitle.setText(touTiaoItemBean.title);
                }
                tempList.add(touTiaoItemBean);
            }
            // 只移除已显示的前两条，重复补入的条目不受影响
            list.subList(0, tempList.size()).clear();
            vf.addView(parentView);
        }
    }



    private void initSubjectView(){
        subjectLL = (LinearLayout) parentView.findViewById(R.id.ll_subject);
        subjectGv = (NoScrollGridView)parentView.findViewById(R.id.gv_subject);
        // Type 3 in AdapterClickListener switches to the course tab with the tapped category.
        subjectGv.setOnItemClickListener(new AdapterClickListener(3));
        subjectGridViewAdapter = new SubjectGridViewAdapter(soukeCategory);
        subjectGv.setAdapter(subjectGridViewAdapter);
    }

    /**
     * Sets up the four section headers from the parallel arrays. Only indices 1 and 2 (the live
     * and teacher headers) show the more label and become clickable, matching the
     * R.id.xdf_player_header and R.id.famous_teacher cases in onClick. Any exception, such as a
     * missing header view, is logged and leaves the remaining headers unset.
     */
    public void initAllBannerHeadView(){
        try {
            for (int i = 0; i < layoutId.length; i++) {
                View view = parentView.findViewById(layoutId[i]);
                TextView tvMore = (TextView) view.findViewById(R.id.tv_item_name);
                ImageView xdfPlayerIcon = (ImageView) view.findViewById(R.id.iv_icon);
                xdfPlayerIcon.setImageResource(imgResId[i]);
                TextView playerName = (TextView) view.findViewById(R.id.tv_name);
                playerName.setText(UIUtils.getString(stringId[i]));
                playerName.setTextColor(UIUtils.getColor(textColorId[i]));
                if (i != 1 && i !=2) {
                    tvMore.setVisibility(View.GONE);
                }else{
                    tvMore.setVisibility(View.VISIBLE);
                    view.setOnClickListener(HomeFragment.this);
                }
            }
        } catch (Exception e) {
            Trace.e(e.toString());
        }
    }


    /**
     * 初始化特色只看课程专题
     */
    private void initViewTeseClass(){
        // Six fixed image slots; their images and click links are set only when the payload has at
        // least six featured entries.
        teSeCourseZhuanTi = parentView.findViewById(R.id.tese_course_zhuanti);

        ImageView picIV1 = (ImageView) parentView.findViewById(R.id.iv_pic1);
        ImageView picIV2 = (ImageView) parentView.findViewById(R.id.iv_pic2);
        ImageView picIV3 = (ImageView) parentView.findViewById(R.id.iv_pic3);
        ImageView picIV4 = (ImageView) parentView.findViewById(R.id.iv_pic4);
        ImageView picIV5 = (ImageView) parentView.findViewById(R.id.iv_pic5);
        ImageView picIV6 = (ImageView) parentView.findViewById(R.id.iv_pic6);
        imageViews = new ImageView[]{picIV1,picIV2,picIV3,picIV4,picIV5,picIV6};
    }

    /**
     * 初始化轮播图
     * @param con : 轮播图自定义
     * @param items: 轮播图数据
     */
    private void initBannerView(ConvenientBanner con, final List<BannerBean> items, final int defaultPic, final int[] bannerResId){
        // One options object is captured by the holder creator, so every page of this banner uses
        // the same placeholder and caching settings.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultPic)			//设置图片在下载期间显示的图片
                .showImageOnFail(defaultPic)			//设置图片加载/解码过程中错误时候显示的图片
                .showImageForEmptyUri(defaultPic)		    //设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(true)					//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)						//设置下载的图片是否缓存在SD卡中
                .build();
        con.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView(options);
            }
        },items)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // A tapped page opens its true_href in the web view, looked up in the same
                        // items list handed to setPages.
                        CommonWebViewActivity.start(context,items.get(position).getTrue_href());
                    }
                });

        // The indicator, looping and auto-turning every 3000 ms are enabled only with two or more
        // pages; a single page shows no indicator and does not loop.
        if(items.size()>1){
            con.setPointViewVisible(true);
            con.setPageIndicator(bannerResId)
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                    .setCanLoop(true);
            con.startTurning(3000);
        }else{
            con.setPointViewVisible(false);
            con.setCanLoop(false);
        }

    }
    /**
     * Location results need no handling here; city changes arrive through onCityInfoChanged.
     */
    @Override
    public void onLcationFinished() {

    }

    @Override
    public void onLocationFaild() {

    }
    @Override
    public void onCityInfoChanged() {
        // Stops any pull-to-refresh spinner, updates the city label, then reloads for the new
        // city; the null checks cover a callback that arrives before initView has run.
        if(mPullToRefreshView != null){
            mPullToRefreshView.onRefreshComplete();
        }
        if(cityName != null && UserInfoManager.getInstance().getSelectedCityInfo() != null){
            cityName.setText(UserInfoManager.getInstance().getSelectedCityInfo().Name);
        }
        initData();
    }


    /**
     * Wraps getFirstPagerData so it can be submitted to ThreadManager's long pool.
     */
    class GetFirstPagerData implements Runnable{
        @Override
        public void run() {
            getFirstPagerData();
        }
    }

    /**
     * Runs on a pool thread: requests the home payload for the selected city and user, then posts
     * UI work back with UIUtils.post. Only a successful result with a non-null data list replaces
     * firstPagerInfoBean, is cached and is rendered; otherwise the loading dialog is hidden and
     * the previous content stays.
     */
    private void getFirstPagerData() {
        UserInfoRequest request = new UserInfoRequest();
        request.cityId = UserInfoManager.getInstance().getSelectedCityInfo().Id;
        // An empty user id is sent when not logged in, so the page is still requested for an
        // anonymous user.
        request.userId = TextUtils.isEmpty(Constants.USER_ID)?"":Constants.USER_ID;
        FirstPagerInfoBean bean = HttpsUtil.doPostNotEntrypt(UrlConstants.GET_FIRST_PAGER_INFO, request, FirstPagerInfoBean.class);
        // The spinner is stopped on the main thread whatever the outcome of the request.
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                if(mPullToRefreshView != null){
                    mPullToRefreshView.onRefreshComplete();
                }
            }
        });
        if(bean != null && bean.getResult() && bean.getDataList()!= null){
            firstPagerInfoBean = bean;
            // Caching the JSON lets initView and initData show this content on the next start
            // without waiting for the network.
            UIUtils.putString("first_pager_info",JsonUtil.toJson(firstPagerInfoBean));
            UIUtils.post(new Runnable() {
                @Override
                public void run() {
                    updateUi();
                }
            });
        }else{
           LoadingDialogUtils.showDialog(getActivity(), mLoadingDialog,false);
        }
    }

    /**
     * Renders firstPagerInfoBean section by section; each section is shown only when its list
     * passes that section's own size rule and is hidden otherwise. The loading dialog is hidden
     * first, and noMoreData is shown at the end only when a data list exists.
     */
    private void updateUi() {
        LoadingDialogUtils.showDialog(getActivity(), mLoadingDialog,false);
        noMoreData.setVisibility(View.GONE);

        if(firstPagerInfoBean != null){
            FirstPagerData firstPagerData = firstPagerInfoBean.getDataList();
            if(firstPagerData != null){
                //首页广告数据显示
                if (firstPagerData.getSmallBanner()!=null&&firstPagerData.getSmallBanner().size()>0 && getActivity()!=null){
                    MainActivity activity = (MainActivity)getActivity();
                    int currentIndex = activity.getCurrentIndex();
                    if (currentIndex == MainFragmentFactory.FIRSTPAGER){
                        UIUtils.homeAdverInfo(context,firstPagerData.getSmallBanner().get(0));
                    }
                }
                //头部图
                if(firstPagerData.getTop() != null && firstPagerData.getTop().size()>0){
                    convenientBannerFirst.setVisibility(View.VISIBLE);
                    // The top banner uses the big indicator pair; the middle and bottom banners
                    // use the small pair.
                    initBannerView(convenientBannerFirst,firstPagerData.getTop(), R.mipmap.banner_default, bigBannerResId);
                }else{
                    convenientBannerFirst.setVisibility(View.GONE);
                }

                //搜课分类
                if(firstPagerData.getSoukeCategory() != null){
                    subjectLL.setVisibility(View.VISIBLE);
                    if(subjectGridViewAdapter != null){
                        // Refills the shared list in place before setData, so position lookups in
                        // AdapterClickListener match what the grid shows.
                        soukeCategory.clear();
                        soukeCategory.addAll(firstPagerData.getSoukeCategory());
                        subjectGridViewAdapter.setData(soukeCategory);
                    }
                }else{
                    subjectLL.setVisibility(View.GONE);
                }

                //资讯
                if(firstPagerData.getTouTiao() != null && firstPagerData.getTouTiao().size() > 0){
                    educationNewsView.setVisibility(View.VISIBLE);
                    touTiaoList.clear();
                    touTiaoList.addAll(firstPagerData.getTouTiao());
                    // Passes the working copy, which initTouTiaoView pads and empties while
                    // building pages.
                    initTouTiaoView(touTiaoList);
                }else{
                    educationNewsView.setVisibility(View.GONE);
                }

                //自由课程，找好课
                if(firstPagerData.getYouhui() != null && firstPagerData.getYouhui().size()>1){
                    freeClassLL.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("http://cdn.example/new_www"+firstPagerData.getYouhui().get(0).getContent(),freeClassIV);
                    ImageLoader.getInstance().displayImage("http://cdn.example/new_www"+firstPagerData.getYouhui().get(1).getContent(),hasGoodClassIV);
                }else{
                    freeClassLL.setVisibility(View.GONE);
                }

                //特色课程专题
                if(firstPagerData.getTese()!= null && firstPagerData.getTese().size() >= 6){
                    teSeCourseZhuanTi.setVisibility(View.VISIBLE);
                    initDataTese(firstPagerData.getTese());
                }else{
                    teSeCourseZhuanTi.setVisibility(View.GONE);
                }
                //直播
                if(firstPagerData.getLive() != null && firstPagerData.getLive().size()>0){
                    liveList.clear();
                    liveList.addAll(firstPagerData.getLive());
                    ArrayList<PlayListItemBean> first = new ArrayList<>();
                    ArrayList<PlayListItemBean> second = new ArrayList<>();
                    // Splits the live list: index 0 goes to the first grid and the rest to the
                    // second; with three items, first holds item 0 and second holds items 1 and 2.
                    for(int i = 0;i<liveList.size();i++){
                        if(i <1){
                            first.add(liveList.get(0));
                        }else{
                            second.add(liveList.get(i));
                        }
                    }
                    playerFirstGridViewAdapter.setData(first);
                    playerSecondGridViewAdapter.setData(second);
                    xdfBigPlayView.setVisibility(View.VISIBLE);
                }else{
                    xdfBigPlayView.setVisibility(View.GONE);
                }
                //轮播2
                if(firstPagerData.getMiddle() != null && firstPagerData.getMiddle().size()>0){
                    initBannerView(convenientBannerSecond,firstPagerData.getMiddle(),R.mipmap.banner_default,smallBannerResId);
                    convenientBannerSecond.setVisibility(View.VISIBLE);
                }else{
                    convenientBannerSecond.setVisibility(View.GONE);
                }
                //新东方明师=名师专场
                if(firstPagerData.getTeacherTopic() != null && firstPagerData.getTeacherTopic().size()>0){
                    famousTeacherView.setVisibility(View.VISIBLE);
                    famousTeacherList.clear();
                    // Refilled in place and handed back to the adapter through setData.
                    famousTeacherList.addAll(firstPagerData.getTeacherTopic());
                    famousTeacherListViewAdapter.setData(famousTeacherList);
                }else{
                    famousTeacherView.setVisibility(View.GONE);
                }

                //轮播3
                if(firstPagerData.getBottom()!= null && firstPagerData.getBottom().size()>0){
                    initBannerView(convenientBannerThird,firstPagerData.getBottom(),R.mipmap.banner_default,smallBannerResId);
                    convenientBannerThird.setVisibility(View.VISIBLE);
                }else{
                    convenientBannerThird.setVisibility(View.GONE);
                }
                //优选专题
                if(firstPagerData.getYouxuan() != null && firstPagerData.getYouxuan().size()>0){
                    // Refilled in place because AdapterClickListener type 1 reads youxuanList by
                    // the tapped position.
                    youxuanList.clear();
                    youxuanList.addAll(firstPagerData.getYouxuan());
                    youxuanAdapter.setData(youxuanList);
                    xdfYouxuanView.setVisibility(View.VISIBLE);
                }else{
                    xdfYouxuanView.setVisibility(View.GONE);
                }
                // Reached only when a data list exists, so the end marker appears after a full
                // render and stays hidden otherwise.
                noMoreData.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Loads the first six featured images and links each slot to its entry's true_href; finalI
     * gives each listener its own index. If anything throws, such as a list shorter than six, the
     * whole section is hidden and the error is logged.
     */
    private void initDataTese(final List<BannerBean> teseList) {
        try {
            for (int i = 0; i < 6; i++) {
                ImageLoader.getInstance().displayImage("http://cdn.example/new_www"+teseList.get(i).getContent(),imageViews[i]);
                final int finalI = i;
                imageViews[finalI].setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        CommonWebViewActivity.start(context,teseList.get(finalI).getTrue_href());
                    }
                });
            }
        }catch (Exception e){
            teSeCourseZhuanTi.setVisibility(View.GONE);
            Trace.e(e.toString());
        }
    }

    private void initPopView(){
        // Row clicks go to AdapterClickListener type 4, which maps row 0 to the QR code, row 1 to
        // the shopping cart and other rows to the message list.
        View popupView = UIUtils.getView(getContext(), R.layout.firstpager_pop_layout, null);
        ListView lv_containt = (ListView)popupView.findViewById(R.id.lv_containt);
        lv_containt.setAdapter(new PopWindowListAdapter());
        lv_containt.setOnItemClickListener(new AdapterClickListener(4));
        //创建PopWindow
        popWinSel = new PopupWindow(popupView, UIUtils.dip2px(150), UIUtils.dip2px(141));
        // Together with outside touchable and focusable, the background drawable lets a touch
        // outside the popup dismiss it, which then runs dismissListener.
        popWinSel.setBackgroundDrawable(new ColorDrawable());
        popWinSel.setTouchable(true);
        popWinSel.setOutsideTouchable(true);
        popWinSel.setOnDismissListener(dismissListener);
        popWinSel.setFocusable(true);
    }

    /**
     * Every dismissal, including one by outside touch, resets the checkbox and addBtnOpened so the
     * next tap opens the popup again.
     */
    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            closePopWinSel();
            addView.setChecked(false);
            addBtnOpened = false;
        }
    };


    private void showPopWinSel(){
        // Does nothing before initPopView has run or while the popup is already showing, so
        // repeated calls do not show it twice.
        if(popWinSel == null || popWinSel.isShowing()){
            return;
        }
        // Anchors the popup below addView, 5 dp down, through VdsAgent's wrapper.
        VdsAgent.showAsDropDown(popWinSel, addView, 0, UIUtils.dip2px(5));
    }

    private void closePopWinSel(){
        if(popWinSel != null && popWinSel.isShowing()){
            popWinSel.dismiss();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Routes every click registered with this fragment by view id; section headers reach here
        // only for the two indices that initAllBannerHeadView made clickable.
        switch (v.getId()){
            case R.id.tv_city_name:
                IntentTool.startActivityCityPicker(context);
                break;
            case R.id.ll_class_search:
            case R.id.et_search_things:
                IntentTool.startActivitySearch(context);
                // The open animation is applied right after the search screen starts, so it
                // replaces the default transition for that launch.
                getActivity().overridePendingTransition(R.anim.activity_open,R.anim.activity_not_move);
                break;
            case R.id.select_add:
                openPopOrCloase();
                break;
            case R.id.vf: //资讯
                // Selects the third main tab; the information fragment is told to show its first
                // page only when the factory already holds more than three fragments.
                RadioGroup radioGroup = (RadioGroup)getActivity().findViewById(R.id.rg_home);
                ((RadioButton)radioGroup.getChildAt(2)).setChecked(true);
                if(MainFragmentFactory.mFragments.size()>3){
                    InformationFragment informationFragment = (InformationFragment)MainFragmentFactory.mFragments.get(MainFragmentFactory.INFORMATION);
                    informationFragment.setPagerCurrent(0);
                }

                break;

          case R.id.iv_free_class://自由课程
              // Uses the same youhui indices, 0 and 1, that updateUi loaded into the two images,
              // and opens nothing when the link is empty.
              if(firstPagerInfoBean != null && !TextUtils.isEmpty(firstPagerInfoBean.getDataList().getYouhui().get(0).getTrue_href())) {
                  CommonWebViewActivity.start(context, firstPagerInfoBean.getDataList().getYouhui().get(0).getTrue_href());
              }
                break;
          case R.id.iv_fujin_school://附近学校
                IntentTool.startActivityNearSchool(context);
                getActivity().overridePendingTransition(R.anim.activity_open,R.anim.activity_not_move);
                break;
          case R.id.iv_xuanke://找好课
              if(firstPagerInfoBean != null && !TextUtils.isEmpty(firstPagerInfoBean.getDataList().getYouhui().get(1).getTrue_href())) {
                  CommonWebViewActivity.start(context, firstPagerInfoBean.getDataList().getYouhui().get(1).getTrue_href());
              }
                break;
          case R.id.famous_teacher: // 新东方名师专场
                IntentTool.startActivityFamousTeaList(getContext());
                break;
          case R.id.xdf_player_header://新东方大直播
                IntentTool.startActivityPlayerList(context);
                break;

        }
    }

    /**
     * Tracks whether the popup is open; openPopOrCloase, dismissListener and the popup row handler
     * keep it in step.
     */
    private boolean addBtnOpened = false;
    /**
     * Toggles the popup on each checkbox tap and sets the checkbox and flag to match.
     */
    private void openPopOrCloase(){
        if(!addBtnOpened){
            showPopWinSel();
            addView.setChecked(true);
            addBtnOpened = true;
        }else{
            closePopWinSel();
            addView.setChecked(false);
            addBtnOpened = false;
        }
    }

    @Override
    public void onLogined() {
        // MeFragment.clickPostion records which popup action asked for login: 10 continues to the
        // shopping cart and 13 to the QR code after login, while -1 (set by the live card)
        // continues to nothing.
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                if(MeFragment.clickPostion == 10){
                    IntentTool.startActivityShoppingCar(context);
                }else if(MeFragment.clickPostion == 13){
                    IntentTool.startActivityQrcode(context);
                }
            }
        });
    }

    @Override
    public void onExited() {
        // Reloads after logout so the page is requested again, now with an empty user id.
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        });
    }

    @Override
    public void onChanged() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // When logged in and the featured live item still reads as reservable, the reservation is
        // checked on a pool thread, so the card can update after the user returns to this screen.
        if (!TextUtils.isEmpty(Constants.USER_ID)&&(liveList!=null&&liveList.size()>0)){
            PlayListItemBean playListItemBean = liveList.get(0);
            String statusValue = PlayerStatusUtil.getStatusValue(playListItemBean.liveStartTime, playListItemBean.liveEndTime, playListItemBean.currTime, playListItemBean.courseStatus, playListItemBean.isAppoint, playListItemBean.hasGenseeWareUrl);
            if ("预约".equals(statusValue)){
                ThreadManager.getLongPool().execute(new IsPlayAppoint());
            }
        }

    }

    /**
     * Wraps isPlayAppoint so it can be submitted to ThreadManager's long pool.
     */
    public class IsPlayAppoint implements Runnable{

        @Override
        public void run() {
            isPlayAppoint();
        }
    }

    /**
     * 描述：判断是否预约
     */
    void isPlayAppoint(){
        // Builds the query from the user id and, when present, the first live item's course id,
        // then asks the server. Only status 1 with result "1" marks adapter item 0 as reserved,
        // and that update is posted to the main thread.
        String url = "";
        url = UrlConstants.ISPLAYAPPOINT+"&userId="+Constants.USER_ID;
        if (liveList!=null&&liveList.size()>0&&!TextUtils.isEmpty(liveList.get(0).courseId)){//判断是否预约
            url+="&courseIds="+liveList.get(0).courseId;//放入第一条直播的courseId
        }
        AppointBean appointBean = HttpsUtil.doGetNotEntryptGetJsonObject(url,AppointBean.class);
        if (appointBean!=null&&appointBean.status==1&&"1".equals(appointBean.result)){
            UIUtils.post(new Runnable() {
                @Override
                public void run() {
                    playerFirstGridViewAdapter.changStatusData(0);
                }
            });
        }
    }
    /**
     * Pull-to-refresh reloads through initData; the spinner is stopped in getFirstPagerData.
     */
    PullToRefreshView.OnRefreshListener refeshListener = new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
    };

    /**
     * 播放/预约/看回放 监听
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Playing or reserving needs login; clickPostion -1 means onLogined takes no further
            // action after sign-in.
            if(TextUtils.isEmpty(Constants.USER_ID)){
                MeFragment.clickPostion = -1;
                IntentTool.startActivityLogin(context);
            }else {
                // Always acts on item 0, the only item given to the first grid.
                final PlayListItemBean item = liveList.get(0);
                //判断状态
                String status = PlayerStatusUtil.getStatusValue(item.liveStartTime, item.liveEndTime, item.currTime, item.courseStatus, item.isAppoint, item.hasGenseeWareUrl);
                // The status string from PlayerStatusUtil picks the action: reservable goes
                // through PlayManager, live opens PlayerActivity with the live fields, replay
                // opens VodPlayerActivity with the video fields, and any other status does
                // nothing.
                if ("预约".equals(status)) {
                    //获取预约状态
                    LoadingDialogUtils.showDialog(getActivity(), mLoadingDialog,true);
                    // The dialog stays up until the callback; status 1 shows the success toast and
                    // marks item 0 on the main thread, and any other value shows the failure
                    // toast.
                    PlayManager.getInstance().getAppiont(item, new PlayManager.AppointStatusLinstener(){
                        @Override
                        public void appointStatus(int status) {
                            LoadingDialogUtils.showDialog(getActivity(), mLoadingDialog,false);
                            if (status == 1){
                               UIUtils.showChangeThemeToast(context, R.string.yuyue_success, R.mipmap.infomsg_icon);
                                UIUtils.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        playerFirstGridViewAdapter.changStatusData(0);
                                    }
                                });
                            }else {
                                UIUtils.showChangeThemeToast(context, R.string.yuyue_fail, R.mipmap.infomsg_icon);
                            }
                        }
                    });
                } else if ("直播中".equals(status)) {//进入实时播放界面
                    PlayerActivity.startPlayActivity(getActivity(), item.genseeNum, item.studentClientToken,item.courseId,Constants.NICK_NAME,item.courseName,item.courseImage,"live.webcast.example");
                } else if ("看回放".equals(status)) {//进入点播界面
                    VodPlayerActivity.startPlayActivity(getActivity(), item.genseeVideoNum, item.genseeVideoToken,item.courseId, Constants.NICK_NAME, item.courseName,item.courseImage,"live.webcast.example");
                }
            }
        }
    };
    @Override
    public void onDestroy() {
        // Removes the observers added in initView before the fragment is destroyed.
        UserLoginManager.getInstance().deleteObserver(this);
        LocationManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * One listener class for several lists, chosen by the type passed in: 1 for featured topics, 3
     * for the subject grid, 4 for the popup menu; other types do nothing.
     */
    public class  AdapterClickListener implements AdapterView.OnItemClickListener{
        int type = 0;
        public AdapterClickListener(int type){
            this.type = type;
        }
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
           VdsAgent.onItemClick(this, parent, view, position, id);
           switch (type){
               case 1://优选专题
                   CommonWebViewActivity.start(context,youxuanList.get(position).getTrue_href());
                   break;
               case 3://跳转到授课页面
                   // Selects the second main tab and, when the factory holds more than two
                   // fragments, passes the tapped category's code to the course fragment.
                   RadioGroup radioGroup = (RadioGroup)getActivity().findViewById(R.id.rg_home);
                   ((RadioButton)radioGroup.getChildAt(1)).setChecked(true);
                   if(MainFragmentFactory.mFragments.size()>2){
                       CourseFragment courseFragment = (CourseFragment)MainFragmentFactory.mFragments.get(MainFragmentFactory.COURSE);
                       courseFragment.setSelectedSubjectId(soukeCategory.get(position).getCode());
                   }
                   break;

               case 4: //需拉登录
                   // Rows 0 and 1 need login; when logged out, clickPostion is set to 13 or 10 so
                   // onLogined continues to the QR code or the cart after login. Any other row
                   // opens the message list directly.
                   if(position == 0){
                       if(TextUtils.isEmpty(Constants.USER_ID)){
                           MeFragment.clickPostion = 13;
                           IntentTool.startActivityLogin(context);
                       }else{
                           IntentTool.startActivityQrcode(context);
                       }
                   }else if(position == 1){
                       if(TextUtils.isEmpty(Constants.USER_ID)){
                           MeFragment.clickPostion = 10;
                           IntentTool.startActivityLogin(context);
                       }else{
                           IntentTool.startActivityShoppingCar(context);
                       }

                   }else{
                       IntentTool.startActivityMessageList(context);
                   }
                   // After any menu choice the transition is overridden for the screen just
                   // started, the popup is closed and addBtnOpened is cleared.
                   getActivity().overridePendingTransition(R.anim.activity_open,R.anim.activity_not_move);
                   closePopWinSel();
                   addBtnOpened = false;
                   break;
            }
        }
    }
}
