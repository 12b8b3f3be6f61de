/*
 * Drives vm.DeviceActivity and vm.ConsumablesActivity through their own scan buttons: the device
 * screen switches to another scanned device and adds a scanned licence, and the consumable screen
 * switches licences and binds one to a scanned device. Each add goes through
 * LicenseConsumablesDialog and is checked both on screen and in the store's devices table.
 */
package com.welritec.mojie.devices;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import app.dialog.LicenseConsumablesDialog;

import com.welritec.mojie.R;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.vm.ConsumablesActivity;
import com.welritec.mojie.vm.DeviceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The other version's device and consumable screens: their own scans (another device, another licence). */
public class OtherVersionScreensTest extends DevicesTestBase {

    static final String H5 = "https://wx.app.example/";

    /**
     * Reads the stored remain, apart from what the screen shows.
     */
    String remain(String sn) {
        return server.store().find("devices", "sn", sn).get("consumables_remain").getAsString();
    }

    @Test
    public void deviceScreenSwitchesDeviceAndAddsScannedLicence() throws Exception {
        grantCamera();
        DeviceActivity a = Robolectric.buildActivity(DeviceActivity.class,
                new Intent().putExtra("SCAN_RESULT", "sn=SN1002")).setup().get();
        waitFor(() -> a.deviceInfo != null);
        click(a, R.id.ll_change_device);
        scan(a, H5 + "pages/index/index?sn=SN1003");
        // The switch is confirmed by waiting for SN1003's version, then checking its serial.
        waitFor(() -> "V2.2.0".equals(a.deviceVersionText.getText().toString()));
        assertEquals("SN1003", a.deviceNumberText.getText().toString());

        click(a, R.id.ll_scan_device);
        scan(a, H5 + "pages/goods/goods?license=LIC-B-0001");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LicenseConsumablesDialog);
        LicenseConsumablesDialog d = (LicenseConsumablesDialog) ShadowDialog.getLatestDialog();
        d.addButton.performClick();
        // SN1003 holds 5 and LIC-B-0001 adds 30, giving 35 on screen and in the store.
        waitFor(() -> "35".equals(a.consRemainText.getText().toString()));
        assertEquals("35", remain("SN1003"));
    }

    @Test
    public void consumableScreenChangesLicenceAndBindsItToScannedDevice() throws Exception {
        grantCamera();
        ConsumablesActivity a = Robolectric.buildActivity(ConsumablesActivity.class,
                new Intent().putExtra("SCAN_RESULT", "license=LIC-A-0002")).setup().get();
        waitFor(() -> a.currentLicense != null);
        // LIC-A-0002 shows its total of 100 before the switch.
        assertEquals("100", a.numberText.getText().toString());
        click(a, R.id.ll_change_cons);
        scan(a, H5 + "pages/goods/goods?license=LIC-A-0001");
        // The shown total turns to 50 once LIC-A-0001 replaces LIC-A-0002.
        waitFor(() -> "50".equals(a.numberText.getText().toString()));

        click(a, R.id.ll_scan_device);
        // Extra query parameters after the serial, here a language, must not stop the device code
        // from being accepted.
        scan(a, H5 + "pages/index/index?sn=SN1002&language=en");
        ((LicenseConsumablesDialog) ShadowDialog.getLatestDialog()).addButton.performClick();
        waitFor(() -> StrUtils.getLanguage("has_used").equals(a.usedText.getText().toString()));
        // SN1002 starts at 0, so its stored remain equals the licence's 50.
        assertEquals("50", remain("SN1002"));
    }
}
