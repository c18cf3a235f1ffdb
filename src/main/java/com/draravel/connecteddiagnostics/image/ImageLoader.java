package com.draravel.connecteddiagnostics.image;

import android.content.Context;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.a.a.d.b.b_2;
import com.a.a.d.d.a.d;
import com.a.a.d.g;
import com.a.a.e_2;
import com.a.a.g_2;

/**
 * Builds image load requests and loads the images into image views.
 */

public class ImageLoader {

    private Context context;
    private Animation animation;
    private g_2 priority;
    /**
     * -1 means no fallback. The fallback is applied only when the caller's placeholder is also -1.
     */
    private int fallbackResId = -1;
    private d transformation;
    private b_2 diskCacheStrategy;
    private com.a.a.h.d<String, com.a.a.d.d.b.b_2> cache;
    private com.a.a.a_2<String>  request;
    private boolean absoluteUrl;
    private boolean skipMemoryCache = false;

    public ImageLoader(Context context) {
        this.context = context;
        animation = null;
        priority = g_2.NORMAL;
        // Only the disk cache is used by default, with the strategy "RESULT".
        diskCacheStrategy = b_2.RESULT;
        cache = null;
        absoluteUrl = false;
    }

    public com.a.a.a_2 buildRequest(String urlValue) {

        // Relative paths are appended directly to the base, which has no trailing slash. So
        // "/img.png" gives ".../ctmp/v3/img.png".
        if (!absoluteUrl)
        {
            urlValue = "https://diagnostics.example/CTPMobileAPI/ctmp/v3" + urlValue;
        }

        // Falls back to the default when a caller passed a null strategy, because the chain below
        // is always given a strategy.
        if (diskCacheStrategy == null) {
            diskCacheStrategy = b_2.RESULT;
        }

        // The request is also kept in a field. Each call overwrites it, so only the most recent
        // request is held.
        request = e_2.b(context).a(urlValue)
                .a(priority)
                .a(diskCacheStrategy);

        if(skipMemoryCache)
        {
            request.a();
        }

        if (animation != null) {
            request.a(animation);
        }

        if (transformation != null) {
            request.a(new g[]{transformation});
        }

        if (cache != null) {
            request.a(cache);
        }

        return request;
    }

    public void load(String imagePath, ImageView imageView, int placeHolder, boolean absoluteUrl) {

        // The flag stays set on this instance and affects every later buildRequest call, not just
        // this load.
        this.absoluteUrl = absoluteUrl;
        // This reuses the options left in the fields by earlier calls, but always clears the
        // cache.
        loadWithOptions(imagePath, imageView, placeHolder, skipMemoryCache, transformation, null, diskCacheStrategy);
    }

    public void loadWithOptions(String imagePath, ImageView imageView, int placeHolder,
                                boolean skipMemoryCache, d transformation,
                                com.a.a.h.d<String, com.a.a.d.d.b.b_2> cache,
                                b_2 diskCacheStrategy) {

        // The options go into fields because buildRequest reads them from there. They remain in
        // effect for later loads on this instance.
        this.diskCacheStrategy = diskCacheStrategy;
        this.skipMemoryCache = skipMemoryCache;
        this.transformation = transformation;
        this.cache = cache;

        com.a.a.a_2 request = buildRequest(imagePath);

        // -1 means no placeholder was given.
        if ( placeHolder != -1)
        {
            request.a(placeHolder);
        }
        else
        {
            if (fallbackResId != -1)
            {
                placeHolder = fallbackResId;
                request.a(placeHolder);
            }
        }

        request.a(imageView);
    }
}
