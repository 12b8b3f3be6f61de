/*
 * Signs a user in with an account and password, and offers routes to password recovery,
 * registration and a WeChat authorization request. Login is two chained requests. sendLoginRequest
 * posts the credentials and, on code 200, passes the returned token to queryUserInfo.
 * queryUserInfo then stores the credentials, token, uid and the full user-info JSON through
 * SPUtil, notifies jsCallback and EventBus, and finishes with RESULT_OK. The same query runs when
 * registration returns RESULT_OK, using the values SPUtil already holds. Callers that need the
 * outcome open this screen through startForResult.
 */
package com.welritec.mojie.vm.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.CallBackFunction;

import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.model.dao.StateBean;
import com.welritec.mojie.utils.LoadingDialogUtils;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.utils.Utils;
import com.welritec.mojie.view.AutoFitTextView;
import com.welritec.mojie.view.LoginTextView;
import com.welritec.mojie.view.MyTextView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    public Context context;
    public ImageView backButton;
    public AutoFitTextView titleText;
    public LoginTextView accountInput;
    public EditText passwordInput;
    public RelativeLayout passwordToggleLayout;
    public ImageView passwordToggleIcon;
    public boolean passwordVisible = false;
    public MyTextView forgotPasswordText, registerText;
    public Button loginButton;
    public LoadingDialogUtils loadingDialog = null;
    public LinearLayout wechatLoginLayout;
    public Button wechatLoginButton;
    /**
     * Static, so it is shared by every instance and outlives any one activity. When non-null, it
     * receives "1" after a successful user query; this class never clears it.
     */
    public static CallBackFunction jsCallback;

    /**
     * Starts the activity for a result, so the caller learns whether login ended with RESULT_OK or
     * RESULT_CANCELED.
     */
    public static void startForResult(Activity activity, int code) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(intent, code);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from registration: query the freshly saved account
        if (resultCode == Activity.RESULT_OK && requestCode == 1013) {
            queryUserInfo((String) SPUtil.get("APP_ACCOUNT", ""),
                    (String) SPUtil.get("APP_PASSWORD", ""),
                    (String) SPUtil.get("APP_TOKEN", ""));
        }
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        context = this;
        backButton = findViewById(R.id.up_back);
        titleText = findViewById(R.id.up_title);
        accountInput = findViewById(R.id.tv_account);
        passwordInput = findViewById(R.id.tv_password);
        passwordToggleLayout = findViewById(R.id.layout_eye);
        passwordToggleIcon = findViewById(R.id.iv_eye);
        forgotPasswordText = findViewById(R.id.tv_forget_password);
        registerText = findViewById(R.id.tv_register);
        loginButton = findViewById(R.id.btn_login);
        wechatLoginLayout = findViewById(R.id.ll_wx_login);
        wechatLoginButton = findViewById(R.id.btn_weixin_login);
    }

    @Override
    public void initData() {
        titleText.setText(StrUtils.getLanguage("login_rightnow"));
        passwordInput.setHint(StrUtils.getLanguage("input_password_notice"));
        loginButton.setText(StrUtils.getLanguage("login"));
        // The WeChat login row is shown only when StrUtils.isChinese() is true; otherwise it is
        // removed from the layout.
        wechatLoginLayout.setVisibility(StrUtils.isChinese() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initListener() {
        loginButton.setOnClickListener(this);
        passwordToggleLayout.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        registerText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        wechatLoginButton.setOnClickListener(this);
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Go action submits the same way as the login button. Returning
                // false leaves the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    attemptLogin();
                }
                return false;
            }
        });
    }

    /**
     * Reads the account through LoginTextView.getContent and the password directly from the
     * EditText. It checks the account first, so when both are empty only the account toast
     * appears.
     */
    public final void attemptLogin() {
        String account = accountInput.getContent();
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showMessageByKey(context, "input_account_notice");
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showMessageByKey(context, "please_enter_password");
        } else {
            sendLoginRequest(account, password);
        }
    }

    /**
     * Delivered on the main thread by EventBus. Only state 11 acts: the activity closes with
     * RESULT_OK, the same result as a normal login, and every other state is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getStateEvent(StateBean stateBean) {
        if (stateBean.getState() == 11) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public final void sendLoginRequest(String account, String password) {
        // The button stays disabled until one of the callbacks re-enables it, which blocks a
        // second login post while one is pending.
        loginButton.setEnabled(false);
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", account);
        params.put("password", password);
        params.put("type", "app");
        loadingDialog = new LoadingDialogUtils(this, R.style.loading_dialog);
        loadingDialog.show();
        RetrofitRequest.sendPostXcxAsynRequest("xcx/login/login", params, BaseResult.class,
                new RetrofitRequest.ResultHandler<BaseResult>(this) {

                    @Override
                    public void onBeforeResult() {
                    }

                    @Override
                    public void onResult(BaseResult result) {
                        // The dialog is dismissed only if it is still showing and then set to
                        // null, so a later callback or request never reuses a stale dialog.
                        if (loadingDialog != null) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            loadingDialog = null;
                        }
                        loginButton.setEnabled(true);
                        if (result.getCode() == 200) {
                            // Only the token from this response is passed on; the account and
                            // password are carried along so they can be saved after the user query
                            // succeeds.
                            String token = result.getData().get("token").getAsString();
                            queryUserInfo(account, password, token);
                        } else {
                            ToastUtils.showMessageByKey(context, "login_fail_toast");
                        }
                    }

                    @Override
                    public void onAfterFailure() {
                        if (loadingDialog != null) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            loadingDialog = null;
                        }
                        loginButton.setEnabled(true);
                        ToastUtils.showMessageByKey(context, "net_server_connected_error");
                    }
                });
    }

    /**
     * Shows no loading dialog and does not touch the login button. The stored token is the one in
     * this response's data, not the token passed in.
     */
    public final void queryUserInfo(final String account, final String password, String token) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("client","android");
        RetrofitRequest.sendPostXcxAsynRequest("xcx/user/query", params, BaseResult.class,
                new RetrofitRequest.ResultHandler<BaseResult>(this) {

                    @Override
                    public void onBeforeResult() {

                    }

                    @Override
                    public void onResult(BaseResult result) {
                        if (result.getCode() == 200) {
                            String token = result.getData().get("token").getAsString();
                            String uid = result.getData().get("uid").getAsString();
                            SPUtil.saveUserInfo(account, password, token, uid);
                            // The whole data object is saved as one JSON string, in addition to
                            // the separate account, password, token and uid fields.
                            SPUtil.put("APP_USERINFO", result.getData().toString());
                            ToastUtils.showMessageByKey(context, "toast_login_success");
                            if (jsCallback != null) {
                                jsCallback.onCallBack("1");
                            }
                            // StateBean(4) is broadcast before setResult and finish, so
                            // subscribers learn of the login while this activity is still open.
                            EventBus.getDefault().post(new StateBean(4));
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtils.showMessageByKey(context, "login_fail_toast");
                        }
                    }

                    // A transport failure only shows a toast; nothing is saved and the activity
                    // stays open.
                    @Override
                    public void onAfterFailure() {
                        ToastUtils.showMessageByKey(context, "net_server_connected_error");
                    }
                });
    }

    /**
     * Creates and registers the API handle before checking whether the WeChat app is installed. It
     * then sends an authorization request with scope snsapi_userinfo and a fixed state string; no
     * response is handled in this class.
     */
    public final void startWechatLogin() {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxapi.registerApp("YOUR_WECHAT_APP_ID");
        if (wxapi == null || !wxapi.isWXAppInstalled()) {
            ToastUtils.showMessageByKey(context, "no_install_wechat");
        } else {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            wxapi.sendReq(req);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.up_back:// Close page
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_weixin_login:
                startWechatLogin();
                break;
            case R.id.btn_login:// Begin to login
                // When fastClick returns true, the tap is dropped and no login is attempted.
                if (Utils.fastClick(context, R.id.btn_login)) {
                    break;
                }
                attemptLogin();
                break;
            case R.id.layout_eye:// Eye password button
                // Flips between visible and hidden password input and swaps the eye icon to match.
                // The selection is then set to the end of the text, so the cursor stays after the
                // last character when the input type changes.
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    passwordToggleIcon.setBackgroundResource(R.mipmap.eye_open);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordToggleIcon.setBackgroundResource(R.mipmap.eye_close);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                passwordInput.setSelection(passwordInput.getText().length());
                break;
            case R.id.tv_forget_password:// Go to Find password page
                startActivity(new Intent(context, FindPasswordActivity.class));
                break;
            case R.id.tv_register:// Go to registration page
                // Opened for a result with 1013, which onActivityResult matches to run the user
                // query after registration.
                startActivityForResult(new Intent(context, RegisterActivity.class), 1013);
                break;
        }
    }

}
