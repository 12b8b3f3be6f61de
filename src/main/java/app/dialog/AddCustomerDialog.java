/*
 * Shows a full-width, title-less dialog where the user types a customer ID and posts it to the
 * "xcx/eagent/add_customer" endpoint together with the stored app token. onCreate sets up the
 * window and then calls initViews, which finds the views and wires the buttons. Confirm checks the
 * input and hands it to addCustomer. A success code makes the dialog send message 1037 to the
 * Handler given to the constructor and dismiss itself; any other code only shows a toast and
 * leaves the dialog open for another try.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.welritec.mojie.R;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.utils.Utils;
import com.welritec.mojie.view.MyButton;

import java.util.HashMap;

public class AddCustomerDialog extends Dialog {

    public Activity activity;
    public EditText customerIdInput;
    public MyButton confirmButton;
    public Button cancelButton;
    public Handler handler;

    /**
     * The Activity serves as the dialog context and is also used for the screen width, the toasts
     * and the request's result handler; the Handler is told about a successful add.
     */
    public AddCustomerDialog(Activity context, Handler handler) {
        super(context);
        this.activity = context;
        this.handler = handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_input_custom_name);
        // Width of the default display in pixels, which setLayout below uses so the window spans
        // the whole screen.
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        setCanceledOnTouchOutside(false);
        // Neither an outside touch nor the back key closes the dialog, so only the cancel button
        // or a successful add dismisses it.
        setCancelable(false);

        window.setGravity(Gravity.CENTER);
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

        initViews();
    }


    public final void initViews() {
        cancelButton = findViewById(R.id.dialog_input_custom_name_cancel_btn);
        customerIdInput = findViewById(R.id.dialog_input_custom_name_edt_content);
        confirmButton = findViewById(R.id.dialog_input_custom_name_confirm_btn);

        customerIdInput.setHint(StrUtils.getLanguage("input_custom_id_notice"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Returns early when Utils.fastClick flags this tap on the confirm button, so a
                // rapid repeat tap does not post the request a second time.
                if (Utils.fastClick(activity, R.id.dialog_input_custom_name_confirm_btn)) {
                    return;
                }

                String customerId = customerIdInput.getText().toString();
                // Empty input shows the hint text as a toast and sends nothing; whitespace-only
                // text is not empty and is sent as typed.
                if (TextUtils.isEmpty(customerId)) {
                    ToastUtils.showMessageByKey(activity, "input_custom_id_notice");
                    return;
                }
                addCustomer(customerId);
            }
        });
    }

    public final void addCustomer(String customerId) {
        // The request body holds the saved token, or an empty string if none is stored, under
        // "token", and the typed ID under its own key.
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", SPUtil.get("APP_TOKEN", ""));
        map.put("mojie_id", customerId);
        RetrofitRequest.sendPostXcxAsynRequest("xcx/eagent/add_customer", map, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(activity) {
            @Override
            public void onAfterFailure() {

            }

            @Override
            public void onBeforeResult() {

            }

            @Override
            public void onResult(BaseResult result) {
                // Only code 200 counts as success: it toasts, posts 1037 to the caller's handler
                // and closes the dialog. Code 420 has its own message. Any other code is appended
                // to the "cannot_add_cons" text, so code 500 shows that text followed by "500".
                if (result.getCode() == 200) {
                    ToastUtils.showMessageByKey(activity, "custom_add_success");
                    handler.sendEmptyMessage(1037);
                    AddCustomerDialog.this.dismiss();
                } else if (result.getCode() == 420) {
                    ToastUtils.showMessageByKey(activity, "customer_420");
                } else {
                    ToastUtils.showMessage(activity, StrUtils.getLanguage("cannot_add_cons") + result.getCode());
                }
            }
        });
    }
}
