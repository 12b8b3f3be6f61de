/*
 * Gates app start on privacy consent. onCreate first lets initView close a duplicate launcher
 * instance, then initData reads APP_AGREE: an empty value shows the bottom-anchored consent
 * dialog, and anything else opens SplashActivity at once. The dialog receives this activity's
 * main-thread handler. Its answer arrives as message 100, whose int payload either closes the
 * activity (0) or saves consent and continues (1).
 */
package com.welritec.mojie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.welritec.mojie.utils.SPUtil;

import app.dialog.PrivacyDialog;

public class RealSplashActivity extends AppCompatActivity {

    public PrivacyDialog dialog;
    /**
     * Only what == 100 is handled. obj must be an Integer because the cast unboxes it, and a type
     * other than 0 or 1 leaves the dialog open.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                int type = (int) msg.obj;
                if (type == 0) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    finish();
                } else if (type == 1) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    //启动应用
                    SPUtil.put("APP_AGREE", "1");
                    // Any non-empty APP_AGREE counts as consent in initData, so the saved "1"
                    // skips the dialog on every later launch.
                    startSplashActivity();

                }
            }

        }
    };

    public final void startSplashActivity() {
        Intent intent = new Intent(RealSplashActivity.this, SplashActivity.class);
        startActivity(intent);
    }

    public final void showDialog() {
        dialog = new PrivacyDialog(RealSplashActivity.this, handler);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // A finishing activity cannot host a new window, so show() is skipped then.
        if (!isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void initData() {
        String agree = (String) SPUtil.get("APP_AGREE", "");
        // 第一次安装
        if (TextUtils.isEmpty(agree)) {
            showDialog();
        } else {
            startSplashActivity();
        }
    }

    public void initView() {
        if (!isTaskRoot()) { //判断该Activity是不是任务空间的源Activity
            // 任务已存在时从桌面再次启动，关闭这个多余的实例
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_splash);
        initView();
        // initView finishes a duplicate launcher instance, which must then start nothing.
        if (!isFinishing()) {
            initData();
        }
    }
}
