/*
 * Drives the advanced cutting screen against the test server. Opening it with a scanned machine
 * code loads the model and its outline and tells the machine the app is ready (a push with
 * app_status 1). A colour film is scanned through CaptureActivity and placed by dragging, and
 * print posts a cut job. The machine's progress then arrives as push broadcasts whose cut_status
 * moves the progress dialog: 2 cutting, 3 finished, 4 cancelled, 5 interrupted, 100 failed.
 * Helpers read the server's tables through server.store() and space taps so the app's double-tap
 * guard lets them through.
 */
package com.welritec.mojie.make;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welritec.mojie.R;
import com.welritec.mojie.model.Configs;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.vm.CaptureActivity;
import com.welritec.mojie.vm.make.AdvancedMakeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class AdvancedMakeTest extends MakeTestBase {
    /**
     * The screen under test, replaced on each open().
     */
    AdvancedMakeActivity a;

    /** Opens the screen as the home scan does for a machine code, and waits for the model to be drawn. */
    void open(String modelExtId) {
        // Granted up front because the film item opens the scanner, which needs the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A static, so it keeps pointing at the test server's bucket for every later screen too.
        Configs.ALIYUN_DOMAIN = server.baseUrl() + server.store().bucket; // as the start-up's dictionary sets it
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AdvancedMakeActivity.class);
        // The scanned text carries the model ext id, pressure id 2 (shown as Standard) and the
        // serial.
        i.putExtra("SCAN_RESULT", "_path=gjzz&model_ext_id=" + modelExtId + "&pressure_id=2&sn=SN1001");
        // The server answers once the screen is laid out, as a network would.
        synchronized (server.store()) {
            a = start(AdvancedMakeActivity.class, i).get();
        }
        // isDrawnAble turns true once the model's outline is drawn; later steps act on that
        // drawing.
        waitFor(() -> a.isDrawnAble);
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a function item (0 rotate, 1 colour film). */
    void item(int position) {
        // A child of the recycler view by position, which holds while both items are laid out.
        a.recyclerView.getChildAt(position).performClick();
    }

    /** Scans a code with the film scanner the screen opens. */
    void scanFilm(String code) {
        item(1);
        // Robolectric runs no scanner, so the test takes the recorded start and hands back the
        // code under QR_SCAN, the extra the capture screen returns.
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("QR_SCAN", code));
    }

    /** The machine reports through the push service. */
    void machine(String content) {
        Intent push = new Intent("com.alibaba.push2.action.MESSAGE_RECEIVED");
        // Limited to the app's package so only its own receiver gets the message; the title tells
        // it which screen the content is for.
        push.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        push.putExtra("title", "advance_make");
        push.putExtra("content", content);
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        // Idling runs the receiver and what it posts before the helper returns, so callers can
        // check the dialog at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<JsonObject> table(String name) {
        return server.store().table(name);
    }

    String dialogText(int id) {
        // The dialog, or the view inside it, may only appear after a later answer, so both are
        // awaited before reading.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Taps print (a second past any earlier tap, so the double-tap guard lets it through). */
    void print() {
        pause(1000);
        // The pause also idles the looper for that second, so anything due in between has run.
        a.findViewById(R.id.widget_print).performClick();
    }

    void drag(int dx, int dy) {
        View film = a.filmView;
        // One down, move and up gesture starting at (100, 100); the film follows by (dx, dy) as
        // far as its bounds allow.
        film.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        film.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        film.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    /** The job the server took, once the app shows the server's answer (not only "sending"). */
    JsonObject lastJob(int count) {
        // count is the total number of jobs expected, so the newest is at count − 1. Waiting for
        // the remote_success message as well keeps the machine's later pushes from arriving while
        // the app still shows only "sending".
        waitFor(() -> table("cut_jobs").size() == count);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()
                && StrUtils.getLanguage("remote_success").contentEquals(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage()));
        return table("cut_jobs").get(count - 1);
    }

    @Test
    public void cutsAFilmAndTheMachineFinishes() {
        open("2001");
        assertEquals("Phone X1", text(R.id.model_name));
        assertEquals("Back film", text(R.id.model_type));
        assertNotNull(a.pltView.getDrawable());
        // Exactly one push: the ready status sent when the screen opened.
        waitFor(() -> table("pushes").size() == 1);
        JsonObject status = table("pushes").get(0);
        assertEquals("SN1001", status.get("target_value").getAsString());
        assertTrue(status.get("body").getAsString().contains("\"app_status\":1"));

        // pressure: Standard (from the code) → Heavy
        assertEquals("Standard >", text(R.id.pressure_level));
        a.findViewById(R.id.pressure_level).performClick();
        Dialog pressures = ShadowDialog.getLatestDialog();
        ListView list = pressures.findViewById(R.id.result_list);
        // Position 2 of the pressure list is Heavy, as the label checked below shows.
        shadowOf(list).performItemClick(2);
        pressures.findViewById(R.id.pressure_confirm).performClick();
        // The confirm's effect on the label is posted, so the looper is idled before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Heavy >", text(R.id.pressure_level));

        item(0); // rotate
        scanFilm("d=F1001");
        waitFor(() -> a.filmView.getVisibility() == View.VISIBLE);
        waitFor(() -> a.filmView.getDrawable() != null); // the film's picture over the outline
        // After a film is scanned its own pressure replaces the chosen Heavy and the row loses its
        // ">"; tapping it then only toasts.
        assertEquals("Standard", text(R.id.pressure_level)); // the film sets its pressure
        a.findViewById(R.id.pressure_level).performClick();
        assertEquals("The film sets the pressure", ShadowToast.getTextOfLatestToast());

        print();
        JsonObject job = lastJob(1);
        // Pressure 2 comes from the film, spin 1 from the one rotate tap, and 5.00 is the film's
        // offset where it was placed.
        assertEquals("2", job.get("pressure_id").getAsString());
        assertEquals("1", job.get("spin").getAsString());
        assertEquals("5.00", job.get("move_x").getAsString()); // the film where it was placed
        assertTrue(job.get("ext").getAsString().endsWith(",mojie_android"));

        machine("{\"cut_status\":2}");
        assertEquals("Cutting…", dialogText(R.id.image_title));
        machine("{\"cut_status\":3}");
        assertEquals("Cutting finished", dialogText(R.id.message_tv));
        // The print log is written only after cut_status 3, with the finished film's code.
        waitFor(() -> table("print_logs").size() == 1);
        assertEquals("F1001", table("print_logs").get(0).get("d").getAsString());
    }

    @Test
    public void machineFailureCancelAndInterruption() {
        open("2001");
        print();
        lastJob(1);
        machine("{\"cut_status\":2}");
        // A failure carries the machine's message into the dialog title; confirm closes the
        // dialog.
        machine("{\"cut_status\":100,\"message\":\"blade jammed\"}");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Cutting failed: blade jammed", dialogText(R.id.image_title));
        progress.findViewById(R.id.confirm).performClick();
        assertFalse(progress.isShowing());

        print();
        lastJob(2);
        machine("{\"cut_status\":2}");
        // The confirm button becomes usable a second after cutting starts; tapping it then asks
        // the machine to cancel, the second push with app_status 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the button wakes after a second
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals("Cancelling…", dialogText(R.id.image_title));
        waitFor(() -> table("pushes").size() == 2);
        assertTrue(table("pushes").get(1).get("body").getAsString().contains("\"app_status\":2"));
        // The machine's cut_status 4 closes the dialog with a toast.
        machine("{\"cut_status\":4}");
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        print();
        lastJob(3);
        machine("{\"cut_status\":2}");
        pause(2000); // toasts show two seconds apart
        // After cut_status 5 the screen refuses print, so the tap below posts no fourth job.
        machine("{\"cut_status\":5}"); // the machine interrupted the job: this screen prints no more
        assertEquals("The machine interrupted the job", ShadowToast.getTextOfLatestToast());
        print();
        settle();
        assertEquals(3, table("cut_jobs").size());
    }

    @Test
    public void noAnswerFromTheMachineFails() throws Exception {
        open("2001");
        print();
        lastJob(1);
        // Real time passes because the timeout is read from the wall clock; waitFor covers the
        // remaining half second. After the timeout the screen refuses further prints.
        Thread.sleep(9500); // the code's 10 s timeout
        waitFor(() -> "The machine did not answer, the job was not started".equals(ShadowToast.getTextOfLatestToast()));
        print();
        settle();
        assertEquals(1, table("cut_jobs").size()); // no further job from this screen
    }

    @Test
    public void wrongFilmCodes() {
        open("2003"); // a screen film takes no colour film
        item(1);
        assertEquals("This model takes no colour film", ShadowToast.getTextOfLatestToast());
        // No scanner was started for a model that takes no film.
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        open("2002");
        pause(2000); // toasts show two seconds apart
        // A code without the film form is refused with the wrong_code text.
        scanFilm("hello");
        assertEquals(StrUtils.getLanguage("wrong_code"), ShadowToast.getTextOfLatestToast());
        // A film for another model is not placed: it stays invisible and the pressure row keeps
        // its ">" mark.
        scanFilm("d=F1002"); // made for another model
        settle();
        assertEquals(View.INVISIBLE, a.filmView.getVisibility());
        assertEquals("Standard >", text(R.id.pressure_level));
    }

    @Test
    public void theFilmStaysOverThePrintableArea() {
        open("2001");
        scanFilm("d=F1001");
        waitFor(() -> a.filmView.getVisibility() == View.VISIBLE);
        View film = a.filmView;
        // Each edge stops at its stored bound; at this corner the job's offsets are both 0.
        drag(1000, -1000); // far right and up: its left and bottom edges stop at the bounds
        assertEquals(a.moveLeftX, film.getLeft());
        assertEquals(a.moveBottomY, film.getBottom());
        print();
        JsonObject job = lastJob(1);
        assertEquals("0", job.get("move_x").getAsString());
        assertEquals("0", job.get("move_y").getAsString());

        // The opposite corner: offset x comes out near 10 and offset y above zero.
        drag(-1000, 1000); // far left and down
        assertEquals(a.moveRightX, film.getRight());
        assertEquals(a.moveTopY, film.getTop());
        // Finishing the first job lets the screen take another print.
        machine("{\"cut_status\":3}");
        print();
        job = lastJob(2);
        assertEquals(10.0, Double.parseDouble(job.get("move_x").getAsString()), 0.5);
        assertTrue(Double.parseDouble(job.get("move_y").getAsString()) > 0);
    }
}
