/*
 * Offers two choices and a close button in a title-less dialog. onCreate inflates the layout and
 * sizes the window, then initViews binds the views. Picking either choice sends an empty message
 * to the caller's Handler, with what 1029 or 1030, through sendAndDismiss and closes the dialog.
 * Close only dismisses the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welritec.mojie.R;
import com.welritec.mojie.model.dao.MyCustomerBean;
import com.welritec.mojie.view.MyTextView;

public class CustomerOptionDialog extends Dialog {
    public LinearLayout firstOption;
    public MyTextView secondOption;
    public Button closeButton;
    public Activity activity;
    public Handler handler;

    public CustomerOptionDialog(Activity context, MyCustomerBean.MyCustomer customer, Handler handler) {
        super(context);
        this.activity = context;
        this.handler = handler;
    }

    /**
     * Must run after setContentView in onCreate, since the three views come from that layout. The
     * first option is a LinearLayout, so a tap anywhere in that row counts as the choice.
     */
    public final void initViews() {
        firstOption = findViewById(R.id.first_option);
        secondOption = findViewById(R.id.second_option);
        closeButton = findViewById(R.id.close);
        firstOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendAndDismiss(1029);
            }
        });
        secondOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendAndDismiss(1030);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * The message carries only the what code and no customer data. It is sent before the dialog is
     * dismissed, so it is queued even though the dialog goes away at once.
     */
    public final void sendAndDismiss(int what){
        handler.sendEmptyMessage(what);
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_customer_option);

        WindowManager wm = activity.getWindowManager();
        int screenWidth = wm.getDefaultDisplay().getWidth();

        // Both flags off means the back key and taps outside are ignored; only the three controls
        // close the dialog.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Scaled and truncated: a 1000-pixel display gives 866.7, which becomes 866 pixels.
        lp.width = (int) (screenWidth * (float) 0.8666666666);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // 初始化控件
        initViews();
    }
}
