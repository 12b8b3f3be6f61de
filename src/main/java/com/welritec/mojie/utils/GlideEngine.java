/*
 * Lets PictureSelector load images through Glide 3, from one shared instance created on first use.
 * Plain loads go straight to the ImageView; folder and grid thumbnails are center-cropped to fixed
 * pixel sizes, and the resized result is cached on disk. The preview load decodes a bitmap,
 * reports loading through the optional callback, and then shows the image either in the zoomable
 * long-image view or in the plain ImageView, chosen by the bitmap's shape.
 */
package com.welritec.mojie.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * PictureSelector的图片加载引擎，用Glide 3.7加载
 */
public class GlideEngine implements ImageEngine {

    private static GlideEngine instance;

    private GlideEngine() {
    }

    public static GlideEngine createGlideEngine() {
        // Double-checked: the outer test skips the lock once the instance exists, and the inner
        // test stops two threads that both passed the outer test from each creating one.
        if (instance == null) {
            synchronized (GlideEngine.class) {
                if (instance == null) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    /**
     * 加载图片
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 加载预览大图：长图交给SubsamplingScaleImageView显示，其余显示在ImageView上
     */
    @Override
    public void loadImage(Context context, String url, final ImageView imageView,
                          final SubsamplingScaleImageView longImageView, final OnImageCompleteCallback callback) {
        // asBitmap makes Glide hand back a Bitmap, whose width and height are needed to choose a
        // view.
        Glide.with(context).load(url).asBitmap().into(new BitmapImageViewTarget(imageView) {
            @Override
            public void onLoadStarted(android.graphics.drawable.Drawable placeholder) {
                // super shows Glide's placeholder before the callback is told that loading has
                // begun.
                super.onLoadStarted(placeholder);
                if (callback != null) {
                    callback.onShowLoading();
                }
            }

            @Override
            public void onLoadFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                // callback may be null, so every call to it is guarded.
                super.onLoadFailed(e, errorDrawable);
                if (callback != null) {
                    callback.onHideLoading();
                }
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // Loading is hidden before the view is chosen, so the spinner goes away even when
                // resource is null.
                if (callback != null) {
                    callback.onHideLoading();
                }
                if (resource != null) {
                    // isLongImg decides from the two dimensions alone, and exactly one of the two
                    // views is left visible.
                    boolean eqLongImage = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                    longImageView.setVisibility(eqLongImage ? View.VISIBLE : View.GONE);
                    imageView.setVisibility(eqLongImage ? View.GONE : View.VISIBLE);
                    if (eqLongImage) {
                        // 加载长图
                        longImageView.setQuickScaleEnabled(true);
                        longImageView.setZoomEnabled(true);
                        longImageView.setDoubleTapZoomDuration(100);
                        // Center-crop as the minimum scale keeps a tall image filling the view's
                        // width, so it cannot be zoomed out to a thin strip.
                        longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                        longImageView.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
                        // The state centres on point (0,0) with no rotation, so a tall image opens
                        // at its top rather than its middle.
                        longImageView.setImage(ImageSource.bitmap(resource),
                                new ImageViewState(0, new PointF(0, 0), 0));
                    } else {
                        // 普通图片
                        imageView.setImageBitmap(resource);
                    }
                }
            }
        });
    }

    /**
     * 加载相册目录封面
     */
    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        // override decodes at a fixed 180x180 px whatever the ImageView's size, and RESULT caches
        // that resized output, so reopening the folder list reads small files from disk instead of
        // decoding full photos again.
        Glide.with(context).load(url).asBitmap().centerCrop().override(180, 180)
                .diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageView);
    }

    /**
     * 加载图片列表的缩略图
     */
    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        // Same as the folder cover but at 200x200 and without asBitmap, so Glide picks the
        // resource type itself.
        Glide.with(context).load(url).centerCrop().override(200, 200)
                .diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageView);
    }
}
