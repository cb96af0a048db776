/*
 * An abstract base whose three start calls each take a query or url plus an isLoading string, and
 * subclasses do the loading.
 */
package app.comic;

/**
 * Starts the list loads: search, a category page and the popular (home) page.
 */
public abstract class ComicListPresenter {
    public abstract void startSearch(String query, String isLoading);

    public abstract void startNormal(String urlNomal, String isLoading);

    public abstract void startPopular(String urlPopular, String isLoading);
}
