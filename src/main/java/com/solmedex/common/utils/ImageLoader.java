/*
 * Builds Glide request options for the common cases (corner radius, placeholder and error images,
 * cache bypass, a fixed size) and passes each overload's options to the RequestOptions form, which
 * starts one Glide load into the view. Every rounded overload gets its transform from rounded, so
 * a radius of zero or less means square corners.
 */
package com.solmedex.common.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads a url, file path, asset url, resource id or bitmap into an image view through Glide.
 * Radii are in dp.
 */
public class ImageLoader {

    public static void loadImage(Context context, Object model, ImageView view) {
        loadImage(context, model, view, new RequestOptions());
    }

    public static void loadImage(Context context, Object model, ImageView view, int radius) {
        loadImage(context, model, view, rounded(radius));
    }

    /** With useCache false the image is read again, for files rewritten in place. */
    public static void loadImage(Context context, Object model, ImageView view, int radius, boolean useCache) {
        // With useCache false, both the memory cache and the disk cache are skipped, so a file
        // rewritten under the same path is decoded fresh. With true, Glide's AUTOMATIC disk
        // strategy is used.
        loadImage(context, model, view, rounded(radius).skipMemoryCache(!useCache)
                .diskCacheStrategy(useCache ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.NONE));
    }

    public static void loadImage(Context context, Object model, ImageView view, int placeholder, int error) {
        loadImage(context, model, view, new RequestOptions().placeholder(placeholder).error(error));
    }

    public static void loadImage(Context context, Object model, ImageView view, int placeholder, int error, int radius) {
        loadImage(context, model, view, rounded(radius).placeholder(placeholder).error(error));
    }

    public static void loadWithSize(Context context, Object model, ImageView view, int placeholder, int error, int width) {
        RequestOptions options = new RequestOptions().placeholder(placeholder).error(error);
        // override(width) sets both target dimensions to width, so 300 asks for a 300 by 300
        // bound. Zero or less leaves the view's own size.
        loadImage(context, model, view, width > 0 ? options.override(width) : options);
    }

    public static void loadImage(Context context, Object model, ImageView view, RequestOptions options) {
        Glide.with(context).load(model).apply(options).into(view);
    }

    private static RequestOptions rounded(int radius) {
        // The radius is converted with the system density, so 8 dp at density 2.0 becomes 16 px.
        return radius > 0 ? RequestOptions.bitmapTransform(new RoundedCorners(ScreenUtils.dpToPx(radius))) : new RequestOptions();
    }
}
