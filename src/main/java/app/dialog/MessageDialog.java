/*
 * Shows a centered, non-cancelable message with a title, a body and a single confirm button, and
 * reports its closing to the caller's Handler. onCreate sets up the window and calls bindViews,
 * which fills the texts and wires the button. Both the confirm button and the back key send the
 * same empty message (what 1054) and dismiss.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.welritec.mojie.R;
import com.welritec.mojie.view.MyTextView;

/**
 * 消息弹窗
 */
public class MessageDialog extends Dialog {
    public MyTextView titleView;
    public MyTextView bodyView;
    public Button confirmButton;
    public Activity activity;
    public Handler handler;
    public String titleString = "";
    public String bodyString = "";

    public MessageDialog(Activity activity, Handler handler) {
        super(activity);
        this.activity = activity;
        this.handler = handler;
    }

    public MessageDialog(Activity activity, String titleString, String bodyString, Handler handler) {
        super(activity);
        this.activity = activity;
        this.titleString = titleString;
        this.bodyString = bodyString;
        this.handler = handler;
    }

    /**
     * Texts are set only when non-empty, so a null or empty string leaves the layout's own text in
     * place; the two-argument constructor leaves both as empty strings.
     */
    public final void bindViews() {
        confirmButton = findViewById(R.id.message_confirm);
        titleView = findViewById(R.id.title);
        bodyView = findViewById(R.id.body);
        if (!TextUtils.isEmpty(titleString)) {
            titleView.setText(titleString);
        }
        if (!TextUtils.isEmpty(bodyString)) {
            bodyView.setText(bodyString);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(1054);
                dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = this.getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_message_layout);

        // 获取屏幕尺寸
        int mScreenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();

        // 设置对话框位置和大小
        setCanceledOnTouchOutside(false);
        // Because the dialog is not cancelable, the back key does not cancel it on its own;
        // onKeyDown handles back instead, so the handler is still told.
        setCancelable(false);

        dialogWindow.setGravity(Gravity.CENTER);
        // Width is the screen width times 0.9722222, truncated to whole pixels.
        dialogWindow.setLayout((int) (mScreenWidth * 0.9722222f), ViewGroup.LayoutParams.WRAP_CONTENT);

        // 初始化界面数据
        bindViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses the same way as confirm and returns false; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handler.sendEmptyMessage(1054);
            dismiss();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
