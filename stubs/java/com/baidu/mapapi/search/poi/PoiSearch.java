// Stand-in for the Baidu search SDK's PoiSearch (com.baidu.mapapi.search.poi): there is no search
// service; a city search whose keyword names a city the stand-in knows (北京, 上海, 广州) answers, on
// the main thread, with one place at that city's centre; any other search answers RESULT_NOT_FOUND.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.HashMap;
import java.util.Map;

public class PoiSearch {

    private static final Map<String, LatLng> CITY_CENTRES = new HashMap<String, LatLng>();

    static {
        CITY_CENTRES.put("北京", new LatLng(39.915, 116.404));
        CITY_CENTRES.put("上海", new LatLng(31.230, 121.474));
        CITY_CENTRES.put("广州", new LatLng(23.129, 113.264));
    }

    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        // Matched on the keyword only; city and pageNum are ignored, unlike the SDK's search
        // within the city.
        final LatLng centre = CITY_CENTRES.get(option.keyword);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    PoiResult result = new PoiResult();
                    if (centre == null) {
                        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                    } else {
                        PoiInfo place = new PoiInfo();
                        place.location = centre;
                        result.getAllPoi().add(place);
                    }
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }
}
