package com.welritec.mojie.web;

import static org.junit.Assert.assertEquals;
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
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.welritec.mojie.AppTestBase;
import com.welritec.mojie.R;
import com.welritec.mojie.SplashActivity;
import com.welritec.mojie.model.Configs;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.vm.CaptureActivity;
import com.welritec.mojie.vm.account.LoginActivity;
import com.welritec.mojie.vm.add.BindDeviceActivity;
import com.welritec.mojie.vm.add.DeviceActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.home.ui.fragment.CommunityFragment;

/** The device and community tabs and the bridge the pages call (the page's part is played by the test). */
@Config(shadows = WebPagesTest.LoadRecordingWebView.class)
public class WebPagesTest extends AppTestBase {
    /** Keeps every URL a WebView was asked to load (the device tab loads a script URL after its page). */
    @Implements(WebView.class)
    public static class LoadRecordingWebView extends ShadowWebView {
        static final List<String> loaded = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            loaded.add(url);
            super.loadUrl(url, headers);
        }
    }

    SplashActivity app;
    String token;

    /** Starts the app as a user who has agreed, granted the permissions and logged in as uid. */
    SplashActivity startApp(String uid) {
        token = uid == null ? "" : server.store().issueToken(uid);
        SPUtil.put("APP_AGREE", "1");
        SPUtil.put("APP_TOKEN", token);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        Configs.securityToken = "";
        LoadRecordingWebView.loaded.clear();
        app = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> !Configs.securityToken.isEmpty() && (uid == null || !((String) SPUtil.get("APP_USERINFO", "")).isEmpty()));
        return app;
    }

    void tab(int menuId) {
        app.findViewById(menuId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page calls callNativeToDo with {action, data}, asking for an answer. */
    static void page(WebView webView, String action, String data) {
        BridgeWebView.NativeBridge bridge = (BridgeWebView.NativeBridge) shadowOf(webView).getJavascriptInterface(BridgeWebView.NATIVE_NAME);
        bridge.send("callNativeToDo", "{\"action\":\"" + action + "\",\"data\":" + data + "}", "cb_1");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The answer the page last got to its call, or null. */
    static String answer(WebView webView) {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        String prefix = "WebViewJavascriptBridge._handleMessageFromNative(";
        if (js == null || !js.startsWith(prefix)) return null;
        JsonObject message = JsonParser.parseString(js.substring(prefix.length(), js.length() - 2)).getAsJsonObject();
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
        assertTrue(LoadRecordingWebView.loaded.contains(StrUtils.getDeviceUrl() + token + "&language=en"));

        tab(R.id.menu_mine);
        tab(R.id.menu_device);
        assertSame(page, app.deviceFragment.webView);

        SPUtil.put("CURRENT_LANGUAGE_2", "zh_CN");
        tab(R.id.menu_mine);
        tab(R.id.menu_device);
        assertNotSame(page, app.deviceFragment.webView);
        assertTrue(LoadRecordingWebView.loaded.contains(StrUtils.getDeviceUrl() + token + "&language=zh_CN"));

        shadowOf(app.deviceFragment.webView).setCanGoBack(true);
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
        assertNull(app.deviceFragment.webView);

        SPUtil.put("APP_TOKEN", server.store().issueToken("u1003"));
        tab(R.id.menu_mine);
        tab(R.id.menu_device);
        page(app.deviceFragment.webView, "tokenerror", "{}");
        assertEquals("", SPUtil.get("APP_TOKEN", "x"));
        assertEquals(1015, shadowOf(app).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void pagesGetTheAppsDataAndKeepWhatTheyHandOver() {
        startApp("u1003");
        tab(R.id.menu_device);
        WebView page = app.deviceFragment.webView;

        page(page, "judgeagreement", "{}");
        assertEquals("[\"addreport\",\"select_img\",\"upload_img\",\"wechat_pay\",\"alipay\",\"binddevice\"]", answer(page));
        page(page, "getuserinfo", "{}");
        assertEquals("10000003", JsonParser.parseString(answer(page)).getAsJsonObject().get("mojie_id").getAsString());
        page(page, "extparams", "{}");
        assertEquals("{\"language\":\"en\"}", answer(page));

        page(page, "refreshpassword", "{\"password\":\"newpass1\"}");
        assertEquals("newpass1", SPUtil.get("APP_PASSWORD", ""));
        ToastUtils.lastShowTime = 0;
        page(page, "copytovlipboard", "{\"content\":\"SN1001\"}");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SN1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(StrUtils.getLanguage("copy_to_clipboard_success"), toast());

        String before = shadowOf(page).getLastEvaluatedJavascript();
        page(page, "no_such_action", "{}");
        assertEquals(before, shadowOf(page).getLastEvaluatedJavascript());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pagesOpenTheAppsScreensAndGetTheScanResult() {
        startApp("u1003");
        tab(R.id.menu_community);
        WebView page = CommunityFragment.instance.webView;

        page(page, "addreport", "{}");
        assertEquals(1, app.viewPager.getCurrentItem());

        page(page, "addcons", "{\"sn\":\"SN1001\"}");
        Intent device = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), device.getComponent().getClassName());
        assertEquals("sn=SN1001", device.getStringExtra("SCAN_RESULT"));

        page(page, "binddevice", "{}");
        assertEquals(BindDeviceActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        page(page, "scancode", "{}");
        ShadowActivity.IntentForResult scan = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(app).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("QR_SCAN", "http://x.example/?sn=SN1002"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://x.example/?sn=SN1002", answer(page));
    }

    @Test
    public void paymentsAskedByAPageAnswerUnpaid() {
        startApp("u1003");
        tab(R.id.menu_community);
        WebView page = CommunityFragment.instance.webView;

        ToastUtils.lastShowTime = 0;
        page(page, "alipay", "{\"content\":\"app_id=1&biz_content=x&sign=y\"}");
        waitFor(() -> answer(page) != null);
        assertEquals("0", answer(page));
        assertEquals("用户取消", toast());

        com.alipay.sdk.app.PayTask.setNextResultForTest("9000");
        page(page, "alipay", "{\"content\":\"app_id=1&biz_content=x&sign=y\"}");
        waitFor(() -> "1".equals(answer(page)));

        ToastUtils.lastShowTime = 0;
        page(page, "wechat_pay", "{\"content\":\"{\\\"partnerId\\\":\\\"p\\\",\\\"nonceStr\\\":\\\"n\\\",\\\"timeStamp\\\":\\\"1\\\",\\\"packageValue\\\":\\\"Sign=WXPay\\\",\\\"sign\\\":\\\"s\\\"}\"}");
        assertEquals("0", answer(page));
        assertEquals(StrUtils.getLanguage("no_install_wechat"), toast());
    }
}
