/*
 * Checks which screen SplashActivity starts for each kind of scanned code: from the header scan
 * button, when opened with the SCANNING action, and from the home tab's production, network-check
 * and salesman-login entries. Routed screens receive only the part of the code after the path as
 * the SCAN_RESULT extra, while unknown codes start nothing and show wrong_code. Codes that need a
 * user rely on loginAs having written the session before the scan or before a login result is
 * delivered.
 */
package com.welritec.mojie.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.home.fragment.HomeFragment;

import com.welritec.mojie.R;
import com.welritec.mojie.SplashActivity;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.vm.account.LoginActivity;
import com.welritec.mojie.vm.add.ConsumablesActivity;
import com.welritec.mojie.vm.add.DeviceActivity;
import com.welritec.mojie.vm.make.AdvancedMakeActivity;
import com.welritec.mojie.vm.network.NetworkCheckActivity;
import com.welritec.mojie.vm.report.ReportActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Where a scanned code leads: the header scan button, the SCANNING action and the Home tab's scan modes. */
public class ScanRoutingTest extends DevicesTestBase {

    static final String H5 = "https://wx.app.example/";

    /** Scans from the header button and returns the screen opened (its SCAN_RESULT checked). */
    Class<?> headerScan(SplashActivity a, String code, String expectedParams) throws Exception {
        click(a, R.id.main_scan);
        scan(a, code);
        Intent next = nextStarted(a);
        // Returns before the extra is checked when nothing was started, so expectedParams may be
        // null for refused codes.
        if (next == null) return null;
        assertEquals(expectedParams, next.getStringExtra("SCAN_RESULT"));
        return Class.forName(next.getComponent().getClassName());
    }

    @Test
    public void headerScanOpensTheScreenOfTheCode() throws Exception {
        loginAs("u1003");
        SplashActivity a = home(null);
        assertEquals(ConsumablesActivity.class, headerScan(a, H5 + "pages/goods/goods?license=LIC-A-0001", "license=LIC-A-0001"));
        assertEquals(DeviceActivity.class, headerScan(a, H5 + "pages/index/index?sn=SN1001", "sn=SN1001"));
        assertEquals(ReportActivity.class, headerScan(a, H5 + "feedback/index.html?model_id=101", "model_id=101"));
        assertEquals(AdvancedMakeActivity.class, headerScan(a, H5 + "cut-download/index.html?_path=gjzz&id=1", "_path=gjzz&id=1"));
        // A network-check code keeps everything after the question mark, comma list included, as
        // its extra.
        assertEquals(NetworkCheckActivity.class, headerScan(a, H5 + "#/path=ping?sn=SN1001&i=4,4", "sn=SN1001&i=4,4"));
        allowToast();
        assertNull(headerScan(a, "SOMETHING-ELSE", null));
        assertEquals(StrUtils.getLanguage("wrong_code"), toast());
    }

    @Test
    public void scanningActionJoinsGroupAfterLoginAndLogsIn() throws Exception {
        // Opened with the SCANNING action, the home screen starts the scanner itself, so scan
        // follows without a click.
        SplashActivity a = home(new Intent("com.welritec.mojie.SCANNING"));
        scan(a, "_path=join_group&agent_uid=u1002");
        // A join-group code while logged out first asks for a login; the join is sent only after
        // the login result arrives, adding a customers row linked to u1004 by app_user_uid.
        Intent login = nextStarted(a);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        loginAs("u1004");
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, new Intent());
        waitFor(() -> server.store().find("customers", "app_user_uid", "u1004") != null);

        click(a, R.id.main_scan);
        // A scan-login code is recorded in the store under its query, "sid=abc123", mapped to the
        // logged-in uid.
        scan(a, "_path=scan_login&sid=abc123");
        waitFor(() -> "u1004".equals(server.store().scanLogins.get("sid=abc123")));
    }

    @Test
    public void homeTabScanModes() throws Exception {
        SplashActivity a = home(null);
        HomeFragment home = (HomeFragment) a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment).findFirst().get();
        // The production entry starts the scanner; the code's query after the path becomes the
        // extra.
        home.deviceCutLayout.performClick();
        scan(a, H5 + "cut-download/index.html?_path=gjzz&id=7");
        Intent next = nextStarted(a);
        assertEquals(AdvancedMakeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("_path=gjzz&id=7", next.getStringExtra("SCAN_RESULT"));

        // A device code is not what the advanced-production entry takes.
        home.deviceCutLayout.performClick();
        allowToast();
        scan(a, H5 + "pages/index/index?sn=SN1001");
        assertNull(nextStarted(a));
        assertEquals(StrUtils.getLanguage("wrong_code"), toast());

        loginAs("u1003");
        // The network-check entry is used after loginAs(u1003), and its code may carry just the
        // serial.
        home.networkCheckLayout.performClick();
        scan(a, H5 + "#/path=ping?sn=SN1001");
        assertEquals(NetworkCheckActivity.class.getName(), nextStarted(a).getComponent().getClassName());

        loginAs("u1002");
        // refreshTexts is called after switching users so the salesman-login entry's visibility is
        // checked against u1002's session.
        home.refreshTexts();
        assertEquals(View.VISIBLE, home.salesmanLoginLayout.getVisibility());
        home.salesmanLoginLayout.performClick();
        scan(a, H5 + "login?_path=scan_login&sid=s9");
        // The salesman path records the login under its sid query, "sid=s9", mapped to u1002.
        waitFor(() -> "u1002".equals(server.store().scanLogins.get("sid=s9")));
    }
}
