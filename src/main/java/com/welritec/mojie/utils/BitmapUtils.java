/*
 * Static photo-file helpers that share no state: one reads the EXIF orientation as degrees, one
 * rotates a bitmap into a new bitmap, and one writes a bitmap as a full-quality JPEG. A typical
 * flow reads the degree from a file path, rotates the decoded bitmap by that degree, then saves
 * the result back over the path.
 */
package com.welritec.mojie.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类：读取EXIF旋转角度、旋转图片、保存图片
 */
public class BitmapUtils {

    /**
     * 读取图片的EXIF旋转角度
     *
     * @param path 图片路径
     * @return 0, 90, 180 或 270
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // A missing orientation tag falls back to ORIENTATION_NORMAL, and mirrored or
            // transposed orientations match no case, so both give 0.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            // An unreadable file is logged and reported as 0 degrees, so callers never see the
            // exception.
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 旋转图片
     *
     * @param angle  角度
     * @param bitmap 原图
     * @return 旋转后的图片
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // postRotate turns about the origin; createBitmap then sizes the output to hold the
        // rotated content, so 90 degrees on a 400x300 bitmap gives 300x400.
        matrix.postRotate(angle);
        // Passing true as the filter flag smooths pixels that are resampled by the rotation.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 以JPEG格式保存图片到指定路径，已存在的文件会被覆盖
     *
     * @param bitmap 图片
     * @param path   保存路径
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        FileOutputStream out = null;
        try {
            // Opening the stream creates the file or truncates an existing one before anything is
            // written.
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
