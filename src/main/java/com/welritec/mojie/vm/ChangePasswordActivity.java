/*
 * Password change form that checks three inputs on the device, then posts the old and new password
 * with the stored token and acts on the server's code. initData fills labels and hints from
 * StrUtils. A loading dialog is shown for the request and dismissed by both the result callback
 * and the failure callback. On code 200 the saved password is cleared and the screen closes; any
 * other code shows a message mapped from that code.
 */
package com.welritec.mojie.vm;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.utils.LoadingDialogUtils;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.view.AutoFitTextView;

import java.util.HashMap;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    public ImageView backButton;
    public EditText originPasswordInput, newPasswordInput, confirmPasswordInput;
    public Button saveButton;
    public AutoFitTextView titleName;
    public Context context;
    public TextView changePasswordTitle, currentPasswordLabel, newPasswordLabel, passwordNoticeText,
            confirmPasswordLabel, confirmPasswordNotice;
    /**
     * Null until the first submit; every request replaces it with a new dialog, so the callbacks
     * dismiss whichever one was shown last.
     */
    public LoadingDialogUtils loadingDialog = null;

    @Override
    public int setLayoutId() {
        return R.layout.activity_change_password;
    }

    @Override
    public void initData() {
        titleName.setText(StrUtils.getLanguage("change_password"));
        changePasswordTitle.setText(StrUtils.getLanguage("change_password"));
        currentPasswordLabel.setText(StrUtils.getLanguage("current_password"));
        originPasswordInput.setHint(StrUtils.getLanguage("please_input_login_password"));
        newPasswordLabel.setText(StrUtils.getLanguage("new_password"));
        newPasswordInput.setHint(StrUtils.getLanguage("please_enter_new_password"));
        passwordNoticeText.setText(StrUtils.getLanguage("notice_password_6"));
        confirmPasswordLabel.setText(StrUtils.getLanguage("confirm_password_title"));
        confirmPasswordInput.setHint(StrUtils.getLanguage("confirm_password"));
        confirmPasswordNotice.setText(StrUtils.getLanguage("notice_password_6"));
        saveButton.setText(StrUtils.getLanguage("save"));
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void initView() {
        context = this;
        backButton = findViewById(R.id.iv_title_back);
        titleName = findViewById(R.id.tv_title_name);
        originPasswordInput = findViewById(R.id.et_enter_origin_password);
        newPasswordInput = findViewById(R.id.et_new_password);
        confirmPasswordInput = findViewById(R.id.et_confirm_new_password);
        saveButton = findViewById(R.id.btn_change_password);
        changePasswordTitle = findViewById(R.id.tv_change_password);
        currentPasswordLabel = findViewById(R.id.tv_current_password_title);
        newPasswordLabel = findViewById(R.id.tv_new_password_title);
        passwordNoticeText = findViewById(R.id.tv_password_notice);
        confirmPasswordLabel = findViewById(R.id.tv_confirm_password_title);
        confirmPasswordNotice = findViewById(R.id.tv_confirm_password_notice);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_change_password:
                submitPasswordChange();
                break;
            case R.id.iv_title_back:
                finish();
                break;
        }
    }

    /**
     * The checks run in order and the first failure shows its toast and stops. Example: origin
     * "a", new "abc12" fails the length check because 5 is less than 6. New "abc123" with confirm
     * "abc124" reaches the final inequality toast.
     */
    public final void submitPasswordChange() {
        String originPassword = originPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        if (TextUtils.isEmpty(originPassword)) {
            ToastUtils.showTipMsg(context, StrUtils.getLanguage("please_enter_origin_password"));
        } else if (TextUtils.isEmpty(newPassword)) {
            ToastUtils.showTipMsg(context, StrUtils.getLanguage("toast_please_enter_new_password"));
        } else if (newPassword.length() < 6) {
            ToastUtils.showTipMsg(context, StrUtils.getLanguage("toast_password_6"));
        } else if (TextUtils.isEmpty(confirmPassword)) {
            ToastUtils.showTipMsg(context, StrUtils.getLanguage("toast_confirm_password"));
        } else if (!(newPassword.equals(confirmPassword))) {
            ToastUtils.showTipMsg(context, StrUtils.getLanguage("toast_password_not_equal"));
        } else {
            requestPasswordChange(originPassword, newPassword);
        }
    }

    public final void requestPasswordChange(String originPassword, final String newPassword) {
        // The dialog is created and shown before the request is sent, so it covers the whole wait.
        loadingDialog = new LoadingDialogUtils(this, R.style.CustomDialog);
        loadingDialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("old_password", originPassword);
        params.put("new_password", newPassword);
        // The token comes from SPUtil under "APP_TOKEN" and falls back to an empty string when
        // nothing is stored.
        params.put("token", SPUtil.get("APP_TOKEN", ""));
        RetrofitRequest.sendPostXcxAsynRequest("xcx/user/change_password", params, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
            @Override
            public void onResult(BaseResult result) {
                // The null check guards the dismiss even though a dialog is always created before
                // the request is sent.
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                // 200 is the only code treated as success; every other code is turned into a
                // message through StrUtils.getRequestLanguage.
                if (result.getCode() == 200) {
                    ToastUtils.showTipMsg(context, StrUtils.getLanguage("change_password_success"));
                    // After a successful change the stored value would no longer match the server,
                    // so it is cleared before the screen closes.
                    SPUtil.put("APP_PASSWORD", null);//密码不保存
                    finish();
                } else {
                    ToastUtils.showTipMsg(context, StrUtils.getRequestLanguage(result.getCode()));
                }
            }

            @Override
            public void onBeforeResult() {
            }

            @Override
            public void onAfterFailure() {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                ToastUtils.showTipMsg(context, StrUtils.getLanguage("net_server_connected_error"));
            }
        });
    }

}
