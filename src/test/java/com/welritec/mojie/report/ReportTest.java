/*
 * Tests the report feedback flow against the test server. The Report tab leads to login, the
 * scanner or vm.report.ReportActivity, and photos come from CameraActivity with the JpegCamera
 * shadow, so every upload is a decodable JPEG. The helpers run in order: reportTab sets up login
 * and clears the cached STS token, next opens the started screen and fetches credentials,
 * takePhoto drives the camera and returns its result, and confirmSuccess closes the success
 * dialog. Each test then checks the single feedback row and the stored object its img_oss_object
 * key names. The last test does the same for com.welritec.mojie.vm.ReportActivity.
 */
package com.welritec.mojie.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.UpdateProgressDialog;
import app.home.fragment.ReportFragment;

import com.google.gson.JsonObject;
import com.welritec.mojie.AppTestBase;
import com.welritec.mojie.R;
import com.welritec.mojie.model.Configs;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.vm.CameraActivity;
import com.welritec.mojie.vm.CaptureActivity;
import com.welritec.mojie.vm.account.LoginActivity;
import com.welritec.mojie.vm.report.ReportActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Report (Report tab → vm/report/ReportActivity), the camera, and the other version's report screen. */
@Config(shadows = JpegCamera.class)
public class ReportTest extends AppTestBase {

    /** The Report tab of the home screen, camera granted; uid logged in unless null. */
    AppCompatActivity reportTab(String uid) {
        // Granted up front so the camera screens open without a permission request in the way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        StrUtils.setQFileUrl(RuntimeEnvironment.getApplication());
        // With a null uid no user info is saved, which is the logged-out state
        // reportNeedsLoginAndPhoto relies on.
        if (uid != null) SPUtil.saveUserInfo("name", "pw", server.store().issueToken(uid), uid);
        ToastUtils.lastShowTime = 0;
        // Cleared so next() fetches fresh credentials for the first screen of every test, instead
        // of reusing a token left by a previous test, such as the "expired" one.
        Configs.securityToken = "";
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ReportFragment.newInstance()).commitNow();
        return host;
    }

    /** The activity `from` started, created; the STS credentials the app fetched at start. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Credentials are fetched only when none are cached. waitFor blocks until the asynchronous
        // getStsToken has stored a token, so uploads started afterwards have one.
        if (TextUtils.isEmpty(Configs.securityToken)) {
            ((com.welritec.mojie.base.BaseActivity) activity).getStsToken();
            waitFor(() -> !TextUtils.isEmpty(Configs.securityToken));
        }
        return activity;
    }

    /** Scans code with the scanner the tab started. */
    static void scan(AppCompatActivity tab, String code) {
        tab.findViewById(R.id.reportLayout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(tab).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(tab).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("QR_SCAN", code));
    }

    /** Shoots and confirms with the camera `from` started; returns the camera screen. */
    static CameraActivity takePhoto(Activity from, int requestCode) {
        // The camera must be the next activity started for a result, with the given request code:
        // 1006 for vm.report.ReportActivity, 1005 for the vm.ReportActivity screen.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        // Shutter then confirm takes a JpegCamera picture and returns it. The screen must be
        // finishing, or no result was set.
        camera.findViewById(R.id.btn_shutter).performClick();
        camera.findViewById(R.id.btn_confirm).performClick();
        assertTrue(camera.isFinishing());
        // The camera's result code and intent are handed back to from, as the system would deliver
        // them.
        shadowOf(from).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        return camera;
    }

    /** Waits for the success dialog, confirms it: the screen closes. */
    void confirmSuccess(Activity screen) {
        // A dialog can be the latest one before it is shown, hence both conditions.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof app.dialog.MessageDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.message_confirm).performClick();
        waitFor(screen::isFinishing);
    }

    static int retries(ReportActivity report) {
        try {
            // uploadRetryCount is private, so it is read by reflection. A missing field or denied
            // access fails the test as an AssertionError rather than a checked exception.
            java.lang.reflect.Field count = ReportActivity.class.getDeclaredField("uploadRetryCount");
            count.setAccessible(true);
            return count.getInt(report);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    JsonObject onlyFeedback() {
        // Exactly one row is allowed, so a duplicate insert after a retry would fail here.
        List<JsonObject> rows = server.store().table("feedback");
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    void assertStored(String key) {
        // The bytes must exist under key in the store's bucket and decode as an image, so the
        // camera's JPEG reached the store whole.
        byte[] bytes = server.store().object(server.store().bucket, key);
        assertNotNull(key, bytes);
        assertNotNull(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    /**
     * Opened from reportText with no scanned code, the screen asks for the model by hand and keys
     * the photo under model 0.
     */
    @Test
    public void manualReportUploadsPhotoAndFeedback() {
        AppCompatActivity tab = reportTab("u1003");
        tab.findViewById(R.id.reportText).performClick();
        ReportActivity report = next(tab, ReportActivity.class);
        assertTrue(report.findViewById(R.id.modelEditText).isShown());

        report.findViewById(R.id.photoPlaceholderLayout).performClick();
        takePhoto(report, 1006);
        assertTrue(report.findViewById(R.id.photoPreview).isShown());
        ((EditText) report.findViewById(R.id.modelEditText)).setText("Phone Z");
        ((EditText) report.findViewById(R.id.remarkEditText)).setText("edge lifts");
        Configs.securityToken = "expired"; // the store refuses the photo until the app's next STS refresh
        report.findViewById(R.id.submitButton).performClick();
        // Two attempts means the first upload failed and was retried. getStsToken then stores a
        // valid token before the success dialog is awaited.
        waitFor(() -> retries(report) >= 2); // a second attempt: the first one failed
        report.getStsToken();
        confirmSuccess(report);

        JsonObject row = onlyFeedback();
        assertEquals("u1003", row.get("user_uuid").getAsString());
        assertEquals("Phone Z", row.get("remark_model_name").getAsString());
        assertEquals("edge lifts", row.get("remark").getAsString());
        String key = row.get("img_oss_object").getAsString();
        // For example feedback/android/0/ followed by digits and _feedback.jpg.
        assertTrue(key, key.matches("feedback/android/0/\\d+_feedback\\.jpg"));
        assertStored(key);
    }

    @Test
    public void scannedReportTakesModelTypeAndExtraPhotos() {
        // A models row whose id 301 and type_id 2 match the code's model_id and plt_type.
        JsonObject model = new JsonObject();
        model.addProperty("id", "301");
        model.addProperty("name", "Pad Z");
        model.addProperty("type_id", 2);
        server.store().table("models").add(model);
        AppCompatActivity tab = reportTab("u1003");
        // The test expects the model field hidden, the title as the name plus the rear_mo text,
        // and the pad notice for this code.
        scan(tab, "http://app.example/feedback/index.html?model_name=Pad%20Z&plt_type=2&model_id=301&position_type=0");
        ReportActivity report = next(tab, ReportActivity.class);
        // mainScroll appears asynchronously, so the checks wait for it.
        waitFor(() -> report.findViewById(R.id.mainScroll).isShown());
        assertEquals("Pad Z/ " + StrUtils.getLanguage("rear_mo"), ((TextView) report.findViewById(R.id.modelNameText)).getText().toString());
        assertFalse(report.findViewById(R.id.modelEditText).isShown());
        assertEquals(StrUtils.getLanguage("report_notice1_pad"), ((TextView) report.findViewById(R.id.noticeTitleA)).getText().toString());

        report.findViewById(R.id.photoPlaceholderLayout).performClick();
        takePhoto(report, 1006);
        RecyclerView photos = report.findViewById(R.id.photoRecycler);
        // Slots are positions in photoRecycler: position 1 after the first photo, then 3. idle()
        // lets the adapter bind the new holders before they are looked up.
        photos.findViewHolderForAdapterPosition(1).itemView.performClick();
        takePhoto(report, 1006);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        photos.findViewHolderForAdapterPosition(3).itemView.performClick(); // the last slot
        takePhoto(report, 1006);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_photo_delete).getVisibility());
        report.findViewById(R.id.submitButton).performClick();
        confirmSuccess(report);
        // No upload progress dialog may still be showing once the success dialog is confirmed.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof UpdateProgressDialog && d.isShowing()));

        // The keys are comma-separated, one per photo. The file suffix follows the slot: none for
        // the placeholder photo, then 1 and 3, all under model 301.
        String[] keys = onlyFeedback().get("img_oss_object").getAsString().split(",");
        assertEquals(3, keys.length);
        assertTrue(keys[0], keys[0].matches("feedback/android/301/\\d+_feedback\\.jpg"));
        assertTrue(keys[1], keys[1].matches("feedback/android/301/\\d+_feedback1\\.jpg"));
        assertTrue(keys[2], keys[2].matches("feedback/android/301/\\d+_feedback3\\.jpg"));
        assertStored(keys[0]);
        assertStored(keys[1]);
        assertStored(keys[2]);
        assertEquals("301", onlyFeedback().get("model_id").getAsString());
    }

    @Test
    public void scannedCodeWithAnEmptyModelIdKeysThePhotoUnderZero() {
        AppCompatActivity tab = reportTab("u1003");
        scan(tab, "http://app.example/feedback/index.html?model_name=Phone%20Q&plt_type=1&model_id=&position_type=0");
        ReportActivity report = next(tab, ReportActivity.class);
        waitFor(() -> report.findViewById(R.id.mainScroll).isShown());
        report.findViewById(R.id.photoPlaceholderLayout).performClick();
        takePhoto(report, 1006);
        report.findViewById(R.id.submitButton).performClick();
        confirmSuccess(report);
        String key = onlyFeedback().get("img_oss_object").getAsString();
        assertTrue(key, key.matches("feedback/android/0/\\d+_feedback\\.jpg"));
        assertStored(key);
    }

    @Test
    public void reportNeedsLoginAndPhoto() {
        AppCompatActivity tab = reportTab(null);
        tab.findViewById(R.id.reportText).performClick();
        ShadowActivity.IntentForResult login = shadowOf(tab).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Logged out, the tab sends reportText to LoginActivity for a result, under request code
        // 1019.
        assertEquals(1019, login.requestCode);

        SPUtil.saveUserInfo("name", "pw", server.store().issueToken("u1003"), "u1003");
        // A code whose path is not the feedback page gives the toast_scan_real_report_code toast
        // and starts the scanner again.
        scan(tab, "http://app.example/other/index.html?model_id=1");
        assertEquals(StrUtils.getLanguage("toast_scan_real_report_code"), ShadowToast.getTextOfLatestToast());
        assertEquals(CaptureActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

        tab.findViewById(R.id.reportText).performClick();
        ReportActivity report = next(tab, ReportActivity.class);
        ToastUtils.lastShowTime = 0;
        // Submitting with no photo only toasts take_photo_first, and the feedback table stays
        // empty.
        report.findViewById(R.id.submitButton).performClick();
        assertEquals(StrUtils.getLanguage("take_photo_first"), ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().table("feedback").isEmpty());
    }

    @Test
    public void cameraShowsGuideRetakesAndSavesJpeg() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        StrUtils.setQFileUrl(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CameraActivity.launchForResult(caller, 1006, "cam_test.jpg", 1);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        CameraActivity camera = controller.get();
        assertTrue(camera.findViewById(R.id.preview_image_view).isShown());
        // Keeping the first Camera lets the test check that pausing released it. Comparing child
        // counts shows resume did not add a second preview view.
        android.hardware.Camera first = camera.camera;
        int views = camera.previewContainer.getChildCount();
        controller.pause().resume(); // leaving the app and coming back
        assertTrue(shadowOf(first).isReleased());
        assertEquals(views, camera.previewContainer.getChildCount());

        // Shutter switches to the capture controls, and refocus returns to the preview controls; a
        // second shot is then confirmed.
        camera.findViewById(R.id.btn_shutter).performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.controls_capture).getVisibility());
        camera.findViewById(R.id.btn_refocus).performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.controls_preview).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.controls_capture).getVisibility());
        camera.findViewById(R.id.btn_shutter).performClick();
        camera.findViewById(R.id.btn_confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String path = shadowOf(camera).getResultIntent().getStringExtra("imagePath");
        // The result path is Configs.FEEDBACK_FILE_URL plus the requested file name, and the file
        // there must decode as a bitmap.
        assertEquals(Configs.FEEDBACK_FILE_URL + "cam_test.jpg", path);
        assertNotNull(BitmapFactory.decodeFile(path));
        // Deleting asserts the file existed and leaves nothing behind for later tests.
        assertTrue(new File(path).delete());
        controller.destroy();
        // destroy must release the camera the screen holds after the resume, not just the first
        // one.
        assertTrue(shadowOf(camera.camera).isReleased());
    }

    @Test
    public void otherVersionReportUploadsOnePhotoMultipart() {
        reportTab("u1003");
        // This screen takes SCAN_RESULT as a bare query string. With plt_type=1 and no
        // position_type, the test expects the front_mo text in the title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.welritec.mojie.vm.ReportActivity.class)
                .putExtra("SCAN_RESULT", "model_name=Phone%20X1&plt_type=1&model_id=101");
        com.welritec.mojie.vm.ReportActivity report = Robolectric.buildActivity(com.welritec.mojie.vm.ReportActivity.class, intent).setup().get();
        assertEquals("Phone X1/ " + StrUtils.getLanguage("front_mo"), ((TextView) report.findViewById(R.id.tv_content_model_name)).getText().toString());
        // tv_ready is clicked first. Upload with no photo then gives the take_photo_first toast.
        report.findViewById(R.id.tv_ready).performClick();
        report.findViewById(R.id.btn_upload).performClick();
        assertEquals(StrUtils.getLanguage("take_photo_first"), ShadowToast.getTextOfLatestToast());
        report.findViewById(R.id.ll_add_photo).performClick();
        // This screen starts its camera under request code 1005.
        takePhoto(report, 1005);
        assertTrue(report.findViewById(R.id.iv_myphoto).isShown());
        ((EditText) report.findViewById(R.id.et_input_remark)).setText("corner gap");
        report.findViewById(R.id.btn_upload).performClick();
        confirmSuccess(report);

        // One row with model 101 and the remark, whose single key names a stored JPEG.
        JsonObject row = onlyFeedback();
        assertEquals("101", row.get("model_id").getAsString());
        assertEquals("corner gap", row.get("remark").getAsString());
        assertStored(row.get("img_oss_object").getAsString());
    }
}
