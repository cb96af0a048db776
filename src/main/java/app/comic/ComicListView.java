/*
 * One callback for each kind of list, so a screen can fill its top, new, hot, search and general
 * sections separately.
 */
package app.comic;

import com.bririno.watchanimeonl21.model_Ani7.Comic;

import java.util.List;

/**
 * Receives the lists ComicListPresenterImpl loads, on the main thread.
 */
public interface ComicListView {
    void onTopComics(List<Comic> topComics);

    void onNewComics(List<Comic> newComics);

    void onHotComics(List<Comic> hotComics);

    void onSearchResults(List<Comic> searchResults);

    void onComicsLoaded(List<Comic> comics);
}
