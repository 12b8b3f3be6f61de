/*
 * Clickable text span that draws in one of two colors depending on a pressed flag set by the touch
 * handling. It passes a click to onMultiClick only when at least one second has passed since the
 * last accepted click.
 */
package com.welritec.mojie.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public abstract class MyClickSpan extends ClickableSpan {

    public static final int MIN_CLICK_DELAY_TIME = 1000;

    /**
     * Static, so the one-second window is shared by every span: a click accepted at 5000 ms blocks
     * clicks on any span until 6000 ms.
     */
    public static long sLastClickTime = 0;

    //控制要点击的文字是否显示有下划线
    public boolean underline = false;

    public int normalTextColor = 0;//正常状态的文字色值（int）
    public int pressedTextColor = 0;//获得焦点状态的文字色值（int）
    public boolean isPressed = false;//是否点击了文字

    /**
     * 控制 TextView setMovementMethod() 影响焦点状态的点击事件
     */
    public void setPressed(boolean isPressed) {
        this.isPressed = isPressed;
    }

    //自定义的构造函数，根据自己的项目输入相关参数
    public MyClickSpan(int normalTextColorId, int pressedTextColorId) {
        super();
        this.normalTextColor = normalTextColorId;
        this.pressedTextColor = pressedTextColorId;
    }

    //自定义的构造函数
    public MyClickSpan(int normalTextColor, int pressedTextColor, boolean underline) {
        super();
        this.normalTextColor = normalTextColor;
        this.pressedTextColor = pressedTextColor;
        this.underline = underline;
    }

    @Override
    public void onClick(View widget) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - sLastClickTime >= MIN_CLICK_DELAY_TIME) {
            sLastClickTime = currentTime;
            onMultiClick(widget);
        }
    }

    public abstract void onMultiClick(View widget);

    //TextView调用了setMovementMethod()后，控制文字被点击后的样式
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(isPressed ? pressedTextColor : normalTextColor);
        // A bgColor of 0 means no background color is painted behind the span's text.
        ds.bgColor = 0;
        ds.setUnderlineText(underline);
    }
}
