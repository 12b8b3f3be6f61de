/*
 * Tests the account screens against the local server: log in, register, find, reset and change the
 * password, and the web page's login request. Screens are built by Robolectric from the intents
 * the app really sent, so extras and request codes travel as in the app. Input goes through type
 * and click, and click resets the app's tap and toast guards first. Network answers arrive on
 * other threads, so results are awaited with waitFor. Checks then read the toast, the stored
 * preferences, and the server's store of users, tokens and email codes.
 */
package com.welritec.mojie.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;

import com.welritec.mojie.AppTestBase;
import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.model.Configs;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.utils.Utils;
import com.welritec.mojie.vm.WebActivity;
import com.welritec.mojie.vm.account.FindPasswordActivity;
import com.welritec.mojie.vm.account.LogOffActivity;
import com.welritec.mojie.vm.account.LoginActivity;
import com.welritec.mojie.vm.account.RegisterActivity;
import com.welritec.mojie.vm.mine.ChangePasswordActivity;

import mojie.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, find and change the password, and the web page's "go to login". */
public class AccountTest extends AppTestBase {

    /** Opens the login screen the way the fragments and the web page do (startForResult from their activity). */
    private LoginActivity openLogin(Activity from, int code) {
        // The request code is read back from the captured intent, so a code the app changes on the
        // way fails here.
        LoginActivity.startForResult(from, code);
        ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(code, r.requestCode);
        return Robolectric.buildActivity(LoginActivity.class, r.intent).setup().get();
    }

    /** The screen the given one started last, built from the intent it sent. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Checking the class first makes a wrong screen fail here, not later in a cast or a
        // missing view.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A user's tap; the app's one-toast-per-2-s and one-tap-per-second guards are reset first. */
    static void click(Activity a, int id) {
        // Both guards are reset right before the tap because tests tap faster than a user. Without
        // the reset, a second tap within a second would be ignored and a toast within 2 s would
        // not be shown.
        ToastUtils.lastShowTime = 0;
        Utils.fastClick(a, 0);
        a.findViewById(id).performClick();
    }

    static String toast() {
        // Returns null when no toast was shown yet, so a waitFor comparing it with text keeps
        // waiting.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    private static String sp(String key) {
        // A key that was never stored reads as "", which is what the tests assert for a password
        // that was not kept.
        return (String) SPUtil.get(key, "");
    }

    /** The password the server holds for the user with that email. */
    static String password(Store store, String email) {
        // A linear search of the users table; null means no user has that email.
        for (JsonObject u : store.table("users")) {
            if (Store.str(u, "email").equals(email)) return Store.str(u, "password");
        }
        return null;
    }

    /**
     * The language files the app loads at start (SplashActivity: setQFileUrl, then getDic), for the server's
     * messages; waits for all of them, as each one downloaded reloads the current language.
     */
    static void loadLanguage(BaseActivity a) {
        StrUtils.setQFileUrl(a);
        a.getDic();
        // allMatch is true on an empty list, so the code_408 check is what keeps the wait going
        // until the language data has arrived.
        waitFor(() -> Configs.languageObject.has("code_408") && Configs.languageList.stream()
                .allMatch(l -> new File(Configs.LANGUAGE_URL, l.getLanguage() + "_strings.xml").length() > 0));
    }

    /**
     * Returns without waiting; callers wait on isFinishing themselves.
     */
    private LoginActivity logIn(Activity from, int code, String account, String pwd) {
        LoginActivity login = openLogin(from, code);
        type(login, R.id.tv_account, account);
        type(login, R.id.tv_password, pwd);
        click(login, R.id.btn_login);
        return login;
    }

    @Test
    public void loginSavesTheUserAndReturnsOk() {
        // Any activity can start the login; a bare FragmentActivity keeps the home screen out of
        // this test.
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LoginActivity login = openLogin(host, 1021);
        // Empty fields are checked on the device, account first and then password, so the toast is
        // there at once without waiting.
        click(login, R.id.btn_login);
        assertEquals(StrUtils.getLanguage("input_account_notice"), toast());
        type(login, R.id.tv_account, "alice@example.com");
        click(login, R.id.btn_login);
        assertEquals(StrUtils.getLanguage("please_enter_password"), toast());
        type(login, R.id.tv_password, "wrong");
        click(login, R.id.btn_login);
        // A wrong password is only rejected by the server, so the test waits for that toast.
        waitFor(() -> StrUtils.getLanguage("login_fail_toast").equals(toast()));
        assertFalse(login.isFinishing());

        type(login, R.id.tv_password, "alice123");
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("alice@example.com", sp("APP_ACCOUNT"));
        // The password is not kept; only the account, the user id, the token and the user info are
        // stored.
        assertEquals("", sp("APP_PASSWORD"));
        assertEquals("u1003", sp("APP_UID"));
        // The server maps each token it issued to a user id, so the stored token must lead back to
        // u1003.
        assertEquals("u1003", server.store().tokens.get(sp("APP_TOKEN")));
        assertTrue(sp("APP_USERINFO").contains("\"mojie_id\":\"10000003\""));
    }

    @Test
    public void webPageGoLoginIsAnsweredOneAfterLogin() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", "http://127.0.0.1/page.html")).setup().get();
        // The bridge gets the handler name, the JSON data and the callback id cb_1. The gologin
        // action makes the web screen start the login with code 1021.
        web.webView.new NativeBridge().send("callNativeToDo", "{\"action\":\"gologin\"}", "cb_1");
        waitFor(() -> shadowOf(web).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult r = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(1021, r.requestCode);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, r.intent).setup().get();
        type(login, R.id.tv_account, "bob@example.com");
        type(login, R.id.tv_password, "bob123");
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        // The web screen answers the page by evaluating JavaScript, and its last call must carry
        // the callback id and "1".
        String js = shadowOf(web.webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\"responseId\":\"cb_1\"") && js.contains("\"responseData\":\"1\""));
    }

    @Test
    public void registerNeedsTheAgreementThenLogsTheNewUserIn() {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LoginActivity login = openLogin(host, 1021);
        click(login, R.id.tv_register);
        // Peeking leaves the intent for next(), which takes it. r keeps code 1013 for handing the
        // result back later.
        ShadowActivity.IntentForResult r = shadowOf(login).peekNextStartedActivityForResult();
        assertEquals(1013, r.requestCode);
        RegisterActivity reg = next(login, RegisterActivity.class);
        type(reg, R.id.et_email, "dave@example.com");
        type(reg, R.id.et_password, "dave1234");
        type(reg, R.id.et_confirm_pwd, "dave1234");
        click(reg, R.id.btn_register);
        // Registering is refused on the device until the agreement toggle is tapped.
        assertEquals(StrUtils.getLanguage("read_first"), toast());
        click(reg, R.id.toggle_layout);
        click(reg, R.id.btn_register);
        waitFor(reg::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        // The server holds the new user's password as typed.
        assertEquals("dave1234", password(server.store(), "dave@example.com"));
        assertEquals("", sp("APP_PASSWORD"));

        // The test hands the register screen's result to the login screen itself. The login screen
        // then logs the new user in and finishes with OK.
        shadowOf(login).receiveResult(r.intent, Activity.RESULT_OK, null);
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("dave@example.com", sp("APP_ACCOUNT"));
        assertTrue(sp("APP_USERINFO").contains("dave"));
    }

    @Test
    public void findPasswordSendsACodeAndResetsWithIt() {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LoginActivity login = openLogin(host, 1021);
        click(login, R.id.tv_forget_password);
        FindPasswordActivity find = next(login, FindPasswordActivity.class);
        loadLanguage(find);
        type(find, R.id.tv_find_password_email, "alice@example.com");
        click(find, R.id.tv_find_password_verify_code);
        TextView send = find.findViewById(R.id.tv_find_password_verify_code);
        // The countdown starts at 60 s; "59 s" is accepted because a tick may pass before the
        // check. The button stays disabled while it runs.
        waitFor(() -> "60 s".equals(send.getText().toString()) || "59 s".equals(send.getText().toString()));
        assertFalse(send.isEnabled());
        // The server keeps the code only once the request reached it, and the success toast marks
        // that.
        waitFor(() -> StrUtils.getLanguage("send_code_success").equals(toast())); // the app has the answer

        // A leading "9" makes the code wrong. The server answers with 407, and the password must
        // stay the old one.
        type(find, R.id.tv_find_password_code, "9" + server.store().emailCode("alice@example.com"));
        type(find, R.id.tv_find_password_password, "alice999");
        type(find, R.id.tv_find_password_password_again, "alice999");
        click(find, R.id.btn_find_password_reset);
        waitFor(() -> StrUtils.getRequestLanguage(407).equals(toast()));
        assertFalse(find.isFinishing());
        assertEquals("alice123", password(server.store(), "alice@example.com"));

        type(find, R.id.tv_find_password_code, server.store().emailCode("alice@example.com"));
        click(find, R.id.btn_find_password_reset);
        waitFor(find::isFinishing);
        assertEquals("alice999", password(server.store(), "alice@example.com"));
        // Logging in with the new password proves the server accepts it.
        waitFor(logIn(host, 1021, "alice@example.com", "alice999")::isFinishing);
    }

    @Test
    public void logOffScreenResetsThePasswordToo() {
        LogOffActivity off = Robolectric.buildActivity(LogOffActivity.class).setup().get();
        type(off, R.id.et_email, "bob@example.com");
        click(off, R.id.send_code);
        // The code is read from the server's store, so the wait is on the request arriving, not on
        // a toast.
        waitFor(() -> server.store().emailCode("bob@example.com") != null);
        type(off, R.id.et_verification, server.store().emailCode("bob@example.com"));
        type(off, R.id.et_password, "bob4567");
        type(off, R.id.et_confirm_password, "bob4567");
        click(off, R.id.login_btn);
        waitFor(off::isFinishing);
        assertEquals("bob4567", password(server.store(), "bob@example.com"));
    }

    @Test
    public void changePasswordChecksTheOldOneAndKeepsTheNew() {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Logging in first stores a token in APP_TOKEN before the change screen opens.
        LoginActivity login = logIn(host, 1016, "alice@example.com", "alice123");
        waitFor(login::isFinishing);
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        loadLanguage(change);
        type(change, R.id.old_password_input, "nope");
        type(change, R.id.new_password_input, "alice777");
        type(change, R.id.confirm_password_input, "alice777");
        click(change, R.id.submit_button);
        // A wrong old password is refused by the server with its 408 message, and the screen stays
        // open.
        waitFor(() -> StrUtils.getRequestLanguage(408).equals(toast()));
        assertFalse(change.isFinishing());
        type(change, R.id.old_password_input, "alice123");
        click(change, R.id.submit_button);
        waitFor(change::isFinishing);
        assertEquals("alice777", password(server.store(), "alice@example.com"));
        assertEquals("", sp("APP_PASSWORD"));
    }

    @Test
    public void wechatLoginSaysWechatIsNotInstalled() {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LoginActivity login = openLogin(host, 1021);
        // The WeChat row is shown, but no WeChat app is installed on the test device, so tapping
        // only shows a toast.
        assertTrue(login.findViewById(R.id.ll_wx_login).isShown());
        click(login, R.id.btn_weixin_login);
        assertEquals(StrUtils.getLanguage("no_install_wechat"), toast());
        assertFalse(login.isFinishing());
    }
}
