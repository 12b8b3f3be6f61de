/*
 * Lets the user compose an article from a title and a rich editor body, insert camera photos,
 * gallery pictures and recorded videos as local file paths, and publish it. Capture actions start
 * activities with request codes 11, 12 and 13, and onActivityResult together with the Handler
 * receives the files. Video is compressed first, and camera output is read only once its file is
 * non-empty. On publish, each local file in the editor is uploaded in turn, its path in
 * contentHtml is replaced by the remote address, and publishArticle then posts the title, HTML and
 * stored profile fields. Video compression and upload share the single progressDialog field, and
 * each showProgress call replaces it.
 */
package com.welritec.mojie.vm.plaza;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.media.file.util.FileUtils;
import app.dialog.UpdateProgressDialog;
import app.home.ui.fragment.CommunityFragment;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.google.gson.Gson;
import com.iceteck.silicompressorr.VideoCompress;
import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.control.OssUploadManager;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.Configs;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.model.dao.UserBean;
import com.welritec.mojie.utils.BitmapUtils;
import com.welritec.mojie.utils.DialogUtils;
import com.welritec.mojie.utils.PermissionUtils;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.utils.Utils;
import com.welritec.mojie.view.AutoFitTextView;
import com.welritec.mojie.view.MyButton;
import com.rex.editor.common.EssFile;
import com.rex.editor.view.RichEditorNew;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CreateArticleActivity extends BaseActivity implements View.OnClickListener{

    public RelativeLayout rootLayout;
    public Context context;
    public ImageView backButton;
    public AutoFitTextView titleText;
    public EditText titleEdit;
    public RichEditorNew contentEditor;
    public LinearLayout cameraLayout;
    public LinearLayout videoLayout;
    public LinearLayout albumLayout;
    public ImageView cameraIcon;
    public TextView cameraText;
    public ImageView videoIcon;
    public TextView videoText;
    public ImageView albumIcon;
    public TextView albumText;
    public MyButton publishButton;

    /**
     * Which insert action was chosen last: 0 camera, 1 gallery, 2 video.
     * onRequestPermissionsResult reads it to resume that action once a permission is granted.
     */
    public int pickType = 0;
    public Uri imageUri;
    public String imageFileName = "";
    public String contentHtml = "";

    /**
     * Created by showProgress and set to null after a video is inserted. Cases 17 and 10004 of the
     * handler expect a dialog to be set when their messages arrive.
     */
    public UpdateProgressDialog progressDialog;
    /**
     * Running total of bytes in files whose upload has finished. It is added to the current file's
     * progress so the dialog counts against the overall max. Example: with files of 300 and 500
     * bytes, 100 bytes into the second one shows 400 of 800.
     */
    public int uploadedBytes = 0;
    /**
     * Replaced in initData by the ARTICLE_TYPE extra. "2" picks the other screen title, and the
     * value is sent as "type" when publishing.
     */
    public String articleType = "1";

    /**
     * Built with no looper argument while the activity is being constructed, so it runs on the
     * main thread. Compression and upload callbacks post here so that UI work happens on that
     * thread.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 17://压缩进度
                    // The compressor reports a boxed Float fraction, which is given to the dialog
                    // as it is.
                    float progress = (Float) msg.obj;
                    progressDialog.setProgressFraction(progress);
                    break;
                case 16://成功或失败
                    // Holds the compressed file on success or the original recording on failure,
                    // so a video is inserted in either case before the dialog is closed.
                    String path = (String)msg.obj;
                    EssFile videoFile = new EssFile(path);
                    contentEditor.insertVideo(videoFile.getAbsolutePath());
                    if(progressDialog != null){
                        if(progressDialog.isShowing()){
                            progressDialog.hide();
                        }
                        progressDialog = null;
                    }
                    break;

                // This is a retry from handleVideo for a recording that was still empty two
                // seconds earlier. The dialog of that try closes, as handleVideo opens a new one.
                case 15://压缩视频文件
                    String videoUrl = (String)msg.obj;
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                    handleVideo(videoUrl);
                    break;
                case 14://读取图片文件
                    try{
                        // The camera may still be writing the photo. While the file is absent or
                        // empty, message 14 is sent again at once, so this repeats until data
                        // appears.
                        String url = FileUtils.getPath(context, imageUri);
                        File file = new File(url);
                        if(!file.exists() || file.length() == 0){
                            handler.sendEmptyMessage(14);
                            return;
                        }

                        // Closes the "operate_image" dialog that onActivityResult opened for
                        // request code 11.
                        DialogUtils.clossDialog();
                        if(imageUri != null){
                            EssFile imageFile = new EssFile(url);
                            contentEditor.insertImage(imageFile.getAbsolutePath());
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 10004://上传进度
                    // Counts bytes sent of the current file only, which is why the finished total
                    // is added before display.
                    int currentSize = (int)msg.obj;
                    progressDialog.setProgressValue(uploadedBytes + currentSize);
                    break;
            }
        }
    };

    @Override
    public int setLayoutId() {
        return R.layout.activity_create_article;
    }

    @Override
    public void initView() {
        rootLayout = findViewById(R.id.root_layout);
        context = CreateArticleActivity.this;
        backButton = findViewById(R.id.button_back);
        titleText = findViewById(R.id.text_title);
        cameraLayout = findViewById(R.id.layout_camera);
        videoLayout = findViewById(R.id.layout_video);
        albumLayout = findViewById(R.id.layout_album);
        cameraIcon = findViewById(R.id.icon_camera);
        cameraText = findViewById(R.id.text_camera);
        videoIcon = findViewById(R.id.icon_video);
        videoText = findViewById(R.id.text_video);
        albumIcon = findViewById(R.id.icon_album);
        albumText = findViewById(R.id.text_album);
        publishButton = findViewById(R.id.btn_publish);

        titleEdit = findViewById(R.id.edit_article_title);
        // Gives the title field focus and keeps the soft keyboard shown when the screen opens.
        titleEdit.setFocusable(true);
        titleEdit.setFocusableInTouchMode(true);
        titleEdit.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        contentEditor = findViewById(R.id.editor_article_content);
        contentEditor.setNeedAutoPosterUrl(true);
        contentEditor.setFontSize(6);
        contentEditor.setHint(StrUtils.getLanguage("enter_article_notice"));
        
    }

    @Override
    public void initData() {
        // The caller must supply the ARTICLE_TYPE extra; if it is missing, articleType becomes
        // null and equals throws.
        articleType = getIntent().getExtras().getString("ARTICLE_TYPE");
        titleText.setText(articleType.equals("2") ? StrUtils.getLanguage("publish_my_article") : StrUtils.getLanguage("publish_article_title"));
        titleEdit.setHint(StrUtils.getLanguage("please_enter_artitle_title"));
        // The insert buttons start disabled and are enabled only when the body editor is touched.
        resetToolbar();
        Utils.initPhotoError();
    }

    @Override
    public void initListener() {
        rootLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        albumLayout.setOnClickListener(this);
        publishButton.setOnClickListener(this);

        // Touching the editor enables all three insert buttons with dark icons. Returning false
        // leaves the touch to the editor itself, so cursor placement still works.
        contentEditor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    cameraLayout.setEnabled(true);
                    cameraIcon.setBackgroundResource(R.mipmap.icon_camera);
                    cameraText.setTextColor(getResources().getColor(R.color.black_41));

                    videoLayout.setEnabled(true);
                    videoIcon.setBackgroundResource(R.mipmap.icon_video);
                    videoText.setTextColor(getResources().getColor(R.color.black_41));

                    albumLayout.setEnabled(true);
                    albumIcon.setBackgroundResource(R.mipmap.icon_album);
                    albumText.setTextColor(getResources().getColor(R.color.black_41));

                }
                return false;
            }
        });

        // Focusing the title disables the insert buttons again, since media can only go into the
        // body.
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    resetToolbar();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_back:
                finish();
                break;

            case R.id.layout_camera:
                pickType = 0;
                startCamera();
                break;

            case R.id.layout_video:
                pickType = 2;
                openVideoCapture();
                break;

            case R.id.layout_album:
                pickType = 1;
                openGallery();
                break;

            // A tap on the background takes focus from both fields, hides the keyboard and
            // disables the insert buttons.
            case R.id.root_layout:
                rootLayout.requestFocus();
                contentEditor.clearFocus();
                resetToolbar();
                Utils.hideInput(this);
                break;

            case R.id.btn_publish:
                // The tap is ignored whenever Utils.fastClick returns true.
                if(Utils.fastClick(this, R.id.btn_publish)){
                    return;
                }

                if(TextUtils.isEmpty(titleEdit.getText().toString())){
                    ToastUtils.showMessageByKey(context, "toast_input_title");
                    return;
                }

                contentHtml = contentEditor.getHtml();
                if(contentHtml == null || TextUtils.isEmpty(contentHtml)) {
                    ToastUtils.showMessageByKey(context, "toast_input_content");
                    return;
                }

                // Holds every src and href found in the body. Entries that are not existing files
                // add nothing to the byte total.
                final List<String> srcs = contentEditor.getAllSrcAndHref();
                if(srcs == null || srcs.size() == 0){
                    publishArticle();
                }else {
                    // The long file sizes are added into an int, and the sum becomes the dialog
                    // max. Example: files of 1200 and 800 bytes give a max of 2000.
                    int totalSize = 0;
                    for (int i = 0; i < srcs.size(); i++) {
                        File file = new File(srcs.get(i));
                        if (file.exists()) {
                            totalSize += file.length();
                        }
                    }
                    showProgress("uploading");
                    progressDialog.setMax(totalSize);
                    // Starts the first upload on the Timer's thread 100 ms later, after the dialog
                    // is shown. The upload chain and publishArticle then run off the main thread.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            uploadImages(srcs, 0);
                        }
                    }, 100);
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.hideInput(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        switch (requestCode) {
            // The camera writes to imageUri and returns no data. Reading waits 2000 ms and then
            // goes through message 14.
            case 11://拍照
                if (resultCode == RESULT_OK) {
                    DialogUtils.showPregressDialog(context, StrUtils.getLanguage("operate_image"));
                    handler.sendEmptyMessageDelayed(14, 2000);
                }
                break;

            case 12://照片
                try {
                    if (resultCode == RESULT_OK) {
                        Uri uri = imageReturnedIntent.getData();
                        final String picPath = FileUtils.getPath(context, uri);
                        // When EXIF reports a rotation, the picture is decoded, rotated and
                        // written back over the picked file, so the editor shows it upright.
                        int degree = BitmapUtils.readPictureDegree(picPath);
                        if(degree != 0){
                            Bitmap bitmap =  BitmapFactory.decodeFile(picPath);
                            Bitmap newBitmap = BitmapUtils.rotaingImageView(degree, bitmap);
                            BitmapUtils.saveBitmap(newBitmap, picPath);
                        }

                        if(uri != null){
                            EssFile imageFile = new EssFile(picPath);
                            contentEditor.insertImage(imageFile.getAbsolutePath());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 13://拍摄视频
                if (resultCode == RESULT_OK) {
                    try {
                        Uri uri = imageReturnedIntent.getData();
                        final String videoPath = FileUtils.getPath(context, uri);
                        if(uri != null){
                            try {
                                // If handleVideo throws, the dialog is dropped and the
                                // uncompressed recording is inserted instead.
                                handleVideo(videoPath);
                            }catch (Exception e){
                                if(progressDialog != null){
                                    if(progressDialog.isShowing()){
                                        progressDialog.hide();
                                    }
                                    progressDialog = null;
                                }
                                EssFile videoFile = new EssFile(videoPath);
                                contentEditor.insertVideo(videoFile.getAbsolutePath());
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Both permission results resume the action stored in pickType; only the denial
            // message differs.
            case 1002://读写内存
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    if(pickType == 1){
                        openGallery();
                    }else if(pickType == 2){
                        openVideoCapture();
                    }else {
                        startCamera();
                    }
                }else {
                    Toast.makeText(context, StrUtils.getLanguage("apply_file_permission"),
                            Toast.LENGTH_LONG).show();
                }
                break;

            case 1001://拍照
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    if(pickType == 1){
                        openGallery();
                    }else if(pickType == 2){
                        openVideoCapture();
                    }else {
                        startCamera();
                    }
                }else {
                    Toast.makeText(context, StrUtils.getLanguage("apply_camera_permission"),
                            Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Stops when either permission check returns false; onRequestPermissionsResult calls this
     * again for codes 1001 and 1002.
     */
    public final void startCamera(){
        if(!PermissionUtils.storagePermission(CreateArticleActivity.this)){
            return;
        }
        if(!PermissionUtils.cameraPermission(CreateArticleActivity.this)){
            return;
        }
        File file = new File(Configs.PUBLISH_FILE_URL);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The name uses whole seconds, so two shots within one second share a file. That existing
        // file is deleted and created again empty.
        imageFileName = "publish_" + (System.currentTimeMillis() / 1000) + ".jpg";
        File imageFile = new File(Configs.PUBLISH_FILE_URL, imageFileName);
        try {
            if (imageFile.exists()) {
                imageFile.delete();
            }
            imageFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        imageUri = Uri.fromFile(imageFile);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The camera app saves the full image to this URI rather than returning a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 11);
    }

    public final void openGallery(){
        if(!PermissionUtils.storagePermission(CreateArticleActivity.this)){
            return;
        }
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, null);//调用android的图库
        photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(photoPickerIntent, 12);
    }

    public final void openVideoCapture(){
        if(!PermissionUtils.cameraPermission(CreateArticleActivity.this)){
            return;
        }
        if(!PermissionUtils.storagePermission(CreateArticleActivity.this)){
            return;
        }

        Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
        // Recording is capped at 60 seconds, and quality 1 is this extra's high setting.
        captureIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
        captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(captureIntent, 13);
    }

    /**
     * Shows the dialog before anything else. An empty file means the recorder has not finished, so
     * message 15 re-enters here after 2 s and its handler first dismisses this dialog. Otherwise
     * the video is compressed to a new file, and the callbacks, which may come from other threads,
     * are posted as messages 16 and 17.
     */
    public final void handleVideo(final String path){
        showProgress("operate_video");
        final File file = new File(path);
        if(file.length() == 0){
            Message message = Message.obtain();
            message.what = 15;
            message.obj = path;
            handler.sendMessageDelayed(message, 2000);
            return;
        }

        progressDialog.setMax((int)file.length());
        File videoDir = new File(Configs.PUBLISH_FILE_URL);
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }

        final String name = (System.currentTimeMillis() / 1000) + ".mp4";
        // The parts are joined without a separator, so Configs.PUBLISH_FILE_URL must end in one.
        final String destFilePath = Configs.PUBLISH_FILE_URL + name;
        VideoCompress.compressVideoMedium(path, destFilePath, new VideoCompress.CompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess() {
                Message message = Message.obtain();
                message.what = 16;
                message.obj = destFilePath;
                handler.sendMessage(message);
            }

            @Override
            public void onFail() {
                // The original path is posted so that the uncompressed recording is still
                // inserted.
                Message message = Message.obtain();
                message.what = 16;
                message.obj = path;
                handler.sendMessage(message);
            }

            @Override
            public void onProgress(float percent) {
                Message message = Message.obtain();
                message.what = 17;
                message.obj = percent;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Disables the three insert buttons and shows their grey icons and text, the opposite of the
     * editor touch listener.
     */
    public final void resetToolbar(){
        cameraLayout.setEnabled(false);
        cameraIcon.setBackgroundResource(R.mipmap.icon_camera2);
        cameraText.setTextColor(getResources().getColor(R.color.gray_ac));

        videoLayout.setEnabled(false);
        videoIcon.setBackgroundResource(R.mipmap.icon_video2);
        videoText.setTextColor(getResources().getColor(R.color.gray_ac));

        albumLayout.setEnabled(false);
        albumIcon.setBackgroundResource(R.mipmap.icon_album2);
        albumText.setTextColor(getResources().getColor(R.color.gray_ac));
    }

    /**
     * Files upload one at a time. Each finished upload starts the next position, and publishing
     * happens once the position passes the last entry.
     */
    public final void uploadImages(final List<String> paths, final int position){
        if(position >= paths.size()){
            publishArticle();
            return;
        }
        final String path = paths.get(position);
        File file = new File(path);
        // A missing file counts as 0 bytes, so links do not move the progress total.
        final int size = file.exists() ? (int)file.length() : 0;
        // The object key is the last path segment under plaza/android/. Example:
        // "/a/b/publish_12.jpg" becomes "plaza/android/publish_12.jpg".
        final String fileName = "plaza/android/" + path.substring(path.lastIndexOf("/") + 1);
        OssUploadManager.getInstance().upload(fileName, path, new OssUploadManager.OnUploadListener() {
            @Override
            public void onProgress(long currentSize, long totalSize) {
                // Progress is cast to int and sent to the handler as message 10004.
                Message msg = handler.obtainMessage(10004,(int)currentSize);
                msg.sendToTarget();
            }

            @Override
            public void onSuccess() {
                uploadedBytes += size;
                // Every occurrence of the local path in the HTML becomes Configs.ALIYUN_DOMAIN
                // plus "/" plus the key. The next position is then started from this callback.
                contentHtml = contentHtml.replace(path, Configs.ALIYUN_DOMAIN + "/" + fileName);
                uploadImages( paths,position + 1);
            }

            @Override
            public void onFailure(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException) {
                // Entries that are no local file, such as links, are skipped. A failed upload of a
                // local file stops publishing, so its path does not reach the published HTML.
                if(!new File(path).exists()){
                    uploadImages( paths,position + 1);
                    return;
                }
                // The callback runs off the main thread, so closing the dialog and showing the
                // toast are moved onto it.
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    ToastUtils.showMessageByKey(context, "upload_fail");
                });
            }
        });
    }

    /**
     * 发布文章
     */
    public final void publishArticle(){
        // The nickname and photo come from the stored APP_USERINFO JSON and stay empty strings
        // when nothing is stored. This is called either from onClick or from the last upload
        // callback.
        HashMap<String, Object> params = new HashMap<>();
        String userInfo = (String)SPUtil.get("APP_USERINFO", "");
        String nickname = "";
        String userUrl = "";
        if(!TextUtils.isEmpty(userInfo)){
            UserBean userBean = new Gson().fromJson(userInfo, UserBean.class);
            nickname = userBean.getNickname();
            userUrl = userBean.getProfile_photo();
        }
        params.put("token", SPUtil.get("APP_TOKEN", ""));
        params.put("title", titleEdit.getText().toString());
        params.put("content", contentHtml);
        params.put("nickname", nickname);
        params.put("profile_photo", userUrl);
        params.put("type", articleType);

        // Posts the form to "xcx/plaza/publish" and parses the answer as BaseResult.
        RetrofitRequest.sendPostXcxAsynRequest("xcx/plaza/publish", params,
                BaseResult.class,
                    new RetrofitRequest.ResultHandler<BaseResult>(CreateArticleActivity.this) {

                        @Override
                        public void onBeforeResult() {

                        }

                        @Override
                        public void onResult(BaseResult data) {
                            // The upload dialog closes on any answer. 200 means published: the
                            // home list is refreshed with "1" and this screen closes. 802 means no
                            // bound device; any other code shows the server's message.
                            if(progressDialog != null){
                                progressDialog.dismiss();
                            }
                            if(data.getCode() == 200){
                                if(CommunityFragment.instance != null){
                                    CommunityFragment.instance.onCallback("1");
                                }
                                ToastUtils.showMessageByKey(context, "publish_success");

                                CreateArticleActivity.this.finish();
                            }else if(data.getCode() == 802){
                                ToastUtils.showMessageByKey(context, "not_bind_device");
                            }else {
                                ToastUtils.showTipMsg(context, data.getMsg());
                            }
                        }

                        // On a failed request only the dialog is closed, and the screen stays open
                        // so the user can try again.
                        @Override
                        public void onAfterFailure() {
                            if(progressDialog != null){
                                progressDialog.dismiss();
                            }
                        }
        });
    }

    /**
     * Each call builds a new dialog and overwrites the field. It cannot be cancelled by back or
     * outside taps, it is centred, and its notice is hidden after showing.
     */
    public final void showProgress(String msgKey){
        progressDialog = new UpdateProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(StrUtils.getLanguage(msgKey));
        progressDialog.setCancelable(false);
        progressDialog.onProgressStep(1);

        WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        progressDialog.getWindow().setAttributes(params);
        progressDialog.show();
        progressDialog.setNoticeVisible(false);
    }

}
