/*
 * Plays a web page talking to the app through the device tab's BridgeWebView: the test takes the
 * JavaScript interface registered on that view and sends it calls as the page would. The "addcons"
 * action starts DeviceActivity with the serial, where a licence batch is looked up and added
 * through two dialogs, and the new remaining count is then sent back to the page under the
 * caller's callback id. The "binddevice" action only starts the bind screen.
 */
package com.welritec.mojie.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import app.dialog.LicenseConsumablesDialog;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.welritec.mojie.R;
import com.welritec.mojie.SplashActivity;
import com.welritec.mojie.vm.add.BindDeviceActivity;
import com.welritec.mojie.vm.add.DeviceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The device page's actions: "addcons" opens the device screen and the page hears the count once
 * a licence is added; "binddevice" opens the bind screen.
 */
public class WebAddConsTest extends DevicesTestBase {

    @Test
    public void pageAddsLicenceAndBindsDevice() {
        loginAs("u1003");
        SplashActivity home = home(null);
        home.selectTab(3);
        // The device fragment builds its web view some time after the tab is chosen, so the view
        // is read only once it exists.
        waitFor(() -> home.deviceFragment.webView != null);
        BridgeWebView web = home.deviceFragment.webView;
        BridgeWebView.NativeBridge page = (BridgeWebView.NativeBridge) shadowOf(web).getJavascriptInterface(BridgeWebView.NATIVE_NAME);
        // The third argument is the callback id; the app's answer must carry it back as
        // responseId.
        page.send("callNativeToDo", "{\"action\":\"addcons\",\"data\":{\"sn\":\"SN1002\"}}", "cb_7");
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("sn=SN1002", next.getStringExtra("SCAN_RESULT"));
        // Robolectric only records the started intent, so the device screen is built here from
        // that same intent.
        DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class, next).setup().get();
        waitFor(() -> device.deviceInfo != null);
        click(device, R.id.consumables_btn);
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.batch_no_input).setText("LIC-A-0001");
        ShadowDialog.getLatestDialog().findViewById(R.id.query_batch).performClick();
        // The licence dialog appears only after the batch lookup answers, which is why the test
        // waits for it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LicenseConsumablesDialog);
        ((LicenseConsumablesDialog) ShadowDialog.getLatestDialog()).addButton.performClick();
        // The page is answered after the count is shown, so the evaluated JavaScript is read only
        // once the screen shows 50.
        waitFor(() -> "50".equals(device.remainView.getText().toString()));
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\"responseId\":\"cb_7\"") && js.contains("\"responseData\":\"50\""));

        // An empty callback id: this action expects no answer, only a new screen.
        page.send("callNativeToDo", "{\"action\":\"binddevice\"}", "");
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(BindDeviceActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
