/*
 * Lets the user choose a city from the cached city list, from a search over it, or from the
 * located city, and stores the choice with UserInfoManager before closing. The full list comes
 * from CacheDao; if the cache is empty, CityInfoManager.getDefaultValue is called and the cache is
 * read again. Typing switches the screen to a result list that mResults and mResultAdapter keep in
 * the same order, so a row's position picks its city. The screen watches LocationManager from
 * onCreate to onDestroy and shows the locating, success or failure state through the adapter's
 * updateLocateState.
 */
package com.drasato.pocket.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.drasato.pocket.R;
import com.drasato.pocket.adapter.CityListAdapter;
import com.drasato.pocket.dao.CacheDao;
import com.drasato.pocket.manger.CityInfoManager;
import com.drasato.pocket.manger.LocationManager;
import com.drasato.pocket.manger.UserInfoManager;
import com.drasato.pocket.model.LocateState;
import com.drasato.pocket.model.SearchClassCityInfo;
import com.drasato.pocket.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市
 */
public class CityPickerActivity extends Activity implements CityListAdapter.OnCityClickListener, LocationManager.LoactionStatObserver {
    /**
     * Cities read from the cache; onCityClick looks names up here.
     */
    private List<SearchClassCityInfo> mCities;
    /**
     * Search hits, kept in the same order as the names in mResultAdapter.
     */
    private List<SearchClassCityInfo> mResults = new ArrayList<>();
    private CityListAdapter mCityAdapter;
    private ArrayAdapter<String> mResultAdapter;
    private ListView mCityListView;
    private ListView mResultListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_picker);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        CacheDao dao = CacheDao.getInstance(this);
        mCities = dao.getAllCities();
        if (mCities == null || mCities.isEmpty()) {
            // Fills the cache with the default cities so that the second read finds them.
            CityInfoManager.getInstance().getDefaultValue();
            mCities = dao.getAllCities();
        }
        mCityListView = (ListView) findViewById(R.id.lv_all_city);
        // The adapter gets its own copy, separate from mCities.
        mCityAdapter = new CityListAdapter(this, new ArrayList<>(mCities));
        mCityAdapter.setOnCityClickListener(this);
        mCityListView.setAdapter(mCityAdapter);

        mResultListView = (ListView) findViewById(R.id.lv_search_result);
        mResultAdapter = new ArrayAdapter<>(this, R.layout.cp_item_search_result, R.id.tv_search_result_name);
        mResultListView.setAdapter(mResultAdapter);
        mResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mResults because search adds names to the adapter in that
                // list's order.
                pick(mResults.get(position));
            }
        });
        ((EditText) findViewById(R.id.et_search_city)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces at either end are trimmed, so a key of only spaces counts as empty.
                search(s.toString().trim());
            }
        });

        LocationManager.getInstance().addObserver(this);
        // A city located earlier is shown at once; otherwise locating starts now.
        String locatedCity = UserInfoManager.getInstance().getStuLocationInfo().cityName;
        if (TextUtils.isEmpty(locatedCity)) {
            onLocateClick();
        } else {
            mCityAdapter.updateLocateState(LocateState.SUCCESS, locatedCity);
        }
    }

    private void search(String key) {
        mResults.clear();
        mResultAdapter.clear();
        // An empty key hides the result list and shows the full list again.
        if (TextUtils.isEmpty(key)) {
            mResultListView.setVisibility(View.GONE);
            mCityListView.setVisibility(View.VISIBLE);
            return;
        }
        List<SearchClassCityInfo> found = CacheDao.getInstance(this).searchCity(key);
        // A null answer counts as no hits, and the empty result list is still shown.
        if (found != null) {
            mResults.addAll(found);
        }
        for (SearchClassCityInfo city : mResults) {
            mResultAdapter.add(city.Name);
        }
        mCityListView.setVisibility(View.GONE);
        mResultListView.setVisibility(View.VISIBLE);
    }

    private void pick(SearchClassCityInfo city) {
        UserInfoManager.getInstance().setSelectedCityInfo(city);
        finish();
    }

    @Override
    public void onCityClick(String name) {
        // Names must match exactly; a name not in the cached list gets the city-not-open toast.
        for (SearchClassCityInfo city : mCities) {
            if (city.Name.equals(name)) {
                pick(city);
                return;
            }
        }
        UIUtils.showToast(R.string.home_city_not_open);
    }

    @Override
    public void onLocateClick() {
        // Shows the locating state first; the request ends in onLcationFinished or
        // onLocationFaild.
        mCityAdapter.updateLocateState(LocateState.LOCATING, null);
        LocationManager.getInstance().initUserLocation();
    }

    @Override
    public void onCityInfoChanged() {
    }

    @Override
    public void onLcationFinished() {
        // Posted through UIUtils.post, which uses the main-thread handler, so the adapter update
        // runs on the main thread.
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                mCityAdapter.updateLocateState(LocateState.SUCCESS, UserInfoManager.getInstance().getStuLocationInfo().cityName);
            }
        });
    }

    @Override
    public void onLocationFaild() {
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                mCityAdapter.updateLocateState(LocateState.FAILED, null);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addObserver in onCreate.
        LocationManager.getInstance().deleteObserver(this);
    }
}
