/*
 * Hosts the app's main screen. It hides the splash image and builds a five-page ViewPager that
 * stays in step with a bottom navigation bar, a header title and two header buttons. Until an
 * agreement flag is stored it shows a privacy dialog; after agreement it runs a permission chain
 * (phone state, storage, location) before setting up logging, strings, the product database, the
 * version check and the dictionary. EventBus subscribers react to push, dictionary, permission,
 * state and message events, and payment requests go to Alipay on a worker thread or to WeChat.
 * Results from login and scan screens come back through request codes, and currentTab, scanResult
 * and the static scanCallBack carry state between these steps.
 */
package com.welritec.mojie;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import app.home.fragment.WebViewFragment;
import app.home.fragment.ReportFragment;
import app.home.fragment.HomeFragment;
import app.home.fragment.MineFragment;
import app.home.ui.fragment.CommunityFragment;
import app.dialog.PrivacyDialog;

import com.alipay.sdk.app.PayTask;
import com.aliyun.sls.android.sdk.SLSDatabaseManager;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.base.BaseApplication;
import com.welritec.mojie.base.BaseFragmentAdapter;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.Configs;
import com.welritec.mojie.model.dao.AliPushEvent;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.model.dao.DicBean;
import com.welritec.mojie.model.dao.MessageBean;
import com.welritec.mojie.model.dao.PayResult;
import com.welritec.mojie.model.dao.PermissionSuccessBean;
import com.welritec.mojie.model.dao.StateBean;
import com.welritec.mojie.model.db.ProductDatabase;
import com.welritec.mojie.service.PollingService;
import com.welritec.mojie.utils.BottomNavigationViewEx;
import com.welritec.mojie.utils.DisplayUtils;
import com.welritec.mojie.utils.GsUtils;
import com.welritec.mojie.utils.PermissionUtils;
import com.welritec.mojie.utils.SLSUtils;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ThreadPoolManager;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.utils.Utils;
import com.welritec.mojie.view.AutoFitTextView;
import com.welritec.mojie.vm.CaptureActivity;
import com.welritec.mojie.vm.WebActivity;
import com.welritec.mojie.vm.account.LoginActivity;
import com.welritec.mojie.vm.add.BindDeviceActivity;
import com.welritec.mojie.vm.add.ConsumablesActivity;
import com.welritec.mojie.vm.add.DeviceActivity;
import com.welritec.mojie.vm.make.AdvancedMakeActivity;
import com.welritec.mojie.vm.mine.ChangePasswordActivity;
import com.welritec.mojie.vm.mine.MessageActivity;
import com.welritec.mojie.vm.mine.MyArticleActivity;
import com.welritec.mojie.vm.network.NetworkCheckActivity;
import com.welritec.mojie.vm.plaza.CreateArticleActivity;
import com.welritec.mojie.vm.report.ReportActivity;
import com.welritec.mojie.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements ViewPager.OnPageChangeListener, BottomNavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /**
     * Created and registered in registerScanReceiver and unregistered in onDestroy.
     */
    public BroadcastReceiver scanReceiver;
    public RelativeLayout messageLayout, scanLayout;
    public FloatingActionButton floatingButton;
    public TextView messageBadge;
    /**
     * Non-null only while the privacy dialog is in use; messageHandler dismisses it and sets it to
     * null once the user makes a choice.
     */
    public PrivacyDialog agreementDialog;
    public WebViewFragment deviceFragment;
    public MineFragment mineFragment;
    /**
     * Index 0 to 4 into tabTitles and the pager pages. selectTab and onNavigationItemSelected set
     * it before the pager moves, so onPageSelected already sees the new tab.
     */
    public int currentTab = 2;   // 当前tab
    public List<Integer> tabIcons = new ArrayList<>();
    /**
     * One header title per page, in the same order as the fragments added in setupTabs.
     */
    public String[] tabTitles = new String[5];
    public boolean initialized = false;
    public Context activityContext;
    /**
     * Read by onMessageEvent to decide whether the Mine tab badge and the header message dot are
     * shown.
     */
    public static boolean hasMessage = false;   // 是否有消息通知
    public ImageView splashImage;
    public AutoFitTextView titleText;
    public ViewPager viewPager;
    public BottomNavigationViewEx bottomNavigation;
    /**
     * Waits for a 1012 scan result; onActivityResult calls it once with the scanned text and then
     * clears it, so a later scan does not reach an old caller.
     */
    public static CallBackFunction scanCallBack;
    /**
     * The page opened with WebActivity when a 1018 login result returns.
     */
    public String webUrl = "";

    /**
     * Created during field initialisation on the main thread and bound to that thread's looper, so
     * messages sent from the payment thread are handled on the main thread, where views and toasts
     * can be touched.
     */
    public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // The PrivacyDialog sends what 100 with an Integer choice in obj. For 0 the screen
                // closes, for 1 the agreement is saved and setup continues, and for any other
                // value the dialog is only dismissed.
                case 100:
                    // 隐私协议弹窗的点击结果
                    switch((Integer)msg.obj){
                        case 0:
                            finish();
                            break;
                        case 1:
                            // initData only checks whether this value is empty, so once anything
                            // is stored the dialog is skipped on every later launch.
                            SPUtil.put("APP_AGREE", "1");
                            initAfterPermissions();
                            break;
                    }
                    if(agreementDialog != null){
                        agreementDialog.dismiss();
                        agreementDialog = null;
                    }
                    break;
                // Sent by payWithAlipay's worker thread, with obj holding the Map returned by
                // payV2.
                case 1027:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        // The waiting callback, if one is set, gets "1" on success and "0"
                        // otherwise; on failure the SDK memo is also shown as a toast.
                        if(callBackFunction != null){
                            callBackFunction.onCallBack("1");
                        }
                    } else {
                        if(callBackFunction != null){
                            callBackFunction.onCallBack("0");
                        }
                        ToastUtils.showMessage(SplashActivity.this, payResult.getMemo());
                    }
                    break;
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void aliyunPushCallBack(AliPushEvent event){
        if(event == null){
            return;
        }
        if(event.getTitle() != null && !TextUtils.isEmpty(event.getTitle())){
            if(event.getTitle().equals("new_message")){
                try{
                    JSONObject jsonObject = new JSONObject(event.getContent());
                    if(jsonObject.getString("uid").equals(SPUtil.get("APP_UID", ""))){
                        messageBadge.setVisibility(View.VISIBLE);
                        getMessage(true,true);
                    }
                }catch (Exception e){

                }

            }
        }
    }

    /**
     * Child 0 of the bottom navigation is its menu view, and item 4 of that view is the Mine tab,
     * the last page in setupTabs.
     */
    public final void addMessageBadge(){
        BottomNavigationMenuView menuView = (BottomNavigationMenuView)bottomNavigation.getChildAt(0);
        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(4);
        // Inflates the badge only while the item has no child at position 2 (after its icon and
        // label), so repeated message events do not stack badges.
        if(itemView.getChildAt(2) == null){
            View badge = LayoutInflater.from(bottomNavigation.getContext())
                    .inflate(R.layout.bottom_nav_menu_badge, menuView, false);
            itemView.addView(badge);
        }
    }


    @Override
    public int setLayoutId() {
        return R.layout.activity_main;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDic(DicBean bean){
        refreshTabTitles();
        if(agreementDialog != null && agreementDialog.isShowing()){
            agreementDialog.refreshTexts();
        }
        EventBus.getDefault().post(new StateBean(1));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPermission(PermissionSuccessBean bean){
        // Page 3 is the device web tab. The capture screen is opened with code 1012, so its result
        // goes to scanCallBack instead of the URL routing used for 1043.
        if(bean.getCurrentPage() == 3){
            // 扫一扫权限通过
            startActivityForResult(new Intent(activityContext, CaptureActivity.class), 1012);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getStateEvent(StateBean bean){
        int type = bean.getState();
        String content = bean.getMessage();
        switch (type){
            case 3:
                messageBadge.setVisibility(View.GONE);
                removeMessageBadgeViews();
                break;
            case 8:
                // 支付宝支付
                payWithAlipay(content);
                break;
            case 9:
                // 微信支付
                payWithWechat(content);
                break;
            case 10:
                // 切换到报告页签
                selectTab(1);
                break;
            case 13:
                // 切换到我的设备页签
                selectTab(3);
                break;
        }
    }

    /**
     * payV2 blocks until payment ends, so each call runs it on a new thread. The result Map is
     * handed to messageHandler as what 1027, so the callback and any toast run on the main thread.
     */
    public final void payWithAlipay(final String orderInfo){
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                //调用支付宝支付
                PayTask alipay = new PayTask(SplashActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = 1027;
                msg.obj = result;
                messageHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Parses the order JSON. Only prepayId is optional and defaults to an empty string. A missing
     * partnerId, nonceStr, timeStamp, packageValue or sign makes get return null, the following
     * getAsString throws, and the catch reports "0". If WeChat is not installed, "0" is reported
     * and nothing is sent. On a successful send no callback is made here.
     */
    public final void payWithWechat(String orderInfo){
        try{
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(
                    orderInfo, JsonObject.class);

            // The API instance is stored in WXPayEntryActivity's static field, not in a local
            // variable.
            WXPayEntryActivity.wxApi = WXAPIFactory.createWXAPI(this, null);
            WXPayEntryActivity.wxApi.registerApp("YOUR_WX_APP_ID");
            if(!WXPayEntryActivity.wxApi.isWXAppInstalled()){
                ToastUtils.showMessageByKey(activityContext, "no_install_wechat");
                if(callBackFunction != null){
                    callBackFunction.onCallBack("0");
                }
                return;
            }
            PayReq request = new PayReq();
            request.appId = "YOUR_WX_APP_ID";
            request.partnerId = jsonObject.get("partnerId").getAsString();
            request.prepayId= jsonObject.has("prepayId") ? jsonObject.get("prepayId").getAsString() : "";
            request.nonceStr= jsonObject.get("nonceStr").getAsString();
            request.timeStamp= jsonObject.get("timeStamp").getAsString();
            request.packageValue = jsonObject.get("packageValue").getAsString();
            request.sign= jsonObject.get("sign").getAsString();
            WXPayEntryActivity.wxApi.sendReq(request);
        } catch (Exception e) {
            if(callBackFunction != null){
                callBackFunction.onCallBack("0");
            }
            e.printStackTrace();
        }

    }

    @Override
    public void initData() {
        splashImage.setVisibility(View.GONE);
        messageLayout.setVisibility(View.VISIBLE);
        scanLayout.setVisibility(View.VISIBLE);
        setupTabs();
        registerScanReceiver();
        refreshTabTitles();

        // Called without waiting for the privacy agreement or the permission chain.
        getStsToken();

        // The static activity reference is set before the service starts.
        PollingService.currentActivity = this;
        Intent intent = new Intent(activityContext, PollingService.class);
        startService(intent);

        // With no stored agreement the dialog is shown, and its accept choice runs
        // initAfterPermissions through messageHandler; otherwise the chain starts at once.
        if(TextUtils.isEmpty((String) SPUtil.get("APP_AGREE", ""))){
            showAgreementDialog();
        } else {
            initAfterPermissions();
        }

        // 获取消息通知
        getMessage(true);
        GsUtils.onEvent("OPENAPP");

        // A launch intent with the SCANNING action goes straight to the scanner after setup.
        if(getIntent() != null && getIntent().getAction() != null){
            if(getIntent().getAction().equals("com.welritec.mojie.SCANNING")){
                // 扫一扫
                startScan();
            }
        }

        // Screen size is stored in static fields on Configs.
        Configs.screenWidth = DisplayUtils.getScreenWidth(this);
        Configs.screenHeight = DisplayUtils.getScreenHeight(this);
    }

    @Override
    public void initListener() {
        messageLayout.setOnClickListener(this);
        scanLayout.setOnClickListener(this);
        floatingButton.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // On a background thread, this instance finishes itself when it is not the task root and
        // was started by a launcher MAIN intent. In that case, tapping the launcher icon does not
        // leave a second copy on top of an existing task.
        new Thread(() -> {
            SplashActivity activity = SplashActivity.this;
            if(!activity.isTaskRoot()){
                Intent intent = getIntent();
                if(intent!=null){
                    String action = intent.getAction();
                    if(intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)){
                        finish();
                    }
                }
            }
        }).start();
        // Kept as the context for intents and toasts used throughout the class, including inside
        // anonymous callbacks.
        activityContext = this;
        StrUtils.setCurrentLanguage();
        splashImage = findViewById(R.id.splash_image);
        titleText = findViewById(R.id.main_title);
        messageLayout = findViewById(R.id.main_message);
        scanLayout = findViewById(R.id.main_scan);
        messageBadge = findViewById(R.id.message_badge);
        viewPager = findViewById(R.id.main_viewpager);
        bottomNavigation = findViewById(R.id.main_bottom_menu);
        viewPager.addOnPageChangeListener(this);
        // A null tint list keeps each menu icon's own colours instead of applying a single tint.
        bottomNavigation.setItemIconTintList(null);
        bottomNavigation.setOnNavigationItemSelectedListener(this);
        bottomNavigation.setItemTextAppearanceActive(R.style.bottom_navigation_text_style);
        bottomNavigation.setItemTextAppearanceInactive(R.style.bottom_navigation_inactive_text_style);
        floatingButton = findViewById(R.id.floating_button);
    }

    public final void openActivity(Class cls){
        startActivity(new Intent(activityContext, cls));
    }

    /**
     * SCAN_RESULT carries the query part of a scanned URL, or an empty string for the report page
     * opened after login.
     */
    public final void openActivityWithScan(String scanResult, Class cls){
        Intent intent = new Intent(activityContext, cls);
        intent.putExtra("SCAN_RESULT", scanResult);
        startActivity(intent);
    }

    /**
     * Does nothing if position is already current. Otherwise it records the tab first and animates
     * only between neighbouring pages. For example, moving from page 2 to 3 scrolls smoothly,
     * while moving from 0 to 3 jumps. The bottom bar follows through onPageSelected.
     */
    public void selectTab(int position){
        if(currentTab == position){
            return;
        }
        currentTab = position;
        viewPager.setCurrentItem(position, (viewPager.getCurrentItem() == (position-1) || viewPager.getCurrentItem() == (position+1)));
        titleText.setText(tabTitles[position]);
    }

    /**
     * If any check returns false, the method stops. Each grant branch in
     * onRequestPermissionsResult calls it again, so it restarts from the first check, and checks
     * that already pass fall through to the next one.
     */
    public final void initAfterPermissions(){
        if(!PermissionUtils.phoneStatePermission(this)){
          return;
        }
        if(!PermissionUtils.storagePermission(this)){
         return;
        }
        if(!PermissionUtils.locationPermission(this)){
         return;
        }
        // 已授权的操作
        SLSDatabaseManager.getInstance().setupDB(getApplicationContext());
        GsUtils.init(this);
        SLSUtils.initCloudChannel(BaseApplication.getContext());
        StrUtils.setQFileUrl(this);
        StrUtils.getStringFile(this);
        StrUtils.setChineseJsonObject(this);
        StrUtils.setEnglishJsonObject(this);
        ProductDatabase.getInstance().checkHaveDataBase();
        getAppVersion();
        getDic();
        // The outward IP lookup runs on the shared thread pool so it stays off the main thread.
        ThreadPoolManager.getInstance().addTask(() -> {
            Utils.getOutNetIP(activityContext);
        });
    }

    /**
     * Web pages ask for a scan by broadcasting H5_SCAN_ACTION. If the camera check fails, nothing
     * opens now. A later 1001 grant posts PermissionSuccessBean with currentTab, and getPermission
     * opens the 1012 scanner when that tab is 3.
     */
    public final void registerScanReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("H5_SCAN_ACTION");
        scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("H5_SCAN_ACTION")) {
                    // 扫一扫
                    if(!PermissionUtils.cameraPermission(SplashActivity.this)){
                        return;
                    }
                    startActivityForResult(new Intent(context, CaptureActivity.class), 1012);
                }
            }
        };
        registerReceiver(scanReceiver, filter);
    }

    /**
     * The order of addFragment calls sets the page indexes: 0 community, 1 report, 2 home scan, 3
     * device web view, 4 mine. tabTitles, tabIcons, the menu item order in refreshTabTitles and
     * the ids in onPageSelected must all follow this same order.
     */
    public final void setupTabs(){
        tabTitles[0] = StrUtils.getLanguage("community_title");
        tabTitles[1] = StrUtils.getLanguage("report_title");
        tabTitles[2] = StrUtils.getLanguage("go_scan");
        tabTitles[3] = StrUtils.getLanguage("my_device");
        tabTitles[4] = StrUtils.getLanguage("mine");
        splashImage.setVisibility(View.GONE);
        messageLayout.setVisibility(View.VISIBLE);
        deviceFragment = WebViewFragment.newInstance();
        mineFragment = MineFragment.newInstance();
        BaseFragmentAdapter fragmentAdapter = new BaseFragmentAdapter(this);
        fragmentAdapter.addFragment(CommunityFragment.newInstance());
        fragmentAdapter.addFragment(ReportFragment.newInstance());
        fragmentAdapter.addFragment(HomeFragment.newInstance());
        fragmentAdapter.addFragment(deviceFragment);
        fragmentAdapter.addFragment(mineFragment);
        viewPager.setAdapter(fragmentAdapter);
        // An offscreen limit equal to the page count keeps all five fragments created, so
        // deviceFragment and mineFragment stay usable from any tab.
        viewPager.setOffscreenPageLimit(fragmentAdapter.getCount());
        tabIcons.add(R.id.menu_community);
        tabIcons.add(R.id.menu_report);
        tabIcons.add(R.id.menu_scan);
        tabIcons.add(R.id.menu_device);
        tabIcons.add(R.id.menu_mine);
        // The pager, bottom bar and title all start on currentTab, which is initially the scan
        // page at index 2.
        viewPager.setCurrentItem(currentTab);
        bottomNavigation.setCurrentItem(currentTab);
        titleText.setText(tabTitles[currentTab]);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            getMessage(true);
            switch (requestCode){
                case 1012:
                    // 网页发起的扫码返回
                    String result = data.getExtras().getString("QR_SCAN");
                    if(scanCallBack != null){
                        scanCallBack.onCallBack(result);
                        scanCallBack = null;
                    }
                    break;
                case 1014:
                    // 登录后发布文章
                    openActivity(CreateArticleActivity.class);
                    break;
                case 1015:
                    // 登录后切换到我的设备页签
                    selectTab(3);
                    break;
                case 1016:
                    mineFragment.updateLoginViews();
                    openActivity(ChangePasswordActivity.class);
                    break;
                // Posts PermissionSuccessBean for page 1 to the EventBus subscribers.
                case 1017:
                    EventBus.getDefault().post(new PermissionSuccessBean(1, "success"));
                    break;
                case 1018:
                    mineFragment.updateLoginViews();
                    WebActivity.launch(this, webUrl);
                    break;
                case 1019:
                    // 登录后打开报告页面
                    startActivity(new Intent(activityContext, ReportActivity.class).putExtra("SCAN_RESULT",""));
                    break;
                case 1020:
                    // 登录后查看消息
                    mineFragment.updateLoginViews();
                    openActivity(MessageActivity.class);
                    break;
                // Messages are fetched a second time here, after the refresh that runs for every
                // code.
                case 1021:
                    getMessage(true);
                    mineFragment.updateLoginViews();
                    break;
                case 1022:
                    mineFragment.updateLoginViews();
                    openActivity(MyArticleActivity.class);
                    break;
                case 1038:
                    // 切换到报告页签
                    selectTab(1);
                    break;
                case 1043:
                    // 扫码返回
                    String qrResult = data.getExtras().getString("QR_SCAN");
                    String[] parts = qrResult.split("\\?");
                    if(parts.length < 2){
                        if(qrResult.startsWith("d=")){
                            ToastUtils.showMessageByKey(activityContext, "scan_am_code_first");
                        } else if(qrResult.contains("_path=scan_login")){
                            loginByScan(qrResult);
                        } else if(qrResult.contains("_path=join_group")){
                            joinGroup(qrResult);
                        } else {
                            // 上传二维码扫描结果
                            SLSUtils.getInstance().asyncUploadLog("SplashActivity-->二维码扫描结果：" + qrResult, "100", null);
                            ToastUtils.showMessageByKey(activityContext, "wrong_code");
                        }
                        return;
                    }
                    String uri = parts[0];
                    String param = parts[1];
                    Class cls = null;
                    if(uri.contains("pages/goods/goods")){
                        cls = ConsumablesActivity.class;
                    } else if(uri.contains("pages/index/index")){
                        cls = DeviceActivity.class;
                    } else if(uri.contains("feedback/index.html")) {
                        // Without a token the user logs in with code 1019, which opens
                        // ReportActivity with an empty SCAN_RESULT, so the scanned param is not
                        // passed on.
                        if(TextUtils.isEmpty((String)SPUtil.get("APP_TOKEN", ""))) {
                            LoginActivity.startForResult(this, 1019);
                            return;
                        } else {
                            cls = ReportActivity.class;
                        }
                    } else if(uri.contains("cut-download/index.html")){
                        // A cut-download link opens AdvancedMakeActivity only when its query has
                        // _path=gjzz; otherwise the scan ends with no feedback. Any uri matching
                        // no branch also returns silently.
                        HashMap scanParam = StrUtils.formatScanResult(param);
                        if(scanParam.containsKey("_path") && ((String)scanParam.get("_path")).equals("gjzz")){
                            cls = AdvancedMakeActivity.class;
                        } else {
                            return;
                        }
                    } else if(uri.contains("path=ping")){
                        cls = NetworkCheckActivity.class;
                    } else {
                        return;
                    }
                    openActivityWithScan(param, cls);
                    break;
                case 1052:
                    // 登录后绑定设备
                    startActivity(new Intent(activityContext, BindDeviceActivity.class));
                    break;
                case 1053:
                    // 登录后扫一扫
                    startScan();
                    break;
                // Codes 1055 and 1056 reuse the scanResult saved before the login screen was
                // opened.
                case 1055:
                    // 登录后继续扫码登录
                    loginByScan(scanResult);
                    break;
                case 1056:
                    joinGroup(scanResult);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.main_message){
            GsUtils.onEvent("MESSAGE");
            if (TextUtils.isEmpty((String) SPUtil.get("APP_TOKEN", ""))) {
                LoginActivity.startForResult(this, 1020);
                return;
            }
            startActivity(new Intent(activityContext, MessageActivity.class));
        } else if(v.getId() == R.id.main_scan){
            // 扫一扫
            startScan();
        } else if(v.getId() == R.id.floating_button){
            selectTab(2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(scanReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(currentTab == 3){
                deviceFragment.handleBackKey(keyCode, event);
            } else {
                if (!isFinishing()) {
                    moveTaskToBack(false);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageBean messageBean) {
        if(hasMessage && currentTab != 4){
            // 我的页签显示
            addMessageBadge();
        } else {
            removeMessageBadgeViews();
        }

        messageBadge.setVisibility(hasMessage ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        String token = (String) SPUtil.get("APP_TOKEN", "");
        switch (item.getItemId()) {
            case R.id.menu_community:
                currentTab = 0;
                titleText.setText(tabTitles[0]);
                viewPager.setCurrentItem(0, viewPager.getCurrentItem() == 1);
                return true;
            case R.id.menu_report:
                currentTab = 1;
                titleText.setText(tabTitles[1]);
                viewPager.setCurrentItem(1, (viewPager.getCurrentItem() == 2 || viewPager.getCurrentItem() == 0));
                return true;
            case R.id.menu_scan:
                currentTab = 2;
                titleText.setText(tabTitles[2]);
                viewPager.setCurrentItem(2, viewPager.getCurrentItem() == 1 || viewPager.getCurrentItem() == 3);
                return true;
            case R.id.menu_device:
                GsUtils.onEvent("MEMU_DEVICE");
                if (TextUtils.isEmpty(token)) {
                    LoginActivity.startForResult(this, 1015);
                    return false;
                }
                currentTab = 3;
                titleText.setText(tabTitles[3]);
                viewPager.setCurrentItem(3, viewPager.getCurrentItem() == 2 || viewPager.getCurrentItem() == 4);
                return true;
            case R.id.menu_mine:
                currentTab = 4;
                titleText.setText(tabTitles[4]);
                viewPager.setCurrentItem(4, viewPager.getCurrentItem() == 3);
                return true;
        }
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position){
            case 0:
                bottomNavigation.setSelectedItemId(R.id.menu_community);
                break;
            case 1:
                bottomNavigation.setSelectedItemId(R.id.menu_report);
                break;
            case 2:
                bottomNavigation.setSelectedItemId(R.id.menu_scan);
                break;
            case 3:
                bottomNavigation.setSelectedItemId(R.id.menu_device);
                break;
            case 4:
                bottomNavigation.setSelectedItemId(R.id.menu_mine);
                break;
        }

        if(currentTab == 4 || currentTab == 0){
            messageLayout.setVisibility(View.VISIBLE);
            scanLayout.setVisibility(View.VISIBLE);
        } else {
            messageLayout.setVisibility(View.GONE);
            scanLayout.setVisibility(View.GONE);
        }

        ColorStateList buttonColor;
        if(currentTab == 2){
            buttonColor = getBaseContext().getResources().getColorStateList(R.color.color_blue);
        } else {
            buttonColor = getBaseContext().getResources().getColorStateList(R.color.color_yellow);
        }
        floatingButton.setBackgroundTintList(buttonColor);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1003:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //授权成功之后的回调
                    initAfterPermissions();
                } else {
                    //用户未授权，记录拒绝时间并提示
                    SPUtil.put(Manifest.permission.READ_PHONE_STATE, System.currentTimeMillis()/1000);
                    Toast.makeText(SplashActivity.this, StrUtils.getLanguage("apply_phone_state_permission"), Toast.LENGTH_LONG).show();
                }
                break;
            case 1002:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //授权成功之后的回调
                    initAfterPermissions();
                    refreshTabTitles();
                    EventBus.getDefault().post(new StateBean(1));
                } else {
                    //用户未授权，记录拒绝时间并提示
                    SPUtil.put(Manifest.permission.READ_EXTERNAL_STORAGE, System.currentTimeMillis()/1000);
                    ProductDatabase.getInstance().checkHaveDataBase();
                    getAppVersion();
                    getDic();
                    Toast.makeText(SplashActivity.this, StrUtils.getLanguage("apply_file_permission"), Toast.LENGTH_LONG).show();
                }
                break;
            case 1041:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //授权成功之后的回调
                    initAfterPermissions();
                } else {
                    //用户未授权，记录拒绝时间并提示
                    SPUtil.put(Manifest.permission.ACCESS_FINE_LOCATION, System.currentTimeMillis()/1000);
                    Toast.makeText(SplashActivity.this, StrUtils.getLanguage("apply_location_permission"), Toast.LENGTH_LONG).show();
                }
                break;
            case 1001:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(currentTab == 0){
                        // 申请权限后正常扫码
                        startScan();
                    }
                    //授权成功之后的回调
                    EventBus.getDefault().post(new PermissionSuccessBean(currentTab, "success"));
                } else {
                    //用户未授权，记录拒绝时间并提示
                    SPUtil.put(Manifest.permission.CAMERA, System.currentTimeMillis()/1000);
                    Toast.makeText(activityContext, StrUtils.getLanguage("apply_camera_permission"), Toast.LENGTH_LONG).show();
                }
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume posts StateBean(1) to subscribers.
        EventBus.getDefault().post(new StateBean(1));
    }

    /**
     * The scanned text is saved first so that a 1055 login result can retry it. The query pairs
     * parsed from the text are posted along with the token. Code 200 shows a success toast, and
     * any other code shows the message followed by the code in brackets, for example
     * "expired(401)".
     */
    public void loginByScan(String content){
        scanResult = content;
        String token = (String)SPUtil.get("APP_TOKEN", "");
        if(TextUtils.isEmpty(token)){
            LoginActivity.startForResult(this, 1055);
            return;
        }
        String path = "xcx/user/scan_login";
        HashMap map = StrUtils.formatScanResult(content);
        map.put("token", token);
        RetrofitRequest.sendPostXcxAsynRequest(path, map, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
            @Override
            public void onResult(BaseResult result) {
                if(result.getCode() == 200){
                    ToastUtils.showMessageByKey(activityContext, "toast_login_success");
                } else{
                    ToastUtils.showMessage(activityContext, result.getMsg() + "(" + result.getCode() + ")");
                }
            }

            @Override
            public void onAfterFailure() {
            }

            @Override
            public void onBeforeResult() {

            }
        });
    }
    /**
     * Last scanned text passed to loginByScan or joinGroup. Each of them overwrites it before the
     * login check, so a login result resumes only the most recent scan.
     */
    public String scanResult = "";
    /**
     * Works like loginByScan, but saves the text for a 1056 retry and posts to join_group. On
     * success it shows the server message and reloads the user info in mineFragment.
     */
    public final void joinGroup(String content){
        scanResult = content;
        String token = (String)SPUtil.get("APP_TOKEN", "");
        if(TextUtils.isEmpty(token)){
            LoginActivity.startForResult(this, 1056);
            return;
        }
        String path = "xcx/user/join_group";
        HashMap map = StrUtils.formatScanResult(content);
        map.put("token", token);
        RetrofitRequest.sendPostXcxAsynRequest(path, map, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
            @Override
            public void onResult(BaseResult result) {
                if(result.getCode() == 200){
                    ToastUtils.showMessage(activityContext, result.getMsg());
                    mineFragment.queryUserInfo((String)SPUtil.get("APP_TOKEN", ""));
                } else{
                    ToastUtils.showMessage(activityContext, result.getMsg() + "(" + result.getCode() + ")");
                }
            }

            @Override
            public void onAfterFailure() {
            }

            @Override
            public void onBeforeResult() {

            }
        });
    }

    /**
     * Removes every child of the Mine item from index 2 upward, which is where addMessageBadge
     * places the badge. It removes from the end down so that the remaining indexes stay valid:
     * with 4 children, index 3 goes first, then index 2. With 2 or fewer children nothing is
     * removed.
     */
    public final void removeMessageBadgeViews(){
        BottomNavigationMenuView menuView = (BottomNavigationMenuView)bottomNavigation.getChildAt(0);
        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(4);
        int size = itemView.getChildCount();
        if(size > 2){
            for(int i = size - 1 ; i >= 2 ; i--){
                itemView.removeView(itemView.getChildAt(i));
            }
        }
    }

    /**
     * Header titles use the *_title keys, while the bottom menu uses shorter keys, and the centre
     * scan item gets an empty label. Menu items are set by position, so they must follow the page
     * order from setupTabs.
     */
    public final void refreshTabTitles(){
        tabTitles[0] = StrUtils.getLanguage("community_title");
        tabTitles[1] = StrUtils.getLanguage("report_title");
        tabTitles[2] = StrUtils.getLanguage("go_scan");
        tabTitles[3] = StrUtils.getLanguage("my_device");
        tabTitles[4] = StrUtils.getLanguage("mine");
        titleText.setText(tabTitles[currentTab]);
        bottomNavigation.getMenu().getItem(0).setTitle(StrUtils.getLanguage("community"));
        bottomNavigation.getMenu().getItem(1).setTitle(StrUtils.getLanguage("report_menu"));
        bottomNavigation.getMenu().getItem(2).setTitle("");
        bottomNavigation.getMenu().getItem(3).setTitle(StrUtils.getLanguage("my_device"));
        bottomNavigation.getMenu().getItem(4).setTitle(StrUtils.getLanguage("mine"));
    }

    /**
     * The dialog gets messageHandler so it can post the user's choice as what 100. It is shown at
     * the bottom of the screen and only if the activity is not finishing.
     */
    public final void showAgreementDialog(){
        agreementDialog = new PrivacyDialog(this, messageHandler);
        Window window = agreementDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        if (!SplashActivity.this.isFinishing() && !agreementDialog.isShowing()) {
            agreementDialog.show();
        }
    }
    /**
     * If the camera check fails, nothing opens. A 1001 grant calls this again when currentTab is
     * 0. The scanner result comes back as 1043 and goes through the URL routing.
     */
    public final void startScan(){
        if(!PermissionUtils.cameraPermission(this)){
            return;
        }
        startActivityForResult(new Intent(activityContext, CaptureActivity.class), 1043);
    }
}
