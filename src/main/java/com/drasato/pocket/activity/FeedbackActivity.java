/*
 * Runs a feedback screen where the user types a question of up to 800 characters, attaches up to
 * three photos from the camera or gallery, and posts them with device details to a support URL, or
 * dials the support phone number shown on screen. Photos live as Bitmaps in one list:
 * onActivityResult fills it, PicAdapter draws it and deletes from it, and sendEmail encodes it to
 * Base64 on submit. The camera path needs its calls in order: openXiangji stores the target file
 * path in a field before launching the camera, and onActivityResult reads that same path back.
 * Camera and phone permission requests use codes 1 and 2, and doNext routes each back to opening
 * the camera or dialing.
 */
package com.drasato.pocket.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.drasato.pocket.R;
import com.drasato.pocket.model.SendEmailReq;
import com.drasato.pocket.model.SendEmailResult;
import com.drasato.pocket.utils.AppUtil;
import com.drasato.pocket.utils.BimpUtils;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.FileUtils;
import com.drasato.pocket.utils.HttpsUtil;
import com.drasato.pocket.utils.LoadingDialogUtils;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;
import com.drasato.pocket.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 反馈界面
 */
public class FeedbackActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    /**
     * Request codes for startActivityForResult, which onActivityResult uses to tell camera and
     * gallery results apart; they are separate from the permission codes 1 and 2.
     */
    private static final int RESULT_CAMERA = 11;
    private static final int RESULT_IMAGE = 12;
    @ViewInject(R.id.tv_act_title)
    private TextView title;
    @ViewInject(R.id.et_query_it_sup)
    private EditText et_question;
    @ViewInject(R.id.tv_text_number)
    private TextView tv_text_number;
    @ViewInject(R.id.tv_phone_it_sup)
    private TextView tv_it_sup_phone;
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.btn_commit)
    private Button btn_commit;
    @ViewInject(R.id.it_gv_photo)
    private GridView mGridView;
    /**
     * Shown by sendEmail before the upload and hidden from the worker thread once the request
     * returns.
     */
    private LoadingDialog mLoadingDialog;
    private PicAdapter adapter;
    /**
     * Attached photos in the order they were added; PicAdapter positions index straight into this
     * list, and the add tile sits at index bitmaps.size().
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    private static int TOTAL_COUNT = 3;
    /**
     * Absolute path of the file the camera was told to write to; openXiangji sets it and
     * onActivityResult reads it, so it only ever holds the latest capture.
     */
    private String path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        mLoadingDialog = new LoadingDialog(this);
        // Injection fills the @ViewInject fields, so it must run after setContentView and before
        // any of those views is touched below.
        ViewUtils.inject(this);
        title.setText(R.string.me_fankui);
        et_question.addTextChangedListener(this);
        btn_commit.setOnClickListener(this);
        back.setOnClickListener(this);
        tv_it_sup_phone.setOnClickListener(this);
        adapter = new PicAdapter();
        mGridView.setAdapter(adapter);
    }

    /**
     * Layout and setup are done in onCreate, so this hook and the two after it have no body.
     */
    @Override
    protected void setContentView() {

    }

    @Override
    protected void initializeView() {

    }

    @Override
    protected void initializeData() {

    }

    /**
     * Creates a uniquely named PNG file under the app's picture folder and registers its path as a
     * MediaStore row. It then asks the camera app to write its capture to that row's Uri, so the
     * image is later loaded from path rather than from the returned Intent.
     */
    private void openXiangji() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //创建文件的封装类
        File file = new File(FileUtils.getDir("xdfaio/it_sup_pic"), UUID.randomUUID().toString() + ".png");
        path = file.getAbsolutePath();
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Images.Media.DATA, path);
        //把文件的访问地址传递给uri
        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, RESULT_CAMERA);
    }

    private void openXiangce() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, RESULT_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera result: the image was written to path, so it is loaded and resized from there;
        // any failure while loading closes the whole screen, dropping typed text and earlier
        // photos.
        if (requestCode == RESULT_CAMERA && resultCode == RESULT_OK) {
            try {
                Bitmap bitmap = BimpUtils.revitionImageSize(path);
                bitmaps.add(bitmap);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                finish();
                e.printStackTrace();
            }
        } else if (requestCode == RESULT_IMAGE && resultCode == RESULT_OK && data != null) {
            // Gallery result: the picked Uri is opened once only to test for null and again for
            // decoding. A decoded image is scaled by imageZoom before being added, while an
            // unreadable or undecodable one closes the screen.
            Uri selectedImage = data.getData();
            try {
                if (getContentResolver().openInputStream(selectedImage) != null) {
                    Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage));
                    if (bitmap != null) {
                        bitmap = BimpUtils.imageZoom(bitmap);
                        bitmaps.add(bitmap);
                        adapter.notifyDataSetChanged();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        } else {
            //没有选择任何的！留在本页，保留已输入的内容
        }
    }

    //弹出dialog
    private void showPhotoDialog() {
        // Builds a dialog with camera, gallery and cancel buttons at the bottom of the screen.
        // Padding is cleared and width set to MATCH_PARENT so it spans edge to edge, and touching
        // outside does not dismiss it, so only a button closes it.
        final Dialog dialog = new Dialog(this, R.style.theme_dialog);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);

        View view = View.inflate(this, R.layout.select_image_dialog, null);
        Button btn_xiangji = (Button) view.findViewById(R.id.btn_xiangji);
        Button btn_xiangce = (Button) view.findViewById(R.id.btn_xiangce);
        Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle);

        //拍照
        btn_xiangji.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                dialog.dismiss();
                // From API 23 camera access is checked at runtime, so the camera opens only after
                // getUseCameraPermission finds or obtains the permission; older versions open it
                // directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    getUseCameraPermission();
                } else {
                    openXiangji();
                }
            }
        });
        //图库
        btn_xiangce.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                dialog.dismiss();
                openXiangce();
            }
        });
        //取消
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        VdsAgent.showDialog(dialog);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The count shown is 800 minus the current length: 750 characters show 50. At 800 or more
        // the toast fires on every further edit, and the counter shows zero or a negative number,
        // such as -10 for 810.
        if (800 - editable.length() <= 0) {
            UIUtils.showToast("简述大于当前文字");
        }
        tv_text_number.setText((800 - editable.length()) + "字");
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Dispatches on view id for the three views that registered this activity as their
        // listener in onCreate.
        switch (view.getId()) {
            case R.id.btn_commit:
                sendEmail();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.tv_phone_it_sup:
                callServer();
                break;
            default:
                break;
        }
    }

    private void sendEmail() {
        // 发邮件
        String msg = et_question.getText().toString().trim();
        // Text is trimmed first, so whitespace-only input counts as empty and only shows a prompt.
        if (TextUtils.isEmpty(msg)) {
            UIUtils.showToast("请简述问题或意见");
        } else {
            LoadingDialogUtils.showDialog(this, mLoadingDialog, true);
            SendEmailReq req = new SendEmailReq();
            req.deviceOs = "Android";
            req.deviceModel = Build.MODEL;
            req.deviceOsVersion = Build.VERSION.RELEASE;
            req.accessToken = Constants.ACCESS_TOKEN;
            req.question = msg;
            // Each bitmap is Base64 encoded here on the calling thread, before the request starts,
            // in the same order as the grid.
            ArrayList<String> images = new ArrayList<>();
            for (Bitmap bitmap : bitmaps) {
                images.add(BimpUtils.bitmapToBase64(bitmap));
            }
            req.images = images;
            req.showVersion = AppUtil.getVersionName();
            //创建线程发送网络请求
            new Thread() {
                @Override
                public void run() {
                    SendEmailResult result = HttpsUtil.doPost(UrlConstants.IT_SUPPORT_EMAIL_URL, req, SendEmailResult.class);
                    LoadingDialogUtils.showDialog(FeedbackActivity.this, mLoadingDialog, false);
                    //处理结果
                    if (result != null) {
                        // Status 0 means success, and the confirmation toast and finish are posted
                        // to the UI thread. Any other status shows the server's msg, and a null
                        // result shows a generic failure string.
                        if (result.status == 0) {
                            //提交成功！
                            UIUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    showCommitCompleteDialog();
                                }
                            });
                        } else {
                            UIUtils.showToast(result.msg);
                        }
                    } else {
                        UIUtils.showToast(UIUtils.getString(R.string.feedback_fail));
                    }
                }
            }.start();
        }
    }

    /**
     * Shows a confirm dialog with the support number copied from tv_it_sup_phone; confirming reads
     * the number from that view again and dials it with ACTION_CALL.
     */
    private void callServer() {
        final Dialog dialog = new Dialog(this, R.style.theme_dialog);
        View view = View.inflate(this, R.layout.dialog_view, null);
        TextView title = (TextView) view.findViewById(R.id.tv_dialog_title);
        title.setText("拨打IT服务电话");
        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg_dialog);
        Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle_dialog);
        btn_cancle.setText("取消");
        Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm_dialog);
        btn_confirm.setText("呼叫");
        tv_msg.setText(tv_it_sup_phone.getText());
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                dialog.dismiss();
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                dialog.dismiss();
                String phone = tv_it_sup_phone.getText().toString();
                // From API 23 dialing goes through getUseCallPhonePermission; on older versions
                // the permission is checked and, if missing, requested with code 2, then the call
                // intent is started right away.
                if (Build.VERSION.SDK_INT >= 23) {
                    getUseCallPhonePermission(phone);
                } else {
                    if (ActivityCompat.checkSelfPermission(FeedbackActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(FeedbackActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 2);
                    }
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    startActivity(intent);
                }
            }
        });
        dialog.setContentView(view);
        VdsAgent.showDialog(dialog);
    }

    /**
     * 请求拨打电话权限，已授权时直接拨打
     */
    void getUseCallPhonePermission(String phone) {
        // If CALL_PHONE is missing, only the request is made and nothing is dialed yet. After a
        // grant, doNext calls this method again; the check then passes and the number is dialed.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE}, 2);
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            startActivity(intent);
        }

    }

    /**
     * Shows a centered toast rather than a dialog, then closes the screen through the overridden
     * finish.
     */
    private void showCommitCompleteDialog() {
        Toast toast = Toast.makeText(FeedbackActivity.this, "已提交成功,我们将尽快与您联系。", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        VdsAgent.showToast(toast);
        finish();
    }

    /**
     * Requests CAMERA with code 1 when it is missing; doNext opens the camera after a grant or
     * shows a toast about enabling it in app settings after a denial.
     */
    void getUseCameraPermission() {
        //android.support.v4.content包下的ContextCompat提供了checkSelfPermission方法，
        // 其使用方法与ActivityCompat.checkSelfPermission()一模一样
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            openXiangji();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // All permission results go through doNext after the base implementation runs.
        doNext(requestCode, grantResults);
    }

    //处理权限回调结果
    private void doNext(int requestCode, int[] grantResults) {
        // Request code 1 is the camera request, code 2 the phone request.
        if (requestCode == 2 && grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // A granted phone request re-enters getUseCallPhonePermission with the number read
            // fresh from the view, and this time it dials; a denied phone request does nothing.
            getUseCallPhonePermission(tv_it_sup_phone.getText().toString());
        }
        if (requestCode == 1) {
            // The length check guards against an empty results array, which Android delivers when
            // a permission request is cancelled; that case is treated as a denial.
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openXiangji();
            } else {//权限被拒绝，提示用户去应用管理中开启
                Toast toast = Toast.makeText(this, "请在应用管理中打开“相机”访问权限！", Toast.LENGTH_LONG);
                VdsAgent.showToast(toast);
            }
        }
    }

    /**
     * Feeds the photo grid one cell per bitmap, plus a trailing add tile while fewer than three
     * photos are attached. With 2 photos getCount returns 3 and position 2 is the add tile; with 3
     * photos it returns 3 with no add tile, which caps attachments at three.
     */
    private class PicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (bitmaps.size() < 3) {
                return bitmaps.size() + 1;
            }
            return bitmaps.size();
        }

        @Override
        public Object getItem(int position) {
            // getView reads bitmaps by position itself, so these two methods just return null and
            // 0.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call and convertView is not reused, so each cell
            // gets fresh listeners bound to its own position.
            View view = View.inflate(FeedbackActivity.this, R.layout.it_sup_pic_item, null);

            FrameLayout fl_background = (FrameLayout) view.findViewById(R.id.fl_pic_background);
            ImageView iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
            iv_photo.setScaleType(ScaleType.FIT_XY);
            ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            // The cell at index bitmaps.size() is the add tile: it shows the add icon on white,
            // opens the photo source dialog on tap, and hides its delete button.
            if (position == bitmaps.size()) {
                iv_photo.setImageResource(R.mipmap.it_sup_add_pic);
                fl_background.setBackgroundColor(Color.WHITE);
                iv_photo.setOnClickListener(new View.OnClickListener() {
                    //添加！
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        showPhotoDialog();
                    }
                });
                iv_delete.setVisibility(View.GONE);
            } else {
                iv_photo.setImageBitmap(bitmaps.get(position));
            }
            // Delete removes the bitmap at this cell's position and redraws; later photos shift
            // down one index, and the add tile comes back once fewer than three remain. The add
            // tile also gets this listener, but its delete view is GONE, so it cannot be tapped.
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    bitmaps.remove(position);
                    notifyDataSetChanged();
                }
            });
            return view;
        }

    }

    /**
     * Every exit passes through here to play the custom closing animation, including back, a
     * failed image load and a successful submit.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_finish);
    }
}
