package com.welritec.mojie.vm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.welritec.mojie.model.Configs;
import com.welritec.mojie.utils.CameraPreview;

/**
 * 扫码页：打开后置相机预览，逐帧用zxing识别二维码/条码。识别成功后以RESULT_OK返回，
 * 结果文字放在extra "QR_SCAN"（Configs.QR_SCAN）中；按返回键则为RESULT_CANCELED。
 */
public class CaptureActivity extends AppCompatActivity implements Camera.PreviewCallback {
    public Camera camera;
    public FrameLayout previewContainer;
    public CameraPreview cameraPreview;
    public MultiFormatReader reader = new MultiFormatReader();
    /** 已返回结果后不再识别后续的帧 */
    public boolean handled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        previewContainer = new FrameLayout(this);
        setContentView(previewContainer);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            // 相机不可用（无权限或被占用）
            e.printStackTrace();
            finish();
            return;
        }
        cameraPreview = new CameraPreview(this, camera);
        previewContainer.addView(cameraPreview);
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (cameraPreview != null) {
            previewContainer.removeView(cameraPreview);
            cameraPreview = null;
        }
    }

    /**
     * 每一帧预览数据（NV21）按预览尺寸识别，识别成功即返回结果
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (handled || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text != null) {
            handled = true;
            Intent intent = new Intent();
            intent.putExtra(Configs.QR_SCAN, text);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 识别一帧NV21数据（只用其中的亮度平面），没有识别到时返回null
     */
    public String decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            Result result = reader.decode(bitmap);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
