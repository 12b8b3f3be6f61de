/*
 * Tests that the home screen continues what needed a login, through
 * SplashActivity.onActivityResult. home() opens it with the consent already stored and every
 * permission granted, then empties the queue of started screens. The first test runs the whole
 * path from a row on the mine tab, through a real login, to the screen the row opens. The second
 * calls onActivityResult directly with each request code and checks the screen started or the tab
 * selected. A cancelled login must start nothing.
 */
package com.welritec.mojie.account;

import static com.welritec.mojie.account.AccountTest.click;
import static com.welritec.mojie.account.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welritec.mojie.AppTestBase;
import com.welritec.mojie.R;
import com.welritec.mojie.SplashActivity;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.vm.CaptureActivity;
import com.welritec.mojie.vm.WebActivity;
import com.welritec.mojie.vm.account.LoginActivity;
import com.welritec.mojie.vm.add.BindDeviceActivity;
import com.welritec.mojie.vm.mine.ChangePasswordActivity;
import com.welritec.mojie.vm.mine.MessageActivity;
import com.welritec.mojie.vm.mine.MyArticleActivity;
import com.welritec.mojie.vm.report.ReportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** What asked for the login goes on after it (SplashActivity.onActivityResult). */
public class LoginResumeTest extends AppTestBase {

    /** The home screen after the consent, every permission it asks for allowed. */
    private SplashActivity home() {
        // Stored before the build so no consent dialog appears.
        SPUtil.put("APP_AGREE", "1");
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked, answered = null;
        // Each answer may lead to another request; the loop stops when no new request object
        // appears.
        while ((asked = shadowOf(home).getLastRequestedPermission()) != null && asked != answered) {
            shadowOf(home.getApplication()).grantPermissions(asked.requestedPermissions);
            home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            answered = asked;
        }
        while (shadowOf(home).getNextStartedActivity() != null) ;
        return home;
    }

    @Test
    public void mineRowWithoutTokenLogsInThenOpensChangePassword() {
        SplashActivity home = home();
        home.selectTab(4);
        // The tab's views exist only after the main looper has run, so the test waits for the row
        // to appear.
        waitFor(() -> home.findViewById(R.id.sv_mine_change_password) != null);
        click(home, R.id.sv_mine_change_password);
        // Without a token the row asks for a login with code 1016 instead of opening its screen.
        ShadowActivity.IntentForResult r = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(1016, r.requestCode);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, r.intent).setup().get();
        type(login, R.id.tv_account, "alice@example.com");
        type(login, R.id.tv_password, "alice123");
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        // The login's own result code and intent go back to the home screen, as the system would
        // pass them.
        shadowOf(home).receiveResult(r.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachRequestCodeResumesItsAction() {
        SplashActivity home = home();
        home.loginByScan("_path=scan_login&session=s42");
        assertEquals(1055, shadowOf(home).getNextStartedActivityForResult().requestCode);
        // Clears the plain queue of started screens, so the loop below reads only what each result
        // starts.
        shadowOf(home).getNextStartedActivity();
        // The store issues the token directly, so the scan login can go on without the login
        // screen.
        SPUtil.put("APP_TOKEN", server.store().issueToken("u1003"));
        home.onActivityResult(1055, Activity.RESULT_OK, null);
        // The server records which user confirmed the session from the scanned text.
        waitFor(() -> "u1003".equals(server.store().scanLogins.get("session=s42")));
        // Camera access is granted before the loop, which expects codes 1017 and 1053 to open
        // CaptureActivity.
        shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Object[][] opens = {{1016, ChangePasswordActivity.class}, {1017, CaptureActivity.class},
                {1018, WebActivity.class}, {1019, ReportActivity.class}, {1020, MessageActivity.class},
                {1022, MyArticleActivity.class}, {1052, BindDeviceActivity.class}, {1053, CaptureActivity.class}};
        for (Object[] o : opens) {
            home.onActivityResult((Integer) o[0], Activity.RESULT_OK, null);
            Intent next = shadowOf(home).getNextStartedActivity();
            // The message names the request code that failed.
            assertEquals(o[0] + "", ((Class<?>) o[1]).getName(), next.getComponent().getClassName());
        }
        // A cancelled login opens nothing, even for a code that opens a screen after OK.
        home.onActivityResult(1016, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());
        // Codes 1015 and 1038 switch the page to 3 and 1 instead of starting a screen.
        home.onActivityResult(1015, Activity.RESULT_OK, null);
        assertEquals(3, home.viewPager.getCurrentItem());
        home.onActivityResult(1038, Activity.RESULT_OK, null);
        assertEquals(1, home.viewPager.getCurrentItem());
    }
}
