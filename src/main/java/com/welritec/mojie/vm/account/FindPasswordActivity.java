/*
 * Lets a user reset a forgotten password by email, in two steps. Tapping the send-code view checks
 * the email and posts it to the send-code endpoint, while a one-second Timer counts down on that
 * view. The reset button checks all four fields and then posts the email, code and new password.
 * The timer thread only decrements countdown and posts each value to handler, which updates the
 * view on the main thread. resetCountdownButton is the one place that restores the view and
 * cancels the timer; it runs when the count reaches zero, when the send-code request fails, or
 * when the server returns a code other than 200.
 */
package com.welritec.mojie.vm.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.utils.LoadingDialogUtils;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.utils.Utils;
import com.welritec.mojie.view.AutoFitTextView;
import com.welritec.mojie.view.LoginTextView;
import com.welritec.mojie.view.MyButton;
import com.welritec.mojie.view.MyTextView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity for resetting password by email.
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this in initView; the anonymous request callbacks use it for their toasts because
     * there `this` is the callback object.
     */
    public Context context;

    public ImageView backButton;
    public AutoFitTextView titleText;
    public MyTextView sendCodeView;
    public MyButton resetButton;
    public LoginTextView emailInput;
    public LoginTextView codeInput;
    public LoginTextView passwordInput;
    public LoginTextView confirmPasswordInput;

    /**
     * Seconds left on the send-code view. It is set back to 60 at the start of each request and
     * post-decremented on the Timer thread, not on the main thread.
     */
    public int countdown = 60;
    /**
     * Non-null only while a countdown runs; resetCountdownButton cancels it and sets it to null so
     * that a second reset does nothing.
     */
    public Timer timer = null;
    public LoadingDialogUtils loadingDialog = null;
    /**
     * msg.what carries the countdown value sent from the Timer thread. Zero ends the countdown,
     * and any other value is shown as a label, so 42 displays as "42 s".
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                resetCountdownButton();
            } else {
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
        backButton = findViewById(R.id.up_back);
        titleText = findViewById(R.id.up_title);
        sendCodeView = findViewById(R.id.tv_find_password_verify_code);
        resetButton = findViewById(R.id.btn_find_password_reset);
        emailInput = findViewById(R.id.tv_find_password_email);
        codeInput = findViewById(R.id.tv_find_password_code);
        passwordInput = findViewById(R.id.tv_find_password_password);
        confirmPasswordInput = findViewById(R.id.tv_find_password_password_again);
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleText.setText(StrUtils.getLanguage("find_password"));
    }

    /**
     * Checks for an empty field before checking the format, so an empty email gets the "enter
     * email" toast rather than the "bad email" toast; either failure marks the field and sends
     * nothing.
     */
    public final void sendEmailCode() {
        String email = emailInput.getContent();
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showMessageByKey(context, "toast_enter_email");
            emailInput.setError(R.mipmap.icon_register_error_toast);
            return;
        }
        if (!Utils.checkEmail(email)) {
            ToastUtils.showMessageByKey(context, "toast_error_email");
            emailInput.setError(R.mipmap.icon_register_error_toast);
            return;
        }
        // The success icon is shown before the request, so it means only that the format passed,
        // not that the server accepted the email.
        emailInput.setSuccess(R.mipmap.icon_register_success_toast);
        requestEmailCode(email);
    }

    /**
     * The checks run in a fixed order and stop at the first failure, so the user sees one problem
     * at a time. Only email problems mark the email field; an empty code only shows a toast; every
     * password problem marks both password fields through showResetError.
     */
    public final void attemptReset() {
        String email = emailInput.getContent();
        String verifyCode = codeInput.getContent();
        String password = passwordInput.getContent();
        String confirmPassword = confirmPasswordInput.getContent();
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showMessageByKey(context, "toast_enter_email");
            emailInput.setError(R.mipmap.icon_register_error_toast);
            return;
        }
        if (!Utils.checkEmail(email)) {
            ToastUtils.showMessageByKey(context, "toast_error_email");
            emailInput.setError(R.mipmap.icon_register_error_toast);
            return;
        }
        emailInput.setSuccess(R.mipmap.icon_register_success_toast);
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showMessageByKey(context, "toast_enter_code");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showResetError("toast_enter_password");
            return;
        }
        // Length is the only strength rule here; for example "abc12" has 5 characters, fails with
        // toast_password_6 and is never sent.
        if (password.length() < 6) {
            showResetError("toast_password_6");
            return;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            showResetError("toast_confirm_password");
            return;
        }
        if (!password.equals(confirmPassword)) {
            showResetError("toast_password_not_equal");
            return;
        }
        requestResetPassword(email, verifyCode, password);
    }

    /**
     * Marks both password fields, because a mismatch or a missing confirmation cannot be pinned to
     * one field.
     */
    public final void showResetError(String messageKey) {
        passwordInput.setError(R.mipmap.icon_register_fail_toast);
        confirmPasswordInput.setError(R.mipmap.icon_register_fail_toast);
        ToastUtils.showMessageByKey(context, messageKey);
    }

    /**
     * The view is disabled before the timer starts, so it cannot be tapped again while a countdown
     * or request is in progress; resetCountdownButton re-enables it.
     */
    public final void requestEmailCode(String email) {
        countdown = 60;
        sendCodeView.setEnabled(false);
        sendCodeView.setBackgroundResource(R.drawable.acticletextview_bg);
        sendCodeView.setTextColor(getResources().getColor(R.color.text_color_black));
        timer = new Timer();
        // The first run is immediate, with delay 0 and a 1000 ms period. The tick at n seconds
        // sends 60 minus n, so the label reads "60 s", then "59 s", and the tick at 60 s sends 0,
        // which resets the view.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.sendEmptyMessage(countdown--);
            }
        }, 0, 1000);

        // A new dialog object replaces the field on each request; the callbacks dismiss whichever
        // one the field holds when they run.
        loadingDialog = new LoadingDialogUtils(this, R.style.loading_dialog);
        loadingDialog.show();

        HashMap<String, Object> params = new HashMap<>();
        params.put("email", email);
        RetrofitRequest.sendPostXcxAsynRequest("xcx/user/send_email_code", params, BaseResult.class,
                new RetrofitRequest.ResultHandler<BaseResult>(this) {

                    @Override
                    public void onBeforeResult() {

                    }

                    @Override
                    public void onResult(BaseResult result) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // On 200 the countdown keeps running until zero. Any other code stops it
                        // right away, so the user can ask again without waiting.
                        if (result.getCode() == 200) {
                            ToastUtils.showMessageByKey(context, "send_code_success");
                        } else {
                            resetCountdownButton();
                            ToastUtils.showTipMsg(context, StrUtils.getRequestLanguage(result.getCode()));
                        }
                    }

                    @Override
                    public void onAfterFailure() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // A transport failure also frees the view immediately, the same as a
                        // rejected request.
                        resetCountdownButton();
                        ToastUtils.showMessageByKey(context, "net_server_connected_error");
                    }
                });
    }

    /**
     * Resets the label, the enabled state, the background and the text color together. The null
     * check on timer makes repeated calls harmless, for example a failure reset followed by a late
     * zero tick.
     */
    public final void resetCountdownButton() {
        sendCodeView.setText(StrUtils.getLanguage("send_code"));
        sendCodeView.setEnabled(true);
        sendCodeView.setBackgroundResource(R.drawable.actbutton_bg);
        sendCodeView.setTextColor(getResources().getColor(R.color.text_color_white));
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Uses no countdown. The only UI state it changes is the loading dialog, which both callbacks
     * dismiss.
     */
    public final void requestResetPassword(String email, String verifyCode, String password) {
        loadingDialog = new LoadingDialogUtils(this, R.style.loading_dialog);
        loadingDialog.show();

        HashMap<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("code", verifyCode);
        params.put("password", password);
        RetrofitRequest.sendPostXcxAsynRequest("xcx/user/reset_password", params, BaseResult.class,
                new RetrofitRequest.ResultHandler<BaseResult>(this) {

                    @Override
                    public void onBeforeResult() {

                    }

                    @Override
                    public void onResult(BaseResult result) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if (result.getCode() == 200) {
                            ToastUtils.showMessageByKey(context, "reset_password_success");
                            // Closing the activity after a successful reset returns the user to
                            // the screen that opened it.
                            finish();
                        } else {
                            ToastUtils.showTipMsg(context, StrUtils.getRequestLanguage(result.getCode()));
                        }
                    }

                    @Override
                    public void onAfterFailure() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        ToastUtils.showMessageByKey(context, "net_server_connected_error");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; only the three views registered in initListener reach this
        // method.
        switch (v.getId()) {
            case R.id.btn_find_password_reset:// Reset button
                attemptReset();
                break;
            case R.id.up_back:// Back button
                finish();
                break;
            case R.id.tv_find_password_verify_code:// Email verification code
                sendEmailCode();
                break;
            default:
                break;
        }
    }

    /**
     * Cancelling stops any further ticks from posting countdown messages to handler once the
     * activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }
}
