/*
 * Exercises the network check reached from the home tab. A scanned code carries the device's own
 * ping figures, Wi-Fi readings and addresses, and NetworkCheckActivity shows them beside the
 * phone's own readings. The screen also pings hosts itself and can publish the report. homeTab
 * fakes the phone's Wi-Fi through Robolectric shadows and hosts HomeFragment in a bare
 * AppCompatActivity; scan clicks the check entry and feeds the code back as the QR_SCAN extra. The
 * other tests cover PingBean's summary, parsing single ping lines, an unreadable code, uploading
 * while logged out, and unregistering the Wi-Fi receiver.
 */
package com.welritec.mojie.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.MessageDialog;
import app.home.fragment.HomeFragment;

import com.google.gson.JsonObject;
import com.welritec.mojie.AppTestBase;
import com.welritec.mojie.R;
import com.welritec.mojie.model.dao.PingBean;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.utils.Utils;
import com.welritec.mojie.vm.CaptureActivity;
import com.welritec.mojie.vm.account.LoginActivity;
import com.welritec.mojie.vm.network.NetworkCheckActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Network check: a path=ping code scanned from the home tab → NetworkCheckActivity. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the last one leaves its pings running
public class NetworkCheckTest extends AppTestBase {

    /**
     * Each field feeds one line of the screen. i=4,4,10,30,18 reads as sent 4, received 4, min 10,
     * max 30, average 18. c=4,0 is 4 sent and none back, so it uses receive_0 with 4 lost and 100
     * percent. b=3,1,12,30,18 loses 2 of 3, shown as 66 because the percent is truncated. In ip,
     * the second entry is shown as the gateway and the last as the connection mode.
     */
    static final String CODE = "http://app.example/#/path=ping?i=4,4,10,30,18&c=4,0&b=3,1,12,30,18&g=4,2"
            + "&ip=192.168.1.20,192.168.1.1,203.0.113.9,WIFI&w=Shop&d=-40,-52|0,-71&sn=SN1001&hd=-52";

    /** The home tab, camera granted, the phone on Wi-Fi "Shop" with two networks around. */
    AppCompatActivity homeTab() {
        Context app = RuntimeEnvironment.getApplication();
        // Granted up front so no permission request stands between the click and the scanner that
        // scan() expects to find.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Shop");
        // The phone's own connection is to "Shop", which the screen shows as the phone-side Wi-Fi
        // name.
        shadowOf(wifi).setConnectionInfo(info);
        // (the shadow's calculateSignalLevel gives every network the same level)
        List<ScanResult> around = Arrays.asList(ShadowScanResult.newInstance("Shop", "bb:bb", "", -45, 2437),
                ShadowScanResult.newInstance("Cafe", "aa:aa", "", -80, 2412));
        // These two scans are the phone-side readings: the connected network's -45 beside its
        // name, and both -45 and -80 as the other networks.
        shadowOf(wifi).setScanResults(around);
        // Static, so it carries over from earlier tests; it is reset here and again before the
        // later toast checks.
        ToastUtils.lastShowTime = 0;
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow runs the transaction synchronously, so the fragment's views,
        // networkCheckLayout among them, exist when the tab is returned.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, HomeFragment.newInstance()).commitNow();
        return host;
    }

    void login(String uid) {
        // A token issued by the test server's store for uid is what makes the user count as logged
        // in for the upload.
        SPUtil.saveUserInfo("name", "pw", server.store().issueToken(uid), uid);
    }

    /** Scans code with the scanner the network-check entry started. */
    static void scan(AppCompatActivity tab, String code) {
        tab.findViewById(R.id.networkCheckLayout).performClick();
        // The entry must start the scanner for a result. The code then comes back through
        // receiveResult as if the scan had finished.
        ShadowActivity.IntentForResult started = shadowOf(tab).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(tab).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("QR_SCAN", code));
    }

    static String summary(String key, String sent, String received, String lost, String percent) {
        // Builds expected text from a localized template. The count placeholders are filled, and
        // each literal backslash-n pair becomes a real line break; minTime, maxTime and
        // averageTime are left for the caller.
        return StrUtils.getLanguage(key).replace("{{sendCount}}", sent).replace("\\n", "\n").replace("{{receiveCount}}", received)
                .replace("{{loseCount}}", lost).replace("{{losePercent}}", percent);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Two replies of 20 and 30 ms give min 20, max 30 and average 25. The expected text still
     * reads four sent, two received, two lost, 50 percent, so the sent count does not come from
     * the size of the list.
     */
    @Test
    public void lostRepliesDoNotCountTowardTheShortestTime() {
        PingBean a = new PingBean(), b = new PingBean();
        a.ttl = b.ttl = "64";
        a.time = 20;
        b.time = 30;
        assertEquals(summary("receive_success", "4", "2", "2", "50").replace("{{minTime}}", "20")
                .replace("{{maxTime}}", "30").replace("{{averageTime}}", "25"), PingBean.formatPingBeanResult(new ArrayList<>(Arrays.asList(a, b))));
    }

    @Test
    public void checkComparesDeviceAndPhoneThenPublishes() {
        login("u1003");
        AppCompatActivity tab = homeTab();
        Utils.getOutNetIP(tab); // the app asks for its outer address when it starts
        scan(tab, CODE);
        Intent intent = shadowOf(tab).getNextStartedActivity();
        // The intent the home tab started after the scan carries the scanned code into the check
        // screen.
        NetworkCheckActivity check = Robolectric.buildActivity(NetworkCheckActivity.class, intent).setup().get();

        // The rows down to the ping results come from the scanned code. The last three come from
        // the phone itself: the address fetched by getOutNetIP above, and the two shadow scan
        // results.
        assertEquals(StrUtils.getLanguage("device_number") + ": SN1001", text(check, R.id.device_number_text));
        assertEquals(StrUtils.getLanguage("wifi_name") + " Shop(2)", text(check, R.id.wifi_name_text));
        assertEquals(StrUtils.getLanguage("other_wifi") + " -40,-52,-71", text(check, R.id.other_wifi_text));
        assertEquals(StrUtils.getLanguage("gateway_ip") + " 192.168.1.1", text(check, R.id.gateway_ip_text));
        assertEquals(summary("receive_success", "4", "4", "0", "0").replace("{{minTime}}", "10")
                .replace("{{maxTime}}", "30").replace("{{averageTime}}", "18"), text(check, R.id.api_ping_result));
        assertEquals(summary("receive_0", "4", "0", "4", "100"), text(check, R.id.cdn_ping_result));
        assertEquals(summary("receive_success", "3", "1", "2", "66").replace("{{minTime}}", "12")
                .replace("{{maxTime}}", "30").replace("{{averageTime}}", "18"), text(check, R.id.baidu_ping_result));
        assertEquals("", text(check, R.id.google_ping_result));
        assertEquals(StrUtils.getLanguage("extranet_ip") + " 127.0.0.1", text(check, R.id.extranet_ip_info_text));
        assertEquals(StrUtils.getLanguage("wifi_name") + " Shop,-45(1)", text(check, R.id.wifi_name_info_text));
        assertEquals(StrUtils.getLanguage("other_wifi") + " -45,-80", text(check, R.id.other_wifi_info_text));

        // four pings of this machine each (the first host's first replies may come before the
        // screen listens: it subscribes after starting them)
        waitFor(() -> check.cdnPingBeans.size() == 4);
        // Both lists must reach four replies; the baidu summary body is then expected to hold four
        // lines.
        waitFor(() -> check.googlePingBeans.size() == 4);
        assertEquals(4, text(check, R.id.baidu_summary_body).split("\n").length);
        // Advancing the main looper's clock by 17 seconds lets the timed check finish. The info
        // layout is then hidden, and the google summary shows 4 of 4 with all times 0, because
        // local replies under a millisecond truncate to 0 (as pingLinesParse shows 12.7 becoming
        // 12).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        assertEquals(View.GONE, check.findViewById(R.id.network_info_layout).getVisibility());
        assertEquals(summary("receive_success", "4", "4", "0", "0").replace("{{minTime}}", "0")
                .replace("{{maxTime}}", "0").replace("{{averageTime}}", "0"), text(check, R.id.google_summary_result));

        // Upload asks for confirmation in a MessageDialog. Confirming publishes and closes the
        // screen, so the last row of publications is this report.
        check.findViewById(R.id.upload_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.message_confirm).performClick();
        waitFor(check::isFinishing);
        JsonObject post = server.store().table("publications").get(server.store().table("publications").size() - 1);
        assertEquals("u1003", post.get("uid").getAsString());
        String html = post.get("content").getAsString();
        // Passing html as the message prints the whole content when any of the three markers is
        // missing.
        assertTrue(html, html.contains("SN1001") && html.contains("PING: www.baidu.com") && html.contains("127.0.0.1"));
    }

    @Test
    public void unreadableCodeAndUploadBeforeLogin() {
        login("u1003");
        AppCompatActivity tab = homeTab();
        // A path other than the ping one gives the wrong_code toast and starts the scanner again,
        // as the next two asserts check.
        scan(tab, "http://app.example/#/index?i=4,0");
        assertEquals(StrUtils.getLanguage("wrong_code"), ShadowToast.getTextOfLatestToast());
        assertEquals(CaptureActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

        // An empty token is the logged-out state for the upload below.
        SPUtil.put("APP_TOKEN", "");
        // Only sn is given, so there are no api ping figures and their layout stays hidden.
        Intent intent = new Intent(tab, NetworkCheckActivity.class).putExtra("SCAN_RESULT", "sn=SN1001");
        NetworkCheckActivity check = Robolectric.buildActivity(NetworkCheckActivity.class, intent).setup().get();
        assertEquals(View.GONE, check.findViewById(R.id.api_ping_layout).getVisibility());
        ToastUtils.lastShowTime = 0;
        // While the check runs, upload only shows the checking_network toast. After the 17 seconds
        // it opens the login screen instead, and nothing with SN1001 has been published yet.
        check.findViewById(R.id.upload_btn).performClick();
        assertEquals(StrUtils.getLanguage("checking_network"), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        Utils.fastClick(check, -1); // the user waits a moment before tapping again
        check.findViewById(R.id.upload_btn).performClick();
        ShadowActivity.IntentForResult loginScreen = shadowOf(check).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), loginScreen.intent.getComponent().getClassName());
        assertTrue(server.store().table("publications").stream().noneMatch(p -> p.get("content").getAsString().contains("SN1001")));

        // After logging in, the login screen's OK result resumes the upload, which again asks for
        // confirmation.
        login("u1003");
        shadowOf(check).receiveResult(loginScreen.intent, Activity.RESULT_OK, null);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
    }

    @Test
    public void ipWithoutModeOpensAndBackEndsTheCheck() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetworkCheckActivity.class)
                .putExtra("SCAN_RESULT", "sn=SN1001&ip=192.168.1.20,192.168.1.1,203.0.113.9,");
        ActivityController<NetworkCheckActivity> c = Robolectric.buildActivity(NetworkCheckActivity.class, intent).setup();
        NetworkCheckActivity check = c.get();
        // The ip field ends with an empty fourth entry, so the connection mode text is just the
        // label and a space.
        assertEquals(StrUtils.getLanguage("connection_mode") + " ", text(check, R.id.connection_mode_text));
        check.findViewById(R.id.back_btn).performClick();
        // Running the rest of the lifecycle after back must leave wifiScanReceiver no longer
        // registered with the application.
        c.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.broadcastReceiver == check.wifiScanReceiver));
    }

    @Test
    public void pingLinesParse() {
        // Input is the host, a '#', then one line of ping output. The time is truncated to whole
        // milliseconds (12.7 gives 12), and the address comes from the brackets when present,
        // otherwise from after "from".
        PingBean reply = Utils.formatToPingBean("www.baidu.com#64 bytes from localhost (127.0.0.1): icmp_seq=2 ttl=64 time=12.7 ms");
        assertEquals("www.baidu.com", reply.getUrl());
        assertEquals("127.0.0.1", reply.getIp());
        assertEquals("64", reply.getBt());
        assertEquals("64", reply.getTtl());
        assertEquals(12, reply.getTime());
        assertEquals("10.0.0.2", Utils.formatToPingBean("x#64 bytes from 10.0.0.2: icmp_seq=1 ttl=55 time=0.04 ms").getIp());
        // Only reply lines parse. The header, an unreachable line, the rtt summary and a line with
        // no host prefix all give null.
        assertNull(Utils.formatToPingBean("x#PING 127.0.0.1 (127.0.0.1) 56(84) bytes of data."));
        assertNull(Utils.formatToPingBean("x#From 10.0.0.1 icmp_seq=1 Destination Host Unreachable"));
        assertNull(Utils.formatToPingBean("x#rtt min/avg/max/mdev = 0.035/0.037/0.039/0.002 ms"));
        assertNull(Utils.formatToPingBean("64 bytes from 10.0.0.2: icmp_seq=1 ttl=55 time=1 ms"));
    }
}
