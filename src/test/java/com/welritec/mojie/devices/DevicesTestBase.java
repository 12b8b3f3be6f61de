/*
 * Shared helpers for the device and consumable tests: loginAs writes the session keys straight
 * into SPUtil, home opens SplashActivity with agreement and permissions set, and scan drives the
 * real CaptureActivity with a synthetic camera frame so decoding and routing run as in the app.
 * The smaller helpers click views, reset the toast limit, read the latest toast and pop the next
 * started intent; the popping helpers consume Robolectric's shadow state, so the order of calls
 * matters.
 */
package com.welritec.mojie.devices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welritec.mojie.AppTestBase;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.vm.CaptureActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the device/consumable tests: a logged-in user, a QR code shown to the scanner's camera. */
public abstract class DevicesTestBase extends AppTestBase {

    /** Stores what a login as this seeded user leaves behind (token and user info). */
    protected void loginAs(String uid) {
        // issueToken registers a fresh token for the uid in the server store, so requests carrying
        // APP_TOKEN are answered as that user; the user row is saved as its toString() text.
        SPUtil.put("APP_TOKEN", server.store().issueToken(uid));
        SPUtil.put("APP_USERINFO", server.store().find("users", "uid", uid).toString());
        SPUtil.put("APP_UID", uid);
    }

    /** The home screen as the app opens it once the user agreed and allowed what it asks. */
    protected static com.welritec.mojie.SplashActivity home(Intent intent) {
        // Set before the activity is built so the screen starts as it would after the user agreed.
        SPUtil.put("APP_AGREE", "1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA);
        // The given intent, such as one carrying the SCANNING action, is the one the screen is
        // created with.
        com.welritec.mojie.SplashActivity a = Robolectric.buildActivity(com.welritec.mojie.SplashActivity.class, intent).setup().get();
        waitFor(() -> true);
        return a;
    }

    protected static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The luminance plane of an NV21 frame showing a QR code of the text (chroma neutral). */
    static byte[] qrFrame(String text, int w, int h) throws Exception {
        // The code is square, sized to the shorter side of the frame.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, Math.min(w, h), Math.min(w, h));
        // NV21 is a full-size Y plane followed by interleaved chroma at a quarter of the pixels
        // per channel, w*h*3/2 bytes in all; a 640x480 frame takes 460800, and 128 everywhere
        // means neutral chroma.
        byte[] nv21 = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        // Centers the code; the margin falls on the longer axis, e.g. a 480-pixel code in a
        // 640x480 frame starts at x=80, y=0.
        int ox = (w - m.getWidth()) / 2, oy = (h - m.getHeight()) / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int mx = x - ox, my = y - oy;
                boolean dark = mx >= 0 && my >= 0 && mx < m.getWidth() && my < m.getHeight() && m.get(mx, my);
                // Only the Y plane is written: dark modules 0, all else 255, so the chroma stays
                // neutral.
                nv21[y * w + x] = dark ? 0 : (byte) 255;
            }
        }
        return nv21;
    }

    /**
     * Takes the scanner the caller just started, hands its camera a frame with the QR code of the
     * text and returns the scanner's answer to the caller. Returns the scanner's request.
     */
    protected static ShadowActivity.IntentForResult scan(Activity caller, String text) throws Exception {
        // The for-result record is removed and then the plain started intent of the same launch,
        // so nextStarted afterwards reports only what the caller opens in response to the scan.
        ShadowActivity.IntentForResult req = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), req.intent.getComponent().getClassName());
        shadowOf(caller).getNextStartedActivity();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, req.intent).setup().get();
        // The frame is built at the scanner's configured preview size so its byte length and
        // layout match what the decoder reads.
        Camera.Size size = capture.camera.getParameters().getPreviewSize();
        // The preview callback is called directly, and the result code is asserted right after, so
        // decoding must finish within this call.
        capture.onPreviewFrame(qrFrame(text, size.width, size.height), capture.camera);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The scanner's result intent reaches the caller as a RESULT_OK answer to the recorded
        // request.
        shadowOf(caller).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        waitFor(() -> true);
        return req;
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        waitFor(() -> true);
    }

    protected static void allowToast() {
        // Zeroing the last show time lets the next toast through even if one was shown just
        // before.
        ToastUtils.lastShowTime = 0;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The activity the caller started last (null when none). */
    protected static Intent nextStarted(Activity caller) {
        // Each call removes the intent it returns, so it is not reported again.
        return shadowOf(caller).getNextStartedActivity();
    }
}
