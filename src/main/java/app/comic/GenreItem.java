/*
 * Holds a genre's display name and its link, with no checks.
 */
package app.comic;

/**
 * One genre or category link of a site's menu.
 */
public class GenreItem {
    public String name;
    public String url;
}
