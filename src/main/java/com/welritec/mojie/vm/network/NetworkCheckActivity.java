/*
 * Shows a network check page that sets results passed in through the SCAN_RESULT intent extra
 * beside checks run on this phone, then lets the user publish both as an HTML report. initData
 * parses the extra into scanResultParams to fill the passed-in rows and fills this phone's address
 * rows. It also starts four pings on a pool thread, starts a Wi-Fi scan and schedules the end of
 * the check 17 seconds later. Ping results arrive through onEvent, are sorted by host into four
 * PingBean lists and redrawn by updatePingResults, while scan broadcasts redraw the Wi-Fi rows
 * through updateWifiViews. Uploading waits for the end-of-check message and a stored token, and
 * submitReport reads every row's text back out of the views, so the report matches what is on
 * screen.
 */
package com.welritec.mojie.vm.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.MessageDialog;
import lib.app.common.wifi.WifiScanner;
import com.bumptech.glide.Glide;

import com.google.gson.Gson;
import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.Configs;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.model.dao.PingBean;
import com.welritec.mojie.model.dao.StateBean;
import com.welritec.mojie.model.dao.UserBean;
import com.welritec.mojie.utils.NetworkUtil;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ThreadPoolManager;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.utils.Utils;
import com.welritec.mojie.view.AutoFitTextView;
import com.welritec.mojie.view.MyTextView;
import com.welritec.mojie.vm.account.LoginActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 网络检测页面
 */
public class NetworkCheckActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this activity in initView and passed as the Context to the utility, toast and network
     * helpers; the receiver's onReceive parameter of the same name shadows it.
     */
    public Context context;

    public ImageView backButton;

    public MessageDialog successDialog;

    public AutoFitTextView titleView;

    public LinearLayout apiPingLayout;
    public TextView apiPingTitle;
    public TextView apiPingResult;

    public LinearLayout cdnPingLayout;
    public TextView cdnPingTitle;
    public TextView cdnPingResult;

    public LinearLayout baiduPingLayout;
    public TextView baiduPingTitle;
    public TextView baiduPingResult;

    public LinearLayout googlePingLayout;
    public TextView googlePingTitle;
    public TextView googlePingResult;

    public TextView apiSummaryTitle;
    public TextView apiSummaryBody;
    public TextView apiSummaryResult;

    public TextView cdnSummaryTitle;
    public TextView cdnSummaryBody;
    public TextView cdnSummaryResult;

    public TextView baiduSummaryTitle;
    public TextView baiduSummaryBody;
    public TextView baiduSummaryResult;

    public TextView googleSummaryTitle;
    public TextView googleSummaryBody;
    public TextView googleSummaryResult;

    public MyTextView uploadButton;

    public ImageView topImage;
    public ImageView bottomImage;

    public LinearLayout networkInfoLayout;
    public LinearLayout wifiStatusLayout;

    public TextView deviceNumberText;
    public TextView intranetIpText;
    public TextView gatewayIpText;
    public TextView extranetIpText;
    public TextView connectionModeText;
    public TextView wifiNameText;
    public TextView otherWifiText;
    public TextView wifiStrengthText;

    public TextView intranetIpInfoText;
    public TextView gatewayIpInfoText;
    public TextView extranetIpInfoText;
    public TextView connectionModeInfoText;
    public TextView wifiNameInfoText;
    public TextView otherWifiInfoText;
    public TextView wifiStrengthInfoText;

    /**
     * Key/value pairs parsed from the SCAN_RESULT extra; initData replaces this empty map with the
     * result of StrUtils.formatScanResult, and every read of it is guarded by containsKey.
     */
    public HashMap<String, String> scanResultParams = new HashMap<>();

    /**
     * Becomes true only when message 200 is handled; onClick refuses to upload until then, so a
     * report always carries the final summary results.
     */
    public boolean checkFinished = false;

    /**
     * One list per pinged host, filled by handlePingResult and read by updatePingResults; in the
     * shown code both run on the main thread, since onEvent uses MAIN mode and the handler uses
     * the main looper.
     */
    public List<PingBean> apiPingBeans = new ArrayList<>();
    public List<PingBean> cdnPingBeans = new ArrayList<>();
    public List<PingBean> baiduPingBeans = new ArrayList<>();
    public List<PingBean> googlePingBeans = new ArrayList<>();

    public WifiScanner wifiScanner;
    /**
     * Latest full scan list, replaced on each scan broadcast and sorted in place by
     * updateWifiViews.
     */
    public List<ScanResult> scanResults;
    /**
     * The strongest networks, at most four, from the last scan that had entries; it is cleared and
     * refilled only when a scan is non-empty, so an empty scan leaves the previous ones on screen.
     */
    public List<ScanResult> topScanResults = new ArrayList<>();

    /**
     * Built as a field while the activity is constructed on the main thread, so it binds to the
     * main looper and handleMessage may touch views. The delayed message 200 ends the check, and
     * 1054 closes the page.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // This finishes the page. The same handler is handed to MessageDialog in
                // showSuccessDialog.
                case 1054:
                    // 关闭当前页面
                    finish();
                    break;
                case 200:
                    // Both info layouts are hidden when the check ends, and
                    // updatePingResults(true) also fills the four result views; setting
                    // checkFinished here is what unlocks the upload button.
                    networkInfoLayout.setVisibility(View.GONE);
                    wifiStatusLayout.setVisibility(View.GONE);
                    // 显示最终的统计结果
                    updatePingResults(true);
                    checkFinished = true;
                    ToastUtils.showMessageByKey(context, "check_network_finished");
                    break;
            }
        }
    };

    @Override
    public int setLayoutId() {
        return R.layout.activity_network_check;
    }

    @Override
    public void initView() {
        // initData and onClick pass context to helpers, so it must be assigned before they run.
        this.context = this;

        backButton = findViewById(R.id.back_btn);
        titleView = findViewById(R.id.title_text);

        apiPingLayout = findViewById(R.id.api_ping_layout);
        apiPingTitle = findViewById(R.id.api_ping_title);
        apiPingResult = findViewById(R.id.api_ping_result);

        cdnPingLayout = findViewById(R.id.cdn_ping_layout);
        cdnPingTitle = findViewById(R.id.cdn_ping_title);
        cdnPingResult = findViewById(R.id.cdn_ping_result);

        baiduPingLayout = findViewById(R.id.baidu_ping_layout);
        baiduPingTitle = findViewById(R.id.baidu_ping_title);
        baiduPingResult = findViewById(R.id.baidu_ping_result);

        googlePingLayout = findViewById(R.id.google_ping_layout);
        googlePingTitle = findViewById(R.id.google_ping_title);
        googlePingResult = findViewById(R.id.google_ping_result);

        apiSummaryTitle = findViewById(R.id.api_summary_title);
        apiSummaryBody = findViewById(R.id.api_summary_body);
        apiSummaryResult = findViewById(R.id.api_summary_result);

        cdnSummaryTitle = findViewById(R.id.cdn_summary_title);
        cdnSummaryBody = findViewById(R.id.cdn_summary_body);
        cdnSummaryResult = findViewById(R.id.cdn_summary_result);

        baiduSummaryTitle = findViewById(R.id.baidu_summary_title);
        baiduSummaryBody = findViewById(R.id.baidu_summary_body);
        baiduSummaryResult = findViewById(R.id.baidu_summary_result);

        googleSummaryTitle = findViewById(R.id.google_summary_title);
        googleSummaryBody = findViewById(R.id.google_summary_body);
        googleSummaryResult = findViewById(R.id.google_summary_result);

        uploadButton = findViewById(R.id.upload_btn);

        topImage = findViewById(R.id.top_image);
        bottomImage = findViewById(R.id.bottom_image);

        networkInfoLayout = findViewById(R.id.network_info_layout);
        wifiStatusLayout = findViewById(R.id.wifi_status_layout);

        deviceNumberText = findViewById(R.id.device_number_text);
        intranetIpText = findViewById(R.id.intranet_ip_text);
        gatewayIpText = findViewById(R.id.gateway_ip_text);
        extranetIpText = findViewById(R.id.extranet_ip_text);
        connectionModeText = findViewById(R.id.connection_mode_text);
        wifiNameText = findViewById(R.id.wifi_name_text);
        otherWifiText = findViewById(R.id.other_wifi_text);
        wifiStrengthText = findViewById(R.id.wifi_strength_text);

        intranetIpInfoText = findViewById(R.id.intranet_ip_info_text);
        gatewayIpInfoText = findViewById(R.id.gateway_ip_info_text);
        extranetIpInfoText = findViewById(R.id.extranet_ip_info_text);
        connectionModeInfoText = findViewById(R.id.connection_mode_info_text);
        wifiNameInfoText = findViewById(R.id.wifi_name_info_text);
        otherWifiInfoText = findViewById(R.id.other_wifi_info_text);
        wifiStrengthInfoText = findViewById(R.id.wifi_strength_info_text);
    }

    @Override
    public void initListener() {
        // Both buttons go to onClick on this activity, which switches on the view id.
        backButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleView.setText(StrUtils.getLanguage("network_check"));

        // 初始化前置网络检测结果
        String scanResultStr = getIntent().getStringExtra("SCAN_RESULT");
        // Every later block checks containsKey before reading, so a key missing from the extra
        // leaves its row hidden or showing only its bare label.
        scanResultParams = StrUtils.formatScanResult(scanResultStr);

        // Keys i, c, b and g each carry one host's passed-in ping summary; a row is shown only
        // when its key is present, and its text comes from formatPingSummary.
        if (scanResultParams.containsKey("i")) {
            apiPingLayout.setVisibility(View.VISIBLE);
            apiPingTitle.setText("PING: main-server.example");
            apiPingResult.setText(formatPingSummary(scanResultParams.get("i")));
        } else {
            apiPingLayout.setVisibility(View.GONE);
        }

        if (scanResultParams.containsKey("c")) {
            cdnPingLayout.setVisibility(View.VISIBLE);
            cdnPingTitle.setText("PING: image-server.example");
            cdnPingResult.setText(formatPingSummary(scanResultParams.get("c")));
        } else {
            cdnPingLayout.setVisibility(View.GONE);
        }

        if (scanResultParams.containsKey("b")) {
            baiduPingLayout.setVisibility(View.VISIBLE);
            baiduPingTitle.setText("PING: www.baidu.com");
            baiduPingResult.setText(formatPingSummary(scanResultParams.get("b")));
        } else {
            baiduPingLayout.setVisibility(View.GONE);
        }

        if (scanResultParams.containsKey("g")) {
            googlePingLayout.setVisibility(View.VISIBLE);
            googlePingTitle.setText("PING: www.google.com");
            googlePingResult.setText(formatPingSummary(scanResultParams.get("g")));
        } else {
            googlePingLayout.setVisibility(View.GONE);
        }

        if (scanResultParams.containsKey("ip")) {
            // At least four comma-separated values are required, or indexing past the end throws.
            // The limit -1 keeps trailing empty strings, so "a,b,c," yields four elements.
            String[] ipParams = scanResultParams.get("ip").split(",", -1);
            intranetIpText.setText(StrUtils.getLanguage("intranet_ip") + " " + ipParams[0]);
            gatewayIpText.setText(StrUtils.getLanguage("gateway_ip") + " " + ipParams[1]);
            extranetIpText.setText(StrUtils.getLanguage("extranet_ip") + " " + ipParams[2]);
            connectionModeText.setText(StrUtils.getLanguage("connection_mode") + " " + ipParams[3]);
        }

        // The current-network row needs both w and d. d is a comma list in which the first entry
        // containing "|0" marks the current network, and its 1-based position is appended to the
        // name. Example: d = "x,y|0,z" gives curWifiIndex 2, so the label ends with "(2)" and the
        // other-networks row shows "x,y,z".
        if (scanResultParams.containsKey("w") && scanResultParams.containsKey("d")) {
            String otherWifi = scanResultParams.get("d");
            String[] otherWifiArray = otherWifi.split(",");
            int curWifiIndex = -1;
            for (int i = 0; i < otherWifiArray.length; i++) {
                if (otherWifiArray[i].contains("|0")) {
                    curWifiIndex = i + 1;
                    break;
                }
            }
            String wifiName =  StrUtils.getLanguage("wifi_name") + " " + scanResultParams.get("w");
            if (curWifiIndex != -1) {
                wifiName += "(" + curWifiIndex + ")";
            }
            wifiNameText.setText(wifiName);

            otherWifiText.setText(StrUtils.getLanguage("other_wifi") + " " + otherWifi.replace("|0", ""));
        }

        // The device number label is written even without sn, so the report always contains that
        // row.
        if (scanResultParams.containsKey("sn")) {
            deviceNumberText.setText(StrUtils.getLanguage("device_number") + ": " + scanResultParams.get("sn"));
        } else {
            deviceNumberText.setText(StrUtils.getLanguage("device_number") + ":");
        }

        if (scanResultParams.containsKey("hd")) {
            wifiStrengthText.setText(StrUtils.getLanguage("wifi_strong") + " " + scanResultParams.get("hd"));
        } else {
            wifiStrengthText.setText(StrUtils.getLanguage("wifi_strong"));
        }

        // 获取本机网络信息
        intranetIpInfoText.setText(StrUtils.getLanguage("intranet_ip") + " " + Utils.getInNetIp(context));
        gatewayIpInfoText.setText(StrUtils.getLanguage("gateway_ip") + " " + Utils.getGateWay());
        extranetIpInfoText.setText(StrUtils.getLanguage("extranet_ip") + " " + Configs.outIp);

        // Any connected network that isn't Wi-Fi is labelled " WLAN"; with no connection, only the
        // bare label is shown.
        if (NetworkUtil.isNetworkConnected(context)) {
            if (NetworkUtil.isWifi(context)) {
                connectionModeInfoText.setText(StrUtils.getLanguage("connection_mode") + " WIFI");
            } else {
                connectionModeInfoText.setText(StrUtils.getLanguage("connection_mode") + " WLAN");
            }
        } else {
            connectionModeInfoText.setText(StrUtils.getLanguage("connection_mode"));
        }

        // 在后台线程中Ping
        ThreadPoolManager.getInstance().addTask(() -> {
            Utils.ping("main-server.example");
            Utils.ping("image-server.example");
            Utils.ping("www.baidu.com");
            Utils.ping("www.google.com");
        });

        // The same banner drawable is loaded into both images.
        Glide.with(this)
                .load(R.mipmap.network_check_banner)
                .into(topImage);

        Glide.with(this)
                .load(R.mipmap.network_check_banner)
                .into(bottomImage);

        // 17秒后结束检测
        mHandler.sendEmptyMessageDelayed(200, 17000);

        // onReceive runs on the main thread, which is busy in initData, so no broadcast can be
        // handled before startWifiScan has set wifiScanner, which onReceive relies on.
        registerReceiver(wifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        startWifiScan();
    }

    /**
     * The receiver and the pending end-of-check message would otherwise outlive the page.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wifiScanReceiver);
        mHandler.removeMessages(200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.upload_btn:
                // When Utils.fastClick returns true, the tap is dropped before any other check
                // runs.
                if (Utils.fastClick(context, R.id.upload_btn)) {
                    return;
                }

                if (!checkFinished) {
                    ToastUtils.showMessageByKey(context, "checking_network");
                    return;
                }

                // An empty stored token sends the user to login with request code 1053;
                // onActivityResult resumes the upload when login returns RESULT_OK, so the user
                // doesn't have to tap again.
                String token = (String) SPUtil.get("APP_TOKEN", "");
                if (TextUtils.isEmpty(token)) {
                    LoginActivity.startForResult(NetworkCheckActivity.this, 1053);
                    return;
                }

                submitReport();
                break;
        }
    }

    /**
     * EventBus MAIN mode delivers this on the main thread, so handlePingResult may update views;
     * events with any state other than 12 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StateBean stateBean) {
        if (stateBean.getState() == 12) {
            String pingResultStr = stateBean.getMessage();
            handlePingResult(pingResultStr);
        }
    }

    /**
     * 处理ping的结果
     */
    public final void handlePingResult(String pingResultStr) {
        // A message that formatToPingBean cannot parse gives null and is dropped without a redraw.
        // A bean for a host other than the four is not stored but still triggers the redraw below.
        PingBean pingBean = Utils.formatToPingBean(pingResultStr);
        if (pingBean == null) {
            return;
        }

        if (pingBean.getUrl().equals("main-server.example")) {
            apiPingBeans.add(pingBean);
        } else if (pingBean.getUrl().equals("image-server.example")) {
            cdnPingBeans.add(pingBean);
        } else if (pingBean.getUrl().equals("www.baidu.com")) {
            baiduPingBeans.add(pingBean);
        } else if (pingBean.getUrl().equals("www.google.com")) {
            googlePingBeans.add(pingBean);
        }

        // Each accepted result redraws all four bodies in their running form; the result views are
        // filled only when the check ends.
        updatePingResults(false);
    }

    /**
     * 格式化前置仪器检测的结果
     */
    public final String formatPingSummary(String pingSummaryStr) {
        // Input is a comma list of two or five fields; any other count, or two fields whose second
        // isn't "0", yields an empty string. Example: "4,0" fills the receive_0 text with 4 sent,
        // 0 received, 4 lost and 100 percent.
        String[] pingParams = pingSummaryStr.split(",");
        if (pingParams.length == 2) {
            if (pingParams[1].equals("0")) {
                String sendCount = pingParams[0];
                return StrUtils.getLanguage("receive_0")
                        .replace("{{sendCount}}", sendCount)
                        .replace("\\n", "\n")
                        .replace("{{receiveCount}}", "0")
                        .replace("{{loseCount}}", sendCount)
                        .replace("{{losePercent}}", "100");
            }
        } else if (pingParams.length == 5) {
            // Empty counts become 0 and non-numeric counts throw NumberFormatException. Example:
            // "10,8,12,30,20" gives 2 lost and 2*100/10 = 20 percent; integer division truncates,
            // so 3 sent with 2 received gives 33. Zero sent is reported as 100 percent instead of
            // dividing by zero.
            int sendCount = TextUtils.isEmpty(pingParams[0]) ? 0 : Integer.valueOf(pingParams[0]);
            int receiveCount = TextUtils.isEmpty(pingParams[1]) ? 0 : Integer.valueOf(pingParams[1]);
            int loseCount = sendCount - receiveCount;
            int losePercent = sendCount == 0 ? 100 : loseCount * 100 / sendCount;
            // The last three fields are inserted unchanged into the min, max and average time
            // placeholders.
            String minTime = pingParams[2];
            String maxTime = pingParams[3];
            String averageTime = pingParams[4];

            // The Java literal "\\n" is a backslash followed by n, so line breaks stored as that
            // two-character sequence in the language text become real newlines.
            return StrUtils.getLanguage("receive_success")
                    .replace("{{sendCount}}", String.valueOf(sendCount))
                    .replace("\\n", "\n")
                    .replace("{{receiveCount}}", String.valueOf(receiveCount))
                    .replace("{{loseCount}}", String.valueOf(loseCount))
                    .replace("{{losePercent}}", String.valueOf(losePercent))
                    .replace("{{minTime}}", minTime)
                    .replace("{{maxTime}}", maxTime)
                    .replace("{{averageTime}}",averageTime);
        }

        return "";
    }

    public final void startWifiScan() {
        // A new WifiScanner is made on each call; the first draw uses the list returned right
        // after startScan, and the receiver redraws when a scan broadcast arrives.
        wifiScanner = new WifiScanner(this);
        wifiScanner.startScan(context);
        this.scanResults = wifiScanner.getScanResults();
        updateWifiViews();
    }


    public final void updateWifiViews() {
        // Collections.sort is stable, so networks in the same signal bucket keep the order the
        // scan gave them.
        Collections.sort(scanResults, new SignalLevelComparator());

        if (scanResults.size() > 0) {
            topScanResults.clear();
            // Keeps at most four: six results give the first four, and two results give both.
            int topCount = scanResults.size() < 4 ? scanResults.size() : 4;
            for (int i = 0; i < topCount; i++) {
                topScanResults.add(scanResults.get(i));
            }
        }

        String wifiName = Utils.getWifiName(context);
        String otherNetString = "";
        int selectIndex = -1;

        // Levels of the top networks are joined in ranked order, for example "-45,-60,-72". The
        // loop does not stop at a match, so if several top entries carry the current SSID, the
        // last one is marked.
        if (topScanResults != null && topScanResults.size() > 0) {
            for (int i = 0; i < topScanResults.size(); i++) {
                if (!TextUtils.isEmpty(otherNetString)) {
                    otherNetString += ",";
                }
                otherNetString += topScanResults.get(i).level;

                if (topScanResults.get(i) != null && topScanResults.get(i).SSID != null && topScanResults.get(i).SSID.equals(wifiName)) {
                    selectIndex = i;
                }
            }
        }

        String wifiNameStr = StrUtils.getLanguage("wifi_name") + " " + wifiName;
        if (selectIndex != -1) {
            // Example: the current network ranked second with level -60 gives "<label>
            // <name>,-60(2)".
            wifiNameStr = wifiNameStr + "," + topScanResults.get(selectIndex).level + "(" + (selectIndex + 1) + ")";
        }

        // The strength row shows the SSID of the top-ranked network, or the bare label when there
        // is none.
        if (topScanResults != null && topScanResults.size() > 0 && topScanResults.get(0) != null && topScanResults.get(0).SSID != null) {
            wifiStrengthInfoText.setText(StrUtils.getLanguage("wifi_strong") + " " + topScanResults.get(0).SSID);
        } else {
            wifiStrengthInfoText.setText(StrUtils.getLanguage("wifi_strong"));
        }
        wifiNameInfoText.setText(wifiNameStr);
        otherWifiInfoText.setText(StrUtils.getLanguage("other_wifi") + " " + otherNetString);
    }

    /**
     * The parameter shadows the checkFinished field, and only the argument is used. With false,
     * only the titles and the four bodies are redrawn; with true, PingBean.formatPingBeanResult
     * also fills the four result views.
     */
    public final void updatePingResults(boolean checkFinished) {
        String apiSummaryBodyText = PingBean.formatFromPingBean(apiPingBeans, checkFinished);
        apiSummaryTitle.setText("PING: main-server.example");
        apiSummaryBody.setText(apiSummaryBodyText);

        String cdnSummaryBodyText = PingBean.formatFromPingBean(cdnPingBeans, checkFinished);
        cdnSummaryTitle.setText("PING: image-server.example");
        cdnSummaryBody.setText(cdnSummaryBodyText);

        String baiduSummaryBodyText = PingBean.formatFromPingBean(baiduPingBeans, checkFinished);
        baiduSummaryTitle.setText("PING: www.baidu.com");
        baiduSummaryBody.setText(baiduSummaryBodyText);

        String googleSummaryBodyText = PingBean.formatFromPingBean(googlePingBeans, checkFinished);
        googleSummaryTitle.setText("PING: www.google.com");
        googleSummaryBody.setText(googleSummaryBodyText);

        if (checkFinished) {
            apiSummaryResult.setText(PingBean.formatPingBeanResult(apiPingBeans));
            cdnSummaryResult.setText(PingBean.formatPingBeanResult(cdnPingBeans));
            baiduSummaryResult.setText(PingBean.formatPingBeanResult(baiduPingBeans));
            googleSummaryResult.setText(PingBean.formatPingBeanResult(googlePingBeans));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored; only request 1053, the login started from
        // onClick, retries the upload.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case 1053:
                submitReport();
                break;
        }
    }

    /**
     * 提交网络监控结果
     */
    public final void submitReport() {
        // Every piece of view text goes through TextUtils.htmlEncode, so characters such as < and
        // & appear literally instead of becoming markup. The first block holds the passed-in rows
        // and their ping rows; after the breaks come this phone's rows and ping summaries.
        String shareContent = "<h1>" + TextUtils.htmlEncode(StrUtils.getLanguage("cut_device_check")) + "</h1>";
        shareContent += "<div>" + TextUtils.htmlEncode(deviceNumberText.getText().toString()) + "</div>";
        shareContent += "<div>" + TextUtils.htmlEncode(intranetIpText.getText().toString()) + "</div>";
        shareContent += "<div>" + TextUtils.htmlEncode(gatewayIpText.getText().toString()) + "</div>";
        shareContent += "<div>" + TextUtils.htmlEncode(extranetIpText.getText().toString()) + "</div>";
        shareContent += "<div>" + TextUtils.htmlEncode(connectionModeText.getText().toString()) + "</div>";
        shareContent += "<div>" + TextUtils.htmlEncode(wifiNameText.getText().toString()) + "</div>";
        shareContent += "<div>" + TextUtils.htmlEncode(otherWifiText.getText().toString()) + "</div>";
        shareContent += "<div>" + TextUtils.htmlEncode(wifiStrengthText.getText().toString()) + "</div>";

        shareContent += "<h3>" + TextUtils.htmlEncode(apiPingTitle.getText().toString()) + "</h3>";
        shareContent += "<div>" + TextUtils.htmlEncode(apiPingResult.getText().toString()) + "</div>";

        shareContent += "<h3>" + TextUtils.htmlEncode(cdnPingTitle.getText().toString()) + "</h3>";
        shareContent += "<div>" + TextUtils.htmlEncode(cdnPingResult.getText().toString()) + "</div>";

        shareContent += "<h3>" + TextUtils.htmlEncode(baiduPingTitle.getText().toString()) + "</h3>";
        shareContent += "<div>" + TextUtils.htmlEncode(baiduPingResult.getText().toString()) + "</div>";

        shareContent += "<h3>" + TextUtils.htmlEncode(googlePingTitle.getText().toString()) + "</h3>";
        shareContent += "<div>" + TextUtils.htmlEncode(googlePingResult.getText().toString()) + "</div>";

        shareContent += "<br/><br/>";

        shareContent += "<h1>" + TextUtils.htmlEncode(StrUtils.getLanguage("mobile_network_check")) + "</h1>";
        shareContent += "<div>" + TextUtils.htmlEncode(intranetIpInfoText.getText().toString()) + "</div>";
        shareContent += "<div>" + TextUtils.htmlEncode(gatewayIpInfoText.getText().toString()) + "</div>";
        shareContent += "<div>" + TextUtils.htmlEncode(extranetIpInfoText.getText().toString()) + "</div>";
        shareContent += "<div>" + TextUtils.htmlEncode(connectionModeInfoText.getText().toString()) + "</div>";
        shareContent += "<div>" + TextUtils.htmlEncode(wifiNameInfoText.getText().toString()) + "</div>";
        shareContent += "<div>" + TextUtils.htmlEncode(otherWifiInfoText.getText().toString()) + "</div>";
        shareContent += "<div>" + TextUtils.htmlEncode(wifiStrengthInfoText.getText().toString()) + "</div>";

        shareContent += "<h3>" + TextUtils.htmlEncode(apiSummaryTitle.getText().toString()) + "</h3>";
        shareContent += "<div>" + TextUtils.htmlEncode(apiSummaryBody.getText().toString()) + "</div>";
        shareContent += "<div>" + TextUtils.htmlEncode(apiSummaryResult.getText().toString()) + "</div>";

        shareContent += "<h3>" + TextUtils.htmlEncode(cdnSummaryTitle.getText().toString()) + "</h3>";
        shareContent += "<div>" + TextUtils.htmlEncode(cdnSummaryBody.getText().toString()) + "</div>";
        shareContent += "<div>" + TextUtils.htmlEncode(cdnSummaryResult.getText().toString()) + "</div>";

        shareContent += "<h3>" + TextUtils.htmlEncode(baiduSummaryTitle.getText().toString()) + "</h3>";
        shareContent += "<div>" + TextUtils.htmlEncode(baiduSummaryBody.getText().toString()) + "</div>";
        shareContent += "<div>" + TextUtils.htmlEncode(baiduSummaryResult.getText().toString()) + "</div>";

        shareContent += "<h3>" + TextUtils.htmlEncode(googleSummaryTitle.getText().toString()) + "</h3>";
        shareContent += "<div>" + TextUtils.htmlEncode(googleSummaryBody.getText().toString()) + "</div>";
        shareContent += "<div>" + TextUtils.htmlEncode(googleSummaryResult.getText().toString()) + "</div>";

        //添加分享
        HashMap<String, Object> paramsMap = new HashMap<>();
        // Nickname and photo come from the stored user JSON; when nothing is stored, both are sent
        // as empty strings.
        String userInfo = (String) SPUtil.get("APP_USERINFO", "");
        String nick = "";
        String photo = "";
        if (!TextUtils.isEmpty(userInfo)) {
            UserBean userBean = new Gson().fromJson(userInfo, UserBean.class);
            nick = userBean.getNickname();
            photo = userBean.getProfile_photo();
        }
        // The token is read here rather than passed in, so the call from onActivityResult uses
        // whatever is stored at that moment.
        paramsMap.put("token", SPUtil.get("APP_TOKEN", ""));
        paramsMap.put("title", StrUtils.getLanguage("network_check"));
        paramsMap.put("content", shareContent);
        paramsMap.put("nickname", nick);
        paramsMap.put("profile_photo", photo);
        paramsMap.put("type", "2");
        RetrofitRequest.sendPostXcxAsynRequest("xcx/plaza/publish", paramsMap, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
            @Override
            public void onBeforeResult() {

            }

            @Override
            public void onResult(BaseResult result) {
                // Only a code of 200 in the result counts as success; any other code is shown with
                // its message as "<msg>(<code>)".
                if (result.getCode() == 200) {
                    showSuccessDialog();
                } else {
                    ToastUtils.showMessage(context, result.getMsg() + "(" + result.getCode() + ")");
                }
            }

            @Override
            public void onAfterFailure() {
                // On failure, the fixed text "500" is appended to the submit_fail message,
                // whatever the cause.
                ToastUtils.showMessage(context, StrUtils.getLanguage("submit_fail") + "500");
            }
        });
    }

    /**
     * 显示提交成功后的弹框
     */
    public final void showSuccessDialog() {
        // A new dialog is built on each success, and its gravity is set before show so it opens at
        // the bottom. The isFinishing check skips showing once the page is closing, such as after
        // the back button was pressed during the request.
        successDialog = new MessageDialog(this, mHandler);
        successDialog.getWindow().setGravity(Gravity.BOTTOM);
        if (!isFinishing() && !successDialog.isShowing()) {
            successDialog.show();
        }
    }


    /**
     * Orders scan results strongest first by the 0 to 4 bucket that calculateSignalLevel gives
     * with 5 levels, not by raw RSSI; two readings in the same bucket compare as 0, so the stable
     * sort keeps their scan order.
     */
    public class SignalLevelComparator implements Comparator<ScanResult> {

        @Override
        public int compare(ScanResult lhs, ScanResult rhs) {
            int left = WifiManager.calculateSignalLevel(lhs.level, 5);
            int right = WifiManager.calculateSignalLevel(rhs.level, 5);
            // 按照level从高到低排列
            if (left > right) {
                return -1;
            } else if (left < right) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Registered in initData and unregistered in onDestroy; onReceive runs on the main thread,
     * takes the latest list from the scanner's WifiManager and redraws through updateWifiViews, so
     * it relies on wifiScanner having been set by startWifiScan.
     */
    public final BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                WifiManager wifiManager = wifiScanner.getWifiManager();
                scanResults = wifiManager.getScanResults();
                updateWifiViews();
            }
        }

    };
}
