/*
 * Callback interface that receives a list of ComicNomalDetailChap in onChaptersLoaded.
 */
package app.comic;

import com.bririno.watchanimeonl21.model_Ani7.ComicNomalDetailChap;

import java.util.List;

public interface ChapterListener {
    void onChaptersLoaded(List<ComicNomalDetailChap> chapters);
}
