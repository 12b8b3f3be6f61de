/*
 * Keeps a single ProgressDialog in a static field; showing one first closes the old one so two
 * never stack, and closing clears the field.
 */
package com.welritec.mojie.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局进度对话框：同一时间只持有一个
 */
public class DialogUtils {
    public static ProgressDialog progressDialog;

    /**
     * 显示进度对话框，先关闭之前的一个
     *
     * @param context 上下文（Activity）
     * @param message 提示文字
     */
    public static void showPregressDialog(Context context, String message) {
        clossDialog();
        // The dialog is built from the given context, which must be an Activity that is still on
        // screen for show to work.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * 关闭进度对话框
     */
    public static void clossDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The field is cleared even when the dialog was not showing, so a second close does
            // nothing.
            progressDialog = null;
        }
    }
}
