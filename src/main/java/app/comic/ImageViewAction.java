/*
 * Image-load action bound to an ImageView. On success, complete() puts the bitmap into the view
 * through FadeDrawable and then calls the optional callback. On failure, error() shows the error
 * resource or drawable and then calls it. When target.get() returns null, both return without
 * touching a view or the callback. cancel() drops the callback so that a cancelled load reports
 * nothing.
 */
package app.comic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

class ImageViewAction extends ImageAction<ImageView> {

    ImageCallback completionListener;

    ImageViewAction(ImageLoader loader, ImageView imageView, ImageRequest request, int memoryPolicy, int networkPolicy, int errorResId, Drawable errorDrawable, String key, Object tag, ImageCallback callback, boolean noFade) {
        super(loader, imageView, request, memoryPolicy, networkPolicy, errorResId, errorDrawable, key, tag, noFade);
        this.completionListener = callback;
    }

    @Override
    void cancel() {
        super.cancel();
        if (completionListener != null) {
            completionListener = null;
        }
    }

    @Override
    public void complete(Bitmap result, ImageLoader.LoadedFrom from) {
        if (result == null) {
            // Success needs a bitmap; a null result throws AssertionError carrying this action's
            // description.
            throw new AssertionError(
                    String.format("Attempted to complete action with no result!\n%s", this));
        }

        ImageView target = this.target.get();
        if (target == null) {
            return;
        }

        Context context = this.loader.context;
        boolean debugging = this.loader.debugging;
        FadeDrawable.setBitmap(target, context, result, from, this.noFade, debugging);

        if (completionListener != null) {
            completionListener.onSuccess();
        }
    }

    @Override
    public void error() {
        ImageView target = this.target.get();
        if (target == null) {
            return;
        }
        // errorResId wins when it is non-zero, then errorDrawable; with neither, the view keeps
        // its current image.
        if (this.errorResId != 0) {
            target.setImageResource(this.errorResId);
        } else if (this.errorDrawable != null) {
            target.setImageDrawable(this.errorDrawable);
        }
        if (completionListener != null) {
            completionListener.onError();
        }
    }
}
