/*
 * A modal status dialog that shows either a progress bar or a status icon, with an optional
 * message. show keeps it open, showForAWhile closes it after a delay, and dismissWithType ends a
 * loading state. dismissWithType hides the dialog, shows a result icon and message 100 ms later,
 * then closes it again after LENGTH_SHORT. Every delayed step goes through one Handler. Its
 * DISMISS_WHAT message closes the dialog and notifies mDismissListener, the listener these paths
 * share.
 */
package com.drasato.pocket.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.drasato.pocket.R;

public class LoadingDialog extends Dialog {
    private static final String TAG = LoadingDialog.class.getSimpleName();

    //loading的文本提示
    String mMessage;

    //加载状态的文本
    TextView mMessageText;

    //加载时的进度条状态
    ProgressBar mProgressBar;

    //加载成功，失败，提示等效果的图片
    ImageView mStatusImage;

    /**
     * Set by the delayed result display and cleared by showForAWhile. It is called after each
     * DISMISS_WHAT close.
     */
    LoadingDialogDismissListener mDismissListener;

    // 字符显示时间 短
    public static final int LENGTH_SHORT = 600;
    // 字符显示时间 长
    public static final int LENGTH_LONG = 2000;

    /**
     * Message codes for mHandler: close the dialog, or show a queued result and then schedule a
     * close.
     */
    private static final int DISMISS_WHAT = 0x01;
    private static final int DELAYED_DISMISS_WITH_TYPE = 0x05;

    /**
     * Created with the constructing thread's Looper, so its messages run on that thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
                case DISMISS_WHAT:
                    dismiss();
                    if(mDismissListener != null){
                        mDismissListener.onDismiss();
                    }
                    break;
                case DELAYED_DISMISS_WITH_TYPE:
                    DelayedModel model = (DelayedModel) msg.obj;
                    // Example: dismissWithType(SUCCESS, "Saved", l) hides the dialog at 0 ms,
                    // shows the success icon and Saved at 100 ms, and at 700 ms closes it and
                    // calls l.onDismiss().
                    show(model.getLoadingType(), model.getMessage());
                    mDismissListener = model.getDismissListener();
                    mHandler.sendEmptyMessageDelayed(DISMISS_WHAT, LENGTH_SHORT);
                    default:break;
            }
            // Returning false lets the Handler's own handleMessage run as well; that method is not
            // overridden here.
            return false;
        }
    });

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog_style);
        setContentView(R.layout.dialog_loading_layout);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mStatusImage = (ImageView) findViewById(R.id.status_image);
        mMessageText = (TextView) findViewById(R.id.message);

        // Touches outside the window do not close the dialog.
        setCanceledOnTouchOutside(false);
    }

    public void showForAWhile(LoadingType loadingType, int strId){
        // Resolves the string resource and passes it to the String overload.
        String message = getContext().getResources().getString(strId);
        showForAWhile(loadingType, message);
    }

    public void showForAWhile(LoadingType loadingType, String message){
        showForAWhile(loadingType, message, LENGTH_SHORT);
    }

    /**
     * Sets the text and status before showing, then clears any listener so this timed close
     * notifies no one. The dialog closes after the given number of milliseconds.
     */
    public void showForAWhile(LoadingType loadingType, String message, int delayed){
        mMessage = message;
        // An empty or null message hides the text line entirely.
        mMessageText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        mMessageText.setText(message);
        changeStatusByLoadingType(loadingType);
        show();
        mDismissListener = null;
        mHandler.sendEmptyMessageDelayed(DISMISS_WHAT, delayed);
    }

    public void show(LoadingType loadingType, int strId){
        String message = getContext().getResources().getString(strId);
        show(loadingType, message);
    }

    /**
     * Unlike showForAWhile, this stays open until dismissed, and applies the status and text after
     * the window is shown.
     */
    public void show(LoadingType loadingType, String message){
        if (!(this instanceof Dialog)) {
            super.show();
        } else {
            VdsAgent.showDialog(this);
        }
        changeStatusByLoadingType(loadingType);
        if(!TextUtils.isEmpty(message)) {
            mMessageText.setVisibility(View.VISIBLE);
            mMessage = message;
            mMessageText.setText(message);
        } else {
            mMessageText.setVisibility(View.GONE);
        }
    }



    public void dismissWithType(LoadingType loadingType, int strId, LoadingDialogDismissListener dismissListener){
        String message = getContext().getResources().getString(strId);
        dismissWithType(loadingType, message, dismissListener);
    }

    /**
     * Closes the current loading state now and queues the result display 100 ms later, with its
     * own listener.
     */
    public void dismissWithType(LoadingType loadingType, String message, LoadingDialogDismissListener dismissListener){
        if(isShowing()){
            dismiss();
        }
        mHandler.sendMessageDelayed(mHandler.obtainMessage(DELAYED_DISMISS_WITH_TYPE, new DelayedModel(loadingType, message, dismissListener)), 100);
    }

    /**
     * LOADING shows the progress bar. SUCCESS and FAIL get their own icons, while INFO, PROMPT and
     * QUESTION share the default icon.
     */
    public void changeStatusByLoadingType(LoadingType loadingType){
        if (LoadingType.LOADING == loadingType) {
            mProgressBar.setVisibility(View.VISIBLE);
            mStatusImage.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mStatusImage.setVisibility(View.VISIBLE);
            switch(loadingType){
                case SUCCESS:
                    mStatusImage.setImageResource(R.mipmap.loading_success_icon);
                    break;
                case FAIL:
                    mStatusImage.setImageResource(R.mipmap.pay_failure);
                    break;
                default:
                    mStatusImage.setImageResource(R.mipmap.infomsg_icon);
                    break;
            }
        }
    }

    /**
     * Carries the arguments of dismissWithType inside the Handler message until the result is
     * displayed.
     */
    private class DelayedModel{

        private LoadingType loadingType;
        private String message;
        private LoadingDialogDismissListener dismissListener;

        public DelayedModel(LoadingType loadingType, String message, LoadingDialogDismissListener dismissListener) {
            this.loadingType = loadingType;
            this.message = message;
            this.dismissListener = dismissListener;
        }

        public LoadingType getLoadingType() {
            return loadingType;
        }

        public String getMessage() {
            return message;
        }

        public LoadingDialogDismissListener getDismissListener() {
            return dismissListener;
        }

        public void setLoadingType(LoadingType loadingType) {
            this.loadingType = loadingType;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setDismissListener(LoadingDialogDismissListener dismissListener) {
            this.dismissListener = dismissListener;
        }
    }


    public static enum LoadingType {
        /**
         * loading type
         */
        LOADING, SUCCESS, FAIL, INFO, PROMPT, QUESTION;
    }

    /**
     * Called after a close triggered by the DISMISS_WHAT message, not after a direct dismiss call.
     */
    public interface LoadingDialogDismissListener{
        void onDismiss();
    }
}
