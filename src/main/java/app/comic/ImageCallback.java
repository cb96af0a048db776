/*
 * The per-load listener of ImageLoader; a cancelled load calls neither method.
 */
package app.comic;

/**
 * Told on the main thread whether an image reached its view.
 */
public interface ImageCallback {
    void onSuccess();

    void onError();
}
