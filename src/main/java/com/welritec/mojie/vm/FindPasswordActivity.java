/*
 * Lets a user reset a forgotten password with a code sent by email, in two network steps started
 * by the click listener. The send-code button checks the email, disables itself and starts a
 * one-second Timer whose ticks post the remaining seconds to the handler, while a POST asks the
 * server to send the code. A failed or rejected send restores the button at once; a successful one
 * leaves it locked until the count reaches zero. The reset button checks all four inputs in order
 * and posts email, code and new password, closing the screen on a 200 reply. Every label and toast
 * is looked up through StrUtils.getLanguage keys.
 */
package com.welritec.mojie.vm;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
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
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.utils.Utils;
import com.welritec.mojie.view.AutoFitTextView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private ImageView backButton;
    private AutoFitTextView titleView, sendCodeView;
    private Button resetButton;
    private EditText emailInput, codeInput, passwordInput, confirmPasswordInput;
    private TextView findPasswordTitle, accountTitle, emailNotice, codeNotice,
            newPasswordTitle, passwordNotice, confirmPasswordTitle, confirmPasswordNotice;
    /**
     * Seconds left before another code may be requested; set to 60 on each send and decremented on
     * the Timer thread once per tick.
     */
    private int countdown = 60;
    /**
     * Drives the countdown; non-null only while a countdown runs, since resetCodeCountdown cancels
     * and clears it.
     */
    private Timer timer = null;
    /**
     * Progress dialog for the request in flight; each request replaces it with a new one, and that
     * request's callbacks dismiss it.
     */
    private LoadingDialogUtils loadingDialog = null;

    // Shows the remaining seconds; a count of 0 restores the send button.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                resetCodeCountdown();
            } else {
                // Any other value is the seconds left; for example, a tick posting 42 shows "42 s"
                // on the disabled button.
                sendCodeView.setText(msg.what + " s");
            }
        }
    };

    @Override
    public int setLayoutId() {
        return R.layout.activity_find_password;
    }

    @Override
    public void initView() {
        context = this;
        backButton = findViewById(R.id.iv_title_back);
        titleView = findViewById(R.id.tv_title_name);
        sendCodeView = findViewById(R.id.btn_send_code);
        resetButton = findViewById(R.id.btn_reset_password);
        emailInput = findViewById(R.id.et_email);
        codeInput = findViewById(R.id.et_code);
        passwordInput = findViewById(R.id.et_password);
        confirmPasswordInput = findViewById(R.id.et_confirm_password);
        findPasswordTitle = findViewById(R.id.tv_find_password_title);
        accountTitle = findViewById(R.id.tv_account_title);
        emailNotice = findViewById(R.id.tv_email_notice);
        codeNotice = findViewById(R.id.tv_code_notice);
        newPasswordTitle = findViewById(R.id.tv_new_password_title);
        passwordNotice = findViewById(R.id.tv_password_notice);
        confirmPasswordTitle = findViewById(R.id.tv_confirm_password_title);
        confirmPasswordNotice = findViewById(R.id.tv_confirm_password_notice);
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Every visible string is looked up by key, so the screen follows the chosen app language;
        // both password fields share the same six-character notice.
        titleView.setText(StrUtils.getLanguage("find_password"));
        findPasswordTitle.setText(StrUtils.getLanguage("find_password"));
        accountTitle.setText(StrUtils.getLanguage("account"));
        emailNotice.setText(StrUtils.getLanguage("notice_only_support_email"));
        codeNotice.setText(StrUtils.getLanguage("notice_six_code"));
        newPasswordTitle.setText(StrUtils.getLanguage("set_new_password_title"));
        passwordNotice.setText(StrUtils.getLanguage("notice_password_6"));
        confirmPasswordTitle.setText(StrUtils.getLanguage("confirm_password_title"));
        confirmPasswordNotice.setText(StrUtils.getLanguage("notice_password_6"));

        emailInput.setHint(StrUtils.getLanguage("please_enter_email"));
        codeInput.setHint(StrUtils.getLanguage("email_code"));
        passwordInput.setHint(StrUtils.getLanguage("please_enter_new_password"));
        confirmPasswordInput.setHint(StrUtils.getLanguage("confirm_password"));
        sendCodeView.setText(StrUtils.getLanguage("send_code"));
        resetButton.setText(StrUtils.getLanguage("reset_password"));
    }

    @Override
    public void onClick(View v) {
        // Only the three views registered in initListener reach this dispatch.
        switch (v.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
            case R.id.btn_send_code:
                onSendCodeClicked();
                break;
            case R.id.btn_reset_password:
                onResetPasswordClicked();
                break;
        }
    }

    private void onSendCodeClicked() {
        String email = emailInput.getText().toString();

        // An empty email is reported before the format check, so each case gets its own toast, and
        // either failure returns before any timer or request starts.
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showTipMsg(context, StrUtils.getLanguage("toast_enter_email"));
            return;
        } else if (!Utils.checkEmail(email)) {
            ToastUtils.showTipMsg(context, StrUtils.getLanguage("toast_error_email"));
            return;
        }

        sendEmailCode(email);
    }

    private void sendEmailCode(String email) {
        // Restarting from 60 on every send keeps a resend after a failure from resuming an old
        // count.
        countdown = 60;
        // The button is disabled before the request goes out, so it cannot be tapped again while a
        // code is being sent.
        sendCodeView.setEnabled(false);
        sendCodeView.setBackgroundResource(R.drawable.btn_square_disabled_bg);
        sendCodeView.setTextColor(getResources().getColor(R.color.black_overlay));

        timer = new Timer();
        // The first tick fires at once with 60, then one per second: 60, 59, … down to 0, which
        // the handler treats as the end. The post-decrement sends the value before it drops. Ticks
        // go through the handler because the Timer runs on its own thread and views may only be
        // touched on the main thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(countdown--);
            }
        }, 0, 1000);

        loadingDialog = new LoadingDialogUtils(this, R.style.CustomDialog);
        loadingDialog.show();

        HashMap<String, Object> params = new HashMap<>();
        params.put("email", email);

        RetrofitRequest.sendPostXcxAsynRequest("xcx/user/send_email_code", params,
                BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {

                    @Override
                    public void onBeforeResult() {

                    }

                    @Override
                    public void onAfterFailure() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        // A failed send unlocks the button at once rather than making the user
                        // wait out the countdown.
                        resetCodeCountdown();

                        ToastUtils.showTipMsg(context, StrUtils.getLanguage("net_server_connected_error"));
                    }

                    @Override
                    public void onResult(BaseResult result) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        // On 200 the countdown keeps running, so the button stays locked until it
                        // reaches 0. Any other code unlocks it and shows the message that
                        // StrUtils.getRequestLanguage maps that code to.
                        if (result.getCode() == 200) {
                            ToastUtils.showTipMsg(context, StrUtils.getLanguage("send_code_success"));
                        } else {
                            resetCodeCountdown();
                            ToastUtils.showTipMsg(context, StrUtils.getRequestLanguage(result.getCode()));
                        }
                    }
                });
    }

    /**
     * Called only after onResetPasswordClicked has accepted all four inputs.
     */
    private void resetPassword(String email, String code, String password) {
        loadingDialog = new LoadingDialogUtils(this, R.style.CustomDialog);
        loadingDialog.show();

        HashMap<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("code", code);
        params.put("password", password);

        RetrofitRequest.sendPostXcxAsynRequest("xcx/user/reset_password", params,
                BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {

                    @Override
                    public void onBeforeResult() {

                    }

                    @Override
                    public void onAfterFailure() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        ToastUtils.showTipMsg(context, StrUtils.getLanguage("net_server_connected_error"));
                    }

                    @Override
                    public void onResult(BaseResult result) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        // Success closes the screen; any other code keeps it open with the entered
                        // values so the user can correct them.
                        if (result.getCode() == 200) {
                            ToastUtils.showTipMsg(context, StrUtils.getLanguage("reset_password_success"));
                            finish();
                        } else {
                            ToastUtils.showTipMsg(context, StrUtils.getRequestLanguage(result.getCode()));
                        }
                    }
                });
    }

    private void onResetPasswordClicked() {
        String email = emailInput.getText().toString();
        String code = codeInput.getText().toString();
        String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        // Checks run in field order and stop at the first failure, so one toast appears per tap.
        // For example, a valid email and code with password "abc12" fails the length check (5 < 6)
        // before the confirmation is looked at.
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showTipMsg(context, StrUtils.getLanguage("toast_enter_email"));
            return;
        } else if (!Utils.checkEmail(email)) {
            ToastUtils.showTipMsg(context, StrUtils.getLanguage("toast_error_email"));
            return;
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.showTipMsg(context, StrUtils.getLanguage("toast_enter_code"));
            return;
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showTipMsg(context, StrUtils.getLanguage("toast_enter_password"));
            return;
        } else if (password.length() < 6) {
            ToastUtils.showTipMsg(context, StrUtils.getLanguage("toast_password_6"));
            return;
        } else if (TextUtils.isEmpty(confirmPassword)) {
            ToastUtils.showTipMsg(context, StrUtils.getLanguage("toast_confirm_password"));
            return;
        } else if (!password.equals(confirmPassword)) {
            ToastUtils.showTipMsg(context, StrUtils.getLanguage("toast_password_not_equal"));
            return;
        }

        resetPassword(email, code, password);
    }

    /**
     * Gives the send button back its enabled text and look and stops the timer. Called from the
     * handler at 0 and from both failure paths of the send request; the null check lets it run
     * when no timer exists.
     */
    private void resetCodeCountdown() {
        sendCodeView.setText(StrUtils.getLanguage("send_code"));
        sendCodeView.setEnabled(true);
        sendCodeView.setBackgroundResource(R.drawable.btn_bg);
        sendCodeView.setTextColor(getResources().getColor(R.color.white));

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so it does not keep posting ticks to the handler after the activity is
        // gone.
        if (timer != null) {
            timer.cancel();
        }
    }
}
