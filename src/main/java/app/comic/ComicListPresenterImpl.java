/*
 * Loads lists of comics or episodes off the main thread and hands them to a ComicListView. Each
 * start method builds a fresh map holding an action code, its input and a loading flag, then runs
 * a ComicLoadTask on the thread pool. The task's background half calls the load method for that
 * code, which fetches a page or search endpoint, parses it into Comic objects and puts the list
 * into the same map; its main-thread half passes that list to one listener callback. The parser is
 * chosen from the static type and source settings in AppConstants. A failed fetch or parse still
 * delivers a list, holding whatever was added before the failure.
 */
package app.comic;

import android.content.Context;
import android.os.AsyncTask;

import com.bririno.watchanimeonl21.model_Ani7.Comic;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ComicListPresenterImpl extends ComicListPresenter {

    /**
     * Key of the action code in a task's map.
     */
    private String actionKey = "ACTION_TYPE";
    /**
     * Action codes 1 to 5 pick which load and deliver pair a task runs. They also prefix each
     * input key: typeNormal plus "url" makes "5url", and typeSearch plus "query" makes "4query".
     */
    private Integer typeComics = 1;
    private Integer typePopular = 2;
    private Integer typeCompleted = 3;
    private Integer typeSearch = 4;
    private Integer typeNormal = 5;

    /**
     * Keys under which each start stores its isLoading argument.
     */
    private String popularLoadingKey = "ACTION_TYPE_GET_POPULAR_COMIC_SHOW_LOADING";
    private String searchLoadingKey = "ACTION_TYPE_GET_COMIC_SEARCH_SHOW_LOADING";
    private String normalLoadingKey = "ACTION_TYPE_GET_GET_NOMAL_SHOW_LOADING";

    /**
     * Only the listener is kept.
     */
    public ComicListPresenterImpl(Context mContext, ComicListView listener) {
        this.listener = listener;
    }

    /**
     * Receives every delivered list; its callbacks are made from onPostExecute, on the main
     * thread.
     */
    private ComicListView listener;
    public Map<String, Object> params;


    /**
     * Runs one load in the background, then the matching deliver on the main thread. Both halves
     * read the map of the start that made the task, so a newer start in between does not change
     * what they read.
     */
    private class ComicLoadTask extends  AsyncTask<Void, Void, Void> {
        private final Map<String, Object> params = ComicListPresenterImpl.this.params;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // action is unboxed to int, so each == against an Integer field compares values, not
            // objects. A code matching none of the five does nothing here, and onPostExecute then
            // delivers nothing either.
            int action = (Integer) params.get(actionKey);
            if (action == typeComics) {
                loadComics(params);
            } else if (action == typePopular) {
                loadPopular(params);
            } else if (action == typeCompleted) {
                loadCompleted(params);
            } else if (action == typeSearch) {
                loadSearch(params);
            } else if (action == typeNormal) {
                loadNormal(params);
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The load method has already put its result into this same map, under the key the
            // deliver method reads.
            int action = (Integer) params.get(actionKey);
            if (action == typeComics) {
                deliverComics(params);
            } else if (action == typePopular) {
                deliverPopular(params);
            } else if (action == typeCompleted) {
                deliverCompleted(params);
            } else if (action == typeSearch) {
                deliverSearch(params);
            } else if (action == typeNormal) {
                deliverNormal(params);
            }
        }

    }


    /**
     * Turns each element of class content-genres-item into a Comic and appends it to comicList,
     * dropping items whose title contains ADULT.
     */
    private void parseGenresFiltered(Document doc,List<Comic> comicList) {
        Elements list = doc.body().getElementsByClass("content-genres-item");
        for (Element div : list) {
            Comic comic = new Comic();
            try {
                Elements wrapTimes = div.getElementsByTag("p");
                Element content = wrapTimes.first();
                System.out.println("Time update Chap = " + content.toString());
                // The four description fields are all-or-nothing: if any lookup fails, the catch
                // also clears those already set. For example, a view count that was found is reset
                // to empty when the time element is missing.
                comic.comicDescView = content.getElementsByClass("genres-item-view").first().text();

                comic.comicDescTimeUpdate = content.getElementsByClass("genres-item-time").first().text();
                comic.comicDescAuthor = content.getElementsByClass("genres-item-author").first().text();
                comic.comicDesc = div.getElementsByClass("genres-item-description").first().text();
            } catch (Exception e) {

                comic.comicDesc = "";
                comic.comicDescView = "";
                comic.comicDescTimeUpdate = "";
                comic.comicDescAuthor = "";
            }
            String imgURL;
            String title = "";
            String urlHref;
            try {
                Element element = div.select("a[href]").get(0);
                // abs:href resolves the link against the page's address. The title comes from the
                // title attribute, with every occurrence of the fixed prefix removed.
                urlHref = element.attr("abs:href");
                title = element.attr("title");
                title = title.replace("Truyện tranh ","");
                System.out.println("Content Link = " + urlHref + "   -Text=" + title);

            } catch (Exception e){
                urlHref = "";
            }
            // Upper-casing makes the match ignore case: the title "Adult Days" becomes "ADULT
            // DAYS", so the item is dropped and no entry is added.
            String tmpTitleFilter = title.toUpperCase();
            if ("".contains(ADULT) || tmpTitleFilter.contains(ADULT)){
                // adult titles are skipped
            } else {
                try {
                    // The first element with any src attribute gives the thumbnail, taken as
                    // written rather than resolved to an absolute address.
                    Element img = div.select("[src]").first();
                    imgURL = img.attr("src");
                    System.out.println("Image thumbnail = " + imgURL);
                    comic.comicUrlThumbnail = imgURL;
                } catch (Exception e) {
                    comic.comicUrlThumbnail = "";
                }
                comic.comicUrlContent = urlHref;
                comic.comicName = title;
                comicList.add(comic);
            }

        }
    }
    /**
     * Works like parseGenresFiltered, but keeps only the update time from the description block,
     * applies no title filter and leaves the title attribute unchanged, so every item is added.
     */
    private void parseHotGenres(Document doc,List<Comic> comicList) {
        Elements list = doc.body().getElementsByClass("content-genres-item");
        System.out.println("Size comic hot = " +list.size());
        for (Element div : list) {
            Comic comic = new Comic();
            try {
                Elements wrapTimes = div.getElementsByTag("p");

                Element wrapTime = wrapTimes.first();
                Element content = wrapTime.getElementsByClass("genres-item-time").first();
                comic.comicDescTimeUpdate = content.text();

            } catch (Exception e) {

                comic.comicDesc = "";
                comic.comicDescView = "";
                comic.comicDescTimeUpdate = "";
                comic.comicDescAuthor = "";
            }
            String imgURL;
            String title;
            String urlHref;
            try {
                Element element = div.select("a[href]").get(0);
                urlHref = element.attr("abs:href");
                title = element.attr("title");
                System.out.println("Content Link = " + urlHref + "   -Text=" + title);
            } catch (Exception e){
                // A missing link leaves both the url and the name as empty strings.
                urlHref = title = "";
            }
            try {
                Element img = div.select("[src]").first();
                imgURL = img.attr("src");
                System.out.println("Image thumbnail = " + imgURL);
                comic.comicUrlThumbnail = imgURL;
            } catch (Exception e) {
                comic.comicUrlThumbnail = "";
            }
            comic.comicUrlContent = urlHref;
            comic.comicName = title;
            comicList.add(comic);

        }
    }

    /**
     * Reads the items inside the element with id book_list. If that id is absent, getElementById
     * returns null and the next line throws out of this method, leaving the caller's list
     * unchanged.
     */
    private void parseBookList(Document doc,List<Comic> comicList) {
        System.out.println("janedoe=================");
        Element list = doc.body().getElementById("book_list");
        Elements elements = list.getElementsByClass("item");
        for (Element div : elements) {
            Comic comic = new Comic();
            try {
                Element divText = div.getElementsByClass("text").first();
                // The date is read before the link, so a missing date or text block makes the
                // catch below clear the name and url as well.
                comic.comicDescTimeUpdate = divText.getElementsByClass("date").first().text();
                String title = "";
                String urlHref = "";
                try {
                    Element element = divText.select("a[href]").get(0);
                    urlHref = element.attr("abs:href");
                    title = element.text();
                    System.out.println("Content Link = " + urlHref + "   -Text=" + title);
                } catch (Exception e){
                    // a missing link leaves the name and url empty
                }
                comic.comicUrlContent = urlHref;
                comic.comicName = title;
            } catch (Exception e) {
                comic.comicDesc = "";
                comic.comicDescView = "";
                comic.comicDescTimeUpdate = "";
                comic.comicDescAuthor = "";
                comic.comicUrlContent = "";
                comic.comicName = "";
            }
            try {
                Element media = div.getElementsByClass("media").first();
                // abs:src gives an absolute image address. A failure here also clears the view
                // text.
                String url = media.select("img[src]").get(0).attr("abs:src");
                System.out.println("Image thumbnail = " + url);
                comic.comicUrlThumbnail = url;
            } catch (Exception e) {
                comic.comicUrlThumbnail = "";
                comic.comicDescView = "";
            }
            comicList.add(comic);

            System.out.println("----------------------");

        }
    }

    /**
     * Posts the query as a form and expects a JSON array in reply.
     */
    private void searchManganelo(String query, List<Comic> comicList) {
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("search_style", "tentruyen")
                .add("searchword", query)
                .build();

        Request request = new Request.Builder()
                .url("https://manganelo.com/getstorysearchjson")
                .post(formBody)
                .build();

        try {
            Response response = client.newCall(request).execute();
            String jsonArray = response.body().string();
            JSONArray array = new JSONArray(jsonArray);
            // Each array entry gives one Comic even when it lacks a field, so the list grows by
            // exactly the array's length. If the request fails, or the body cannot be read as an
            // array, the method ends with nothing added.
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject databody = array.getJSONObject(i);
                    Comic comic = new Comic();

                    String imgURL = databody.getString("image");
                    String title = databody.getString("name");
                    String latest = databody.getString("lastchapter");
                    String author = databody.getString("author");
                    String nameIdx = databody.getString("nameunsigned");

                    comic.comicDesc = "Chapter Lastest : " + latest;
                    comic.comicUrlThumbnail = imgURL;
                    comic.comicName = title;
                    // The detail address is a fixed prefix followed by the entry's nameunsigned
                    // value.
                    comic.comicUrlContent = "https://manganelo.com/manga/" + nameIdx;
                    comic.comicDescAuthor = "Author : " + author;

                    comicList.add(comic);
                } catch (Exception e){
                    // a broken entry still adds an empty comic
                    Comic comic = new Comic();
                    comic.comicDesc = "";
                    comic.comicUrlThumbnail = "";
                    comic.comicName = "";
                    comic.comicUrlContent = "";
                    comic.comicDescAuthor = "";
                    comicList.add(comic);

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posts the query as a form and parses the HTML reply. Only IOException is caught here: a
     * reply without the expected elements throws out of this method, and loadSearch's catch then
     * stores the entries added so far.
     */
    private void searchMangaKatana(String query, List<Comic> comicList) {
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("s", query)
                .add("search_by","book_name")
                .build();

        Request request = new Request.Builder()
                .url("https://mangakatana.com/")
                .post(formBody)
                .build();

        try (Response response = client.newCall(request).execute()) {
            // A non-2xx status becomes an IOException, which the catch below prints.
            // Try-with-resources closes the response in every case.
            if (!response.isSuccessful())  throw new IOException("Unexpected code " + response);
            String html = "<div>"+ response.body().string() + "</div>";



            Document doc = Jsoup.parse(html);
            Elements myList = doc.getElementsByClass("item");
            for (Element bookItem : myList) {
                String urlImgDetail = bookItem.getElementsByClass("wrap_img").select("a[href]").get(0).attr("abs:href");
                String url = bookItem.getElementsByClass("wrap_img").select("img[src]").get(0).attr("abs:src");
                Element div = bookItem.getElementsByClass("d-cell text").first();


                String title = div.select("a[href]").get(0).text();

                String latest = div.getElementsByClass("chapter").first().getElementsByTag("a").first().text();
                String author = "";
                Elements authors = div.getElementsByClass("author");
                // Each author gets a leading #, so authors A and B give "#A#B", shown as "Author :
                // #A#B". With no authors the text is "Author : ".
                for (Element createAuthor : authors) {
                    author += "#" + createAuthor.text();
                }
                Comic comic = new Comic();
                comic.comicDesc = "Chapter Lastest : " + latest;
                comic.comicUrlThumbnail = url;
                comic.comicName = title;
                comic.comicUrlContent = urlImgDetail;
                comic.comicDescAuthor = "Author : " + author;

                comicList.add(comic);

            }
        } catch (IOException be) {
            be.printStackTrace();
        }
    }

    /**
     * Compared against upper-cased titles, so it must stay upper case to match.
     */
    private static final String ADULT = "ADULT";


    /**
     * Reads the query from "4query". Both sources of the current type add to one list in turn, so
     * the second source's results follow the first's. An exception in the first source skips the
     * second, but the list found so far is still stored under "comicSearch".
     */
    private void loadSearch(Map<String, Object> params) {
        String query = (String) params.get(typeSearch+"query");
        List<Comic> comicList = new ArrayList<>();
        try {
            Document doc;
            if (AppConstants.currentType.equals(AppConstants.typeAnimeValue)) {
                // URLEncoder puts the query in form encoding, so "one piece" becomes "one+piece".
                doc = Jsoup.connect("https://www26.gogoanimes.tv//search.html?keyword=" + URLEncoder.encode(query, "UTF-8")).get();
                parseLastEpisodes(doc, comicList);
                doc = Jsoup.connect("https://gogo-stream.com/search.html?keyword=" + URLEncoder.encode(query, "UTF-8")).get();
                parseWpbWrapper(doc, comicList);

            } else {
                searchManganelo(query, comicList);
                searchMangaKatana(query, comicList);
            }
            params.put("comicSearch", comicList);
        } catch (Exception e) {
            params.put("comicSearch", comicList);
        }
    }


    /**
     * Fetches the address stored under "3url" and parses it like parseGenresFiltered. It reads the
     * view count from the genres-item-view_2 class and also takes each item's latest chapter.
     */
    private void loadCompleted(Map<String, Object> params) {
        String urlComics = (String) params.get(typeCompleted+"url");
        List<Comic> comicList = new ArrayList<>();
        try {
            Document doc = Jsoup.connect(urlComics).get();

            Elements list = doc.body().getElementsByClass("content-genres-item");
            System.out.println("Size comic hot = " +list.size());
            for (Element div : list) {
                Comic comic = new Comic();
                try {
                    Elements wrapTimes = div.getElementsByTag("p");
                    Element content = wrapTimes.first();
                    System.out.println("Time update Chap = " + content.toString());
                    comic.comicDescView = content.getElementsByClass("genres-item-view_2").first().text();

                    comic.comicDescTimeUpdate = content.getElementsByClass("genres-item-time").first().text();
                    comic.comicDescAuthor = content.getElementsByClass("genres-item-author").first().text();
                    comic.comicDesc = div.getElementsByClass("genres-item-description").first().text();
                } catch (Exception e) {

                    comic.comicDesc = "";
                    comic.comicDescView = "";
                    comic.comicDescTimeUpdate = "";
                    comic.comicDescAuthor = "";
                }
                String title = "";
                String urlHref;
                try {
                    Element element = div.select("a[href]").get(0);
                    urlHref = element.attr("abs:href");
                    title = element.attr("title");
                    title = title.replace("Truyện tranh ","");
                    System.out.println("Content Link = " + urlHref + "   -Text=" + title);
                } catch (Exception e){
                    urlHref = "";
                }
                // Same case-insensitive title filter as parseGenresFiltered. A skipped item gets
                // no thumbnail or chapter lookup.
                String titleFilter = title.toUpperCase();
                if ("".contains(ADULT) || titleFilter.contains(ADULT)){
                    // adult titles are skipped
                } else {

                    String imgURL;
                    try {
                        Element img = div.select("[src]").first();
                        imgURL = img.attr("src");
                        System.out.println("Image thumbnail = " + imgURL);
                        comic.comicUrlThumbnail = imgURL;
                    } catch (Exception e) {
                        comic.comicUrlThumbnail = "";
                    }
                    comic.comicUrlContent = urlHref;
                    comic.comicName = title;


                    // the third link of an item is its latest chapter
                    try {
                        // get(2) throws when an item has fewer than three links. The chapter
                        // fields are then left empty, but the item is still added.
                        Element element2 = div.select("a[href]").get(2);
                        String chapURL = element2.attr("abs:href");
                        String chapTex = element2.attr("title");
                        System.out.println("Content Chap = " + chapURL + "   -Text=" + chapTex);
                        comic.comicChap = chapTex;
                        comic.comicChapUrl = chapURL;
                    } catch (Exception e) {
                        comic.comicChap = "";
                        comic.comicChapUrl = "";
                    }

                    System.out.println("----------------------");
                    comicList.add(comic);
                }


            }
            // The list is stored whether or not parsing finished, so deliverCompleted always
            // receives a list, possibly empty.
            params.put("comicCompleted", comicList);
        } catch (Exception e) {
            params.put("comicCompleted", comicList);
        }

    }

    /**
     * Parses the same way as loadCompleted, but from a fixed listing address, takes the view count
     * from genres-item-view_4 and stores the result under "comics".
     */
    private void loadComics(Map<String, Object> params) {
        List<Comic> comicList = new ArrayList<>();
        try {
            Document doc = Jsoup.connect("https://manganato.com/advanced_search?s=all&g_e=_3_&sts=completed&orby=topview&page=1").get();

            Elements list = doc.body().getElementsByClass("content-genres-item");
            System.out.println("Size comic hot = " +list.size());
            for (Element div : list) {
                Comic comic = new Comic();
                try {
                    Elements wrapTimes = div.getElementsByTag("p");
                    Element content = wrapTimes.first();
                    System.out.println("Time update Chap = " + content.toString());
                    comic.comicDescView = content.getElementsByClass("genres-item-view_4").first().text();

                    comic.comicDescTimeUpdate = content.getElementsByClass("genres-item-time").first().text();
                    comic.comicDescAuthor = content.getElementsByClass("genres-item-author").first().text();
                    comic.comicDesc = div.getElementsByClass("genres-item-description").first().text();
                } catch (Exception e) {

                    comic.comicDesc = "";
                    comic.comicDescView = "";
                    comic.comicDescTimeUpdate = "";
                    comic.comicDescAuthor = "";
                }
                String title = "";
                String urlHref;
                try {
                    Element element = div.select("a[href]").get(0);
                    urlHref = element.attr("abs:href");
                    title = element.attr("title");
                    title = title.replace("Truyện tranh ","");
                    System.out.println("Content Link = " + urlHref + "   -Text=" + title);
                } catch (Exception e){
                    urlHref = "";
                }
                String tmpTitleFilter = title.toUpperCase();
                if ("".contains(ADULT) || tmpTitleFilter.contains(ADULT)){
                    // adult titles are skipped
                } else {

                    String imgURL;
                    try {
                        Element img = div.select("[src]").first();
                        imgURL = img.attr("src");
                        System.out.println("Image thumbnail = " + imgURL);
                        comic.comicUrlThumbnail = imgURL;
                    } catch (Exception e) {
                        comic.comicUrlThumbnail = "";
                    }
                    comic.comicUrlContent = urlHref;
                    comic.comicName = title;


                    // the third link of an item is its latest chapter
                    try {
                        Element element2 = div.select("a[href]").get(2);
                        String chapURL = element2.attr("abs:href");
                        String chapTex = element2.attr("title");
                        System.out.println("Content Chap = " + chapURL + "   -Text=" + chapTex);
                        comic.comicChap = chapTex;
                        comic.comicChapUrl = chapURL;
                    } catch (Exception e) {
                        comic.comicChap = "";
                        comic.comicChapUrl = "";
                    }

                    System.out.println("----------------------");
                    comicList.add(comic);
                }


            }
            System.out.println("janedoe request running" + comicList.size());
            params.put("comics", comicList);
        } catch (Exception e) {
            params.put("comics", comicList);
        }

    }


    /**
     * Takes the page address from "5url" and picks one of four parsers. For anime it uses
     * parseLastEpisodes on the default anime source and parseWpbWrapper otherwise; for manga it
     * uses parseGenresFiltered on the default manga source and parseBookList otherwise.
     */
    private void loadNormal(Map<String, Object> params) {
        String urlNomal = (String) params.get(typeNormal+"url");
        List<Comic> comicList = new ArrayList<>();
        try {
            Document doc = Jsoup.connect(urlNomal).get();
            // The page is fetched once, before the parser is chosen, so a failed fetch skips every
            // parser and an empty list is stored.
            if (AppConstants.currentType.equals(AppConstants.typeAnimeValue)) {
                if (AppConstants.currentSourceAnime.equals(AppConstants.sourceADefault))
                    parseLastEpisodes(doc, comicList);
                else
                    parseWpbWrapper(doc, comicList);
            } else {
                if (AppConstants.currentSourceManga.equals(AppConstants.sourceBDefault)) {
                    parseGenresFiltered(doc, comicList);
                } else {
                    parseBookList(doc, comicList );
                }
            }
            params.put("comicNomal", comicList);
        } catch (Exception e1) {
            params.put("comicNomal", comicList);
        }
    }


    /**
     * Makes the same choice as loadNormal, except that the default manga source uses
     * parseHotGenres, which keeps every item. It reads its address from "2url" and stores the
     * result under "comicPopular".
     */
    private void loadPopular(Map<String, Object> params) {
        String urlPopular = (String) params.get(typePopular+"url");
        List<Comic> comicList = new ArrayList<>();
        try {
            Document doc = Jsoup.connect(urlPopular).get();
            if (AppConstants.currentType.equals(AppConstants.typeAnimeValue)) {
                if (AppConstants.currentSourceAnime.equals(AppConstants.sourceADefault))
                    parseLastEpisodes(doc, comicList);
                else
                    parseWpbWrapper(doc, comicList);
            } else {
                if (AppConstants.currentSourceManga.equals(AppConstants.sourceBDefault))
                    parseHotGenres(doc,comicList);
                else
                    parseBookList(doc,comicList);
            }
            params.put("comicPopular", comicList);
        } catch (Exception e1) {
            params.put("comicPopular", comicList);
        }
    }

    /**
     * The deliver methods run on the main thread, and each reads one result key: search goes to
     * onSearchResults, completed to onNewComics, comics to onTopComics, normal to onComicsLoaded
     * and popular to onHotComics. The casts are unchecked and rely on the load methods storing a
     * List<Comic>.
     */
    private void deliverSearch(Map<String, Object> params) {
        listener.onSearchResults((List<Comic>) params.get("comicSearch"));
    }

    private void deliverCompleted(Map<String, Object> params) {
        listener.onNewComics((List<Comic>) params.get("comicCompleted"));
    }

    private void deliverComics(Map<String, Object> params) {
        listener.onTopComics((List<Comic>) params.get("comics"));
    }

    private void deliverNormal(Map<String, Object> params) {
        listener.onComicsLoaded((List<Comic>) params.get("comicNomal"));
    }

    private void deliverPopular(Map<String, Object> params) {
        listener.onHotComics((List<Comic>) params.get("comicPopular"));
    }



    /**
     * Reads list items from the first element of class last_episodes. If there is none, first()
     * returns null and the next line throws to the caller.
     */
    private void parseLastEpisodes(Document doc, List<Comic> comicList) {
        Element list = doc.body().getElementsByClass("last_episodes").first();
        Elements elements = list.getElementsByTag("li");
        for (Element div : elements) {
            String title = "";
            String urlHref = "";
            Comic comic = new Comic();
            try {
                Element element = div.select("a[href]").get(0);
                urlHref = element.attr("abs:href");
                // A found link that does not contain "gogoanimes" and is not absolute gets the base
                // url put in front. When no link is found, this step is skipped and the url stays
                // empty.
                if ( !urlHref.contains("gogoanimes") && !urlHref.startsWith("http") ){
                    // For example, an empty abs:href fails both tests and becomes the base url
                    // alone.
                    urlHref = AppConstants.gogoanimeBaseUrl + urlHref;
                }
                title = element.attr("title");
            } catch (Exception e ){
                // a missing link leaves the title empty
            }
            String timeUpdate = "";
            try {
                Elements timeList = div.getElementsByClass("released");
                // Only the first element of class released counts; if there is none, the time
                // stays empty.
                timeUpdate = timeList.get(0).text();
            } catch (Exception ee) {
                // no release date
            }
            try {
                Element img = div.select("[src]").first();
                String imgURL = img.attr("src");
                System.out.println("Image thumbnail = " + imgURL);
                comic.comicUrlThumbnail = imgURL;
            } catch (Exception e) {
                comic.comicUrlThumbnail = "";
            }
            comic.comicUrlContent = urlHref;
            comic.comicName = title;
            comic.comicDescTimeUpdate = timeUpdate;
            comicList.add(comic);
        }
    }


    /**
     * Reads list items from the first element of class wpb_wrapper and throws to the caller when
     * there is none. The name comes from the thumbnail's alt text, not from the link.
     */
    private void parseWpbWrapper(Document doc, List<Comic> comicList) {
        Element list = doc.body().getElementsByClass("wpb_wrapper").first();
        Elements elements = list.getElementsByTag("li");
        for (Element div : elements) {
            Comic comic = new Comic();
            String href = "";
            try {

                Element link = div.select("a[href]").get(0);
                href = link.attr("abs:href");
            } catch (Exception e){
                // a missing link leaves the url empty
            }
            try {
                comic.comicUrlContent = href;
            } catch (Exception e) {
                comic.comicUrlContent = "";
            }
            try {
                // Name and thumbnail both come from the first img with a src inside the picture
                // element; if it is missing, both are empty.
                Element element = div.getElementsByClass("picture").first();
                String url = element.select("img[src]").get(0).attr("abs:src");
                String title = element.select("img[src]").get(0).attr("alt");
                comic.comicUrlThumbnail = url;
                comic.comicName = title;

            } catch (Exception e) {
                comic.comicUrlThumbnail = "";
                comic.comicName = "";
            }
            String timeUpdate = "";
            try {
                Elements timeList =  div.getElementsByClass("date");
                timeUpdate = timeList.get(0).text();
            } catch (Exception ee ) {
                // no date
            }
            comic.comicDescTimeUpdate = timeUpdate;
            comicList.add(comic);
        }
    }


    /**
     * Each start makes a new map instead of clearing the old one, because a running task still
     * reads the map it copied. THREAD_POOL_EXECUTOR lets tasks run in parallel, so results reach
     * the listener in the order the loads finish, not the order of the starts.
     */
    @Override
    public void startSearch(String query, String isLoading) {
        params = new HashMap<>();
        params.put(actionKey, typeSearch);
        params.put(typeSearch+"query", query);
        params.put(searchLoadingKey, isLoading);
        ComicLoadTask comicLoadTask = new ComicLoadTask();
        comicLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Puts the address under "5url", which loadNormal reads.
     */
    @Override
    public void startNormal(String urlNomal, String isLoading) {

        params = new HashMap<>();
        params.put(actionKey, typeNormal);
        params.put(typeNormal+"url", urlNomal);
        params.put(normalLoadingKey, isLoading);
        ComicLoadTask comicLoadTask = new ComicLoadTask();
        comicLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Puts the address under "2url", which loadPopular reads.
     */
    @Override
    public void startPopular(String urlPopular, String isLoading) {
        params = new HashMap<>();
        params.put(actionKey, typePopular);
        params.put(typePopular+"url", urlPopular);
        params.put(popularLoadingKey, isLoading);
        ComicLoadTask comicLoadTask = new ComicLoadTask();
        comicLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
