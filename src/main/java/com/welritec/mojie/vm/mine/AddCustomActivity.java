/*
 * Adds a customer by account: the typed value is posted with the stored APP_TOKEN to
 * xcx/eagent/add_customer. A 200 reply opens a MessageSendDialog that is given this screen's
 * handler. Any other reply shows a translated notice in messageView, which the handler hides two
 * seconds later. The handler also closes the screen with RESULT_OK when it receives what 1037.
 */
package com.welritec.mojie.vm.mine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.MessageSendDialog;

import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.utils.Utils;
import com.welritec.mojie.view.AutoFitTextView;

import java.util.HashMap;

public class AddCustomActivity extends BaseActivity implements View.OnClickListener {
    public ImageView backButton;
    public AutoFitTextView titleView;
    public EditText accountInput;
    public TextView addButton;
    public TextView messageView;
    public Context context;

    public MessageSendDialog dialog = null;

    @Override
    public int setLayoutId() {
        // context is assigned here, not in initView; onClick and addCustomer read it.
        context = this;
        return R.layout.activity_add_custom;
    }

    @Override
    public void initData() {
        titleView.setText(StrUtils.getLanguage("add_custom"));
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.back_button);
        titleView = findViewById(R.id.title_view);
        accountInput = findViewById(R.id.account_input);
        addButton = findViewById(R.id.add_button);
        messageView = findViewById(R.id.message_view);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.add_button:
                String account = accountInput.getText().toString();
                // The empty check comes before Utils.fastClick, so an empty field is rejected with
                // a toast without consulting fastClick, and only non-empty input can reach
                // addCustomer.
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.showMessageByKey(context, "input_account_notice");
                    return;
                }
                if (Utils.fastClick(context,R.id.add_button)){
                    return;
                }
                addCustomer(account);
                break;
        }
    }

    public final void addCustomer(String account) {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("token", SPUtil.get("APP_TOKEN", ""));
        paramsMap.put("mojie_id", account);
        RetrofitRequest.sendPostXcxAsynRequest("xcx/eagent/add_customer", paramsMap, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
            @Override
            public void onBeforeResult() {

            }

            @Override
            public void onResult(BaseResult object) {
                // Only code 200 counts as success; code 420 picks the customer_420 text and every
                // other code picks cannot_add_cons.
                if (object.getCode() == 200) {
                    showDialog();
                } else {
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText(StrUtils.getLanguage(object.getCode() != 420 ? "cannot_add_cons" : "customer_420"));
                    // What 2001, sent after 2000 ms, hides messageView again, so the notice stays
                    // visible for about two seconds.
                    handler.sendEmptyMessageDelayed(2001, 2000);
                }
            }

            @Override
            public void onAfterFailure() {

            }
        });
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Nothing in this class sends what 1037; showDialog passes this handler to
                // MessageSendDialog.
                case 1037:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 2001:
                    messageView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * A new dialog is built on every call and anchored to the bottom of the window. It is shown
     * only while the activity is not finishing, so a reply arriving after the screen closes does
     * not show it.
     */
    public final void showDialog() {
        dialog = new MessageSendDialog(this, handler);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        if (!isFinishing() && !dialog.isShowing())
            dialog.show();
    }
}
