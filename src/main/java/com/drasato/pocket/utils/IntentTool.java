/*
 * Central launcher for the app's screens: each method builds an Intent for one native activity
 * with the extras that screen reads, or opens a server page in CommonWebViewActivity. Every native
 * launch goes through start, which adds FLAG_ACTIVITY_NEW_TASK when the caller is not an activity,
 * and every web page goes through startWebPage, which prefixes UrlConstants.CHANGE_HOST. Extra
 * keys are plain strings, so a renamed key here must also change in the target screen. Some
 * methods only forward to another flow, such as binding and password change.
 */
package com.drasato.pocket.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drasato.pocket.activity.CityPickerActivity;
import com.drasato.pocket.activity.ClassInfoActivity;
import com.drasato.pocket.activity.CommonWebViewActivity;
import com.drasato.pocket.activity.CourseTableActivity;
import com.drasato.pocket.activity.FeedbackActivity;
import com.drasato.pocket.activity.ImagePreviewActivity;
import com.drasato.pocket.activity.InformationDetailActivity;
import com.drasato.pocket.activity.LoginAgainEnrolmentPhoneActivity;
import com.drasato.pocket.activity.LoginAgainPassportActivity;
import com.drasato.pocket.activity.LoginAgainSmsCodeActivity;
import com.drasato.pocket.activity.LoginAgainThirdActivity;
import com.drasato.pocket.activity.LoginEnrolmentPhoneActivity;
import com.drasato.pocket.activity.LoginEnrolmentPhoneSmsCodeActivity;
import com.drasato.pocket.activity.LoginPassportActivity;
import com.drasato.pocket.activity.LoginSmsCodeActivity;
import com.drasato.pocket.activity.MeCollectionActivity;
import com.drasato.pocket.activity.MessageListActivity;
import com.drasato.pocket.activity.MyPlayListActivity;
import com.drasato.pocket.activity.NearSchoolMapActivity;
import com.drasato.pocket.activity.OrderActivity;
import com.drasato.pocket.activity.PayResultActivity;
import com.drasato.pocket.activity.PlayerListActivity;
import com.drasato.pocket.activity.PlayerListSearchActivity;
import com.drasato.pocket.activity.QrShowWebviewActivity;
import com.drasato.pocket.activity.RegisterActivity;
import com.drasato.pocket.activity.RegisterSetPsdActivity;
import com.drasato.pocket.activity.ResetPwdSetPwdActivity;
import com.drasato.pocket.activity.RestPswGetCodeActivity;
import com.drasato.pocket.activity.SearchActivity;
import com.drasato.pocket.activity.SettingActivity;
import com.drasato.pocket.activity.ThirdLoginBindActivity;
import com.drasato.pocket.activity.UserInfoActitity;
import com.drasato.pocket.activity.WebClassActivity;
import com.drasato.pocket.model.BmClass;
import com.gensee.utils.ACache;

import java.util.ArrayList;

/**
 * Starts the app's screens with the extras each one reads. Screens the app has no native page
 * for open the web page host on the server's page under CHANGE_HOST/appweb.
 */
public class IntentTool {

    /**
     * The re-login screen of the last login type ("1" password, "2" enrolment phone, "3" SMS,
     * "4" third party), or the SMS-code login when there is none.
     */
    public static void startActivityLogin(Context context) {
        // The last login type comes from the ACache store under KEY_LOGINTYPE; when it was never
        // saved the value is null and no branch below matches.
        String type = ACache.get(context).getAsString("KEY_LOGINTYPE");
        Class<?> target;
        // Calling equals on the constant rather than on type keeps a null type from throwing.
        if ("1".equals(type)) {
            target = LoginAgainPassportActivity.class;
        } else if ("2".equals(type)) {
            target = LoginAgainEnrolmentPhoneActivity.class;
        } else if ("3".equals(type)) {
            target = LoginAgainSmsCodeActivity.class;
        } else if ("4".equals(type)) {
            target = LoginAgainThirdActivity.class;
        } else {
            // Any value outside "1" to "4", null included, lands on the SMS-code login rather than
            // a re-login screen.
            target = LoginSmsCodeActivity.class;
        }
        start(context, new Intent(context, target));
    }

    public static void startActivityLoginPassport(Context context) {
        start(context, new Intent(context, LoginPassportActivity.class));
    }

    public static void startActivityLoginSmsCode(Context context) {
        start(context, new Intent(context, LoginSmsCodeActivity.class));
    }

    public static void startActivityLoginEnrolmentPhone(Context context) {
        start(context, new Intent(context, LoginEnrolmentPhoneActivity.class));
    }

    public static void startActivityLoginEnrolmentPhoneSmsCode(Context context, ArrayList<String> studentCodes,
                                                               String phone, String userName, int isUseridBindingMe) {
        // The keys are studentCodes, phone, username (all lower case, unlike the parameter) and
        // isUseridBindingMe; the last is an int extra, so the reader must use getIntExtra.
        Intent intent = new Intent(context, LoginEnrolmentPhoneSmsCodeActivity.class);
        intent.putStringArrayListExtra("studentCodes", studentCodes);
        intent.putExtra("phone", phone);
        intent.putExtra("username", userName);
        intent.putExtra("isUseridBindingMe", isUseridBindingMe);
        start(context, intent);
    }

    public static void startActivityRegister(Context context) {
        start(context, new Intent(context, RegisterActivity.class));
    }

    public static void startActivityRegisterSetPsd(Context context, String phone, String code) {
        // The phone and code from the previous step travel as the phone and code extras.
        Intent intent = new Intent(context, RegisterSetPsdActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("code", code);
        start(context, intent);
    }

    public static void startActivityRestPswGetCode(Context context) {
        start(context, new Intent(context, RestPswGetCodeActivity.class));
    }

    public static void startActivityResetPwdSetPwd(Context context, String phone, String code) {
        // Same phone and code keys as registration, read here by the reset-password screen.
        Intent intent = new Intent(context, ResetPwdSetPwdActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("code", code);
        start(context, intent);
    }

    public static void startActivityThirdLoginBind(Context context, String extUid, String nickName, int thirdType) {
        // extUid, nickName and the int thirdType are put under keys equal to their parameter
        // names.
        Intent intent = new Intent(context, ThirdLoginBindActivity.class);
        intent.putExtra("extUid", extUid);
        intent.putExtra("nickName", nickName);
        intent.putExtra("thirdType", thirdType);
        start(context, intent);
    }

    /** Binding a student code is the enrolment-phone flow. */
    public static void startActivityBind(Context context) {
        startActivityLoginEnrolmentPhone(context);
    }

    /** Changing the password is the reset-password flow. */
    public static void startActivityChangePwd(Context context) {
        startActivityRestPswGetCode(context);
    }

    public static void startActivityCityPicker(Context context) {
        start(context, new Intent(context, CityPickerActivity.class));
    }

    public static void startActivitySearch(Context context) {
        start(context, new Intent(context, SearchActivity.class));
    }

    public static void startActivityNearSchool(Context context) {
        start(context, new Intent(context, NearSchoolMapActivity.class));
    }

    /**
     * The teacher list has no native screen; it opens as CHANGE_HOST plus this path.
     */
    public static void startActivityFamousTeaList(Context context) {
        startWebPage(context, "/appweb/teacher/teacherList.html");
    }

    /**
     * Unlike the class page, this hands WebClassActivity a full URL under target_url instead of a
     * class code.
     */
    public static void startActivityFamousTeacher(Context context, String url) {
        Intent intent = new Intent(context, WebClassActivity.class);
        intent.putExtra("target_url", url);
        start(context, intent);
    }

    /** The class page of the BmClass given as JSON, by its class code. */
    public static void startActivityClassDetail(Context context, String bmClassJson) {
        // JsonUtil returns null for empty or malformed JSON, so bad input, or a class without
        // sClassCode, starts nothing and gives no feedback.
        BmClass bmClass = JsonUtil.fromJson(bmClassJson, BmClass.class);
        if (bmClass == null || TextUtils.isEmpty(bmClass.sClassCode)) {
            return;
        }
        Intent intent = new Intent(context, WebClassActivity.class);
        // Only the class code travels; the rest of the parsed BmClass is dropped.
        intent.putExtra("code", bmClass.sClassCode);
        start(context, intent);
    }

    public static void startActivityShoppingCar(Context context) {
        startWebPage(context, "/appweb/shopping/cart.html");
    }

    public static void startActivityQrcode(Context context) {
        start(context, new Intent(context, QrShowWebviewActivity.class));
    }

    public static void startActivityMessageList(Context context) {
        start(context, new Intent(context, MessageListActivity.class));
    }

    public static void startActivityArticle(Context context, String aid) {
        Intent intent = new Intent(context, InformationDetailActivity.class);
        intent.putExtra("aid", aid);
        start(context, intent);
    }

    public static void startActivityPreview(Context context, ArrayList<String> urls, int index) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        // index picks the entry of urls shown first and is passed unchecked, so callers keep it
        // within 0 to the list size minus one.
        intent.putStringArrayListExtra("urls", urls);
        intent.putExtra("index", index);
        start(context, intent);
    }

    public static void startActivityPlayerList(Context context) {
        start(context, new Intent(context, PlayerListActivity.class));
    }

    public static void startActivityPlayListSearch(Context context) {
        start(context, new Intent(context, PlayerListSearchActivity.class));
    }

    public static void startActivityUserInfo(Context context) {
        start(context, new Intent(context, UserInfoActitity.class));
    }

    /**
     * Like the teacher list, these screens load from the server, so only the path is fixed here.
     */
    public static void startActivityUploadPhoto(Context context) {
        startWebPage(context, "/appweb/user/uploadPhoto.html");
    }

    public static void startActivityMyCollection(Context context) {
        start(context, new Intent(context, MeCollectionActivity.class));
    }

    public static void startActivityMyClass(Context context) {
        start(context, new Intent(context, ClassInfoActivity.class));
    }

    public static void startActivityMyPlay(Context context) {
        start(context, new Intent(context, MyPlayListActivity.class));
    }

    public static void startActivityMyActivie(Context context) {
        startWebPage(context, "/appweb/activity/myActivity.html");
    }

    public static void startActivityCourseTable(Context context) {
        start(context, new Intent(context, CourseTableActivity.class));
    }

    public static void startActivityFeedBack(Context context) {
        start(context, new Intent(context, FeedbackActivity.class));
    }

    public static void startActivitySetting(Context context) {
        start(context, new Intent(context, SettingActivity.class));
    }

    /** Help pages; from says which screen asked (e.g. "setting"). */
    public static void startActivityGuide(Context context, String from) {
        // from is appended to the query as-is, e.g. "setting" gives
        // /appweb/help/guide.html?from=setting.
        startWebPage(context, "/appweb/help/guide.html?from=" + from);
    }

    public static void startActivityAbout(Context context) {
        startWebPage(context, "/appweb/about/about.html");
    }

    public static void startActivityOrder(Context context, int position, boolean fromPayResult) {
        Intent intent = new Intent(context, OrderActivity.class);
        intent.putExtra("position", position);
        // The pay-result flag uses the key held in Constants, so the order screen reads it under
        // the same name.
        intent.putExtra(Constants.ISFROMPAYACTIVITY, fromPayResult);
        start(context, intent);
    }

    /** payResult 1 means paid, anything else failed. */
    public static void startActivityPayResult(Context context, int payResult) {
        Intent intent = new Intent(context, PayResultActivity.class);
        intent.putExtra("payResult", payResult);
        start(context, intent);
    }

    private static void startWebPage(Context context, String page) {
        // The page is joined to CHANGE_HOST by plain concatenation with no separator added, which
        // is why each path starts with '/', e.g. CHANGE_HOST + "/appweb/about/about.html".
        CommonWebViewActivity.start(context, UrlConstants.CHANGE_HOST + page);
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-activity context such as the application or a service
        // needs FLAG_ACTIVITY_NEW_TASK, or Android throws; activity callers keep their own task
        // and back stack.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
