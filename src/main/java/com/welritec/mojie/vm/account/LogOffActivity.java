/*
 * Screen that resets an account password by email: the user asks for a code sent to an address,
 * then submits that code with a new password. Both actions check the input fields first, show a
 * loading dialog and post to a server endpoint through RetrofitRequest. Asking for a code also
 * disables the send button and starts a one-second Timer whose ticks go through handler, so the
 * label counts down on the main thread until the button is reset. The views and hostContext are
 * assigned in initView and must be set before any other method runs.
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

public class LogOffActivity extends BaseActivity implements View.OnClickListener {

    public Context hostContext;
    public ImageView backButton;
    public AutoFitTextView titleView;
    public MyTextView sendCodeView;
    public MyButton submitButton;

    public LoginTextView emailInput;
    public LoginTextView codeInput;
    public LoginTextView passwordInput;
    public LoginTextView confirmPasswordInput;

    /**
     * Seconds left on the send-code countdown; set back to 60 on each code request and decremented
     * by the timer task.
     */
    public int countdown = 60;
    public Timer timer = null;
    public LoadingDialogUtils loadingDialog = null;

    /**
     * The timer thread only posts the countdown value as msg.what, and this handler does the view
     * updates on the thread whose Looper created it. A value of 0 ends the countdown.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0) {
                resetSendCodeButton();
            } else {
                sendCodeView.setText(msg.what + " s");
            }
        }
    };

    /**
     * Checks that the email is non-empty and then that it is well formed. The first failure marks
     * the field with an error icon and stops, so only a valid address reaches sendEmailCode.
     */
    public final void requestEmailCode() {
        String email = emailInput.getContent();
        if(TextUtils.isEmpty(email)) {
            ToastUtils.showMessageByKey(hostContext, "toast_enter_email");
            emailInput.setError(R.mipmap.input_error);
            return;
        }
        if(!Utils.checkEmail(email)) {
            ToastUtils.showMessageByKey(hostContext, "toast_error_email");
            emailInput.setError(R.mipmap.input_error);
            return;
        }
        emailInput.setSuccess(R.mipmap.input_success);
        sendEmailCode(email);
    }

    /**
     * Checks in a fixed order and stops at the first failure: email present and valid, code
     * present, password present and at least 6 characters, confirmation present and equal. For
     * example, the password "abc12" has length 5, so it shows toast_password_6 and nothing is
     * sent.
     */
    public final void submitResetPassword() {
        String email = emailInput.getContent();
        String code = codeInput.getContent();
        String password = passwordInput.getContent();
        String confirm = confirmPasswordInput.getContent();

        if(TextUtils.isEmpty(email)) {
            ToastUtils.showMessageByKey(hostContext, "toast_enter_email");
            emailInput.setError(R.mipmap.input_error);
            return;
        }
        if(!Utils.checkEmail(email)) {
            ToastUtils.showMessageByKey(hostContext, "toast_error_email");
            emailInput.setError(R.mipmap.input_error);
            return;
        }
        emailInput.setSuccess(R.mipmap.input_success);

        // An empty code only shows a toast; no field gets an error icon.
        if(TextUtils.isEmpty(code)) {
            ToastUtils.showMessageByKey(hostContext, "toast_enter_code");
            return;
        }

        if(TextUtils.isEmpty(password)) {
            showFieldError("toast_enter_password");
            return;
        }
        if(password.length() < 6) {
            showFieldError("toast_password_6");
            return;
        }
        if(TextUtils.isEmpty(confirm)) {
            showFieldError("toast_confirm_password");
            return;
        }
        if(!password.equals(confirm)) {
            showFieldError("toast_password_not_equal");
            return;
        }

        resetPassword(email, code, password);
    }

    /**
     * Every password-related failure marks both password fields, not only the one at fault.
     */
    public final void showFieldError(String errorKey) {
        passwordInput.setError(R.mipmap.password_error);
        confirmPasswordInput.setError(R.mipmap.password_error);
        ToastUtils.showMessageByKey(hostContext, errorKey);
    }

    public final void sendEmailCode(String email) {
        // 发送验证码
        countdown = 60;

        sendCodeView.setEnabled(false);
        sendCodeView.setBackgroundResource(R.drawable.send_code_disabled_bg);
        sendCodeView.setTextColor(getResources().getColor(R.color.send_code_disabled));

        // The task runs at once and then every 1000 ms. Each run posts 60, 59, ... and decrements
        // after the post. The post of 0 comes about 60 seconds in and makes the handler reset the
        // button and cancel this timer.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(countdown--);
            }
        };
        timer.schedule(task, 0, 1000);

        // The countdown starts before the request is sent, so the failure paths below must undo it
        // with resetSendCodeButton.
        loadingDialog = new LoadingDialogUtils(this, R.style.loading_dialog_theme);
        loadingDialog.show();

        HashMap<String, Object> map = new HashMap<>();
        map.put("email", email);
        RetrofitRequest.sendPostXcxAsynRequest("xcx/user/send_email_code", map,
                BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
                    @Override
                    public void onBeforeResult() {

                    }

                    @Override
                    public void onAfterFailure() {
                        if(loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // A network failure re-enables the button at once instead of waiting for
                        // the countdown.
                        resetSendCodeButton();
                        ToastUtils.showMessageByKey(hostContext, "net_server_connected_error");
                    }

                    @Override
                    public void onResult(BaseResult result) {
                        if(loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // On success the countdown keeps running; any other code stops it and
                        // shows the message mapped from that code.
                        if(result.getCode() == 200) {
                            ToastUtils.showMessageByKey(hostContext, "send_code_success");
                        } else {
                            resetSendCodeButton();
                            ToastUtils.showTipMsg(hostContext, StrUtils.getRequestLanguage(result.getCode()));
                        }
                    }
                }
        );
    }

    /**
     * Restores the send button's text, enabled state and colors and stops the timer. It is called
     * when the countdown reaches 0 and when a send fails.
     */
    public final void resetSendCodeButton() {
        sendCodeView.setText(StrUtils.getLanguage("send_code"));

        sendCodeView.setEnabled(true);
        sendCodeView.setBackgroundResource(R.drawable.send_code_bg);
        sendCodeView.setTextColor(getResources().getColor(R.color.send_code_enabled));

        // Cancelling stops further ticks, and nulling lets the null checks here and in onDestroy
        // skip it.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public final void resetPassword(String email, String code, String password) {
        loadingDialog = new LoadingDialogUtils(this, R.style.loading_dialog_theme);
        loadingDialog.show();

        HashMap<String, Object> map = new HashMap<>();
        map.put("email", email);
        map.put("code", code);
        map.put("password", password);
        RetrofitRequest.sendPostXcxAsynRequest("xcx/user/reset_password", map,
                BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
                    @Override
                    public void onBeforeResult() {

                    }

                    @Override
                    public void onAfterFailure() {
                        if(loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        ToastUtils.showMessageByKey(hostContext, "net_server_connected_error");
                    }

                    @Override
                    public void onResult(BaseResult result) {
                        if(loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // Only code 200 closes the screen; other codes leave the form filled so
                        // the user can try again.
                        if(result.getCode() == 200) {
                            ToastUtils.showMessageByKey(hostContext, "reset_password_success");
                            LogOffActivity.this.finish();
                        } else {
                            ToastUtils.showTipMsg(hostContext, StrUtils.getRequestLanguage(result.getCode()));
                        }
                    }
                }
        );
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_log_off;
    }

    @Override
    public void initData() {
        titleView.setText(StrUtils.getLanguage("find_password"));
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // Every toast in this class uses hostContext, so it must be set before any click handler
        // runs.
        hostContext = this;

        backButton = findViewById(R.id.back_btn);
        titleView = findViewById(R.id.title);
        sendCodeView = findViewById(R.id.send_code);
        submitButton = findViewById(R.id.login_btn);

        emailInput = findViewById(R.id.et_email);
        codeInput = findViewById(R.id.et_verification);
        passwordInput = findViewById(R.id.et_password);
        confirmPasswordInput = findViewById(R.id.et_confirm_password);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id: back closes the screen, login_btn submits the reset and
        // send_code requests a code.
        int id = v.getId();

        if(id == R.id.back_btn)
            finish();
        else if(id == R.id.login_btn)
            submitResetPassword();
        else if(id == R.id.send_code)
            requestEmailCode();
    }

    /**
     * Cancelling the timer stops the task from posting more countdown messages after the screen is
     * gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }
}
