/*
 * Holds one bookmark's fields as plain public strings, with no checks.
 */
package app.comic;

/**
 * One followed comic, stored by the detail screen in the "COMIC_MARK" map of its type.
 */
public class BookmarkEntry {
    public String name;
    public String title;
    public String url;
    public String thumbnail;
}
