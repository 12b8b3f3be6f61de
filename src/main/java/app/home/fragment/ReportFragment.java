/*
 * Report tab offering a QR scan of a report code and a manual report entry, both only for users
 * with a stored token. The scan tile checks camera permission and the token, then opens the
 * capture screen with request code 1000. onActivityResult accepts the result only when the part
 * before "?" contains "feedback/index.html", and forwards the query part to ReportActivity. Users
 * without a token are sent to login with request code 1017 for scanning or 1019 for the manual
 * entry. EventBus events re-enter the flow: a PermissionSuccessBean for page 1 repeats the token
 * check and the scan, and a StateBean with state 1 reloads the two labels.
 */
package app.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseFragment;
import com.welritec.mojie.model.dao.PermissionSuccessBean;
import com.welritec.mojie.model.dao.StateBean;
import com.welritec.mojie.utils.GsUtils;
import com.welritec.mojie.utils.PermissionUtils;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.view.AutoFitTextView;
import com.welritec.mojie.vm.CaptureActivity;
import com.welritec.mojie.vm.account.LoginActivity;
import com.welritec.mojie.vm.report.ReportActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReportFragment extends BaseFragment implements View.OnClickListener {

    public AutoFitTextView manualReportText;
    public AutoFitTextView scanText;
    public LinearLayout scanLayout;
    /**
     * Host activity, captured in initData; intents and toasts built before that would get a null
     * context.
     */
    public Context context;

    /**
     * 创建一个新的ReportFragment实例
     *
     * @return ReportFragment
     */
    public static ReportFragment newInstance() {
        return new ReportFragment();
    }

    /**
     * 携带扫码结果，打开相关页面
     * @param result    扫码结果
     * @param cls       需要打开的页面
     */
    public final void openScannedActivity(String result, Class cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("SCAN_RESULT", result);
        startActivity(intent);
    }

    /**
     * 设置控件点击事件
     */
    public final void setListeners() {
        manualReportText.setOnClickListener(this);
        scanLayout.setOnClickListener(this);
    }

    /**
     * Does no permission check of its own; onClick checks camera permission before calling it, and
     * getPermission calls it only after a permission event.
     */
    public final void startScan() {
        Intent intent = new Intent(context, CaptureActivity.class);
        startActivityForResult(intent, 1000);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_report;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPermission(PermissionSuccessBean permissionMsg) {
        // Page 1 marks events meant for this tab. The login fallback uses the same code 1017 as
        // the scan tile, because both lead to scanning.
        if (permissionMsg.getCurrentPage() == 1) {
            String token = (String) SPUtil.get("APP_TOKEN", "");
            if (TextUtils.isEmpty(token)) {
                LoginActivity.startForResult(getActivity(), 1017);
            } else {
                // 打开扫码页面
                startScan();
            }
        }
    }


    @Override
    public void initData() {
        context = getActivity();
        scanText.setText(StrUtils.getLanguage("start_scan"));
        manualReportText.setText(StrUtils.getLanguage("manual_report"));
        setListeners();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        scanLayout = view.findViewById(R.id.reportLayout);
        manualReportText = view.findViewById(R.id.reportText);
        scanText = view.findViewById(R.id.scanText);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans and other request codes fall through without any message.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            String scanResult = data.getExtras().getString("QR_SCAN");

            // 判断扫码结果是否是有效二维码 （目前是根据url结构进行判断“?”之前是html页面地址，之后是参数。）
            String[] splits = scanResult.split("\\?");
            // Text without "?", or with an empty query such as "x.html?", splits into one piece
            // and is rejected with the report-code toast.
            if (splits.length < 2) {
                ToastUtils.showMessageByKey(context, "toast_scan_real_report_code");
                return;
            }
            // For "h/feedback/index.html?a=1?b=2", urlAddress is "h/feedback/index.html" and
            // params is "a=1", so anything after a second "?" is lost.
            String urlAddress = scanResult.split("\\?")[0]; // html页面地址
            String params = scanResult.split("\\?")[1]; // 参数
            // 根据扫码结果找到对应页面地址，打开相应页面

            if (urlAddress.contains("feedback/index.html")) {
                // 问题反馈页面
                openScannedActivity(params, ReportActivity.class);
            } else {
                ToastUtils.showMessageByKey(context, "toast_scan_real_report_code");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The token is read once per click, and whether it is empty alone decides if the user
        // counts as logged in.
        String token = (String) SPUtil.get("APP_TOKEN", "");
        switch (v.getId()) {
            case R.id.reportLayout:

                // 调用相机权限
                if (!PermissionUtils.cameraPermission(getActivity())) return;
                // Camera permission is checked before the token. When permission is missing the
                // click ends here, and a later page-1 permission event carries on with the token
                // check.
                if (!TextUtils.isEmpty(token)) {
                    GsUtils.onEvent("REPORT_QRCODE");
                    // 打开扫码页面
                    startScan();
                } else {
                    LoginActivity.startForResult(getActivity(), 1017);
                }
                break;
            case R.id.reportText:   // 问题描述
                if (!TextUtils.isEmpty(token)) {
                    GsUtils.onEvent("REPORT_MANUAL");
                    // A manual report reuses the scanned-result path, passing an empty string as
                    // the SCAN_RESULT extra.
                    openScannedActivity("", ReportActivity.class);
                } else {
                    LoginActivity.startForResult(getActivity(), 1019);
                }
                break;
        }
    }

    /*刷新界面当前显示语言*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshView(StateBean stateBean) {
        // Only state 1 reloads the labels; events with any other state are ignored.
        if (stateBean.getState() == 1) {
            scanText.setText(StrUtils.getLanguage("start_scan"));
            manualReportText.setText(StrUtils.getLanguage("manual_report"));
        }
    }
}
