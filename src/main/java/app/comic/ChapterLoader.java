/*
 * Lets a screen start loading a comic's chapter list by its url.
 */
package app.comic;

public interface ChapterLoader {
    void loadChapters(String comicUrl);
}
