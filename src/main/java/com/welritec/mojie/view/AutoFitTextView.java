package com.welritec.mojie.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose text size shrinks until the text fits the view's width on one line. The size
 * set in the layout is the largest size used; it never grows beyond that.
 */
public class AutoFitTextView extends AppCompatTextView {
    public float maxTextSize;
    public float minTextSize;
    public Paint fitPaint;

    public AutoFitTextView(Context context) {
        this(context, null);
    }

    public AutoFitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoFitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fitPaint = new Paint();
        fitPaint.set(getPaint());
        maxTextSize = getTextSize();
        // 8sp is the smallest size the text is shrunk to.
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Measures the text at decreasing sizes, one pixel at a time, starting from the layout size.
     */
    public void refitText(String text, int viewWidth) {
        if (viewWidth <= 0 || text == null) {
            return;
        }
        int availableWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        float trySize = maxTextSize;
        fitPaint.set(getPaint());
        fitPaint.setTextSize(trySize);
        while (trySize > minTextSize && fitPaint.measureText(text) > availableWidth) {
            trySize -= 1;
            fitPaint.setTextSize(trySize);
        }
        if (trySize != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The constructor of the super class sets the text before fitPaint exists.
        if (fitPaint != null) {
            refitText(text.toString(), getWidth());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
