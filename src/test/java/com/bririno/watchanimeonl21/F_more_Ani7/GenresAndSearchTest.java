/*
 * Tests the More screen's genre list, the category screen it opens, search and the invite block
 * against StubSites data. The type (anime or manga) and source (A or B) are switched through
 * main-screen and drawer-header radio buttons, and each switch reloads and retitles what is shown.
 * Most tests build AnimaMainNavActivity directly, so the splash's setup is skipped; only the
 * invite test launches through the splash. Helpers wait on the looper until the expected first
 * item or a hidden progress view shows that loading ended.
 */
package com.bririno.watchanimeonl21.F_more_Ani7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.comic.AppConstants;
import app.comic.ComicGridAdapter;
import app.comic.GenreItem;
import app.comic.RatingDialog;

import com.bririno.watchanimeonl21.AnimaMainNavActivity;
import com.bririno.watchanimeonl21.AppRunner;
import com.bririno.watchanimeonl21.B_home_Ani7.sub_fragment_3.HomeAni7Activity;
import com.bririno.watchanimeonl21.B_home_Ani7.sub_fragment_3.HomeSearchAni7Fragment;
import com.bririno.watchanimeonl21.R;
import com.bririno.watchanimeonl21.model_Ani7.Comic;
import com.google.android.material.navigation.NavigationView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GenresAndSearchTest {
    /**
     * Application context for resolving the error string resource.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppRunner.freshStart();
        AppRunner.grantStorage();
    }

    /**
     * Waits for the expected first name because after a switch the old list stays up until the new
     * one arrives; it then copies every name in order.
     */
    private static List<String> genres(ListView list, String first) throws InterruptedException {
        AppRunner.waitUntil(() -> list.getAdapter() != null && ((GenreItem) list.getAdapter().getItem(0)).name.equals(first));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((GenreItem) list.getAdapter().getItem(i)).name);
        }
        return names;
    }

    private static List<String> names(List<Comic> comics) {
        return comics.stream().map(c -> c.comicName).collect(Collectors.toList());
    }

    @Test
    public void genresOfEachSiteWithoutAdultOnesReloadOnEverySwitch() throws Exception {
        // Built directly rather than through the splash, so the values the splash would load stay
        // as freshStart left them.
        AnimaMainNavActivity main = Robolectric.buildActivity(AnimaMainNavActivity.class).setup().get();
        View screen = AppRunner.open(main, R.id.nav_more).getView();
        ListView list = screen.findViewById(R.id.lvTypeComic);
        TextView title = screen.findViewById(R.id.tvTitleComic);
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        // Each expected list leaves out adult genres.
        assertEquals(Arrays.asList("Anime Series", "Anime Movies", "Action", "Comedy", "Fantasy"), genres(list, "Anime Series"));
        assertEquals("Genres from Source A (Anime)", title.getText().toString());
        // The source buttons sit in the drawer header, while rbManga is on the main screen.
        header.findViewById(R.id.rbSourceB).performClick();
        assertEquals(Arrays.asList("ACTION", "ROMANCE", "SPORTS"), genres(list, "ACTION"));
        assertEquals("Genres from Source B (Anime)", title.getText().toString());
        main.findViewById(R.id.rbManga).performClick();
        assertEquals(Arrays.asList("Action", "Drama", "Mystery"), genres(list, "Action"));
        assertEquals("Genres from Source A (Manga)", title.getText().toString());
        // Source B picked again after the type switch gives manga source B, so each type keeps its
        // own source choice.
        header.findViewById(R.id.rbSourceB).performClick();
        assertEquals(Arrays.asList("Adventure", "Horror", "Slice of Life"), genres(list, "Adventure"));
        assertEquals("Genres from Source B (Manga)", title.getText().toString());

        screen.findViewById(R.id.tvFanpage).performClick();
        assertEquals("fb://page/" + AppConstants.facebookPageId, shadowOf(main).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.tvRate).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
    }

    @Test
    public void siteWithoutGenresSaysSo() throws Exception {
        // Drops the genre lines starting with gogoanimes, so the default anime source has no
        // genres to serve.
        Path genres = AppRunner.stubData().resolve("genres.tsv");
        Files.write(genres, Files.readAllLines(genres).stream().filter(l -> !l.startsWith("gogoanimes")).collect(Collectors.toList()));
        AnimaMainNavActivity main = Robolectric.buildActivity(AnimaMainNavActivity.class).setup().get();
        ListView list = AppRunner.open(main, R.id.nav_more).getView().findViewById(R.id.lvTypeComic);
        // The wait ends once the progress dialog is no longer the latest, meaning the error dialog
        // has taken its place.
        AppRunner.waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(app.getString(R.string.no_internet_or_error_system), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The adapter is set but empty.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void genreOpensItsCategoryWhichPagesOnAndGoesBack() throws Exception {
        AnimaMainNavActivity main = Robolectric.buildActivity(AnimaMainNavActivity.class).setup().get();
        ListView list = AppRunner.open(main, R.id.nav_more).getView().findViewById(R.id.lvTypeComic);
        genres(list, "Anime Series");
        // Item 0 (Anime Series) starts HomeAni7Activity with that genre's category URL.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("https://www26.gogoanimes.tv/genre/series", intent.getStringExtra(AppConstants.EXTRA_CATEGORY_URL));
        HomeAni7Activity category = Robolectric.buildActivity(HomeAni7Activity.class, intent).setup().get();
        assertEquals(View.VISIBLE, category.findViewById(R.id.rlHeader).getVisibility());
        assertEquals("Anime Series", ((TextView) category.findViewById(R.id.tvTitleTypeComic)).getText().toString());
        RecyclerView grid = category.findViewById(R.id.rvNormal);
        AppRunner.waitUntil(() -> grid.getAdapter() != null);
        ComicGridAdapter adapter = (ComicGridAdapter) grid.getAdapter();
        // The first page holds 12 titles; scrolling to the end loads the next page to 14. The wait
        // also needs index 13 to be non-null, because the count alone does not prove that item is
        // filled.
        assertEquals(12, adapter.getItemCount());
        assertEquals("River Blade", adapter.comics.get(0).comicName);
        grid.scrollBy(0, 100000);
        AppRunner.waitUntil(() -> adapter.getItemCount() == 14 && adapter.comics.get(13) != null);
        assertEquals("Quiet Rails", adapter.comics.get(13).comicName);
        category.findViewById(R.id.btnBack).performClick();
        assertTrue(category.isFinishing());
    }

    /**
     * Opens a category screen straight from its URL, with the title "t".
     */
    private static HomeAni7Activity category(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeAni7Activity.class)
                .putExtra(AppConstants.EXTRA_CATEGORY_URL, url).putExtra(AppConstants.EXTRA_TITLE, "t");
        return Robolectric.buildActivity(HomeAni7Activity.class, intent).setup().get();
    }

    @Test
    public void manganatoCategoryLeavesOutAdultTitles() throws Exception {
        // Sets the type and source statics directly, because this screen is built without the main
        // screen.
        AppConstants.currentType = AppConstants.typeMangaValue;
        AppConstants.currentSourceManga = AppConstants.sourceBDefault;
        RecyclerView grid = category("https://manganato.com/genre/drama").findViewById(R.id.rvNormal);
        AppRunner.waitUntil(() -> grid.getAdapter() != null);
        // Four titles come back with no adult titles among them, and the descriptions come with
        // them.
        assertEquals(Arrays.asList("Quiet House", "Blue Letters", "Old Lighthouse", "Paper Crown"), names(((ComicGridAdapter) grid.getAdapter()).comics));
        assertEquals("About Quiet House.", ((ComicGridAdapter) grid.getAdapter()).comics.get(0).comicDesc);
    }

    @Test
    public void emptyCategoryShowsTheErrorDialog() throws Exception {
        AppConstants.currentType = AppConstants.typeMangaValue;
        // The alternate source B on a genre the stub serves empty ends in the error dialog, which
        // closes on back.
        AppConstants.currentSourceManga = AppConstants.sourceBAltValue;
        category("https://mangakatana.com/genre/mature");
        AppRunner.waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_internet_or_error_system), shadowOf(dialog).getMessage().toString());
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }

    /**
     * A visible progress view after idle shows the search has started; it going GONE shows the
     * results are in.
     */
    private static List<String> search(HomeSearchAni7Fragment screen, String query) throws InterruptedException {
        screen.searchView.setQuery(query, false);
        AppRunner.idle();
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.progress).getVisibility());
        RecyclerView results = screen.getView().findViewById(R.id.rvSearch);
        AppRunner.waitUntil(() -> screen.getView().findViewById(R.id.progress).getVisibility() == View.GONE);
        return names(((ComicGridAdapter) results.getAdapter()).comics);
    }

    @Test
    public void searchWaitsForTypingThenSearchesBothSitesOfTheType() throws Exception {
        AnimaMainNavActivity main = Robolectric.buildActivity(AnimaMainNavActivity.class).setup().get();
        HomeSearchAni7Fragment screen = (HomeSearchAni7Fragment) AppRunner.open(main, R.id.nav_search);
        TextView label = screen.getView().findViewById(R.id.tvShowResult);
        assertEquals("Search result (Animes)", label.getText().toString());
        // Typing "moon" and then "blade" straight away gives only blade results, because the
        // search waits until typing stops.
        screen.searchView.setQuery("moon", false);
        assertEquals(Arrays.asList("River Blade", "Blade Echo"), search(screen, "blade"));
        assertEquals(Arrays.asList("Moon Bakery"), search(screen, "moon"));

        // Switching to manga clears the query and the results and relabels the screen.
        main.findViewById(R.id.rbManga).performClick();
        AppRunner.idle();
        assertEquals("Search result (Mangas)", label.getText().toString());
        assertEquals("", screen.searchView.getQuery().toString());
        assertEquals(0, ((RecyclerView) screen.getView().findViewById(R.id.rvSearch)).getAdapter().getItemCount());
        assertEquals(Arrays.asList("Quiet House", "Old Lighthouse", "Pale House"), search(screen, "house"));
        // The first result's URL is on manganelo.com.
        assertEquals("https://manganelo.com/manga/quiet-house", ((ComicGridAdapter) ((RecyclerView) screen.getView().findViewById(R.id.rvSearch)).getAdapter()).comics.get(0).comicUrlContent);

        // An empty query hides the progress view without starting a search.
        screen.searchView.setQuery("", false);
        AppRunner.idle();
        assertEquals(View.GONE, screen.getView().findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void inviteBlockShowsTheStoredAppAndOpensItsStorePage() throws Exception {
        // Launched through the splash, which fills inviteAppJson from the stub config, so the
        // invite block shows that app and its button opens the store page.
        AnimaMainNavActivity main = AppRunner.launchToMain().get();
        View screen = AppRunner.open(main, R.id.nav_search).getView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ads_app).getVisibility());
        assertEquals("Comic Notes", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        screen.findViewById(R.id.btnDownloadNow).performClick();
        assertEquals("market://details?id=com.example.comicnotes", shadowOf(main).getNextStartedActivity().getDataString());

        // Once inviteAppJson is empty, reopening the screen hides the block.
        AppConstants.inviteAppJson = "";
        assertEquals(View.GONE, AppRunner.open(main, R.id.nav_search).getView().findViewById(R.id.ads_app).getVisibility());
    }
}
