/*
 * Shows one consumable license read from a scanned code and lets the user bind it to a device,
 * load a different license, or, for admins, reassign it. initData parses the SCAN_RESULT extra
 * into scanParams, and showLicenseInfo takes the license from it and calls queryConsumables. That
 * request runs asynchronously; its response stores the first returned entry in currentLicense and
 * redraws the screen through updateLicenseView. Scanner and reassignment results come back through
 * onActivityResult keyed by request code, and both dialogs report back through handler messages.
 * currentLicense stays null until a query returns entries, so the actions that use it check it
 * first.
 */
package com.welritec.mojie.vm.add;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.LicenseConsumablesDialog;
import app.dialog.SnQueryDialog;

import com.google.gson.Gson;
import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.model.dao.LicenseBean;
import com.welritec.mojie.model.dao.UserBean;
import com.welritec.mojie.utils.GsUtils;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.view.AutoFitTextView;
import com.welritec.mojie.view.MyTextView;
import com.welritec.mojie.vm.CaptureActivity;

import java.util.HashMap;
import java.util.List;

public class ConsumablesActivity extends BaseActivity implements View.OnClickListener {

    public ImageView backButton;

    public AutoFitTextView titleView;

    public MyTextView addButton;

    public LinearLayout redistributeLayout, changeLayout;

    public TextView areaCodeText, licenseText, totalText, statusText, addTimeText;

    public Context context;

    /**
     * Key/value pairs parsed from a scanned query string; replaced as a whole on every goods scan.
     */
    public HashMap<String, String> scanParams = new HashMap<>();

    /**
     * License id on screen. It stays empty until a "license" key is seen, and it keeps its old
     * value if a later scan has no such key.
     */
    public String license = "";

    /**
     * Set only by a successful query; updateLicenseView and updateRedistributeVisibility call
     * getIs_used on it without a null check.
     */
    public LicenseBean.License currentLicense = null;

    public LicenseConsumablesDialog resultDialog = null;

    public SnQueryDialog consumeDialog = null;

    @Override
    public int setLayoutId() {
        context = this;
        return R.layout.activity_consumables;
    }

    /**
     * Receives messages from the dialogs: 10000 marks the license used, and 1010 carries a serial
     * number String in obj and opens the result dialog for it.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10000:
                    ToastUtils.showMessageByKey(context, "add_cons_success");

                    // Only the local copy is changed; no new query is sent, so the screen relies
                    // on this flag to show the used state.
                    currentLicense.setIs_used("1");
                    updateLicenseView();
                    break;
                case 1010:
                    String sn = (String) msg.obj;
                    showResultDialog(sn);
                    break;
            }
        }
    };

    @Override
    public void initData() {
        // The extra is expected in the same key=value form that onClick builds for
        // AssignConsActivity, e.g. "license=A1" gives a map with license mapped to A1.
        scanParams = StrUtils.formatScanResult(getIntent().getStringExtra("SCAN_RESULT"));

        showLicenseInfo();
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(this);
        redistributeLayout.setOnClickListener(this);
        changeLayout.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.image_activity_back);
        titleView = findViewById(R.id.text_home_title);

        redistributeLayout = findViewById(R.id.linear_consumables_redistribute);
        areaCodeText = findViewById(R.id.text_consumables_area_code);
        licenseText = findViewById(R.id.text_consumables_license);
        totalText = findViewById(R.id.text_consumables_total);
        statusText = findViewById(R.id.text_consumables_use_state);
        addTimeText = findViewById(R.id.text_consumables_add_time);

        changeLayout = findViewById(R.id.linear_consumables_change);

        addButton = findViewById(R.id.text_add_consumables_button);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_activity_back:
                finish();
                break;
            case R.id.linear_consumables_redistribute:
                GsUtils.onEvent("REDISTRIBUTION_CONS");

                // The reassignment screen is started for result 1040, which makes onActivityResult
                // query the license again.
                Intent intent1 = new Intent(context, AssignConsActivity.class);
                intent1.putExtra("SCAN_RESULT", "license=" + license);
                startActivityForResult(intent1, 1040);
                break;
            case R.id.linear_consumables_change:
                // Adding and changing both need a loaded license that is not yet used.
                if (currentLicense == null) {
                    ToastUtils.showMessageByKey(context, "cons_not_exist_please_rescan_add");
                    return;
                }

                if (currentLicense.getIs_used().equals("1")) {
                    ToastUtils.showMessageByKey(context, "cons_has_used");
                    return;
                }

                // Opens the scanner for a device code; the result arrives as request 1005 and goes
                // to handleDeviceScan.
                startCapture(1005);
                break;
            case R.id.text_add_consumables_button:
                if (currentLicense == null) {
                    ToastUtils.showMessageByKey(context, "cons_not_exist_please_rescan_add");
                    return;
                }

                if (currentLicense.getIs_used().equals("1")) {
                    ToastUtils.showMessageByKey(context, "cons_has_used");
                    return;
                }

                // The handler is passed in so the dialog can post messages back to handleMessage.
                consumeDialog = new SnQueryDialog(this, handler);
                consumeDialog.getWindow().setGravity(Gravity.BOTTOM);
                // Skips showing the dialog while the activity is finishing, so no window is
                // attached to a closing activity.
                if (!isFinishing() && !consumeDialog.isShowing()) {
                    consumeDialog.show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code, such as a cancelled scan, is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1004:
                    Bundle bundle = data.getExtras();
                    String license = bundle.getString("QR_SCAN");
                    // The code must contain "?": "x/pages/goods/goods?license=A1" splits into two
                    // parts, while a code without "?" gives one part and is rejected.
                    if (license.split("\\?").length >= 2) {
                        handleGoodsScan(license);
                    } else {
                        ToastUtils.showMessageByKey(context, "change_cons_fail");
                    }
                    break;
                case 1005:
                    Bundle bundle1 = data.getExtras();
                    String deviceScan = bundle1.getString("QR_SCAN");
                    // Same check as for goods codes; without a "?" there is no parameter part to
                    // read a serial number from.
                    if (deviceScan.split("\\?").length >= 2) {
                        handleDeviceScan(deviceScan);
                    } else {
                        ToastUtils.showMessageByKey(context, "please_scan_real_code");
                    }
                    break;
                case 1040:
                    // The license may have changed on the reassignment screen, so it is fetched
                    // again.
                    queryConsumables();
                    break;
            }
        }
    }

    /**
     * 展示耗材信息
     */
    public final void showLicenseInfo() {
        if (scanParams.containsKey("license")) {
            this.license = scanParams.get("license");
        }

        titleView.setText(StrUtils.getLanguage("cons_info"));
        licenseText.setText(license);

        // With no license id, no request is sent and the old details stay on screen.
        if (!TextUtils.isEmpty(license)) {
            queryConsumables();
        } else {
            ToastUtils.showMessageByKey(context, "query_no_cons");
        }
    }

    /**
     * 更新耗材信息
     */
    public final void updateLicenseView() {
        // Needs currentLicense set; every call comes after a successful query or from the handler
        // once a license is loaded.
        updateRedistributeVisibility();

        licenseText.setVisibility(View.VISIBLE);
        totalText.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);

        totalText.setText(currentLicense.getTotal());
        // Only the exact value "1" counts as used; any other value is shown as not used.
        if (currentLicense.getIs_used().equals("1")) {
            statusText.setText(StrUtils.getLanguage("has_used"));
            statusText.setTextColor(getResources().getColor(R.color.color_800));
            // The add time is shown only for a used license that has one.
            if (currentLicense.getAdd_time() != null && !TextUtils.isEmpty(currentLicense.getAdd_time())) {
                addTimeText.setVisibility(View.VISIBLE);
                addTimeText.setText("(" + currentLicense.getAdd_time() + ")");
            } else {
                addTimeText.setVisibility(View.GONE);
            }
        } else {
            statusText.setText(StrUtils.getLanguage("not_used"));
            statusText.setTextColor(getResources().getColor(R.color.color_main));
            addTimeText.setVisibility(View.GONE);
        }

        // The area code is hidden when it is null or empty.
        if (currentLicense.getArea_code() != null && !TextUtils.isEmpty(currentLicense.getArea_code())) {
            areaCodeText.setVisibility(View.VISIBLE);
            areaCodeText.setText("[" + currentLicense.getArea_code() + "]");
        } else {
            areaCodeText.setVisibility(View.GONE);
        }
    }

    public final void updateRedistributeVisibility() {
        // Login data is stored as a JSON string; an empty value hides reassignment.
        String userInfo = (String) SPUtil.get("APP_USERINFO", "");
        if (TextUtils.isEmpty(userInfo)) {
            redistributeLayout.setVisibility(View.GONE);

            return;
        }

        UserBean user = new Gson().fromJson(userInfo, UserBean.class);
        // Reassignment is offered only to an admin and only for a license that is not yet used.
        if (user.getLogin_type().equals("admin") && !currentLicense.getIs_used().equals("1")) {
            redistributeLayout.setVisibility(View.VISIBLE);
        } else {
            redistributeLayout.setVisibility(View.GONE);
        }
    }

    public final void handleDeviceScan(String deviceScan) {
        // For "x/pages/index/index?sn=A1" the url is "x/pages/index/index" and the code part is
        // "sn=A1"; anything after a second "?" is dropped.
        String url = deviceScan.split("\\?")[0];
        String deviceCode = deviceScan.split("\\?")[1];

        HashMap<String, String> params = StrUtils.formatScanResult(deviceCode);
        if (url.contains("pages/index/index")) {
            String sn = "";
            if (params.containsKey("deviceId")) sn = params.get("deviceId");
            // When both keys are present, "sn" wins because it is read last.
            if (params.containsKey("sn")) sn = params.get("sn");
            if (TextUtils.isEmpty(sn)) {
                ToastUtils.showMessageByKey(context, "please_scan_real_code");
                return;
            }
            showResultDialog(sn);
        } else {
            ToastUtils.showMessageByKey(context, "please_scan_real_code");
        }
    }

    public final void handleGoodsScan(String goodsScan) {
        String url = goodsScan.split("\\?")[0];
        String goodsCode = goodsScan.split("\\?")[1];

        if (url.contains("pages/goods/goods")) {
            // The new pairs replace the old ones; showLicenseInfo then loads whatever license they
            // name.
            scanParams = StrUtils.formatScanResult(goodsCode);

            showLicenseInfo();
        } else {
            ToastUtils.showMessageByKey(context, "query_no_cons");
        }
    }

    public final void showResultDialog(String sn) {
        // The dialog gets the serial number, the current license and the handler, and reports the
        // outcome through message 10000.
        resultDialog = new LicenseConsumablesDialog(this, sn, currentLicense, handler);
        resultDialog.getWindow().setGravity(Gravity.BOTTOM);
        if (!isFinishing() && !resultDialog.isShowing()) {
            resultDialog.show();
        }
    }

    public final void queryConsumables() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("license", license);

        RetrofitRequest.sendPostAsynRequest(StrUtils.getRequestUrl("ext/consumables_getList"),
                params, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
                    @Override
                    public void onResult(BaseResult result) {
                        // A non-zero code is ignored, leaving the screen as it was.
                        if (result.getCode() == 0) {
                            // The data object is turned back into a string and parsed as
                            // LicenseBean; only the first entry of its list is used.
                            List<LicenseBean.License> licenses = new Gson().fromJson(result.getData().toString(), LicenseBean.class).getList();
                            if (licenses != null && licenses.size() > 0) {
                                // The success toast appears only when an earlier license was
                                // already loaded, so the first load shows no message.
                                if (currentLicense != null) {
                                    ToastUtils.showMessageByKey(context, "change_cons_success");
                                }

                                currentLicense = licenses.get(0);
                                updateLicenseView();
                            } else {
                                // An empty result hides the detail fields but leaves
                                // currentLicense as it was, so the buttons still act on the
                                // previous license.
                                licenseText.setVisibility(View.GONE);
                                totalText.setVisibility(View.GONE);
                                statusText.setVisibility(View.GONE);
                                areaCodeText.setVisibility(View.GONE);
                                addTimeText.setVisibility(View.GONE);
                                ToastUtils.showMessageByKey(context, "query_no_cons");
                            }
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
     * The scan result comes back to onActivityResult under the same request code.
     */
    public final void startCapture(int requestCode) {
        Intent intent = new Intent(context, CaptureActivity.class);
        startActivityForResult(intent, requestCode);
    }

}
