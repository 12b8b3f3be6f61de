/*
 * Asks for confirmation in a title-less dialog sized to the display. Tapping the confirm view
 * sends an empty message with what 1037 to the caller's Handler and closes the dialog. The confirm
 * view is the only control this code binds, and because the back key and outside taps are
 * disabled, it is the only way this code closes the dialog.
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
import android.widget.TextView;

import com.welritec.mojie.R;

public class MessageSendDialog extends Dialog{
    public TextView confirmView;
    public Activity activity;
    public Handler handler;

    public MessageSendDialog(Activity activity, Handler handler) {
        super(activity);
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Must run after setContentView, because the confirm view is looked up in the inflated layout.
     */
    public final void initViews(){
        confirmView = findViewById(R.id.confirm_send);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is queued before the dialog is dismissed and carries only its what
                // code.
                handler.sendEmptyMessage(1037);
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
        setContentView(R.layout.dialog_message_send);

        WindowManager wm = activity.getWindowManager();
        int screenWidth = wm.getDefaultDisplay().getWidth();

        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // A 1000-pixel display gives 866.7, which the cast truncates to 866.
        lp.width = (int)(screenWidth * (float)0.8666666666);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // 初始化控件
        initViews();
    }
}
