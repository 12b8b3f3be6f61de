/*
 * Shows a centered, non-cancelable notice of a new app version built from an AppInfo record.
 * onCreate sizes the window and finds the views; bindContent then fills texts and visibility, and
 * bindListeners wires the buttons. The update button runs the caller's listener as given. The
 * forget button is hidden by default and only dismisses.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welritec.mojie.R;
import com.welritec.mojie.model.dao.AppInfoBean;
import com.welritec.mojie.utils.StrUtils;

/**
 * 版本更新对话框
 */
public class UpdateDialog extends Dialog {
    public Button forgetButton;
    public Button updateButton;
    public TextView remarkText;
    public TextView versionText;
    public ScrollView scrollView;
    public AppInfoBean.AppInfo appInfo;
    /**
     * Read only in bindContent, so a change takes effect only if it is made before onCreate or
     * followed by another bindContent.
     */
    public boolean cancelHidden = true;
    public Activity activity;
    public View.OnClickListener updateListener;

    /**
     * 构造函数
     * @param activity 容器页面
     * @param updateListener 回调监听者
     * @param appInfo 版本信息
     */
    public UpdateDialog(Activity activity, View.OnClickListener updateListener, AppInfoBean.AppInfo appInfo) {
        super(activity);
        this.activity = activity;
        this.updateListener = updateListener;
        // appInfo must be non-null; bindContent reads it during onCreate.
        this.appInfo = appInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = this.getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_update_layout);

        // 获取屏幕尺寸
        int mScreenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();

        // 设置对话框位置和大小
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        dialogWindow.setGravity(Gravity.CENTER);
        // Width is the screen width times 0.9305556, truncated to whole pixels.
        dialogWindow.setLayout((int) (mScreenWidth * 0.9305556f), ViewGroup.LayoutParams.WRAP_CONTENT);

        // 查找控件
        remarkText = findViewById(R.id.remark);
        versionText = findViewById(R.id.version);
        scrollView = findViewById(R.id.versionView);
        forgetButton = findViewById(R.id.forget);
        updateButton = findViewById(R.id.update);

        // 初始化数据
        bindContent();
        bindListeners();
    }

    // 为控件绑定监听者
    public final void bindListeners() {
        forgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The dialog does not dismiss itself here. With setCancelable(false) and the forget button
        // hidden, closing is up to the listener's code.
        updateButton.setOnClickListener(updateListener);
    }

    // 为控件填充数据
    public final void bindContent() {
        // versionText receives the release remark, and remarkText receives the localized notice
        // with the version number appended after a space.
        versionText.setText(appInfo.getRemark());
        remarkText.setText(StrUtils.getLanguage("have_new_version") + " " + appInfo.getVersion());
        forgetButton.setText(StrUtils.getLanguage("forget"));
        updateButton.setText(StrUtils.getLanguage("update_now"));
        if (cancelHidden) {
            forgetButton.setVisibility(View.GONE);
        } else {
            forgetButton.setVisibility(View.VISIBLE);
        }
        scrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
