/*
 * Text view that draws its text rotated by a set number of degrees around its centre and always
 * measures as a square with sides equal to its measured width.
 */
package com.welritec.mojie.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.welritec.mojie.R;

public class RotateTextView extends AppCompatTextView {
    public int degrees;

    public RotateTextView(Context context) {
        super(context, null);
    }

    /**
     * Only this constructor centres the text and reads the degree attribute, default 0; the
     * one-argument constructor leaves degrees at 0.
     */
    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.textViewStyle);
        setGravity(Gravity.CENTER);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RotateTextView);
        degrees = typedArray.getInt(R.styleable.RotateTextView_degree, 0);
        typedArray.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        // Save and restore keep the shift and rotation from leaking into later drawing on the same
        // canvas.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        canvas.rotate(degrees, getWidth() / 2.0F, getHeight() / 2.0F);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    public void setDegrees(int degrees){
        this.degrees = degrees;
    }
}
