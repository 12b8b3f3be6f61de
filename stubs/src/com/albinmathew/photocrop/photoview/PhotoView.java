// Stand-in for the PhotoCrop library (com.albinmathew.photocrop): an ImageView the user zooms with two fingers and
// pans with one. The scale is absolute (drawable pixels to view pixels) with the drawable centred, then moved by the pan.
package com.albinmathew.photocrop.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private float mMinScale = 1.0f;
    private float mMidScale = 1.75f;
    private float mMaxScale = 3.0f;
    private float mScale = 1.0f;
    private float mPanX;
    private float mPanY;
    private float mLastX;
    private float mLastY;
    private ScaleGestureDetector mScaleDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(mMinScale, Math.min(mMaxScale, mScale * detector.getScaleFactor()));
                float ratio = scale / mScale;
                float fx = detector.getFocusX() - getWidth() / 2f;
                float fy = detector.getFocusY() - getHeight() / 2f;
                mPanX = fx - ratio * (fx - mPanX);
                mPanY = fy - ratio * (fy - mPanY);
                mScale = scale;
                updateMatrix();
                return true;
            }
        });
    }

    public void setMinimumScale(float minimumScale) {
        mMinScale = minimumScale;
    }

    /**
     * mMidScale is stored but never read, because this stub has no double-tap zoom; PhotoView
     * steps through its medium and maximum scales on a double tap.
     */
    public void setMediumScale(float mediumScale) {
        mMidScale = mediumScale;
    }

    public void setMaximumScale(float maximumScale) {
        mMaxScale = maximumScale;
    }

    public void setScale(float scale) {
        mScale = scale;
        mPanX = 0;
        mPanY = 0;
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    // Panning here has no bounds and no fling, unlike PhotoView, which limits the
                    // pan to the image's edges and flings on release.
                    mPanX += event.getX() - mLastX;
                    mPanY += event.getY() - mLastY;
                    updateMatrix();
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger left on the screen goes on from where it is
                int index = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                break;
        }
        return true;
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || mScaleDetector == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postTranslate(-drawable.getIntrinsicWidth() / 2f, -drawable.getIntrinsicHeight() / 2f);
        matrix.postScale(mScale, mScale);
        matrix.postTranslate(getWidth() / 2f + mPanX, getHeight() / 2f + mPanY);
        setImageMatrix(matrix);
    }
}
