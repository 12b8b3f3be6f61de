/*
 * Runs the login screen: it localizes every label through StrUtils, wires taps to one click
 * handler, and builds the centered agreement line that links to the agreement and privacy pages. A
 * tap on the login button or the keyboard's Go action checks that both fields are filled, then
 * posts the credentials. On a 200 response the token is saved with the username and password and
 * the screen closes with RESULT_OK. The back button closes with RESULT_CANCELED. A RESULT_OK
 * returned from registration (request code 1015) also closes it.
 */
package com.welritec.mojie.vm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.utils.LoadingDialogUtils;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.utils.Utils;
import com.welritec.mojie.view.AutoFitTextView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 登录页
 * */
public class LoginActivity extends BaseActivity implements View.OnClickListener{

    public Context context;
    public ImageView titleBackButton;
    public AutoFitTextView titleName;
    public EditText accountInput;
    public EditText passwordInput;
    public ImageView showPasswordButton;
    /**
     * Tracks which input type the password field has; every tap on the eye icon flips it and swaps
     * the icon to match.
     */
    public boolean passwordVisible = false;
    public TextView forgetPasswordView;
    public TextView registerView;
    public Button loginButton;
    public AutoFitTextView loginFirstText;
    public TextView accountTitle;
    public TextView passwordTitle;
    public TextView noAccountText;
    public LinearLayout loginByWechatLayout;
    public TextView loginWechatText;
    public LinearLayout noticeLayout;
    /**
     * Order matters: entries 1 and 3 are the clickable links that addTextItem matches by text, and
     * entries 0 and 2 are plain connecting words.
     */
    public List<String> agreementTexts = new ArrayList<>();
    /**
     * Starts at -1 because addTextItem increments before reading, so the first item gets index 0.
     * The count is never reset, but each layout pass adds four items, so the even/odd styling
     * stays aligned.
     */
    public int textItemCount = -1;
    /**
     * Set only when a request starts, and read by both response callbacks to dismiss the spinner.
     */
    public LoadingDialogUtils loadingDialog = null;

    /**
     * The caller's onActivityResult receives RESULT_OK after a successful login, or
     * RESULT_CANCELED when the title back button is used.
     */
    public static void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initData() {
        // This writes to views that initView looks up, so initView must run first or these fields
        // are null.
        titleName.setText(StrUtils.getLanguage("login_rightnow"));
        loginFirstText.setText(StrUtils.getLanguage("login_first"));
        accountTitle.setText(StrUtils.getLanguage("account"));
        accountInput.setHint(StrUtils.getLanguage("account_or_email"));
        passwordTitle.setText(StrUtils.getLanguage("password"));
        passwordInput.setHint(StrUtils.getLanguage("input_password_notice"));
        forgetPasswordView.setText(StrUtils.getLanguage("forget_password"));
        loginButton.setText(StrUtils.getLanguage("login"));
        noAccountText.setText(StrUtils.getLanguage("no_account"));
        registerView.setText(StrUtils.getLanguage("register_now"));
        loginWechatText.setText(StrUtils.getLanguage("login_by_wechat"));
        agreementTexts.add(StrUtils.getLanguage("login_agree"));
        agreementTexts.add(StrUtils.getLanguage("user_agreement"));
        agreementTexts.add(StrUtils.getLanguage("and"));
        agreementTexts.add(StrUtils.getLanguage("privacy_policy"));
        // The four strings must be in agreementTexts before this call, because the posted layout
        // pass iterates over them.
        layoutAgreementTexts();
    }

    @Override
    public void initListener() {
        loginButton.setOnClickListener(this);
        showPasswordButton.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        registerView.setOnClickListener(this);
        loginByWechatLayout.setOnClickListener(this);
        titleBackButton.setOnClickListener(this);
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the Go action submits. Returning false lets the input method still run its
                // default handling for the action.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    validateAndLogin();
                }
                return false;
            }
        });
    }

    @Override
    public void initView() {
        context = this;
        titleBackButton = findViewById(R.id.iv_title_back);
        titleName = findViewById(R.id.tv_title_name);
        accountInput = findViewById(R.id.et_account);
        passwordInput = findViewById(R.id.et_password);
        showPasswordButton = findViewById(R.id.iv_show_password);
        forgetPasswordView = findViewById(R.id.tv_forget_pwd);
        registerView = findViewById(R.id.tv_register);
        loginButton = findViewById(R.id.btn_login);
        loginFirstText = findViewById(R.id.tv_login_first);
        accountTitle = findViewById(R.id.tv_account_title);
        passwordTitle = findViewById(R.id.tv_password_title);
        noAccountText = findViewById(R.id.tv_no_account);
        loginByWechatLayout = findViewById(R.id.ll_login_by_wechat);
        loginWechatText = findViewById(R.id.tv_login_wechat);
        noticeLayout = findViewById(R.id.ll_login_notice);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1015 is the request code the register tap uses, so a successful registration also
        // dismisses this screen.
        if(requestCode == 1015 && resultCode == RESULT_OK){
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_title_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(context, FindPasswordActivity.class));
                break;
            case R.id.tv_register:
                startActivityForResult(new Intent(context, RegisterActivity.class), 1015);
                break;
            case R.id.iv_show_password:
                passwordVisible = !passwordVisible;
                if(passwordVisible){
                    showPasswordButton.setBackgroundResource(R.mipmap.password_show);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else{
                    showPasswordButton.setBackgroundResource(R.mipmap.password_hide);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type moves the cursor, so it is put back at the end of the
                // existing text.
                passwordInput.setSelection(passwordInput.getText().length());
                break;
            case R.id.btn_login:
                // The tap is ignored when Utils.fastClick reports true, which keeps repeated taps
                // from starting a second request.
                if(Utils.fastClick(context)){
                    return;
                }
                validateAndLogin();
                break;
            case R.id.ll_login_by_wechat:
                loginWithWechat();
                break;
        }
    }

    /**
     * 校验账号密码，并登陆
     * */
    public final void validateAndLogin() {
        String account = accountInput.getText().toString();
        String password = passwordInput.getText().toString();
        // An empty account is checked first, so when both fields are empty only the account prompt
        // is shown.
        if(TextUtils.isEmpty(account)){
            ToastUtils.showTipMsg(context, StrUtils.getLanguage("input_account_notice"));
            return;
        }
        if(TextUtils.isEmpty(password)){
            ToastUtils.showTipMsg(context, StrUtils.getLanguage("please_enter_password"));
            return;
        }
        requestLogin(account, password);
    }

    /**
     * 单个文本item的添加
     * */
    public final void addTextItem(LayoutInflater inflater, ViewGroup parent, ViewGroup.LayoutParams params, String text) {
        textItemCount++;
        View item = inflater.inflate(R.layout.item_textview, null);
        TextView tv = item.findViewById(R.id.tv_name);
        // Even indices (0 and 2) are plain black text. Odd indices (1 and 3, the agreement and
        // privacy entries) get the button color and an underline to mark them as links.
        if(textItemCount % 2 == 0){
            tv.setTextColor(getResources().getColor(R.color.black1));
        }else {
            tv.setTextColor(getResources().getColor(R.color.btn));  //可设置可点击文本样式
            tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link target is chosen by comparing text rather than position. Any item whose
                // text matches neither entry does nothing when tapped.
                if(text.equals(agreementTexts.get(1))){
                    startActivity(new Intent(context, UserAgreementActivity.class));
                }else if(text.equals(agreementTexts.get(3))){
                    startActivity(new Intent(context, PrivacyPolicyActivity.class));
                }
            }
        });
        // Consuming the long press by returning true stops it from reaching parent views.
        tv.setOnLongClickListener(new View.OnLongClickListener() { //长按事件(阻止事件冒泡处理)
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        tv.setText(text);
        parent.addView(item, params);
    }

    /**
     * 请求登录
     * */
    public final void requestLogin(String username, String password){
        // The button stays disabled while the request is in flight. Both onResult and
        // onAfterFailure enable it again, so every completion path restores it.
        loginButton.setEnabled(false);
        HashMap<String,Object> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("type", "app");
        loadingDialog = new LoadingDialogUtils(this, R.style.CustomDialog);
        loadingDialog.show();
        RetrofitRequest.sendPostXcxAsynRequest("xcx/login/login", params, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
            @Override
            public void onBeforeResult() {

            }

            @Override
            public void onResult(BaseResult result) {
                if(loadingDialog != null){
                    loadingDialog.dismiss();
                }
                loginButton.setEnabled(true);
                if(result.getCode() == 200){
                    // Assumes a 200 response carries a data object with a string token. The token,
                    // username and password are stored together.
                    String token = result.getData().get("token").getAsString();
                    SPUtil.saveUserInfo(username, password, token);
                    ToastUtils.showTipMsg(context, StrUtils.getLanguage("toast_login_success"));
                    setResult(RESULT_OK);
                    finish();
                }else{
                    // A non-200 code is turned into a localized message by
                    // StrUtils.getRequestLanguage instead of being shown raw.
                    ToastUtils.showTipMsg(context, StrUtils.getRequestLanguage(result.getCode()));
                }
            }

            @Override
            public void onAfterFailure() {
                loginButton.setEnabled(true);
                if(loadingDialog != null){
                    loadingDialog.dismiss();
                }
                ToastUtils.showTipMsg(context, StrUtils.getLanguage("net_server_connected_error"));
            }
        });
    }

    /**
     * 布局重要声明说明
     * */
    public final void layoutAgreementTexts() {
        // Clearing first means a repeat call rebuilds the rows instead of appending a second copy.
        noticeLayout.removeAllViews();
        // Posting defers the work until the layout has been measured. Run directly,
        // getMeasuredWidth could still be 0 and every item would wrap.
        noticeLayout.post(new Runnable() {
            @Override
            public void run() {
                int allWidth = noticeLayout.getMeasuredWidth() - noticeLayout.getPaddingRight() - noticeLayout.getPaddingLeft();
                LayoutInflater inflater = getLayoutInflater();
                Paint paint = new Paint();
                // A throwaway inflated item provides the real text size and compound padding, so
                // measured widths match the items added later.
                View itemView = inflater.inflate(R.layout.item_textview, null);
                TextView itemText = itemView.findViewById(R.id.tv_name);
                int itemPadding = itemText.getCompoundPaddingLeft() + itemText.getCompoundPaddingRight();
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                // This 10px left margin is the same 10 subtracted from remainingWidth after each
                // item.
                itemParams.setMargins(10,0,0,0);
                paint.setTextSize(itemText.getTextSize());
                int remainingWidth = allWidth;
                LinearLayout childLayout = new LinearLayout(context);
                childLayout.setGravity(Gravity.CENTER);// 居中
                LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                childLayoutParams.setMargins(0, 0, 0, 0);
                childLayout.setLayoutParams(childLayoutParams);
                childLayout.setOrientation(LinearLayout.HORIZONTAL);
                noticeLayout.addView(childLayout);
                for (int i=0;i<agreementTexts.size();i++){
                    String text = agreementTexts.get(i);
                    float textWidth = paint.measureText(text) + itemPadding;
                    // Greedy wrapping. Example with allWidth 300 and item widths 120, 60, 40 and
                    // 110: remaining goes 300 to 170, then 100, then 50. The fourth item does not
                    // fit in 50, so it starts a new row and remaining becomes 300 - 110 - 10 =
                    // 180.
                    if (remainingWidth > textWidth){
                        childLayout.setLayoutParams(childLayoutParams);
                        addTextItem(inflater, childLayout, itemParams, text);
                    }else {
                        // A new row is created and the item is placed in it before the row is
                        // attached to noticeLayout. Each row is centered and as wide as its
                        // parent.
                        childLayout = new LinearLayout(context);
                        childLayout.setGravity(Gravity.CENTER);// 居中
                        childLayout.setLayoutParams(childLayoutParams);
                        childLayout.setOrientation(LinearLayout.HORIZONTAL);
                        addTextItem(inflater, childLayout, itemParams, text);
                        noticeLayout.addView(childLayout);
                        remainingWidth = allWidth;
                    }
                    // Adding 0.5 before the int cast rounds the float width to the nearest pixel.
                    remainingWidth = (int) (remainingWidth - textWidth + 0.5f);
                    remainingWidth -=10;
                }
            }
        });
    }

    /**
     * 微信登录
     * */
    public final void loginWithWechat(){
        IWXAPI api = WXAPIFactory.createWXAPI(context, "", true);
        api.registerApp("");
        if(api != null && api.isWXAppInstalled()){
            // The snsapi_userinfo scope asks WeChat for authorization to read the user's profile.
            // The request is sent only when the WeChat app is installed; otherwise a toast is
            // shown.
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            api.sendReq(req);
        }else{
            ToastUtils.showTipMsg(context, "用户未安装微信");
        }
    }

}
