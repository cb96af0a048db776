/*
 * Wraps a loaded bitmap in a drawable whose alpha rises from 0 to 255 over the fade time, counted
 * from when the drawable is built.
 */
package app.comic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * A bitmap that fades in over 200 ms after it is set.
 */
final class FadeDrawable extends BitmapDrawable {
    private static final float FADE_DURATION = 200f;
    /**
     * Taken when the drawable is built, so the fade counts from the moment the image is set.
     */
    private final long startTime = SystemClock.uptimeMillis();
    private boolean fading;

    private FadeDrawable(Context context, Bitmap bitmap, boolean fading) {
        super(context.getResources(), bitmap);
        this.fading = fading;
    }

    /**
     * Network images fade in unless noFade is set; images from resources show at once.
     */
    static void setBitmap(ImageView target, Context context, Bitmap bitmap, ImageLoader.LoadedFrom loadedFrom, boolean noFade, boolean debugging) {
        target.setImageDrawable(new FadeDrawable(context, bitmap, !noFade && loadedFrom == ImageLoader.LoadedFrom.NETWORK));
    }

    @Override
    public void draw(Canvas canvas) {
        if (fading) {
            // Example: 100 ms after the start, progress is 0.5 and alpha is 127; from 200 ms on,
            // alpha stays 255 and fading ends.
            float progress = (SystemClock.uptimeMillis() - startTime) / FADE_DURATION;
            fading = progress < 1f;
            setAlpha(fading ? (int) (255 * progress) : 255);
        }
        super.draw(canvas);
    }
}
