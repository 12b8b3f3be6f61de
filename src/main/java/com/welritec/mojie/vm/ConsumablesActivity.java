/*
 * Shows a consumable license record and lets the user attach it to a device. initData parses the
 * launching scan into scanParams, and showLicenseInfo sets the localized labels and calls
 * loadConsumables, which posts the license to the server and stores the first returned record in
 * currentLicense before updateLicenseViews fills the status views. Clicks open CaptureActivity
 * with request code 1006 (query another consumable) or 1007 (scan the device code), and
 * onActivityResult routes each result to handleScanResult or handleRealCodeScan. Both add dialogs
 * share messageHandler, whose 1010 case opens the add dialog for an sn and whose 10000 case marks
 * currentLicense used and refreshes the views.
 */
package com.welritec.mojie.vm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.model.dao.LicenseBean;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.view.AutoFitTextView;

import app.dialog.LicenseConsumablesDialog;
import app.dialog.SnQueryDialog;

import java.util.HashMap;
import java.util.List;

public class ConsumablesActivity extends BaseActivity implements View.OnClickListener {
    public ImageView backButton;//返回键
    public AutoFitTextView titleText;//标题
    public AutoFitTextView changeConsText;//更新耗材文字
    public TextView licenseText;//序列号
    public AutoFitTextView detailsText;//耗材信息
    public LinearLayout changeConsLayout;//点击查询新耗材交互区域
    public TextView batchNumberText;//批次号
    public TextView numberText;//库存
    public TextView usedText;//是否已使用
    public TextView totalText;//库存
    public TextView whetherUsedText;//是否已使用
    public AutoFitTextView scanHintText;//请扫描设备二维码提示
    public LinearLayout scanDeviceLayout;//扫码添加库存

    public TextView enterSnManualText;//手动输入序列号

    /**
     * Assigned in setLayoutId, not in a constructor; startScan and the toasts in messageHandler
     * and the request callback read it.
     */
    public Context context;

    /**
     * Replaced by initData and by handleScanResult; showLicenseInfo reads only its "license" key.
     */
    public HashMap<String, String> scanParams = new HashMap<>();

    /**
     * Copied from scanParams in showLicenseInfo and sent as the "license" post parameter; it is
     * null if the scanned query had no license key.
     */
    public String license = "";//暂存序列号
    /**
     * Stays null until a query returns at least one record; the device-scan and manual-entry
     * clicks refuse to proceed while it is null or its is_used is "1".
     */
    public LicenseBean.License currentLicense = null;

    /**
     * A new dialog is built on every showAddDialog call and this field points to the latest one.
     */
    public LicenseConsumablesDialog addConsDialog = null;

    public SnQueryDialog manualInputDialog = null;

    /**
     * 跳转到扫描二维码界面
     *
     * @param type
     */
    public final void startScan(int type) {
        Intent intent = new Intent(context, CaptureActivity.class);
        startActivityForResult(intent, type);
    }

    /**
     * 处理弹出添加耗材对话框与添加成功后刷新界面的消息
     */
    public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // The sn arrives in msg.obj as a String.
                case 1010:
                    String sn = (String) msg.obj;
                    // The manual-entry path fixes the language to "en", whereas handleRealCodeScan
                    // passes the language taken from the scanned code.
                    showAddDialog(sn, "en");
                    break;
                case 10000:
                    // Reached after a successful add; the used flag is changed only in memory,
                    // with no reload from the server, so later device-scan and manual-entry clicks
                    // stop at the "cons_has_used" toast.
                    ToastUtils.showTipMsg(context, StrUtils.getLanguage("add_cons_success"));

                    //设置为已使用
                    currentLicense.setIs_used("1");


                    //更新view
                    updateLicenseViews();

                    break;
            }
        }
    };

    /**
     * Gives the dialog the record that is current at the time of the call, so a later
     * loadConsumables does not update an open dialog.
     */
    public final void showAddDialog(String sn, String language){
        // The dialog receives the license record loaded at the time of the call, and
        // messageHandler, which receives 10000 after a successful add.
        addConsDialog = new LicenseConsumablesDialog(ConsumablesActivity.this, sn, currentLicense, messageHandler);
        addConsDialog.getWindow().setGravity(Gravity.BOTTOM);
        // Showing is skipped while the activity is finishing, and a dialog that is already showing
        // is not shown again.
        if(!(ConsumablesActivity.this).isFinishing()) {
            if(!addConsDialog.isShowing()){
                addConsDialog.show();
            }
        }
    }

    @Override
    public void initData() {
        // The whole SCAN_RESULT string goes to formatScanResult here, while handleScanResult
        // passes only the part after "?".
        String result = getIntent().getStringExtra("SCAN_RESULT");
        scanParams = StrUtils.formatScanResult(result);

        //初始化界面
        showLicenseInfo();
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(this);
        changeConsLayout.setOnClickListener(this);
        scanDeviceLayout.setOnClickListener(this);
        enterSnManualText.setOnClickListener(this);

    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.iv_title_back);
        titleText = findViewById(R.id.tv_title_name);
        changeConsLayout = findViewById(R.id.ll_change_cons);
        batchNumberText = findViewById(R.id.tv_cons_batchnum);
        numberText = findViewById(R.id.tv_cons_num);
        usedText = findViewById(R.id.tv_cons_used);
        detailsText = findViewById(R.id.tv_cons_details);
        changeConsText = findViewById(R.id.tv_change_cons);
        licenseText = findViewById(R.id.tv_cons_license);
        totalText = findViewById(R.id.tv_cons_total);
        whetherUsedText = findViewById(R.id.tv_cons_whether_use);
        scanHintText = findViewById(R.id.tv_please_scan_code);
        scanDeviceLayout = findViewById(R.id.ll_scan_device);
        enterSnManualText = findViewById(R.id.tv_entersn_manual);

    }

    /**
     * Besides returning the layout, this sets the context field as a side effect.
     */
    @Override
    public int setLayoutId() {
        context = ConsumablesActivity.this;
        return R.layout.activity_consumables;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果（在界面上显示）
        switch (requestCode){
            // Split drops trailing empty strings, so "host/pages/goods/goods?license=A1" gives two
            // parts and passes, while "host/pages/goods/goods?" gives one part and ends in the
            // failure toast.
            case 1006:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("QR_SCAN");
                    if(scanResult.split("\\?").length >= 2){
                        handleScanResult(scanResult);
                    }else{
                        ToastUtils.showTipMsg(ConsumablesActivity.this, StrUtils.getLanguage("change_cons_fail"));

                    }

                }
                break;
            // Same two-part check as 1006, but the scan is treated as a device code and failures
            // show a different hint.
            case 1007:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("QR_SCAN");
                    if(scanResult.split("\\?").length >= 2){
                        handleRealCodeScan(scanResult);
                    }else{
                        ToastUtils.showTipMsg(ConsumablesActivity.this, StrUtils.getLanguage("please_scan_real_code"));

                    }
                }
                break;
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_title_back://返回键
                finish();//关闭该activity
                break;
            case R.id.ll_change_cons://查询新耗材
                startScan(1006);
                break;
            case R.id.ll_scan_device://扫码添加库存
                // Adding stock needs a loaded record that is not yet used; the manual-entry case
                // below repeats the same two checks.
                if(currentLicense == null){
                    ToastUtils.showTipMsg(ConsumablesActivity.this, StrUtils.getLanguage("cons_not_exist_please_rescan_add"));
                    break;
                }

                if(currentLicense.getIs_used().equals("1")){//已经使用
                    ToastUtils.showTipMsg(ConsumablesActivity.this, StrUtils.getLanguage("cons_has_used"));
                    break;
                }

                startScan(1007);
                break;
            case R.id.tv_entersn_manual:
                if(currentLicense == null){
                    ToastUtils.showTipMsg(ConsumablesActivity.this, StrUtils.getLanguage("cons_not_exist_please_rescan_add"));
                    break;
                }

                if(currentLicense.getIs_used().equals("1")){//已经使用
                    ToastUtils.showTipMsg(ConsumablesActivity.this, StrUtils.getLanguage("cons_has_used"));
                    break;
                }

                // The dialog gets messageHandler, whose 1010 case turns an sn into the add dialog
                // with language "en".
                manualInputDialog = new SnQueryDialog(ConsumablesActivity.this, messageHandler);
                manualInputDialog.getWindow().setGravity(Gravity.BOTTOM);
                if(!(ConsumablesActivity.this).isFinishing()) {
                    if(!manualInputDialog.isShowing()){
                        manualInputDialog.show();
                    }
                }

                break;
        }
    }

    /**
     * 处理app内耗材更新二维码扫码结果
     * @param scanResult
     */
    public final void handleScanResult(String scanResult){
        // Only the first two "?" segments are read, so for "a?b?c" the condition is "b" and "c" is
        // ignored.
        String url = scanResult.split("\\?")[0];
        String condition = scanResult.split("\\?")[1];
        if(url.contains("pages/goods/goods")){
            // A successful match replaces scanParams entirely and reloads; because currentLicense
            // is then already set, loadConsumables shows the "change_cons_success" toast if
            // records come back.
            scanParams = StrUtils.formatScanResult(condition);
            showLicenseInfo();//展示信息


        }else{
            ToastUtils.showTipMsg(context, StrUtils.getLanguage("query_no_cons"));
        }

    }

    /**
     * 展示或更新信息
     */
    public final void showLicenseInfo(){
        license = scanParams.get("license");

        //页面信息
        titleText.setText(StrUtils.getLanguage("cons_info"));
        // The batch-number view shows the raw license value, while the other views receive label
        // text only.
        batchNumberText.setText(license);
        detailsText.setText(StrUtils.getLanguage("cons_info"));
        changeConsText.setText(StrUtils.getLanguage("change_cons"));
        licenseText.setText(StrUtils.getLanguage("cons_batch_number"));
        totalText.setText(StrUtils.getLanguage("total"));
        whetherUsedText.setText(StrUtils.getLanguage("whether_used"));
        scanHintText.setText(StrUtils.getLanguage("please_scan_device_code"));
        enterSnManualText.setText(StrUtils.getLanguage("manual_enter_sn"));

        //显示该序列号对应的耗材信息
        loadConsumables();

    }

    /**
     * 主界面展示信息
     */
    public final void updateLicenseViews(){
        batchNumberText.setVisibility(View.VISIBLE);
        numberText.setVisibility(View.VISIBLE);
        usedText.setVisibility(View.VISIBLE);

        numberText.setText(currentLicense.getTotal());
        // Only the string "1" counts as used; any other value shows "not_used" in the btn color.
        if(currentLicense.getIs_used().equals("1")){
            usedText.setText(StrUtils.getLanguage("has_used"));
            usedText.setTextColor(getResources().getColor(R.color.colorAccent));
        }else{
            usedText.setText(StrUtils.getLanguage("not_used"));
            usedText.setTextColor(getResources().getColor(R.color.btn));
        }


    }

    /**
     * 查询序列号对应的耗材信息
     */
    public final void loadConsumables(){
        // Asynchronous: the views change only when onResult runs, and a code other than 0 leaves
        // the screen and currentLicense as they were.
        HashMap<String ,Object> params = new HashMap<>();
        params.put("license", license);

        RetrofitRequest.sendPostAsynRequest(StrUtils.getRequestUrl("ext/consumables_getList"), params,
                BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
                    @Override
                    public void onBeforeResult() {

                    }

                    @Override
                    public void onAfterFailure() {

                    }

                    @Override
                    public void onResult(BaseResult result) {
                        if(result.getCode() == 0){
                            Gson gson = new Gson();
                            // The data object is turned back into text and parsed again by Gson
                            // into LicenseBean.
                            LicenseBean licenseBean = gson.fromJson(result.getData().toString(), LicenseBean.class);
                            List<LicenseBean.License> licenseList = licenseBean.getList();

                            //判断是否有耗材
                            if(licenseList != null && licenseList.size() > 0){
                                // The toast appears only when an earlier record is being replaced,
                                // so the first load is silent.
                                if(currentLicense != null){
                                    ToastUtils.showTipMsg(context, StrUtils.getLanguage("change_cons_success"));
                                }
                                // Only the first record of the list is kept, even when several are
                                // returned.
                                currentLicense = licenseList.get(0);


                                //更新view
                                updateLicenseViews();

                            }else{
                                // An empty list hides the status views but leaves currentLicense
                                // unchanged, so the device-scan and manual-entry clicks still act
                                // on the previous record.
                                batchNumberText.setVisibility(View.GONE);
                                numberText.setVisibility(View.GONE);
                                usedText.setVisibility(View.GONE);
                                ToastUtils.showTipMsg(context, StrUtils.getLanguage("query_no_cons"));

                            }


                        }

                    }


                });

    }

    /**
     * 处理耗材实物扫码结果
     * @param scanResult
     */
    public final void handleRealCodeScan(String scanResult) {
        // The code must point at "pages/index/index"; its sn and language query values are passed
        // to showAddDialog for the current record.
        String url = scanResult.split("\\?")[0];
        String condition = scanResult.split("\\?")[1];
        HashMap<String, String> scanRealParams = StrUtils.formatScanResult(condition);
        if(url.contains("pages/index/index")){

            showAddDialog(scanRealParams.get("sn"), scanRealParams.get("language"));


        }else{
            ToastUtils.showTipMsg(context, StrUtils.getLanguage("please_scan_real_code"));
        }


    }
}
