/*
 * Dialog whose content is a bare ProgressBar built in onCreate and styled by the theme given to
 * the constructor.
 */
package com.welritec.mojie.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * 加载中对话框：一个转圈的进度条，点击外部不关闭
 */
public class LoadingDialogUtils extends Dialog {

    public LoadingDialogUtils(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(getContext()));
        // Only outside touches are disabled, so the back key still cancels the dialog.
        setCanceledOnTouchOutside(false);
    }
}
