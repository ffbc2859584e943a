/*
 * Static helpers for the rest of the app: resource and preference access through the application
 * context, running work on the main thread, toasts, dp/px conversion, status-bar tinting, and two
 * dialogs. The update dialog built by upDate hands off to clickUpdateVersion when the user taps
 * download. That method resolves a target through getDownloadFile, downloads with HttpUtils,
 * reports progress as a notification, then installs the file or dismisses on failure. The keys
 * CURRENT_VERSION_TIPS and VERSION_TIPS_NUMBER link the dialog's close button to its show
 * condition. mHandler, mToast and hideToastTask are shared state used only by
 * showChangeThemeToast.
 */
package com.drasato.pocket.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasato.pocket.R;
import com.drasato.pocket.XDFApplication;
import com.drasato.pocket.activity.CommonWebViewActivity;
import com.drasato.pocket.fragment.HomeFragment;
import com.drasato.pocket.manger.ImageLoaderManger;
import com.drasato.pocket.model.BannerBean;
import com.drasato.pocket.model.CheckAppVersionResponse;
import com.drasato.pocket.widget.SystemBarTintManager;

import java.io.File;
import java.util.List;

public class UIUtils {
    /**
     * Name of the single SharedPreferences file behind every put, get and delete helper below,
     * always opened in MODE_PRIVATE.
     */
    public static final String CACHE_SP_NAME = "cache_sp_new";
    /**
     * Key holding the version string of the last update prompt the user closed; upDate compares it
     * with the offered version.
     */
    public static final String CURRENT_VERSION_TIPS = "current_version_tip";
    /**
     * Key counting how many times the prompt for the stored version was closed; upDate stops
     * showing that version once the count is exactly 3.
     */
    public static final String VERSION_TIPS_NUMBER = "version_tip_number";

    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class, so
     * that thread must have a looper.
     */
    private static Handler mHandler = new Handler();
    /**
     * The one reused theme toast; null means none is in use, and hideToastTask resets it to null.
     */
    private static Toast mToast;

    /**
     * Cancels and drops the shared toast so the next showChangeThemeToast call builds a fresh one;
     * it is scheduled 1500 ms after each such call.
     */
    private static Runnable hideToastTask = new Runnable() {

        @Override
        public void run() {

            mToast.cancel();
            mToast = null;
        }
    };
    /**
     * Every resource helper below resolves through the application context, so it works without an
     * Activity at hand.
     */
    public static Context getContext() {
        return XDFApplication.getContext();
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static String[] getStringArray(int resId) {
        return getResources().getStringArray(resId);
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    public static int getColor(int resId) {
        return getResources().getColor(resId);
    }

    public static Handler getMainHandler() {
        return XDFApplication.getMainHandler();
    }

    public static long getMainThreadId() {
        return XDFApplication.getMainThreadId();
    }
    /**
     * Compares the kernel thread id with the stored main thread id: on the main thread the task
     * runs before post returns, otherwise it is only queued, so callers cannot assume it has
     * already run.
     */
    public static void post(final Runnable task) {
        int myTid = android.os.Process.myTid();
        if (myTid == getMainThreadId()) {
            task.run();
        } else {
            getMainHandler().post(task);
        }
    }

    /**
     * With a non-null parent, inflate attaches the new views and returns the parent, not the
     * inflated root; with a null parent it returns the inflated root.
     */
    public static View getView(Context mContext,int res,ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(res, parent);
    }
    /**
     * Posting lets this be called from any thread; the toast uses the application context and the
     * short duration, and is handed to VdsAgent.showToast.
     */
    public static void showToast(final String msg) {
        post(new Runnable() {

            @Override
            public void run() {
                Toast toast = Toast
                        .makeText(getContext(), msg, Toast.LENGTH_SHORT);
                if (toast instanceof Toast) {
                    VdsAgent.showToast(toast);
                } else {
                    toast.show();
                }

            }
        });
    }
    public static void showToast(final int resId) {
        post(new Runnable() {

            @Override
            public void run() {
                Toast toast = Toast.makeText(getContext(), getString(resId),
                        Toast.LENGTH_SHORT);
                if (toast instanceof Toast) {
                    VdsAgent.showToast(toast);
                } else {
                    toast.show();
                }
            }
        });
    }
    /**
     * Same as showToast(String) but centred on screen with zero x and y offsets.
     */
    public static void showToastInCenter(final String msg) {
        post(new Runnable() {

            @Override
            public void run() {
                Toast toast = Toast
                        .makeText(getContext(), msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                if (toast instanceof Toast) {
                    VdsAgent.showToast(toast);
                } else {
                    toast.show();
                }
            }
        });
    }

    /**
     * Adding 0.5 before the int cast rounds to nearest for positive input, e.g. 10 dip at density
     * 2.75 gives 27.5 + 0.5 = 28 px.
     */
    public static int dip2px(int dip)
    {
        final float scale = getResources().getDisplayMetrics().density;
        return (int)(dip * scale + 0.5f);
    }
    /**
     * Inverse of dip2px with the same rounding, e.g. 15 px at density 1.5 gives 10 + 0.5 = 10.5,
     * truncated to 10 dip.
     */
    public static int px2dip(int px)
    {
        final float scale = getResources().getDisplayMetrics().density;
        return (int)(px / scale + 0.5f);
    }
    /**
     * Delay is in milliseconds; unlike post, the task is always queued, even when the caller is
     * already on the main thread.
     */
    public static void postDelayed(Runnable task, int delayed) {
        getMainHandler().postDelayed(task, delayed);
    }

    /**
     * Removes only pending posts of this exact Runnable instance on the main handler.
     */
    public static void removeCallbacks(Runnable task) {
        getMainHandler().removeCallbacks(task);
    }
    public static String getString(int id, Object... formatArgs) {
        return getResources().getString(id, formatArgs);
    }
    /**
     * commit writes synchronously, so the calling thread blocks until the write finishes; its
     * boolean result is ignored.
     */
    public static void putString(String key, String value) {
        SharedPreferences mSp = UIUtils.getContext().getSharedPreferences(CACHE_SP_NAME, Context.MODE_PRIVATE);
        mSp.edit().putString(key,value).commit();
    }
    /**
     * A missing key yields an empty string, so callers cannot tell an absent key from a stored
     * empty value.
     */
    public static String getString(String key){
        SharedPreferences mSp = UIUtils.getContext().getSharedPreferences(CACHE_SP_NAME, Context.MODE_PRIVATE);
        return mSp.getString(key,"");
    }
    /**
     * A missing key reads as false.
     */
    public static boolean getBoolean(String key) {
        SharedPreferences mSp = UIUtils.getContext().getSharedPreferences(CACHE_SP_NAME, Context.MODE_PRIVATE);
        return mSp.getBoolean(key, false);
    }
    public static void putBoolean(String key, boolean vaule) {
        SharedPreferences mSp = UIUtils.getContext().getSharedPreferences(CACHE_SP_NAME, Context.MODE_PRIVATE);
        mSp.edit().putBoolean(key,vaule).commit();
    }
    /**
     * A missing key reads as 0.
     */
    public static int getInteger(String key) {
        SharedPreferences mSp = UIUtils.getContext().getSharedPreferences(CACHE_SP_NAME, Context.MODE_PRIVATE);
        return mSp.getInt(key, 0);
    }
    public static void putInteger(String key, int vaule) {
        SharedPreferences mSp = UIUtils.getContext().getSharedPreferences(CACHE_SP_NAME, Context.MODE_PRIVATE);
        mSp.edit().putInt(key,vaule).commit();
    }
    public static void deleteTarValue(String key){
        SharedPreferences mSp = UIUtils.getContext().getSharedPreferences(CACHE_SP_NAME, Context.MODE_PRIVATE);
        mSp.edit().remove(key).commit();
    }
    /**
     * Clears the whole cache file, including the version-tip keys and the banner markers written
     * by homeAdverInfo.
     */
    public static void deleteALlValue(){
        SharedPreferences mSp = UIUtils.getContext().getSharedPreferences(CACHE_SP_NAME, Context.MODE_PRIVATE);
        mSp.edit().clear().commit();
    }
    /**
     * Returns the default display's height in pixels via the older Display.getHeight call.
     */
    public static int getPingHeight() {
        WindowManager wm = (WindowManager) (getContext()
                .getSystemService(Context.WINDOW_SERVICE));

        return wm.getDefaultDisplay().getHeight();
    }

    public static int getPingWidth() {
        WindowManager wm = (WindowManager) (getContext()
                .getSystemService(Context.WINDOW_SERVICE));

        return wm.getDefaultDisplay().getWidth();
    }
    /**
     * Looks up the version name of this app's own package by its package name.
     */
    public static String getVersionName() {
        PackageManager mPackageManager = UIUtils.getContext().getPackageManager();
        PackageInfo mPackageInfo = null;
        try {
            mPackageInfo = mPackageManager.getPackageInfo(UIUtils.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return mPackageInfo.versionName;
    }
    /**
     * From KITKAT on, makes the status bar translucent, then lets SystemBarTintManager draw a tint
     * in the app's default colour; older versions are left untouched.
     */
    public static void tintManager(final Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            setTranslucentStatus(true,activity);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.color_00c498);
        }
    }
    /**
     * Here color is a colour resource id passed to setStatusBarTintResource, not an ARGB value.
     */
    public static void tintManager(final Activity activity,int color){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            setTranslucentStatus(true,activity);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(color);

        }
    }
    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS bitwise on a copy of the attributes; setAttributes
     * must be called for the window to apply the change.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentStatus(boolean on, Activity activity) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Shows a custom centred toast with text and image, reusing one Toast so rapid calls replace
     * its content instead of stacking toasts.
     */
    public static void showChangeThemeToast(final Context context, final int strRes,
                                            final int imgRes) {
        post(new Runnable() {

            @Override
            public void run() {
                View view = LayoutInflater.from(context).inflate(R.layout.theme_toast_layout, null);
                TextView txtviewHit = (TextView)view.findViewById(R.id.txtview_hit);
                ImageView imageHit = (ImageView)view.findViewById(R.id.imgview_hit);
                // Removing the pending hide first means only the latest call's timer cancels the
                // toast; otherwise an earlier timer could cut a newer message short.
                mHandler.removeCallbacks(hideToastTask);
                txtviewHit.setText(context.getString(strRes));
                imageHit.setImageResource(imgRes);
                // Duration and gravity are set only when the toast is created; later calls just
                // swap in the newly inflated view.
                if(mToast == null){
                    mToast = new Toast(context);
                    mToast.setDuration(Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.setView(view);
                }else{
                    mToast.setView(view);
                }
                mHandler.postDelayed(hideToastTask, 1500);
                if (mToast instanceof Toast) {
                    VdsAgent.showToast(mToast);
                } else {
                    mToast.show();
                }
            }
        });
    }
    /**
     * Builds the update dialog from versionInfo: version label, one text line per sentence of the
     * release notes, a close icon and a download button.
     */
    public static void upDate(final Context context, final CheckAppVersionResponse.VersionInfo versionInfo) {
        final Dialog dialog = new Dialog(context, R.style.theme_dialog);
        View view = View.inflate(context, R.layout.update_dialog_view, null);

        TextView tvVersionName = (TextView) view.findViewById(R.id.tv_version_name);
        tvVersionName.setText(versionInfo.version);

        final ImageView closeUpdate = (ImageView) view.findViewById(R.id.iv_close);
        closeUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // 换了新版本时关闭次数从1重新计
                putInteger(VERSION_TIPS_NUMBER,versionInfo.version.equals(getString(CURRENT_VERSION_TIPS))?getInteger(VERSION_TIPS_NUMBER)+1:1);
                // The count above must read the previous stored version, so this write comes after
                // it; e.g. stored "2.0" with count 2: closing a "2.0" prompt gives 3, closing a
                // "2.1" prompt gives 1 and stores "2.1".
                putString(CURRENT_VERSION_TIPS,versionInfo.version);
                dialog.dismiss();
            }
        });
        // Status 1 hides the close icon and makes the dialog non-cancelable, so back and outside
        // taps are ignored and download is the only way out.
        if (versionInfo.status == 1) {
            closeUpdate.setVisibility(View.GONE);
            dialog.setCancelable(false);
        } else {
            closeUpdate.setVisibility(View.VISIBLE);
        }

        LinearLayout ll_update_text = (LinearLayout) view.findViewById(R.id.ll_update_text);
        // Notes are split on the full-width full stop, each piece becoming its own grey 15sp line
        // with a 10dp bottom margin; e.g. "A。B。" gives two lines, since split drops trailing empty
        // strings.
        if (!TextUtils.isEmpty(versionInfo.newContext)) {
            String[] updateContaint = versionInfo.newContext.split("。");
            if (updateContaint != null && updateContaint.length > 0) {
                for (int i = 0; i <= updateContaint.length - 1; i++) {
                    TextView textview = new TextView(context);
                    textview.setText(updateContaint[i]);
                    textview.setTextColor(UIUtils.getColor(R.color.color_666666));
                    textview.setTextSize(15f);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, UIUtils.dip2px(10));
                    textview.setLayoutParams(params);
                    ll_update_text.addView(textview);
                }
            }
        }

        final Button downloadBtn = (Button) view.findViewById(R.id.btn_download);
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Locks the dialog (not cancelable, button disabled, close hidden) so it stays up
                // until clickUpdateVersion dismisses it on success or failure.
                dialog.setCancelable(false);
                downloadBtn.setText("升级中");
                downloadBtn.setClickable(false);
                closeUpdate.setVisibility(View.GONE);
                clickUpdateVersion(context, dialog, versionInfo);
            }
        });

        dialog.setContentView(view);
        // Shown unless the stored version equals this one and its close count is exactly 3; e.g.
        // stored "2.0" with count 3 hides a "2.0" prompt, while count 2 or an offered "2.1" shows
        // it.
        if (TextUtils.isEmpty(getString(CURRENT_VERSION_TIPS))
                || !(getString(CURRENT_VERSION_TIPS).equals(versionInfo.version))
                || (getInteger(VERSION_TIPS_NUMBER) != 3)) {
            if (dialog instanceof Dialog){
                VdsAgent.showDialog(dialog);}
            else {dialog.show();}
        }

    }

    /**
     * Downloads the package into the download directory, shows a progress notification while
     * loading, then installs the file on success; any outcome dismisses the dialog.
     */
    public static void clickUpdateVersion(final Context context, final Dialog dialog, final CheckAppVersionResponse.VersionInfo versionInfo) {
        final File targetFile = getDownloadFile(versionInfo.fileName);
        // A rejected file name ends the flow with only a dismiss; no download starts.
        if (targetFile == null) {
            dialog.dismiss();
            return;
        }
        // Deletes any file already at the target path, so the download starts from an empty file.
        FileUtils.RecursionDeleteFile(targetFile);
        final DownloadNotifyUtil downloadNotifyUtil = new DownloadNotifyUtil(context);
        downloadNotifyUtil.showProgressNotify();
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download(versionInfo.url, targetFile.getAbsolutePath(), true, new RequestCallBack<File>(300) {

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                downloadNotifyUtil.downloadFinish();
                dialog.dismiss();
                AppUtil.installApp(context, targetFile);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Multiplying before dividing keeps precision in long arithmetic, e.g. 512 of 2048
                // bytes gives 51200 / 2048 = 25 percent.
                int progress = (int) (current * 100 / total);
                downloadNotifyUtil.setNotify(progress);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Trace.e("error------" + msg);
                downloadNotifyUtil.downloadFailed();
                dialog.dismiss();
            }
        });
    }

    /**
     * Keeps only the last path segment of the server-supplied name, so "a/b/app.apk" becomes
     * "app.apk" directly inside the download directory; empty, "." and ".." return null.
     */
    private static File getDownloadFile(String fileName) {
        String name = new File(fileName).getName();
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            return null;
        }
        return new File(FileUtils.getDir("download"), name);
    }

    /**
     * Shows the small banner dialog only when no fragment is visible or the visible one is a
     * HomeFragment.
     */
    public static void homeAdverInfo(final Context context, final BannerBean smallBanner) {
        Fragment visibleFragment = getVisibleFragment(context);
        if (visibleFragment == null || visibleFragment instanceof HomeFragment) {
            final Dialog dialog = new Dialog(context, R.style.theme_dialog);
            View view = View.inflate(context, R.layout.smallbanner_dialog_view,
                    null);
            ImageView closeIv = (ImageView) view.findViewById(R.id.iv_close);
            ImageView adverPic = (ImageView) view.findViewById(R.id.iv_adver_pic);
            dialog.setContentView(view);
            if (smallBanner != null) {
                if (!TextUtils.isEmpty(smallBanner.getContent())) {
                    // Looks up an already cached bitmap for the full banner URL; the dialog is
                    // shown only when one is found.
                    final Bitmap adverBmp = ImageLoaderManger.getInstance().getCacheImagePic(UrlConstants.FILE_NEW_WWW_HOST + smallBanner.getContent());
                    if (adverBmp != null) {
                        // The banner content is stored as both key and value, so each distinct
                        // content is shown at most once until preferences are cleared.
                        if (TextUtils.isEmpty(getString(smallBanner.getContent())) || !(getString(smallBanner.getContent()).equals(smallBanner.getContent()))) {
                            adverPic.setImageBitmap(adverBmp);
                            putString(smallBanner.getContent(), smallBanner.getContent());
                            if (dialog instanceof Dialog){
                                VdsAgent.showDialog(dialog);}
                            else {dialog.show();}
                        }
                    } else {
                        // Without a cached bitmap the image is loaded into the view, but the
                        // dialog is not shown during this call.
                        ImageLoader.getInstance().displayImage(UrlConstants.FILE_NEW_WWW_HOST + smallBanner.getContent(), adverPic);
                    }
                }
            }
            closeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    dialog.dismiss();
                }
            });
            adverPic.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // With an empty link the tap does nothing and the dialog stays open.
                    if (!TextUtils.isEmpty(smallBanner.getTrue_href())) {
                        CommonWebViewActivity.start(context, smallBanner.getTrue_href());
                        dialog.dismiss();
                    }
                }
            });
        }
    }
    /**
     * Returns the first non-null visible fragment in the support manager's list order, or null for
     * a non-Activity context; an Activity context must also be a FragmentActivity for the cast to
     * succeed.
     */
    public static Fragment getVisibleFragment(Context context){
        if (context instanceof Activity){
            FragmentManager fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
            List<Fragment> fragments = fragmentManager.getFragments();
            for(Fragment fragment : fragments){
                if(fragment != null && fragment.isVisible())
                    return fragment;
            }
            return null;
        }
        return null;
    }
}
