package com.welritec.mojie.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.welritec.mojie.AppTestBase;
import com.welritec.mojie.R;
import androidx.appcompat.app.AppCompatActivity;
import app.home.fragment.ReportFragment;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.vm.CameraActivity;
import com.welritec.mojie.vm.account.LoginActivity;
import com.welritec.mojie.vm.report.ReportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = JpegCamera.class)
public class ReportTest extends AppTestBase {
    static {
        // Retrofit answers on the main thread only on a "Dalvik" VM.
        System.setProperty("java.vm.name", "Dalvik");
    }

    /** The Report tab (the home screen's page), camera granted. */
    static AppCompatActivity reportTab() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        StrUtils.setQFileUrl(RuntimeEnvironment.getApplication());
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ReportFragment.newInstance()).commitNow();
        return host;
    }

    /** Runs the activity the caller started, returns it once it finished. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    void loggedIn(String uid) {
        SPUtil.saveUserInfo("name", "pw", server.store().issueToken(uid), uid);
    }

    static void login(Activity from, String account, String password) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        ((EditText) login.findViewById(R.id.tv_account)).setText(account);
        ((EditText) login.findViewById(R.id.tv_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, null);
    }

    static void takePhoto(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(1006, started.requestCode);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        camera.findViewById(R.id.btn_shutter).performClick();
        camera.findViewById(R.id.btn_confirm).performClick();
        assertTrue(camera.isFinishing());
        shadowOf(from).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    @Test
    public void manualReportAfterLogin() {
        AppCompatActivity tab = reportTab();
        loggedIn("u1003");
        tab.findViewById(R.id.reportText).performClick();
        ReportActivity report = next(tab, ReportActivity.class);
        report.getStsToken();
        waitFor(() -> !android.text.TextUtils.isEmpty(com.welritec.mojie.model.Configs.securityToken));
        report.findViewById(R.id.photoPlaceholderLayout).performClick();
        takePhoto(report);
        ((EditText) report.findViewById(R.id.modelEditText)).setText("Phone Z");
        report.findViewById(R.id.submitButton).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && server.store().table("feedback").size() > 0);
        System.out.println(server.store().table("feedback"));
        System.out.println(ShadowToast.getTextOfLatestToast());
    }
}
