/*
 * Collects a device-model feedback report made of one required main photo, up to four extra
 * photos, a typed model name and a remark, then uploads the photos to OSS one after another and
 * posts the report. Parameters parsed from the SCAN_RESULT extra decide whether the model name is
 * typed or shown, and, through loadModelType, whether the form or only a notice page appears.
 * Camera results land in photoFile for the main photo or in slotPaths for the extras, using the
 * name in nameList at photoIndex + 1. Submitting starts uploadPhoto on a timer thread, and
 * UploadListener advances or retries each index; after the last one, submitFeedback posts the
 * object keys, first refreshing the user when no uid is stored.
 */
package com.welritec.mojie.vm.report;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.MessageDialog;
import app.dialog.UpdateProgressDialog;
import app.common.ui.list.adapter.GridSpacingDecoration;
import app.common.ui.list.adapter.PhotoAdapter;

import com.bumptech.glide.Glide;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.google.gson.JsonObject;
import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.control.OssUploadManager;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.Configs;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.model.dao.StateBean;
import com.welritec.mojie.utils.DialogUtils;
import com.welritec.mojie.utils.PermissionUtils;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.utils.Utils;
import com.welritec.mojie.view.AutoFitTextView;
import com.welritec.mojie.view.MyTextView;
import com.welritec.mojie.view.RadiusImageView;
import com.welritec.mojie.vm.CameraActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** 机型反馈页面 */
public class ReportActivity extends BaseActivity implements View.OnClickListener {
    private ScrollView mainScroll;
    private LinearLayout modelInputLayout;
    private ScrollView noticeScroll;
    private LinearLayout photoPlaceholderLayout;
    private LinearLayout noticeImageLayout;
    private RelativeLayout noticeLayout;
    private ImageView closeButton;
    private TextView nextText;
    private AutoFitTextView titleText;

    private EditText modelEditText;
    private TextView modelNameText;
    private EditText remarkEditText;

    private RadiusImageView photoPreview;
    private Button deleteButton;
    private Button submitButton;

    private RadiusImageView sampleImageA;
    private RadiusImageView sampleImageB;
    private MyTextView noticeTitleA;
    private MyTextView noticeTitleB;
    private MyTextView noticeBodyA;
    private MyTextView noticeBodyB;
    private MyTextView noticeExtraA;
    private MyTextView noticeExtraB;

    private RecyclerView photoRecycler;
    private PhotoAdapter photoAdapter;

    private String modelName = "";
    /**
     * Starts empty and is replaced in initView by the map parsed from the SCAN_RESULT extra;
     * submitFeedback later adds its own keys to this same map and posts all of it, so every
     * scanned key is sent with the report.
     */
    private HashMap<String, Object> params = new HashMap<>();
    /**
     * Set only when the camera returns the main photo; validateAndSubmit refuses to start while it
     * is null, and resetPhoto clears it again.
     */
    private File photoFile = null;
    private MessageDialog successDialog = null;
    /**
     * Counts each upload attempt for any of the five names and is compared with maxUploadRetries
     * in onFailure, so the limit of 100 applies to the total attempts made by this activity, not
     * to each file.
     */
    private int uploadRetryCount = 0;
    private int maxUploadRetries = 100;
    /**
     * Non-null while an upload dialog exists; showProgressDialog returns early when it is set, and
     * messages 10002 and 10003 and the state-14 event null it so that the next submit builds a new
     * one.
     */
    private UpdateProgressDialog progressDialog;
    private Context context;

    /**
     * Holds the timer of the pending retry; UploadRetryTask cancels and clears it before uploading
     * again.
     */
    private Timer retryTimer = null;
    /**
     * Defaults to 1 and is replaced by the type_id from loadModelType. It is passed to the camera
     * and chooses the layout in message 10006, where 1 and 2 keep the form and any other value
     * shows only the notice page.
     */
    private int modelType = 1;

    @Override
    public int setLayoutId() {
        // The context field is set here, so later uses of context (Glide, toasts, permission
        // results) depend on this method having run first.
        context = this;
        return R.layout.activity_report;
    }

    /**
     * Four entries, one per extra photo slot in the grid; an empty string means the slot has no
     * photo. Slot i is stored and uploaded under nameList.get(i + 1).
     */
    List<String> slotPaths = new ArrayList<>();
    /**
     * Five file names built in initData: index 0 is the main photo and indexes 1 to 4 belong to
     * slots 0 to 3.
     */
    List<String> nameList = new ArrayList<>();

    @Override
    public void initData() {
        noticeLayout.setVisibility(View.GONE);
        photoPlaceholderLayout.setVisibility(View.VISIBLE);
        photoPreview.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        titleText.setText(StrUtils.getLanguage("report_title"));
        remarkEditText.setHint(StrUtils.getLanguage("model_brand_remark"));
        modelEditText.setHint(StrUtils.getLanguage("brand_and_model"));
        submitButton.setText(StrUtils.getLanguage("upload_now"));

        // With no model_name in the scanned parameters, the user types the model. Otherwise the
        // name is shown and the model type is fetched, and mainScroll is only made visible once
        // that request answers.
        modelName = params.containsKey("model_name") ? params.get("model_name").toString() : "";

        if (TextUtils.isEmpty(modelName)) {
            mainScroll.setVisibility(View.VISIBLE);
            modelInputLayout.setVisibility(View.VISIBLE);
            modelNameText.setVisibility(View.GONE);
            Glide.with(context).load(R.mipmap.report_sample).into(sampleImageA);
            Glide.with(context).load(R.mipmap.report_sample).into(sampleImageB);
        } else {
            modelInputLayout.setVisibility(View.GONE);
            modelNameText.setVisibility(View.VISIBLE);
            // A missing plt_type counts as "1", which picks the front label; any other value picks
            // the rear label.
            String pltType = params.containsKey("plt_type") ? (String) params.get("plt_type") : "1";
            modelNameText.setText(modelName + "/ " + StrUtils.getLanguage(pltType.equals("1")?"front_mo":"rear_mo"));
            // A missing model_id is sent to the model-type query as "0".
            String modelId = params.containsKey("model_id") ? params.get("model_id").toString() : "0";
            loadModelType(modelId);
        }

        slotPaths.add("");
        slotPaths.add("");
        slotPaths.add("");
        slotPaths.add("");
        // All five names share one timestamp prefix. With a time of 1700 they are
        // 1700_feedback.jpg, then 1700_feedback0.jpg through 1700_feedback3.jpg.
        long time = System.currentTimeMillis();
        String timeStr = time + "_feedback";
        nameList.add(timeStr + ".jpg");
        nameList.add(timeStr + 0 + ".jpg");
        nameList.add(timeStr + 1 + ".jpg");
        nameList.add(timeStr + 2 + ".jpg");
        nameList.add(timeStr + 3 + ".jpg");

        photoRecycler.setHasFixedSize(true);
        photoRecycler.setItemAnimator(null);
        // Four columns match the four entries of slotPaths.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        photoRecycler.setLayoutManager(manager);
        photoRecycler.addItemDecoration(new GridSpacingDecoration());
        photoAdapter = new PhotoAdapter(this, slotPaths);
        photoRecycler.setAdapter(photoAdapter);
    }

    @Override
    public void initView() {
        noticeLayout = findViewById(R.id.noticeLayout);
        closeButton = findViewById(R.id.close);
        titleText = findViewById(R.id.mtv_title);
        noticeImageLayout = findViewById(R.id.noticeImageLayout);
        mainScroll = findViewById(R.id.mainScroll);
        nextText = findViewById(R.id.next);
        noticeScroll = findViewById(R.id.noticeScroll);
        modelInputLayout = findViewById(R.id.modelInputLayout);
        modelEditText = findViewById(R.id.modelEditText);
        modelNameText = findViewById(R.id.modelNameText);
        photoPlaceholderLayout = findViewById(R.id.photoPlaceholderLayout);
        photoPreview = findViewById(R.id.photoPreview);
        deleteButton = findViewById(R.id.deleteButton);
        remarkEditText = findViewById(R.id.remarkEditText);
        submitButton = findViewById(R.id.submitButton);
        // params is parsed here, before initData reads model_name, plt_type and model_id from it.
        String scanResult = getIntent().getStringExtra("SCAN_RESULT");
        params = StrUtils.formatScanResult(scanResult);
        sampleImageA = findViewById(R.id.sampleImageA);
        sampleImageB = findViewById(R.id.sampleImageB);
        noticeTitleA = findViewById(R.id.noticeTitleA);
        noticeBodyA = findViewById(R.id.noticeBodyA);
        noticeExtraA = findViewById(R.id.noticeExtraA);
        noticeTitleB = findViewById(R.id.noticeTitleB);
        noticeBodyB = findViewById(R.id.noticeBodyB);
        noticeExtraB = findViewById(R.id.noticeExtraB);
        photoRecycler = findViewById(R.id.photoRecycler);
    }

    @Override
    public void initListener() {
        Utils.initPhotoError();
        closeButton.setOnClickListener(this);
        nextText.setOnClickListener(this);
        photoPlaceholderLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Returning true consumes every editor action on the remark field, so its keyboard action
        // key does nothing further.
        remarkEditText.setOnEditorActionListener((v, actionId, event) -> true);

        photoAdapter.setOnPhotoActionListener(new PhotoAdapter.OnPhotoActionListener() {
            @Override
            public void onItemClick(View view, int position) {
                // photoIndex is set before the permission check so that a camera opened later from
                // onRequestPermissionsResult still targets this slot.
                photoIndex = position;
                if (!PermissionUtils.cameraPermission(ReportActivity.this)) return;
                openCamera();
            }

            @Override
            public void onDeleteClick(int position) {
                // Only the slot path is emptied and the photo file stays on disk; uploadPhoto and
                // submitFeedback both skip empty slots.
                slotPaths.set(position, "");
                photoAdapter.setData(slotPaths);
            }
        });
    }

    /**
     * Queries the user with the stored token; this endpoint treats 200 as success, unlike the 0
     * used by the other requests. On success it saves the returned name, token and uid with the
     * stored password and submits the report; any other code or a failure ends the flow without
     * sending the report.
     */
    private void refreshUserInfo() {
        HashMap<String, Object> user = new HashMap<>();
        user.put("token", SPUtil.get("APP_TOKEN", ""));
        user.put("client", "android");
        RetrofitRequest.sendPostXcxAsynRequest("xcx/user/query", user, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
            @Override
            public void onBeforeResult() {}

            @Override
            public void onResult(BaseResult result) {
                if (result.getCode() == 200) {
                    JsonObject data = result.getData();
                    String name = data.get("name").getAsString();
                    String psw = (String) SPUtil.get("APP_PASSWORD", "");
                    String token = data.get("token").getAsString();
                    String uid = data.get("uid").getAsString();
                    SPUtil.saveUserInfo(name, psw, token, uid);
                    submitFeedback();
                }
            }

            @Override
            public void onAfterFailure() {}
        });
    }

    /**
     * Asks the server for the model's type by id and hands the outcome to the handler as message
     * 10006; it is called only when the scanned parameters name a model.
     */
    private void loadModelType(String modelId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", modelId);
        RetrofitRequest.sendPostAsynRequest(StrUtils.getRequestUrl("product/modelType"), params, BaseResult.class,
                new RetrofitRequest.ResultHandler<BaseResult>(this) {
            @Override
            public void onResult(BaseResult result) {
                // This endpoint reports success with 0, and the type_id of the first list entry
                // decides the layout. Any other result, an empty list, or a failure, keeps
                // modelType at 1 and shows the form.
                if (result.getCode() == 0 && result.getData().get("list").getAsJsonArray().size() > 0) {
                    modelType = result.getData().get("list").getAsJsonArray().get(0).getAsJsonObject().get("type_id").getAsInt();
                    // The message carries modelType, but the 10006 branch reads the field itself.
                    Message message = Message.obtain();
                    message.what = 10006;
                    message.obj = modelType;
                    handler.sendMessage(message);
                } else {
                    mainScroll.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onBeforeResult() {}

            @Override
            public void onAfterFailure() {
                mainScroll.setVisibility(View.VISIBLE);
            }
        });
    }

    private int photoIndex = -1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.next:
                // next leaves the form for the notice page, whatever the model type.
                mainScroll.setVisibility(View.GONE);
                noticeScroll.setVisibility(View.VISIBLE);
                noticeLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.photoPlaceholderLayout:
                // -1 marks the main photo, so openCamera uses nameList.get(0) and onActivityResult
                // fills photoFile.
                photoIndex = -1;
                if (!PermissionUtils.cameraPermission(ReportActivity.this)) return;
                openCamera();
                break;
            case R.id.deleteButton:
                resetPhoto();
                break;
            case R.id.submitButton:
                validateAndSubmit();
                break;
        }
    }

    /**
     * Starts the camera with request code 1006 and the file name at photoIndex + 1: -1 gives the
     * main name, and 0 to 3 give the slot names. Example: photoIndex 2 uses nameList.get(3), the
     * name ending in _feedback2.jpg.
     */
    private void openCamera() {
        CameraActivity.launchForResult(this, 1006,
            nameList.get(photoIndex + 1), modelType);
    }

    /**
     * Rebuilds the four empty slots rather than removing them, keeping the size that the adapter,
     * uploadPhoto and submitFeedback index into.
     */
    private void clearPhotos() {
        slotPaths.clear();
        slotPaths.add("");
        slotPaths.add("");
        slotPaths.add("");
        slotPaths.add("");
        photoAdapter.setData(slotPaths);
    }

    /**
     * Undoes the main photo and both text fields; setting photoFile to null is what blocks the
     * next submit until a new main photo is taken. The extra slots are left to clearPhotos.
     */
    private void resetPhoto() {
        photoPreview.setImageBitmap(null);
        photoPreview.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        photoPlaceholderLayout.setVisibility(View.VISIBLE);
        submitButton.setBackgroundResource(R.drawable.report_submit_disabled_bg);
        photoFile = null;
        remarkEditText.setText("");
        modelEditText.setText("");
    }

    /**
     * Returns early while a dialog reference exists, so a second call does not create a second
     * dialog. The dialog cannot be cancelled by touch or back, and it is centred.
     */
    private void showProgressDialog() {
        if (progressDialog != null) {
            return;
        }
        progressDialog = new UpdateProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(StrUtils.getLanguage("uploading"));
        progressDialog.setCancelable(false);
        progressDialog.onProgressStep(1);
        WindowManager.LayoutParams layoutParams = progressDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        progressDialog.getWindow().setAttributes(layoutParams);
        progressDialog.show();
        progressDialog.setNoticeVisible(false);
    }

    private void showSuccessDialog() {
        successDialog = new MessageDialog(this, StrUtils.getLanguage("upload_success"),
            StrUtils.getLanguage("upload_callback"), handler);
        successDialog.getWindow().setGravity(Gravity.BOTTOM);
        // A success that arrives after the activity began finishing leaves the dialog unshown.
        if (!ReportActivity.this.isFinishing() && !successDialog.isShowing()) {
            successDialog.show();
        }
    }

    /**
     * Fills both notice copies, A and B, with the same texts; an image id of 0 hides the image
     * row, and an empty extraKey hides both extra lines. Type 2 passes the pad image and three
     * keys; other types pass 0 and an empty extra.
     */
    private void applyNoticeContent(int imageResId, String titleKey, String bodyKey, String extraKey) {
        if (imageResId == 0) {
            noticeImageLayout.setVisibility(View.GONE);
        } else {
            noticeImageLayout.setVisibility(View.VISIBLE);
            Glide.with(context).load(imageResId).into(sampleImageA);
            Glide.with(context).load(imageResId).into(sampleImageB);
        }
        noticeTitleA.setText(StrUtils.getLanguage(titleKey));
        noticeTitleB.setText(StrUtils.getLanguage(titleKey));
        noticeBodyA.setText(StrUtils.getLanguage(bodyKey));
        noticeBodyB.setText(StrUtils.getLanguage(bodyKey));
        if (TextUtils.isEmpty(extraKey)) {
            noticeExtraA.setVisibility(View.GONE);
            noticeExtraB.setVisibility(View.GONE);
        } else {
            noticeExtraA.setVisibility(View.VISIBLE);
            noticeExtraB.setVisibility(View.VISIBLE);
            noticeExtraA.setText(StrUtils.getLanguage(extraKey));
            noticeExtraB.setText(StrUtils.getLanguage(extraKey));
        }
    }

    /**
     * The model text is required only while the input row is visible, which is when no model_name
     * was scanned.
     */
    private void validateAndSubmit() {
        if (null == photoFile) {
            ToastUtils.showMessageByKey(context, "take_photo_first");
            return;
        }
        if (TextUtils.isEmpty(modelEditText.getText().toString())
                && modelInputLayout.getVisibility() == View.VISIBLE) {
            ToastUtils.showMessageByKey(context, "please_enter_phone_model");
            return;
        }
        showProgressDialog();
        // uploadPhoto(0) runs on a new Timer thread after 100 ms, not on the main thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                uploadPhoto(0);
            }
        }, 100);
    }

    /**
     * Uploads the file for nameList.get(index) and lets UploadListener call the next index, so the
     * five names go up one at a time in order. Index 0, the main photo, is always tried, and an
     * index past the end means every name has been handled.
     */
    private void uploadPhoto(int index) {
        // Reached when the last name was skipped rather than uploaded, since a successful upload
        // at index 4 is finished by UploadListener.
        if (index >= nameList.size()) {
            handler.sendEmptyMessage(10002);
            // As in UploadListener, a missing user id is queried first, and the query submits.
            if (TextUtils.isEmpty((String) SPUtil.get("APP_UID", ""))) {
                refreshUserInfo();
            } else {
                submitFeedback();
            }
        } else {
            String name = nameList.get(index);
            // An extra name is uploaded only when its slot, slotPaths.get(index - 1), holds a path. An
            // empty slot goes straight to the next index, so the recursion is at most five calls
            // deep.
            if (index > 0 && TextUtils.isEmpty(slotPaths.get(index - 1))) {
                uploadPhoto(index + 1);
            } else {
                // Counted before the decode, so each retry of the same index counts again.
                uploadRetryCount++;
                String path = Configs.FEEDBACK_FILE_URL + name;
                // A file that cannot be decoded, such as one that was never written, is skipped
                // like an empty slot.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    uploadPhoto(index + 1);
                    return;
                }
                // The compressed copy under the COMPRESS_ prefix is what gets uploaded, and its
                // byte length becomes the dialog maximum that the offsets from onProgress are
                // measured against.
                Utils.sizeCompress(bitmap, new File(Configs.FEEDBACK_FILE_URL + "COMPRESS_" + name));
                String savePath = Configs.FEEDBACK_FILE_URL + "COMPRESS_" + name;
                // The dialog may already be gone, for example after a state-14 event, so the
                // maximum is set only when one exists.
                if (progressDialog != null) {
                    progressDialog.setMax((int) new File(savePath).length());
                }

                String modelId = params.containsKey("model_id")?params.get("model_id").toString():"0";
                if (modelId == null || TextUtils.isEmpty(modelId)) {
                    modelId = "0";
                }
                // Example: model_id 57 and the name 1700_feedback0.jpg give the key
                // feedback/android/57/1700_feedback0.jpg, the same key that submitFeedback lists.
                String ossObject = "feedback/android/" + modelId + "/" + name;
                // A new listener for each index carries the position for the next step or a retry.
                OssUploadManager.getInstance().upload(ossObject, savePath, new UploadListener(this, index));
            }
        }
    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * messages sent from the timer and upload callbacks are handled on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1054:
                    finish();
                    break;
                case 10003: // 上传失败
                    // Nulling progressDialog as well as dismissing it lets showProgressDialog
                    // build a fresh dialog on the next submit.
                    if (null != progressDialog) {
                        if (progressDialog.isShowing()) progressDialog.dismiss();
                        progressDialog = null;
                    }
                    ToastUtils.showMessageByKey(context, "net_server_connected_error");
                    break;
                case 10002: // 图片上传结束
                    if (null != progressDialog) {
                        if (progressDialog.isShowing()) progressDialog.dismiss();
                        progressDialog = null;
                    }
                    break;
                case 10004: { // 上传进度
                    // The progress is the uploaded byte offset of the current file, against the
                    // maximum set from its compressed size.
                    int progress = (int) msg.obj;
                    if (null != progressDialog && progressDialog.isShowing()) {
                        progressDialog.setProgressValue(progress);
                    }
                    break;
                }
                case 10006: { // 机型类型已加载
                    if (modelType == 1 || modelType == 2) {
                        mainScroll.setVisibility(View.VISIBLE);
                        noticeScroll.setVisibility(View.GONE);
                    } else {
                        mainScroll.setVisibility(View.GONE);
                        noticeScroll.setVisibility(View.VISIBLE);
                    }
                    if (modelType == 1) {
                        // Type 1 only loads the sample image; its notice texts are not set here.
                        Glide.with(context).load(R.mipmap.report_sample).into(sampleImageA);
                        Glide.with(context).load(R.mipmap.report_sample).into(sampleImageB);
                    } else if (modelType == 2) {
                        applyNoticeContent(R.mipmap.report_notice_pad, "report_notice1_pad", "report_notice2_pad", "report_notice3_pad");
                    } else {
                        applyNoticeContent(0, "report_notice1_other", "report_notice2_other", "");
                    }
                    break;
                }
            }
        }
    };

    /**
     * Builds a comma-separated list of object keys: the main key always comes first, then one key
     * for each non-empty slot, where slot i uses nameList.get(i + 1). Example with model_id 0 and
     * only slots 0 and 2 filled:
     * feedback/android/0/T_feedback.jpg,feedback/android/0/T_feedback0.jpg,feedback/android/0/T_feedback2.jpg.
     */
    private void submitFeedback() {
        String modelId = params.containsKey("model_id")?params.get("model_id").toString():"0";
        // An empty model_id is sent as "0" in the keys, as uploadPhoto stored the photos.
        if (TextUtils.isEmpty(modelId)) {
            modelId = "0";
        }
        String image = "feedback/android/" + modelId + "/" + nameList.get(0);
        for (int i = 0; i < slotPaths.size(); i ++) {
            if (!TextUtils.isEmpty(slotPaths.get(i))) {
                image = image + ","+ "feedback/android/" + modelId + "/" + nameList.get(i + 1);
            }
        }
        String modelName = modelEditText.getText().toString();
        // These keys go into the scanned parameter map, so a repeated submit overwrites them in
        // place.
        params.put("remark_model_name", modelName);
        String remark = remarkEditText.getText().toString();
        params.put("remark", remark);
        params.put("version_number", Utils.getPackageVersion(this));
        // APP_UID is read after the upload path has made sure it is stored, either beforehand or
        // through refreshUserInfo.
        params.put("user_uuid", SPUtil.get("APP_UID", ""));
        params.put("source", "Android");
        params.put("img_oss_object", image);

        RetrofitRequest.sendPostAsynRequest(StrUtils.getRequestUrl("feedback/add"), params, BaseResult.class,
            new RetrofitRequest.ResultHandler<BaseResult>(this) {
                @Override
                public void onBeforeResult() {}

                @Override
                public void onResult(BaseResult result) {
                    DialogUtils.clossDialog();
                    // feedback/add succeeds with code 0; only then are the main photo, the fields
                    // and the slots cleared, so a failed submit keeps everything for another try.
                    if (result.getCode() == 0) {
                        resetPhoto();
                        clearPhotos();
                        showSuccessDialog();
                    } else {
                        ToastUtils.showMessageByKey(context, "upload_fail");
                    }
                }

                @Override
                public void onAfterFailure() {
                    ToastUtils.showMessageByKey(context, "upload_fail");
                }
            });
    }

    /**
     * Static, holding the activity explicitly along with the index of the name it uploads; it
     * moves the chain forward on success and schedules a retry of the same index on failure.
     */
    private static class UploadListener implements OssUploadManager.OnUploadListener {
        private final ReportActivity activity;
        private final int position;

        private UploadListener(ReportActivity activity, int position) {
            this.activity = activity;
            this.position = position;
        }

        @Override
        public void onProgress(long offset, long length) {
            // The offset is sent as message 10004 so that the dialog is updated on the handler's
            // thread.
            activity.handler.obtainMessage(10004, (int) offset).sendToTarget();
        }

        @Override
        public void onSuccess() {
            // Position 4 is the last of the five names, so the uploads end here as well. Without a
            // stored user id, the user is queried first, and that query submits once it has saved
            // the id.
            if (position >= activity.nameList.size() - 1) {
                activity.handler.sendEmptyMessage(10002);
                if (TextUtils.isEmpty((String) SPUtil.get("APP_UID", ""))) {
                    activity.refreshUserInfo();
                } else {
                    activity.submitFeedback();
                }
            } else {
                activity.uploadPhoto(position + 1);
            }
        }

        @Override
        public void onFailure(ResumableUploadRequest request, ClientException clientE, ServiceException serviceE) {
            // Retries while the total attempt count is under 100, each time one second after the
            // failure; at the limit, message 10003 closes the dialog and shows an error, and the
            // chain stops.
            if (activity.uploadRetryCount < activity.maxUploadRetries) {
                // A new Timer is stored in retryTimer so the retry task can cancel it once it
                // fires.
                activity.retryTimer = new Timer();
                activity.retryTimer.schedule(new UploadRetryTask(this), 1000);
            } else {
                activity.handler.sendEmptyMessage(10003);
            }
        }
    }

    /**
     * Runs on the retry Timer's thread. It cancels and drops that timer, which ends the timer's
     * thread after this task, and then uploads the same index again.
     */
    private static class UploadRetryTask extends TimerTask {
        private final UploadListener listener;

        private UploadRetryTask(UploadListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            if (listener.activity.retryTimer != null) {
                listener.activity.retryTimer.cancel();
                listener.activity.retryTimer = null;
            }
            listener.activity.uploadPhoto(listener.position);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StateBean stateBean) {
        if (stateBean.getState() == 14) {
            progressDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(context, StrUtils.getLanguage("apply_camera_permission"), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1006:
                    if (photoIndex == -1) {
                        String photoPath = Configs.FEEDBACK_FILE_URL + nameList.get(0);
                        photoFile = new File(photoPath);
                        Glide.with(context).load(Uri.fromFile(photoFile)).into(photoPreview);
                        photoPreview.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.VISIBLE);
                        photoPlaceholderLayout.setVisibility(View.GONE);
                        submitButton.setBackgroundResource(R.drawable.report_submit_bg);
                    } else {
                        // Example: photoIndex 1 stores FEEDBACK_FILE_URL plus the name ending in
                        // _feedback1.jpg in slot 1.
                        String path = Configs.FEEDBACK_FILE_URL + nameList.get(photoIndex + 1);
                        slotPaths.set(photoIndex, path);
                        photoAdapter.setData(slotPaths);
                    }
                    break;
            }
        }
    }
}
