/*
 * Keeps one process-wide ImageLoader, built on the first call; later calls return that same loader
 * whatever context they pass.
 */
package app.comic;

import android.content.Context;

/**
 * The entry to image loading: ImageHelper.with(context).load(url, imageView).
 */
public class ImageHelper {
    private static ImageLoader loader;

    public static ImageLoader with(Context context) {
        if (loader == null) {
            loader = new ImageLoader(context);
        }
        return loader;
    }
}
