/*
 * Each load registers an action for its view in pending, decodes the url on a pool thread and
 * posts the outcome to the main looper. There the entry is cleared only if it still belongs to
 * this action, a cancelled action is dropped, and a bitmap goes to complete while a null result
 * goes to error. pending is what lets the next load for the same view find and cancel the previous
 * action.
 */
package app.comic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bririno.watchanimeonl21.R;

import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads images into ImageViews: http(s) urls from the network and android.resource urls from the
 * app's resources, on TaskExecutors' pool. A new load for a view cancels the one it had, so a
 * recycled row never shows an older image. A failure shows the error image.
 */
public class ImageLoader {
    /**
     * Reported to complete: DISK for android.resource urls, NETWORK for everything else.
     */
    enum LoadedFrom {
        DISK, NETWORK
    }

    final Context context;
    boolean debugging;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Keyed weakly by view, so an entry disappears once its view is collected; put replaces, so
     * each view maps to at most one action, the latest.
     */
    private final Map<ImageView, ImageAction<ImageView>> pending = new WeakHashMap<>();

    ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void load(String url, ImageView imageView) {
        load(url, imageView, null);
    }

    public void load(String url, final ImageView imageView, ImageCallback callback) {
        // A load already running for this view is marked cancelled, not stopped; its fetch still
        // finishes, but its result is thrown away.
        ImageAction<ImageView> previous = pending.get(imageView);
        if (previous != null) {
            previous.cancel();
        }
        final ImageViewAction action = new ImageViewAction(this, imageView, new ImageRequest(url), 0, 0,
                R.drawable.ic_image_error, null, url, null, callback, false);
        pending.put(imageView, action);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        TaskExecutors.getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(action.request.url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Compared by identity: if a newer load replaced the entry meanwhile,
                        // removing it here would let a third load miss that newer action and leave
                        // it uncancelled.
                        if (pending.get(imageView) == action) {
                            pending.remove(imageView);
                        }
                        if (action.cancelled) {
                            return;
                        }
                        if (bitmap != null) {
                            action.complete(bitmap, isResource(action.request.url) ? LoadedFrom.DISK : LoadedFrom.NETWORK);
                        } else {
                            action.error();
                        }
                    }
                });
            }
        });
    }

    private static boolean isResource(String url) {
        return url != null && url.startsWith("android.resource://");
    }

    /**
     * Returns null when the url is empty, cannot be fetched or holds no image.
     */
    private Bitmap decode(String url) {
        try {
            if (isResource(url)) {
                int resId = Integer.parseInt(Uri.parse(url).getLastPathSegment());
                return BitmapFactory.decodeResource(context.getResources(), resId);
            }
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    return null;
                }
                byte[] bytes = response.body().bytes();
                // decodeByteArray gives null when the bytes are not an image, which leads to
                // error() just like a failed fetch.
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        } catch (Exception e) {
            // Any exception, from building the request, the call, the read or the id parse,
            // becomes null, so the caller has a single failure path.
            return null;
        }
    }
}
