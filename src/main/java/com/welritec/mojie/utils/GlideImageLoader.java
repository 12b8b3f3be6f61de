/*
 * Adapts Glide to Unicorn's UnicornImageLoader so the SDK's images load through Glide. loadImage
 * requests the URL as a Bitmap and passes the result or failure to the listener asynchronously.
 */
package com.welritec.mojie.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

public class GlideImageLoader implements UnicornImageLoader {

    public Context context;

    public GlideImageLoader(Context context){
        // Keeping the application context stops requests from holding an activity and ties them to
        // the application lifecycle.
        this.context = context.getApplicationContext();
    }

    @Override
    public Bitmap loadImageSync(String url, int width, int height) {
        return null;
    }

    @Override
    public void loadImage(String url, int width, int height, final ImageLoaderListener listener) {

        final int w;
        final int h;

        // 未给出尺寸时按原图大小加载
        if(width <= 0 || height <= 0){
            // Integer.MIN_VALUE is Glide's original-size marker. One missing side resets both, so
            // 200 by 0 loads the full image.
            w = Integer.MIN_VALUE;
            h = Integer.MIN_VALUE;
        }else{
            w = width;
            h = height;
        }

        Glide.with(context)
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(w, h) {

                    @Override
                    public void onLoadFailed(Exception exception, Drawable placeholder) {
                        // With a null listener the result is simply dropped.
                        if(listener!= null){
                            listener.onLoadFailed(exception);
                        }
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if(listener!= null){
                            listener.onLoadComplete(resource);
                        }
                    }
                });

    }
}
