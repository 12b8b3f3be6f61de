/*
 * Collects a batch number in a title-less dialog sized to the display and passes it to the
 * caller's Handler. onCreate inflates the layout and fixes the window size, then calls initViews
 * to bind the views and set localized texts. A non-empty entry is sent as a message with what 1011
 * and the text as obj, and then the dialog closes. Cancel closes the dialog without sending
 * anything.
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
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;

public class BatchQueryDialog extends Dialog {
    public Button cancelButton;
    public Button queryButton;
    public EditText batchInput;
    public Activity activity;
    /**
     * The text entered here reaches the caller only through this Handler, as a message it handles
     * on its own Looper's thread.
     */
    public Handler handler;

    public BatchQueryDialog(Activity activityContext, Handler handler) {
        super(activityContext);
        this.activity = activityContext;
        this.handler = handler;
    }

    /**
     * Must run after setContentView, because findViewById only finds views in the inflated layout;
     * before that the fields would be null and the listener calls would throw.
     */
    public final void initViews(){
        cancelButton = findViewById(R.id.cancel_batch_query);
        queryButton = findViewById(R.id.query_batch);
        batchInput = findViewById(R.id.batch_no_input);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sn = batchInput.getText().toString();
                // An empty entry shows a toast and keeps the dialog open, so the handler never
                // receives an empty batch number; whitespace-only text still passes and is sent
                // unchanged.
                if(TextUtils.isEmpty(sn)){
                    ToastUtils.showMessageByKey(activity, "please_input_cons_batch_num");
                    return;
                }
                // Message.obtain reuses a pooled Message; once sent, the handler owns it.
                Message message = Message.obtain();
                message.what = 1011;
                message.obj = sn;
                handler.sendMessage(message);
                dismiss();
            }
        });
        batchInput.setHint(StrUtils.getLanguage("please_input_cons_batch_num"));
        queryButton.setText(StrUtils.getLanguage("query"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android rejects window feature requests made after content is added, so this call must
        // stay before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_batch_no_query);

        WindowManager wm = activity.getWindowManager();
        int screenWidth = wm.getDefaultDisplay().getWidth();

        // With both flags off, neither the back key nor a tap outside closes the dialog, so only
        // the two buttons dismiss it.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The int cast truncates the scaled width: a 1000-pixel display gives 972.2, so the window
        // is 972 pixels wide.
        lp.width = (int) (screenWidth * (float) 0.9722222222);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // 初始化控件
        initViews();
    }
}
