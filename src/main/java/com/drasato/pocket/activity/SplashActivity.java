/*
 * Opens MainActivity once the city list arrives or after MAX_WAIT milliseconds, whichever comes
 * first. Before that it restores login data, picks 北京 from the built-in city data when no city is
 * chosen yet, starts locating and asks for the search-class token with the city callback already
 * set. Both routes post the same openMain, so the later run finds the screen finishing and does
 * nothing. onDestroy removes the delayed run and clears the static callback.
 */
package com.drasato.pocket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drasato.pocket.R;
import com.drasato.pocket.manger.CityInfoManager;
import com.drasato.pocket.manger.LocationManager;
import com.drasato.pocket.manger.UserInfoManager;
import com.drasato.pocket.manger.UserLoginManager;
import com.drasato.pocket.model.SearchClassCityInfo;
import com.drasato.pocket.model.SearchClassCityResult;
import com.drasato.pocket.utils.JsonUtil;
import com.drasato.pocket.utils.UIUtils;

/**
 * 启动页：恢复登录信息、取搜课token和城市列表、默认城市、定位，然后进入主界面
 */
public class SplashActivity extends Activity {
    /** 城市列表一直没有回应时，最多等这么久 */
    private static final int MAX_WAIT = 3000;

    private Runnable openMain = new Runnable() {
        @Override
        public void run() {
            // The success post and the delayed post can both run; after the first, finish() makes
            // this false.
            if (!isFinishing()) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        UserLoginManager.getInstance().initUserPram();
        // With no city chosen, 北京 is taken from CityInfoManager.cityInfo; if that name is not in
        // the data, no city is set.
        if (UserInfoManager.getInstance().getSelectedCityInfo() == null) {
            SearchClassCityResult result = JsonUtil.fromJson(CityInfoManager.cityInfo, SearchClassCityResult.class);
            for (SearchClassCityInfo city : result.ResponseData) {
                if ("北京".equals(city.Name)) {
                    UserInfoManager.getInstance().setSelectedCityInfo(city);
                    break;
                }
            }
        }
        LocationManager.getInstance().initUserLocation();
        CityInfoManager.setGetCityInfoCallBack(new CityInfoManager.CityInfoCallBack() {
            @Override
            public void OnFaild() {
                // On failure the default cities are loaded and the screen opens through the
                // delayed run.
                CityInfoManager.getInstance().getDefaultValue();
            }

            @Override
            public void OnSuccessed() {
                UIUtils.post(openMain);
            }
        });
        CityInfoManager.getInstance().getSearchClassToken();
        UIUtils.postDelayed(openMain, MAX_WAIT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UIUtils.removeCallbacks(openMain);
        // The callback is static, so it is cleared to keep it from reaching this finished screen.
        CityInfoManager.setGetCityInfoCallBack(null);
    }
}
