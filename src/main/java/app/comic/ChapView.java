/*
 * The callback the chapter loader uses to hand its results back to the screen.
 */
package app.comic;

import java.util.List;

public interface ChapView {
    /**
     * Receives a chapter's title and image urls on the main thread. Both are empty on failure.
     */
    void showChapImages(String title, List<String> images);
}
