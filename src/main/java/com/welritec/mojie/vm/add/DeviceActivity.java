/*
 * Shows one device's details and its consumables records, and lets the user add consumables by
 * scanning a license code. The "SCAN_RESULT" extra is parsed into scanParams, and refresh() takes
 * the serial number from it into sn. refresh() then sends two independent asynchronous POSTs: one
 * fills the device views, the other fills the record list. Camera scans return through
 * onActivityResult under request code 1005 (device code) or 1004 (license code). The dialogs
 * report back through resultHandler messages, which update the remaining count and notify the
 * static pendingCallback.
 */
package com.welritec.mojie.vm.add;

import android.app.Activity;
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
import android.widget.Toast;

import app.dialog.BatchQueryDialog;
import app.dialog.LicenseConsumablesDialog;
import app.ui.adapter.LicenseRecordAdapter;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import com.google.gson.Gson;
import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.model.dao.DeviceInfoBean;
import com.welritec.mojie.model.dao.LicenseBean;
import com.welritec.mojie.model.dao.LicenseRecordBean;
import com.welritec.mojie.model.dao.UserBean;
import com.welritec.mojie.utils.GsUtils;
import com.welritec.mojie.utils.PermissionUtils;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.utils.Utils;
import com.welritec.mojie.view.AutoFitTextView;
import com.welritec.mojie.view.MyListView;
import com.welritec.mojie.vm.CaptureActivity;

import java.util.HashMap;
import java.util.List;

/**
 * Implements View.OnClickListener itself, so one onClick switch handles the back, scan,
 * redistribute and consumables views.
 */
public class DeviceActivity extends BaseActivity implements View.OnClickListener{
    public ImageView backView;
    public AutoFitTextView titleView;
    public LinearLayout redistributeLayout;
    public TextView areaCodeView;
    public TextView snView;
    public TextView versionView;
    public TextView remainView;
    public LinearLayout scanLayout;
    public LinearLayout listLayout;
    public MyListView listView;
    public TextView consumablesButton;
    public LicenseRecordAdapter adapter;

    /**
     * Set in setLayoutId and used as the context for toasts, intents and dialogs.
     */
    public Context appContext;
    /**
     * Key/value pairs from a scanned query string; handleDeviceScan replaces the whole map on a
     * valid rescan before calling refresh.
     */
    public HashMap<String,String> scanParams = new HashMap<>();
    /**
     * Stays null until a device lookup returns at least one entry, and is reset to null when a
     * lookup finds none; while null, the scan and consumables buttons only show a toast.
     */
    public DeviceInfoBean.DeviceInfo deviceInfo = null;
    public LicenseConsumablesDialog licenseDialog = null;
    public BatchQueryDialog deviceDialog = null;
    /**
     * Tells the permission callback which capture to start once camera access is granted: 1 starts
     * a device scan (1005), 2 a license scan (1004); onClick sets it to 2 before asking for
     * permission.
     */
    public int cameraAction = 1;
    /**
     * Serial number sent as "sn" to the device and consumables endpoints; when it is empty,
     * loadConsumables returns without sending a request.
     */
    public String sn = "";
    /**
     * Static, so every instance shares it; after a successful add it receives the added count once
     * and is then cleared.
     */
    public static CallBackFunction pendingCallback;

    /**
     * 请求相机的 Permission 的结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1001:
                // 当声请的 Permission 请求成功后，调用需要该 Permission 权限的方法
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    if(cameraAction == 1){
                        startCapture(1005);
                    } else if(cameraAction == 2){
                        startCapture(1004);
                    }
                } else {
                    Toast.makeText(appContext, StrUtils.getLanguage("apply_camera_permission"), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public int setLayoutId() {
        appContext = this;
        return R.layout.activity_device;
    }

    @Override
    public void initView() {
        backView = findViewById(R.id.back_img);
        titleView = findViewById(R.id.title_tv);
        redistributeLayout = findViewById(R.id.redistribute_layout);
        areaCodeView = findViewById(R.id.area_code_tv);
        snView = findViewById(R.id.sn_tv);
        versionView = findViewById(R.id.version_tv);
        remainView = findViewById(R.id.remain_tv);
        scanLayout = findViewById(R.id.scan_layout);
        listLayout = findViewById(R.id.list_layout);
        listView = findViewById(R.id.listView);
        consumablesButton = findViewById(R.id.consumables_btn);
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(this);
        redistributeLayout.setOnClickListener(this);
        scanLayout.setOnClickListener(this);
        consumablesButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // A missing extra is passed straight to formatScanResult, and refresh then reads sn from
        // the resulting map.
        scanParams = StrUtils.formatScanResult(getIntent().getStringExtra("SCAN_RESULT"));
        refresh();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.back_img:
                finish();
                break;
            case R.id.scan_layout:
                if(deviceInfo==null){
                    ToastUtils.showMessageByKey(appContext,"please_scan_real_code");
                } else{
                    cameraAction = 2;
                    // When permission is already held the license scan starts at once; otherwise
                    // no capture starts here, and onRequestPermissionsResult can start one later
                    // because cameraAction is already 2.
                    if (PermissionUtils.cameraPermission(this)) {
                        startCapture(1004);
                        return;
                    }
                }
                break;
            case R.id.redistribute_layout:
                GsUtils.onEvent("REDISTRIBUTION");
                Intent redistributeIntent = new Intent(appContext,AssignDeviceActivity.class);
                // Builds the extra in the same "key=value" form as SCAN_RESULT, e.g. "sn=A1", so
                // the next screen can parse it the same way.
                redistributeIntent.putExtra("SCAN_RESULT","sn="+sn);
                // Request code 1039 makes onActivityResult reload the device info once that screen
                // returns RESULT_OK.
                startActivityForResult(redistributeIntent, 1039);
                break;
            case R.id.consumables_btn:
                if(deviceInfo==null){
                    ToastUtils.showMessageByKey(appContext,"please_scan_real_code");
                } else{
                    showDeviceDialog();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or screen returns a code other than RESULT_OK and is ignored.
        if(resultCode == Activity.RESULT_OK){
            String code = "";
            Bundle extras ;
            switch (requestCode){
                case 1005:
                    extras = data.getExtras();
                    code = extras.getString("QR_SCAN");
                    // The scanned text must contain a '?': "host/pages/index/index?sn=A1" splits
                    // into two parts and is accepted, while "A1" gives one part and shows an error
                    // toast.
                    if(code.split("\\?").length>=2){
                        handleDeviceScan(code);
                    } else{
                        ToastUtils.showMessageByKey(appContext,"change_device_error");
                    }
                    break;
                case 1004:
                    extras = data.getExtras();
                    code = extras.getString("QR_SCAN");
                    if(code.split("\\?").length>=2){
                        handleLicenseScan(code);
                    } else{
                        ToastUtils.showMessageByKey(appContext,"cons_not_exist");
                    }
                    break;
                case 1039:
                    loadDeviceInfo();
                    break;
            }
        }
    }

    public final void refresh(){
        updateAdminVisibility();
        titleView.setText(StrUtils.getLanguage("device_info"));
        // If both keys are present, "sn" wins because it is read second; if neither is present, sn
        // keeps its previous value, which starts as "".
        if(scanParams.containsKey("deviceId")){
            sn = scanParams.get("deviceId");
        }
        if(scanParams.containsKey("sn")){
            sn = scanParams.get("sn");
        }
        snView.setText(sn);
        // The two requests do not wait for each other, so the device views and the list may update
        // in either order.
        loadDeviceInfo();
        loadConsumables();
    }

    public final void updateAdminVisibility(){
        // The redistribute entry is shown only when a stored user exists and its login type is
        // "admin"; with no stored user it is hidden.
        String userInfoStr = (String) SPUtil.get("APP_USERINFO","");
        if(TextUtils.isEmpty(userInfoStr)){
            redistributeLayout.setVisibility(View.GONE);
        } else{
            UserBean userBean = new Gson().fromJson(userInfoStr,UserBean.class);
            if(userBean.getLogin_type().equals("admin")){
                redistributeLayout.setVisibility(View.VISIBLE);
            } else {
                redistributeLayout.setVisibility(View.GONE);
            }
        }
    }

    public final void handleDeviceScan(String str){
        // Only the text before and after the first '?' is used; callers check that a second part
        // exists before calling.
        String domain = str.split("\\?")[0];
        String param = str.split("\\?")[1];
        // Only codes whose path contains "pages/index/index" count as device codes; a match
        // replaces scanParams, and refresh re-reads sn from the new map.
        if(domain.contains("pages/index/index")){
            scanParams = StrUtils.formatScanResult(param);
            refresh();
        } else{
            ToastUtils.showMessageByKey(appContext,"please_scan_real_code");
        }
    }

    public final void loadDeviceInfo() {
        HashMap<String,Object> map = new HashMap<>();
        map.put("sn",sn);
        RetrofitRequest.sendPostAsynRequest(StrUtils.getRequestUrl("ext/device_getList"), map, BaseResult.class,
                new RetrofitRequest.ResultHandler<BaseResult>(this) {

                    @Override
                    public void onBeforeResult() {
                    }

                    @Override
                    public void onResult(BaseResult result) {
                        // A non-zero result code is ignored here, so the device views and
                        // deviceInfo keep their previous state.
                        if (result.getCode() == 0) {
                            DeviceInfoBean bean = new Gson().fromJson(result.getData().toString(), DeviceInfoBean.class);
                            List<DeviceInfoBean.DeviceInfo> list = bean.getList();
                            if (list != null && list.size() > 0) {
                                // The "changed" toast appears only when a device was already
                                // loaded, such as after a rescan or a return from redistribution,
                                // and not on the first load.
                                if(deviceInfo!=null){
                                    ToastUtils.showMessageByKey(appContext,"change_device_success");
                                }
                                // Only the first entry of the returned list is shown.
                                deviceInfo = list.get(0);
                                fillDeviceViews();
                            } else {
                                // Clearing deviceInfo also makes the scan and consumables buttons
                                // refuse to act until a later lookup succeeds.
                                deviceInfo = null;
                                versionView.setVisibility(View.GONE);
                                remainView.setVisibility(View.GONE);
                                ToastUtils.showMessageByKey(appContext,"device_not_exist");
                            }
                        }
                    }

                    @Override
                    public void onAfterFailure() {
                    }

                });
    }

    /**
     * Called after a license code is scanned and when a dialog sends message 1011; it looks up a
     * single license and opens the add dialog for it.
     */
    public final void queryConsumablesByLicense(String license) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("license",license);
        RetrofitRequest.sendPostAsynRequest(StrUtils.getRequestUrl("ext/consumables_getList"), map, BaseResult.class,
                new RetrofitRequest.ResultHandler<BaseResult>(this) {

                    @Override
                    public void onBeforeResult() {
                    }

                    @Override
                    public void onResult(BaseResult result) {
                        if (result.getCode() == 0) {
                            LicenseBean.License licenseDetail;
                            LicenseBean bean = new Gson().fromJson(result.getData().toString(), LicenseBean.class);
                            List<LicenseBean.License> list = bean.getList();
                            if (list != null && list.size() > 0) {
                                licenseDetail = list.get(0);
                                // Only the first matching license is offered in the dialog.
                                applyLicense(licenseDetail);
                            } else{
                                ToastUtils.showMessageByKey(appContext,"cons_not_exist");
                            }
                        } else{
                            // The server's error code is turned into localized text and shown.
                            ToastUtils.showTipMsg(appContext, StrUtils.getRequestLanguage(result.getCode()));
                        }
                    }

                    @Override
                    public void onAfterFailure() {
                        ToastUtils.showMessageByKey(appContext,"net_server_connected_error");
                    }

                });
    }

    public final void loadConsumables() {
        if(TextUtils.isEmpty(sn)){
            return;
        }
        HashMap<String,Object> map = new HashMap<>();
        map.put("sn",sn);
        RetrofitRequest.sendPostAsynRequest(StrUtils.getRequestUrl("ext/consumables_getList"), map, BaseResult.class,
                new RetrofitRequest.ResultHandler<BaseResult>(this) {

                    @Override
                    public void onBeforeResult() {
                    }

                    @Override
                    public void onResult(BaseResult result) {
                        if (result.getCode() == 0) {
                            LicenseRecordBean bean = new Gson().fromJson(result.getData().toString(), LicenseRecordBean.class);
                            List<LicenseRecordBean.LicenseRecord> list = bean.getList();
                            if (list != null && list.size() > 0) {
                                listLayout.setVisibility(View.VISIBLE);
                                // The adapter is built and the list height measured only on the
                                // first non-empty load; later loads only swap the data through
                                // resetData.
                                if(adapter==null){
                                    adapter = new LicenseRecordAdapter(list);
                                    listView.setAdapter(adapter);
                                    Utils.setListViewHeightBasedOnChildren(listView);
                                } else{
                                    adapter.resetData(list);
                                }
                            } else {
                                // An empty list, an error code and a network failure all hide the
                                // record section.
                                listLayout.setVisibility(View.GONE);
                            }
                        } else{
                            listLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAfterFailure() {
                        listLayout.setVisibility(View.GONE);
                    }

                });
    }

    public final void fillDeviceViews(){
        // The toast is only a warning; the views below are still filled even when sn is null.
        if(deviceInfo.getSn()==null){
            ToastUtils.showMessageByKey(appContext,"code_1005");
        }
        snView.setVisibility(View.VISIBLE);
        versionView.setVisibility(View.VISIBLE);
        remainView.setVisibility(View.VISIBLE);
        versionView.setText(deviceInfo.getVersion_number());
        remainView.setText(deviceInfo.getConsumables_remain());
        // A non-empty area code is shown in brackets, e.g. "021" becomes "[021]"; otherwise the
        // label is hidden.
        if(deviceInfo.getArea_code()!=null && !TextUtils.isEmpty(deviceInfo.getArea_code())){
            areaCodeView.setVisibility(View.VISIBLE);
            areaCodeView.setText("["+deviceInfo.getArea_code()+"]");
        } else{
            areaCodeView.setVisibility(View.GONE);
        }
    }

    /**
     * Both dialogs receive this handler in their constructors. Message 10000 carries the added
     * count as an Integer in obj, and message 1011 carries a license string to look up.
     */
    public Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10000:
                    ToastUtils.showMessageByKey(appContext,"add_cons_success");
                    int count = (int)msg.obj;
                    // The remaining count is stored as a string, so it is parsed, summed and
                    // stored again: "5" plus 3 becomes "8". The record list is then reloaded from
                    // the server.
                    int originalCount = Integer.parseInt(deviceInfo.getConsumables_remain());
                    deviceInfo.setConsumables_remain(String.valueOf(originalCount + count));
                    remainView.setText(deviceInfo.getConsumables_remain());
                    loadConsumables();
                    // The callback fires at most once per registration because it is cleared right
                    // after it is used.
                    if(pendingCallback!=null){
                        pendingCallback.onCallBack(String.valueOf(count));
                        pendingCallback = null;
                    }
                    break;
                case 1011:
                    String license = (String)msg.obj;
                    queryConsumablesByLicense(license);
                    break;
            }
        }
    };

    /**
     * A new dialog is created on each call and placed at the bottom; it is shown only if the
     * activity is not finishing and the dialog is not already showing.
     */
    public final void applyLicense(LicenseBean.License license){
        licenseDialog = new LicenseConsumablesDialog(this, sn, license, resultHandler);
        licenseDialog.getWindow().setGravity(Gravity.BOTTOM);
        if (!this.isFinishing() && !licenseDialog.isShowing()) {
            licenseDialog.show();
        }
    }

    /**
     * Creates the batch dialog, which reports back through resultHandler; it is shown under the
     * same finishing/showing guard as applyLicense.
     */
    public final void showDeviceDialog(){
        deviceDialog = new BatchQueryDialog(this, resultHandler);
        deviceDialog.getWindow().setGravity(Gravity.BOTTOM);
        if (!this.isFinishing() && !deviceDialog.isShowing()) {
            deviceDialog.show();
        }
    }

    public final void handleLicenseScan(String str){
        String domain = str.split("\\?")[0];
        // Parses the query part after the first '?' into key/value pairs.
        HashMap<String,String> scanResult = StrUtils.formatScanResult(str.split("\\?")[1]);
        // The ternary yields "" when the "license" key is absent, so a missing or empty license
        // fails the check in the same way; for example, "host/pages/goods/goods?license=L1"
        // queries "L1".
        if(domain.contains("pages/goods/goods") && !TextUtils.isEmpty(scanResult.containsKey("license")?scanResult.get("license"):"")){
            queryConsumablesByLicense(scanResult.get("license"));
        } else{
            ToastUtils.showMessageByKey(appContext,"query_no_cons");
        }
    }

    /**
     * The request code decides which onActivityResult branch handles the result; both branches
     * read the scanned text from the "QR_SCAN" extra.
     */
    public final void startCapture(int requestCode) {
        Intent intent = new Intent(appContext, CaptureActivity.class);
        startActivityForResult(intent, requestCode);
    }
}
