/*
 * Wraps the system WLAN service. The constructor fetches the WifiManager once, startScan asks it
 * for a scan, and getScanResults reads the latest list, never returning null.
 */
package lib.app.common.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * WLAN扫描帮助类：持有系统的WifiManager，发起扫描并读取扫描结果
 */
public class WifiScanner {
    public WifiManager wifiManager;

    public WifiScanner(Context context) {
        // The manager is taken from the application context, not from the context passed in.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    /**
     * 发起一次扫描。结果由系统以SCAN_RESULTS_AVAILABLE_ACTION广播通知
     */
    public void startScan(Context context) {
        wifiManager.startScan();
    }

    /**
     * 当前的扫描结果，没有结果时返回空列表
     */
    public List<ScanResult> getScanResults() {
        List<ScanResult> results = wifiManager.getScanResults();
        if (results == null) {
            // Callers can iterate the result without a null check.
            return new ArrayList<ScanResult>();
        }
        return results;
    }
}
