/*
 * Holds what one image load needs and whether it has been superseded; ImageLoader creates one per
 * load, calls cancel when a newer load takes the same view, and calls complete or error on the
 * main thread only while the action is not cancelled.
 */
package app.comic;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

/**
 * One image load for one target. The target is held weakly, so a view that is gone is not kept
 * alive by its load. A cancelled action is never completed.
 */
abstract class ImageAction<T> {
    final ImageLoader loader;
    final WeakReference<T> target;
    final ImageRequest request;
    final int errorResId;
    final Drawable errorDrawable;
    final boolean noFade;
    /**
     * Set once by cancel and never reset; ImageLoader reads it in its main-thread callback to drop
     * a stale result.
     */
    boolean cancelled;

    ImageAction(ImageLoader loader, T target, ImageRequest request, int memoryPolicy, int networkPolicy, int errorResId, Drawable errorDrawable, String key, Object tag, boolean noFade) {
        this.loader = loader;
        this.target = new WeakReference<>(target);
        this.request = request;
        this.errorResId = errorResId;
        this.errorDrawable = errorDrawable;
        this.noFade = noFade;
    }

    void cancel() {
        cancelled = true;
    }

    abstract void complete(Bitmap result, ImageLoader.LoadedFrom from);

    abstract void error();
}
