/*
 * Keeps the login session in step across storage, memory and observers. It stores the web login
 * reply as JSON under "userLoginInfo", copies its fields into static Constants, refreshes identity
 * and school codes from the server, and broadcasts login, change and exit events. loginSuccess
 * parses the login page data and saves it, then runs yanZhengUserInfo, which fetches the identity
 * and hands off to getUserInfo for teacher or student records. getUserInfo saves again, and its
 * completion callback notifies onLogined on the main thread. Saves go through saveUserLoginInfo,
 * which rewrites storage and reloads Constants via setUserInfo, while exit and cleanUserLoginInfo
 * wipe both.
 */
package com.drasato.pocket.manger;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.gensee.utils.ACache;
import com.google.gson.Gson;
import com.drasato.pocket.model.CancleCollectionBean;
import com.drasato.pocket.model.DeviceInfoUploadRequest;
import com.drasato.pocket.model.StudentInfoBean;
import com.drasato.pocket.model.TeacherInfoBean;
import com.drasato.pocket.model.UserInfoBean;
import com.drasato.pocket.model.UserInfoRequest;
import com.drasato.pocket.model.WebLoginInfo;
import com.drasato.pocket.model.YanZhengUserInfo;
import com.drasato.pocket.utils.AppLoginManager;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.HttpsUtil;
import com.drasato.pocket.utils.JsonUtil;
import com.drasato.pocket.utils.StringUtils;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class UserLoginManager {
    /**
     * Observers in registration order; the notify methods call them synchronously on the caller's
     * thread.
     */
    private List<LoginStatObserver> mObservers = new LinkedList<LoginStatObserver>();
    private static UserLoginManager manager;

    private UserLoginManager() {
    }

    public static UserLoginManager getInstance() {
        if (manager == null) {
            synchronized (UserLoginManager.class) {
                if (manager == null) {
                    manager = new UserLoginManager();
                }
            }
        }
        return manager;
    }

    /**
     * Discards the singleton, so the next getInstance creates a new one with an empty observer
     * list.
     */
    public static void init() {
        manager = null;
    }

    /**
     * Null is rejected so the notify loops never see a null entry; an observer already present, by
     * equals, is not added twice.
     */
    public void addObserver(LoginStatObserver observer) {
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }
        synchronized (this) {
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }
    }

    public synchronized void deleteObserver(LoginStatObserver observer) {
        mObservers.remove(observer);
    }


    public interface LoginStatObserver {
        public void onLogined();

        public void onChanged();

        public void onExited();
    }

    /**
     * Called from the worker thread of yanZhengUserInfo or getUserInfo, not from the thread that
     * started them.
     */
    public interface GetUserInfoFinish {
        public void getUserInfoFinish();
    }

    public void notifyLogined() {
        ListIterator<LoginStatObserver> iterator = mObservers
                .listIterator();
        while (iterator.hasNext()) {
            LoginStatObserver observer = iterator.next();
            observer.onLogined();
        }
    }

    public void notifyChanged() {
        ListIterator<LoginStatObserver> iterator = mObservers
                .listIterator();
        while (iterator.hasNext()) {
            LoginStatObserver observer = iterator.next();
            observer.onChanged();
        }
    }

    /**
     * exit calls this before the stored login and Constants are cleared, so observers can still
     * read the user's data inside onExited.
     */
    public void notifyExited() {
        ListIterator<LoginStatObserver> iterator = mObservers
                .listIterator();
        while (iterator.hasNext()) {
            LoginStatObserver observer = iterator.next();
            observer.onExited();
        }
    }

    /**
     * SaveUserLoginInfo
     *
     * @param loginInfo
     */
    public void saveUserLoginInfo(WebLoginInfo loginInfo) {
        // A null reply is ignored. While Constants.Exit is true, a save clears the stored login
        // and Constants instead; loginSuccess resets the flag to false before it saves.
        if (loginInfo == null)
            return;
        if(Constants.Exit){
            getInstance().cleanUserLoginInfo();
            return;
        }
        UIUtils.putString("userLoginInfo", new Gson().toJson(loginInfo));
        // Reloads Constants from the JSON just written, so memory matches storage.
        setUserInfo();

    }


    /**
     * 清除userLoginInfo
     */
    public void cleanUserLoginInfo() {
        // Stores an empty string, which setUserInfo treats as no login.
        UIUtils.putString("userLoginInfo", "");
        initPram();
    }

    /***
     * 初始化用户信息
     */
    public void initUserPram() {
        setUserInfo();
        if (!TextUtils.isEmpty(Constants.USER_ID)) {
            if (!TextUtils.isEmpty(Constants.USER_IDENTITY)) {
                getUserInfo(Constants.USER_IDENTITY, null);
            } else {
                yanZhengUserInfo(null);
            }
        }
    }

    /**
     * 退出
     */
    public void exit() {
        // Cookies are cleared and observers told before the stored login and Constants are wiped.
        cleanCookies();
        getInstance().notifyExited();
        getInstance().cleanUserLoginInfo();
        initPram();
    }

    /**
     * 清空单例中的用户信息
     */
    public void initPram(){
        Constants.ACCESS_TOKEN = null;
        Constants.MOBILE = null;
        Constants.EMAIL = null;
        Constants.NICK_NAME = null;
        Constants.USER_ID = null;
        Constants.USER_IDENTITY = null;
        Constants.USER_CODES = null;
    }
    /**
     *清除cookies
     */
    private void cleanCookies() {
        // Removes every WebView cookie held for the app.
        CookieSyncManager.createInstance(UIUtils.getContext());
        CookieManager.getInstance().removeAllCookie();
    }
    /**
     * 单例保存用户信息
     */
    public void setUserInfo() {
        // With no stored login, this returns at once and Constants keep whatever values they had.
        String loginInfo = UIUtils.getString("userLoginInfo");
        if (TextUtils.isEmpty(loginInfo))
            return;
        WebLoginInfo info = new Gson().fromJson(loginInfo, WebLoginInfo.class);
        if(info!=null) {

            // A name cached under KEY_USERNAME takes priority over the nickname; when none is
            // cached, the first load stores the nickname there.
            String username = ACache.get(UIUtils.getContext()).getAsString("KEY_USERNAME");
            Constants.ACCESS_TOKEN = info.access_token;
            Constants.USER_ID = info.userId;
            // Display name fallback: nickname, else the phone masked by
            // StringUtils.getSecretPhone, else the email; for example, with no nickname and a
            // mobile set, the masked number is shown.
            Constants.NICK_NAME = TextUtils.isEmpty(info.nickName) ? (TextUtils.isEmpty(info.mobile) ? info.email : StringUtils.getSecretPhone(info.mobile)) : info.nickName;
            Constants.USER_NAME = TextUtils.isEmpty(username)?Constants.NICK_NAME:username;
            Constants.EMAIL = info.email;
            Constants.MOBILE = info.mobile;
            Constants.USER_CODES = info.userCodeList;
            Constants.USER_IDENTITY = info.identity;
            // Must follow the USER_CODES assignment, because getUserInfo() picks the selected code
            // from that list.
            Constants.SELECT_USERINFO = getUserInfo();
            if(TextUtils.isEmpty(username)){
                ACache.get(UIUtils.getContext()).put("KEY_USERNAME",Constants.NICK_NAME);
            }
        }
    }

    /**
     * 验证身份
     */

    public void yanZhengUserInfo(final GetUserInfoFinish getUserInfoFinish){
        // With no user logged in, this returns without starting a thread and without calling
        // getUserInfoFinish.
        if(TextUtils.isEmpty(Constants.USER_ID))
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserInfoRequest infoRequest = new UserInfoRequest();
                infoRequest.userId = Constants.USER_ID;
                YanZhengUserInfo userInfoBeans = HttpsUtil.doPostNotEntrypt(UrlConstants.GET_IDENTITY_INFO, infoRequest, YanZhengUserInfo.class);
                // USER_ID is checked again because logout may have cleared it during the request;
                // each failure path here still calls the callback.
                if (userInfoBeans == null || !userInfoBeans.result || TextUtils.isEmpty(Constants.USER_ID)) {

                    if(getUserInfoFinish!=null)
                        getUserInfoFinish.getUserInfoFinish();
                    return;
                }
                YanZhengUserInfo.Data data =userInfoBeans.data;
                if(data==null){
                    if(getUserInfoFinish!=null)
                        getUserInfoFinish.getUserInfoFinish();
                    return;
                }
                if(TextUtils.isEmpty(data.identity)){
                    if(getUserInfoFinish!=null)
                        getUserInfoFinish.getUserInfoFinish();
                    return;
                }
                // The identity is written into the stored login before the profile fetch, so
                // getUserInfo reads a record that already carries it. If nothing is stored,
                // neither step runs and the callback is not called.
                String loginInfo = UIUtils.getString("userLoginInfo");
                WebLoginInfo info = new Gson().fromJson(loginInfo, WebLoginInfo.class);
                if(info!=null) {
                    info.identity=data.identity;
                    UserLoginManager.getInstance().saveUserLoginInfo(info);
                    getUserInfo(data.identity,getUserInfoFinish);
                }
            }
        }).start();
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(final String identity,final GetUserInfoFinish getUserInfoFinish) {
        // Same early return as yanZhengUserInfo: with no user, no thread starts and no callback is
        // called.
        if(TextUtils.isEmpty(Constants.USER_ID))
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserInfoRequest infoRequest = new UserInfoRequest();
                infoRequest.userId = Constants.USER_ID;
                // The stored login is patched with the fetched name and codes, then saved back
                // after the request.
                String loginInfo = UIUtils.getString("userLoginInfo");
                WebLoginInfo info = new Gson().fromJson(loginInfo, WebLoginInfo.class);
                // Identity "1" takes the teacher endpoint; any other value, including null, takes
                // the student endpoint.
                if ("1".equals(identity)) {
                    TeacherInfoBean userInfoBeans = HttpsUtil.doPostNotEntrypt(UrlConstants.GET_Teacher_INFO, infoRequest, TeacherInfoBean.class);
                    if (userInfoBeans != null && userInfoBeans.result && userInfoBeans.data != null && !TextUtils.isEmpty(Constants.USER_ID)) {
                        TeacherInfoBean.Data teacherinfos = userInfoBeans.data;
                        List<TeacherInfoBean.TeacherInfo> infos = teacherinfos.data;
                        if (infos != null) {
                            // The first teacher entry gives the display name; an empty list gives
                            // USER_NAME.
                            String TeacherName = !infos.isEmpty() && !TextUtils.isEmpty(infos.get(0).teacherName) ? infos.get(0).teacherName : Constants.USER_NAME;
                            info.nickName = TeacherName;
                            if (info.userCodeList == null) {
                                info.userCodeList = new ArrayList<UserInfoBean>();
                            }
                            // The code list is rebuilt from the reply rather than merged; for
                            // example, three teacher entries give exactly three codes.
                            info.userCodeList.clear();
                            for (int i = 0; i < infos.size(); i++) {
                                UserInfoBean bean = new UserInfoBean();
                                bean.schoolId = String.valueOf(infos.get(i).schoolId);
                                bean.schoolName = infos.get(i).schoolName;
                                bean.userCode = infos.get(i).teacherCode;
                                info.userCodeList.add(bean);
                            }
                        }
                    }
                } else {
                    StudentInfoBean userInfoBeans = HttpsUtil.doPostNotEntrypt(UrlConstants.GET_STUDENT_INFO, infoRequest, StudentInfoBean.class);
                    if (userInfoBeans != null && userInfoBeans.result && userInfoBeans.data != null && !TextUtils.isEmpty(Constants.USER_ID)) {
                        StudentInfoBean.Data studentInfoBean = userInfoBeans.data;
                        String StudentName = !TextUtils.isEmpty(studentInfoBean.studentName) ? studentInfoBean.studentName : Constants.USER_NAME;
                        info.nickName = StudentName;
                        List<StudentInfoBean.Students> infos = studentInfoBean.students;
                        if (info.userCodeList == null) {
                            info.userCodeList = new ArrayList<UserInfoBean>();
                        }
                        info.userCodeList.clear();
                        // A reply without a students list leaves the code list empty.
                        for (int i = 0; infos != null && i < infos.size(); i++) {
                            UserInfoBean bean = new UserInfoBean();
                            bean.schoolId = String.valueOf(infos.get(i).schoolId);
                            bean.schoolName = infos.get(i).schoolName;
                            bean.userCode = infos.get(i).studentCode;
                            info.userCodeList.add(bean);
                        }
                    }
                }
                // The save is skipped if the user logged out meanwhile. On a failed request the
                // unchanged record is saved back, which still reloads Constants.
                if(!TextUtils.isEmpty(Constants.USER_ID)){
                    UserLoginManager.getInstance().saveUserLoginInfo(info);
                }
                if(getUserInfoFinish!=null)
                    getUserInfoFinish.getUserInfoFinish();
            }
        }).start();
    }

    /**
     * Returns the code saved under "selectstudentcode" if it is still in USER_CODES, else the
     * first code. For example, a saved code no longer in the list falls back to entry 0; with no
     * codes at all the result is null.
     */
    public UserInfoBean getUserInfo() {
        if (Constants.USER_CODES == null || Constants.USER_CODES.size() <= 0) {
            return null;
        }
        String studentCode = UIUtils.getString("selectstudentcode");
        if(!TextUtils.isEmpty(studentCode)) {
            for (int i = 0; i < Constants.USER_CODES.size(); i++) {
                if (studentCode.equals(Constants.USER_CODES.get(i).userCode)) {
                    return Constants.USER_CODES.get(i);
                }
            }
            return Constants.USER_CODES.get(0);
        }else{
            return Constants.USER_CODES.get(0);
        }

    }

    /**
     * 处理登录成功的逻辑
     *
     * @param data 登录页返回的用户信息 JSON
     */
    public void loginSuccess(String data) {
        Constants.Exit=false;
        // Renames the login page's capitalised keys to the field names WebLoginInfo uses. replace
        // works on the raw text, so any value containing these words is changed too.
        String userLoginInfo = data.replace("UserId", "userId").replace("NickName", "nickName").replace("AccessToken", "access_token").replace("Mobile", "mobile").replace("Email", "email");
        WebLoginInfo loginInfo = JsonUtil.fromJson(userLoginInfo,WebLoginInfo.class);
        Constants.ACCESS_TOKEN = loginInfo.access_token;
        Constants.USER_ID = loginInfo.userId;
        Constants.MOBILE = loginInfo.mobile;
        Constants.EMAIL = loginInfo.email;
        Constants.NICK_NAME = TextUtils.isEmpty(loginInfo.nickName) ? (TextUtils.isEmpty(loginInfo.mobile) ? loginInfo.email : StringUtils.getSecretPhone(loginInfo.mobile)) : loginInfo.nickName;
        // Caches this login's display name under KEY_USERNAME. setUserInfo then keeps USER_NAME at
        // this value even after getUserInfo stores a new nickname.
        ACache.get(UIUtils.getContext()).put("KEY_NICKNAME",Constants.NICK_NAME);
        ACache.get(UIUtils.getContext()).put("KEY_USERNAME", Constants.NICK_NAME);
        String getimgUrl = UrlConstants.GET_USER_IMG + Constants.USER_ID;
        ACache.get(UIUtils.getContext()).put("KEY_HEADURL", getimgUrl);
        getInstance().saveUserLoginInfo(loginInfo);
        // Observers get onLogined only once the identity and profile fetch finishes, or fails
        // along a path that calls the callback. The posted runnable closes all tracked activities
        // first.
        getInstance().yanZhengUserInfo(new GetUserInfoFinish() {
            @Override
            public void getUserInfoFinish() {
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLoginManager.getAppManager().finishAllActivity();
                        UserLoginManager.getInstance().notifyLogined();
                    }
                });
            }
        });
        // The device id upload runs on the long-task pool, alongside the identity and profile
        // fetch.
        ThreadManager.getLongPool().execute(new UpdateClientId());
    }

    public class UpdateClientId implements Runnable {

        @Override
        public void run() {
            updateClientId();
        }
    }
    private void updateClientId() {
        // Nothing is sent until a client id has been assigned.
        if(TextUtils.isEmpty(Constants.CLIENTID))
            return;
        DeviceInfoUploadRequest request = new DeviceInfoUploadRequest();
        request.userId = Constants.USER_ID;
        request.clientId = Constants.CLIENTID;
        CancleCollectionBean cancleCollectionBean = HttpsUtil.doPostNotEntrypt(UrlConstants.UPDATE_DEVICE_INFO, request, CancleCollectionBean.class);

    }
}
