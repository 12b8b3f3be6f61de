// Stand-in for the PhotoCrop library (com.albinmathew.photocrop), as forked by the app: a view that dims all but the
// crop window, whose edges it keeps in Edge. The fork adds an edge strip right of the window (the print's edge,
// g(modelWidth, edgeWidth)) and the model's outline bitmap drawn over the window (h, setmMarginSideTop, f).
package com.albinmathew.photocrop.cropoverlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.albinmathew.photocrop.cropoverlay.edge.Edge;

public class CropOverlayView extends View {
    private static final int DEFAULT_MARGINTOP = 100;
    private static final int DEFAULT_MARGINSIDE = 50;

    private final Paint mBackgroundPaint = new Paint();
    private final Paint mEdgePaint = new Paint();
    private final Paint mBorderPaint = new Paint();
    private int mMarginTop = DEFAULT_MARGINTOP;
    private int mMarginSide = DEFAULT_MARGINSIDE;
    private int mModelWidth;
    private int mEdgeWidth;
    private RectF mRightRect;
    private Bitmap mOutline;
    private float mOutlineScale = 1.0f;
    private float mOutlineLeft;
    private float mOutlineTop;
    private boolean mShowOutline = true;

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackgroundPaint.setColor(Color.parseColor("#B0000000"));
        mEdgePaint.setColor(Color.parseColor("#60FFFFFF"));
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(3);
        mBorderPaint.setAntiAlias(true);
    }

    /** The print's model width and edge width, in the same unit: the edge strip is edgeWidth/modelWidth of the window's width. */
    public void g(int modelWidth, int edgeWidth) {
        mModelWidth = modelWidth;
        mEdgeWidth = edgeWidth;
        initCropWindow();
        invalidate();
    }

    /** Where the model outline's top-left corner goes, in view pixels. */
    public void h(float left, float top) {
        mOutlineLeft = left;
        mOutlineTop = top;
        invalidate();
    }

    /** The window keeps side pixels left and right and top pixels above and below; outline is drawn at scale. */
    public void setmMarginSideTop(int side, int top, Bitmap outline, float scale) {
        mMarginSide = side;
        mMarginTop = top;
        mOutline = outline;
        mOutlineScale = scale;
        initCropWindow();
        invalidate();
    }

    /** Shows or hides the model outline. */
    public void f() {
        mShowOutline = !mShowOutline;
        invalidate();
    }

    public RectF getCurrImgeRect() {
        if (getWidth() == 0) {
            return null;
        }
        return new RectF(Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(), Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate());
    }

    public RectF getmRightRect() {
        return mRightRect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initCropWindow();
    }

    private void initCropWindow() {
        if (getWidth() == 0) {
            return;
        }
        Edge.LEFT.setCoordinate(mMarginSide);
        Edge.RIGHT.setCoordinate(getWidth() - mMarginSide);
        Edge.TOP.setCoordinate(mMarginTop);
        Edge.BOTTOM.setCoordinate(getHeight() - mMarginTop);
        if (mModelWidth > 0) {
            float right = Edge.RIGHT.getCoordinate();
            mRightRect = new RectF(right, Edge.TOP.getCoordinate(), right + Edge.getWidth() * mEdgeWidth / mModelWidth, Edge.BOTTOM.getCoordinate());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();
        canvas.drawRect(0, 0, getWidth(), top, mBackgroundPaint);
        canvas.drawRect(0, bottom, getWidth(), getHeight(), mBackgroundPaint);
        canvas.drawRect(0, top, left, bottom, mBackgroundPaint);
        canvas.drawRect(right, top, getWidth(), bottom, mBackgroundPaint);
        if (mRightRect != null) {
            canvas.drawRect(mRightRect, mEdgePaint);
        }
        if (mShowOutline && mOutline != null) {
            Matrix matrix = new Matrix();
            matrix.setScale(mOutlineScale, mOutlineScale);
            matrix.postTranslate(mOutlineLeft, mOutlineTop);
            canvas.drawBitmap(mOutline, matrix, null);
        }
        canvas.drawRect(left, top, right, bottom, mBorderPaint);
    }
}
