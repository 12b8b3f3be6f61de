/*
 * Shows a full-width banner announcing a new message, titled with a localized prefix plus the
 * suffix passed in. Tapping the title or the icon dismisses it and posts a CloseDialogEvent
 * carrying "closeDialog" on the default EventBus. Only the title tap then opens MessageActivity.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.welritec.mojie.model.dao.CloseDialogEvent;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.view.AutoFitTextView;
import com.welritec.mojie.vm.mine.MessageActivity;
import com.welritec.mojie.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 新消息通知对话框
 */
public class NoticeDialog extends Dialog {
    public Context context;
    public ImageView iconView;
    public AutoFitTextView titleView;
    public String titleSuffix;

    public NoticeDialog(Context context,String titleSuffix) {
        super(context);
        this.context = context;
        this.titleSuffix = titleSuffix;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = this.getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_notice);
        iconView = findViewById(R.id.icon);
        titleView = findViewById(R.id.title);
        // The suffix is appended with no separator, so any spacing must be part of titleSuffix or
        // of the localized string.
        titleView.setText(StrUtils.getLanguage("new_message") + titleSuffix);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                CloseDialogEvent event = new CloseDialogEvent();
                event.setMessage("closeDialog");
                EventBus.getDefault().post(event);
                // In both taps the dialog is dismissed first and the close event is posted next;
                // only here is MessageActivity started afterwards, from the dialog's context.
                context.startActivity(new Intent(context, MessageActivity.class));
            }
        });
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                CloseDialogEvent event = new CloseDialogEvent();
                event.setMessage("closeDialog");
                EventBus.getDefault().post(event);
            }
        });

        // Width matches the parent window; height follows the content.
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 对话框外的触摸事件交给下层窗口，且不变暗背景
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialogWindow.setDimAmount(0);
    }
}
