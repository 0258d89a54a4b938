/*
 * Loads one image as a Bitmap through Glide and tries candidate URLs in order until one succeeds.
 * loadImage turns a key into a candidate list, using the optional static UrlTransformation and
 * TextInputPresenter.buildUrlCandidates. loadImageFromIndex starts at index 0 and, from Glide's
 * failure callback, calls itself with the next index. The listener gets onLoad for each attempt,
 * onLoadItemFail for each failed URL, and a final onLoadSuccess or onLoadFail.
 */
package com.zalrerex.whiteboard.presenter.watch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.zalrerex.whiteboard.UrlTransformation;
import com.zalrerex.whiteboard.presenter.TextInputPresenter;

import java.util.List;

public final class ImageLoader {
    /**
     * Static, so a transformation set here applies to every later loadImage call until it is
     * replaced; null skips the step.
     */
    private static UrlTransformation urlTransformation;

    public static void setUrlTransformation(UrlTransformation trans) {
        urlTransformation = trans;
    }

    public interface OnImageLoaderListener {
        void onLoad(Target target);

        void onLoadSuccess(Bitmap bitmap);

        void onLoadFail(String msg, String url, Drawable errorDrawable);

        void onLoadItemFail(String msg, String url);
    }

    public static void loadImage(final Context context, String key, List<List<String>> hostGroup, final OnImageLoaderListener listener) {
        if(TextUtils.isEmpty(key)){
            listener.onLoadFail("load image url is null",null,null);
            return;
        }

        if (urlTransformation != null) {
            key = urlTransformation.transform(key);
        }
        boolean isHttp = key.contains("http://") || key.contains("https://");
        final List<String> urls = TextInputPresenter.buildUrlCandidates(key, hostGroup, isHttp);

        loadImageFromIndex(context, urls, 0, listener);
    }

    public static void clearTarget(Context context, Target target) {
        // A null target or a finishing or destroyed Activity skips the clear, so Glide.with is
        // reached only for a live context.
        if (target != null && isActivityAlive(context)) {
            Glide.with(context).clear(target);
        }
    }

    public static void loadImageFromIndex(final Context context,
                                          final List<String> urls,
                                          final int index,
                                          final OnImageLoaderListener listener) {

        // A null or empty list, or an index outside 0..size-1, returns with no callback, so a
        // caller whose candidate list is empty never hears a result.
        if (urls == null || urls.size() == 0 || index < 0 || index > urls.size() - 1) {
            return;
        }

        final String url = urls.get(index);
        // Checked again on every retry, so an Activity that finishes between attempts stops the
        // chain with onLoadFail.
        if (!isActivityAlive(context)) {
            if (listener != null) {
                listener.onLoadFail(" activity is destroyed", url, null);
            }
            return;
        }

        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (listener != null) {
                    listener.onLoadSuccess(resource);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // Each failed URL is reported before the next one is tried. With three URLs, a
                // failure at index 0 or 1 moves on, and a failure at index 2 ends with onLoadFail,
                // carrying that URL and Glide's error drawable.
                if (listener != null) {
                    listener.onLoadItemFail("load failed", url);
                }

                if ((index >= 0 && index < urls.size() - 1)) {//继续加载
                    loadImageFromIndex(context, urls, index + 1, listener);
                } else {//加载失败
                    if (listener != null) {
                        listener.onLoadFail("load failed", url, errorDrawable);
                    }
                }
            }
        };

        Glide.with(context)
                .asBitmap()
                .load(url)
                .into(target);


        // Called after into() once per attempt, so each retry hands the listener a new target to
        // pass to clearTarget.
        if (listener != null) {
            listener.onLoad(target);
        }

    }

    private static boolean isActivityAlive(Context context) {
        if (context == null) {
            return false;
        }

        // A non-Activity context always counts as alive; an Activity counts as dead once it is
        // finishing or destroyed.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !(activity.isDestroyed() || activity.isFinishing());
        }

        return true;
    }
}
