/*
 * Lets a screen start loading one chapter's images by the chapter url.
 */
package app.comic;

public interface ChapPresenter {
    void loadChap(String chapUrl);
}
