/*
 * Collects a device serial number and sends it to the caller's Handler as a message with what 1010
 * and the text as obj. One constructor uses the default localized button label and an empty input.
 * The other sets a custom label and pre-fills the input. onCreate sizes the window, then initViews
 * applies the label and the pre-filled text and wires the buttons. An empty entry is refused with
 * a toast and the dialog stays open.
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

public class SnQueryDialog extends Dialog{
    public Button cancelButton;
    public Button queryButton;
    public EditText snInput;
    //查询（可以自定义标题，否则默认显示“查询”）
    public String queryLabel = "";
    //默认输入的sn
    public String prefillSn = "";
    public Activity activity;
    public Handler handler;

    /**
     * prefillSn keeps its "" default, so the input starts empty and the button shows the localized
     * query text.
     */
    public SnQueryDialog(Activity activityContext, Handler handler) {
        super(activityContext);
        this.activity = activityContext;
        this.queryLabel = "";
        this.handler = handler;
    }
    /**
     * TextUtils.isEmpty treats null as empty, so a null label falls back to the localized query
     * text and a null prefill leaves the input empty.
     */
    public SnQueryDialog(Activity activityContext, String queryLabel, String prefillSn, Handler handler) {
        super(activityContext);
        this.activity = activityContext;
        this.queryLabel = queryLabel;
        this.prefillSn = prefillSn;
        this.handler = handler;
    }

    public final void initViews(){
        cancelButton = findViewById(R.id.cancel_sn_query);
        queryButton = findViewById(R.id.query_sn);
        snInput = findViewById(R.id.sn_input);

        snInput.setHint(StrUtils.getLanguage("please_input_sn"));
        if(!TextUtils.isEmpty(queryLabel)){
            queryButton.setText(queryLabel);
        }else{
            queryButton.setText(StrUtils.getLanguage("query"));
        }

        if(!TextUtils.isEmpty(prefillSn)){
            snInput.setText(prefillSn);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sn = snInput.getText().toString();
                // Whitespace-only text passes this check and is sent untrimmed; only a truly empty
                // field is refused.
                if(TextUtils.isEmpty(sn)){
                    ToastUtils.showMessageByKey(activity, "please_input_sn");
                    return;
                }
                // The message is sent before dismiss, so the handler receives it even though the
                // dialog closes at once.
                Message message = Message.obtain();
                message.what = 1010;
                message.obj = sn;
                handler.sendMessage(message);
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
        setContentView(R.layout.dialog_sn_query);

        WindowManager wm = activity.getWindowManager();
        int screenWidth = wm.getDefaultDisplay().getWidth();

        // Both flags off: the back key and outside taps are ignored, so only cancel or a
        // successful query closes the dialog.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // A 1000-pixel display gives 972.2, so the window is 972 pixels wide after truncation.
        lp.width = (int)(screenWidth * (float)0.9722222222);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // 初始化控件
        initViews();
    }
}
