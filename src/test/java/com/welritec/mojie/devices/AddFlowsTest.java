/*
 * Exercises the screens of vm.add: the home tab's hub opening a device or a licence from a scan or
 * a typed serial, a licence bound to a scanned device, binding a device after a login, and an
 * admin moving a device and a licence to other agent areas. The static helpers follow,
 * followForResult and returnResult walk the chain of started activities by hand: each screen is
 * rebuilt from the intent its caller recorded, and results are copied from the callee's shadow
 * back into the caller. Assertions read both the screens' public fields and the test server's
 * store, so the steps must run in the order shown.
 */
package com.welritec.mojie.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import app.dialog.LicenseConsumablesDialog;
import app.home.fragment.HomeFragment;

import com.welritec.mojie.R;
import com.welritec.mojie.SplashActivity;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.vm.account.LoginActivity;
import com.welritec.mojie.vm.add.AddConsActivity;
import com.welritec.mojie.vm.add.AgentListActivity;
import com.welritec.mojie.vm.add.AssignConsActivity;
import com.welritec.mojie.vm.add.AssignDeviceActivity;
import com.welritec.mojie.vm.add.BindDeviceActivity;
import com.welritec.mojie.vm.add.ConsumablesActivity;
import com.welritec.mojie.vm.add.DeviceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The Home tab's add-consumables hub, a licence bound to a device, binding a device, admin reassignment. */
public class AddFlowsTest extends DevicesTestBase {

    /**
     * Prefix of every scanned code here; the screens route on the path and query that follow it.
     */
    static final String H5 = "https://wx.app.example/";

    /**
     * Picks the HomeFragment among the activity's fragments; get() throws if the home tab has not
     * been added.
     */
    static HomeFragment homeTab(SplashActivity a) {
        return (HomeFragment) a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment).findFirst().get();
    }

    /** Builds the screen the caller started last, checking its class. */
    static <T extends Activity> T follow(Activity caller, Class<T> cls) {
        // nextStarted removes the intent it returns, so a later call on the same caller sees only
        // screens started after this one.
        Intent next = nextStarted(caller);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // The screen is built from the recorded intent itself, so it receives exactly the extras
        // its caller put there.
        T a = Robolectric.buildActivity(cls, next).setup().get();
        waitFor(() -> true);
        return a;
    }

    /** Follows a screen started for a result, returning it and the request it was started with. */
    static <T extends Activity> T followForResult(Activity caller, Class<T> cls, Intent[] request) {
        // The for-result record is taken first, then the same launch is also drained from the
        // plain started list, so a later nextStarted on the caller does not return it again.
        request[0] = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).getNextStartedActivity();
        assertEquals(cls.getName(), request[0].getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, request[0]).setup().get();
        waitFor(() -> true);
        return a;
    }

    static void returnResult(Activity caller, Intent request, Activity callee) {
        // Whatever result code and data the callee set before finishing are delivered to the
        // caller under the original request intent, which identifies the request it answers.
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        waitFor(() -> true);
    }

    static void typeInDialog(int input, String text, int button) {
        // The newest dialog is looked up for each step; the text is set before the confirm button
        // is clicked so the click reads it.
        ShadowDialog.getLatestDialog().<EditText>findViewById(input).setText(text);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        waitFor(() -> true);
    }

    @Test
    public void hubOpensDeviceOrConsumableByScanOrTypedSn() throws Exception {
        grantCamera();
        SplashActivity home = home(null);
        // addConsLayout is clicked as a plain view, then follow checks that the hub was the screen
        // started.
        homeTab(home).addConsLayout.performClick();
        AddConsActivity hub = follow(home, AddConsActivity.class);

        click(hub, R.id.ll_scan);
        // Only the query of a goods code reaches ConsumablesActivity: the extra is
        // "license=LIC-A-0002", without the prefix and path.
        scan(hub, H5 + "pages/goods/goods?license=LIC-A-0002");
        assertEquals("license=LIC-A-0002", follow(hub, ConsumablesActivity.class).getIntent().getStringExtra("SCAN_RESULT"));

        click(hub, R.id.tv_sn);
        // The typed-serial dialog belongs to the hub, which then starts DeviceActivity for SN1003;
        // its remaining count 5 comes from the seeded device.
        typeInDialog(R.id.sn_input, "SN1003", R.id.query_sn);
        DeviceActivity device = follow(hub, DeviceActivity.class);
        waitFor(() -> device.deviceInfo != null);
        assertEquals("5", device.remainView.getText().toString());

        // Zeroing ToastUtils.lastShowTime lets the refusal toast through right after the earlier
        // ones.
        allowToast();
        click(hub, R.id.ll_scan);
        scan(hub, H5 + "pages/other/other?x=1");
        // A code with an unknown path starts nothing and only shows the real-code toast.
        assertNull(nextStarted(hub));
        assertEquals(StrUtils.getLanguage("toast_scan_real_deviceorcons_code"), toast());
    }

    @Test
    public void unknownSnShowsNoDevice() {
        allowToast();
        // Built directly with SCAN_RESULT in the same "sn=..." form the hub passes.
        DeviceActivity a = Robolectric.buildActivity(DeviceActivity.class,
                new Intent().putExtra("SCAN_RESULT", "sn=SN9999")).setup().get();
        // A serial absent from the store leaves the remaining count hidden; the consumables button
        // then only shows a toast.
        waitFor(() -> a.remainView.getVisibility() == View.GONE);
        assertEquals(StrUtils.getLanguage("device_not_exist"), toast());
        allowToast();
        click(a, R.id.consumables_btn);
        assertEquals(StrUtils.getLanguage("please_scan_real_code"), toast());
    }

    @Test
    public void licenceBoundToScannedDevice() throws Exception {
        grantCamera();
        ConsumablesActivity a = Robolectric.buildActivity(ConsumablesActivity.class,
                new Intent().putExtra("SCAN_RESULT", "license=LIC-A-0002")).setup().get();
        waitFor(() -> a.currentLicense != null);
        // LIC-A-0002 is seeded with a total of 100 and no device, so its status reads not_used.
        assertEquals("100", a.totalText.getText().toString());
        assertEquals(StrUtils.getLanguage("not_used"), a.statusText.getText().toString());

        click(a, R.id.linear_consumables_change);
        scan(a, H5 + "pages/index/index?sn=SN1003");
        LicenseConsumablesDialog d = (LicenseConsumablesDialog) ShadowDialog.getLatestDialog();
        assertEquals("SN1003", d.snText.getText().toString());
        // Adding binds the licence: the status turns to has_used and the device's stored remain
        // rises from 5 to 105 (5 + 100).
        d.addButton.performClick();
        waitFor(() -> StrUtils.getLanguage("has_used").equals(a.statusText.getText().toString()));
        assertEquals("105", server.store().find("devices", "sn", "SN1003").get("consumables_remain").getAsString());

        allowToast();
        // A second add of the now used licence is refused with cons_has_used.
        click(a, R.id.text_add_consumables_button);
        assertEquals(StrUtils.getLanguage("cons_has_used"), toast());
    }

    @Test
    public void bindDeviceAfterLoginThenSwitchToDeviceTab() throws Exception {
        grantCamera();
        SplashActivity home = home(null);
        homeTab(home).bindDeviceLayout.performClick();
        // Binding needs a login: the click starts LoginActivity first, and BindDeviceActivity is
        // started only after RESULT_OK comes back.
        Intent login = nextStarted(home);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // loginAs stores the session before the result is delivered, so the home screen finds a
        // logged-in user when it reacts.
        loginAs("u1004");
        shadowOf(home).receiveResult(login, Activity.RESULT_OK, new Intent());
        BindDeviceActivity bind = follow(home, BindDeviceActivity.class);

        click(bind, R.id.btnInputSn);
        allowToast();
        // SN9999 is not in the store, so the server's code-1005 text is expected and the bind
        // screen stays open.
        typeInDialog(R.id.sn_input, "SN9999", R.id.query_sn);
        waitFor(() -> StrUtils.getRequestLanguage(1005).equals(toast()));

        click(bind, R.id.layoutScan);
        scan(bind, H5 + "pages/index/index?sn=SN1002");
        // A scanned device code only fills the serial dialog; the bind request is sent on the
        // query_sn click.
        assertEquals("SN1002", ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.sn_input).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.query_sn).performClick();
        waitFor(bind::isFinishing);
        assertEquals("u1004", server.store().find("user_devices", "sn", "SN1002").get("uid").getAsString());
        // After binding, the home screen switches its pager to page index 3.
        assertEquals(3, home.viewPager.getCurrentItem());
    }

    @Test
    public void adminMovesDeviceAndLicenceToOtherAreas() {
        // Logged in as u1001, the device screen shows its redistribute row, checked right after
        // the details load.
        loginAs("u1001");
        DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class,
                new Intent().putExtra("SCAN_RESULT", "sn=SN1002")).setup().get();
        waitFor(() -> device.deviceInfo != null);
        assertEquals(View.VISIBLE, device.redistributeLayout.getVisibility());
        click(device, R.id.redistribute_layout);
        // req and pick are one-element holders filled by followForResult; both are reused for the
        // licence part below.
        Intent[] req = new Intent[1], pick = new Intent[1];
        AssignDeviceActivity assign = followForResult(device, AssignDeviceActivity.class, req);
        waitFor(() -> assign.deviceInfo != null);
        assertEquals("[A01]East", assign.areaView.getText().toString());

        click(assign, R.id.txtViewSelectDeviceArea);
        AgentListActivity agents = followForResult(assign, AgentListActivity.class, pick);
        // The agent list loads asynchronously; three areas are expected before filtering, and
        // typing West leaves one row.
        waitFor(() -> agents.filteredAgents.size() == 3);
        agents.searchInput.setText("West");
        assertEquals(1, agents.agentListView.getAdapter().getCount());
        // Clicking row 0 of the filtered list sets the picker's result, which returnResult hands
        // to the assign screen under the pick request.
        shadowOf(agents.agentListView).performItemClick(0);
        returnResult(assign, pick[0], agents);
        assertEquals("[A02]West", assign.areaSelectView.getText().toString());
        click(assign, R.id.btnSubmitDevice);
        waitFor(assign::isFinishing);
        // The store keeps the area id, here 2 for the chosen [A02]West.
        assertEquals("2", server.store().find("devices", "sn", "SN1002").get("agent_area_id").getAsString());
        returnResult(device, req[0], assign);
        // Returning the assign screen's result makes the device screen show the new area code.
        waitFor(() -> "[A02]".equals(device.areaCodeView.getText().toString()));

        ConsumablesActivity cons = Robolectric.buildActivity(ConsumablesActivity.class,
                new Intent().putExtra("SCAN_RESULT", "license=LIC-A-0001")).setup().get();
        waitFor(() -> cons.currentLicense != null);
        click(cons, R.id.linear_consumables_redistribute);
        AssignConsActivity assignCons = followForResult(cons, AssignConsActivity.class, req);
        waitFor(() -> assignCons.consumable != null);
        click(assignCons, R.id.txtViewSelectArea);
        AgentListActivity areas = followForResult(assignCons, AgentListActivity.class, pick);
        // For licences the list has one more row than for devices: a first row with a fixed name,
        // then the three areas, so row 3 is the area stored as id 3.
        waitFor(() -> areas.filteredAgents.size() == 4);
        assertEquals("不限", areas.filteredAgents.get(0).getName());
        shadowOf(areas.agentListView).performItemClick(3);
        returnResult(assignCons, pick[0], areas);
        click(assignCons, R.id.btnSubmit);
        waitFor(assignCons::isFinishing);
        assertEquals("3", server.store().find("licenses", "license", "LIC-A-0001").get("agent_area_id").getAsString());

        allowToast();
        AssignConsActivity used = Robolectric.buildActivity(AssignConsActivity.class,
                new Intent().putExtra("SCAN_RESULT", "license=LIC-U-0001")).setup().get();
        waitFor(() -> used.consumable != null);
        assertEquals(View.GONE, used.submitButton.getVisibility());
        assertEquals(StrUtils.getLanguage("cannot_redistribution"), toast());
    }
}
