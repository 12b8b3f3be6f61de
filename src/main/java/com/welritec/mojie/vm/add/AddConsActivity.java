/*
 * Adds an item by scanning a QR code or by typing an SN. The scan path checks the camera
 * permission through PermissionUtils, which is answered in onRequestPermissionsResult under code
 * 1001, and then opens CaptureActivity for result code 1000. The scanned text is split at '?': its
 * path picks ConsumablesActivity or DeviceActivity, and its query part is passed on as
 * SCAN_RESULT. The manual path opens SnQueryDialog, which reports back through messageHandler with
 * what 1010; the SN is then sent to DeviceActivity in the same "sn=" form.
 */
package com.welritec.mojie.vm.add;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.dialog.SnQueryDialog;

import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.utils.GsUtils;
import com.welritec.mojie.utils.PermissionUtils;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.view.AutoFitTextView;
import com.welritec.mojie.vm.CaptureActivity;

/**
 * 添加分站
 */
public class AddConsActivity extends BaseActivity implements View.OnClickListener{

    public Context context;

    public ImageView backButton;//返回按钮
    public AutoFitTextView titleText;//标题

    public LinearLayout scanCodeLayout;//扫码布局
    public AutoFitTextView startScanText;//开始扫码
    public AutoFitTextView manualEnterText;//手动输入SN码


    @Override
    public int setLayoutId() {
        // Assigned here rather than in initView; used for intents and toasts throughout the
        // screen.
        context = this;
        return R.layout.activity_add_cons;
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.back);
        titleText = findViewById(R.id.title);

        scanCodeLayout = findViewById(R.id.ll_scan);
        startScanText = findViewById(R.id.tv_scan);
        manualEnterText = findViewById(R.id.tv_sn);

    }

    @Override
    public void initData() {
        titleText.setText(StrUtils.getLanguage("scan_code_addcons"));
        startScanText.setText(StrUtils.getLanguage("start_scan"));
        manualEnterText.setText(StrUtils.getLanguage("manual_enter_sn"));
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(this);//返回
        scanCodeLayout.setOnClickListener(this);//扫码布局
        manualEnterText.setOnClickListener(this);//手动输入
    }

    /**
     * 根据扫码结果，跳转到对应的界面
     * @param scanResult
     */
    public final void forwardScanResult(String scanResult, Class<?> cls) {
        //跳转到对应的界面
        Intent intent=new Intent(context, cls);
        // Only the query part of the scan, or "sn=" plus the typed SN, travels under this key.
        intent.putExtra("SCAN_RESULT", scanResult);//扫码结果
        startActivity(intent);
    }

    /*************************************扫码界面*******************************************/
    /**
     * 扫码
     */
    public final void openCaptureActivity() {
        // Request code 1000 is the value onActivityResult checks for.
        startActivityForResult(new Intent(context,CaptureActivity.class),1000);
    }

    /**
     * 扫码权限申请回调
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1001 is handled; other permission results pass through to super alone.
        if (requestCode == 1001) {
            // An empty grantResults array, which happens when the request is cancelled, is treated
            // the same as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//用户接受
                openCaptureActivity();
            } else {//用户拒绝
                // Records the denial time in whole seconds under the permission name as the SPUtil
                // key.
                SPUtil.put(Manifest.permission.CAMERA, Long.valueOf(System.currentTimeMillis() / 1000));
                Toast.makeText(context, StrUtils.getLanguage("apply_camera_permission"), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 扫码回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled scans and other request codes are ignored; the extras are read only on
        // RESULT_OK.
        if (requestCode == 1000 && resultCode == RESULT_OK){//扫码结果回调
            Bundle bundle = data.getExtras();

            //扫码结果
            String scanResult= bundle.getString("QR_SCAN");

            //判断扫码类型，跳转对应的界面。

            if (scanResult.split("\\?").length<2){//小于两节，则提示扫描真实的二维码
                ToastUtils.showMessageByKey(context, "toast_scan_real_deviceorcons_code");//请扫描真实的二维码
                return;
            }

            String codeType = scanResult.split("\\?")[0];
            String result = scanResult.split("\\?")[1];
            Class<?> cls;
            // The path is tested for the goods page before the index page;
            // "pages/goods/goods?id=5" opens ConsumablesActivity with "id=5".
            if (codeType.contains("pages/goods/goods")){
                cls = ConsumablesActivity.class;
            } else if (codeType.contains("pages/index/index")){
                cls = DeviceActivity.class;
            } else {
                ToastUtils.showMessageByKey(context, "toast_scan_real_deviceorcons_code");//请扫描真实的二维码
                return;
            }
            forwardScanResult(result, cls);//扫码分析
        }
    }

    /****************************我是分割线*************************************/

    public SnQueryDialog manualInputDialog=null;
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back://返回
                finish();
                break;
            case R.id.ll_scan://扫码
                //判断是否有相机权限
                if (!PermissionUtils.cameraPermission(this)){
                    return;
                }
                GsUtils.onEvent("ADDCONS_QRCODE");//计数
                openCaptureActivity();
                break;
            case R.id.tv_sn://手动输入
                GsUtils.onEvent("ADDCONS_MANUAL");//计数

                //显示手动输入框
                manualInputDialog = new SnQueryDialog(this,messageHandler);//输入框

                // Pins the dialog's window to the bottom of the screen before it is shown.
                manualInputDialog.getWindow().setGravity(Gravity.BOTTOM);//底部显示

                // Skips showing when the activity is finishing or this dialog is already on
                // screen.
                if(!isFinishing() && !manualInputDialog.isShowing()){
                    manualInputDialog.show();
                }
                break;
        }
    }
    //接收手动输入的SN码
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The typed SN arrives in msg.obj. Prefixing "sn=" gives DeviceActivity the same form
            // as the query part of a scanned device code.
            if (msg.what==1010) {
                String scanResult="sn="+(String)msg.obj;
                forwardScanResult(scanResult, DeviceActivity.class);
            }
        }
    };
}
