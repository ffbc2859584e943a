/*
 * Holds the client credentials and the full address of each backend endpoint in public, non-final
 * static strings. On first use of the class its static initializer reads the base address from the
 * app's string resources and calls setBaseUrl, which assigns every service field from it. The
 * credentials and the image and share hosts are literals that setBaseUrl never changes. Callers
 * read the fields when they build a request, so a value copied out earlier keeps the old address
 * after setBaseUrl runs again.
 */
package com.drasato.pocket.utils;

import com.drasato.pocket.R;
import com.drasato.pocket.XDFApplication;

/**
 * Addresses and app credentials of the backends. Every service URL is built from the one base
 * address in res/values/config.xml (server_base_url); image and CDN hosts stay literal.
 */
public class UrlConstants {

    // credentials and app ids
    public static String CLIENT_ID = "pocket-android";
    public static String CLIENT_SECRET = "pocket-android-secret";
    public static String U2APPID = "pocket-u2-app";
    public static String U2APPKEY = "pocket-u2-key-7c1e";
    public static String U2AESKEY = "Pk4RzeWre2640825";
    public static String QRAppID = "pocket-qr";
    public static String QRAppKey = "pocket-qr-key-5f2c";

    // image and share hosts
    public static String GET_USER_IMG = "http://avatar-host.example/API_Avatar/img?u=";
    /**
     * This host and the one above are complete literals, so they do not follow setBaseUrl.
     */
    public static String SHARE_ICON_URL = "http://img.pocketapp.example/share/icon.png";

    // services
    public static String CHANGE_HOST;
    /**
     * These service fields are assigned only in setBaseUrl, which the static initializer runs
     * before any code outside the class can read them.
     */
    public static String H5_BM_HOST;
    public static String SHARE_APP_DOWNLOAD_URL;
    public static String FILE_NEW_WWW_HOST;

    public static String U2_REGISTER_LOGIN;
    public static String GET_STUCODE_BY_PHONE_NAME;
    public static String BIND_STUENT_CODE;
    public static String AUTHORIZEURL;
    public static String REDIRECT_URI;
    public static String ACCESSTOKEN_URL;
    public static String WX_SNS_HOST;

    public static String GET_IDENTITY_INFO;
    public static String GET_Teacher_INFO;
    public static String GET_STUDENT_INFO;
    public static String ADD_DEVICE_INFO;
    public static String UPDATE_DEVICE_INFO;
    public static String CHECK_APP_VERSION;
    public static String GET_SYSTEM_TIME;
    public static String GET_FIRST_PAGER_INFO;
    public static String IT_SUPPORT_EMAIL_URL;

    public static String SEARCH_CLASS_HOST;
    public static String GET_SEARCH_CALSS_TOKEN;
    public static String SEARCH_CLASS_GET_CITY;
    public static String GET_HOTKEYWORD_BYCITY;
    public static String GET_CLASS_BYSEARCH;
    public static String GET_NAVCATEGORY_BYCITY;
    public static String GET_SCHOOL_AREA_LIST;
    public static String GET_SCHOOL_INFO_LIST;
    public static String SEARCH_CLASS_GET_NEAR_SCHOOL;

    public static String GET_CMS_CHANNEL;
    public static String GET_CMS_DATA;
    public static String GET_ARTICLE_BYID;
    public static String ADD_NEWS_FAV;
    public static String ZIXUN_IS_FAV;
    public static String CANCLE_ZIXUN;
    public static String GET_SHOUCANG_ZIXUN_LIST;
    public static String CLASS_IS_FAV;
    public static String CANCLE_COURSE;
    public static String GET_SHOUCANG_COURSE_LIST;
    public static String FAMOUS_TEACHER_IS_FAV;
    public static String CANCLE_FAMOUS;
    public static String GET_SHOUCANG_FAMOUS_LIST;
    public static String MESSAGE_LIST;
    public static String DELETE_MESSAGE_LIST;

    public static String GET_CATEGORY_LIST;
    public static String GET_PLAY_LIST;
    public static String GET_MY_PLAY_LIST;
    public static String ISPLAYAPPOINT;
    public static String GET_APPOINT;
    public static String LIVE_APPOINT_SAVE;
    public static String LIVE_DETAIL_URI;

    public static String QRCreatStudentUrl;
    public static String QRCreatTeacherUrl;
    public static String GET_STU_CLASS_INFO;
    public static String GET_COURSE_TABLE;

    public static String ORDER_LIST_URL;
    public static String ORDER_DETAIL_URL;
    public static String ORDER_CANCEL_URL;
    public static String PAY_MODE_URL;
    public static String PAY_GETTOKEN_URL;

    static {
        // Needs R.string.server_base_url and a non-null XDFApplication.getContext() when the class
        // is first touched; if this throws, class initialization fails and every later use of
        // UrlConstants throws as well.
        setBaseUrl(XDFApplication.getContext().getString(R.string.server_base_url));
    }

    /**
     * Builds every service URL from one base address (no trailing slash); a test may call it again
     * to point the app at a server on another port.
     */
    public static void setBaseUrl(String base) {
        // CHANGE_HOST keeps the bare base; for a base B the lines below give, for example, B/h5bm/
        // and B/app/download.html.
        CHANGE_HOST = base;
        // Unlike most entries this one ends with a slash, so a page name can be appended directly.
        H5_BM_HOST = base + "/h5bm/";
        SHARE_APP_DOWNLOAD_URL = base + "/app/download.html";
        FILE_NEW_WWW_HOST = base + "/new_www";

        U2_REGISTER_LOGIN = base + "/passport/api";
        GET_STUCODE_BY_PHONE_NAME = base + "/bm/student/codesByPhoneName";
        BIND_STUENT_CODE = base + "/bm/student/bind";
        AUTHORIZEURL = base + "/oauth/authorize";
        REDIRECT_URI = base + "/oauth/callback";
        ACCESSTOKEN_URL = base + "/oauth/token";
        WX_SNS_HOST = base + "/sns";

        GET_IDENTITY_INFO = base + "/app/user/identity";
        GET_Teacher_INFO = base + "/app/user/teacherInfo";
        GET_STUDENT_INFO = base + "/app/user/studentInfo";
        ADD_DEVICE_INFO = base + "/app/device/add";
        UPDATE_DEVICE_INFO = base + "/app/device/update";
        CHECK_APP_VERSION = base + "/app/version/check";
        GET_SYSTEM_TIME = base + "/app/systemTime";
        GET_FIRST_PAGER_INFO = base + "/app/home/firstPage";
        IT_SUPPORT_EMAIL_URL = base + "/app/feedback";

        // SEARCH_CLASS_HOST must be assigned before the eight lines that follow, because they are
        // built from it rather than from base; with base B the city endpoint becomes
        // B/souke/api/city.
        SEARCH_CLASS_HOST = base + "/souke";
        GET_SEARCH_CALSS_TOKEN = SEARCH_CLASS_HOST + "/oauth/token";
        SEARCH_CLASS_GET_CITY = SEARCH_CLASS_HOST + "/api/city";
        GET_HOTKEYWORD_BYCITY = SEARCH_CLASS_HOST + "/api/hotKeyword";
        GET_CLASS_BYSEARCH = SEARCH_CLASS_HOST + "/api/class/search";
        GET_NAVCATEGORY_BYCITY = SEARCH_CLASS_HOST + "/api/navCategory";
        GET_SCHOOL_AREA_LIST = SEARCH_CLASS_HOST + "/api/school/areas";
        GET_SCHOOL_INFO_LIST = SEARCH_CLASS_HOST + "/api/school/byArea";
        SEARCH_CLASS_GET_NEAR_SCHOOL = SEARCH_CLASS_HOST + "/api/school/near";

        GET_CMS_CHANNEL = base + "/cms/channels";
        GET_CMS_DATA = base + "/cms/data";
        GET_ARTICLE_BYID = base + "/cms/article";
        // The favourites endpoints follow one pattern under /fav/news, /fav/class and /fav/famous
        // (isFav, cancel, list); only news has an add entry here.
        ADD_NEWS_FAV = base + "/fav/news/add";
        ZIXUN_IS_FAV = base + "/fav/news/isFav";
        CANCLE_ZIXUN = base + "/fav/news/cancel";
        GET_SHOUCANG_ZIXUN_LIST = base + "/fav/news/list";
        CLASS_IS_FAV = base + "/fav/class/isFav";
        CANCLE_COURSE = base + "/fav/class/cancel";
        GET_SHOUCANG_COURSE_LIST = base + "/fav/class/list";
        FAMOUS_TEACHER_IS_FAV = base + "/fav/famous/isFav";
        CANCLE_FAMOUS = base + "/fav/famous/cancel";
        GET_SHOUCANG_FAMOUS_LIST = base + "/fav/famous/list";
        MESSAGE_LIST = base + "/app/message/list";
        DELETE_MESSAGE_LIST = base + "/app/message/delete";

        // These entries already carry a query string (?method=...), so any further parameter must
        // be joined with & rather than ?.
        GET_CATEGORY_LIST = base + "/live/api?method=categoryList";
        GET_PLAY_LIST = base + "/live/api?method=courseList";
        GET_MY_PLAY_LIST = base + "/live/api?method=myCourseList";
        ISPLAYAPPOINT = base + "/live/api?method=isAppoint";
        GET_APPOINT = base + "/live/api?method=appoint";
        LIVE_APPOINT_SAVE = base + "/live/appointUser";
        LIVE_DETAIL_URI = base + "/live/detail";

        QRCreatStudentUrl = base + "/qr/student";
        QRCreatTeacherUrl = base + "/qr/teacher";
        GET_STU_CLASS_INFO = base + "/bm/student/classInfo";
        GET_COURSE_TABLE = base + "/bm/student/courseTable";

        ORDER_LIST_URL = base + "/bm/order/list";
        ORDER_DETAIL_URL = base + "/bm/order/detail";
        ORDER_CANCEL_URL = base + "/API_Order/orderCancel";
        // Ends with an open PayOrderId= parameter and PAY_GETTOKEN_URL with a slash, so both are
        // complete only once a value is appended.
        PAY_MODE_URL = base + "/OP/Pay/PayMode?PayOrderId=";
        PAY_GETTOKEN_URL = base + "/pay/api/";
    }
}
