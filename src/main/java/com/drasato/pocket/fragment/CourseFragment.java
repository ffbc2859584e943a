/*
 * Shows a two-pane course category browser: the left list holds the top-level categories and the
 * right pane shows the picked category's subtree. On view creation, any category JSON cached under
 * "course_category" is rebuilt at once, and CourseTask then fetches the flat list for the selected
 * city on a pool thread. CourseTask posts updateUi to the main thread, where the items are split
 * by Depth, sorted by SortIndex and nested under model.datas. updateUi then caches the reply and
 * posts the adapter setup. The fragment observes LocationManager from onViewCreated until
 * onDestroy, and each city change fetches again.
 */
package com.drasato.pocket.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.drasato.pocket.R;
import com.drasato.pocket.adapter.CourseCategoryAdapter;
import com.drasato.pocket.adapter.CourseSubjectAdapter;
import com.drasato.pocket.manger.LocationManager;
import com.drasato.pocket.manger.ThreadManager;
import com.drasato.pocket.manger.UserInfoManager;
import com.drasato.pocket.model.SearchClassCategoryInfo;
import com.drasato.pocket.model.SearchClassCategoryResult;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.HttpsUtil;
import com.drasato.pocket.utils.TimeUtils;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *课程页面
 */
public class CourseFragment extends BaseFragment implements LocationManager.LoactionStatObserver{

    private View view;
    private RecyclerView categoryView;
    private RecyclerView subjectView;
    private CourseCategoryAdapter categoryAdapter;
    private CourseSubjectAdapter subjectAdapter;
    /**
     * The three lists hold the Depth 1, 2 and 3 items of the last build; updateUi clears and
     * refills them in place, and categoryList is the same instance the category adapter was given.
     */
    private List<SearchClassCategoryInfo> categoryList = new ArrayList<>();
    private List<SearchClassCategoryInfo> subjectTitleList = new ArrayList<>();
    private List<SearchClassCategoryInfo> subjectList = new ArrayList<>();
    private final static String COURSE_CATEGORY = "course_category";
    /**
     * Null until the first updateUi; its datas holds the categoryList items in the same order, so
     * index i here and row i of the category list are one category.
     */
    private SearchClassCategoryInfo model;
    private String selectId;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = LayoutInflater.from(context).inflate(R.layout.fragment_course, null);
        // initView looks up views in the layout just inflated, and it runs before getData so the
        // cached tree is shown while the request is still pending.
        initView();
        getData();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering here lets onCityInfoChanged refetch; onDestroy removes the observer again.
        LocationManager.getInstance().addObserver(this);
    }

    /**
     * Selects the category whose Code equals id and shows its subtree; it does nothing for an
     * empty id or before any category is loaded. The loop does not stop at a match, so with
     * duplicate Codes the last one wins.
     */
    public  void setSelectedSubjectId(String id){
        selectId = id;
        if (!TextUtils.isEmpty(id) && categoryList != null && categoryList.size()>0){
            for (int i=0;i < categoryList.size();i++){
                if (id.equals(categoryList.get(i).Code)){
                    categoryAdapter.setSelectPosition(i);
                    if(subjectAdapter == null){
                        // model.datas.get(i) is the category at row i because model.datas was
                        // filled from categoryList in the same order.
                        subjectAdapter = new CourseSubjectAdapter(getContext(), model.datas.get(i));
                    }else {
                        subjectAdapter.changeData(model.datas.get(i));
                    }
                    subjectView.setAdapter(subjectAdapter);
                }
            }
        }
    }

    private void initView(){
        categoryView = (RecyclerView) view.findViewById(R.id.fragment_course_category_view);
        categoryView.setLayoutManager(new LinearLayoutManager(getContext()));
        subjectView = (RecyclerView) view.findViewById(R.id.fragment_course_subject_view);
        subjectView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The JSON from the last successful load is rendered first; a parse error is swallowed and
        // the screen waits for the network reply.
        if(!TextUtils.isEmpty(UIUtils.getString(COURSE_CATEGORY))){
            try{
                SearchClassCategoryResult categoryInfos = new SearchClassCategoryResult();
                categoryInfos = JSON.parseObject(UIUtils.getString(COURSE_CATEGORY),SearchClassCategoryResult.class);
                if(categoryInfos!=null && categoryInfos.ResponseData!=null){
                    updateUi(categoryInfos);
                }
            }catch (Exception e){

            }
        }
    }

    //加载数据
    private void getData(){
        // The request does network I/O, so it runs on a ThreadManager pool thread instead of the
        // main thread.
        ThreadManager.getLongPool().execute(new CourseTask());
    }

    @Override
    public void onLcationFinished() {

    }

    @Override
    public void onLocationFaild() {

    }

    @Override
    public void onCityInfoChanged() {
        // A city change reloads the tree for the new city id read in CourseTask.
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocationManager.getInstance().deleteObserver(this);
    }

    private class CourseTask implements Runnable{

        @Override
        public void run() {
            // Without a token nothing is requested and the tree built so far stays on screen.
            if(Constants.SEARCH_CLASS_TOKEN != null){
                // The token and timestamp are URL-encoded with the one-argument URLEncoder.encode;
                // the city id is appended as it is.
                String param = "?access_token="+URLEncoder.encode(Constants.SEARCH_CLASS_TOKEN)+"&timestamp="+URLEncoder.encode(TimeUtils.getCurrentDate())+"&cityId="+ UserInfoManager.getInstance().getSelectedCityInfo().Id;
                String url = UrlConstants.GET_NAVCATEGORY_BYCITY+param;
                final SearchClassCategoryResult categoryInfos = HttpsUtil.doGetNotEntryptGetJsonObject(url, SearchClassCategoryResult.class);
                // Only responses with Status 1 update the screen and the cache. updateUi is posted
                // so the lists and model are rebuilt on the main thread, where the adapters read them.
                if(categoryInfos != null && categoryInfos.Status == 1){
                    UIUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            updateUi(categoryInfos);
                        }
                    });
                }
            }
        }
    }

    //排序类
    public class ComparatorUtil implements Comparator<SearchClassCategoryInfo>{
        /**
         * Orders by ascending SortIndex, and a null on either side compares equal; for SortIndex 3
         * against 1 it returns 1, so the 3 sorts after. Collections.sort is stable, so equal keys
         * keep the server order.
         */
        @Override
        public int compare(SearchClassCategoryInfo o1, SearchClassCategoryInfo o2) {
            int i = 0;
            if(o1!=null && o2!=null) {
                int temp1 = o1.SortIndex;
                int temp2 = o2.SortIndex;
                if (temp1 > temp2) {
                    i = 1;
                } else if (temp1 < temp2) {
                    i = -1;
                }
            }
            return i;
        }
    }

    /**
     * Rebuilds the three-level tree from a flat list: Depth 1 items become categories, Depth 2
     * items go under the category whose Code equals their ParentCode, and Depth 3 items go under
     * the matching Depth 2 item. Items of any other Depth are dropped. It runs on the main thread
     * only (from the cache, and posted by CourseTask), and the lists are cleared and refilled in
     * place.
     */
    private void updateUi(SearchClassCategoryResult categoryInfos){
        Comparator comparator = new ComparatorUtil();
        model = new SearchClassCategoryInfo();
        categoryList.clear();
        subjectTitleList.clear();
        subjectList.clear();
        for (SearchClassCategoryInfo categoryInfo : categoryInfos.ResponseData){
            // The JSON cached at the end of this method is written after nesting, so items parsed
            // from it already carry children; clearing them here stops those children being added
            // twice.
            categoryInfo.datas = null;
            switch (categoryInfo.Depth){
                case 1:
                    categoryList.add(categoryInfo);
                    break;
                case 2:
                    subjectTitleList.add(categoryInfo);
                    break;
                case 3:
                    subjectList.add(categoryInfo);
                    break;
            }
        }

        //排序
        Collections.sort(categoryList,comparator);
        Collections.sort(subjectTitleList,comparator);
        Collections.sort(subjectList,comparator);

        //组建结构
        //一级菜单数据
        if(model.datas == null){
            model.datas = new ArrayList<>();
        }
        // model.datas holds the same objects as categoryList, so children added through
        // model.datas are also seen by the category adapter.
        model.datas.addAll(categoryList);
        // Each Depth 2 item goes under the first category whose Code matches its ParentCode, in
        // SortIndex order; an item with no such category is dropped.
        for(SearchClassCategoryInfo categoryInfo : subjectTitleList){
            if (model.datas != null){
                for (int i=0;i<model.datas.size();i++){
                    if (model.datas.get(i).Code.equals(categoryInfo.ParentCode)){
                        if (model.datas.get(i).datas ==null){
                            model.datas.get(i).datas = new ArrayList<>();
                        }
                        // Each Depth 2 item gets a first child named "全部" that copies its codes,
                        // PropertyCondition and Url; its Depth 3 items are appended after it
                        // below.
                        if (categoryInfo.datas ==null){
                            categoryInfo.datas = new ArrayList<>();
                            SearchClassCategoryInfo cacheInfo = new SearchClassCategoryInfo();
                            cacheInfo.Name = "全部";
                            cacheInfo.CategoryCode = categoryInfo.CategoryCode;
                            cacheInfo.ParentCode = categoryInfo.ParentCode;
                            cacheInfo.Code = categoryInfo.Code;
                            cacheInfo.PropertyCondition = categoryInfo.PropertyCondition;
                            cacheInfo.Url = categoryInfo.Url;
                            categoryInfo.datas.add(cacheInfo);
                        }
                        model.datas.get(i).datas.add(categoryInfo);
                        break;
                    }
                }
            }
        }

        // A Depth 3 item finds its category through AllCode and not ParentCode: '|' becomes '/',
        // the string is split on '/', and element 1 is taken. For example "|A|B|C" becomes
        // "/A/B/C", which splits to "", "A", "B", "C", so "A" is used. Inside that category it is
        // then placed under the Depth 2 item whose Code equals its ParentCode.
        for(SearchClassCategoryInfo categoryInfo : subjectList){
            boolean isContinue = true;
            if (model.datas != null){
                for (int i=0;i<model.datas.size();i++){
                    if (model.datas.get(i).datas != null && model.datas.get(i).Code.equals(categoryInfo.AllCode.replace("|","/").split("/")[1])) {
                        for (int j = 0; j < model.datas.get(i).datas.size(); j++) {
                            if (model.datas.get(i).datas.get(j).Code.equals(categoryInfo.ParentCode)){
                                if (model.datas.get(i).datas.get(j).datas ==null){
                                    model.datas.get(i).datas.get(j).datas = new ArrayList<>();
                                }
                                model.datas.get(i).datas.get(j).datas.add(categoryInfo);
                                isContinue = false;
                                break;
                            }
                        }
                    }
                    // Once the item is placed, the outer loop stops too, so each Depth 3 item is
                    // added at most once.
                    if (!isContinue){
                        break;
                    }
                }
            }
        }
        // With no Depth 1 items nothing is cached and the adapters keep showing the previous tree.
        if(categoryList == null || categoryList.size() == 0){
            return;
        }

        // initView reads this stored JSON the next time the view is created.
        UIUtils.putString(COURSE_CATEGORY,JSON.toJSONString(categoryInfos));
        // Posted again, so the adapters are built on a later main-thread pass, after this method
        // has returned.
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                // A new category adapter is made on every update; a tap shows the tapped
                // category's subtree and reuses the subject adapter through changeData.
                categoryAdapter = new CourseCategoryAdapter(categoryList, new CourseCategoryAdapter.OnClickListener() {
                    @Override
                    public void OnItemClick(int position) {
                        if(subjectAdapter == null){
                            subjectAdapter = new CourseSubjectAdapter(getContext(), model.datas.get(position));
                        }else {
                            subjectAdapter.changeData(model.datas.get(position));
                        }
                        subjectView.setAdapter(subjectAdapter);
                    }
                });
                categoryView.setAdapter(categoryAdapter);
                // The subject pane starts on the first category; index 0 exists because of the
                // empty check above.
                subjectAdapter = new CourseSubjectAdapter(getContext(), model.datas.get(0));
                subjectView.setAdapter(subjectAdapter);
            }
        });
    }
}
