/*
 * Fetches a genre menu page and parses it into GenreItem entries for a GenreListener. start()
 * makes a fresh map tagged ACTION_TYPE = 1 and runs a GenreTask on the thread pool. The task keeps
 * that map, fetches and parses the page in doInBackground, and in onPostExecute hands the list
 * stored under "comicType" to the listener on the main thread. loadGenres chooses both the URL and
 * the parse method from AppConstants.currentType and the current anime or manga source through the
 * same branch shape, so the two choices must be changed together. A failed fetch or parse delivers
 * an empty list instead of an error.
 */
package app.comic;

import android.content.Context;
import android.os.AsyncTask;

import com.bririno.watchanimeonl21.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GenreLoader implements Loader {
    private Context context;
    private GenreListener listener;
    /**
     * Replaced on each start(); a task already running keeps its own reference to the map it began
     * with.
     */
    public Map<String, Object> data;
    private String ACTION_KEY = "ACTION_TYPE";
    /**
     * Each task step compares the map's ACTION_TYPE with this value; start() stores this same
     * value, so the checks pass for maps that start() made.
     */
    private Integer actionValue = 1;

    public GenreLoader(Context context, GenreListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void start() {
        data = new HashMap<>();
        data.put(ACTION_KEY, actionValue);
        // THREAD_POOL_EXECUTOR lets several loads run in parallel instead of queuing on
        // AsyncTask's default serial executor.
        new GenreTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class GenreTask extends AsyncTask<Void, Void, Void> {
        // The map of the start that made this task, so a newer start does not change what it reads.
        private final Map<String, Object> data = GenreLoader.this.data;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (((Integer) data.get(ACTION_KEY)).intValue() == actionValue.intValue()) {
                showProgress(context.getResources().getString(R.string.load_data));
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (((Integer) data.get(ACTION_KEY)).intValue() == actionValue.intValue()) {
                // Runs off the main thread; the blocking fetch and parsing happen here and write
                // into the task's captured map.
                loadGenres(data);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (((Integer) data.get(ACTION_KEY)).intValue() == actionValue.intValue()) {
                // onPostExecute runs on the main thread, so the listener may update views.
                deliverGenres(data);
            }
        }

        private void showProgress(String text) {
        }
    }

    private void loadGenres(Map<String, Object> data) {
        // Fallback URL, used when the type is not anime and the manga source is not
        // sourceBDefault.
        String genresUrl = "https://mangakatana.com/genres";

        // Example: anime type with source sourceADefault selects the first anime URL here and
        // parseSeriesMenu below.
        if (AppConstants.currentType.equals(AppConstants.typeAnimeValue)) {
            if (AppConstants.currentSourceAnime.equals(AppConstants.sourceADefault)) {
                genresUrl = "https://www26.gogoanimes.tv";
            } else {
                genresUrl = "https://gogo-stream.com/";
            }
        } else if (AppConstants.currentSourceManga.equals(AppConstants.sourceBDefault)) {
            genresUrl = "https://manganato.com";
        }

        List<GenreItem> comicTypeList = new ArrayList<>();

        try {
            // Jsoup.connect(...).get() is a blocking HTTP GET that throws on network or HTTP
            // errors, and the catch below turns those into an empty list.
            Document doc = Jsoup.connect(genresUrl).get();

            if (AppConstants.currentType.equals(AppConstants.typeAnimeValue)) {
                if (AppConstants.currentSourceAnime.equals(AppConstants.sourceADefault)) {
                    parseSeriesMenu(doc, comicTypeList);
                } else {
                    parseHeaderMenu(doc, comicTypeList);
                }
            } else if (AppConstants.currentSourceManga.equals(AppConstants.sourceBDefault)) {
                parseCategoryPanel(doc, comicTypeList);
            } else {
                parseGenreSide(doc, comicTypeList);
            }

            // Stored in the map so that deliverGenres can read it after the background step.
            data.put("comicType", comicTypeList);
        } catch (Exception ex) {
            // Entries gathered before the failure are dropped, so the listener receives an empty
            // list.
            data.put("comicType", new ArrayList<GenreItem>());
        }
    }

    private void parseCategoryPanel(Document doc, List<GenreItem> comicTypeList) {
        // If no panel-category element exists, first() returns null and this throws outside the
        // per-link try, so the whole parse ends in loadGenres' catch.
        Elements links = doc.body().getElementsByClass("panel-category").first().select("a[href]");
        for (Element ele : links) {
            // The per-link try skips a failing link and keeps the rest.
            try {
                String urlMenuType = ele.attr("abs:href");
                String nameMenuType = ele.text();
                if (nameMenuType.length() == 0) {
                    nameMenuType = ele.attr("title");
                }
                System.out.println("Href type = " + urlMenuType + "- Name type = " + nameMenuType);
                GenreItem item = new GenreItem();
                item.name = nameMenuType;
                item.url = urlMenuType;
                comicTypeList.add(item);
            } catch (Exception ex) {
            }
        }
    }

    private void parseGenreSide(Document doc, List<GenreItem> comicTypeList) {
        // getElementById returns null when genre_side is missing, so select throws and the result
        // becomes an empty list.
        Elements links = doc.body().getElementById("genre_side").select("a[href]");
        for (Element ele : links) {
            try {
                String urlMenuType = ele.attr("abs:href");
                String nameMenuType = ele.text();
                if (nameMenuType.length() == 0) {
                    nameMenuType = ele.attr("title");
                }
                System.out.println("Href type = " + urlMenuType + "- Name type = " + nameMenuType);
                GenreItem item = new GenreItem();
                item.name = nameMenuType;
                if (!urlMenuType.contains("https")) {
                    item.url = urlMenuType.replace("http", "https");
                } else {
                    item.url = urlMenuType;
                }
                comicTypeList.add(item);
            } catch (Exception ex) {
            }
        }
    }

    private void parseSeriesMenu(Document doc, List<GenreItem> comicTypeList) {
        // Two fixed entries, the first links under the seri and movies classes, come before the
        // genre links; their href is taken as written, not resolved with abs:.
        Element ele = doc.body().getElementsByClass("seri").first().getElementsByTag("a").first();
        GenreItem item = new GenreItem();
        item.name = ele.text();
        item.url = ele.attr("href");
        comicTypeList.add(item);

        ele = doc.body().getElementsByClass("movies").first().getElementsByTag("a").first();
        item = new GenreItem();
        item.name = ele.text();
        item.url = ele.attr("href");
        comicTypeList.add(item);

        Elements links = doc.body().getElementsByClass("menu_series genre right").first().select("a[href]");
        for (Element genre : links) {
            try {
                String urlMenuType = genre.attr("abs:href");
                // A link that lacks the expected host name and is not absolute gets
                // AppConstants.gogoanimeBaseUrl put in front.
                if (!urlMenuType.contains("gogoanimes") && !urlMenuType.startsWith("http")) {
                    // Example: "/genre/action" becomes AppConstants.gogoanimeBaseUrl +
                    // "/genre/action".
                    urlMenuType = AppConstants.gogoanimeBaseUrl + urlMenuType;
                }

                String nameMenuType = genre.text();
                if (nameMenuType.length() == 0) {
                    nameMenuType = genre.attr("title");
                }
                System.out.println("Href type = " + urlMenuType + "- Name type = " + nameMenuType);
                GenreItem genreItem = new GenreItem();
                genreItem.name = nameMenuType;
                genreItem.url = urlMenuType;
                comicTypeList.add(genreItem);
            } catch (Exception ex) {
            }
        }
    }

    private void parseHeaderMenu(Document doc, List<GenreItem> comicTypeList) {
        Elements links = doc.body().getElementById("menu-header-menu").select("a[href]");
        for (Element ele : links) {
            try {
                String urlMenuType = ele.attr("abs:href");
                String nameMenuType = ele.text();
                // Names from this source are upper-cased; empty text stays empty and there is no
                // title fallback.
                if (nameMenuType != null && nameMenuType.length() > 0) {
                    nameMenuType = nameMenuType.toUpperCase();
                }
                GenreItem item = new GenreItem();
                item.name = nameMenuType;

                if (!urlMenuType.contains("https")) {
                    item.url = urlMenuType.replace("http", "https");
                } else {
                    item.url = urlMenuType;
                }

                comicTypeList.add(item);
            } catch (Exception ex) {
            }
        }
    }

    private void deliverGenres(Map<String, Object> data) {
        // loadGenres stores a List<GenreItem> under comicType on both its success and failure
        // paths, so this cast holds once it has run.
        listener.onGenresLoaded((List<GenreItem>) data.get("comicType"));
    }
}
