/*
 * Edits a customer's remark in a full-width, title-less dialog. onCreate inflates and sizes the
 * window, then initViews pre-fills the input with the current remark. Confirm sends the input text
 * to the caller's Handler as what 1028 with the text as obj, and closes the dialog. Cancel closes
 * it without sending.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.welritec.mojie.R;
import com.welritec.mojie.model.dao.MyCustomerBean;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.Utils;
import com.welritec.mojie.view.MyTextView;

public class CustomerRemarkDialog extends Dialog {
    public EditText remarkInput;
    public MyTextView confirmButton;
    public Button cancelButton;
    /**
     * Must be non-null by the time onCreate runs, because initViews reads its remark without
     * checking the customer itself.
     */
    public MyCustomerBean.MyCustomer customer = null;
    public Activity activity;
    public Handler handler;

    public CustomerRemarkDialog(Activity context, MyCustomerBean.MyCustomer customer, Handler handler) {
        super(context);
        this.activity = context;
        this.customer = customer;
        this.handler = handler;
    }

    public final void initViews() {
        remarkInput = findViewById(R.id.remark_input);
        confirmButton = findViewById(R.id.confirm_remark);
        cancelButton = findViewById(R.id.cancel_remark);
        remarkInput.setHint(StrUtils.getLanguage("custom_remark_hint"));

        // Only a non-empty remark is copied into the input. setSelection with its length puts the
        // cursor after the last character, so typing continues the existing text.
        if (customer.getRemark() != null && !TextUtils.isEmpty(customer.getRemark())) {
            remarkInput.setText(customer.getRemark());
            remarkInput.setSelection(customer.getRemark().length());
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When Utils.fastClick returns true for this view id, the click is ignored:
                // nothing is sent and the dialog stays open.
                if (Utils.fastClick(activity, R.id.confirm_remark)) return;
                Message message = Message.obtain();
                message.what = 1028;
                // Unlike the query dialogs, there is no emptiness check here: a cleared field is
                // sent as an empty string.
                message.obj = remarkInput.getText().toString();
                handler.sendMessage(message);
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_customer_remark);

        WindowManager wm = activity.getWindowManager();
        int screenWidth = wm.getDefaultDisplay().getWidth();

        // With both flags off, the back key and outside taps are ignored, so only confirm or
        // cancel closes the dialog.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // A factor of 1 gives the full display width in pixels; the cast has nothing to truncate.
        lp.width = (int) (screenWidth * (float) 1);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // 初始化控件
        initViews();
    }
}
