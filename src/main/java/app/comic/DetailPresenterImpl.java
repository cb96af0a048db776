/*
 * Fetches a comic page in the background, keeps its url and the absolute address of its cover
 * image, and passes the detail to the listener on the main thread.
 */
package app.comic;

import android.content.Context;
import android.os.AsyncTask;

import com.bririno.watchanimeonl21.model_Ani7.ComicNomalDetail;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Loads a comic page and hands a detail with its url and thumbnail to the listener. A page that
 * cannot be loaded or has no cover still gives a detail, with an empty thumbnail.
 */
public class DetailPresenterImpl implements DetailPresenter {
    private DetailListener listener;

    public DetailPresenterImpl(Context context, DetailListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadDetail(final String comicUrl) {
        new AsyncTask<Void, Void, ComicNomalDetail>() {
            @Override
            protected ComicNomalDetail doInBackground(Void... voids) {
                ComicNomalDetail detail = new ComicNomalDetail();
                detail.comicUrlContent = comicUrl;
                // Set before the fetch, so every failure path still hands over a thumbnail that is
                // not null.
                detail.comicUrlThumbnail = "";
                try {
                    Document doc = Jsoup.connect(comicUrl).get();
                    // The cover sits in a different block on each site.
                    String cover = ChapterLoaderImpl.bySite(comicUrl, ".anime_info_body_bg img[src]", ".video-details img[src]",
                            ".cover img[src]", ".story-info-left img[src]");
                    // If the selector matches nothing, first() is null and attr throws; the catch
                    // then leaves the empty thumbnail.
                    detail.comicUrlThumbnail = doc.select(cover).first().attr("abs:src");
                } catch (Exception e) {
                    // no page or no cover
                }
                return detail;
            }

            @Override
            protected void onPostExecute(ComicNomalDetail detail) {
                // Called on success and on failure alike, since doInBackground never returns null.
                listener.onDetailLoaded(detail);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
