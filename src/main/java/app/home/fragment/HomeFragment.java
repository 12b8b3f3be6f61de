/*
 * Home tab that localizes its labels and routes taps on its tiles either to other screens or to a
 * QR scan whose result is read according to the tile that started it. A scanning tile records its
 * purpose in scanMode and calls startCameraScan, which opens the capture screen with request code
 * 1043 once camera permission is held. If permission is missing, a PermissionSuccessBean event for
 * page 2 restarts the scan. onActivityResult splits the returned text at "?", checks the page part
 * or the parameters against the mode, opens the matching screen or starts scan login, and clears
 * scanMode. refreshTexts does nothing until initView has found the views and set viewsReady.
 */
package app.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritec.mojie.R;
import com.welritec.mojie.SplashActivity;
import com.welritec.mojie.base.BaseFragment;
import com.welritec.mojie.model.dao.PermissionSuccessBean;
import com.welritec.mojie.utils.PermissionUtils;
import com.welritec.mojie.utils.SLSUtils;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.view.AutoFitTextView;
import com.welritec.mojie.vm.CaptureActivity;
import com.welritec.mojie.vm.account.LoginActivity;
import com.welritec.mojie.vm.add.AddConsActivity;
import com.welritec.mojie.vm.add.BindDeviceActivity;
import com.welritec.mojie.vm.make.AdvancedMakeActivity;
import com.welritec.mojie.vm.network.NetworkCheckActivity;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    public LinearLayout addConsLayout;
    public LinearLayout deviceCutLayout;
    public LinearLayout bindDeviceLayout;
    public LinearLayout networkCheckLayout;
    // 销售员登录
    public LinearLayout salesmanLoginLayout;


    // 扫码模式：1 高级制作，3 网络检测，4 扫码登录，0 无
    public int scanMode = 0;
    public TextView scanCodeText;
    public TextView goScanText;
    public AutoFitTextView addConsNoticeText;
    public TextView advancedProductionText;
    public TextView referenceDeviceText;
    public TextView referenceDeviceNoticeText;
    public AutoFitTextView advanceMakeNoticeText;
    public Context context;
    public TextView networkCheckText;
    public TextView networkNoticeText;
    public TextView idAuthText;
    public TextView idAuthDetailText;

    /**
     * Set at the end of initView. Until then refreshTexts returns without touching views that
     * would still be null, for example when setUserVisibleHint fires before the view exists.
     */
    public boolean viewsReady = false;


    /**
     * 创建一个新的HomeFragment
     * @return HomeFragment
     */
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * 携带扫码结果，打开相关页面
     * @param result   扫码结果
     * @param cls      需要打开的页面
     */
    public final void openScannedActivity(String result, Class cls) {
        // The given string, which in practice is the query part after "?", reaches the target
        // screen under the "SCAN_RESULT" extra.
        Intent intent = new Intent(context, cls);
        intent.putExtra("SCAN_RESULT", result);
        startActivity(intent);
    }

    /**
     * 设置控件点击事件
     */
    public final void setListeners() {
        addConsLayout.setOnClickListener(this);
        deviceCutLayout.setOnClickListener(this);
        bindDeviceLayout.setOnClickListener(this);
        networkCheckLayout.setOnClickListener(this);
        salesmanLoginLayout.setOnClickListener(this);
    }

    /**
     * Re-reads every label from StrUtils.getLanguage so that a language change shows up when the
     * tab becomes visible again. The salesman login tile is shown only when StrUtils.isSaleman()
     * is true.
     */
    public final void refreshTexts() {

        if (!viewsReady) {
            return;
        }

        goScanText.setText(StrUtils.getLanguage("go_scan"));
        scanCodeText.setText(StrUtils.getLanguage("scan_code_addcons"));
        addConsNoticeText.setText(StrUtils.getLanguage("add_cons_notice"));
        advancedProductionText.setText(StrUtils.getLanguage("advanced_production"));
        advanceMakeNoticeText.setText(StrUtils.getLanguage("advance_make_notice"));
        referenceDeviceText.setText(StrUtils.getLanguage("reference_device"));
        referenceDeviceNoticeText.setText(StrUtils.getLanguage("reference_device_notice"));
        networkCheckText.setText(StrUtils.getLanguage("network_check"));
        networkNoticeText.setText(StrUtils.getLanguage("network_notice"));
        idAuthText.setText(StrUtils.getLanguage("id_authentication"));
        idAuthDetailText.setText(StrUtils.getLanguage("id_authentication_detail"));
        if (StrUtils.isSaleman()) {
            salesmanLoginLayout.setVisibility(View.VISIBLE);
        } else {
            salesmanLoginLayout.setVisibility(View.GONE);
        }

    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initData() {
        // context comes from the host activity here; the click handlers, intents and toasts rely
        // on it, so they assume initData has already run.
        context = getActivity();
        refreshTexts();
        setListeners();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        goScanText = view.findViewById(R.id.goScanText);
        scanCodeText = view.findViewById(R.id.txScan);
        addConsNoticeText = view.findViewById(R.id.txAddCons);
        advancedProductionText = view.findViewById(R.id.txAdvanceMake);
        advanceMakeNoticeText = view.findViewById(R.id.nocAdvanceMake);
        referenceDeviceText = view.findViewById(R.id.txControlDevice);
        referenceDeviceNoticeText = view.findViewById(R.id.nocControlDevice);

        addConsLayout = view.findViewById(R.id.addConsLayout);
        deviceCutLayout = view.findViewById(R.id.deviceCutLayout);
        bindDeviceLayout = view.findViewById(R.id.bindDeviceLayout);
        networkCheckText = view.findViewById(R.id.txNetworkCheck);
        networkNoticeText = view.findViewById(R.id.nocNetworkCheck);
        networkCheckLayout = view.findViewById(R.id.networkCheckLayout);
        idAuthText = view.findViewById(R.id.txIDAuth);
        idAuthDetailText = view.findViewById(R.id.nodIDAuth);
        salesmanLoginLayout = view.findViewById(R.id.loginLayout);

        viewsReady = true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return here, before scanMode is cleared at the end of the
        // method.
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode == 1043) {
            // Reads the decoded text from the "QR_SCAN" extra of the capture screen's result.
            String scanResult = data.getExtras().getString("QR_SCAN");

            // 判断扫码结果是否是有效二维码 （目前是根据url结构进行判断“?”之前是html页面地址，之后是参数。）
            String[] splits = scanResult.split("\\?");
            // "a.html" and "a.html?" each split into one piece and land here, while "a.html?x=1"
            // gives two. Text without a query is accepted only if it contains "_path=scan_login",
            // which goes to scan login whatever scanMode is. That path casts the host to
            // SplashActivity, so any other host throws ClassCastException. Anything else is logged
            // and reported as a wrong code.
            if (splits.length < 2) {
                // 当扫码结果不能分割为2以上时，有以下三种可能性：
                // 1.只有单纯的url地址 2.只有单纯的参数 3.扫到了其他二维码
                if (scanResult.contains("_path=scan_login")) {
                   // 扫码登录
                    ((SplashActivity) getActivity()).loginByScan(scanResult);
                } else {
                    SLSUtils.getInstance().asyncUploadLog("SplashActivity-->二维码扫描结果：" + scanResult, "100", null);
                    ToastUtils.showMessageByKey(context, "wrong_code");
                    scanMode = 0;
                }
                return;
            }
            // Only the first two pieces are used: for "a.html?x=1?y=2", urlAddress is "a.html",
            // params is "x=1", and the text after the second "?" is dropped.
            String urlAddress = scanResult.split("\\?")[0]; // html页面地址
            String params = scanResult.split("\\?")[1]; // 参数
            // 根据扫码结果找到对应页面地址，打开相应页面
            if (scanMode == 1 && urlAddress.contains("cut-download/index.html")) {
                // 高级制作二维码
                HashMap<String, String> map = StrUtils.formatScanResult(params);
                /*判断_path是否为gjzz，是则打开高级制作页面*/
                if (!map.containsKey("_path") || !map.get("_path").equals("gjzz")) {
                    // Reached when the parsed parameters lack "_path" or hold another value, for
                    // example "_path=abc".
                    ToastUtils.showMessageByKey(context, "wrong_code");
                } else {
                    // Mode 1 forwards only the query part to the advanced-make screen, not the
                    // full URL.
                    openScannedActivity(params, AdvancedMakeActivity.class);
                }
            } else if (scanMode == 3 && urlAddress.contains("path=ping")) {
                // 网络检测
                openScannedActivity(params, NetworkCheckActivity.class);
            } else if (scanMode == 4 && params.contains("_path=scan_login")) {
                // 扫码登录
                ((SplashActivity) getActivity()).loginByScan(params);
            } else {
                // Mode 3 looks for its marker in the part before the first "?", mode 4 in params.
                ToastUtils.showMessageByKey(context, "wrong_code");
            }
        }

        // Reached for every OK result except the early returns in the branch without "?". After
        // this, the next scan result matches nothing until a tile tap sets the mode again.
        scanMode = 0;

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Adding a customer, the device-cut scan and scan login start without a token check.
        // Bind-device and network-check first send users without a stored token to login, with
        // request codes 1052 and 1053.
        switch (v.getId()) {

            case R.id.addConsLayout:
                intent = new Intent(context, AddConsActivity.class);
                startActivity(intent);
                break;
            case R.id.deviceCutLayout:
                // 调用相机权限
                scanMode = 1;
                startCameraScan();
                break;
             case R.id.bindDeviceLayout:
                if (TextUtils.isEmpty((String) SPUtil.get("APP_TOKEN", ""))) {
                    LoginActivity.startForResult(getActivity(), 1052);
                } else {
                    intent = new Intent(context, BindDeviceActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.networkCheckLayout:
                if (TextUtils.isEmpty((String) SPUtil.get("APP_TOKEN", ""))) {
                    LoginActivity.startForResult(getActivity(), 1053);
                } else {
                    // 调用相机权限
                    scanMode = 3;
                    startCameraScan();
                }
                break;
            case R.id.loginLayout:
                // 扫码登录，设置扫码模式，
                scanMode = 4;
                startCameraScan();
                break;
        }
    }

    /**
     * 打开扫码界面
     */
    public final void startCameraScan() {
        // 调用相机权限
        if (!PermissionUtils.cameraPermission(getActivity())) return;
        // When PermissionUtils.cameraPermission returns false the method stops here. scanMode
        // keeps its value, so a scan restarted from getPermission is still read for the same tile.
        Intent intent = new Intent(context, CaptureActivity.class);
        startActivityForResult(intent, 1043);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPermission(PermissionSuccessBean permissionMsg) {
        // 首页
        if (permissionMsg.getCurrentPage() == 2) {
            // Page 2 marks permission events meant for this tab; events for other pages do not
            // start a scan here.
            startCameraScan();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes only when the tab becomes visible, and refreshTexts itself does nothing before
        // the views exist.
        if (isVisibleToUser) {
            refreshTexts();
        }
    }

}
