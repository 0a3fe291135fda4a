/*
 * Glide helpers that put a url or resource either into an ImageView's image or onto any view's
 * background. The background path goes through BackgroundTarget, so clearing and reloading follow
 * the same request handling as images. An empty url clears the view instead of loading.
 */
package com.talvonex.hry.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

public class ImageUtils {

    // An empty url clears the view instead of loading.
    public static void setImage(Context context, String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            // Clearing cancels any pending request for the view, so a late result cannot overwrite
            // the emptied image.
            Glide.with(context).clear(imageView);
            imageView.setImageDrawable(null);
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    public static void setImage(String url, ImageView imageView) {
        // Takes the Glide context from the view itself, for callers without a Context at hand.
        setImage(imageView.getContext(), url, imageView);
    }

    public static void setImage(Context context, int resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }

    public static void setViewBg(Context context, String url, View view) {
        if (TextUtils.isEmpty(url)) {
            // Clearing cancels the view's pending background request; the background is then
            // emptied directly.
            Glide.with(context).clear(new BackgroundTarget(view));
            view.setBackground(null);
            return;
        }
        Glide.with(context).load(url).into(new BackgroundTarget(view));
    }

    public static void setViewBg(Context context, int resId, View view) {
        Glide.with(context).load(resId).into(new BackgroundTarget(view));
    }

    // Puts the loaded drawable on the view's background; the request is kept on the view, so a
    // newer load replaces an older one.
    private static class BackgroundTarget extends CustomViewTarget<View, Drawable> {

        BackgroundTarget(View view) {
            super(view);
        }

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            view.setBackground(resource);
        }

        /**
         * A failed load leaves the current background as it was, and no error drawable is shown.
         */
        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
        }

        @Override
        protected void onResourceCleared(@Nullable Drawable placeholder) {
            // When Glide releases the drawable, the background switches to the placeholder, which
            // may be null, so a released drawable is not left on the view.
            view.setBackground(placeholder);
        }
    }
}
