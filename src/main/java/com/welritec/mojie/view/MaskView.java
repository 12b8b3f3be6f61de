package com.welritec.mojie.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Covers the preview of the advanced make screen and darkens everything outside the plot area
 * (the rectangle given to setMaskSize), so the part of the film that will be cut stands out.
 * While the film is dragged the cover is lighter, so the whole film stays visible for placing it.
 */
public class MaskView extends View {
    public static final int MASK_COLOR = 0x99000000;
    public static final int MASK_DRAG_COLOR = 0x33000000;

    public Rect maskRect = new Rect();
    public Paint maskPaint;
    public boolean dragging = false;

    public MaskView(Context context) {
        this(context, null);
    }

    public MaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(MASK_COLOR);
    }

    /**
     * The clear area: width and height in pixels, left and top relative to this view.
     */
    public void setMaskSize(int width, int height, int left, int top) {
        maskRect.set(left, top, left + width, top + height);
        invalidate();
    }

    public void startDrag() {
        dragging = true;
        maskPaint.setColor(MASK_DRAG_COLOR);
        invalidate();
    }

    public void stopDrag() {
        dragging = false;
        maskPaint.setColor(MASK_COLOR);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is covered until the plot area is known.
        if (maskRect.isEmpty()) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // Four bands around the clear area: above, below, left and right of it.
        canvas.drawRect(0, 0, width, maskRect.top, maskPaint);
        canvas.drawRect(0, maskRect.bottom, width, height, maskPaint);
        canvas.drawRect(0, maskRect.top, maskRect.left, maskRect.bottom, maskPaint);
        canvas.drawRect(maskRect.right, maskRect.top, width, maskRect.bottom, maskPaint);
    }
}
