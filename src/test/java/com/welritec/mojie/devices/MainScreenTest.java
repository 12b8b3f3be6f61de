/*
 * Checks the MainActivity home screen: with no language saved it starts LanguageActivity, and once
 * one is saved each scanned code starts the screen its path selects, with the query as
 * SCAN_RESULT. Since the heartbeat thread would keep sleeping on the test clock, start builds the
 * screen step by step and interrupts the thread right after create. A second test checks that
 * destroying the screen ends that thread.
 */
package com.welritec.mojie.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.content.Intent;

import com.welritec.mojie.MainActivity;
import com.welritec.mojie.R;
import com.welritec.mojie.model.Configs;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.vm.ConsumablesActivity;
import com.welritec.mojie.vm.DeviceActivity;
import com.welritec.mojie.vm.LanguageActivity;
import com.welritec.mojie.vm.ReportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The other version's home screen: a language first, then each scanned code opens its screen. */
public class MainScreenTest extends DevicesTestBase {

    static final String H5 = "https://wx.app.example/";

    /**
     * Starts the screen. Its heartbeat thread sleeps 3 s between beats on the test clock, which
     * does not wait, so it is stopped once the screen is created (its beats do nothing).
     */
    static MainActivity start() {
        // The controller is advanced by hand so the interrupt lands between create and start,
        // before the later lifecycle steps.
        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        c.get().heartbeatThread.interrupt();
        return c.start().postCreate(null).resume().visible().get();
    }

    String scanFrom(MainActivity a, String code) throws Exception {
        click(a, R.id.ll_scan);
        scan(a, code);
        Intent next = nextStarted(a);
        // Joins the started class and its SCAN_RESULT into one string, or gives null when the scan
        // started nothing, so each route is a single assertEquals.
        return next == null ? null : next.getComponent().getClassName() + " " + next.getStringExtra("SCAN_RESULT");
    }

    @Test
    public void asksLanguageFirstThenRoutesScans() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity first = start();
        assertEquals(LanguageActivity.class.getName(), nextStarted(first).getComponent().getClassName());

        // Saving CURRENT_LANGUAGE before the second start is what keeps the language screen from
        // opening.
        SPUtil.put(Configs.CURRENT_LANGUAGE, "en");
        MainActivity a = start();
        assertNull(nextStarted(a));
        assertEquals(ReportActivity.class.getName() + " model_id=101", scanFrom(a, H5 + "cut-feedback/index.html?model_id=101"));
        assertEquals(ConsumablesActivity.class.getName() + " license=LIC-A-0001", scanFrom(a, H5 + "pages/goods/goods?license=LIC-A-0001"));
        assertEquals(DeviceActivity.class.getName() + " sn=SN1001", scanFrom(a, H5 + "pages/index/index?sn=SN1001"));
        allowToast();
        // A feedback path without the cut- prefix is not routed by this screen and only shows
        // wrong_code.
        assertNull(scanFrom(a, H5 + "feedback/index.html?model_id=101"));
        assertEquals(StrUtils.getLanguage("wrong_code"), toast());
    }

    @Test
    public void theHeartbeatEndsWithTheScreen() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        c.destroy();
        // join waits up to 2 s for the thread to end after destroy, before isAlive is checked.
        c.get().heartbeatThread.join(2000);
        assertFalse(c.get().heartbeatThread.isAlive());
    }
}
