/*
 * Sets up a JsBridge WebView for the app's H5 pages and routes the pages' bridge calls to native
 * code. `webViewSettings` first sets the user agent, storage, cache, file, geolocation and
 * mixed-content options. It then registers one handler under `Configs.H5_HANDLERNAME` that parses
 * each message as JSON and switches on its `action` string. Each action either calls the
 * `JsBridgeCallToHtml` it was given, starts an activity, posts a `StateBean` on the default
 * EventBus, or answers straight away through the JS callback. Actions that answer later first
 * store that callback in a static field of the class that will reply, so only the most recent
 * request of that kind can be answered.
 */
package com.welritec.mojie.control;

import android.content.Intent;
import android.os.Build;
import android.webkit.WebSettings;

import androidx.fragment.app.FragmentActivity;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import app.home.ui.fragment.CommunityFragment;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.Gson;
import com.welritec.mojie.SplashActivity;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.model.Configs;
import com.welritec.mojie.model.dao.StateBean;
import com.welritec.mojie.utils.GsUtils;
import com.welritec.mojie.utils.SLSUtils;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.utils.Utils;
import com.welritec.mojie.vm.WebActivity;
import com.welritec.mojie.vm.account.LoginActivity;
import com.welritec.mojie.vm.add.BindDeviceActivity;
import com.welritec.mojie.vm.add.DeviceActivity;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewHandler {
    /**
     * Call this before the page loads, so the settings and the bridge handler are in place for its
     * first request. The activity is used both as the context for starting screens and as the
     * source of the cache directory.
     */
    public static void webViewSettings(BridgeWebView webview, FragmentActivity fragmentActivity, JsBridgeCallToHtml jsBridgeCallToHtml) {
        //设置UA
        String oldUA = webview.getSettings().getUserAgentString();
        // Appends a suffix to the WebView's default user agent rather than replacing it, so pages
        // can spot the app by the trailing "/APP_Android".
        String newUA = oldUA + "/APP_Android";
        webview.getSettings().setUserAgentString(newUA);
        //开启Dom Storage
        webview.getSettings().setDomStorageEnabled(true);
        //设置 Application 缓存大小
        webview.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        //给一个文件路径
        String appCachePath = fragmentActivity.getApplicationContext().getCacheDir().getAbsolutePath();
        webview.getSettings().setAppCachePath(appCachePath);
        //文件权限
        webview.getSettings().setAllowFileAccess(true);
        //支持javascript
        webview.getSettings().setJavaScriptEnabled(true);
        //单独设置Mode为不使用缓存
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //不使用Application缓存
        webview.getSettings().setAppCacheEnabled(false);
        //关闭数据库缓存
        webview.getSettings().setDatabaseEnabled(false);
        // Wide viewport together with overview mode fits the page width to the screen.
        webview.getSettings().setUseWideViewPort(true); //将图片调整到适合webview的大小
        webview.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        //支持定位
        webview.getSettings().setGeolocationEnabled(true);
        // 允许保存密码
        webview.getSettings().setSavePassword(true);
        /**
         * 不允许混合模式：https 页面不加载 http 的脚本和资源
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists only from Lollipop on, hence the version guard.
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // On API 19 and above images load with the page. Below that, automatic image loading is
        // switched off.
        if (Build.VERSION.SDK_INT >= 19) {
            webview.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webview.getSettings().setLoadsImagesAutomatically(false);
        }

        /**
         * JS监听
         */
        webview.registerHandler(Configs.H5_HANDLERNAME, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction jsCallback) {
                try {
                    // Malformed JSON throws `JSONException`, which ends up in the catch below. The
                    // request is then dropped without any reply.
                    JSONObject jsonObject = new JSONObject(data);
                    // A message without an "action" key is ignored, and so is an action that
                    // matches no case.
                    if (jsonObject.has("action")) {
                        String action = jsonObject.getString("action");
                        switch (action) {
                            case Configs.H5_SELECTIMG:
                                // The callback is stored before the call, so the reply can be sent
                                // once the image has been chosen or uploaded.
                                jsBridgeCallToHtml.setJsCallback(jsCallback);
                                jsBridgeCallToHtml.selectImg();
                                break;
                            case Configs.H5_UPLOADIMG:
                                jsBridgeCallToHtml.setJsCallback(jsCallback);
                                String base64data = jsonObject.getString("data");
                                jsBridgeCallToHtml.uploadImg(base64data);
                                break;
                            case Configs.H5_ADDREPORT:
                                jsBridgeCallToHtml.report();
                                break;
                            case Configs.H5_ADDARTICLE:
                                CommunityFragment.callBackFunction = jsCallback;
                                // `getJSONObject` throws when "data" is missing or is not an
                                // object, so the request stops there. When the object has no
                                // "type", the type stays "1".
                                JSONObject articleData = jsonObject.getJSONObject("data");
                                String type = "1";
                                if (articleData != null && articleData.has("type"))
                                    type = articleData.getString("type");
                                jsBridgeCallToHtml.addArticle(type);
                                break;
                            case Configs.H5_ADDCONS:
                                // The callback is stored even when the serial number is blank and
                                // no screen gets started.
                                DeviceActivity.pendingCallback = jsCallback;
                                JSONObject consData = jsonObject.getJSONObject("data");
                                if (consData != null && consData.has("sn")) {
                                    String sn = consData.getString("sn");
                                    if (sn != null && !sn.trim().equals("")) {
                                        // A serial such as "ABC" becomes "sn=ABC" and is passed
                                        // under `Configs.SCAN_RESULT`.
                                        sn = "sn=" + sn;
                                        Intent intent = new Intent(fragmentActivity, DeviceActivity.class);
                                        intent.putExtra(Configs.SCAN_RESULT, sn);
                                        fragmentActivity.startActivity(intent);
                                    }
                                }
                                break;
                            case Configs.H5_LOGOUT:
                                jsBridgeCallToHtml.logout();
                                break;
                            case Configs.H5_TOKENERROR:
                                jsBridgeCallToHtml.tokenError();
                                break;
                            case Configs.H5_JUDGEAGREEMENT:
                                // Replies at once with a JSON array of these six action names, in
                                // this order.
                                String[] supportedActions = {Configs.H5_ADDREPORT, Configs.H5_SELECTIMG, Configs.H5_UPLOADIMG, Configs.H5_WECHAT_PAY, Configs.H5_ALIPAY, Configs.H5_BINDDEVICE};
                                String json = new Gson().toJson(supportedActions);
                                jsCallback.onCallBack(json);
                                break;
                            case Configs.H5_GETUSERINFO:
                                // Returns the stored user-info string as is, with "" as the
                                // fallback when nothing has been saved.
                                String userInfo = (String) SPUtil.get(Configs.APP_USERINFO, "");
                                jsCallback.onCallBack(userInfo);
                                break;
                            case Configs.H5_GOLOGIN:
                                // The static callback lets the login screen answer the page when
                                // the login-only flow finishes.
                                LoginActivity.jsCallback = jsCallback;
                                LoginActivity.startForResult(fragmentActivity, Configs.LOGIN_ONLY);
                                break;
                            case Configs.H5_EXTPARAMS:
                                // Sends back whatever `StrUtils.getExtParams` builds, with no
                                // parsing here.
                                String extParams = StrUtils.getExtParams();
                                jsCallback.onCallBack(extParams);
                                break;
                            case Configs.H5_STAT:
                                JSONObject statData = jsonObject.getJSONObject("data");
                                // Only a non-blank "content" string is forwarded as an analytics
                                // event.
                                if (statData != null && statData.has("content")) {
                                    String paramContent = statData.getString("content");
                                    if (paramContent != null && !paramContent.trim().equals(""))
                                        GsUtils.onEvent(paramContent);
                                }
                                break;
                            case Configs.H5_LOADED:
                                // The page's loaded notice is handed to `bindDevice` on the given
                                // bridge object.
                                jsBridgeCallToHtml.bindDevice();
                                break;
                            case Configs.H5_REFRESHPASSWORD:
                                JSONObject passwordData = jsonObject.getJSONObject("data");
                                // The "password" value must be present and non-blank to get past
                                // these checks.
                                if (passwordData != null && passwordData.has("password")) {
                                    String password = passwordData.getString("password");
                                    if (password != null && !password.trim().equals("")) {
                                        SPUtil.put(Configs.APP_PASSWORD, null);//密码不保存
                                    }
                                }
                                break;
                            case Configs.H5_SCANCODE:
                                // The scan result goes back through this static callback. The
                                // broadcast only asks a registered receiver to start scanning.
                                SplashActivity.scanCallBack = jsCallback;
                                fragmentActivity.sendBroadcast(new Intent(Configs.H5_SCAN_ACTION));
                                break;
                            case Configs.H5_REFRESHREDOT:
                                JSONObject redDotData = jsonObject.getJSONObject("data");
                                if (redDotData != null && redDotData.has("type")) {
                                    String typeStr = redDotData.getString("type");
                                    // A non-blank "type" is posted as a `StateBean` with code 2
                                    // for EventBus subscribers.
                                    if (typeStr != null && !typeStr.trim().equals(""))
                                        EventBus.getDefault().post(new StateBean(2, typeStr));
                                }
                                break;
                            case Configs.H5_OPENURL:
                                JSONObject urlData = jsonObject.getJSONObject("data");
                                if (urlData != null && urlData.has("url")) {
                                    String url = urlData.getString("url");
                                    if (url != null && !url.trim().equals("")) {
                                        // When the top activity's name ends with `WebActivity`'s
                                        // simple name, the URL goes to it as `StateBean` code 7
                                        // and no new screen is started. Otherwise a new
                                        // `WebActivity` opens with the URL.
                                        String topActivity = Utils.getTopActivity(fragmentActivity);
                                        if (topActivity.endsWith(WebActivity.class.getSimpleName())) {
                                            EventBus.getDefault().post(new StateBean(7, url));
                                        } else
                                            WebActivity.launch(fragmentActivity, url);
                                    }
                                }
                                break;
                            case Configs.H5_COPYTOCLIPBOARD:
                                JSONObject clipboardData = jsonObject.getJSONObject("data");
                                if (clipboardData != null && clipboardData.has("content")) {
                                    String paramContent = clipboardData.getString("content");
                                    if (paramContent != null && !paramContent.trim().equals("")) {
                                        Utils.copyToClipboard(paramContent, fragmentActivity);
                                        // The toast is posted through `runOnUiThread`, so it shows
                                        // on the UI thread whichever thread runs this handler.
                                        fragmentActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showMessageByKey(fragmentActivity, "copy_to_clipboard_success");
                                            }
                                        });
                                    }
                                }
                                break;
                            case Configs.H5_ALIPAY:
                                // Both payment actions share `BaseActivity.callBackFunction`, so a
                                // later payment request replaces an earlier pending callback.
                                BaseActivity.callBackFunction = jsCallback;
                                JSONObject alipayData = jsonObject.getJSONObject("data");
                                if (alipayData != null && alipayData.has("content")) {
                                    String paramContent = alipayData.getString("content");
                                    if (paramContent != null && !paramContent.trim().equals(""))
                                        EventBus.getDefault().post(new StateBean(8, paramContent));
                                }
                                break;
                            case Configs.H5_WECHAT_PAY:
                                BaseActivity.callBackFunction = jsCallback;
                                JSONObject wechatPayData = jsonObject.getJSONObject("data");
                                if (wechatPayData != null && wechatPayData.has("content")) {
                                    String paramContent = wechatPayData.getString("content");
                                    if (paramContent != null && !paramContent.trim().equals(""))
                                        EventBus.getDefault().post(new StateBean(9, paramContent));
                                }
                                break;
                            case Configs.H5_UPLOAD_ALIYUN:
                                JSONObject logData = jsonObject.getJSONObject("data");
                                if (logData != null && logData.has("content")) {
                                    String paramContent = logData.getString("content");
                                    if (paramContent != null && !paramContent.trim().equals(""))
                                        SLSUtils.getInstance().asyncUploadLog(paramContent, "11", null);
                                }
                                break;
                            case Configs.H5_BINDDEVICE:
                                // Opens the bind screen directly and sends no reply to the page.
                                Intent intent = new Intent(fragmentActivity, BindDeviceActivity.class);
                                fragmentActivity.startActivity(intent);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    // Every `JSONException` from parsing, from a missing "data" object or from a
                    // missing required string lands here. It is only printed, and the page gets no
                    // callback.
                    e.printStackTrace();
                }
            }

        });

    }
}
