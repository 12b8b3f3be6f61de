/*
 * Exercises the precision screen, which reads a model bean, a serial and a model ext id from its
 * intent and, unless a ZBeam extra is given, fetches the machine's current offsets from the test
 * server. The offsets are shown as millimetre texts, moved in 0.1 steps by plus and minus buttons
 * and held within ±5.0; confirming finishes the screen with RESULT_OK and the edited ZBeam. With
 * no offsets at all the screen shows nothing and will not return.
 */
package com.welritec.mojie.make;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welritec.mojie.R;
import com.welritec.mojie.model.ZBeam;
import com.welritec.mojie.model.dao.ModelExtBean;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.vm.make.AZoomActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AZoomTest extends MakeTestBase {
    /**
     * The screen under test, replaced by each open().
     */
    AZoomActivity a;

    /** Starts the screen with the extras it reads. */
    void open(ZBeam zbeam) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AZoomActivity.class);
        i.putExtra("modelExtBean", new Gson().fromJson(modelExtJson(), ModelExtBean.class));
        i.putExtra("sn", "SN1001");
        i.putExtra("model_ext_id", "2001");
        // With this extra the screen starts from the given values; the clamping test relies on
        // that and runs without any token.
        if (zbeam != null) i.putExtra("zbeam", zbeam);
        a = start(AZoomActivity.class, i).get();
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    void tap(int id, int times) {
        for (int n = 0; n < times; n++) a.findViewById(id).performClick();
    }

    @Test
    public void adjustsTheMachinesPrecision() {
        // A token issued by the test server's store lets the offset fetch succeed; the last test
        // omits it and the server refuses.
        SPUtil.put("APP_TOKEN", server.store().issueToken("u1001"));
        open(null);
        assertEquals("Phone X1", text(R.id.tv_name));
        waitFor(() -> a.zbeam != null);
        assertEquals("-0.2mm", text(R.id.zoom_frame_x));
        assertEquals("0.3mm", text(R.id.zoom_frame_y));
        assertEquals("0.1mm", text(R.id.zoom_camera));
        // Three steps from -0.2 give -0.2 + 3 × 0.1 = 0.1.
        tap(R.id.zoom_frame_x_plus, 3);
        // 0.1 − 0.1 gives the 0.0 checked below.
        tap(R.id.zoom_camera_minus, 1);
        assertEquals("0.1mm", text(R.id.zoom_frame_x));
        assertEquals("0.0mm", text(R.id.zoom_camera));
        tap(R.id.click_me, 1);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The edited offsets come back as a serializable extra under the same "zbeam" key the
        // screen accepts.
        ZBeam result = (ZBeam) shadowOf(a).getResultIntent().getSerializableExtra("zbeam");
        assertEquals(0.1f, result.getFrame_zoom_x(), 0.0001);
        assertEquals(0.3f, result.getFrame_zoom_y(), 0.0001);
        assertEquals(0.0f, result.getCamera_zoom_y(), 0.0001);
    }

    @Test
    public void stepsStopAtFiveMillimetres() {
        ZBeam given = new ZBeam();
        given.setFrame_zoom_x(4.9f);
        given.setFrame_zoom_y(-4.95f);
        given.setCamera_zoom_x(4.8f);
        open(given);
        // 4.9 + 3 × 0.1 would be 5.2 but stops at 5.0; the frame y steps from -4.95 by −0.2 stop
        // at -5.0; camera 4.8 + 0.5 stops at 5.0.
        tap(R.id.zoom_frame_x_plus, 3);
        tap(R.id.zoom_frame_y_minus, 2);
        tap(R.id.zoom_camera_plus, 5);
        assertEquals("5.0mm", text(R.id.zoom_frame_x));
        assertEquals("-5.0mm", text(R.id.zoom_frame_y));
        assertEquals("5.0mm", text(R.id.zoom_camera));
        // Stepping back starts from the clamped 5.0, not the unclamped sum, so one step down gives
        // 4.9.
        tap(R.id.zoom_frame_x_minus, 1);
        assertEquals("4.9mm", text(R.id.zoom_frame_x));
        assertEquals(5.0f, a.zbeam.getCamera_zoom_y(), 0.0001);
    }

    @Test
    public void withoutTheMachinesValuesNothingIsReturned() {
        open(null); // not logged in: the server refuses the device's values
        // The refusal changes nothing on screen, so the test only lets it arrive before checking.
        settle();
        assertNull(a.zbeam);
        tap(R.id.zoom_frame_x_plus, 1);
        tap(R.id.click_me, 1);
        // Buttons have no values to move and confirm does nothing, so the text stays empty and the
        // screen stays open.
        assertEquals("", text(R.id.zoom_frame_x));
        assertFalse(a.isFinishing());
    }
}
