/*
 * Fetches a comic page in the background, picks the link selector that matches the url's site, and
 * turns each matching link into a chapter with its text and absolute url. The list goes to the
 * listener on the main thread. bySite is also used by the detail loader to pick its per-site
 * selectors.
 */
package app.comic;

import android.content.Context;
import android.os.AsyncTask;

import com.bririno.watchanimeonl21.model_Ani7.ComicNomalDetailChap;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Loads the chapter or episode list of a comic page, newest first as the sites list them: index 0
 * is the newest. A page that cannot be loaded gives an empty list.
 */
public class ChapterLoaderImpl implements ChapterLoader {
    private ChapterListener listener;

    public ChapterLoaderImpl(Context context, ChapterListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadChapters(final String comicUrl) {
        new AsyncTask<Void, Void, List<ComicNomalDetailChap>>() {
            @Override
            protected List<ComicNomalDetailChap> doInBackground(Void... voids) {
                List<ComicNomalDetailChap> chapters = new ArrayList<>();
                // The selector is picked before the fetch; a url that matches none of the first
                // three checks uses the last selector.
                String links = bySite(comicUrl, "#episode_related li a[href]", ".listing.items.lists li a[href]",
                        ".chapters .chapter a[href]", ".row-content-chapter li a[href]");
                try {
                    // Links are taken in page order, so the list keeps the site's listing order.
                    for (Element link : Jsoup.connect(comicUrl).get().select(links)) {
                        ComicNomalDetailChap chap = new ComicNomalDetailChap();
                        chap.comicChapName = link.text();
                        chap.comicUrlChap = link.attr("abs:href");
                        chapters.add(chap);
                    }
                } catch (Exception e) {
                    // no page: no chapters
                }
                return chapters;
            }

            @Override
            protected void onPostExecute(List<ComicNomalDetailChap> chapters) {
                listener.onChaptersLoaded(chapters);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Picks the value for the site of a comic url: gogoanimes, gogo-stream, mangakatana, else
     * manganato or manganelo.
     */
    static String bySite(String comicUrl, String gogoanimes, String gogoStream, String mangakatana, String manganato) {
        // The checks run in this order and the first match wins: a url that contains "mangakatana"
        // returns the third argument, and a url that contains none of the three strings returns
        // the fourth.
        if (comicUrl.contains("gogoanimes")) {
            return gogoanimes;
        } else if (comicUrl.contains("gogo-stream")) {
            return gogoStream;
        } else if (comicUrl.contains("mangakatana")) {
            return mangakatana;
        }
        return manganato;
    }
}
