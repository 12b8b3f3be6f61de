package com.welritec.mojie.make;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welritec.mojie.AppTestBase;
import com.welritec.mojie.R;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.vm.CaptureActivity;
import com.welritec.mojie.vm.make.AdvancedMakeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class AdvancedMakeTest extends AppTestBase {
    AdvancedMakeActivity a;

    /** Opens the screen as the home scan does for a machine code, and waits for the model to be drawn. */
    void open(String modelExtId) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SPUtil.put("CURRENT_LANGUAGE_2", "en");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AdvancedMakeActivity.class);
        i.putExtra("SCAN_RESULT", "_path=gjzz&model_ext_id=" + modelExtId + "&pressure_id=2&sn=SN1001");
        // The server answers once the screen is laid out, as a network would.
        synchronized (server.store()) {
            a = Robolectric.buildActivity(AdvancedMakeActivity.class, i).setup().get();
        }
        waitFor(() -> a.isDrawnAble);
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a function item (0 rotate, 1 colour film). */
    void item(int position) {
        a.recyclerView.getChildAt(position).performClick();
    }

    /** Scans a code with the film scanner the screen opens. */
    void scanFilm(String code) {
        item(1);
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("QR_SCAN", code));
    }

    /** The machine reports through the push service. */
    void machine(String content) {
        Intent push = new Intent("com.alibaba.push2.action.MESSAGE_RECEIVED");
        push.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        push.putExtra("title", "advance_make");
        push.putExtra("content", content);
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<JsonObject> table(String name) {
        return server.store().table(name);
    }

    String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void cutsAFilmAndTheMachineFinishes() {
        open("2001");
        assertEquals("Phone X1", text(R.id.model_name));
        assertEquals("Back film", text(R.id.model_type));
        assertNotNull(a.pltView.getDrawable());
        waitFor(() -> table("pushes").size() == 1);
        JsonObject status = table("pushes").get(0);
        assertEquals("SN1001", status.get("target_value").getAsString());
        assertTrue(status.get("body").getAsString().contains("\"app_status\":1"));

        // pressure: Standard (from the code) → Heavy
        assertEquals("Standard >", text(R.id.pressure_level));
        a.findViewById(R.id.pressure_level).performClick();
        Dialog pressures = ShadowDialog.getLatestDialog();
        ListView list = pressures.findViewById(R.id.result_list);
        shadowOf(list).performItemClick(2);
        pressures.findViewById(R.id.pressure_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Heavy >", text(R.id.pressure_level));

        item(0); // rotate
        scanFilm("d=F1001");
        waitFor(() -> a.filmView.getVisibility() == View.VISIBLE);
        assertEquals("Standard", text(R.id.pressure_level)); // the film sets its pressure
        a.findViewById(R.id.pressure_level).performClick();
        assertEquals("The film sets the pressure", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.widget_print).performClick();
        waitFor(() -> table("cut_jobs").size() == 1);
        JsonObject job = table("cut_jobs").get(0);
        assertEquals("2", job.get("pressure_id").getAsString());
        assertEquals("1", job.get("spin").getAsString());
        assertEquals("5.00", job.get("move_x").getAsString()); // the film where it was placed
        assertTrue(job.get("ext").getAsString().endsWith(",mojie_android"));

        machine("{\"cut_status\":2}");
        assertEquals("Cutting…", dialogText(R.id.image_title));
        machine("{\"cut_status\":3}");
        assertEquals("Cutting finished", dialogText(R.id.message_tv));
        waitFor(() -> table("print_logs").size() == 1);
        assertEquals("F1001", table("print_logs").get(0).get("d").getAsString());
    }
}
