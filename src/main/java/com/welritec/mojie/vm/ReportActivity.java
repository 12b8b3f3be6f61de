/*
 * Runs a two-step feedback screen for a scanned item. A notice panel comes first, then a content
 * panel where the user takes a photo, types a remark and uploads both. The SCAN_RESULT extra is
 * parsed into scanResult, whose entries become text/plain multipart fields in requestParts, and
 * submitFeedback adds the remark and sends them with the photo file. The photo comes from
 * CameraActivity under a timestamped name, kept in photoFileName until onActivityResult turns it
 * into photoFile. After a successful upload the form is reset and a MessageDialog is shown, which
 * closes the screen through the handler.
 */
package com.welritec.mojie.vm;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.utils.DialogUtils;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.view.AutoFitTextView;

import app.dialog.MessageDialog;

import com.bumptech.glide.Glide;
import com.welritec.mojie.model.Configs;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ReportActivity extends BaseActivity implements View.OnClickListener {
    public Context context;
    public ImageView backButton;
    public Button uploadButton;
    public TextView readyLabel;
    public AutoFitTextView takePhotoLabel;
    public EditText remarkInput;
    public TextView modelNameLabel;
    public ScrollView contentScroll;
    public ScrollView noticeScroll;
    public Button clearPhotoButton;
    public ImageView myPhotoView;
    public LinearLayout remarkLayout;
    public LinearLayout addPhotoLayout;
    public String modelName = "";
    /**
     * Replaced by the parsed extra when the views are bound. initData reads model_name and
     * plt_type from it.
     */
    public HashMap<String, String> scanResult = new HashMap<>();
    public TextView modelLabel;
    public TextView photoNoticeLabel;
    public TextView notice1Label;
    public TextView notice2Label;
    public TextView notice3Label;
    public TextView contentNotice1;
    public TextView contentNotice2;
    public TextView contentNotice3;
    public AutoFitTextView photoExampleLabel;
    public TextView myPhotoLabel;
    public AutoFitTextView remarkLabel;
    public AutoFitTextView titleView;
    /**
     * Null until the camera returns RESULT_OK, and resetPhoto sets it back to null. submitFeedback
     * refuses to upload while it is null.
     */
    public File photoFile = null;
    /**
     * Set just before the camera is launched and read in onActivityResult to locate the picture,
     * so it must not change in between.
     */
    public String photoFileName = "";
    /**
     * Built once from scanResult. Each submit attempt adds or overwrites the remark key, so a
     * retry sends the latest remark.
     */
    public HashMap<String, RequestBody> requestParts = new HashMap<>();
    public MessageDialog successDialog = null;
    // The dialog sends 1054 to close this screen
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1054) {
                finish();
            }
        }
    };

    @Override
    public int setLayoutId() {
        // Besides returning the layout, this is where context is assigned. Every later toast,
        // permission check and Glide load uses it.
        context = ReportActivity.this;
        return R.layout.activity_report;
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.iv_title_back);
        titleView = findViewById(R.id.tv_title_name);
        noticeScroll = findViewById(R.id.ll_report_notice);
        modelLabel = findViewById(R.id.tv_report_model);
        photoNoticeLabel = findViewById(R.id.tv_get_photo_notice);
        notice1Label = findViewById(R.id.tv_report_notice1);
        notice2Label = findViewById(R.id.tv_report_notice2);
        notice3Label = findViewById(R.id.tv_report_notice3);
        readyLabel = findViewById(R.id.tv_ready);
        contentScroll = findViewById(R.id.ll_report_content);
        contentNotice1 = findViewById(R.id.tv_report_content_notice1);
        contentNotice2 = findViewById(R.id.tv_report_content_notice2);
        contentNotice3 = findViewById(R.id.tv_report_content_notice3);
        photoExampleLabel = findViewById(R.id.tv_content_photo_example);
        myPhotoLabel = findViewById(R.id.tv_content_my_photo);
        remarkLabel = findViewById(R.id.tv_content_remark);
        remarkLayout = findViewById(R.id.ll_content_remark);
        modelNameLabel = findViewById(R.id.tv_content_model_name);
        addPhotoLayout = findViewById(R.id.ll_add_photo);
        myPhotoView = findViewById(R.id.iv_myphoto);
        clearPhotoButton = findViewById(R.id.btn_clear_myphoto);
        takePhotoLabel = findViewById(R.id.tv_click_take_photo);
        remarkInput = findViewById(R.id.et_input_remark);
        uploadButton = findViewById(R.id.btn_upload);
        // initData reads this map, so it must be filled before initData runs.
        scanResult = StrUtils.formatScanResult(getIntent().getStringExtra("SCAN_RESULT"));
    }

    @Override
    public void initListener() {
        // Runs before any listener is set, so the VM policy is in place before the camera can be
        // launched.
        disableFileUriExposureCheck();
        backButton.setOnClickListener(this);
        readyLabel.setOnClickListener(this);
        addPhotoLayout.setOnClickListener(this);
        clearPhotoButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        remarkInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Returning true consumes every keyboard action, so the action key on the remark
                // field triggers nothing.
                return true;
            }
        });
    }

    @Override
    public void initData() {
        // The screen starts on the notice panel with no photo, and a tap on the ready label
        // switches to the content panel.
        noticeScroll.setVisibility(View.VISIBLE);
        contentScroll.setVisibility(View.GONE);
        addPhotoLayout.setVisibility(View.VISIBLE);
        myPhotoView.setVisibility(View.GONE);
        clearPhotoButton.setVisibility(View.GONE);
        titleView.setText(StrUtils.getLanguage("report_title"));
        modelLabel.setText(StrUtils.getLanguage("report_model"));
        photoNoticeLabel.setText(StrUtils.getLanguage("get_phone_notice"));
        notice1Label.setText(StrUtils.getLanguage("report_notice1"));
        notice2Label.setText(StrUtils.getLanguage("report_notice2"));
        notice3Label.setText(StrUtils.getLanguage("report_notice3"));
        readyLabel.setText(StrUtils.getLanguage("be_ready"));
        contentNotice1.setText(StrUtils.getLanguage("report_notice1"));
        contentNotice2.setText(StrUtils.getLanguage("report_notice2"));
        contentNotice3.setText(StrUtils.getLanguage("report_notice3"));
        photoExampleLabel.setText(StrUtils.getLanguage("get_phone_notice") + ": ");
        myPhotoLabel.setText(StrUtils.getLanguage("my_photos") + ": ");
        remarkLabel.setText(StrUtils.getLanguage("please_enter") + ": ");
        takePhotoLabel.setText(StrUtils.getLanguage("click_take_photo"));
        remarkInput.setHint(StrUtils.getLanguage("model_brand_remark"));
        uploadButton.setText(StrUtils.getLanguage("upload_now"));
        modelName = scanResult.get("model_name");
        // Without a model name, the user types model and brand into the remark field. With one,
        // the name and a front or rear label are shown instead. Example: plt_type "1" gives
        // front_mo and any other value gives rear_mo. When model_name is present, plt_type must be
        // present too, since equals is called on it.
        if (TextUtils.isEmpty(modelName)) {
            remarkLayout.setVisibility(View.VISIBLE);
            modelNameLabel.setVisibility(View.GONE);
        } else {
            remarkLayout.setVisibility(View.GONE);
            modelNameLabel.setVisibility(View.VISIBLE);
            modelNameLabel.setText(modelName + "/ "
                    + StrUtils.getLanguage(scanResult.get("plt_type").equals("1") ? "front_mo" : "rear_mo"));
        }
        // Runs after the scan map is final. Every entry, model_name included, is sent as a form
        // field.
        buildRequestParts();
    }

    /**
     * Wraps a string as a text/plain multipart part. It is used for every form field except the
     * photo.
     */
    public final RequestBody toRequestBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    public final void buildRequestParts() {
        for (Map.Entry<String, String> entry : scanResult.entrySet()) {
            requestParts.put(entry.getKey(), toRequestBody(entry.getValue()));
        }
    }

    /**
     * Installs a VmPolicy built from a builder with no detections enabled, replacing the
     * process-wide policy. The detectFileUriExposure call comes after build(), so it does not
     * reach the installed policy.
     */
    public final void disableFileUriExposureCheck() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    public final void launchCamera() {
        // Milliseconds since the epoch give each capture its own name, such as
        // <millis>_feedback.png. Request code 1005 is the one onActivityResult waits for.
        photoFileName = System.currentTimeMillis() + "_feedback.png";
        CameraActivity.launchForResult(this, 1005, photoFileName, 0);
    }

    /**
     * Returns the content panel to its no-photo state: the image is cleared and hidden, the
     * add-photo area is shown, the upload button is drawn disabled and the remark is emptied. The
     * button stays clickable, and only the null photoFile check in submitFeedback stops an upload.
     */
    public final void resetPhoto() {
        myPhotoView.setImageBitmap(null);
        myPhotoView.setVisibility(View.GONE);
        clearPhotoButton.setVisibility(View.GONE);
        addPhotoLayout.setVisibility(View.VISIBLE);
        uploadButton.setBackgroundResource(R.drawable.btn_disabled_bg);
        photoFileName = "";
        photoFile = null;
        remarkInput.setText("");
    }

    /**
     * A new dialog is built each time and anchored to the bottom. It is shown only while the
     * activity is not finishing, so no window is added to a closing screen.
     */
    public final void showSuccessDialog() {
        successDialog = new MessageDialog(ReportActivity.this, handler);
        successDialog.getWindow().setGravity(Gravity.BOTTOM);
        if (!ReportActivity.this.isFinishing() && !successDialog.isShowing()) {
            successDialog.show();
        }
    }

    /**
     * Requires a photo first, then non-empty remark text, and each failure gets its own toast. The
     * remark is then added as a form part, a progress dialog is shown, and the photo plus all
     * parts go to the feedback/add path under Configs.V_URL.
     */
    public final void submitFeedback() {
        if (photoFile == null) {
            ToastUtils.showTipMsg(context, StrUtils.getLanguage("take_photo_first"));
        } else {
            String modelOrRemark = remarkInput.getText().toString();
            if (TextUtils.isEmpty(modelOrRemark)) {
                ToastUtils.showTipMsg(context, StrUtils.getLanguage("cannot_empty_model_brand"));
            } else {
                requestParts.put("remark", toRequestBody(modelOrRemark));
                DialogUtils.showPregressDialog(context, StrUtils.getLanguage("uploading"));
                RetrofitRequest.fileUpload(Configs.V_URL + "feedback/add", photoFile, requestParts, BaseResult.class,
                        new RetrofitRequest.ResultHandler<BaseResult>(this) {
                            @Override
                            public void onBeforeResult() {
                            }

                            @Override
                            public void onResult(BaseResult uploadResult) {
                                DialogUtils.clossDialog();
                                // Here success is code 0, unlike the 200 that the registration
                                // reply uses. Any other code, or a network failure, shows
                                // upload_fail.
                                if (uploadResult.getCode() == 0) {
                                    resetPhoto();
                                    showSuccessDialog();
                                } else {
                                    ToastUtils.showTipMsg(context, StrUtils.getLanguage("upload_fail"));
                                }
                            }

                            @Override
                            public void onAfterFailure() {
                                DialogUtils.clossDialog();
                                ToastUtils.showTipMsg(context, StrUtils.getLanguage("upload_fail"));
                            }
                        });
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_clear_myphoto:
                resetPhoto();
                break;
            // The default branch sits mid-switch, and Java still matches the cases after it by id.
            default:
                break;
            case R.id.btn_upload:
                submitFeedback();
                break;
            case R.id.iv_title_back:
                finish();
                break;
            case R.id.ll_add_photo:
                // Camera permission is checked on each tap. If it is missing, a request with code
                // 1001 is made, and onRequestPermissionsResult launches the camera once permission
                // is granted.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();
                } else {
                    ActivityCompat.requestPermissions(ReportActivity.this, new String[]{Manifest.permission.CAMERA}, 1001);
                }
                break;
            case R.id.tv_ready:
                noticeScroll.setVisibility(View.GONE);
                contentScroll.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            // An empty grantResults array, which Android passes when the request is interrupted,
            // is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            } else {
                Toast.makeText(context, StrUtils.getLanguage("apply_camera_permission"), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the camera request that ended with RESULT_OK is handled, and a cancelled capture
        // leaves the previous state untouched.
        if (resultCode == RESULT_OK && requestCode == 1005) {
            // Rebuilds the path from the directory constant and the file name that were handed to
            // the camera.
            photoFile = new File(Configs.FEEDBACK_FILE_URL + photoFileName);
            Glide.with(context).load(Uri.fromFile(photoFile)).into(myPhotoView);
            myPhotoView.setVisibility(View.VISIBLE);
            clearPhotoButton.setVisibility(View.VISIBLE);
            addPhotoLayout.setVisibility(View.GONE);
            uploadButton.setBackgroundResource(R.drawable.btn_bg);
        }
    }
}
