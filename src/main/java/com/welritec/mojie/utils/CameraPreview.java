/*
 * Registers itself as its holder's callback, so the given camera starts previewing once the
 * surface exists and restarts whenever the surface changes; nothing here stops or releases the
 * camera.
 */
package com.welritec.mojie.utils;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 相机预览：把android.hardware.Camera的预览画面显示在SurfaceView上（竖屏）
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    public SurfaceHolder mHolder;
    public Camera mCamera;

    /**
     * The camera must already be open; the callback is added here, so the preview starts only
     * after the view is attached and its surface is created.
     */
    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            // The 90-degree turn suits a portrait screen and is set before startPreview.
            mCamera.setDisplayOrientation(90);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A change can arrive with no surface, and restarting the preview then would fail, so it
        // returns.
        if (mHolder.getSurface() == null) {
            return;
        }
        // 尺寸变化时重新开始预览
        try {
            // The preview is stopped before the display is set again; any failure while restarting
            // is logged, not thrown.
            mCamera.stopPreview();
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty, so the preview is not stopped here when the surface goes away.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
