/*
 * Touch handler for TextViews whose text holds MyClickSpan spans. On press it finds the span under
 * the finger, marks it pressed and selects its range so it redraws in the pressed color. Moving
 * off that span, or ending the gesture, clears the flag and the selection. On lift the event also
 * goes to LinkMovementMethod, which delivers the click, and every event is reported as handled.
 */
package com.welritec.mojie.utils;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class MyTouchMovementMethod extends LinkMovementMethod {

    /**
     * The span pressed on ACTION_DOWN, kept until the finger moves off it or the gesture ends.
     */
    public MyClickSpan pressedSpan;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {//手指按下屏幕
            pressedSpan = getPressedSpan(widget, buffer, event);
            if (pressedSpan != null) {//判断是否点击到了MyClickSpan，如果是，则把MyClickSpan的变量isPressed设为true
                pressedSpan.setPressed(true);
                Selection.setSelection(buffer,
                        buffer.getSpanStart(pressedSpan),
                        buffer.getSpanEnd(pressedSpan));
            }
        } else if (action == MotionEvent.ACTION_MOVE) {//手指移动
            MyClickSpan touchedSpan = getPressedSpan(widget, buffer, event);
            // If nothing was pressed, or the finger is still on the same span, the state is left
            // unchanged.
            if (pressedSpan != null && touchedSpan != pressedSpan) {
                pressedSpan.setPressed(false);
            } else {
                return true;
            }
            pressedSpan = null;
            Selection.removeSelection(buffer);
        } else {//手指离开屏幕
            // This branch also receives ACTION_CANCEL. The superclass fires onClick only on
            // ACTION_UP, so a cancelled gesture clears the press without clicking.
            if (pressedSpan != null) {
                pressedSpan.setPressed(false);
                super.onTouchEvent(widget, buffer, event);//使选中的颜色变为正常，这里一定要调用，否则颜色不会变化
            }
            pressedSpan = null;
            Selection.removeSelection(buffer);
        }
        return true;
    }

    /**
     * 判断手指是否点在了MyClickSpan上
     *
     * @param widget 用到MyTouchMovementMethod的TextView
     * @param buffer 文字
     * @param event  手指事件
     * @return MyClickSpan对象 或者 空
     */
    private MyClickSpan getPressedSpan(TextView widget, Spannable buffer,
                                       MotionEvent event) {
        // Converts the touch point from view coordinates to layout coordinates: a touch at x 120
        // with 20 px of left padding and no scroll becomes 100.
        int x = (int) event.getX();
        int y = (int) event.getY();
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();
        x += widget.getScrollX();
        y += widget.getScrollY();
        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        // getOffsetForHorizontal picks the nearest character offset, so a touch beyond the end of
        // a line maps to that line's last offset.
        int off = layout.getOffsetForHorizontal(line, x);
        // A zero-length query returns spans that start at, end at or cover that offset; if several
        // overlap, the first one is used.
        MyClickSpan[] spans = buffer.getSpans(off, off, MyClickSpan.class);
        if (spans.length > 0)
            return spans[0];
        return null;
    }
}
