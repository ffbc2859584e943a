package com.drasato.pocket.utils;

import com.drasato.pocket.model.UserInfoBean;

import java.util.List;

/**
 * Session state shared by the whole app. UserLoginManager fills the user fields on login and
 * clears them on logout; CityInfoManager keeps the class-search token here.
 */
public class Constants {
    /** Intent-extra key: the screen was opened from the pay result screen. */
    public static final String ISFROMPAYACTIVITY = "isFromPayActivity";

    /**
     * These are held in memory only, so after a process restart they stay null until set again.
     */
    public static String ACCESS_TOKEN;
    public static String CLIENTID;
    public static String EMAIL;
    public static String MOBILE;
    public static String NICK_NAME;
    public static String USER_ID;
    /** "1" means teacher. */
    public static String USER_IDENTITY;
    public static String USER_NAME;

    /**
     * Valid only together with SEARCH_CLASS_TOKEN_EXPIRES_IN.
     */
    public static String SEARCH_CLASS_TOKEN;
    /** Lifetime of SEARCH_CLASS_TOKEN in seconds. */
    public static long SEARCH_CLASS_TOKEN_EXPIRES_IN;

    /** Set when the user logs out from the settings screen. */
    public static boolean Exit;

    public static UserInfoBean SELECT_USERINFO;
    public static List<UserInfoBean> USER_CODES;
}
