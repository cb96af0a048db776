/*
 * Callback interface; GenreLoader calls onGenresLoaded with the parsed genre list.
 */
package app.comic;

import java.util.List;

public interface GenreListener {
    void onGenresLoaded(List<GenreItem> items);
}
