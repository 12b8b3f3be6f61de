/*
 * Overlay drawn above a camera preview. A touch point becomes a square of 2*FOCUS_HALF_SIZE pixels
 * in view coordinates, which onDraw outlines in green, and the same square is scaled into the
 * camera's -1000..1000 area space and set as the focus and metering area before autoFocus starts.
 * isFoucuing is raised when focus is requested and only setFoucuing clears it, so the focus
 * callback passed in should reset it; disDrawTouchFocusRect removes the square.
 */
package com.welritec.mojie.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 相机预览上的对焦层：触摸处画一个对焦框，并请求相机在该区域对焦
 */
public class OverCameraView extends View {
    /** 对焦框半边长（像素） */
    public static final int FOCUS_HALF_SIZE = 100;

    /**
     * Kept in view pixels for drawing; null means no frame is drawn.
     */
    public Rect touchFocusRect;
    public Paint touchFocusPaint;
    public boolean isFoucuing;

    public OverCameraView(Context context) {
        this(context, null);
    }

    public OverCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchFocusPaint = new Paint();
        touchFocusPaint.setColor(Color.GREEN);
        touchFocusPaint.setStyle(Paint.Style.STROKE);
        touchFocusPaint.setStrokeWidth(3);
    }

    public void setFoucuing(boolean foucuing) {
        isFoucuing = foucuing;
    }

    /**
     * 在触摸点(x, y)画对焦框，并把该区域换算到相机的(-1000..1000)坐标后请求对焦
     */
    public void setTouchFoucusRect(Camera camera, Camera.AutoFocusCallback autoFocusCallback, float x, float y) {
        // The square may extend past the view's edges; only the camera copy below is clamped, not
        // the drawn one.
        touchFocusRect = new Rect((int) (x - FOCUS_HALF_SIZE), (int) (y - FOCUS_HALF_SIZE),
                (int) (x + FOCUS_HALF_SIZE), (int) (y + FOCUS_HALF_SIZE));
        // A view not yet laid out reports 0, which would divide by zero below, so 1 is used
        // instead.
        int width = getWidth() > 0 ? getWidth() : 1;
        int height = getHeight() > 0 ? getHeight() : 1;
        // Each edge maps as v*2000/size-1000: on a 1080-wide view a touch at x=540 gives left 440
        // to -186 and right 640 to 185, before clamping.
        Rect targetFocusRect = new Rect(
                clamp(touchFocusRect.left * 2000 / width - 1000),
                clamp(touchFocusRect.top * 2000 / height - 1000),
                clamp(touchFocusRect.right * 2000 / width - 1000),
                clamp(touchFocusRect.bottom * 2000 / height - 1000));
        doTouchFocus(camera, autoFocusCallback, targetFocusRect);
        // postInvalidate schedules onDraw and may be called from any thread.
        postInvalidate();
    }

    /**
     * Camera areas must lie within -1000..1000, so any edge past the view is pinned to that range.
     */
    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }

    /**
     * 请求相机对焦。focusRect为相机坐标中的对焦区域，为null时只做自动对焦
     */
    public void doTouchFocus(Camera camera, Camera.AutoFocusCallback autoFocusCallback, Rect focusRect) {
        if (camera == null) {
            return;
        }
        try {
            if (focusRect != null) {
                Camera.Parameters parameters = camera.getParameters();
                // A camera that supports no areas would reject a list, so each area type is set
                // only when supported.
                if (parameters.getMaxNumFocusAreas() > 0) {
                    List<Camera.Area> focusList = new ArrayList<Camera.Area>();
                    // 1000 is the largest weight an area may have; with a single area the weight
                    // changes nothing.
                    focusList.add(new Camera.Area(focusRect, 1000));
                    parameters.setFocusAreas(focusList);
                }
                if (parameters.getMaxNumMeteringAreas() > 0) {
                    List<Camera.Area> meteringList = new ArrayList<Camera.Area>();
                    meteringList.add(new Camera.Area(focusRect, 1000));
                    parameters.setMeteringAreas(meteringList);
                }
                camera.setParameters(parameters);
            }
            // The flag is raised before autoFocus is asked, so it already reads true while
            // focusing runs.
            isFoucuing = true;
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除对焦框
     */
    public void disDrawTouchFocusRect() {
        touchFocusRect = null;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touchFocusRect != null) {
            canvas.drawRect(touchFocusRect, touchFocusPaint);
        }
    }
}
