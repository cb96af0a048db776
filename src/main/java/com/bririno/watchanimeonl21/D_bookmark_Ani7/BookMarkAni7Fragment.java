/*
 * Reads the bookmark map saved as JSON for the current type and turns each entry into a Comic
 * carrying only name, url and thumbnail. The resulting list goes to a three-column grid adapter.
 */
package com.bririno.watchanimeonl21.D_bookmark_Ani7;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.comic.AppConstants;
import app.comic.AppHelper;
import app.comic.BaseFragment;
import app.comic.BookmarkEntry;
import app.comic.ComicGridAdapter;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.bririno.watchanimeonl21.R;
import com.bririno.watchanimeonl21.model_Ani7.Comic;

import java.util.ArrayList;
import java.util.List;

/**
 * The comics followed on the detail screen, for the current type, in a grid; a tap opens the
 * detail.
 */
public class BookMarkAni7Fragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.bookmark_fragment;
    }

    @Override
    public void bindViews(View view) {
        // Manga bookmarks live in MANGA_PREF and every other type in COMIC_PREF; DetailTest shows
        // an anime follow landing in COMIC_PREF.
        String prefName = AppConstants.currentType.equals(AppConstants.typeMangaValue) ? AppConstants.MANGA_PREF : AppConstants.COMIC_PREF;
        String json = AppHelper.getInstance().getString("COMIC_MARK", "", prefName);
        // Gson returns null for the empty default, which the check below turns into an empty grid;
        // the map iterates in the order its entries were stored.
        LinkedHashTreeMap<String, BookmarkEntry> marks = new Gson().fromJson(json, new TypeToken<LinkedHashTreeMap<String, BookmarkEntry>>() {
        }.getType());
        List<Comic> comics = new ArrayList<>();
        if (marks != null) {
            for (BookmarkEntry entry : marks.values()) {
                // The remaining Comic fields stay null for bookmarked items.
                Comic comic = new Comic();
                comic.comicName = entry.name;
                comic.comicUrlContent = entry.url;
                comic.comicUrlThumbnail = entry.thumbnail;
                comics.add(comic);
            }
        }
        RecyclerView recyclerView = view.findViewById(R.id.rvBookmark);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(new ComicGridAdapter(comics, getActivity()));
    }
}
