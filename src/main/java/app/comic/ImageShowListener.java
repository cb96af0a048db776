/*
 * A one-method callback interface for chapter images that fail to show.
 */
package app.comic;

public interface ImageShowListener {
    /**
     * Called when an image of a chapter could not be shown.
     */
    void show();
}
