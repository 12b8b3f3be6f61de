/*
 * Loads an image URL into an ImageView with Glide and, once the image is ready, resets the view's
 * layout height so the picture fills the view's width. All three overloads build the same request
 * chain: they cache the source data on disk, attach a listener whose onResourceReady switches to
 * FIT_XY scaling and rewrites the LayoutParams, then start the load with into. They differ in how
 * the height is derived, either from a fixed width divisor or from the drawable's own aspect
 * ratio. They also differ in whether a second container view is resized to match.
 */
package com.welritec.mojie.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class GlideUtils {

    /**
     * Height here comes from the content width alone, not from the image. With a 376 px wide view
     * and 10 px of left and right padding, vw is 356 and 356 / 1.78 gives 200; top and bottom
     * padding are then added back. defaultSrcId is shown both while loading and if the load fails.
     */
    public static void loadIntoUseFitWidth(Context context, String imageUrl, int defaultSrcId, final ImageView imageView) {
        DrawableTypeRequest<String> glideRequest = Glide.with(context).load(imageUrl);

        // SOURCE keeps the downloaded original on disk, so later calls for the same URL can decode
        // it without fetching it again.
        glideRequest.diskCacheStrategy(DiskCacheStrategy.SOURCE);

        glideRequest.listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Returning false leaves Glide to run its normal failure handling, which shows the
                // error drawable set below.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable drawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (imageView == null) {
                    return false;
                }
                // FIT_XY stretches the drawable to the new bounds; without it the height change
                // would not make the image fill the view.
                if (imageView.getScaleType() != ImageView.ScaleType.FIT_XY) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                // getWidth is 0 until the view has been laid out, which makes the computed content
                // height 0 and leaves only the padding.
                int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
                float scale = (float) vw / (float) 1.78;
                params.height = (int) scale + imageView.getPaddingTop() + imageView.getPaddingBottom();
                imageView.setLayoutParams(params);
                // Returning false lets Glide still hand the drawable to the ImageView target, so
                // the image appears after the height has been changed.
                return false;
            }
        });

        glideRequest.placeholder(defaultSrcId);
        glideRequest.error(defaultSrcId);

        glideRequest.into(imageView);
    }

    /**
     * Keeps the image's own aspect ratio: for an 800x600 drawable in a 1080 px wide view, vh is
     * 600 * 1080 / 800 = 810. No placeholder or error image is set.
     */
    public static void loadIntoUseFitWidth(Context context, String imageUrl, final ImageView imageView) {
        DrawableTypeRequest<String> glideRequest = Glide.with(context).load(imageUrl);

        glideRequest.diskCacheStrategy(DiskCacheStrategy.SOURCE);

        glideRequest.listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable drawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (imageView == null) {
                    return false;
                }
                // The drawable is set here directly, before resizing; Glide sets it again
                // afterwards because the listener returns false.
                imageView.setImageDrawable(drawable);
                if (imageView.getScaleType() != ImageView.ScaleType.FIT_XY) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                int vw = imageView.getWidth();
                int vh = (int) (drawable.getIntrinsicHeight() * (float) vw / drawable.getIntrinsicWidth());
                params.height = vh;
                imageView.setLayoutParams(params);
                return false;
            }
        });

        glideRequest.into(imageView);
    }

    /**
     * Uses the same aspect-ratio sizing as the three-argument overload, then gives viewContainer
     * exactly the image's width and height so a wrapper view matches the picture.
     */
    public static void loadIntoUseFitWidth(Context context, String imageUrl,
                                           final ImageView imageView,
                                           final View viewContainer) {
        DrawableTypeRequest<String> glideRequest = Glide.with(context).load(imageUrl);

        glideRequest.diskCacheStrategy(DiskCacheStrategy.SOURCE);

        glideRequest.listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable drawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (imageView == null) {
                    return false;
                }
                imageView.setImageDrawable(drawable);
                if (imageView.getScaleType() != ImageView.ScaleType.FIT_XY) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                int vw = imageView.getWidth();
                int vh = (int) (drawable.getIntrinsicHeight() * (float) vw / drawable.getIntrinsicWidth());
                params.height = vh;
                imageView.setLayoutParams(params);

                // viewContainer is used without a null check, so callers must pass a view that
                // already has LayoutParams.
                ViewGroup.LayoutParams containerParams = viewContainer.getLayoutParams();
                containerParams.height = vh;
                containerParams.width = vw;
                viewContainer.setLayoutParams(containerParams);
                return false;
            }
        });

        glideRequest.into(imageView);
    }
}
