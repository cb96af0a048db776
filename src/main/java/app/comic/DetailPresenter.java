/*
 * Lets a screen start loading a comic's detail by its page url.
 */
package app.comic;

public interface DetailPresenter {
    void loadDetail(String comicUrl);
}
