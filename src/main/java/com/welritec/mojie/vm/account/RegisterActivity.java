/*
 * Lets a user create an account from an email and a password. initView binds the views and sets
 * context, and it must run before initData and initListener, which use those fields. initData
 * builds four localized agreement pieces and lays them out as wrapped rows in which two pieces
 * open the user agreement and the privacy policy. A tap on the register button runs
 * attemptRegister, which checks the fields in order and requires the agreement toggle to be on. It
 * then calls sendRegisterRequest, and on code 200 that method saves the account and token in
 * SPUtil and finishes with RESULT_OK.
 */
package com.welritec.mojie.vm.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.utils.GsUtils;
import com.welritec.mojie.utils.LoadingDialogUtils;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.utils.Utils;
import com.welritec.mojie.view.AutoFitTextView;
import com.welritec.mojie.view.LoginTextView;
import com.welritec.mojie.view.MyButton;
import com.welritec.mojie.vm.mine.PrivacyPolicyActivity;
import com.welritec.mojie.vm.mine.UserAgreementActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Assigned in initView and used for toasts, intents and the layouts created inside posted
     * runnables and network callbacks.
     */
    public Context context;

    public ImageView backButton;//返回按钮
    public AutoFitTextView titleText;//标题

    public LoginTextView emailInput;//电子邮箱
    public LoginTextView passwordInput;//密码
    public LoginTextView confirmPasswordInput;//确认密码
    public MyButton registerButton;//注册按钮

    public RelativeLayout agreeToggleLayout;//已阅读并同意
    public ImageView agreeIcon;//选择图标
    public LinearLayout agreementLayout;//协议

    /**
     * Flipped only by taps on agreeToggleLayout, and starts false, so the user must switch it on
     * before attemptRegister will send anything.
     */
    public boolean agreed = false;//是否已阅读确认该协议
    /**
     * The order matters: indices 1 and 3 are the texts the click listener compares against, and
     * addAgreementText styles items by the order they are added.
     */
    public List<String> agreementTexts = new ArrayList<>();//协议集合
    /**
     * Incremented before each item is styled, so the first item gets 0. It is not reset by
     * layoutAgreements, so parity follows the total number of items added during the activity's
     * life.
     */
    public int itemIndex = -1;

    @Override
    public int setLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void initData() {
        titleText.setText(StrUtils.getLanguage("register_now"));

        // Added in sentence order, so the user agreement lands at index 1 and the privacy policy
        // at index 3, which makes those two the odd, underlined, clickable items.
        agreementTexts.add(StrUtils.getLanguage("register_agree"));
        agreementTexts.add(StrUtils.getLanguage("user_agreement"));
        agreementTexts.add(StrUtils.getLanguage("and"));
        agreementTexts.add(StrUtils.getLanguage("privacy_policy"));
        //布局已阅读并同意
        layoutAgreements();
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        agreeToggleLayout.setOnClickListener(this);
    }

    @Override
    public void initView() {
        context = this;
        backButton = findViewById(R.id.back);
        titleText = findViewById(R.id.title);

        emailInput = findViewById(R.id.et_email);
        passwordInput = findViewById(R.id.et_password);
        confirmPasswordInput = findViewById(R.id.et_confirm_pwd);
        registerButton = findViewById(R.id.btn_register);

        agreeToggleLayout = findViewById(R.id.toggle_layout);
        agreeIcon = findViewById(R.id.iv_check);
        agreementLayout = findViewById(R.id.ll_check);
    }

    /**
     * 多少个协议，布局
     */
    public final void layoutAgreements(){
        // Clears earlier rows so a second call rebuilds the layout instead of appending to it.
        agreementLayout.removeAllViews();//移除全部子视图
        // Deferred with post so it runs after a layout pass; before that, getMeasuredWidth would
        // still be 0 and every item would wrap onto its own row.
        agreementLayout.post(new Runnable() {
            @Override
            public void run() {
                int paddingWidth;
                int maxWidth = agreementLayout.getMeasuredWidth() - agreementLayout.getPaddingRight() -
                        agreementLayout.getPaddingLeft();//最大宽度

                //初始值
                LayoutInflater myLayoutInflater = getLayoutInflater();
                Paint rectPaint = new Paint();//测量文字宽度
                // This inflated item is never added to the screen; it only supplies the padding
                // and text size that the real items created by addAgreementText will have.
                View itemView = myLayoutInflater.inflate(R.layout.inflater_agreement_item,null);
                TextView itemText = itemView.findViewById(R.id.tv_agreement);
                // Compound padding includes any drawables beside the text, so the measured need
                // covers the whole item and not only the glyphs.
                paddingWidth = itemText.getCompoundPaddingLeft() + itemText.getCompoundPaddingRight();//左右padding

                //布局线性布局参数
                final LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Every item gets a 10 px left margin, which is why 10 is taken off the remaining
                // width after each item.
                mainLayoutParams.setMargins(10, 0, 0, 0);//左边边距

                //字体大小
                rectPaint.setTextSize(itemText.getTextSize());

                //布局一个线性布局
                LinearLayout linearLayout = new LinearLayout(context);//布局
                linearLayout.setGravity(Gravity.CENTER);//居中
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));//宽高
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);//横向排列
                // The first row is attached at once; later rows are attached in the else branch
                // after their first item is added.
                agreementLayout.addView(linearLayout);//添加基本线性布局

                final LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, 0);//不设置边距
                //循环布局协议，一行显示多个
                int lastWidth = maxWidth;//剩余的可用宽度
                for (int i = 0; i < agreementTexts.size(); i++) {
                    String text = agreementTexts.get(i);

                    //布局协议对象
                    float addLayoutNeedWidth = rectPaint.measureText(text) + paddingWidth;
                    // Greedy wrap with a strict comparison. With maxWidth 600 and items needing
                    // 200, 250 and 150: 600 > 200 leaves 390, 390 > 250 leaves 130, and 130 > 150
                    // fails, so a new row starts and ends with 600 - 150 - 10 = 440 left.
                    if (lastWidth > addLayoutNeedWidth) {//某行未布满，继续往里面添加
                        // Replaces the current row's params with full-width params and no margins
                        // each time an item joins that row.
                        linearLayout.setLayoutParams(layoutParams);//设置协议对象
                        //继续往里面放
                        addAgreementText(myLayoutInflater, linearLayout, mainLayoutParams, text);
                    } else {
                        //新一行，选择另一个线性布局
                        linearLayout = new LinearLayout(context);
                        linearLayout.setGravity(Gravity.CENTER);//居中
                        linearLayout.setLayoutParams(layoutParams);
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        //添加
                        addAgreementText(myLayoutInflater, linearLayout, mainLayoutParams, text);
                        //布局
                        agreementLayout.addView(linearLayout);
                        //自动换行
                        lastWidth = maxWidth;
                    }
                    // Runs in both branches, so a new row is charged for its first item too. The
                    // +0.5f before the int cast rounds to the nearest pixel for non-negative
                    // values, and the 10 covers the item's left margin.
                    lastWidth = (int) (lastWidth - addLayoutNeedWidth + 0.5f) - 10;//剩余的可用宽度
                }
            }
        });
    }

    /**
     * 布局协议对象
     * @param myLayoutInflater
     * @param linearLayout
     * @param mainLayoutParams
     * @param text
     */
    public final void addAgreementText(LayoutInflater myLayoutInflater, ViewGroup linearLayout, ViewGroup.LayoutParams mainLayoutParams, final String text) {
        // Increments before the parity test, so the first call gives index 0.
        itemIndex++;
        View view = myLayoutInflater.inflate(R.layout.inflater_agreement_item, null);
        TextView agreement = view.findViewById(R.id.tv_agreement);

        //奇偶项使用不同颜色，奇数项加下划线
        if (itemIndex % 2 == 0){
            agreement.setTextColor(getResources().getColor(R.color.blue1));
        } else {
            agreement.setTextColor(getResources().getColor(R.color.red));
            // setFlags replaces all of the paint's flags with the underline flag alone, not adding
            // it to the existing ones.
            agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }

        agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到对应的协议
                if (text.equals(agreementTexts.get(1))){//用户协议
                    startActivity(new Intent(context, UserAgreementActivity.class));
                } else if (text.equals(agreementTexts.get(3))){//隐私协议
                    startActivity(new Intent(context, PrivacyPolicyActivity.class));
                }
            }
        });
        agreement.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no further long-click handling
                // happens on the item.
                return true;//长按屏蔽
            }
        });
        agreement.setText(text);
        // All items share the same mainLayoutParams object, so each has the same 10 px left
        // margin.
        linearLayout.addView(view, mainLayoutParams);
    }

    /**
     * 尝试注册
     */
    public final void attemptRegister(){
        // Checks stop at the first failure, each showing a toast looked up by key and marking the
        // failing field, so only one problem is reported per tap.
        String emailStr = emailInput.getContent();
        String pwdStr = passwordInput.getContent();
        String confirmPwdStr = confirmPasswordInput.getContent();

        //电子邮箱输入验证
        if (TextUtils.isEmpty(emailStr)){
            ToastUtils.showMessageByKey(context, "toast_enter_email");//请输入电子邮箱
            emailInput.setError(R.mipmap.img_error);
            return;
        }

        if (!Utils.checkEmail(emailStr)){
            ToastUtils.showMessageByKey(context,"toast_error_email");//请重新输入电子邮箱
            emailInput.setError(R.mipmap.img_error);
            return;
        }

        // The email is marked as valid once both email checks pass, even if a later password check
        // fails.
        emailInput.setSuccess(R.mipmap.img_success);
        //密码验证
        if (TextUtils.isEmpty(pwdStr)){//为空
            showRegisterError("toast_enter_password");//请输入密码
            return;
        }

        // The length is counted in UTF-16 chars: "12345" is rejected and "123456" passes.
        if (pwdStr.length() < 6){//长度小于6位
            showRegisterError("toast_password_6");//密码最少是六位
            return;
        }

        //确认密码验证
        if (TextUtils.isEmpty(confirmPwdStr)){//为空
            showRegisterError("toast_confirm_password");//请确认密码
            return;
        }

        if (!pwdStr.equals(confirmPwdStr)){//两次密码不相等
            showRegisterError("toast_password_not_equal");//两次密码不相等
            return;
        }

        // Both password fields turn to success only after all four password checks pass.
        passwordInput.setSuccess(R.mipmap.img_success_repulse);//设置成功
        confirmPasswordInput.setSuccess(R.mipmap.img_success_repulse);

        //验证阅读协议一致，才能继续
        if(!agreed){
            ToastUtils.showMessageByKey(context,"read_first");//请先阅读并同意协议
            return;
        }

        sendRegisterRequest(emailStr, pwdStr);
    }

    /**
     * 展示错误提示
     * @param key
     */
    public final void showRegisterError(String key) {
        // Marks both password fields as errors whatever the failing check, because the password
        // and confirm checks share this helper.
        ToastUtils.showMessageByKey(context, key);
        passwordInput.setError(R.mipmap.img_error_repulse);
        confirmPasswordInput.setError(R.mipmap.img_error_repulse);
    }

    /**
     * Kept in a field so the network callbacks can dismiss it; sendRegisterRequest creates a new
     * dialog on every call.
     */
    public LoadingDialogUtils loadingDialog = null;
    /**
     * 发送注册请求
     * @param emailStr
     * @param pwdStr
     */
    public final void sendRegisterRequest(String emailStr, String pwdStr) {
        //1.显示加载框
        loadingDialog = new LoadingDialogUtils(this, R.style.MyDialogStyle);
        // The dialog is dismissed in both onAfterFailure and onResult, so each finished request
        // closes it.
        loadingDialog.show();

        //2.设置参数
        HashMap<String,Object> paramsMap = new HashMap<>();
        paramsMap.put("email", emailStr);
        paramsMap.put("password", pwdStr);

        //3.网络请求
        RetrofitRequest.sendPostXcxAsynRequest("xcx/login/register", paramsMap,
                BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
            // Nothing is done before the result; the loading dialog is already showing.
            @Override
            public void onBeforeResult() {

            }

            @Override
            public void onAfterFailure() {
                // Guards the dismiss in case the field is null when the callback runs.
                if (loadingDialog != null){
                    loadingDialog.dismiss();
                }
                ToastUtils.showMessageByKey(context, "net_server_connected_error");//服务器连接错误
            }

            @Override
            public void onResult(BaseResult result) {
                if (loadingDialog != null){
                    loadingDialog.dismiss();
                }

                // Code 200 is success; any other code is turned into a localized message by
                // StrUtils.getRequestLanguage.
                if (result.getCode() == 200){//注册成功
                    //GS计数
                    GsUtils.onEvent("REGISTER_SUCCESS");

                    ToastUtils.showMessageByKey(context, "register_success");//注册成功
                    SPUtil.put("APP_ACCOUNT", emailStr);//电子邮箱
                    // Only the account and token are kept; the password entry is set to null.
                    SPUtil.put("APP_PASSWORD", null);//密码不保存
                    // The token comes from the token member of the response data and is what later
                    // requests send under APP_TOKEN.
                    SPUtil.put("APP_TOKEN",result.getData().get("token").getAsString());//token

                    // Tells the activity that started this one for a result that an account now
                    // exists and a token is stored.
                    setResult(RESULT_OK);//结果OK，发送一个信号回去
                    finish();//关闭
                } else {
                    ToastUtils.showTipMsg(context,StrUtils.getRequestLanguage(result.getCode()));//输出提示
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back://返回
                finish();
                break;
            case R.id.toggle_layout://同意/不同意协议
                // Each tap inverts the flag and swaps the icon to match, so the icon always shows
                // the current value.
                agreed = !agreed;
                if (agreed){//已阅读并同意
                    agreeIcon.setBackgroundResource(R.mipmap.toggle_status_03);
                } else {//不同意
                    agreeIcon.setBackgroundResource(R.mipmap.toggle_status_04);
                }
                break;
            case R.id.btn_register:
                // The click is dropped whenever Utils.fastClick returns true; attemptRegister runs
                // only when it returns false.
                if (Utils.fastClick(this, R.id.btn_register)){
                    return;
                }
                attemptRegister();//尝试注册
                break;
        }
    }

}
