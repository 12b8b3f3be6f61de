/*
 * Changes the password for the stored token. validateAndSubmit checks the three fields in order
 * and stops at the first problem, and only a fully valid form reaches changePassword.
 * changePassword posts the old and new password with APP_TOKEN to xcx/user/change_password behind
 * a loading dialog. Field icons switch between the error and success images as checks fail or
 * pass. On a 200 reply the stored APP_PASSWORD is cleared and the screen closes; other codes and
 * network failures only show a toast.
 */
package com.welritec.mojie.vm.mine;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.utils.LoadingDialogUtils;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.view.AutoFitTextView;
import com.welritec.mojie.view.LoginTextView;
import com.welritec.mojie.view.MyButton;

import java.util.HashMap;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    public ImageView backButton;
    public AutoFitTextView titleView;
    public LoginTextView oldPasswordInput;
    public LoginTextView newPasswordInput;
    public LoginTextView confirmPasswordInput;
    public MyButton submitButton;
    public Context context;

    public LoadingDialogUtils loadingDialog = null;

    @Override
    public int setLayoutId() {
        return R.layout.activity_change_password;
    }

    @Override
    public void initData() {
        titleView.setText(StrUtils.getLanguage("change_password"));
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void initView() {
        context = this;
        backButton = findViewById(R.id.back_button);
        titleView = findViewById(R.id.title_view);
        oldPasswordInput = findViewById(R.id.old_password_input);
        newPasswordInput = findViewById(R.id.new_password_input);
        confirmPasswordInput = findViewById(R.id.confirm_password_input);
        submitButton = findViewById(R.id.submit_button);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.submit_button:
                validateAndSubmit();
                break;
        }
    }

    public final void validateAndSubmit() {
        // The checks run in a fixed order: old password present, new password present, new
        // password at least 6 characters, confirmation present, confirmation equal to the new
        // password; the first failure returns.
        String oldPassword = oldPasswordInput.getContent();
        String newPassword = newPasswordInput.getContent();
        String confirmPassword = confirmPasswordInput.getContent();
        if (TextUtils.isEmpty(oldPassword)) {
            ToastUtils.showMessageByKey(context, "please_enter_origin_password");
            oldPasswordInput.setError(R.mipmap.input_empty_prompt);
            return;
        }
        // The old field is marked as passing before the new-password checks run, so a later
        // failure leaves it showing the success icon.
        oldPasswordInput.setSuccess(R.mipmap.password_edit);
        if (TextUtils.isEmpty(newPassword)) {
            showInputError("toast_please_enter_new_password");
            return;
        }
        // Length counts chars: "abc12" (5) is rejected and "abc123" (6) passes; there is no upper
        // limit here.
        if (newPassword.length() < 6) {
            showInputError("toast_password_6");
            return;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            showInputError("toast_confirm_password");
            return;
        }
        // The comparison is exact and case-sensitive, so "Abc123" against "abc123" fails here.
        if (!newPassword.equals(confirmPassword)) {
            showInputError("toast_password_not_equal");
            return;
        }
        newPasswordInput.setSuccess(R.mipmap.password_edit);
        confirmPasswordInput.setSuccess(R.mipmap.password_edit);
        changePassword(oldPassword, newPassword);
    }

    /**
     * Every new-password problem marks both the new and the confirm fields as errors, even when
     * only one of them is at fault.
     */
    public final void showInputError(String key) {
        ToastUtils.showMessageByKey(context, key);
        newPasswordInput.setError(R.mipmap.input_empty_prompt);
        confirmPasswordInput.setError(R.mipmap.input_empty_prompt);
    }

    public final void changePassword(String oldPassword, String newPassword) {
        // A new loading dialog is created for each submit and kept in loadingDialog, so both
        // callbacks can dismiss it.
        loadingDialog = new LoadingDialogUtils(this, R.style.LoadingDialog);
        loadingDialog.show();
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("old_password", oldPassword);
        paramsMap.put("new_password", newPassword);
        paramsMap.put("token", SPUtil.get("APP_TOKEN", ""));
        RetrofitRequest.sendPostXcxAsynRequest("xcx/user/change_password", paramsMap, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
            @Override
            public void onBeforeResult() {

            }

            @Override
            public void onResult(BaseResult object) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // A non-200 code is turned into a message by StrUtils.getRequestLanguage; the
                // dialog is already dismissed and the screen stays open for another try.
                if (object.getCode() == 200) {
                    ToastUtils.showMessageByKey(context,"change_password_success");
                    SPUtil.put("APP_PASSWORD",null);//密码不保存
                    finish();
                }else
                    ToastUtils.showTipMsg(context,StrUtils.getRequestLanguage(object.getCode()));
            }

            // On a failed request the dialog is dismissed and a generic connection error is shown;
            // the form keeps its input.
            @Override
            public void onAfterFailure() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showMessageByKey(context,"net_server_connected_error");
            }
        });
    }
}
