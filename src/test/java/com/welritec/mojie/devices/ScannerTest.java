/*
 * Drives the capture screen with raw preview frames: a frame with no code leaves it open, and a
 * frame holding a QR code finishes it with RESULT_OK and the decoded text under QR_SCAN. A second
 * screen, left with Back, reports RESULT_CANCELED and gives up its camera once paused.
 */
package com.welritec.mojie.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.welritec.mojie.vm.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The scanner keeps looking at frames without a code, answers the first code, and Back cancels. */
public class ScannerTest extends DevicesTestBase {

    @Test
    public void framesUntilACode() throws Exception {
        // Granted before setup, so the screen has an open camera whose preview size the next lines
        // read.
        grantCamera();
        CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Camera.Size size = a.camera.getParameters().getPreviewSize();
        // Width × height × 3 / 2 is a 4:2:0 preview buffer, a full luma plane plus half as many
        // chroma bytes; 640×480 gives 460800 bytes. It is all zeros, so no code is found and the
        // screen must stay open.
        a.onPreviewFrame(new byte[size.width * size.height * 3 / 2], a.camera);
        assertFalse(a.isFinishing());
        // qrFrame from the shared base draws the text as a code into a buffer of the same preview
        // size.
        a.onPreviewFrame(qrFrame("https://wx.app.example/pages/index/index?sn=SN1001", size.width, size.height), a.camera);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("https://wx.app.example/pages/index/index?sn=SN1001", shadowOf(a).getResultIntent().getStringExtra("QR_SCAN"));

        ActivityController<CaptureActivity> back = Robolectric.buildActivity(CaptureActivity.class).setup();
        back.get().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back.get()).getResultCode());
        // The camera field is cleared on pause, not on Back, so the lifecycle must reach pause
        // before the check.
        back.pause();
        assertEquals(null, back.get().camera);
    }
}
