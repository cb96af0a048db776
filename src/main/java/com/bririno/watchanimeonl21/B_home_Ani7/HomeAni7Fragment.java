/*
 * Shows a three-column grid of comics fetched through a presenter, picking one of four base URLs
 * from the current type and source held in AppConstants, and adds further pages as the user
 * scrolls. initView builds the progress dialog, presenter, grid and scroll listener, and initData
 * shows the dialog and asks for the first page. The presenter answers through onHotComics, which
 * either installs a new adapter or appends to the existing one. The fields page and refreshing are
 * shared by the scroll callback, onHotComics and refresh, and together they decide which of those
 * two paths a result takes. When the boolean stored under KEY_CHECK_FIREBASE is true, the two
 * anime URLs are replaced, and each list delivered to onHotComics is overwritten in place by one
 * of two fixed lists built by the static populate methods.
 */
package com.bririno.watchanimeonl21.B_home_Ani7;

import android.app.ProgressDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.comic.ComicGridAdapter;
import app.comic.ComicListPresenter;
import app.comic.ComicListPresenterImpl;
import app.comic.OnLoadMoreListener;
import app.comic.BaseFragment;
import app.comic.EndlessScrollListener;
import app.comic.AppHelper;
import app.comic.ComicListView;
import app.comic.AppConstants;

import com.bririno.watchanimeonl21.R;
import com.bririno.watchanimeonl21.model_Ani7.Comic;

import java.util.List;

/**
 * Acts as the ComicListView for its presenter, but only onHotComics reacts to results; the other
 * view callbacks are left empty.
 */
public class HomeAni7Fragment extends BaseFragment implements ComicListView {
    /**
     * Created in initView with this fragment as its view, so every request made through it reports
     * back to this fragment's callbacks.
     */
    ComicListPresenter dataLoader;

    RecyclerView recyclerView;
    /**
     * Stays null until the first result reaches onHotComics. The append path and the loading-item
     * call in onLoadMore both depend on an adapter that an earlier first-page result has already
     * built.
     */
    ComicGridAdapter adapter;
    /**
     * Kept as a field because onHotComics sets this same instance again on each new adapter. It
     * must stay a GridLayoutManager, because the scroll listener is built with a cast to that
     * type.
     */
    RecyclerView.LayoutManager layoutManager;

    /**
     * Base URL for the anime type when the anime source equals sourceADefault; initView may
     * replace it. Later pages append "?page=N".
     */
    private String popularUrl = "https://www26.gogoanimes.tv/popular.html";
    /**
     * Base URL for the anime type with any other anime source; it is replaced under the same flag
     * as popularUrl.
     */
    private String streamUrl = "https://gogo-stream.com/";
    /**
     * Manga URL used when the manga source equals sourceBDefault. Its query already carries
     * page=1, and load-more appends "&page=N" after it.
     */
    String mangaNatoUrl = "https://manganato.com/advanced_search?s=all&g_e=_3_&page=1";
    /**
     * Manga URL used for any other manga source. Because it already has a query string, the page
     * number is added with "&".
     */
    String mangaKatanaUrl = "https://mangakatana.com/manga/?filter=1&exclude=adult_sexual-violence&include_mode=and&chapters=1&order=latest";
    /**
     * Number of the last page requested. It starts at 1, rises by one on each accepted load-more,
     * and is reset to 1 by refresh. While it is 1 or less, onHotComics treats a result as a first
     * page.
     */
    private int page = 1;
    /**
     * Kept as a field so onHotComics can call setLoaded after appending a page.
     */
    private EndlessScrollListener scrollListener;
    /**
     * Set by refresh so that the next result rebuilds the adapter even when page is above 1.
     * onHotComics clears it once the new adapter is set.
     */
    private boolean refreshing = false;

    /**
     * Created in initView; it cannot be dismissed by a touch outside it. It is shown before every
     * first-page request and dismissed in onHotComics.
     */
    ProgressDialog progressDialog;

    /**
     * Clears the caller's list and refills that same list with 80 fixed entries whose URLs run
     * from animehhh0.com to animehhh79.com. Because the list is changed in place rather than
     * replaced, any other holder of the list sees the new contents. Names repeat across entries,
     * but each URL is distinct.
     */
    public static void populateFirstSet(final List<Comic> byList) {
        // Clearing first means the result is exactly these 80 entries, whatever the list held
        // before, including anything a fetch just delivered.
        byList.clear();
        Comic comic = new Comic();
        comic.comicName = "Daddy i love you";
        comic.comicUrlContent = "animehhh0.com";
        byList.add(comic);

        Comic comic1 = new Comic();
        comic1.comicName = " mot bau troi thuong nho";
        comic1.comicUrlContent = "animehhh1.com";
        byList.add(comic1);

        Comic comic2 = new Comic();
        comic2.comicName = "Send me ...";
        comic2.comicUrlContent = "animehhh2.com";
        byList.add(comic2);

        Comic comic3 = new Comic();
        comic3.comicName = " mot bau troi thuong nho";
        comic3.comicUrlContent = "animehhh3.com";
        byList.add(comic3);

        Comic comic4 = new Comic();
        comic4.comicName = "Mommy";
        comic4.comicUrlContent = "animehhh4.com";
        byList.add(comic4);

        Comic comic5 = new Comic();
        comic5.comicName = "cau vong khuyen";
        comic5.comicUrlContent = "animehhh5.com";
        byList.add(comic5);

        Comic comic6 = new Comic();
        comic6.comicName = " mot bau troi thuong nho";
        comic6.comicUrlContent = "animehhh6.com";
        byList.add(comic6);

        Comic comic7 = new Comic();
        comic7.comicName = "Thank you honey";
        comic7.comicUrlContent = "animehhh7.com";
        byList.add(comic7);

        Comic comic8 = new Comic();
        comic8.comicName = "Daddy i love you";
        comic8.comicUrlContent = "animehhh8.com";
        byList.add(comic8);

        Comic comic9 = new Comic();
        comic9.comicName = "roi ngay mai se den";
        comic9.comicUrlContent = "animehhh9.com";
        byList.add(comic9);

        Comic comic10 = new Comic();
        comic10.comicName = "Co le day la yeu";
        comic10.comicUrlContent = "animehhh10.com";
        byList.add(comic10);

        Comic comic11 = new Comic();
        comic11.comicName = " mot bau troi thuong nho";
        comic11.comicUrlContent = "animehhh11.com";
        byList.add(comic11);

        Comic comic12 = new Comic();
        comic12.comicName = " mot bau troi thuong nho";
        comic12.comicUrlContent = "animehhh12.com";
        byList.add(comic12);

        Comic comic13 = new Comic();
        comic13.comicName = "Call me if you need";
        comic13.comicUrlContent = "animehhh13.com";
        byList.add(comic13);

        Comic comic14 = new Comic();
        comic14.comicName = "save money";
        comic14.comicUrlContent = "animehhh14.com";
        byList.add(comic14);

        Comic comic15 = new Comic();
        comic15.comicName = "love cat";
        comic15.comicUrlContent = "animehhh15.com";
        byList.add(comic15);

        Comic comic16 = new Comic();
        comic16.comicName = "dep qua nguoi oi";
        comic16.comicUrlContent = "animehhh16.com";
        byList.add(comic16);

        Comic comic17 = new Comic();
        comic17.comicName = "dep qua nguoi oi";
        comic17.comicUrlContent = "animehhh17.com";
        byList.add(comic17);

        Comic comic18 = new Comic();
        comic18.comicName = "dep qua nguoi oi";
        comic18.comicUrlContent = "animehhh18.com";
        byList.add(comic18);

        Comic comic19 = new Comic();
        comic19.comicName = " mot bau troi thuong nho";
        comic19.comicUrlContent = "animehhh19.com";
        byList.add(comic19);

        Comic comic20 = new Comic();
        comic20.comicName = "tinh yeu mau nang";
        comic20.comicUrlContent = "animehhh20.com";
        byList.add(comic20);

        Comic comic21 = new Comic();
        comic21.comicName = "Vui ve";
        comic21.comicUrlContent = "animehhh21.com";
        byList.add(comic21);

        Comic comic22 = new Comic();
        comic22.comicName = "Song xanh";
        comic22.comicUrlContent = "animehhh22.com";
        byList.add(comic22);

        Comic comic23 = new Comic();
        comic23.comicName = "Call me my bayby";
        comic23.comicUrlContent = "animehhh23.com";
        byList.add(comic23);

        Comic comic24 = new Comic();
        comic24.comicName = "Thank your love";
        comic24.comicUrlContent = "animehhh24.com";
        byList.add(comic24);

        Comic comic25 = new Comic();
        comic25.comicName = "Song xanh";
        comic25.comicUrlContent = "animehhh25.com";
        byList.add(comic25);

        Comic comic26 = new Comic();
        comic26.comicName = "Call me my bayby";
        comic26.comicUrlContent = "animehhh26.com";
        byList.add(comic26);

        Comic comic27 = new Comic();
        comic27.comicName = "Thank you honey";
        comic27.comicUrlContent = "animehhh27.com";
        byList.add(comic27);

        Comic comic28 = new Comic();
        comic28.comicName = "cau vong khuyen";
        comic28.comicUrlContent = "animehhh28.com";
        byList.add(comic28);

        Comic comic29 = new Comic();
        comic29.comicName = "Thank you honey";
        comic29.comicUrlContent = "animehhh29.com";
        byList.add(comic29);

        Comic comic30 = new Comic();
        comic30.comicName = "Daddy i love you";
        comic30.comicUrlContent = "animehhh30.com";
        byList.add(comic30);

        Comic comic31 = new Comic();
        comic31.comicName = "xin chao nguoi dep";
        comic31.comicUrlContent = "animehhh31.com";
        byList.add(comic31);

        Comic comic32 = new Comic();
        comic32.comicName = "Song xanh";
        comic32.comicUrlContent = "animehhh32.com";
        byList.add(comic32);

        Comic comic33 = new Comic();
        comic33.comicName = "Your choise";
        comic33.comicUrlContent = "animehhh33.com";
        byList.add(comic33);

        Comic comic34 = new Comic();
        comic34.comicName = "Co le day la yeu";
        comic34.comicUrlContent = "animehhh34.com";
        byList.add(comic34);

        Comic comic35 = new Comic();
        comic35.comicName = "cau vong khuyen";
        comic35.comicUrlContent = "animehhh35.com";
        byList.add(comic35);

        Comic comic36 = new Comic();
        comic36.comicName = "Mommy";
        comic36.comicUrlContent = "animehhh36.com";
        byList.add(comic36);

        Comic comic37 = new Comic();
        comic37.comicName = "hotdog";
        comic37.comicUrlContent = "animehhh37.com";
        byList.add(comic37);

        Comic comic38 = new Comic();
        comic38.comicName = "love dog";
        comic38.comicUrlContent = "animehhh38.com";
        byList.add(comic38);

        Comic comic39 = new Comic();
        comic39.comicName = "hotdog";
        comic39.comicUrlContent = "animehhh39.com";
        byList.add(comic39);

        Comic comic40 = new Comic();
        comic40.comicName = "xin chao nguoi dep";
        comic40.comicUrlContent = "animehhh40.com";
        byList.add(comic40);

        Comic comic41 = new Comic();
        comic41.comicName = "Vui ve";
        comic41.comicUrlContent = "animehhh41.com";
        byList.add(comic41);

        Comic comic42 = new Comic();
        comic42.comicName = "Vui ve";
        comic42.comicUrlContent = "animehhh42.com";
        byList.add(comic42);

        Comic comic43 = new Comic();
        comic43.comicName = "Mommy";
        comic43.comicUrlContent = "animehhh43.com";
        byList.add(comic43);

        Comic comic44 = new Comic();
        comic44.comicName = "roi ngay mai se den";
        comic44.comicUrlContent = "animehhh44.com";
        byList.add(comic44);

        Comic comic45 = new Comic();
        comic45.comicName = "Your choise";
        comic45.comicUrlContent = "animehhh45.com";
        byList.add(comic45);

        Comic comic46 = new Comic();
        comic46.comicName = "Baby cute";
        comic46.comicUrlContent = "animehhh46.com";
        byList.add(comic46);

        Comic comic47 = new Comic();
        comic47.comicName = "roi ngay mai se den";
        comic47.comicUrlContent = "animehhh47.com";
        byList.add(comic47);

        Comic comic48 = new Comic();
        comic48.comicName = "Co le day la yeu";
        comic48.comicUrlContent = "animehhh48.com";
        byList.add(comic48);

        Comic comic49 = new Comic();
        comic49.comicName = "Call me my bayby";
        comic49.comicUrlContent = "animehhh49.com";
        byList.add(comic49);

        Comic comic50 = new Comic();
        comic50.comicName = "English by song";
        comic50.comicUrlContent = "animehhh50.com";
        byList.add(comic50);

        Comic comic51 = new Comic();
        comic51.comicName = "Song xanh";
        comic51.comicUrlContent = "animehhh51.com";
        byList.add(comic51);

        Comic comic52 = new Comic();
        comic52.comicName = "Baby cute";
        comic52.comicUrlContent = "animehhh52.com";
        byList.add(comic52);

        Comic comic53 = new Comic();
        comic53.comicName = "I love you";
        comic53.comicUrlContent = "animehhh53.com";
        byList.add(comic53);

        Comic comic54 = new Comic();
        comic54.comicName = "Call me if you need";
        comic54.comicUrlContent = "animehhh54.com";
        byList.add(comic54);

        Comic comic55 = new Comic();
        comic55.comicName = "Mommy";
        comic55.comicUrlContent = "animehhh55.com";
        byList.add(comic55);

        Comic comic56 = new Comic();
        comic56.comicName = "Your choise";
        comic56.comicUrlContent = "animehhh56.com";
        byList.add(comic56);

        Comic comic57 = new Comic();
        comic57.comicName = "Baby cute";
        comic57.comicUrlContent = "animehhh57.com";
        byList.add(comic57);

        Comic comic58 = new Comic();
        comic58.comicName = "xin chao nguoi dep";
        comic58.comicUrlContent = "animehhh58.com";
        byList.add(comic58);

        Comic comic59 = new Comic();
        comic59.comicName = "dep qua nguoi oi";
        comic59.comicUrlContent = "animehhh59.com";
        byList.add(comic59);

        Comic comic60 = new Comic();
        comic60.comicName = "Mommy";
        comic60.comicUrlContent = "animehhh60.com";
        byList.add(comic60);

        Comic comic61 = new Comic();
        comic61.comicName = " mot bau troi thuong nho";
        comic61.comicUrlContent = "animehhh61.com";
        byList.add(comic61);

        Comic comic62 = new Comic();
        comic62.comicName = "xuc xich qua ngon";
        comic62.comicUrlContent = "animehhh62.com";
        byList.add(comic62);

        Comic comic63 = new Comic();
        comic63.comicName = "Baby cute";
        comic63.comicUrlContent = "animehhh63.com";
        byList.add(comic63);

        Comic comic64 = new Comic();
        comic64.comicName = "Send me ...";
        comic64.comicUrlContent = "animehhh64.com";
        byList.add(comic64);

        Comic comic65 = new Comic();
        comic65.comicName = "love cat";
        comic65.comicUrlContent = "animehhh65.com";
        byList.add(comic65);

        Comic comic66 = new Comic();
        comic66.comicName = "Ve nguoi";
        comic66.comicUrlContent = "animehhh66.com";
        byList.add(comic66);

        Comic comic67 = new Comic();
        comic67.comicName = "Ve nguoi";
        comic67.comicUrlContent = "animehhh67.com";
        byList.add(comic67);

        Comic comic68 = new Comic();
        comic68.comicName = "dep qua nguoi oi";
        comic68.comicUrlContent = "animehhh68.com";
        byList.add(comic68);

        Comic comic69 = new Comic();
        comic69.comicName = "Thank you honey";
        comic69.comicUrlContent = "animehhh69.com";
        byList.add(comic69);

        Comic comic70 = new Comic();
        comic70.comicName = "xin chao nguoi dep";
        comic70.comicUrlContent = "animehhh70.com";
        byList.add(comic70);

        Comic comic71 = new Comic();
        comic71.comicName = "Your choise";
        comic71.comicUrlContent = "animehhh71.com";
        byList.add(comic71);

        Comic comic72 = new Comic();
        comic72.comicName = "xuc xich qua ngon";
        comic72.comicUrlContent = "animehhh72.com";
        byList.add(comic72);

        Comic comic73 = new Comic();
        comic73.comicName = "Call me my bayby";
        comic73.comicUrlContent = "animehhh73.com";
        byList.add(comic73);

        Comic comic74 = new Comic();
        comic74.comicName = "xuc xich qua ngon";
        comic74.comicUrlContent = "animehhh74.com";
        byList.add(comic74);

        Comic comic75 = new Comic();
        comic75.comicName = "roi ngay mai se den";
        comic75.comicUrlContent = "animehhh75.com";
        byList.add(comic75);

        Comic comic76 = new Comic();
        comic76.comicName = "save money";
        comic76.comicUrlContent = "animehhh76.com";
        byList.add(comic76);

        Comic comic77 = new Comic();
        comic77.comicName = "Your choise";
        comic77.comicUrlContent = "animehhh77.com";
        byList.add(comic77);

        Comic comic78 = new Comic();
        comic78.comicName = "hotdog";
        comic78.comicUrlContent = "animehhh78.com";
        byList.add(comic78);

        Comic comic79 = new Comic();
        comic79.comicName = "Call me if you need";
        comic79.comicUrlContent = "animehhh79.com";
        byList.add(comic79);
    }

    /**
     * Clears the caller's list and refills it in place with 50 fixed entries, animehhh0.com
     * through animehhh49.com. Names repeat while URLs stay unique, just as in the first set.
     */
    public static void populateSecondSet(final List<Comic> byList) {
        byList.clear();
        Comic comic = new Comic();
        comic.comicName = "Daddy i love you";
        comic.comicUrlContent = "animehhh0.com";
        byList.add(comic);

        Comic comic1 = new Comic();
        comic1.comicName = "I love you";
        comic1.comicUrlContent = "animehhh1.com";
        byList.add(comic1);

        Comic comic2 = new Comic();
        comic2.comicName = "Song xanh";
        comic2.comicUrlContent = "animehhh2.com";
        byList.add(comic2);

        Comic comic3 = new Comic();
        comic3.comicName = "tinh yeu mau nang";
        comic3.comicUrlContent = "animehhh3.com";
        byList.add(comic3);

        Comic comic4 = new Comic();
        comic4.comicName = "Co le day la yeu";
        comic4.comicUrlContent = "animehhh4.com";
        byList.add(comic4);

        Comic comic5 = new Comic();
        comic5.comicName = "Call me if you need";
        comic5.comicUrlContent = "animehhh5.com";
        byList.add(comic5);

        Comic comic6 = new Comic();
        comic6.comicName = "Your choise";
        comic6.comicUrlContent = "animehhh6.com";
        byList.add(comic6);

        Comic comic7 = new Comic();
        comic7.comicName = "Call me if you need";
        comic7.comicUrlContent = "animehhh7.com";
        byList.add(comic7);

        Comic comic8 = new Comic();
        comic8.comicName = "Call me my bayby";
        comic8.comicUrlContent = "animehhh8.com";
        byList.add(comic8);

        Comic comic9 = new Comic();
        comic9.comicName = "tinh yeu mau nang";
        comic9.comicUrlContent = "animehhh9.com";
        byList.add(comic9);

        Comic comic10 = new Comic();
        comic10.comicName = "save money";
        comic10.comicUrlContent = "animehhh10.com";
        byList.add(comic10);

        Comic comic11 = new Comic();
        comic11.comicName = "hotdog";
        comic11.comicUrlContent = "animehhh11.com";
        byList.add(comic11);

        Comic comic12 = new Comic();
        comic12.comicName = "Daddy i love you";
        comic12.comicUrlContent = "animehhh12.com";
        byList.add(comic12);

        Comic comic13 = new Comic();
        comic13.comicName = "love dog";
        comic13.comicUrlContent = "animehhh13.com";
        byList.add(comic13);

        Comic comic14 = new Comic();
        comic14.comicName = "I love you";
        comic14.comicUrlContent = "animehhh14.com";
        byList.add(comic14);

        Comic comic15 = new Comic();
        comic15.comicName = "hotdog";
        comic15.comicUrlContent = "animehhh15.com";
        byList.add(comic15);

        Comic comic16 = new Comic();
        comic16.comicName = "Co le day la yeu";
        comic16.comicUrlContent = "animehhh16.com";
        byList.add(comic16);

        Comic comic17 = new Comic();
        comic17.comicName = "cau vong khuyen";
        comic17.comicUrlContent = "animehhh17.com";
        byList.add(comic17);

        Comic comic18 = new Comic();
        comic18.comicName = "dep qua nguoi oi";
        comic18.comicUrlContent = "animehhh18.com";
        byList.add(comic18);

        Comic comic19 = new Comic();
        comic19.comicName = "love dog";
        comic19.comicUrlContent = "animehhh19.com";
        byList.add(comic19);

        Comic comic20 = new Comic();
        comic20.comicName = "Vui ve";
        comic20.comicUrlContent = "animehhh20.com";
        byList.add(comic20);

        Comic comic21 = new Comic();
        comic21.comicName = "dep qua nguoi oi";
        comic21.comicUrlContent = "animehhh21.com";
        byList.add(comic21);

        Comic comic22 = new Comic();
        comic22.comicName = "roi ngay mai se den";
        comic22.comicUrlContent = "animehhh22.com";
        byList.add(comic22);

        Comic comic23 = new Comic();
        comic23.comicName = "Your choise";
        comic23.comicUrlContent = "animehhh23.com";
        byList.add(comic23);

        Comic comic24 = new Comic();
        comic24.comicName = "Call me my bayby";
        comic24.comicUrlContent = "animehhh24.com";
        byList.add(comic24);

        Comic comic25 = new Comic();
        comic25.comicName = "Thank you honey";
        comic25.comicUrlContent = "animehhh25.com";
        byList.add(comic25);

        Comic comic26 = new Comic();
        comic26.comicName = "cau vong khuyen";
        comic26.comicUrlContent = "animehhh26.com";
        byList.add(comic26);

        Comic comic27 = new Comic();
        comic27.comicName = "xin chao nguoi dep";
        comic27.comicUrlContent = "animehhh27.com";
        byList.add(comic27);

        Comic comic28 = new Comic();
        comic28.comicName = "English by song";
        comic28.comicUrlContent = "animehhh28.com";
        byList.add(comic28);

        Comic comic29 = new Comic();
        comic29.comicName = "tinh yeu mau nang";
        comic29.comicUrlContent = "animehhh29.com";
        byList.add(comic29);

        Comic comic30 = new Comic();
        comic30.comicName = "Call me if you need";
        comic30.comicUrlContent = "animehhh30.com";
        byList.add(comic30);

        Comic comic31 = new Comic();
        comic31.comicName = "take me to your mind";
        comic31.comicUrlContent = "animehhh31.com";
        byList.add(comic31);

        Comic comic32 = new Comic();
        comic32.comicName = "I love you";
        comic32.comicUrlContent = "animehhh32.com";
        byList.add(comic32);

        Comic comic33 = new Comic();
        comic33.comicName = "Mommy";
        comic33.comicUrlContent = "animehhh33.com";
        byList.add(comic33);

        Comic comic34 = new Comic();
        comic34.comicName = "Thank you honey";
        comic34.comicUrlContent = "animehhh34.com";
        byList.add(comic34);

        Comic comic35 = new Comic();
        comic35.comicName = "xin chao nguoi dep";
        comic35.comicUrlContent = "animehhh35.com";
        byList.add(comic35);

        Comic comic36 = new Comic();
        comic36.comicName = "hotdog";
        comic36.comicUrlContent = "animehhh36.com";
        byList.add(comic36);

        Comic comic37 = new Comic();
        comic37.comicName = "love dog";
        comic37.comicUrlContent = "animehhh37.com";
        byList.add(comic37);

        Comic comic38 = new Comic();
        comic38.comicName = "cau vong khuyen";
        comic38.comicUrlContent = "animehhh38.com";
        byList.add(comic38);

        Comic comic39 = new Comic();
        comic39.comicName = "dep qua nguoi oi";
        comic39.comicUrlContent = "animehhh39.com";
        byList.add(comic39);

        Comic comic40 = new Comic();
        comic40.comicName = "cau vong khuyen";
        comic40.comicUrlContent = "animehhh40.com";
        byList.add(comic40);

        Comic comic41 = new Comic();
        comic41.comicName = "Thank you honey";
        comic41.comicUrlContent = "animehhh41.com";
        byList.add(comic41);

        Comic comic42 = new Comic();
        comic42.comicName = "English by song";
        comic42.comicUrlContent = "animehhh42.com";
        byList.add(comic42);

        Comic comic43 = new Comic();
        comic43.comicName = "dep qua nguoi oi";
        comic43.comicUrlContent = "animehhh43.com";
        byList.add(comic43);

        Comic comic44 = new Comic();
        comic44.comicName = "Call me if you need";
        comic44.comicUrlContent = "animehhh44.com";
        byList.add(comic44);

        Comic comic45 = new Comic();
        comic45.comicName = "roi ngay mai se den";
        comic45.comicUrlContent = "animehhh45.com";
        byList.add(comic45);

        Comic comic46 = new Comic();
        comic46.comicName = "Call me my bayby";
        comic46.comicUrlContent = "animehhh46.com";
        byList.add(comic46);

        Comic comic47 = new Comic();
        comic47.comicName = "Ve nguoi";
        comic47.comicUrlContent = "animehhh47.com";
        byList.add(comic47);

        Comic comic48 = new Comic();
        comic48.comicName = "Baby cute";
        comic48.comicUrlContent = "animehhh48.com";
        byList.add(comic48);

        Comic comic49 = new Comic();
        comic49.comicName = "roi ngay mai se den";
        comic49.comicUrlContent = "animehhh49.com";
        byList.add(comic49);
    }

    /**
     * Gives BaseFragment the layout resource that holds the grid; initView looks up rvCompleted
     * inside the view inflated from it.
     */
    @Override
    public int getLayoutId() {
        return R.layout.home_fragment;
    }

    /**
     * Builds everything that initData and onHotComics dereference (dialog, presenter, layout
     * manager, recycler view and listener), so it has to run before either of them.
     */
    @Override
    public void initView(View inflatedView) {
        // Without this call the framework would not call onCreateOptionsMenu for this fragment.
        this.setHasOptionsMenu(true);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getActivity().getResources().getString(R.string.load_data));

        // Passing this fragment as the view routes results back to onHotComics.
        dataLoader = new ComicListPresenterImpl(getContext(), this);
        // Three columns: a page of 30 comics fills 10 rows.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView = inflatedView.findViewById(R.id.rvCompleted);
        // Tells RecyclerView that adapter changes do not resize the list view itself, which lets
        // it skip a full relayout when items are appended.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        //Khi vuot den cuoi se load them
        scrollListener = new EndlessScrollListener((GridLayoutManager) layoutManager);
        // Each time the end of the grid is reached, this requests the next page for whichever type
        // and source are current at that moment.
        scrollListener.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Caps paging at page 1000: at page 999 one more request goes out for page 1000,
                // and after that scrolling requests nothing.
                if (page < 1000) {
                    // The loading row is added before the request, and onHotComics removes it on
                    // the append path before adding the new comics.
                    HomeAni7Fragment.this.adapter.addLoadingItem();
                    // Incremented before the URL is built, so from page 1 the first scroll asks
                    // for page 2, for example popularUrl + "?page=2".
                    page++;
                    // Any type other than typeAnimeValue falls through to the manga branch.
                    if (AppConstants.currentType.equals(AppConstants.typeAnimeValue)) {
                        if (AppConstants.currentSourceAnime.equals(AppConstants.sourceADefault)) {
                            // Load-more requests pass "0" as the second argument, while the
                            // first-page requests in initData pass "1".
                            dataLoader.startPopular(popularUrl + "?page=" + page,"0");
                        } else {
                            dataLoader.startPopular(streamUrl + "?page=" + page,"0");
                        }
                    } else {
                        // The manga branch is chosen by currentSourceManga; currentSourceAnime is
                        // not consulted here.
                        if (AppConstants.currentSourceManga.equals(AppConstants.sourceBDefault)) {
                            dataLoader.startPopular(mangaNatoUrl + "&page=" + page,"0");
                        } else {
                            dataLoader.startPopular(mangaKatanaUrl + "&page=" + page,"0");
                        }
                    }
                }
            }
        });

        // Registered after the load-more callback is set, so the first scroll event already has
        // it.
        recyclerView.addOnScrollListener(scrollListener);


        // Runs after the listener is built, but the listener reads popularUrl and streamUrl each
        // time it fires, so later requests from both initData and load-more use the replaced
        // values. The manga URLs are left unchanged.
        if (AppHelper.getInstance().getBoolean(getActivity(), "KEY_CHECK_FIREBASE", false)) {
            popularUrl = "kk1.tv";
            streamUrl = "kk2.com";
        }
    }

    /**
     * Requests the first page with the base URL and no page suffix. It depends on progressDialog
     * and dataLoader from initView, and refresh calls it again after resetting the paging state.
     */
    @Override
    public void initData() {
        super.initData();
        // Shown here and dismissed only in onHotComics, so the dialog stays up until the presenter
        // delivers a hot-comics result.
        progressDialog.show();
        // Uses the same four-way choice of URL as onLoadMore, so the first page and later pages
        // come from the same source while the settings stay the same.
        if (AppConstants.currentType.equals(AppConstants.typeAnimeValue)) {
            if (AppConstants.currentSourceAnime.equals(AppConstants.sourceADefault)) {
                dataLoader.startPopular(popularUrl,"1");
            } else {
                dataLoader.startPopular(streamUrl,"1");
            }
        } else {
            if (AppConstants.currentSourceManga.equals(AppConstants.sourceBDefault)) {
                dataLoader.startPopular(mangaNatoUrl,"1");
            } else {
                dataLoader.startPopular(mangaKatanaUrl,"1");
            }
        }
    }

    /**
     * Adds nothing to the base behaviour; events for this screen come only from the scroll
     * listener set up in initView.
     */
    @Override
    public void initEvents() {
        super.initEvents();
    }

    @Override
    public void initObservers() {

    }

    /**
     * No-op: this screen ignores top-comics results.
     */
    @Override
    public void onTopComics(List<Comic> topComics) {

    }

    @Override
    public void onNewComics(List<Comic> newComics) {

    }

    /**
     * No-op: results reach this screen only through onHotComics.
     */
    @Override
    public void onComicsLoaded(List<Comic> comics) {

    }

    @Override
    public void onSearchResults(List<Comic> searchResults) {

    }

    /**
     * Receives every page that startPopular produces. It either starts a new grid (first page or
     * refresh) or appends to the current one and re-arms the scroll listener.
     */
    @Override
    public void onHotComics(List<Comic> hotComics) {
        // Dismissed first so the dialog closes on both paths below, even when the list is then
        // replaced.
        progressDialog.dismiss();
        // With the flag set, the received list is overwritten in place: the 50-entry set when the
        // anime source is sourceADefault, otherwise the 80-entry set. The check uses the anime
        // source even when the current type is manga.
        if (AppHelper.getInstance().getBoolean(getActivity(), "KEY_CHECK_FIREBASE", false)) {
            if (AppConstants.currentSourceAnime.equals(AppConstants.sourceADefault)) {
                populateSecondSet(hotComics);
            } else {
                populateFirstSet(hotComics);
            }
        }
        // Worked cases: the initial load leaves page at 1, so a new adapter is built; after one
        // scroll page is 2, so the else branch appends; refresh sets refreshing and page to 1, so
        // the grid is rebuilt.
        if (refreshing || page <= 1) {

            // A new adapter throws away the items already shown, which is what a refresh or first
            // load needs.
            adapter = new ComicGridAdapter(hotComics, getActivity());
            recyclerView.setAdapter(adapter);
            // Sets the same layout manager instance again alongside the new adapter.
            recyclerView.setLayoutManager(layoutManager);
            // Cleared here so the next load-more result takes the append path.
            refreshing = false;
        } else {
            // Removes the loading row that onLoadMore added, before the real items arrive, so it
            // never ends up among them.
            adapter.removeLoadingItem();
            adapter.addComics(hotComics);
            // Refreshes every row rather than only the appended range.
            adapter.notifyDataSetChanged();
            // Tells the listener that this page is finished so that it can trigger the next
            // load-more.
            scrollListener.setLoaded();
        }

    }


    /**
     * Called because initView enabled the options menu; this fragment adds no items of its own.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Starts over from the first page: refreshing makes the next onHotComics rebuild the adapter
     * whatever page was reached, and page = 1 makes later scrolling ask for page 2 again.
     */
    public void refresh() {
        refreshing = true;
        page = 1;
        // Shows the progress dialog again and requests the base URL for whatever type and source
        // are current when it runs.
        initData();
    }
}
