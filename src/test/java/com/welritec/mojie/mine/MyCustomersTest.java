/*
 * Tests for the My customers screen, which agent account u1002 opens from the Mine tab, and for
 * AddCustomActivity. They cover paging of ten rows, the server's total, adding customers by mojie
 * id or by scan, remarks, and binding and copying device SNs. addUser and the store's tables seed
 * data before openCustomers, and the tests drive dialogs that the activity keeps in fields. Each
 * test waits for the adapter or the store to change. later() must come before a second tap on the
 * same button within a second, or the tap is ignored.
 */
package com.welritec.mojie.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.AddCustomerDialog;
import app.dialog.CustomerOptionDialog;
import app.dialog.CustomerRemarkDialog;
import app.dialog.MessageSendDialog;
import app.dialog.SnQueryDialog;

import com.google.gson.JsonObject;
import com.welritec.mojie.R;
import com.welritec.mojie.SplashActivity;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.Utils;
import com.welritec.mojie.vm.CaptureActivity;
import com.welritec.mojie.vm.mine.AddCustomActivity;
import com.welritec.mojie.vm.mine.MyCustomActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class MyCustomersTest extends MineTestBase {

    /** Eve (e-agent and salesman) opens My customers from the Mine tab. */
    MyCustomActivity openCustomers() {
        SplashActivity a = openMine("u1002");
        a.mineFragment.svCustom.performClick();
        MyCustomActivity c = start(MyCustomActivity.class, next(a));
        waitFor(() -> c.adapter.getCount() > 0);
        return c;
    }

    View row(MyCustomActivity c, int i) {
        // populateItems lays out the list's rows, so getChildAt can return row i.
        shadowOf(c.listView).populateItems();
        return c.listView.getChildAt(i);
    }

    String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The same button may be tapped again (the app ignores a second tap within a second). */
    static void later() {
        Utils.fastClick(RuntimeEnvironment.getApplication());
    }

    /**
     * Adds a user with uid "u" + n and mojie_id n. When asked, it also adds a customer row that
     * links the user to agent u1002 with the store's next id.
     */
    void addUser(int n, boolean asCustomerOfEve) {
        JsonObject u = new JsonObject();
        u.addProperty("uid", "u" + n);
        u.addProperty("mojie_id", String.valueOf(n));
        u.addProperty("email", "c" + n + "@example.com");
        server.store().table("users").add(u);
        if (!asCustomerOfEve) return;
        JsonObject c = new JsonObject();
        c.addProperty("id", server.store().nextId("customers"));
        c.addProperty("agent_uid", "u1002");
        c.addProperty("app_user_uid", "u" + n);
        c.addProperty("create_time", "2024-04-01 10:00:00");
        server.store().table("customers").add(c);
    }

    @Test
    public void listShowsTenAPageAndTheServersTotal() {
        // Ten new customers plus the seeded one make 11, so the first page holds 10 rows, led by
        // the newest, and the count text shows 11.
        for (int n = 20000001; n <= 20000010; n++) addUser(n, true);
        MyCustomActivity c = openCustomers();
        assertEquals(10, c.adapter.getCount());
        assertEquals(StrUtils.getLanguage("custom_count") + "：11", c.countText.getText().toString());
        assertEquals("c20000010@example.com", text(row(c, 0), R.id.tv_customer_email));
        c.refreshLayout.autoLoadMore();
        waitFor(() -> c.adapter.getCount() == 11);
        // Loading more brings the 11th row, which is the seeded customer.
        assertEquals("alice@example.com", text(row(c, 10), R.id.tv_customer_email));

        c.scanButton.performClick(); // an added customer reloads the list from page 1
        c.addCustomerDialog.customerIdInput.setText("10000004");
        c.addCustomerDialog.confirmButton.performClick();
        // After an add, the list restarts at page 1 with the new customer first and 10 rows.
        waitFor(() -> c.customers.get(0).getApp_user_uid().equals("u1004"));
        assertEquals(10, c.adapter.getCount());
        String token = (String) SPUtil.get("APP_TOKEN", "");
        // The revoked token makes the next page request fail. The real token is restored before
        // the retry.
        SPUtil.put("APP_TOKEN", "revoked"); // the next page fails
        c.refreshLayout.autoLoadMore();
        SPUtil.put("APP_TOKEN", token);
        // This keeps pulling until autoLoadMore accepts, so the page that failed must load after
        // the earlier failure.
        waitFor(c.refreshLayout::autoLoadMore); // pulled up again: the failed page comes
        // Twelve customers in total, so page 2 brings two more rows.
        waitFor(() -> c.adapter.getCount() == 12);
    }

    @Test
    public void addCustomerByMojieIdTellsAnUnknownIdAndAnExistingCustomer() {
        MyCustomActivity c = openCustomers();
        c.scanButton.performClick();
        AddCustomerDialog d = c.addCustomerDialog;
        d.customerIdInput.setText("99999999");
        allowToast();
        d.confirmButton.performClick();
        waitFor(() -> toast() != null);
        // An unknown mojie id gets a toast with the 404 code appended, and the dialog stays open
        // so the id can be corrected.
        assertEquals(StrUtils.getLanguage("cannot_add_cons") + "404", toast());
        assertTrue(d.isShowing());
        d.customerIdInput.setText("10000004");
        later();
        d.confirmButton.performClick();
        waitFor(() -> c.adapter.getCount() == 2);
        assertEquals("bob@example.com", text(row(c, 0), R.id.tv_customer_email));
        assertEquals(StrUtils.getLanguage("custom_count") + "：2", c.countText.getText().toString());
        c.scanButton.performClick();
        c.addCustomerDialog.customerIdInput.setText("10000003");
        allowToast();
        later();
        c.addCustomerDialog.confirmButton.performClick();
        waitFor(() -> toast() != null);
        // Adding a user who is already a customer shows the customer_420 text.
        assertEquals(StrUtils.getLanguage("customer_420"), toast());
    }

    @Test
    public void remarkIsSavedAndShownOnTheRow() {
        MyCustomActivity c = openCustomers();
        row(c, 0).findViewById(R.id.ll_customer_detail).performClick();
        CustomerRemarkDialog d = (CustomerRemarkDialog) ShadowDialog.getLatestDialog();
        // The remark dialog opens prefilled with the row's current remark.
        assertEquals("First customer", d.remarkInput.getText().toString());
        d.remarkInput.setText("Pays on time");
        d.confirmButton.performClick();
        waitFor(() -> text(row(c, 0), R.id.tv_customer_remark).equals("Pays on time"));
        // The remark is saved in the store's customer row as well as shown on the screen.
        assertEquals("Pays on time", server.store().find("customers", "app_user_uid", "u1003").get("remark").getAsString());
    }

    @Test
    public void deviceIsBoundBySnOrByScanAndItsSnCopied() {
        MyCustomActivity c = openCustomers();
        row(c, 0).findViewById(R.id.tv_customer_action).performClick();
        ((CustomerOptionDialog) ShadowDialog.getLatestDialog()).secondOption.performClick();
        waitFor(() -> c.snDialog != null && c.snDialog.isShowing());
        SnQueryDialog sn = c.snDialog;
        sn.snInput.setText("SN1002");
        sn.queryButton.performClick();
        waitFor(() -> c.customers.get(0).getMall_user_device().size() == 2);
        assertEquals("u1003", server.store().find("user_devices", "sn", "SN1002").get("uid").getAsString());

        ShadowActivity sc = shadowOf(c);
        row(c, 0).findViewById(R.id.tv_customer_action).performClick();
        ((CustomerOptionDialog) ShadowDialog.getLatestDialog()).firstOption.performClick();
        waitFor(() -> sc.peekNextStartedActivityForResult() != null);
        Intent scan = sc.getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        allowToast();
        // A bare SN from the scan is refused with a toast. Only a scanned URL with an sn parameter
        // binds SN1003, which gives three devices.
        sc.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("QR_SCAN", "SN1003"));
        assertEquals(StrUtils.getLanguage("please_scan_real_code"), toast());
        sc.receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("QR_SCAN", "https://wx.service.example/pages/index/index?sn=SN1003"));
        waitFor(() -> c.customers.get(0).getMall_user_device().size() == 3);

        ListView devices = row(c, 0).findViewById(R.id.lv_customer_devices);
        View device = devices.getAdapter().getView(0, null, devices);
        String shown = text(device, R.id.tv_device_sn);
        // The copy button puts the SN shown on the device row on the clipboard.
        device.findViewById(R.id.tv_device_copy).performClick();
        ClipboardManager clip = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shown, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Nothing in the app starts AddCustomActivity; started for 1036 as MyCustomActivity expects. */
    @Test
    public void addCustomScreenAddsThenTheListReloads() {
        MyCustomActivity c = openCustomers();
        c.startActivityForResult(new Intent(c, AddCustomActivity.class), 1036);
        Intent asked = shadowOf(c).getNextStartedActivityForResult().intent;
        AddCustomActivity add = start(AddCustomActivity.class, asked);
        add.accountInput.setText("10000003");
        add.addButton.performClick();
        waitFor(() -> add.messageView.getVisibility() == View.VISIBLE);
        // An existing customer shows the 420 message on the screen itself, not in a toast.
        assertEquals(StrUtils.getLanguage("customer_420"), add.messageView.getText().toString());
        add.accountInput.setText("10000005");
        later();
        add.addButton.performClick();
        waitFor(() -> add.dialog != null);
        ((MessageSendDialog) add.dialog).confirmView.performClick();
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The result is fed back to MyCustomActivity under the original request. It must reload,
        // giving the seeded customer plus the new one.
        shadowOf(c).receiveResult(asked, Activity.RESULT_OK, null);
        waitFor(() -> c.adapter.getCount() == 2);
    }
}
