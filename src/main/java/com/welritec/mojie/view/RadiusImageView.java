/*
 * Clips an image view to a rounded rectangle whose four corners can each take their own radius, so
 * one side can stay square. init reads the radii from layout attributes, onLayout caches the
 * view's size, and onDraw builds the clip path from those cached values before the image is drawn.
 */
package com.welritec.mojie.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.welritec.mojie.R;

/**
* 指定圆角的图片（可以一侧展示圆角）
*/
public class RadiusImageView extends AppCompatImageView {
    public float viewWidth;
    public float viewHeight;
    public int radius;

    public int topLeftRadius;
    public int topRightRadius;
    public int bottomRightRadius;
    public int bottomLeftRadius;

    /**
     * Zero is both the default for a missing attribute and the mark of an unset corner, so a
     * corner cannot be made square while the fallback radius is nonzero.
     */
    public int noRadius = 0;

    public RadiusImageView(Context context) {
        this(context, null);
        init(context, null);
    }

    public RadiusImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs);
    }

    public RadiusImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        // Path clipping is not supported by hardware drawing before API 18, so older versions draw
        // this view in software.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView);
        radius = typedArray.getDimensionPixelOffset(2, noRadius);
        topLeftRadius = typedArray.getDimensionPixelOffset(1, noRadius);
        topRightRadius = typedArray.getDimensionPixelOffset(4, noRadius);
        bottomRightRadius = typedArray.getDimensionPixelOffset(3, noRadius);
        bottomLeftRadius = typedArray.getDimensionPixelOffset(0, noRadius);

        // Example: fallback 16 with only the top-left set to 8 gives 8 there and 16 at the other
        // three corners.
        if (noRadius == topLeftRadius) {
            topLeftRadius = radius;
        }
        if (noRadius == topRightRadius) {
            topRightRadius = radius;
        }
        if (noRadius == bottomRightRadius) {
            bottomRightRadius = radius;
        }
        if (noRadius == bottomLeftRadius) {
            bottomLeftRadius = radius;
        }

        typedArray.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Example with radii 10, 5, 0, 20 (top-left, top-right, bottom-right, bottom-left): the
        // path needs 20+5=25 across and 10+20=30 down, and smaller views are drawn unclipped.
        int limitWidth = Math.max(topLeftRadius, bottomLeftRadius) + Math.max(topRightRadius, bottomRightRadius);
        int limitHeight = Math.max(topLeftRadius, topRightRadius) + Math.max(bottomLeftRadius, bottomRightRadius);

        if (viewWidth >= limitWidth && viewHeight >= limitHeight) {
            // Each corner is a quadratic curve with the view's own corner as its control point,
            // and the clip is set before super.onDraw so the image is drawn inside it.
            Path path = new Path();
            path.moveTo(topLeftRadius, 0);
            path.lineTo(viewWidth - topRightRadius, 0);
            path.quadTo(viewWidth, 0, viewWidth, topRightRadius);
            path.lineTo(viewWidth, viewHeight - bottomRightRadius);
            path.quadTo(viewWidth, viewHeight, viewWidth - bottomRightRadius, viewHeight);
            path.lineTo(bottomLeftRadius, viewHeight);
            path.quadTo(0, viewHeight, 0, viewHeight - bottomLeftRadius);
            path.lineTo(0, topLeftRadius);
            path.quadTo(0, 0, topLeftRadius, 0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
    }
}
