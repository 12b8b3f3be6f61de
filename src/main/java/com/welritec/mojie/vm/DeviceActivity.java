/*
 * Shows one device's serial number, version and remaining consumables, and lets the user switch
 * devices or add consumables by scanning or by typing a batch number. initData reads the
 * serial-number params from the launching intent, and setLabels fills the texts and fires two
 * async requests (device info and consumable records) keyed on params "sn". Scans go through
 * CaptureActivity with request codes 1007 (device) and 1006 (consumable); camera permission uses
 * 1001, with scanMode recording which scan to start once it is granted. The handler is given to
 * both dialogs; message 1011 carries a license to look up, and 10000 carries the count just added.
 */
package com.welritec.mojie.vm;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.welritec.mojie.R;
import app.ui.adapter.LicenseRecordAdapter;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.control.RetrofitRequest;
import app.dialog.LicenseConsumablesDialog;
import app.dialog.BatchQueryDialog;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.model.dao.DeviceInfoBean;
import com.welritec.mojie.model.dao.LicenseBean;
import com.welritec.mojie.model.dao.LicenseRecordBean;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.utils.Utils;
import com.welritec.mojie.view.AutoFitTextView;
import com.welritec.mojie.view.MyListView;

import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.util.HashMap;
import java.util.List;

/**
 * 设备页
 */
public class DeviceActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Assigned in setLayoutId and used as the context for toasts, permission checks and the scan
	 * intent.
	 */
	public Context context;
	// 返回按钮
	public ImageView backButton;
	// tv_title_name
	public AutoFitTextView titleName;
	// 切换设备布局
	public LinearLayout changeDeviceLayout;
	// 设备编号
	public TextView deviceNumberText;
	// 当前版本
	public TextView deviceVersionText;
	// 耗材余量
	public TextView consRemainText;
	// 扫码耗材布局
	public LinearLayout scanDeviceLayout;
	// 耗材记录布局
    public LinearLayout consRecordsLayout;
	// 耗材记录
    public MyListView consRecordsList;
    /**
     * Created on the first non-empty record list and reused afterwards through resetData.
     */
    public LicenseRecordAdapter consAdapter;
	// 设置标签用参数
	public HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * Stays null until loadDeviceInfo gets a non-empty list; while null, onClick blocks both ways
	 * of adding consumables, so the 10000 message can rely on it.
	 */
	public DeviceInfoBean.DeviceInfo deviceInfo = null;
	// 耗材dialog
	public LicenseConsumablesDialog licenseDialog = null;
	/**
	 * Rebuilt on each showManualEntryDialog call and given the same handler as the license dialog.
	 */
	public BatchQueryDialog manualEntryDialog = null;
	// 当前扫码的实际目的
	public int scanMode = 1;
    
    // 标签
    public AutoFitTextView deviceInfoTitle;
    public AutoFitTextView changeDeviceTitle;
    public TextView deviceSnTitle;
    public TextView deviceVersionTitle;
    public TextView consRemainTitle;
    public AutoFitTextView scanConsHint;
    public TextView addConsRecordsButton;
    
    public AutoFitTextView batchNumberTitle;
    public TextView totalTitle;
    public AutoFitTextView addTimeTitle;
    
    // 手动录入
    public TextView enterConsManualButton;
    // 耗材添加成功后的回调
    public static CallBackFunction consAddedCallback;

	@Override
	public void initData() {
		// Replaces the field initializer's empty map with the parsed intent extra; setLabels and
		// every request read "sn" from it.
		params = StrUtils.formatScanResult(getIntent().getStringExtra("SCAN_RESULT"));
		
		setLabels();
	}

	@Override
	public void initListener() {
		// 返回
		backButton.setOnClickListener(this);
		// 切换设备
		changeDeviceLayout.setOnClickListener(this);
		// 扫码添加耗材
		scanDeviceLayout.setOnClickListener(this);
        // 手动录入耗材批号
        enterConsManualButton.setOnClickListener(this);
	}

	/**
	 * setLabels and the network callbacks use these views, so they must be bound before initData
	 * or a scan result runs.
	 */
	@Override
	public void initView() {
		backButton = (ImageView) findViewById(R.id.iv_title_back);
		titleName = (AutoFitTextView) findViewById(R.id.tv_title_name);
		
		changeDeviceLayout = (LinearLayout) findViewById(R.id.ll_change_device);
		deviceNumberText = (TextView) findViewById(R.id.tv_device_number);
		deviceVersionText = (TextView) findViewById(R.id.tv_device_version);
		consRemainText = (TextView) findViewById(R.id.tv_cons_remain);

		scanDeviceLayout = (LinearLayout) findViewById(R.id.ll_scan_device);

		consRecordsLayout = (LinearLayout) findViewById(R.id.ll_cons_records);
		consRecordsList = (MyListView) findViewById(R.id.lv_cons_records);

        // 标签
        deviceInfoTitle= (AutoFitTextView) findViewById(R.id.tv_device_info);
        changeDeviceTitle = (AutoFitTextView) findViewById(R.id.tv_change_device);
        deviceSnTitle = (TextView) findViewById(R.id.tv_device_sn_title);
        deviceVersionTitle = (TextView) findViewById(R.id.tv_device_version_title);
        consRemainTitle = (TextView) findViewById(R.id.tv_cons_remain_title);
        scanConsHint = (AutoFitTextView) findViewById(R.id.tv_scan_cons_code);
        addConsRecordsButton = (TextView) findViewById(R.id.tv_add_cons_records);

        batchNumberTitle = (AutoFitTextView) findViewById(R.id.tv_record_title_batch_number);
        totalTitle = (TextView) findViewById(R.id.tv_record_title_total);
        addTimeTitle = (AutoFitTextView) findViewById(R.id.tv_record_title_addtime);

        // 手动录入
        enterConsManualButton = (TextView) findViewById(R.id.tv_entercons_manual);
	}

	@Override
	public int setLayoutId() {
		// Sets context here, as the layout id is requested, so it is ready before the other init
		// methods use it.
		context = this;
		return R.layout.activity_device;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 切换设备扫码结果回调
		if (requestCode == 1007 && resultCode == RESULT_OK) {
			// The scanner returns its text under "QR_SCAN"; the text must have a "?" so the
			// handlers can split it into a path and a query.
			String result = data.getExtras().getString("QR_SCAN");
			// String.split drops trailing empty pieces, so "abc?" gives length 1 and is rejected,
			// while "abc?sn=1" gives 2.
			if (result.split("\\?").length >= 2) {
				handleDeviceScan(result);
			} else {
				ToastUtils.showTipMsg(context, StrUtils.getLanguage("change_device_error"));
				return;
			}
		}
		
		// 扫码耗材
		if (requestCode == 1006 && resultCode == RESULT_OK) {
			// A consumable scan gets the same "?" check but a different error message.
			String result = data.getExtras().getString("QR_SCAN");
			if (result.split("\\?").length >= 2) {
				handleConsCode(result);
			} else {
				ToastUtils.showTipMsg(context, StrUtils.getLanguage("cons_not_exist"));
				return;
			}
		}
	}

	/**
	 * 点击监听
	 */
	@Override
	public void onClick(View v) {
		// 返回
		switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			break;
		// 切换设备
		case R.id.ll_change_device:
			// Remembered so onRequestPermissionsResult can start the device scan after the user
			// grants the camera.
			scanMode = 1;
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1001);
			} else {
				startScan(1007);
			}
			break;
		// 扫码添加耗材
		case R.id.ll_scan_device:
			// 切换设备后才能扫码添加耗材
			if (deviceInfo == null) {
				ToastUtils.showTipMsg(context, StrUtils.getLanguage("please_scan_real_code"));
				return;
			}
			
			// Mode 2 makes a later permission grant start the consumable scan (1006) instead of
			// the device scan.
			scanMode = 2;
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1001);
			} else {
				startScan(1006);
			}
			break;
         // 手动录入耗材批号
        case R.id.tv_entercons_manual:
			// 切换设备后才能添加耗材
			if (deviceInfo == null) {
				ToastUtils.showTipMsg(context, StrUtils.getLanguage("please_scan_real_code"));
				return;
			}
            showManualEntryDialog();
			break;
		}

	}
	
	/**
	 * A Handler built with no Looper binds to the thread that creates the activity, so its cases
	 * can update views directly.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 查询耗材批号
			case 1011:
				// A license string sent through the handler goes through the same lookup as a
				// scanned consumable code.
				String result = (String)msg.obj;
				queryLicense(result);
				break;
			// 添加耗材成功
			case 10000:
				ToastUtils.showTipMsg(context, StrUtils.getLanguage("add_cons_success"));
				// msg.obj must be an Integer count; the stored remainder is a numeric string, e.g.
				// "5" plus 3 becomes "8".
				final int addConsNum = (Integer)msg.obj;
				int preConsRemain = Integer.parseInt(deviceInfo.getConsumables_remain());
				deviceInfo.setConsumables_remain(String.valueOf(preConsRemain + addConsNum));
				consRemainText.setText(deviceInfo.getConsumables_remain());
                // 刷新耗材添加记录
                loadConsRecords();
                // 回调添加的耗材数量
                if (consAddedCallback != null) {
                    consAddedCallback.onCallBack(String.valueOf(addConsNum));
                    // Cleared after use so a callback fires for at most one addition; a new one
                    // must be assigned for the next.
                    consAddedCallback = null;
                }
			}
		}
	};
	
	/**
	 * 显示耗材Dialog
	 */
	public final void showLicenseDialog(LicenseBean.License license) {
		// A new dialog each time, bound to the current serial number and the shared handler.
		licenseDialog = new LicenseConsumablesDialog(this, params.get("sn"), license, handler);
        licenseDialog.getWindow().setGravity(Gravity.BOTTOM);
		if (!isFinishing() && !licenseDialog.isShowing()) {
			licenseDialog.show();
		}
	}
    
    /**
     * 显示手动录入Dialog
     */
    public final void showManualEntryDialog() {
        manualEntryDialog = new BatchQueryDialog(this, handler);
        manualEntryDialog.getWindow().setGravity(Gravity.BOTTOM);
        if (!isFinishing() && !manualEntryDialog.isShowing()) {
            manualEntryDialog.show();
        }
    }
	
	/**
	 * Only the text before and after the first "?" is used; a path containing "pages/index/index"
	 * marks a device code.
	 */
	public final void handleDeviceScan(String resultStr) {
		String url = resultStr.split("\\?")[0];
		String params = resultStr.split("\\?")[1];
		// 判断扫码结果是设备的结果
		if (url.contains("pages/index/index")) {
			// The local "params" shadows the field, so "this." is needed to replace the device
			// parameters before setLabels reloads.
			this.params = StrUtils.formatScanResult(params);
			setLabels();
		} else {
			// 提示请扫设备码
			ToastUtils.showTipMsg(context, StrUtils.getLanguage("please_scan_real_code"));
		}
	}
	
	/**
	 * Consumable codes are recognised by "pages/goods/goods" in the path, and their "license"
	 * query value is looked up.
	 */
	public final void handleConsCode(String resultStr) {
		String url = resultStr.split("\\?")[0];
		String params = resultStr.split("\\?")[1];
		HashMap<String, String> scanParams = StrUtils.formatScanResult(params);
		// 判断扫码结果是耗材的
		if (url.contains("pages/goods/goods")) {
			queryLicense(scanParams.get("license"));
		} else {
			// 提示请扫耗材码
			ToastUtils.showTipMsg(context, StrUtils.getLanguage("query_no_cons"));
		}
	}
	
	/**
	 * 设置标签
	 */
	public final void setLabels() {
        // Every visible text comes from StrUtils.getLanguage keys, so calling this again after a
        // device switch also refreshes the labels.
        titleName.setText(StrUtils.getLanguage("device_info"));
        
		deviceNumberText.setText(params.get("sn"));
		
		// 标签
        deviceInfoTitle.setText(StrUtils.getLanguage("device_info"));
        changeDeviceTitle.setText(StrUtils.getLanguage("change_device"));
        deviceSnTitle.setText(StrUtils.getLanguage("device_number"));
        deviceVersionTitle.setText(StrUtils.getLanguage("device_version"));
        consRemainTitle.setText(StrUtils.getLanguage("cons_remain"));
        scanConsHint.setText(StrUtils.getLanguage("please_scan_cons_code"));
        addConsRecordsButton.setText(StrUtils.getLanguage("add_cons_historys"));
        
        batchNumberTitle.setText(StrUtils.getLanguage("cons_batch_number"));
        totalTitle.setText(StrUtils.getLanguage("total"));
        addTimeTitle.setText(StrUtils.getLanguage("add_time"));
        
        // 手动录入
        enterConsManualButton.setText(StrUtils.getLanguage("enter_batchnum_manual"));

		// 切换设备扫码后自动获取数据
        loadDeviceInfo();
        // 加载耗材添加记录
        loadConsRecords();
	}
    
    /**
     * 加载耗材记录
     */
    public final void loadConsRecords() {
        // Posts the current serial number to the consumable list endpoint; the records section
        // shows only when the list is non-empty, and a non-zero code or failure hides it.
        HashMap<String, Object> baseParams = new HashMap<>();
        baseParams.put("sn", params.get("sn"));
        
        String url = StrUtils.getRequestUrl("ext/consumables_getList");
        RetrofitRequest.sendPostAsynRequest(url, baseParams, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
            @Override
            public void onBeforeResult() {
                
            }
            
            @Override
            public void onResult(BaseResult result) {
                if (result.getCode() == 0) {
                    // The data object is turned back into JSON text through toString and parsed as
                    // LicenseRecordBean.
                    List<LicenseRecordBean.LicenseRecord> consRecords = new Gson().fromJson(result.getData().toString(), LicenseRecordBean.class).getList();
                    if (consRecords != null && consRecords.size() > 0) {
                        consRecordsLayout.setVisibility(View.VISIBLE);
                        if (consAdapter == null) {
                            consAdapter = new LicenseRecordAdapter(consRecords);
                            consRecordsList.setAdapter(consAdapter);
                            // The list height is measured only when the adapter is first created;
                            // later refreshes go through resetData.
                            Utils.setListViewHeightBasedOnChildren(consRecordsList);
                        } else {
                            consAdapter.resetData(consRecords);
                        }
                    } else {
                        consRecordsLayout.setVisibility(View.GONE);
                    }
                } else {
                    consRecordsLayout.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void onAfterFailure() {
                consRecordsLayout.setVisibility(View.GONE);
            }
        });
    }

	/**
	 * 查询扫码的耗材
	 */
	public final void queryLicense(String license) {
		// Uses the same endpoint as loadConsRecords but filters by "license" instead of "sn".
		HashMap<String, Object> baseParams = new HashMap<>();
		baseParams.put("license", license);
		String url = StrUtils.getRequestUrl("ext/consumables_getList");
		RetrofitRequest.sendPostAsynRequest(url, baseParams, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
			@Override
			public void onBeforeResult() {
				
			}
			
			@Override
			public void onResult(BaseResult result) {
				System.out.println("dev result = " + new Gson().toJson(result));
                
                if (result.getCode() == 0) {
                    List<LicenseBean.License> licenses = new Gson().fromJson(result.getData().toString(), LicenseBean.class).getList();
                    if (licenses != null && licenses.size() > 0) {
                    	// Only the first match is shown; more matches for one license are ignored.
                    	LicenseBean.License license = licenses.get(0);
                        showLicenseDialog(license);
                    } else {
                        ToastUtils.showTipMsg(context, StrUtils.getLanguage("cons_not_exist"));
                    }
                } else {
                    // A non-zero code is turned into a message through getRequestLanguage instead
                    // of a fixed key.
                    ToastUtils.showTipMsg(context, StrUtils.getRequestLanguage(result.getCode()));
                }
			}
			
			@Override
			public void onAfterFailure() {
				ToastUtils.showTipMsg(context, StrUtils.getLanguage("net_server_connected_error"));
			}
		});
	}
	
	/**
	 * The scan result comes back in onActivityResult under the same request code, 1007 or 1006.
	 */
	public final void startScan(int requestCode) {
		Intent intent = new Intent(context, CaptureActivity.class);
		startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Both scan buttons share request code 1001, so scanMode decides which scan to start.
		if (requestCode == 1001) {
			// 摄像头权限申请
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 获得授权
				if (scanMode == 1) {
					startScan(1007);
				} else if (scanMode == 2) {
					startScan(1006);
				}
			} else {
				// 被拒绝授权
				Toast.makeText(context, StrUtils.getLanguage("apply_camera_permission"), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Posts "sn" to the device list endpoint and takes the first entry; a non-zero code or failure
	 * leaves the current deviceInfo and views as they are.
	 */
	public final void loadDeviceInfo() {
		HashMap<String, Object> baseParams = new HashMap<>();
		baseParams.put("sn", params.get("sn"));
		
		String url = StrUtils.getRequestUrl("ext/device_getList");
		RetrofitRequest.sendPostAsynRequest(url, baseParams, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
			@Override
			public void onBeforeResult() {
				
			}
			
			@Override
			public void onResult(BaseResult result) {
				if (result.getCode() == 0) {
					List<DeviceInfoBean.DeviceInfo> deviceInfos = new Gson().fromJson(result.getData().toString(), DeviceInfoBean.class).getList();
					if (deviceInfos != null && deviceInfos.size() > 0) {
						// 如果不是第一次显示,切换后刷新
						if (deviceInfo != null) {
							// The success toast shows only when a device was already loaded, so
							// the first load on entry stays silent.
							ToastUtils.showTipMsg(context, StrUtils.getLanguage("change_device_success"));
						}
						deviceInfo = deviceInfos.get(0);
						showDeviceInfo();
					} else {
						// 隐藏
						deviceVersionText.setVisibility(View.GONE);
						// These views stay hidden until showDeviceInfo makes them visible again
						// after a later successful lookup.
						consRemainText.setVisibility(View.GONE);
						ToastUtils.showTipMsg(context, StrUtils.getLanguage("device_not_exist"));
					}
				}
			}
			
			@Override
			public void onAfterFailure() {
				
			}
		});
	}
	
	/**
	 * 展示设备信息
	 */
	public final void showDeviceInfo() {
		// Undoes any hiding done by the not-found branch of loadDeviceInfo before filling in the
		// new values.
		deviceNumberText.setVisibility(View.VISIBLE);
		deviceVersionText.setVisibility(View.VISIBLE);
		consRemainText.setVisibility(View.VISIBLE);
		
		deviceVersionText.setText(deviceInfo.getVersion_number());
		consRemainText.setText(deviceInfo.getConsumables_remain());
	}

}
