/*
 * Checks whether a live course has been booked and, when it has, reports the booking user's
 * details to the server. getAppiont runs the lookup on a new thread and calls the listener with 1
 * or 0 on that same thread, so a listener that touches views has to move to the main thread
 * itself. A status of 1 also starts uploadUserInfo on a further thread, which sends user fields
 * from Constants together with course fields from the list item.
 */
package com.drasato.pocket.manger;

import android.text.TextUtils;

import com.drasato.pocket.model.AppointBean;
import com.drasato.pocket.model.AppointSaveUserRequestBean;
import com.drasato.pocket.model.CancleCollectionBean;
import com.drasato.pocket.model.PlayListItemBean;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.HttpsUtil;
import com.drasato.pocket.utils.UrlConstants;

public class PlayManager {
    private static PlayManager manager;

    private PlayManager() {

    }

    public static PlayManager getInstance() {
        if (manager == null) {
            synchronized (PlayManager.class) {
                if (manager == null) {
                    manager = new PlayManager();
                }
            }
        }
        return manager;
    }

    public static void init() {
        manager = null;
    }

    /**
     * 检测直播是否预约
     *
     * @param playListItemBean
     * @param appointStatusLinstener
     */
    public void getAppiont(final PlayListItemBean playListItemBean, final AppointStatusLinstener appointStatusLinstener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each query parameter is appended only when present, so an empty user id or
                // course id is left out of the URL rather than sent blank.
                String userid = TextUtils.isEmpty(Constants.USER_ID) ? "" : "&userId=" + Constants.USER_ID;
                String courseid = TextUtils.isEmpty(playListItemBean.courseId) ? "" : "&courseId=" + playListItemBean.courseId;
                String getAppointUrl = UrlConstants.GET_APPOINT + userid + courseid;
                AppointBean appointBean = HttpsUtil.doGetNotEntryptGetJsonObject(getAppointUrl, AppointBean.class);
                // A null reply and any status other than 1 are both reported as 0; the listener
                // only ever sees 0 or 1.
                if (appointBean != null && appointBean.status == 1) {
                    appointStatusLinstener.appointStatus(1);
                    // Starts after the listener has returned, and its reply is not reported back
                    // to anyone.
                    uploadUserInfo(playListItemBean);
                }else{
                    appointStatusLinstener.appointStatus(0);
                }

            }
        }).start();
    }

    /**
     * 上传预约用户信息
     *
     * @param playListItemBean
     */
    private void uploadUserInfo(final PlayListItemBean playListItemBean) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppointSaveUserRequestBean appointSaveUserRequestBean = new AppointSaveUserRequestBean();
                // User fields are read from Constants when this thread runs, so they reflect the
                // login state at that moment rather than when getAppiont was called.
                appointSaveUserRequestBean.userId = Constants.USER_ID;
                appointSaveUserRequestBean.mobile = Constants.MOBILE;
                appointSaveUserRequestBean.userName = Constants.NICK_NAME;
                appointSaveUserRequestBean.courseId = playListItemBean.courseId;
                appointSaveUserRequestBean.courseName = playListItemBean.courseName;
                appointSaveUserRequestBean.liveTime = playListItemBean.liveStartTime;
                CancleCollectionBean cancleCollectionBean = HttpsUtil.doPostNotEntrypt(UrlConstants.LIVE_APPOINT_SAVE, appointSaveUserRequestBean, CancleCollectionBean.class);
            }
        }).start();
    }

    /**
     * 预约监听接口
     */
    public interface AppointStatusLinstener {
        void appointStatus(int status);
    }
}
