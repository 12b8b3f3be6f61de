/*
 * Binds a device to the user's account, taking its serial either from a QR scan or from text typed
 * into an SnQueryDialog. Scanning needs the camera permission and then starts CaptureActivity with
 * request 1000. onActivityResult turns the scanned URL into an sn or deviceId and opens the dialog
 * prefilled with it. The dialog reports back through resultHandler with message 1010, and
 * requestBindDevice then posts to xcx/user/bind_device. On code 200 it posts a StateBean on
 * EventBus and closes.
 */
package com.welritec.mojie.vm.add;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.dialog.SnQueryDialog;
import org.greenrobot.eventbus.EventBus;

import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.model.dao.StateBean;
import com.welritec.mojie.utils.PermissionUtils;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.view.AutoFitTextView;
import com.welritec.mojie.vm.CaptureActivity;

import java.util.HashMap;

public class BindDeviceActivity extends BaseActivity implements View.OnClickListener {
    public Context context;

    public ImageView backButton;
    public AutoFitTextView titleView, manualInputButton;
    public LinearLayout scanLayout;

    /**
     * The latest SnQueryDialog; each showReferenceDialog call replaces it with a new one.
     */
    public SnQueryDialog referenceDialog = null;

    @Override
    public int setLayoutId() {
        context = this;
        return R.layout.bind_device_activity;
    }

    @Override
    public void initData() {
        titleView.setText(StrUtils.getLanguage("reference_device"));
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(this);
        scanLayout.setOnClickListener(this);
        manualInputButton.setOnClickListener(this);
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.backImage);
        titleView = findViewById(R.id.titleText);
        scanLayout = findViewById(R.id.layoutScan);
        manualInputButton = findViewById(R.id.btnInputSn);

        AutoFitTextView referenceDeviceButton = findViewById(R.id.btnReferenceDevice);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1000: result of the QR scan started in startCaptureScan()
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                // The QR text must contain a "?". For host/pages/index/index?sn=123&deviceId=9,
                // the part before "?" is the page path and sn=123&deviceId=9 is parsed into keys.
                String qrResult = data.getExtras().getString("QR_SCAN");
                if (qrResult.split("\\?").length < 2) {
                    ToastUtils.showMessageByKey(context, "toast_scan_real_deviceorcons_code");
                    return;
                }
                String baseUrl = qrResult.split("\\?")[0];
                String params = qrResult.split("\\?")[1];
                // Codes whose path lacks pages/index/index are dropped without any toast.
                if (baseUrl.contains("pages/index/index")) {
                    HashMap<String, String> scanParams = StrUtils.formatScanResult(params);
                    String deviceId = "", sn = "";
                    if (scanParams.containsKey("deviceId")) {
                        deviceId = scanParams.get("deviceId");
                    }
                    if (scanParams.containsKey("sn")) {
                        sn = scanParams.get("sn");
                    }
                    // sn wins over deviceId when both are present; with neither key, the dialog
                    // opens with an empty string.
                    showReferenceDialog(scanParams.containsKey("sn") ? sn : deviceId);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImage:
                finish();
                break;
            case R.id.layoutScan:
                // If PermissionUtils.cameraPermission returns false, the scan is not started here;
                // a grant for request 1001 later starts it from onRequestPermissionsResult.
                if (!PermissionUtils.cameraPermission(BindDeviceActivity.this)) {
                    return;
                }
                startCaptureScan();
                break;
            case R.id.btnInputSn:
                // Manual entry opens the same dialog with no prefilled text.
                showReferenceDialog("");
                break;
        }
    }

    // Receives the serial number entered in the reference dialog
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 1010 is handled, and its obj must be a String serial. Empty input is
            // ignored, so no request is sent.
            if (msg.what == 1010) {
                String sn = (String) msg.obj;
                if (TextUtils.isEmpty(sn)) {
                    return;
                }
                requestBindDevice(sn);
            }
        }
    };

    /**
     * Posts the serial with the saved APP_TOKEN. On code 200 it shows a toast, posts StateBean(13)
     * on the default EventBus and closes.
     */
    public final void requestBindDevice(String sn) {
        HashMap<String, Object> request = new HashMap<>();
        request.put("sn", sn);
        request.put("token", SPUtil.get("APP_TOKEN", ""));

        RetrofitRequest.sendPostXcxAsynRequest("xcx/user/bind_device", request, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(BindDeviceActivity.this) {
            @Override
            public void onResult(BaseResult result) {
                if (result.getCode() == 200) {
                    ToastUtils.showMessageByKey(context, "bind_success");
                    EventBus.getDefault().post(new StateBean(13));
                    BindDeviceActivity.this.finish();
                } else {
                    // The failure text comes from StrUtils.getRequestLanguage keyed by the result
                    // code, not from the server's message.
                    ToastUtils.showMessage(context, StrUtils.getRequestLanguage(result.getCode()));
                }
            }

            @Override
            public void onBeforeResult() {

            }

            @Override
            public void onAfterFailure() {

            }
        });
    }

    /**
     * The serial passed in becomes the dialog's prefilled text, and resultHandler is how the
     * entered value comes back. The dialog sits at the bottom and is not shown if the activity is
     * finishing.
     */
    public final void showReferenceDialog(String info) {
        referenceDialog = new SnQueryDialog(BindDeviceActivity.this, StrUtils.getLanguage("reference_device"), info, resultHandler);
        Window dialogWindow = referenceDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        if (!BindDeviceActivity.this.isFinishing() && !referenceDialog.isShowing()) {
            referenceDialog.show();
        }
    }

    public final void startCaptureScan() {
        Intent intent = new Intent(context, CaptureActivity.class);
        startActivityForResult(intent, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 1001 is handled. A grant starts the scan at once. A denial stores the
        // current time in whole seconds under the camera permission name (12345678 ms is stored as
        // 12345) and shows a long toast.
        if (requestCode == 1001) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCaptureScan();
            } else {
                // remember when the camera permission was denied
                SPUtil.put(Manifest.permission.CAMERA, Long.valueOf(System.currentTimeMillis() / 1000L));
                Toast.makeText(BindDeviceActivity.this, StrUtils.getLanguage("apply_camera_permission"), Toast.LENGTH_LONG).show();
            }
        }
    }
}
