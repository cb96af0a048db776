/*
 * Fetches and parses a chapter page off the main thread, picking one of two selector sets by the
 * url, and hands the title and image list to its ChapView.
 */
package app.comic;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Loads a manga chapter page and hands its title and image urls to the view. A page that cannot
 * be loaded gives an empty title and no images.
 */
public class ChapPresenterImpl implements ChapPresenter {
    private ChapView view;

    public ChapPresenterImpl(Context context, ChapView view) {
        this.view = view;
    }

    @Override
    public void loadChap(final String chapUrl) {
        // Runs on the shared AsyncTask thread pool, so several chapter loads can run at once and
        // finish in any order.
        new AsyncTask<Void, Void, Void>() {
            String title = "";
            List<String> images = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Document doc = Jsoup.connect(chapUrl).get();
                    boolean katana = chapUrl.contains("mangakatana");
                    // If no title element matches, first() gives null and text() throws; the catch
                    // then skips the image loop too, so the view gets an empty title and no
                    // images.
                    title = doc.select(katana ? "#chapter_title" : ".panel-chapter-info-top h1").first().text();
                    for (Element img : doc.select(katana ? "#imgs img[src]" : ".container-chapter-reader img[src]")) {
                        // abs:src turns a relative src into a full url based on the page address.
                        images.add(img.attr("abs:src"));
                    }
                } catch (Exception e) {
                    // no page: nothing to show
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread, so the view may update its widgets directly.
                view.showChapImages(title, images);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
