/*
 * Base activity that fixes the startup order (layout, push-account binding, then the subclass's
 * initView, initData and initListener) and keeps the activity on the EventBus from onCreate to
 * onDestroy. Its network helpers report back through EventBus events or static fields: message
 * fetches post MessageBean or ErrorBean and may raise a system notification, while STS credentials
 * and the dictionary fill Configs and start a one-by-one language download. Updates run
 * getAppVersion, then showUpdateDialog, showDownLoadDialog and installApk, and an SPUtil flag
 * makes the next version check clear old downloads. Message events show one top notice dialog
 * until a CloseDialogEvent clears it.
 */
package com.welritec.mojie.base;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import app.dialog.UpdateProgressDialog;
import app.dialog.NoticeDialog;
import app.dialog.UpdateDialog;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.gson.Gson;
import com.welritec.mojie.R;
import com.welritec.mojie.SplashActivity;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.Configs;
import com.welritec.mojie.model.dao.AppInfoBean;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.model.dao.BaseToken;
import com.welritec.mojie.model.dao.CloseDialogEvent;
import com.welritec.mojie.model.dao.DicBean;
import com.welritec.mojie.model.dao.ErrorBean;
import com.welritec.mojie.model.dao.MessageBean;
import com.welritec.mojie.model.dao.PermissionSuccessBean;
import com.welritec.mojie.receiver.NotificationReceiver;
import com.welritec.mojie.utils.AppShortCutUtil;
import com.welritec.mojie.utils.DataCleanManager;
import com.welritec.mojie.utils.PermissionUtils;
import com.welritec.mojie.utils.SLSUtils;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.utils.Utils;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity {
    public static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Static, so one callback is shared by every activity instance and outlives any single screen.
     */
    public static CallBackFunction callBackFunction;
    public UpdateDialog updateApkDialog = null;
    /**
     * Non-null while a new-message notice is up; onMessageEvent refuses new notices until
     * closeDialog resets it to null.
     */
    public NoticeDialog toastDialog = null;
    /**
     * Counts push-account bind attempts in a row for this activity; bindPushAccount raises it
     * before each try and a success resets it to 0.
     */
    public int bindCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // The layout is set before initView so subclasses can look up its views there, and the
        // push binding starts before any subclass hook runs.
        setContentView(setLayoutId());
        initAliCloudUUID();
        initView();
        initData();
        initListener();
        // Registration comes after the init hooks, so events posted while they run are not
        // delivered to this activity; onDestroy unregisters it again.
        EventBus.getDefault().register(this);
    }

    public abstract int setLayoutId();

    public abstract void initView();

    public abstract void initData();

    public abstract void initListener();

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //绑定阿里云账号
    private void initAliCloudUUID() {
        // A UUID is generated only when none is stored, so every later launch and every activity
        // binds the same account; the value is read back from SPUtil after the put so both paths
        // bind the stored string.
        String uuid = (String) SPUtil.get("ALICLOUD_UUID", "");
        if (TextUtils.isEmpty(uuid)) {
            SPUtil.put("ALICLOUD_UUID", StrUtils.formatUUID());
        }
        bindPushAccount((String) SPUtil.get("ALICLOUD_UUID", ""));
    }

    //绑定阿里云账号
    private void bindPushAccount(final String uuid) {
        bindCount++;
        PushServiceFactory.getCloudPushService().bindAccount(uuid, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                bindCount = 0;
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // Retry limit trace: the first call makes bindCount 1, and each failure retries
                // while bindCount is at most 10, so the failure with bindCount 11 stops the chain,
                // giving at most 11 tries in a row.
                if (bindCount <= 10) {
                    //失败重新绑定
                    bindPushAccount(uuid);
                }
            }
        });
    }

    /**
     * Only manual checks (showNoUpdate true) tell the user there is nothing to update; automatic
     * checks stay silent.
     */
    private void noUpdate(boolean showNoUpdate) {
        if (showNoUpdate) {
            ToastUtils.showMessageByKey(BaseActivity.this, "no_update");
        }
    }

    /**
     * Empty subscriber hooks; subclasses override them to react to message lists and granted
     * permissions while the activity is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageBean messageBean) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionSuccess(PermissionSuccessBean event) {

    }

    //新消息提醒
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MessageBean.Message event) {
        //当弹窗还在显示时，不重复弹出
        if (toastDialog != null) {
            return;
        }
        if (event == null) {
            return;
        }
        // The translated title wins when present; an empty or null translation falls back to the
        // plain title.
        String msg = "";
        if (TextUtils.isEmpty(event.getTrans_title())) {
            msg = event.getTitle();
        } else {
            msg = event.getTrans_title();
        }
        toastDialog = new NoticeDialog(this, msg);
        toastDialog.getWindow().setGravity(Gravity.TOP);
        if (!toastDialog.isShowing()) {
            toastDialog.show();
        }
    }

    //关闭弹窗
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeDialog(CloseDialogEvent event) {
        // Dismissing and nulling together is what lets onMessageEvent show the next notice.
        if (toastDialog != null) {
            toastDialog.dismiss();
            toastDialog = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the finger-down that starts a gesture is checked, and the event is always passed on
        // to super, so hiding the keyboard never consumes the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * rectangle in window coordinates; any other focused view, or none, leaves the keyboard alone.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            // The bounds are strict, so a touch exactly on an edge of the field counts as outside
            // and hides the keyboard.
            return !((event.getX() > left) && (event.getX() < right)
                    && (event.getY() > top) && (event.getY() < bottom));
        }
        return false;
    }

    /**
     * Fetches the given page with neither the red-dot hint nor a notification.
     */
    public void getMessage(int page) {
        getMessage(false, false, page);
    }

    //显示消息小红点
    public void getMessage(boolean showMessageHint) {
        getMessage(showMessageHint, false, 1);
    }

    //显示消息小红点
    public void getMessage(boolean showMessageHint, boolean showNotification) {
        getMessage(showMessageHint, showNotification, 1);
    }

    //获取接口
    public void getMessage(final boolean showMessageHint, final boolean showNotification, int page) {
        // Logged-out users (no APP_UID) get no request at all, so no MessageBean or ErrorBean
        // event is posted in that case.
        String uid = (String) SPUtil.get("APP_UID", "");
        if (TextUtils.isEmpty(uid)) {
            //尚未登陆，不需要获取消息
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("user_uuid", SPUtil.get("APP_UID", ""));
        map.put("page", page);
        // Pages hold 20 entries; the overloads without a page argument always ask for page 1.
        map.put("limit", 20);
        map.put("language", SPUtil.get("CURRENT_LANGUAGE_2", "en"));
        // Only hint requests send the stored MESSAGE_UPDATE_TIME, defaulting to "0" when none was
        // saved.
        if (showMessageHint) {
            map.put("update_time", SPUtil.get("MESSAGE_UPDATE_TIME", "0"));
        }
        RetrofitRequest.sendPostAsynRequest(StrUtils.getRequestUrl("device/getMessage"), map,
                BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
                    @Override
                    public void onResult(BaseResult result) {
                        // Code 0 is success for this endpoint; the data is turned back into text
                        // and parsed again by Gson, and any parse or null error lands in the catch
                        // and posts the same ErrorBean as a failed call.
                        if (result.getCode() == 0) {
                            try {
                                MessageBean mMessageBean = new Gson().fromJson(result.getData().toString(), MessageBean.class);
                                // The parsed bean is posted at the end even when its list is
                                // empty, so listeners get an answer to every successful call; a
                                // null list throws into the catch and becomes an ErrorBean
                                // instead.
                                List<MessageBean.Message> mList = mMessageBean.getList();
                                //根据时间来判断是否有新消息
                                boolean hasNewMessage = false;
                                // A new message means a non-empty list on a hint request; with
                                // showMessageHint false the flag stays false even if messages came
                                // back. For example, a hint request returning 3 messages sets
                                // SplashActivity.hasMessage to true and, when showNotification is
                                // set, notifies about the first one.
                                if (mList.size() > 0) {
                                    hasNewMessage = showMessageHint;
                                    //显示通知栏消息
                                    if (showNotification) {
                                        buildNotification(BaseActivity.this, mList.get(0));
                                    }
                                }
                                //启动页通知
                                SplashActivity.hasMessage = hasNewMessage;
                                //消息页通知
                                EventBus.getDefault().post(mMessageBean);
                            } catch (Exception e) {
                                EventBus.getDefault().post(new ErrorBean(1, "获取消息失败"));
                            }

                        } else {
                            EventBus.getDefault().post(new ErrorBean(1, "获取消息失败"));
                        }
                    }

                    @Override
                    public void onAfterFailure() {
                        // Transport failures post the same ErrorBean as a bad response code, so
                        // listeners need only one error path.
                        EventBus.getDefault().post(new ErrorBean(1, "获取消息失败"));
                    }

                    @Override
                    public void onBeforeResult() {

                    }
                });
    }

    //显示通知
    public void buildNotification(Context context, MessageBean.Message info) {
        // Tapping the notification broadcasts this intent, with the message as an extra, to
        // NotificationReceiver rather than opening an activity directly.
        Intent intent = new Intent(this, NotificationReceiver.class);
        intent.setAction("show_message_detail");
        intent.putExtra("messageInfo", info);
        // A random request code from 1 to 1000 keeps most pending intents distinct so each
        // notification keeps its own extras; an equal code with an equal intent would match the
        // same PendingIntent, and FLAG_ONE_SHOT lets each be sent only once.
        int requestCode = new Random().nextInt(1000) + 1;
        PendingIntent clickIntent = PendingIntent.getBroadcast(this,
                requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The launcher badge count is raised once per notification, before it is built.
        AppShortCutUtil.setCount(++AppShortCutUtil.count, this);
        NotificationCompat.Builder builder;
        Notification notification;
        // From Android O a channel is required: sound and badge live on the channel, which is
        // created again on each call, and re-creating an existing channel does not change its
        // sound; older versions set the sound on the builder instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 开启一个新的通知渠道
            String channelId = "welritec_mojie";
            String channelName = "message";
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.message), new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            channel.setShowBadge(true);
            manager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(info.getTitle());
            builder.setChannelId(channelId);
            builder.setContentText(info.getContent());
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(R.mipmap.icon_logo);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_logo));
            builder.setContentIntent(clickIntent);
            builder.setAutoCancel(true);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        } else {
            builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(info.getTitle());
            builder.setContentText(info.getContent());
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(R.mipmap.icon_logo);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_logo));
            builder.setContentIntent(clickIntent);
            builder.setAutoCancel(true);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            Uri uri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.message);
            builder.setSound(uri);
        }
        notification = builder.build();
        // The id is also random from 1 to 1000, so new notifications normally stack, but an equal
        // id replaces the earlier one.
        int notificationId = new Random().nextInt(1000) + 1;
        manager.notify(notificationId, notification);
    }

    //生成sts-token
    public void getStsToken() {
        // No parameters are sent; the empty map still goes through the shared POST helper.
        HashMap<String, Object> map = new HashMap<>();
        RetrofitRequest.sendPostAsynRequest(StrUtils.getRequestUrl("util/aliyun-sts/sts.php"), map, BaseToken.class,
                new RetrofitRequest.ResultHandler<BaseToken>(this) {
                    @Override
                    public void onResult(BaseToken result) {
                        // Only status 200 stores the credentials in the static Configs fields and
                        // triggers the app-start log upload; any other status or a failure leaves
                        // the previous values and logs nothing.
                        if (result.getStatusCode() == 200) {
                            Configs.keyId = result.getAccessKeyId();
                            Configs.keySecret = result.getAccessKeySecret();
                            Configs.securityToken = result.getSecurityToken();
                            SLSUtils.getInstance().asyncUploadLog("启动APP", "0", null);
                        }
                    }

                    @Override
                    public void onAfterFailure() {

                    }

                    @Override
                    public void onBeforeResult() {

                    }
                });
    }

    //版本升级
    public void getAppVersion() {
        getAppVersion(false);
    }

    //版本升级
    public void getAppVersion(final boolean showNoUpdate) {
        //清空下载目录的数据
        if ("1".equals((String) SPUtil.get("NEED_CLEAR_DOWNLOAD", "0"))) {
            // Flag set by installApk: the first version check after an install attempt empties the
            // downloads folder, then clears the flag so this happens once.
            DataCleanManager.cleanDownloadFiles(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
            SPUtil.put("NEED_CLEAR_DOWNLOAD", "0");
        }
        int type = 2;
        HashMap<String, Object> map = new HashMap<>();
        // The type goes to the server as a string, not an int.
        map.put("type", type + "");
        RetrofitRequest.sendPostAsynRequest(StrUtils.getRequestUrl("assign_app/version"), map,
                BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
                    @Override
                    public void onResult(BaseResult baseResult) {
                        if (baseResult.getCode() == 0) {
                            AppInfoBean mInfoBean = new Gson().fromJson(baseResult.getData().toString(), AppInfoBean.class);
                            List<AppInfoBean.AppInfo> mAppInfo = mInfoBean.getList();
                            // Only the first entry is compared with the installed version; a
                            // missing or empty list ends here with no dialog and no no-update
                            // toast, even on a manual check.
                            if (mAppInfo != null && mAppInfo.size() > 0) {
                                final AppInfoBean.AppInfo appInfo = mAppInfo.get(0);
                                String versionName = Utils.getPackageVersion(BaseActivity.this);
                                String currentVersion = appInfo.getVersion();
                                // Utils.isUpdateApp decides from the installed version name and
                                // the server's version; true opens the update dialog.
                                boolean isUpdateApp = Utils.isUpdateApp(versionName, currentVersion);
                                //需要进行版本升级
                                if (isUpdateApp) {
                                    String message = "有新版本" + currentVersion;
                                    showUpdateDialog(appInfo);
                                } else {
                                    noUpdate(showNoUpdate);
                                }
                            }
                        } else {
                            noUpdate(showNoUpdate);
                        }
                    }

                    @Override
                    public void onAfterFailure() {
                        noUpdate(showNoUpdate);
                    }

                    @Override
                    public void onBeforeResult() {

                    }
                });
    }

    //显示升级对话框信息
    public void showUpdateDialog(final AppInfoBean.AppInfo appInfo) {
        // The confirm click starts the download with the entry's URL before dismissing; the field
        // is read inside the listener, so it refers to the dialog from the latest call.
        updateApkDialog = new UpdateDialog(BaseActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDownLoadDialog(appInfo.getDownload_url());
                updateApkDialog.dismiss();
            }
        }, appInfo);
        updateApkDialog.getWindow().setGravity(Gravity.BOTTOM);
        // A finishing activity gets no dialog, as it no longer has a live window to show it in.
        if (!isFinishing()) {
            if (!updateApkDialog.isShowing()) {
                updateApkDialog.show();
            }
        }
    }

    //下载升级包
    public void showDownLoadDialog(final String downUrl) {
        // Nothing happens for an empty URL or when storagePermission returns false; in both cases
        // no progress dialog appears.
        if (TextUtils.isEmpty(downUrl))
            return;
        //调用权限
        boolean hasPermission = PermissionUtils.storagePermission(this);
        if (!hasPermission) {
            return;
        }
        // The progress dialog can't be cancelled by touch or back, so it stays until onBody or
        // onError dismisses it.
        final UpdateProgressDialog mDialog = new UpdateProgressDialog(BaseActivity.this);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setMessage(StrUtils.getLanguage("is_updating"));
        mDialog.setCancelable(false);
        mDialog.onProgressStep(1);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        mDialog.getWindow().setAttributes(lp);
        mDialog.show();
        RetrofitRequest.fileDownload(downUrl, new RetrofitRequest.DownloadHandler() {
            @Override
            public void onBody(ResponseBody body) {
                try {
                    // The file name is the URL text after the last slash, e.g. a/b/x.apk gives
                    // x.apk, stored in the app's external downloads folder.
                    String apkName = downUrl.substring(downUrl.lastIndexOf("/") + 1);
                    File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName);
                    long length = body.contentLength();
                    // Length and bytes written are cast to int for the dialog, so progress is
                    // counted in bytes.
                    mDialog.setMax((int) length);
                    // An existing file whose size equals the reported content length is reused
                    // without reading the body; when the length is unknown (-1) it never matches,
                    // so the file is written again.
                    if (!file.exists() || length != file.length()) {
                        InputStream inputStream = body.byteStream();
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        byte[] bytes = new byte[2048];
                        int len = 0;
                        long total = 0;
                        // Each 2048-byte chunk is written, flushed and added to total, and the
                        // dialog moves after every chunk; a 5000-byte body moves progress to 2048,
                        // 4096, then 5000.
                        while ((len = inputStream.read(bytes)) != -1) {
                            fileOutputStream.write(bytes, 0, len);
                            fileOutputStream.flush();
                            total += len;
                            mDialog.setProgressValue((int) total);
                        }
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        inputStream.close();
                    } else {
                        mDialog.setProgressValue((int) length);
                    }

                    // Install follows a fresh write or a reused file alike; any exception before
                    // this line skips the install and shows the download_fail toast.
                    installApk(file);
                } catch (Exception e) {
                    // Toasts go through runOnUiThread so they work whichever thread calls onBody.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showTipMsg(BaseActivity.this, StrUtils.getLanguage("download_fail"));
                        }
                    });
                    e.printStackTrace();
                }
                // The dialog is closed after success or failure, in its own try so a dismiss error
                // can't escape the handler.
                try {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError() {
                try {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showTipMsg(BaseActivity.this, "下载异常，请稍后重试");
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //安装APK
    private void installApk(File file) {
        if (file != null) {
            // The flag is saved before handing off to installation, so getAppVersion cleans the
            // downloads folder on its next run.
            SPUtil.put("NEED_CLEAR_DOWNLOAD", "1");
            Utils.generalInstallAndKill(this, file);
        } else {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showMessage(BaseActivity.this, "获取新版本失败，请稍后再试");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //下载语言包
    public void downloadAppLanguage(final int index) {
        // Chain end: an index equal to the list size stops; with 3 languages the calls go 0, 1, 2,
        // then 3 returns.
        if (index == Configs.languageList.size()) {
            return;
        }
        final DicBean.Language language = Configs.languageList.get(index);
        // Each language is stored as <language>_strings.xml in the LANGUAGE_URL folder, which is
        // created if missing.
        final String fileName = language.getLanguage() + "_strings.xml";
        File mFile = new File(Configs.LANGUAGE_URL);
        if (!mFile.exists()) {
            mFile.mkdirs();
        }
        // The path is app_trans_xml joined to ALIYUN_DOMAIN, so getDic must have set the domain
        // first.
        RetrofitRequest.fileDownload(Configs.ALIYUN_DOMAIN + "/" + language.getApp_trans_xml(), new RetrofitRequest.DownloadHandler() {
            @Override
            public void onBody(ResponseBody body) {
                try {
                    File file = new File(Configs.LANGUAGE_URL, fileName);
                    long length = body.contentLength();
                    InputStream inputStream = body.byteStream();
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    byte[] bytes = new byte[2048];
                    int len = 0;
                    while ((len = inputStream.read(bytes)) != -1) {
                        fileOutputStream.write(bytes, 0, len);
                        fileOutputStream.flush();
                    }
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    inputStream.close();
                    // After each file, languageObject is rebuilt from the saved XML and only then
                    // is the next index requested, so files are fetched one at a time.
                    Configs.languageObject = StrUtils.xmlToJson(BaseActivity.this);
                    downloadAppLanguage(index + 1);
                } catch (Exception e) {
                    // A write error, like onError, ends the chain, leaving later indices
                    // undownloaded in this run.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    //项目初始化
    public void getDic() {
        HashMap<String, Object> map = new HashMap<>();
        RetrofitRequest.sendPostXcxAsynRequest("xcx/dic/get", map,
                BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
                    @Override
                    public void onResult(BaseResult baseResult) {
                        // This endpoint reports success as 200, unlike the code 0 used by the
                        // message and version calls.
                        if (baseResult.getCode() == 200) {
                            DicBean dic = new Gson().fromJson(baseResult.getData().toString(), DicBean.class);
                            // Configs is filled before the dictionary event is posted and before
                            // the download chain starts, so both see the new language list and
                            // domain.
                            Configs.languageList = dic.getLanguage();
                            Configs.ALIYUN_DOMAIN = dic.getAliyun_oss_domain();
                            EventBus.getDefault().post(dic);
                            downloadAppLanguage(0);
                        }
                    }

                    @Override
                    public void onAfterFailure() {

                    }

                    @Override
                    public void onBeforeResult() {

                    }
                });
    }

}
