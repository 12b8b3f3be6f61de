/*
 * Shows a fixed message with one localized confirmation button that closes the dialog; nothing is
 * reported back to the caller. onCreate inflates the layout, looks up the three views, sizes the
 * window, and then runs setupContent and setupListeners in that order. Both helpers dereference
 * the views found in onCreate, so they cannot run earlier. The back key and outside taps do not
 * close it.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.welritec.mojie.R;
import com.welritec.mojie.utils.StrUtils;

public class SimpleMessageDialog extends Dialog {
    public TextView messageView;
    public Button extraButton, sureButton;
    public Activity activity;
    /**
     * Set only in the constructor and copied into the view once, in onCreate, so changing this
     * field afterwards does not change what is shown.
     */
    public String message;

    public SimpleMessageDialog(Activity activity, String message) {
        super(activity);
        this.activity = activity;
        this.message = message;
    }

    /**
     * Only the sure button gets a listener; it just dismisses the dialog.
     */
    public final void setupListeners() {
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public final void setupContent() {
        messageView.setText(message);
        // The layout's extra button is always hidden, so the dialog shows a single action.
        extraButton.setVisibility(View.GONE);
        sureButton.setText(StrUtils.getLanguage("sure"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_simple_message);

        // 初始化控件
        this.messageView = findViewById(R.id.msg_content);
        // These lookups must come after setContentView and before setupContent and setupListeners,
        // which use the fields without null checks.
        this.extraButton = findViewById(R.id.extra_button);
        this.sureButton = findViewById(R.id.sure_button);

        WindowManager wm = activity.getWindowManager();
        int screenWidth = wm.getDefaultDisplay().getWidth();

        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // A 1000-pixel display gives 791.7, which the cast truncates to 791.
        lp.width = (int) (screenWidth * (float) 0.7916666667);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // 设置内容
        setupContent();
        // 设置监听器
        setupListeners();
    }
}
