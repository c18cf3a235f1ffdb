/*
 * Wraps Glide to load image URLs into ImageViews, keeping request options in instance fields that
 * persist between calls. load and loadWithOptions first store their arguments in those fields,
 * then buildRequest reads the fields to assemble a Glide request, which loadWithOptions finishes
 * with a placeholder before starting it into the view. Because options persist, a call inherits
 * any setting it does not overwrite, such as absoluteUrl, which only load sets.
 */
package com.draravel.connecteddiagnostics.image;

import android.content.Context;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.draravel.connecteddiagnostics.util.PreferenceStore;

/**
 * Builds image load requests and loads the images into image views.
 */

public class ImageLoader {

    private Context context;
    private Animation animation;
    private Priority priority;
    /**
     * -1 means there is no fallback, and it is consulted only when the caller passes -1 as the
     * placeholder.
     */
    private int fallbackResId = -1;
    private BitmapTransformation transformation;
    private DiskCacheStrategy diskCacheStrategy;
    private RequestListener<String, GlideDrawable> requestListener;
    private DrawableRequestBuilder<String>  request;
    /**
     * False means the path is relative and gets the API base prepended. Only load sets this, so
     * loadWithOptions reuses the last value.
     */
    private boolean absoluteUrl;
    private boolean skipMemoryCache = false;

    public ImageLoader(Context context) {
        this.context = context;
        animation = null;
        priority = Priority.NORMAL;
        // Only the disk cache is used by default, with the strategy "RESULT".
        diskCacheStrategy = DiskCacheStrategy.RESULT;
        requestListener = null;
        absoluteUrl = false;
    }

    public DrawableRequestBuilder buildRequest(String urlValue) {

        // Relative paths are appended directly to the base (preference "apiBaseUrl", shared with
        // RequestBuilder), which has no trailing slash. So "/img.png" gives ".../ctmp/v3/img.png".
        if (!absoluteUrl)
        {
            urlValue = PreferenceStore.getString("apiBaseUrl", "https://diagnostics.example/CTPMobileAPI/ctmp/v3") + urlValue;
        }

        // loadWithOptions stores whatever strategy it is given, so a null argument falls back to
        // RESULT here.
        if (diskCacheStrategy == null) {
            diskCacheStrategy = DiskCacheStrategy.RESULT;
        }

        // Each call replaces the stored request with a new builder, and the options below are
        // applied only when they are set.
        request = Glide.with(context).load(urlValue)
                .priority(priority)
                .diskCacheStrategy(diskCacheStrategy);

        if(skipMemoryCache)
        {
            request.skipMemoryCache(true);
        }

        if (animation != null) {
            request.animate(animation);
        }

        if (transformation != null) {
            request.bitmapTransform(transformation);
        }

        if (requestListener != null) {
            request.listener(requestListener);
        }

        return request;
    }

    public void load(String imagePath, ImageView imageView, int placeHolder, boolean absoluteUrl) {

        this.absoluteUrl = absoluteUrl;
        // This reuses the options left in the fields by earlier calls, but always clears the
        // request listener.
        loadWithOptions(imagePath, imageView, placeHolder, skipMemoryCache, transformation, null, diskCacheStrategy);
    }

    public void loadWithOptions(String imagePath, ImageView imageView, int placeHolder,
                                boolean skipMemoryCache, BitmapTransformation transformation,
                                RequestListener<String, GlideDrawable> requestListener,
                                DiskCacheStrategy diskCacheStrategy) {

        this.diskCacheStrategy = diskCacheStrategy;
        this.skipMemoryCache = skipMemoryCache;
        this.transformation = transformation;
        this.requestListener = requestListener;

        DrawableRequestBuilder request = buildRequest(imagePath);

        // -1 means no placeholder was requested. For example, load(path, view, -1, false) shows
        // fallbackResId only when that value is not -1, and otherwise shows no placeholder.
        if ( placeHolder != -1)
        {
            request.placeholder(placeHolder);
        }
        else
        {
            if (fallbackResId != -1)
            {
                placeHolder = fallbackResId;
                request.placeholder(placeHolder);
            }
        }

        // into starts the load, and the view receives the image once Glide finishes.
        request.into(imageView);
    }
}
