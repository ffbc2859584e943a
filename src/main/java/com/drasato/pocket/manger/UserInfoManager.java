/*
 * Persists the selected city and the last location fix as JSON strings through UIUtils, and reads
 * them back with Gson. Each setter stores first and then calls the matching LocationManager notify
 * method, so observers that read back through the getters see the new value. studentCodeExit
 * compares a code only against the first entry in Constants.USER_CODES.
 */
package com.drasato.pocket.manger;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.drasato.pocket.model.SearchClassCityInfo;
import com.drasato.pocket.model.StuLocationInfo;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.UIUtils;

/**
 * UserInfoManager
 */

public class UserInfoManager {
    private static UserInfoManager manager;

    private UserInfoManager() {

    }

    public static UserInfoManager getInstance() {
        if (manager == null) {
            synchronized (LocationManager.class) {
                if (manager == null) {
                    manager = new UserInfoManager();
                }
            }
        }
        return manager;
    }

    /**
     * 保存选择的城市信息
     *
     * @param cityInfo
     */
    public void setSelectedCityInfo(SearchClassCityInfo cityInfo) {
        // A null city, or one with an empty Name, is ignored: nothing is stored and nobody is
        // notified.
        if (cityInfo == null || TextUtils.isEmpty(cityInfo.Name))
            return;
        UIUtils.putString("select_city_info", new Gson().toJson(cityInfo));
        LocationManager.getInstance().notifyCityInfoChanged();
    }


    /**
     * 获取选择的城市信息
     *
     * @return
     */
    public SearchClassCityInfo getSelectedCityInfo() {
        String cityinfo = UIUtils.getString("select_city_info");
        // When nothing is stored this returns null, unlike getStuLocationInfo, which returns an
        // empty object.
        if (TextUtils.isEmpty(cityinfo)) {
            return null;
        }
        return new Gson().fromJson(cityinfo, SearchClassCityInfo.class);
    }

    /**
     * 保存当前地址信息
     *
     * @param addressInfo
     */
    public void setStuAddress(StuLocationInfo addressInfo) {
        UIUtils.putString("stu_location_info", new Gson().toJson(addressInfo));
        LocationManager.getInstance().notifyLcationFinished();
    }

    /**
     * 获取当前地址信息
     *
     * @return
     */
    public StuLocationInfo getStuLocationInfo() {
        // With nothing stored, Gson yields null and an empty StuLocationInfo is returned instead,
        // so callers always get an object.
        StuLocationInfo info = new Gson().fromJson(UIUtils.getString("stu_location_info"), StuLocationInfo.class);
        if (info == null) {
            info = new StuLocationInfo();
        }
        return info;
    }


    /**
     * studentCode是否存在
     *
     * @param studentCode
     * @return
     */
    public boolean studentCodeExit(String studentCode) {
        // Only the first code is compared, so a match on any later entry gives false; a null
        // studentCode throws once the list is non-empty.
        return Constants.USER_CODES != null && Constants.USER_CODES.size() > 0 && studentCode.equals(Constants.USER_CODES.get(0).userCode);
    }
}
