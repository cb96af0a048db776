/*
 * Callback interface that hands a loaded ComicNomalDetail to onDetailLoaded.
 */
package app.comic;

import com.bririno.watchanimeonl21.model_Ani7.ComicNomalDetail;

public interface DetailListener {
    void onDetailLoaded(ComicNomalDetail detail);
}
