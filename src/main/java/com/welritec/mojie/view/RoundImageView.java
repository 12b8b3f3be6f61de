/*
 * Clips an image view to a rounded rectangle with one radius for all four corners. init reads the
 * radius, onLayout caches the view's size, and onDraw builds the clip path from those cached
 * values before the image is drawn.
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
 * 圆角ImageView
 */
public class RoundImageView extends AppCompatImageView {
    public float viewWidth;
    public float viewHeight;
    public int radius;

    public RoundImageView(Context context) {
        this(context, null);
        init(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        // Path clipping needs software drawing before API 18.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        // Defaults to 20 pixels when the layout gives no radius.
        radius = typedArray.getDimensionPixelSize(R.styleable.RoundImageView_radius, 20);
        typedArray.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Clipping is skipped only when the width or height is below the radius; e.g. radius 20 on
        // a view 15 pixels high draws it unclipped.
        if (viewWidth >= radius && viewHeight >= radius) {
            Path path = new Path();
            // Corners are quadratic curves whose control point is the view's own corner, and the
            // clip is set before super.onDraw so the image lands inside it.
            path.moveTo(radius, 0);
            path.lineTo(viewWidth - radius, 0);
            path.quadTo(viewWidth, 0, viewWidth, radius);
            path.lineTo(viewWidth, viewHeight - radius);
            path.quadTo(viewWidth, viewHeight, viewWidth - radius, viewHeight);
            path.lineTo(radius, viewHeight);
            path.quadTo(0, viewHeight, 0, viewHeight - radius);
            path.lineTo(0, radius);
            path.quadTo(0, 0, radius, 0);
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
