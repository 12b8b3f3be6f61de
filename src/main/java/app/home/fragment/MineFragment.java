/*
 * Shows the user's profile page: nickname, id, avatar and role-dependent menu entries when a token
 * is stored, or a login button when it is not. User info is fetched with the stored token on
 * resume, when the fragment becomes visible, or on pull-to-refresh. On success the JSON is saved
 * and a state-4 event is posted; getStateEvent turns that into handler message 1009, which fills
 * the views. Changing the avatar runs picker, crop, uploadAvatar, object-storage upload,
 * saveProfilePhoto and then queryUserInfo again, with progress and dialog dismissal routed through
 * handler messages. The APP_TOKEN value in SPUtil is the shared state that most branches check,
 * and logout clears it.
 */
package app.home.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.ConfirmCancelDialog;
import app.dialog.UpdateProgressDialog;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welritec.mojie.R;
import com.welritec.mojie.SplashActivity;
import com.welritec.mojie.base.BaseFragment;
import com.welritec.mojie.control.OssUploadManager;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.Configs;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.model.dao.PermissionSuccessBean;
import com.welritec.mojie.model.dao.StateBean;
import com.welritec.mojie.model.dao.UserBean;
import com.welritec.mojie.utils.GsUtils;
import com.welritec.mojie.utils.PermissionUtils;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.utils.Utils;
import com.welritec.mojie.view.MyTextView;
import com.welritec.mojie.view.SettingBarView;
import com.welritec.mojie.vm.WebActivity;
import com.welritec.mojie.vm.account.LoginActivity;
import com.welritec.mojie.vm.mine.AboutUsActivity;
import com.welritec.mojie.vm.mine.ChangePasswordActivity;
import com.welritec.mojie.vm.mine.LanguageActivity;
import com.welritec.mojie.vm.mine.MyArticleActivity;
import com.welritec.mojie.vm.mine.MyCustomActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    public SmartRefreshLayout refreshLayout;
    public LinearLayout llUserInformation;
    public LinearLayout llUnlogin;
    public LinearLayout llExit;
    public Button btnLogin;
    public SettingBarView svMall;
    public SettingBarView svDevice;
    public SettingBarView svCustom;
    public SettingBarView svReport;
    public SettingBarView svChangePassword;
    public SettingBarView svAboutUs;
    public SettingBarView svFeedback;
    public SettingBarView svArticle;
    public SettingBarView svLanguage;
    public TextView tvName;
    public TextView tvMojieId;
    public MyTextView tvExit;
    public MyTextView tvSmartRefresh;
    public CircleImageView civAvatar;
    public Context context;
    /**
     * Set true only after a 200 response from queryUserInfo and reset by performLogout; onResume
     * and setUserVisibleHint skip the query while it is true.
     */
    public boolean userInfoLoaded = false;
    public ConfirmCancelDialog exitDialog = null;
    /**
     * File URI created in launchImagePicker; it is the output target for the camera and for both
     * crop intents, and uploadAvatar reads its path, so each new pick replaces the file that will
     * be uploaded.
     */
    public Uri photoUri;
    public String[] photoItems;
    /**
     * 0 means album and 1 means camera; it is kept so getPermission can relaunch the picker with
     * the same choice after a permission event.
     */
    public int photoType = 0;
    public SettingBarView svPromotion;
    public ImageView ivAgent;
    /**
     * Created by showUploadDialog and set back to null by message 10002, so a non-null value means
     * an upload is in progress.
     */
    public UpdateProgressDialog uploadDialog;
    /**
     * One-shot timer that starts the upload 100 ms after uploadAvatar runs; its task cancels it
     * and clears the field.
     */
    public Timer uploadTimer;

    // 14: retry upload, 1009: show user info, 10002: upload finished, 10004: upload progress
    public Handler handler = new Handler() {
        // Created without a Looper argument, so it uses the looper of the thread that constructs
        // the fragment; background callbacks post here to touch views.
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch(message.what) {
                case 1009:
                    // The object is the JSON string stored under APP_USERINFO; updateLoginViews
                    // runs first so the information block is visible before it is filled.
                    String userInfo = (String)message.obj;
                    MineFragment.this.updateLoginViews();
                    UserBean userBean = new Gson().fromJson(userInfo, UserBean.class);

                    MineFragment.this.tvName.setText(userBean.getNickname());
                    int visibility;
                    // The id line is shown only for a non-empty value other than "0": "12345"
                    // shows the localized label followed by 12345, while "" or "0" hides the view.
                    if (userBean.getMojie_id() != null && !TextUtils.isEmpty(userBean.getMojie_id()) && !userBean.getMojie_id().equals("0")) {
                        MineFragment.this.tvMojieId.setText(StrUtils.getLanguage("mojie_id") + userBean.getMojie_id());
                        visibility = View.VISIBLE;
                    } else {
                        visibility = View.GONE;
                    }

                    MineFragment.this.tvMojieId.setVisibility(visibility);
                    // StrUtils.formatUrl builds the avatar URL; when Glide cannot load it, the
                    // launcher icon is shown instead.
                    String photoUrl = StrUtils.formatUrl(userBean.getProfile_photo());
                    DrawableTypeRequest<String> request = Glide.with(MineFragment.this.context).load(photoUrl);
                    request.error(R.mipmap.ic_launcher);
                    request.into(MineFragment.this.civAvatar);
                    // Role flags may have changed with the new user info, so the role-dependent
                    // entries are recomputed.
                    MineFragment.this.updateRoleViews();
                    break;
                case 10002:
                    // The null check lets 10002 arrive when no dialog exists, for example after
                    // saveProfilePhoto has already dismissed it.
                    if (MineFragment.this.uploadDialog != null) {
                        MineFragment.this.uploadDialog.dismiss();
                        MineFragment.this.uploadDialog = null;
                    }
                    break;
                case 10004:
                    // The value is the byte count from the upload's onProgress; uploadAvatar set
                    // the dialog maximum to the file length, so both are in bytes.
                    int progress = ((Integer)message.obj).intValue();
                    MineFragment.this.uploadDialog.setProgressValue(progress);
                    break;
                case 14:
                    // Retries the upload; uploadAvatar checks the file again and may post message
                    // 14 again, repeating every 2000 ms until the file has content.
                    MineFragment.this.uploadAvatar();
            }

        }
    };

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    /**
     * Builds a progress dialog that cannot be cancelled, starts it at step 1 and centres it;
     * uploadAvatar calls this only when no dialog exists, so retries reuse the same one.
     */
    public final void showUploadDialog() {
        this.uploadDialog = new UpdateProgressDialog(this.getActivity());
        this.uploadDialog.setCanceledOnTouchOutside(false);
        this.uploadDialog.setMessage(StrUtils.getLanguage("uploading"));
        this.uploadDialog.setCancelable(false);
        this.uploadDialog.onProgressStep(1);
        Window window = this.uploadDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        this.uploadDialog.getWindow().setAttributes(attributes);
        this.uploadDialog.show();
        this.uploadDialog.setNoticeVisible(false);
    }

    /**
     * Menu bars are given localization keys, while the button and text views get strings already
     * resolved by StrUtils.getLanguage. It runs every time the fragment becomes visible, so a
     * language change shows on return.
     */
    public final void setLanguageText() {
        this.svMall.setBarText("my_mall");
        this.svCustom.setBarText("my_custom");
        this.svDevice.setBarText("my_device_menu");
        this.svReport.setBarText("my_report");
        this.svChangePassword.setBarText("change_password");
        this.svFeedback.setBarText("my_feedback");
        this.svArticle.setBarText("my_article");
        this.svLanguage.setBarText("language_setting");
        this.svAboutUs.setBarText("aboutus");
        this.btnLogin.setText(StrUtils.getLanguage("login_rightnow"));
        this.tvExit.setText(StrUtils.getLanguage("exit"));
        this.tvSmartRefresh.setText(StrUtils.getLanguage("smart_refreshing"));
    }

    /**
     * Only the confirm button id leads to dismissal and logout; other clicks reaching this
     * listener are ignored. The dialog sits at the bottom and is shown only while the activity is
     * not finishing.
     */
    public final void showExitDialog() {
        String message = StrUtils.getLanguage("sure_exit");
        this.exitDialog = new ConfirmCancelDialog(this.getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.getId() == R.id.dialog_device_cut_clean_cache_confirm_btn) {
                    MineFragment.this.exitDialog.dismiss();
                    MineFragment.this.performLogout();
                }

            }
        }, message);
        this.exitDialog.getWindow().setGravity(Gravity.BOTTOM);
        if(!this.getActivity().isFinishing() && !this.exitDialog.isShowing()) {
            this.exitDialog.show();
        }

    }

    /**
     * The flag is cleared first so the next resume or visibility change queries again after login.
     * Stored info and all four user values are blanked, state 3 is broadcast to other subscribers,
     * and then the views are redrawn for the logged-out state.
     */
    public final void performLogout() {
        this.userInfoLoaded = false;
        SPUtil.put("APP_USERINFO", "");
        SPUtil.saveUserInfo("", "", "", "");
        EventBus.getDefault().post(new StateBean(3));
        this.updateLoginViews();
        this.updateRoleViews();
    }

    /**
     * Sets each entry from StrUtils role checks: custom for e-agent or salesman, change password
     * hidden when isWechatLogin is true, mall only with mall authorization, and promotion only for
     * salesmen.
     */
    public final void updateRoleViews() {
        if(!StrUtils.isEAgent() && !StrUtils.isSaleman()) {
            this.svCustom.setVisibility(View.GONE);
        } else {
            this.svCustom.setVisibility(View.VISIBLE);
        }

        if(StrUtils.isWechatLogin()) {
            this.svChangePassword.setVisibility(View.GONE);
        } else {
            this.svChangePassword.setVisibility(View.VISIBLE);
        }

        if(StrUtils.userAuthMall()) {
            this.svMall.setVisibility(View.VISIBLE);
        } else {
            this.svMall.setVisibility(View.GONE);
        }

        // When both isAgent and isSaleman are true, the agent image wins because it is checked
        // first.
        if(StrUtils.isAgent()) {
            this.ivAgent.setVisibility(View.VISIBLE);
            Glide.with(this.context).load(R.mipmap.img_seller).into(this.ivAgent);
        } else if(StrUtils.isSaleman()) {
            this.ivAgent.setVisibility(View.VISIBLE);
            Glide.with(this.context).load(R.mipmap.img_salesman).into(this.ivAgent);
        } else {
            this.ivAgent.setVisibility(View.GONE);
        }

        if(StrUtils.isSaleman()) {
            this.svPromotion.setVisibility(View.VISIBLE);
        } else {
            this.svPromotion.setVisibility(View.GONE);
        }

    }

    /**
     * Goes on only if both the storage and the camera checks return true. When they do not,
     * nothing happens here; getPermission re-enters this method with the saved photoType when a
     * PermissionSuccessBean for page 4 arrives.
     */
    public final void launchImagePicker(int type) {
        if(PermissionUtils.storagePermission(this.getActivity())) {
            if(PermissionUtils.cameraPermission(this.getActivity())) {
                File folder = new File(Configs.HEAD_FILE_URL);
                if(!folder.exists()) {
                    folder.mkdirs();
                }

                // The name uses whole seconds, for example 1234567 ms gives head_1234.jpg, so two
                // picks in the same second share a file; that is why an existing file is deleted
                // first.
                String imageName = "head_" + System.currentTimeMillis() / 1000L + ".jpg";
                File imageFile = new File(Configs.HEAD_FILE_URL, imageName);

                // Exceptions are only printed, so photoUri is still built even if the file could
                // not be created.
                try {
                    if(imageFile.exists()) {
                        imageFile.delete();
                    }

                    imageFile.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                this.photoUri = Uri.fromFile(imageFile);
                Intent intent;
                int requestCode;

                // Type 0 opens the album with request code 13; any other value opens the camera
                // writing into photoUri with code 11. onActivityResult branches on these codes.
                if(type == 0) {
                    intent = new Intent(Intent.ACTION_PICK, null);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, this.photoUri);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    requestCode = 13;
                } else {
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, this.photoUri);
                    requestCode = 11;
                }

                this.startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * Sends the new avatar URL with the stored token to the user update endpoint; this is the last
     * step of the avatar upload chain.
     */
    public final void saveProfilePhoto(String photoUrl) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", SPUtil.get("APP_TOKEN", ""));
        params.put("profile_photo", photoUrl);
        RetrofitRequest.sendPostXcxAsynRequest("xcx/user/update", params, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this.getActivity()) {
            @Override
            public void onResult(BaseResult result) {
                // Only a 200 response reloads the user info; any other code shows its message.
                // Either way message 10002 dismisses the upload dialog.
                if (result.getCode() == 200) {
                    // A fresh query triggers the state-4 and message-1009 chain, so the new avatar
                    // is drawn from the server's data.
                    MineFragment.this.queryUserInfo((String) SPUtil.get("APP_TOKEN", ""));
                } else {
                    ToastUtils.showTipMsg(MineFragment.this.getActivity(), StrUtils.getRequestLanguage(result.getCode()));
                }
                MineFragment.this.handler.sendEmptyMessage(10002);

            }

            @Override
            public void onBeforeResult() {
            }

            @Override
            public void onAfterFailure() {
                MineFragment.this.handler.sendEmptyMessage(10002);
            }
        });
    }

    /**
     * The object key joins the stored uid and the file name, for example uid 42 and head_1234.jpg
     * give user/head/42/head_1234.jpg. The callbacks post to the handler instead of touching views
     * directly.
     */
    public final void uploadAvatarToOss(final String fileName, final String filePath) {
        final String objectKey = "user/head/" + SPUtil.get("APP_UID", "") + "/" + fileName;
        OssUploadManager.getInstance().upload(objectKey, filePath, new OssUploadManager.OnUploadListener() {
            @Override
            public void onProgress(long currentSize, long totalSize) {
                // obtainMessage carries the bytes sent so far as an Integer for message 10004.
                MineFragment.this.handler.obtainMessage(10004, Integer.valueOf((int)currentSize)).sendToTarget();
            }

            @Override
            public void onSuccess() {
                // Success does not dismiss the dialog; dismissal waits for the result of
                // saveProfilePhoto, which receives the configured domain joined to the object key.
                String remoteUrl = Configs.ALIYUN_DOMAIN + "/" + objectKey;
                MineFragment.this.saveProfilePhoto(remoteUrl);
            }

            @Override
            public void onFailure(ResumableUploadRequest request, ClientException clientEx, ServiceException serviceEx) {
                // Failure only closes the dialog; nothing tells the user here.
                MineFragment.this.handler.sendEmptyMessage(10002);
            }
        }, true);
    }


    /**
     * Needs a non-null photoUri. The crop result case checks it before calling, and retries
     * through message 14 keep the same URI.
     */
    public final void uploadAvatar() {
        if(this.uploadDialog == null) {
            this.showUploadDialog();
        }

        String path = this.photoUri.getPath();
        File file = new File(path);
        // The file name is the text after the last slash, for example /dir/head_1234.jpg gives
        // head_1234.jpg; it becomes the last part of the object key.
        final String fileName = path.substring(path.lastIndexOf("/") + 1);
        // The cropped file may not be written yet; try again later
        if(!file.exists() || file.length() == 0L) {
            // The method returns before the max is set and before the timer starts, so no upload
            // begins for an empty file.
            this.handler.sendEmptyMessageDelayed(14, 2000L);
            return;
        }

        this.uploadDialog.setMax((int)file.length());
        // The upload call runs on the timer's thread, not the main thread, and its callbacks reach
        // the UI through the handler.
        this.uploadTimer = new Timer();
        this.uploadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                MineFragment.this.uploadAvatarToOss(fileName, path);
                MineFragment.this.uploadTimer.cancel();
                MineFragment.this.uploadTimer = null;
            }
        }, 100L);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Subscribe(
        threadMode = ThreadMode.MAIN
    )
    public void getPermission(PermissionSuccessBean permissionSuccessBean) {
        // Only permission events for page 4 belong to this fragment; they re-enter the picker with
        // the last chosen source.
        if(permissionSuccessBean.getCurrentPage() == 4) {
            this.launchImagePicker(this.photoType);
        }

    }

    @Subscribe(
        threadMode = ThreadMode.MAIN
    )
    public void getStateEvent(StateBean stateBean) {
        // State 4 is posted by queryUserInfo after saving. The JSON is read back from storage, not
        // from the event, and is routed through message 1009 so view updates go through the
        // handler.
        if(stateBean.getState() == 4) {
            String content = (String)SPUtil.get("APP_USERINFO", "");
            Message msg = Message.obtain();
            msg.obj = content;
            msg.what = 1009;
            this.handler.sendMessage(msg);
        }

    }

    @Override
    public void initData() {
        // The activity is kept as the context for Glide and openActivity. setListener uses views
        // found in initView, so initView must already have run.
        this.context = this.getActivity();
        this.setListener();
        // Only pull-to-refresh is used; updateLoginViews turns refresh on or off depending on
        // whether a token exists.
        this.refreshLayout.setEnableLoadMore(false);
        this.updateRoleViews();
        Utils.initPhotoError();
    }

    @Override
    public void initView(View view, Bundle bundle) {
        // Each field is looked up from the inflated layout by id; the views are not null-checked,
        // so every later use depends on these ids existing in fragment_mine.
        this.refreshLayout = view.findViewById(R.id.refreshLayout);
        this.tvSmartRefresh = view.findViewById(R.id.tv_smart_refresh);
        this.svMall = view.findViewById(R.id.sv_mine_mall);
        this.svDevice = view.findViewById(R.id.sv_mine_device);
        this.svChangePassword = view.findViewById(R.id.sv_mine_change_password);
        this.svReport = view.findViewById(R.id.sv_mine_report);
        this.svFeedback = view.findViewById(R.id.sv_mine_feedback);
        this.svArticle = view.findViewById(R.id.sv_mine_article);
        this.svLanguage = view.findViewById(R.id.sv_mine_language);
        this.svAboutUs = view.findViewById(R.id.sv_mine_about_us);
        this.tvName = view.findViewById(R.id.tv_mine_name);
        this.tvMojieId = view.findViewById(R.id.tv_mine_mojie_id);
        this.civAvatar = view.findViewById(R.id.civ_mine_avatar);
        this.llUserInformation = view.findViewById(R.id.ll_mine_user_information);
        this.llUnlogin = view.findViewById(R.id.ll_mine_unlogin);
        this.llExit = view.findViewById(R.id.ll_mine_exit);
        this.btnLogin = view.findViewById(R.id.btn_mine_unlogin_login);
        this.tvExit = view.findViewById(R.id.tv_mine_exit);
        this.svCustom = view.findViewById(R.id.sv_mine_custom);
        this.svPromotion = view.findViewById(R.id.sv_mine_promotion);
        this.ivAgent = view.findViewById(R.id.iv_mine_agent);
    }

    /**
     * All menu entries, the login button, the exit row and the avatar route to onClick.
     */
    public final void setListener() {
        this.svMall.setOnClickListener(this);
        this.svDevice.setOnClickListener(this);
        this.svChangePassword.setOnClickListener(this);
        this.svReport.setOnClickListener(this);
        this.svFeedback.setOnClickListener(this);
        this.svArticle.setOnClickListener(this);
        this.svLanguage.setOnClickListener(this);
        this.svAboutUs.setOnClickListener(this);
        this.svPromotion.setOnClickListener(this);
        this.llExit.setOnClickListener(this);
        this.btnLogin.setOnClickListener(this);
        this.civAvatar.setOnClickListener(this);
        this.svCustom.setOnClickListener(this);
        this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // The token is read again at refresh time; without one no query is sent.
                String token = (String)SPUtil.get("APP_TOKEN", "");
                if(!TextUtils.isEmpty(token)) {
                    MineFragment.this.queryUserInfo(token);
                }

            }
        });
    }

    public final void showPhotoSourceDialog() {
        // Index 0 is album, 1 is camera and 2 is cancel, matching the cases in the click handler.
        this.photoItems = new String[]{StrUtils.getLanguage("album"), StrUtils.getLanguage("take_photo"), StrUtils.getLanguage("btn_cancel")};
        (new AlertDialog.Builder(this.getActivity())).setTitle(StrUtils.getLanguage("upload_pic")).setItems(this.photoItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case 0:
                        MineFragment.this.photoType = 0;
                        MineFragment.this.launchImagePicker(MineFragment.this.photoType);
                        return;
                    case 1:
                        MineFragment.this.photoType = 1;
                        MineFragment.this.launchImagePicker(MineFragment.this.photoType);
                    // Case 1 runs on into the empty cancel and default cases, which do nothing, so
                    // the effect is the same as a break.
                    case 2:
                    default:
                }
            }
        }).show();
    }

    // 11: camera, 13: album, 12: cropped image ready for upload
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent cropIntent;
        switch(requestCode) {
            case 11:
                if(resultCode == Activity.RESULT_OK) {
                    // The camera wrote to photoUri, so the crop reads and overwrites that same
                    // file, scaling it to 100x100, and reports back with code 12.
                    cropIntent = new Intent("com.android.camera.action.CROP");
                    cropIntent.setDataAndType(this.photoUri, "image/*");
                    cropIntent.putExtra("scale", true);
                    cropIntent.putExtra("outputX", 100);
                    cropIntent.putExtra("outputY", 100);
                    cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, this.photoUri);
                    this.startActivityForResult(cropIntent, 12);
                }
                break;
            case 13:
                if(resultCode == Activity.RESULT_OK) {
                    // Album results are read from the picked URI and written to photoUri, cropped
                    // to a 1:1, 100x100 image; the flags grant read and write access to the URI.
                    cropIntent = new Intent("com.android.camera.action.CROP");
                    cropIntent.setDataAndType(data.getData(), "image/*");
                    cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    cropIntent.putExtra("aspectX", 1);
                    cropIntent.putExtra("aspectY", 1);
                    cropIntent.putExtra("outputX", 100);
                    cropIntent.putExtra("outputY", 100);
                    cropIntent.putExtra("return-data", true);
                    cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, this.photoUri);
                    this.startActivityForResult(cropIntent, 12);
                }
                break;
            case 12:
                try {
                    // Upload only for RESULT_OK and a known photoUri; a cancelled crop does
                    // nothing.
                    if(resultCode != Activity.RESULT_OK || this.photoUri == null) {
                        return;
                    }

                    this.uploadAvatar();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

    }

    @Override
    public void onClick(View view) {
        // The token is read once per click; the web entries read APP_TOKEN again, which gives the
        // same value. Entries that need login start LoginActivity for a result when it is empty.
        String token = (String)SPUtil.get("APP_TOKEN", "");
        String domain = Configs.ALIYUN_DOMAIN;
        switch(view.getId()) {
            case R.id.btn_mine_unlogin_login:
                LoginActivity.startForResult(this.getActivity(), 1021);
                break;
            case R.id.civ_mine_avatar:
                this.showPhotoSourceDialog();
                break;
            case R.id.ll_mine_exit:
                this.showExitDialog();
                break;
            case R.id.sv_mine_about_us:
                this.openActivity(AboutUsActivity.class);
                break;
            case R.id.sv_mine_article:
                if(TextUtils.isEmpty(token)) {
                    LoginActivity.startForResult(this.getActivity(), 1022);
                } else {
                    this.openActivity(MyArticleActivity.class);
                }
                break;
            case R.id.sv_mine_change_password:
                if(TextUtils.isEmpty(token)) {
                    LoginActivity.startForResult(this.getActivity(), 1016);
                } else {
                    this.openActivity(ChangePasswordActivity.class);
                }
                break;
            case R.id.sv_mine_custom:
                // No token check here; updateRoleViews makes this entry visible only for e-agents
                // and salesmen.
                this.openActivity(MyCustomActivity.class);
                break;
            case R.id.sv_mine_device:
                // Logs the event, then switches the host activity to tab 3 when logged in; the
                // cast requires the host to be SplashActivity.
                GsUtils.onEvent("MY_DEVICE");
                if(TextUtils.isEmpty(token)) {
                    LoginActivity.startForResult(this.getActivity(), 1015);
                } else {
                    ((SplashActivity)this.getActivity()).selectTab(3);
                }
                break;
            case R.id.sv_mine_report:
                GsUtils.onEvent("MY_REPORT");
                ((SplashActivity)this.getActivity()).webUrl = StrUtils.getMyFeedBackUrl() + token + "&path=" + StrUtils.encodeUrl(domain) + "&language=" + SPUtil.get("CURRENT_LANGUAGE_2", "en");
                if(TextUtils.isEmpty((String)SPUtil.get("APP_TOKEN", ""))) {
                    LoginActivity.startForResult(this.getActivity(), 1018);
                } else {
                    WebActivity.launch(this.getActivity(), ((SplashActivity)this.getActivity()).webUrl);
                }
                break;
            case R.id.sv_mine_language:
                this.openActivity(LanguageActivity.class);
                break;
            case R.id.sv_mine_mall:
                ((SplashActivity)this.getActivity()).webUrl = StrUtils.getMallUrl() + "mine";
                if(TextUtils.isEmpty((String)SPUtil.get("APP_TOKEN", ""))) {
                    LoginActivity.startForResult(this.getActivity(), 1018);
                } else {
                    WebActivity.launch(this.getActivity(), ((SplashActivity)this.getActivity()).webUrl);
                }
                break;
            case R.id.sv_mine_promotion:
                ((SplashActivity)this.getActivity()).webUrl = StrUtils.getMyCashUrl();
                if(TextUtils.isEmpty((String)SPUtil.get("APP_TOKEN", ""))) {
                    LoginActivity.startForResult(this.getActivity(), 1018);
                } else {
                    WebActivity.launch(this.getActivity(), ((SplashActivity)this.getActivity()).webUrl);
                }
                break;
            case R.id.sv_mine_feedback:
                // Logs the same event name as the report entry; its URL uses the publish-list base
                // and adds type=2.
                GsUtils.onEvent("MY_REPORT");
                ((SplashActivity)this.getActivity()).webUrl = StrUtils.getPublishListUrl() + token + "&path=" + StrUtils.encodeUrl(domain) + "&language=" + SPUtil.get("CURRENT_LANGUAGE_2", "en") + "&type=2";
                if(TextUtils.isEmpty((String)SPUtil.get("APP_TOKEN", ""))) {
                    LoginActivity.startForResult(this.getActivity(), 1018);
                } else {
                    WebActivity.launch(this.getActivity(), ((SplashActivity)this.getActivity()).webUrl);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Once a query succeeds, later resumes skip it until performLogout resets userInfoLoaded.
        String token = (String)SPUtil.get("APP_TOKEN", "");
        if(!this.userInfoLoaded && !TextUtils.isEmpty(token)) {
            this.queryUserInfo(token);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible, the layout is switched for the login state, user info is queried if
        // needed, and the language text and role entries are refreshed.
        if(isVisibleToUser) {
            String token = (String)SPUtil.get("APP_TOKEN", "");
            this.updateLoginViews();
            if(!this.userInfoLoaded && !TextUtils.isEmpty(token)) {
                this.queryUserInfo(token);
            }
            this.setLanguageText();
            this.updateRoleViews();
        }

    }

    public void updateLoginViews() {
        // Any exception is swallowed, so a call before initView has bound the views does nothing.
        try {
            if(TextUtils.isEmpty((String)SPUtil.get("APP_TOKEN", ""))) {
                this.llUserInformation.setVisibility(View.GONE);
                this.llUnlogin.setVisibility(View.VISIBLE);
                this.llExit.setVisibility(View.GONE);
                this.refreshLayout.setEnableRefresh(false);
            } else {
                this.llUserInformation.setVisibility(View.VISIBLE);
                this.llUnlogin.setVisibility(View.GONE);
                this.llExit.setVisibility(View.VISIBLE);
                this.refreshLayout.setEnableRefresh(true);
            }
        } catch (Exception e) {}
    }

    public void queryUserInfo(String token) {
        HashMap<String, Object> params = new HashMap<>();
        // Sends the token with client "android". Both result and failure finish the refresh
        // animation; code 412 logs the user out, and any other non-200 code changes nothing else.
        params.put("token", token);
        params.put("client", "android");
        RetrofitRequest.sendPostXcxAsynRequest("xcx/user/query", params, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this.getActivity()) {
            @Override
            public void onResult(BaseResult result) {
                MineFragment.this.refreshLayout.finishRefresh();
                if (result.getCode() == 200) {
                    JsonObject data = result.getData();
                    // A missing name is stored as an empty string, while token and uid are read
                    // directly from the response.
                    String nickname = data.get("name") != null ? data.get("name").getAsString() : "";
                    // The response has no password and saveUserInfo keeps none; the token and uid
                    // are replaced by the server's values.
                    String password = (String) SPUtil.get("APP_PASSWORD", "");
                    String newToken = data.get("token").getAsString();
                    String uid = data.get("uid").getAsString();
                    SPUtil.saveUserInfo(nickname, password, newToken, uid);
                    MineFragment.this.userInfoLoaded = true;
                    SPUtil.put("APP_USERINFO", result.getData().toString());
                    // Posting state 4 reaches getStateEvent here and any other subscribers, which
                    // can read the JSON just saved under APP_USERINFO.
                    EventBus.getDefault().post(new StateBean(4));
                } else if (result.getCode() == 412) {
                    MineFragment.this.performLogout();
                }
            }

            @Override
            public void onBeforeResult() {
            }

            @Override
            public void onAfterFailure() {
                MineFragment.this.refreshLayout.finishRefresh();
            }
        });
    }

    public final void openActivity(Class<?> activityClass) {
        // Uses the context captured in initData, so it must not be called before initData has run.
        Intent intent = new Intent(this.context, activityClass);
        this.startActivity(intent);
    }
}
