/*
 * Drives the login, registration, password-recovery and password-change screens of the vm package
 * by typing into their fields and clicking their buttons, then checks both the toast text and what
 * the test server's store holds afterwards. Each test starts from openLogin, which launches
 * LoginActivity through its own launch method and loads its language strings before any text is
 * compared. Server replies are awaited with waitFor on a toast, a store entry or the screen
 * finishing, so each step relies on the previous request having completed.
 */
package com.welritec.mojie.account;

import static com.welritec.mojie.account.AccountTest.click;
import static com.welritec.mojie.account.AccountTest.loadLanguage;
import static com.welritec.mojie.account.AccountTest.next;
import static com.welritec.mojie.account.AccountTest.password;
import static com.welritec.mojie.account.AccountTest.toast;
import static com.welritec.mojie.account.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.welritec.mojie.AppTestBase;
import com.welritec.mojie.R;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.vm.ChangePasswordActivity;
import com.welritec.mojie.vm.FindPasswordActivity;
import com.welritec.mojie.vm.LoginActivity;
import com.welritec.mojie.vm.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The other version's account screens (vm.*), started as their own code starts them. */
public class TwinAccountTest extends AppTestBase {

    /**
     * A bare FragmentActivity acts as the caller so launch can start LoginActivity for a result
     * with request code 1021; next then builds the started screen, and loadLanguage runs before
     * returning so toasts and labels compare against loaded strings.
     */
    private LoginActivity openLogin() {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LoginActivity.launch(host, 1021);
        LoginActivity login = next(host, LoginActivity.class);
        loadLanguage(login);
        return login;
    }

    @Test
    public void loginShowsTheServersMessageThenSavesTheToken() {
        LoginActivity login = openLogin();
        // This first toast is asserted right after the click with no waitFor, so the click itself
        // must show it.
        click(login, R.id.ll_login_by_wechat);
        assertEquals("用户未安装微信", toast());
        type(login, R.id.et_account, "10000004");
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_login);
        // A wrong password must produce the text StrUtils.getRequestLanguage gives for code 405;
        // waiting on the toast ties the step to the server reply rather than to a fixed delay.
        waitFor(() -> StrUtils.getRequestLanguage(405).equals(toast()));
        type(login, R.id.et_password, "bob123");
        click(login, R.id.btn_login);
        // Success is shown three ways: the screen finishes, its result code is RESULT_OK, and the
        // token saved under APP_TOKEN maps to uid u1004 in the server's token table.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("u1004", server.store().tokens.get((String) SPUtil.get("APP_TOKEN", "")));
    }

    @Test
    public void registerRefusesAKnownEmailAndClosesTheLogin() {
        LoginActivity login = openLogin();
        click(login, R.id.tv_register);
        // The for-result record is peeked, not removed, before next takes the started intent, so r
        // can later be replayed into the login screen.
        ShadowActivity.IntentForResult r = shadowOf(login).peekNextStartedActivityForResult();
        RegisterActivity reg = next(login, RegisterActivity.class);
        type(reg, R.id.et_email, "alice@example.com");
        type(reg, R.id.et_password, "secret1");
        type(reg, R.id.et_confirm_password, "secret1");
        click(reg, R.id.rl_agree);
        click(reg, R.id.btn_register);
        // A known email must be refused with the code-406 text; only the email is then retyped,
        // and the passwords and ticked agreement stay as entered.
        waitFor(() -> StrUtils.getRequestLanguage(406).equals(toast()));
        type(reg, R.id.et_email, "erin@example.com");
        click(reg, R.id.btn_register);
        waitFor(reg::isFinishing);
        assertEquals("secret1", password(server.store(), "erin@example.com"));
        // Delivering RESULT_OK for the recorded request back to the login screen is what makes it
        // finish after a successful registration.
        shadowOf(login).receiveResult(r.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void findPasswordResetsWithTheEmailedCode() {
        LoginActivity login = openLogin();
        click(login, R.id.tv_forget_pwd);
        FindPasswordActivity find = next(login, FindPasswordActivity.class);
        type(find, R.id.et_email, "nobody@example.com");
        click(find, R.id.btn_send_code);
        // An email unknown to the store must be refused with the code-404 text before any code is
        // sent.
        waitFor(() -> StrUtils.getRequestLanguage(404).equals(toast()));
        type(find, R.id.et_email, "carol@example.com");
        click(find, R.id.btn_send_code);
        // The code is read from the store once the send request has recorded it, so the test types
        // exactly what the server would have emailed.
        waitFor(() -> server.store().emailCode("carol@example.com") != null);
        type(find, R.id.et_code, server.store().emailCode("carol@example.com"));
        type(find, R.id.et_password, "carol456");
        type(find, R.id.et_confirm_password, "carol456");
        click(find, R.id.btn_reset_password);
        waitFor(find::isFinishing);
        assertEquals("carol456", password(server.store(), "carol@example.com"));
    }

    @Test
    public void changePasswordKeepsTheNewOne() {
        LoginActivity login = openLogin();
        type(login, R.id.et_account, "alice@example.com");
        type(login, R.id.et_password, "alice123");
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        // ChangePasswordActivity is built directly and depends on the token saved by the login
        // just above.
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.et_enter_origin_password, "alice123");
        type(change, R.id.et_new_password, "alice555");
        type(change, R.id.et_confirm_new_password, "alice556");
        click(change, R.id.btn_change_password);
        // A mismatched confirmation is rejected on the device: the toast is compared right after
        // the click, without waiting on the server.
        assertEquals(StrUtils.getLanguage("toast_password_not_equal"), toast());
        type(change, R.id.et_confirm_new_password, "alice555");
        click(change, R.id.btn_change_password);
        waitFor(change::isFinishing);
        assertEquals("alice555", password(server.store(), "alice@example.com"));
        // After the change the saved APP_PASSWORD must be empty; the default "" also covers a
        // missing key.
        assertEquals("", SPUtil.get("APP_PASSWORD", ""));
    }
}
