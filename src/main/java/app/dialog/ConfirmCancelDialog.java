/*
 * Shows a full-width, title-less confirm/cancel dialog with an optional message, localized button
 * labels and a confirm action supplied by the caller. onCreate builds the window and finds the
 * views, then applyContent fills them and setListeners wires the buttons. Both of these need the
 * views to be found first.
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

public class ConfirmCancelDialog extends Dialog {

    public TextView messageText;
    public Button cancelButton;
    public Button confirmButton;
    public View.OnClickListener confirmListener;
    public Activity activity;
    public String message;

    /**
     * The listener becomes the confirm button's click handler unchanged. The dialog does not
     * dismiss itself on confirm, so that listener decides whether it closes.
     */
    public ConfirmCancelDialog(Activity activity, View.OnClickListener listener, String message) {

        super(activity);
        this.activity = activity;
        this.confirmListener = listener;
        this.message = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_confirm_cancel);
        messageText = findViewById(R.id.dialog_device_cut_clean_cache_cancel_message);
        cancelButton = findViewById(R.id.dialog_device_cut_clean_cache_cancel_btn);
        confirmButton = findViewById(R.id.dialog_device_cut_clean_cache_confirm_btn);
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        setCanceledOnTouchOutside(false);
        // The back key and outside touches are ignored, which leaves the two buttons as the only
        // way out.
        setCancelable(false);
        window.setGravity(Gravity.CENTER);
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        applyContent();
        setListeners();
    }

    public final void setListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmCancelDialog.this.dismiss();
            }
        });
        confirmButton.setOnClickListener(confirmListener);
    }

    /**
     * 填充内容
     */
    public final void applyContent() {
        // A null message hides the text view with GONE, so it takes no space; an empty string
        // keeps it visible but blank.
        if (message != null) {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(message);
        } else {
            messageText.setVisibility(View.GONE);
        }

        // Labels come from StrUtils.getLanguage each time onCreate runs, rather than from the
        // layout, so they follow the current language setting.
        cancelButton.setText(StrUtils.getLanguage("btn_cancel"));
        confirmButton.setText(StrUtils.getLanguage("ctn_confirm"));
    }
}
