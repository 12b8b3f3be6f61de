/*
 * Opens DeviceActivity for a seeded serial, checks the details it loads, then adds a licence
 * either by typed batch number or by scan, going through LicenseConsumablesDialog. Each test reads
 * the device's remaining count both on screen and in the server store, so a refused add must leave
 * both unchanged. The area test also switches the logged-in user midway while keeping the same
 * open screen.
 */
package com.welritec.mojie.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.LicenseConsumablesDialog;

import com.welritec.mojie.R;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.vm.add.DeviceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** vm/add/DeviceActivity: a device's details and records, adding a licence to it. */
public class DeviceScreenTest extends DevicesTestBase {

    /**
     * The serial is passed in the "sn=..." form, and the wait on deviceInfo lets callers read the
     * views at once.
     */
    DeviceActivity open(String sn) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DeviceActivity.class).putExtra("SCAN_RESULT", "sn=" + sn);
        DeviceActivity a = Robolectric.buildActivity(DeviceActivity.class, i).setup().get();
        waitFor(() -> a.deviceInfo != null);
        return a;
    }

    /** Types the batch number into the device screen's dialog and waits for the licence dialog's check. */
    LicenseConsumablesDialog typeBatch(DeviceActivity a, String license) {
        click(a, R.id.consumables_btn);
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.batch_no_input).setText(license);
        ShadowDialog.getLatestDialog().findViewById(R.id.query_batch).performClick();
        // The query replaces the batch dialog with the licence dialog; waiting on the newest
        // dialog's type keeps the batch dialog from being returned.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LicenseConsumablesDialog);
        LicenseConsumablesDialog d = (LicenseConsumablesDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> true);
        return d;
    }

    /**
     * Reads consumables_remain from the store's devices table, apart from what the screen shows.
     */
    String remain(String sn) {
        return server.store().find("devices", "sn", sn).get("consumables_remain").getAsString();
    }

    @Test
    public void addLicenceByBatchNumber() {
        DeviceActivity a = open("SN1002");
        assertEquals("SN1002", a.snView.getText().toString());
        assertEquals("V2.3.1", a.versionView.getText().toString());
        // SN1002 starts with nothing left, so after adding the 50-unit LIC-A-0001 the screen, its
        // one-row record list and the store all show 50.
        assertEquals("0", a.remainView.getText().toString());
        assertEquals("[A01]", a.areaCodeView.getText().toString());

        LicenseConsumablesDialog d = typeBatch(a, "LIC-A-0001");
        assertEquals("50", d.totalText.getText().toString());
        d.addButton.performClick();
        waitFor(() -> "50".equals(a.remainView.getText().toString()));
        waitFor(() -> a.adapter != null && a.adapter.getCount() == 1);
        assertEquals("50", remain("SN1002"));
        // The licence record now carries the serial of the device it was added to.
        assertEquals("SN1002", server.store().find("licenses", "license", "LIC-A-0001").get("device_sn").getAsString());
    }

    @Test
    public void scannedLicenceMustBeGoodsCodeAndUnused() throws Exception {
        grantCamera();
        DeviceActivity a = open("SN1001");
        // SN1001 starts with one record; the wait makes sure its list is loaded before scanning.
        waitFor(() -> a.adapter != null && a.adapter.getCount() == 1);
        allowToast();
        click(a, R.id.scan_layout);
        scan(a, "https://wx.app.example/pages/index/index?sn=SN1002");
        // A device code scanned where a licence is expected only gives the query_no_cons toast.
        assertEquals(StrUtils.getLanguage("query_no_cons"), toast());

        click(a, R.id.scan_layout);
        scan(a, "https://wx.app.example/pages/goods/goods?license=LIC-U-0001");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LicenseConsumablesDialog);
        LicenseConsumablesDialog d = (LicenseConsumablesDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> d.statusText.getVisibility() == View.VISIBLE);
        // The used licence's status starts with [1001]; the add is then refused and the remain of
        // SN1001 stays at 20.
        assertTrue(d.statusText.getText().toString().startsWith("[1001]"));
        allowToast();
        d.addButton.performClick();
        waitFor(() -> true);
        assertEquals(StrUtils.getLanguage("cons_has_used"), toast());
        assertEquals("20", a.remainView.getText().toString());
        assertEquals("20", remain("SN1001"));
    }

    /** A licence of another agent area: refused to a user; an admin owning both areas moves it over and adds it. */
    @Test
    public void licenceOfAnotherArea() {
        DeviceActivity a = open("SN1001");
        LicenseConsumablesDialog d = typeBatch(a, "LIC-B-0001");
        // conflict is set once the dialog finds the licence in another area; its status then
        // starts with [1002].
        waitFor(() -> d.conflict);
        assertTrue(d.statusText.getText().toString().startsWith("[1002]"));
        allowToast();
        d.addButton.performClick();
        // The refusal toast is asserted right after the click, so the dialog shows it without a
        // server round trip.
        assertEquals(StrUtils.getLanguage("cannot_add_cons"), toast());
        assertEquals("20", remain("SN1001"));

        // The same screen is reused after loginAs; the next dialog sees the admin session and
        // offers both areas with a save button instead of add.
        loginAs("u1001");
        LicenseConsumablesDialog admin = typeBatch(a, "LIC-B-0001");
        waitFor(() -> admin.agentSaveButton.getVisibility() == View.VISIBLE);
        assertEquals("[A01]East", admin.deviceAgentText.getText().toString());
        assertEquals("[A02]West", admin.consumablesAgentText.getText().toString());
        assertEquals(View.GONE, admin.addButton.getVisibility());
        // Saving moves the licence into the device's area, id 1, and adds it: 20 + 30 = 50.
        admin.agentSaveButton.performClick();
        waitFor(() -> "50".equals(a.remainView.getText().toString()));
        assertEquals("50", remain("SN1001"));
        assertEquals("1", server.store().find("licenses", "license", "LIC-B-0001").get("agent_area_id").getAsString());
    }
}
