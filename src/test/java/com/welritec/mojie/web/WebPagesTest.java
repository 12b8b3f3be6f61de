/*
 * Tests the device and community tabs and the JavaScript bridge their WebViews offer, with the
 * test acting as the page. page() pushes a callNativeToDo message into the bridge's JavaScript
 * interface and runs the main looper, and answer() reads the reply back from the last JavaScript
 * the WebView evaluated. A shadow of WebView records every URL it loads. startApp must run first
 * in each test: it issues a token, stores consent and login, grants permissions, resets the
 * security token and the recorded URLs, builds SplashActivity and waits for start-up. closeApp
 * unregisters the screens from EventBus afterwards. openWebScreen and openArticle reach their
 * screens through community-page actions.
 */
package com.welritec.mojie.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.dialog.UpdateProgressDialog;
import app.home.ui.fragment.CommunityFragment;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.welritec.mojie.AppTestBase;
import com.welritec.mojie.R;
import com.welritec.mojie.SplashActivity;
import com.welritec.mojie.model.Configs;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.vm.CaptureActivity;
import com.welritec.mojie.vm.WebActivity;
import com.welritec.mojie.vm.account.LoginActivity;
import com.welritec.mojie.vm.add.BindDeviceActivity;
import com.welritec.mojie.vm.add.DeviceActivity;
import com.welritec.mojie.vm.plaza.CreateArticleActivity;
import com.welritec.mojie.wxapi.WXPayEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The device and community tabs and the bridge the pages call (the page's part is played by the test). */
@Config(shadows = WebPagesTest.LoadRecordingWebView.class)
public class WebPagesTest extends AppTestBase {
    /** Keeps every URL a WebView was asked to load (the device tab loads a script URL after its page). */
    @Implements(WebView.class)
    public static class LoadRecordingWebView extends ShadowWebView {
        /**
         * Static, so it gathers loads from every WebView; startApp clears it before each app
         * start.
         */
        static final List<String> loaded = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            loaded.add(url);
            // Still calls the shadow's own loadUrl, so getLastLoadedUrl and the recorded headers
            // keep working.
            super.loadUrl(url, headers);
        }
    }

    SplashActivity app;
    String token;

    /** Takes this test's screens off the event bus (as closing them does), so later tests' events reach only theirs. */
    @After
    public void closeApp() {
        // Tests that never called startApp have nothing registered.
        if (app == null) return;
        EventBus.getDefault().unregister(app);
        for (androidx.fragment.app.Fragment f : app.getSupportFragmentManager().getFragments()) {
            // Only fragments that registered are unregistered, as EventBus unregisters only what
            // was registered.
            if (EventBus.getDefault().isRegistered(f)) EventBus.getDefault().unregister(f);
        }
    }

    /** Starts the app as a user who has agreed, granted the permissions and logged in as uid. */
    SplashActivity startApp(String uid) {
        // A null uid starts the app logged out, with an empty token.
        token = uid == null ? "" : server.store().issueToken(uid);
        SPUtil.put("APP_AGREE", "1");
        SPUtil.put("APP_TOKEN", token);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        // Emptied so the wait below sees the token fetched by this start-up, not one left from an
        // earlier test.
        Configs.securityToken = "";
        LoadRecordingWebView.loaded.clear();
        app = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // For a logged-in user, start-up must also have stored APP_USERINFO before the tabs are
        // used.
        waitFor(() -> !Configs.securityToken.isEmpty() && (uid == null || !((String) SPUtil.get("APP_USERINFO", "")).isEmpty()));
        return app;
    }

    void tab(int menuId) {
        app.findViewById(menuId).performClick();
        // Runs the queued fragment transactions so the tab's fragment and WebView exist when the
        // call returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page calls callNativeToDo with {action, data}, asking for an answer. */
    static void page(WebView webView, String action, String data) {
        BridgeWebView.NativeBridge bridge = (BridgeWebView.NativeBridge) shadowOf(webView).getJavascriptInterface(BridgeWebView.NATIVE_NAME);
        // The data is spliced in raw, so it must already be JSON; "cb_1" is the callback id the
        // reply is sent back with.
        bridge.send("callNativeToDo", "{\"action\":\"" + action + "\",\"data\":" + data + "}", "cb_1");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The answer the page last got to its call, or null. */
    static String answer(WebView webView) {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        String prefix = "WebViewJavascriptBridge._handleMessageFromNative(";
        if (js == null || !js.startsWith(prefix)) return null;
        // Cuts the prefix and the last two characters so that only the JSON message passed to the
        // bridge remains.
        JsonObject message = JsonParser.parseString(js.substring(prefix.length(), js.length() - 2)).getAsJsonObject();
        // A message without responseData, or with none yet, yields null.
        return message.has("responseData") ? message.get("responseData").getAsString() : null;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void deviceTabLoadsPageWithTokenAndLanguageAndReloadsOnChange() {
        startApp("u1003");
        tab(R.id.menu_device);
        WebView page = app.deviceFragment.webView;
        // The device page URL ends in the token and the language stored for the app, "en" by
        // default.
        assertTrue(LoadRecordingWebView.loaded.contains(StrUtils.getDeviceUrl() + token + "&language=en"));
        // the token goes over https only, and the page may not pull in http scripts or frames
        for (String url : LoadRecordingWebView.loaded) if (url.contains(token)) assertTrue(url, url.startsWith("https://"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());

        tab(R.id.menu_mine);
        tab(R.id.menu_device);
        // Returning to the tab with the language unchanged keeps the same WebView.
        assertSame(page, app.deviceFragment.webView);

        SPUtil.put("CURRENT_LANGUAGE_2", "zh_CN");
        tab(R.id.menu_mine);
        tab(R.id.menu_device);
        // A changed language makes the tab build a new WebView that loads the URL with the new
        // language.
        assertNotSame(page, app.deviceFragment.webView);
        assertTrue(LoadRecordingWebView.loaded.contains(StrUtils.getDeviceUrl() + token + "&language=zh_CN"));

        shadowOf(app.deviceFragment.webView).setCanGoBack(true);
        // With web history available, the back key goes back once in the page instead of leaving
        // the app.
        app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(app.deviceFragment.webView).getGoBackInvocations());
    }

    @Test
    public void devicePageLogoutAndTokenErrorClearTheLoginAndOpenLogin() {
        startApp("u1003");
        tab(R.id.menu_device);
        page(app.deviceFragment.webView, "logout", "{}");
        assertEquals("", SPUtil.get("APP_TOKEN", "x"));
        ShadowActivity.IntentForResult login = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1015, login.requestCode);
        // Logout clears the stored token, starts login for result 1015 and drops the tab's
        // WebView.
        assertNull(app.deviceFragment.webView);

        SPUtil.put("APP_TOKEN", server.store().issueToken("u1003"));
        tab(R.id.menu_mine);
        tab(R.id.menu_device);
        tab(R.id.menu_mine);
        page(app.deviceFragment.webView, "tokenerror", "{}"); // while the tab is hidden, it waits for the next switch
        // The token is kept until the device tab is shown again.
        assertTrue(!SPUtil.get("APP_TOKEN", "").equals(""));
        tab(R.id.menu_device);
        assertEquals("", SPUtil.get("APP_TOKEN", "x"));
        assertEquals(1015, shadowOf(app).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void pagesGetTheAppsDataAndKeepWhatTheyHandOver() {
        startApp("u1003");
        tab(R.id.menu_device);
        WebView page = app.deviceFragment.webView;

        page(page, "judgeagreement", "{}");
        // judgeagreement answers with a JSON array of action names.
        assertEquals("[\"addreport\",\"select_img\",\"upload_img\",\"wechat_pay\",\"alipay\",\"binddevice\"]", answer(page));
        page(page, "getuserinfo", "{}");
        assertEquals("10000003", JsonParser.parseString(answer(page)).getAsJsonObject().get("mojie_id").getAsString());
        page(page, "extparams", "{}");
        assertEquals("{\"language\":\"en\"}", answer(page));

        page(page, "refreshpassword", "{\"password\":\"newpass1\"}");
        // refreshpassword leaves APP_PASSWORD empty.
        assertEquals("", SPUtil.get("APP_PASSWORD", ""));
        // Clearing the last toast time lets this toast show even though another appeared just
        // before.
        ToastUtils.lastShowTime = 0;
        page(page, "copytovlipboard", "{\"content\":\"SN1001\"}");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SN1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(StrUtils.getLanguage("copy_to_clipboard_success"), toast());

        String before = shadowOf(page).getLastEvaluatedJavascript();
        page(page, "no_such_action", "{}");
        // An unknown action sends no answer and starts no screen.
        assertEquals(before, shadowOf(page).getLastEvaluatedJavascript());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void communityTabShowsThePlazaWhosePageOpensTheAppsScreens() {
        startApp("u1003");
        tab(R.id.menu_community);
        assertEquals(StrUtils.getPublishListUrl() + token + "&language=en", shadowOf(CommunityFragment.instance.webView).getLastLoadedUrl());
        WebView page = CommunityFragment.instance.webView;

        page(page, "addreport", "{}");
        // addreport switches the main pager to page 1.
        assertEquals(1, app.viewPager.getCurrentItem());

        page(page, "addcons", "{\"sn\":\"SN1001\"}");
        Intent device = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), device.getComponent().getClassName());
        // addcons passes the serial number to DeviceActivity as "sn=" plus the value.
        assertEquals("sn=SN1001", device.getStringExtra("SCAN_RESULT"));

        page(page, "binddevice", "{}");
        assertEquals(BindDeviceActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        page(page, "scancode", "{}");
        ShadowActivity.IntentForResult scan = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scan result is handed to the activity as if the capture screen had returned it; its
        // QR_SCAN text becomes the page's answer.
        shadowOf(app).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("QR_SCAN", "http://x.example/?sn=SN1002"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://x.example/?sn=SN1002", answer(page));
    }

    @Test
    public void alipayAskedByAPageAnswersUnpaid() {
        startApp("u1003");
        tab(R.id.menu_community);
        WebView page = CommunityFragment.instance.webView;

        ToastUtils.lastShowTime = 0;
        page(page, "alipay", "{\"content\":\"app_id=1&biz_content=x&sign=y\"}");
        waitFor(() -> answer(page) != null);
        // With no result set for PayTask, the page is answered "0" and a toast is shown.
        assertEquals("0", answer(page));
        assertEquals("用户取消", toast());

        // After this result code is set for the next payment, the answer becomes "1".
        com.alipay.sdk.app.PayTask.setNextResultForTest("9000");
        page(page, "alipay", "{\"content\":\"app_id=1&biz_content=x&sign=y\"}");
        waitFor(() -> "1".equals(answer(page)));
    }

    /** A small JPEG the user has on the phone. */
    static File photo(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 × 30 bitmap saved as JPEG at quality 90 gives a real, non-empty image file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The web screen as a page's openurl opens it from the community tab. */
    WebActivity openWebScreen(String url) {
        tab(R.id.menu_community);
        page(CommunityFragment.instance.webView, "openurl", "{\"url\":\"" + url + "\"}");
        // The screen is built from the intent the page's openurl started on the home activity.
        return Robolectric.buildActivity(WebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** The article screen as a page's addarticle opens it from the community tab. */
    CreateArticleActivity openArticle(String type) {
        tab(R.id.menu_community);
        page(CommunityFragment.instance.webView, "addarticle", "{\"type\":\"" + type + "\"}");
        return Robolectric.buildActivity(CreateArticleActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void webScreenLoadsTheUrlWithLanguageAndTokenAndOpensLinksInPlace() {
        startApp("u1003");
        String url = "http://wx.service.example/cut-plaza/index.html#/detail?id=7";
        WebActivity web = openWebScreen(url);
        // The URL already holds a '?', so the language is appended with '&'; the mall URL below
        // gets it with '?'.
        assertEquals(url + "&language=en", shadowOf(web.webView).getLastLoadedUrl());
        // The token goes in a request header, not in the URL.
        assertEquals(token, shadowOf(web.webView).getLastAdditionalHttpHeaders().get("token"));
        assertEquals(View.VISIBLE, web.copyLinkButton.getVisibility());

        ToastUtils.lastShowTime = 0;
        web.copyLinkButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url + "&language=en", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(StrUtils.getLanguage("copylink_success"), toast());

        page(web.webView, "openurl", "{\"url\":\"" + StrUtils.getMallUrl() + "\"}");
        assertEquals(StrUtils.getMallUrl() + "?language=en", shadowOf(web.webView).getLastLoadedUrl());
        // openurl inside the web screen loads the page in place instead of starting another
        // screen.
        assertNull(shadowOf(web).getNextStartedActivity());

        page(web.webView, "tokenerror", "{}");
        assertEquals("", SPUtil.get("APP_TOKEN", "x"));
        assertEquals(1021, shadowOf(web).getNextStartedActivityForResult().requestCode);
        // A token error clears the stored token, starts login for result 1021 and closes the web
        // screen.
        assertTrue(web.isFinishing());
    }

    @Test
    public void webScreenPicksPhotosAndUploadsThemToTheObjectStore() throws Exception {
        startApp("u1003");
        WebActivity web = openWebScreen(StrUtils.getMallUrl());

        page(web.webView, "select_img", "{}");
        Intent picker = shadowOf(web).getNextStartedActivity();
        assertEquals(PictureSelectorActivity.class.getName(), picker.getComponent().getClassName());
        LocalMedia picked = new LocalMedia();
        String path = photo("picked.jpg").getAbsolutePath();
        picked.setPath(path);
        picked.setRealPath(path);
        picked.setMimeType("image/jpeg");
        PictureSelectorActivity selector = Robolectric.buildActivity(PictureSelectorActivity.class, picker).setup().get();
        // The picker's done button ends in PictureBaseActivity.onResult with the chosen media.
        java.lang.reflect.Method onResult = com.luck.picture.lib.PictureBaseActivity.class.getDeclaredMethod("onResult", List.class);
        onResult.setAccessible(true);
        onResult.invoke(selector, new ArrayList<>(Collections.singletonList(picked)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(selector.isFinishing());
        // The picker's result is answered to the page as a JSON array with one image, which
        // upload_img then takes back.
        JsonArray images = JsonParser.parseString(answer(web.webView)).getAsJsonArray();
        assertEquals(1, images.size());

        page(web.webView, "upload_img", images.toString());
        waitFor(() -> answer(web.webView).startsWith("http"));
        String uploaded = answer(web.webView);
        assertTrue(uploaded.startsWith(Configs.ALIYUN_DOMAIN + "/comments/android/"));
        // The object's key is the uploaded URL with the domain and the following '/' removed,
        // looked up in the "redcut" bucket.
        assertTrue(server.store().object("redcut", uploaded.substring(Configs.ALIYUN_DOMAIN.length() + 1)).length > 0);
    }

    @Test
    public void articleAskedByThePageIsPublishedWithItsPhotosAndVideoUploaded() throws Exception {
        startApp("u1003");
        CreateArticleActivity article = openArticle("2");
        assertEquals(StrUtils.getLanguage("publish_my_article"), article.titleText.getText().toString());
        article.titleEdit.setText("My first cut");
        long now = SystemClock.uptimeMillis();
        article.contentEditor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));

        article.albumLayout.performClick();
        ShadowActivity.IntentForResult album = shadowOf(article).getNextStartedActivityForResult();
        // The album is opened for result with request code 12.
        assertEquals(12, album.requestCode);
        File photo = photo("album.jpg");
        shadowOf(article).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        article.cameraLayout.performClick();
        ShadowActivity.IntentForResult camera = shadowOf(article).getNextStartedActivityForResult();
        // The camera request carries the file Uri it will be written to; the test writes a JPEG
        // there and returns no data, so the screen reads that file.
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(shot.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(article).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Runs the tasks posted for the next two seconds, letting the photo reach the editor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        article.videoLayout.performClick();
        ShadowActivity.IntentForResult video = shadowOf(article).getNextStartedActivityForResult();
        // The video request limits recording to 60 seconds.
        assertEquals(60, video.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        File clip = new File(photo.getParentFile(), "clip.mp4");
        assertTrue(clip.createNewFile()); // still empty when the recording comes back: looked at again 2 s later
        shadowOf(article).receiveResult(video.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        // Kept to check that the wait shown while the empty clip is looked at again is dismissed
        // once the clip has data.
        UpdateProgressDialog firstWait = article.progressDialog;
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[5000]);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Album photo, camera photo and video: three sources in the editor.
        waitFor(() -> article.contentEditor.getAllSrcAndHref().size() == 3);
        assertFalse(firstWait.isShowing());

        Configs.securityToken = "expired"; // the object store refuses the uploads: nothing is published
        int stored = server.store().table("publications").size();
        ToastUtils.lastShowTime = 0;
        article.publishButton.performClick();
        waitFor(() -> StrUtils.getLanguage("upload_fail").equals(toast()));
        assertFalse(article.progressDialog.isShowing());
        // Failed uploads leave the publications table unchanged and close the progress dialog.
        assertEquals(stored, server.store().table("publications").size());
        article.getStsToken();
        // A fresh token from getStsToken lets the next uploads succeed.
        waitFor(() -> !"expired".equals(Configs.securityToken));
        Thread.sleep(1100); // a second tap within a second is taken for a repeat
        article.publishButton.performClick();
        // A successful publish answers "1" to the community page's pending call.
        waitFor(() -> "1".equals(answer(CommunityFragment.instance.webView)));
        List<JsonObject> published = server.store().table("publications");
        JsonObject mine = published.get(published.size() - 1);
        assertEquals("My first cut", mine.get("title").getAsString());
        assertEquals("2", mine.get("type").getAsString());
        String content = mine.get("content").getAsString();
        assertTrue(content.contains("src=\"" + Configs.ALIYUN_DOMAIN + "/plaza/android/album.jpg\""));
        assertTrue(content.contains("src=\"" + Configs.ALIYUN_DOMAIN + "/plaza/android/" + new File(shot.getPath()).getName() + "\""));
        // The video is stored under a numeric file name, unlike the photos, which keep theirs.
        assertTrue(content.matches("(?s).*<video src=\"" + java.util.regex.Pattern.quote(Configs.ALIYUN_DOMAIN) + "/plaza/android/\\d+\\.mp4\".*"));
        assertTrue(server.store().object("redcut", "plaza/android/album.jpg").length > 0);
        assertTrue(article.isFinishing());
        assertFalse(article.progressDialog.isShowing());
    }

    @Test
    public void articleNeedsATitleAndABoundDevice() throws Exception {
        // This user is expected to have no bound device.
        startApp("u1004");
        CreateArticleActivity article = openArticle("1");
        ToastUtils.lastShowTime = 0;
        article.publishButton.performClick();
        // With no title, publishing stops at once with the title toast.
        assertEquals(StrUtils.getLanguage("toast_input_title"), toast());

        article.titleEdit.setText("Hello");
        article.contentEditor.setHtml("<p>My cutter</p><img src=\"" + photo("cutter.jpg").getPath() + "\">");
        Thread.sleep(1100); // a second tap within a second is taken for a repeat
        ToastUtils.lastShowTime = 0;
        article.publishButton.performClick();
        waitFor(() -> StrUtils.getLanguage("not_bind_device").equals(toast()));
        // No publication with this title reaches the server, and the screen stays open.
        assertTrue(server.store().table("publications").stream().noneMatch(p -> p.get("title").getAsString().equals("Hello")));
        assertTrue(!article.isFinishing());
        assertFalse(article.progressDialog.isShowing());
    }

    @Test
    public void weChatPayWithoutWeChatAnswersUnpaidAndItsResultScreenAnswersThePage() {
        startApp("u1003");
        tab(R.id.menu_community);
        WebView page = CommunityFragment.instance.webView;
        ToastUtils.lastShowTime = 0;
        // The content field is itself a JSON string, so its quotes are escaped twice.
        page(page, "wechat_pay", "{\"content\":\"{\\\"partnerId\\\":\\\"p\\\",\\\"nonceStr\\\":\\\"n\\\",\\\"timeStamp\\\":\\\"1\\\",\\\"packageValue\\\":\\\"Sign=WXPay\\\",\\\"sign\\\":\\\"s\\\"}\"}");
        // With WeChat not installed, the page is answered "0" at once and told so by a toast.
        assertEquals("0", answer(page));
        assertEquals(StrUtils.getLanguage("no_install_wechat"), toast());

        // WeChat opens the app's result screen with the payment's response, through its SDK's channel.
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The SDK's channel checks this token key in the bundle.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // Starts WXPayEntryActivity as WeChat would, with the payment response in the intent.
        MMessageActV2.send(app, args);
        Intent fromWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A successful response answers "1" to the page that asked for the payment, and the result
        // screen closes.
        assertEquals("1", answer(page));
        assertTrue(result.isFinishing());
    }
}
