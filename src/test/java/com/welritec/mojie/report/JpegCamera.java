/*
 * Shadows Camera with Robolectric's ShadowCamera, but takePicture hands back a real JPEG: a 64×48
 * bitmap filled red, compressed at quality 90. Only the jpeg callback is called, never shutter,
 * raw or postview.
 */
package com.welritec.mojie.report;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/** The camera device: Robolectric's shadow, whose picture is a small real JPEG. */
@Implements(Camera.class)
public class JpegCamera extends ShadowCamera {
    @RealObject
    Camera camera;

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The callback runs synchronously, before takePicture returns, and receives the shadowed
        // Camera.
        jpeg.onPictureTaken(out.toByteArray(), camera);
    }
}
