/*
 * Shows a single-button notice dialog with an icon, a message and a confirm button, configured
 * through chained setters before it is shown. onCreate inflates the layout, sizes the window to
 * 64% of the screen width and calls initViews. initViews hides the cancel button and runs apply,
 * which copies the stored fields into the views; setListeners then wires confirm. Because apply
 * reads the fields during onCreate, setter calls made after the dialog is first shown do not reach
 * the views.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritec.mojie.R;

public class ConfirmDialog extends Dialog {
    public Button cancelButton;
    public Button confirmButton;
    public Context context;
    public ImageView iconView;
    public TextView messageText;
    public String message;
    /**
     * Text resource that apply uses only when message is null or empty; no setter in this class
     * assigns it.
     */
    public int messageResId;
    public int iconResId;
    public int confirmBackgroundResId = -1; // -1 表示确认按钮使用默认背景
    public String confirmText;
    public OnConfirmListener listener;

    /**
     * Callback that runs after the dialog has been dismissed and receives the clicked confirm
     * button.
     */
    public interface OnConfirmListener{
        void onConfirm(View view);
    }

    public ConfirmDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ConfirmDialog setIcon(int iconResId) {
        this.iconResId = iconResId;
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialog setConfirm(String confirmText, OnConfirmListener listener) {
        this.confirmText= confirmText;
        this.listener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = getWindow();
        win.setBackgroundDrawableResource(android.R.color.transparent);
        // The context is cast to Activity here and again for the screen width below, so the dialog
        // must be built with an Activity.
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_confirm, null);
        setContentView(view);

        setCancelable(false); // 点击使用返回键的时候不取消dialog
        int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽度
        // For example, a 1080 px wide screen gives 691.2, which is truncated to 691.
        win.setLayout((int) (width * 0.64), ViewGroup.LayoutParams.WRAP_CONTENT); // 弹框的宽度为屏幕宽度的64%

        initViews();
        setListeners();
    }

    public final void setListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the listener runs with the dialog already closed, and
                // with a null listener the tap just closes it.
                ConfirmDialog.this.dismiss();
                if (listener != null) {
                    listener.onConfirm(v);
                }
            }
        });
    }

    public final void initViews() {
        iconView = findViewById(R.id.icon_iv);
        messageText = findViewById(R.id.message_tv);
        confirmButton = findViewById(R.id.confirm_btn);
        cancelButton = findViewById(R.id.cancel_btn);
        cancelButton.setVisibility(View.GONE);

        apply();
    }

    public final void apply() {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconResId);
        iconView.setImageBitmap(bitmap);
        if (TextUtils.isEmpty(message)) {
            messageText.setText(messageResId);
        } else {
            messageText.setText(message);
        }

        if (confirmBackgroundResId != -1) {
            confirmButton.setBackground(context.getResources().getDrawable(confirmBackgroundResId)); /*设置控件样式*/
        }
        // confirmText is applied unconditionally, so without a setConfirm call the button shows no
        // label.
        confirmButton.setText(confirmText);
    }

}
