/*
 * Home screen that starts a QR scan, sends the result to one of three screens based on the code's
 * path, and opens the language picker. Camera and storage permissions are requested one after
 * another. The grant callback then resumes either the version check or the scan, chosen by
 * pendingVersionCheck. A background thread posts message 1009 to the main-thread handler every
 * three seconds; each message calls next and increments counter. Screen texts are reloaded from
 * StrUtils on every resume, so a language change shows on return.
 */
package com.welritec.mojie;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welritec.mojie.vm.CaptureActivity;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.model.Configs;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.view.AutoFitTextView;
import com.welritec.mojie.vm.ConsumablesActivity;
import com.welritec.mojie.vm.DeviceActivity;
import com.welritec.mojie.vm.LanguageActivity;
import com.welritec.mojie.vm.ReportActivity;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned in setLayoutId and then used by the switcher's view factory, the intents and the
     * toasts.
     */
    public Context context;
    public TextView appNameText, goScanText;
    public LinearLayout scanLayout;
    public ImageView backButton;
    public AutoFitTextView titleName;
    public TextSwitcher languageSwitcher;
    /**
     * Created and started once in initView and interrupted in onDestroy; it is the only source of
     * the repeating 1009 messages.
     */
    public HeartbeatThread heartbeatThread;
    // 是否需要获取版本号
    public int counter = 0, pendingVersionCheck = 0;

    @Override
    public int setLayoutId() {
        context = this;
        return R.layout.activity_main;
    }

    @Override
    public void initData() {
        backButton.setVisibility(View.GONE);
        // The version check runs each time initData runs, and it may first raise the storage
        // permission request 1002.
        checkAppVersion();
        // An empty stored language means no choice has been saved yet, so the picker opens on top
        // of this screen.
        if (TextUtils.isEmpty((String) SPUtil.get(Configs.CURRENT_LANGUAGE, ""))) {
            Intent intent = new Intent(context, LanguageActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void initListener() {
        scanLayout.setOnClickListener(this);
        languageSwitcher.setOnClickListener(this);
    }

    @Override
    public void initView() {
        initPlaceholder();
        appNameText = findViewById(R.id.tv_main_appname);
        backButton = findViewById(R.id.iv_title_back);
        titleName = findViewById(R.id.tv_title_name);
        scanLayout = findViewById(R.id.ll_scan);
        goScanText = findViewById(R.id.tv_go_scan);
        languageSwitcher = findViewById(R.id.ts_change_language);
        // The first 1009 is sent at once, so next runs one time without waiting for the first
        // three-second tick.
        handler.sendEmptyMessage(1009);
        // The TextSwitcher calls this factory to build each child view it swaps between, each a
        // TextView at 18sp.
        languageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(context);
                textView.setTextSize(18f);
                return textView;
            }
        });
        // The null guard keeps a second call from starting another thread on the same instance.
        if (heartbeatThread == null) {
            heartbeatThread = new MainActivity.HeartbeatThread();
            heartbeatThread.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_scan:
                startScan();
                break;
            case R.id.ts_change_language:
                Intent intent = new Intent(context, LanguageActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 初始化占位
     */
    public final void initPlaceholder() {

    }

    public final void checkAppVersion() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Setting the flag to 1 tells the 1002 grant callback to resume getAppVersion instead
            // of startScan.
            pendingVersionCheck = 1;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
        } else {
            getAppVersion();//判断版本号
        }
    }

    /**
     * params is only the part after the first "?" of the scanned text, passed under the extra key
     * "SCAN_RESULT".
     */
    public final void startWithScanResult(String params, Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(context, cls);
        intent.putExtra("SCAN_RESULT", params);
        startActivity(intent);
    }

    public final void startScan() {
        // Camera is checked before storage. Each grant callback calls startScan again, so the
        // chain repeats until both are held and only then opens CaptureActivity with request code
        // 1000.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            //摄像头未授权
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1001);
        } else if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
        } else {
            Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
            startActivityForResult(intent, 1000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1001:
                // Only the first result is read. A denied camera permission shows a toast and
                // closes the home screen itself.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScan();
                } else {
                    Toast.makeText(this, StrUtils.getLanguage("apply_camera_permission"),
                            Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            case 1002:
            // 1003 is handled the same way as 1002. Only grantResults[0] is read, so granted read
            // access with denied write access still counts as granted.
            case 1003:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pendingVersionCheck == 1) {
                        getAppVersion();//判断版本号
                    } else {
                        startScan();
                    }
                } else {
                    Toast.makeText(this, StrUtils.getLanguage("apply_file_permission"),
                            Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                String scanRawResult = bundle.getString("QR_SCAN");
                // Example: "x/pages/goods/goods?id=5" splits into "x/pages/goods/goods" and
                // "id=5". "x/pages/goods/goods?" splits into one part only, because Java drops
                // trailing empty strings, so it shows wrong_code.
                if (scanRawResult.split("\\?").length < 2) {
                    ToastUtils.showTipMsg(context, StrUtils.getLanguage("wrong_code"));
                } else {
                    String urlAddress = scanRawResult.split("\\?")[0];
                    // With more than one "?", as in "a?b?c", only "b" is passed on and anything
                    // after it is dropped.
                    String params = scanRawResult.split("\\?")[1];
                    Class<?> cls = null;
                    // The contains checks run in this order and the first match wins, so a path
                    // holding two markers goes to the earlier screen.
                    if (urlAddress.contains("cut-feedback/index.html")) {
                        cls = ReportActivity.class;
                    } else if (urlAddress.contains("pages/goods/goods")) {
                        cls = ConsumablesActivity.class;
                    } else if (urlAddress.contains("pages/index/index")) {
                        cls = DeviceActivity.class;
                    } else {
                        ToastUtils.showTipMsg(context, StrUtils.getLanguage("wrong_code"));
                        // Returning here keeps startWithScanResult from running with a null class.
                        return;
                    }
                    startWithScanResult(params, cls);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This also runs on return from LanguageActivity, which is how a new language choice
        // reaches these three views.
        updateLanguageTexts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The heartbeat started in initView ends with the screen.
        heartbeatThread.interrupt();
    }

    public final void updateLanguageTexts() {
        titleName.setText(StrUtils.getLanguage("app_name_local"));
        appNameText.setText(StrUtils.getLanguage("app_name_local"));
        goScanText.setText(StrUtils.getLanguage("go_scan"));
    }

    /**
     * Built during field setup on the main thread, so handleMessage runs there and may touch views
     * even when messages come from HeartbeatThread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1009) {
                next(null);
                // counter counts every tick, including the immediate one sent from initView.
                counter++;
            }
        }
    };

    public void next(View view) {

    }

    public class HeartbeatThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (!this.isInterrupted()) {
                // SystemClock.sleep does not throw when interrupted. It finishes the 3000 ms and
                // then restores the flag, so one last 1009 may still be posted after onDestroy
                // before the loop test stops.
                SystemClock.sleep(3000);
                handler.sendEmptyMessage(1009);
            }
        }
    }

}
