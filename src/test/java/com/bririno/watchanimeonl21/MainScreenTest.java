/*
 * Robolectric tests build the main navigation activity and check the home grid for each type and
 * source: paging, the radio-button switches, and surviving recreation. They also check drawer
 * navigation, back handling, the rating prompt, the first-start guide tip, the download snackbar,
 * and the bookmark, download and more-apps screens. Type and source are written to preferences
 * with choose before main is built, so the first load uses them. The grid helpers wait on the
 * adapter's comics list, where a null last entry is the loading row shown while the next page is
 * fetched. AppRunner.open selects a drawer item and returns the fragment it shows.
 */
package com.bririno.watchanimeonl21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.comic.AppConstants;
import app.comic.AppHelper;
import app.comic.ComicGridAdapter;
import app.comic.RatingDialog;

import com.bririno.watchanimeonl21.A_detail_Ani7.DetailOfAni7Activity;
import com.bririno.watchanimeonl21.A_detail_Ani7.DetailTest;
import com.bririno.watchanimeonl21.B_home_Ani7.HomeAni7Fragment;
import com.bririno.watchanimeonl21.B_home_Ani7.sub_fragment_3.HomeSearchAni7Fragment;
import com.bririno.watchanimeonl21.D_bookmark_Ani7.BookMarkAni7Fragment;
import com.bririno.watchanimeonl21.E_download_Ani7.DownloadAni7Fragment;
import com.bririno.watchanimeonl21.F_more_Ani7.TypeAni7Fragment;
import com.bririno.watchanimeonl21.K_Apps_Ani7.AppsAni7Fragment;
import com.bririno.watchanimeonl21.model_Ani7.Comic;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The application context, used for preferences, strings and the downloads folder.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppRunner.freshStart();
    }

    private AnimaMainNavActivity main() {
        // Builds main directly, without the splash, and takes it to the resumed state.
        return Robolectric.buildActivity(AnimaMainNavActivity.class).setup().get();
    }

    private void choose(String type, String source) {
        AppHelper.getInstance().putString(app, AppConstants.typeKey, type);
        // Anime stores its source under sourceAKey and other types under sourceBKey, so each type
        // keeps its own source choice.
        AppHelper.getInstance().putString(app, type.equals(AppConstants.typeAnimeValue) ? AppConstants.sourceAKey : AppConstants.sourceBKey, source);
    }

    /**
     * Waits for a specific first name, not just a non-empty list: after a switch, the old list
     * stays in the adapter until the new page replaces it.
     */
    static ComicGridAdapter awaitGrid(RecyclerView grid, String firstName) throws InterruptedException {
        AppRunner.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0
                && ((ComicGridAdapter) grid.getAdapter()).comics.get(0).comicName.equals(firstName));
        return (ComicGridAdapter) grid.getAdapter();
    }

    /** Scrolls to the end: a loading row shows, then the next page replaces it. */
    private static ComicGridAdapter scrollToNextPage(RecyclerView grid) throws InterruptedException {
        ComicGridAdapter adapter = (ComicGridAdapter) grid.getAdapter();
        // A scroll far past the end reaches the last row and triggers loading of the next page.
        grid.scrollBy(0, 100000);
        // The loading row is appended as a null entry, and the adapter reports it as view type 1.
        // The test then waits until the null is replaced by real items.
        AppRunner.waitUntil(() -> adapter.comics.get(adapter.comics.size() - 1) == null);
        assertEquals(1, adapter.getItemViewType(adapter.getItemCount() - 1));
        AppRunner.waitUntil(() -> adapter.comics.get(adapter.comics.size() - 1) != null);
        return adapter;
    }

    private void homeGridPagesAndOpensDetail(String firstName, int total) throws Exception {
        AnimaMainNavActivity main = main();
        RecyclerView grid = main.findViewById(R.id.rvCompleted);
        // The first page holds 12 items. The total after one more page depends on the source, for
        // example 17 = 12 + 5 for anime source A.
        assertEquals(12, awaitGrid(grid, firstName).getItemCount());
        assertEquals(total, scrollToNextPage(grid).getItemCount());
        // Scrolling back and idling gives position 0 a laid-out view holder to click.
        grid.scrollToPosition(0);
        AppRunner.idle();
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailOfAni7Activity.class.getName(), detail.getComponent().getClassName());
        // The clicked Comic travels to the detail screen as a serializable extra.
        assertEquals(firstName, ((Comic) detail.getExtras().getSerializable(AppConstants.EXTRA_COMIC)).comicName);
    }

    @Test
    public void homeGridOfAnimeSourceA() throws Exception {
        homeGridPagesAndOpensDetail("River Blade", 17);
    }

    @Test
    public void homeGridOfAnimeSourceB() throws Exception {
        choose(AppConstants.typeAnimeValue, AppConstants.sourceAAltValue);
        // 13 = 12 on the first page + 1 on the second.
        homeGridPagesAndOpensDetail("Ember Knights", 13);
    }

    @Test
    public void homeGridOfMangaSourceA() throws Exception {
        choose(AppConstants.typeMangaValue, AppConstants.sourceBDefault);
        homeGridPagesAndOpensDetail("Sword of Dawn", 13);
    }

    @Test
    public void homeGridOfMangaSourceB() throws Exception {
        choose(AppConstants.typeMangaValue, AppConstants.sourceBAltValue);
        homeGridPagesAndOpensDetail("Far Horizon", 14);
    }

    @Test
    public void typeAndSourceSwitchesAreStoredAndReloadHome() throws Exception {
        AnimaMainNavActivity main = main();
        RecyclerView grid = main.findViewById(R.id.rvCompleted);
        awaitGrid(grid, "River Blade");
        // The Manga button reloads home from the manga source stored under sourceBKey, whose
        // default first item is "Sword of Dawn".
        main.findViewById(R.id.rbManga).performClick();
        awaitGrid(grid, "Sword of Dawn");
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The source buttons live in the drawer header, not in the activity layout.
        nav.getHeaderView(0).findViewById(R.id.rbSourceB).performClick();
        awaitGrid(grid, "Far Horizon");
        assertEquals(AppConstants.typeMangaValue, AppHelper.getInstance().getString(app, AppConstants.typeKey, ""));
        assertEquals(AppConstants.sourceBAltValue, AppHelper.getInstance().getString(app, AppConstants.sourceBKey, ""));
        // Switching the manga source leaves anime's source at its default.
        assertEquals(AppConstants.sourceADefault, AppHelper.getInstance().getString(app, AppConstants.sourceAKey, ""));

        // A new main reads the stored type and source, loads that grid and checks the matching
        // buttons.
        AnimaMainNavActivity restarted = main();
        awaitGrid(restarted.findViewById(R.id.rvCompleted), "Far Horizon");
        assertTrue(((RadioButton) restarted.findViewById(R.id.rbManga)).isChecked());
        NavigationView restartedNav = restarted.findViewById(R.id.nav_view);
        assertTrue(((RadioButton) restartedNav.getHeaderView(0).findViewById(R.id.rbSourceB)).isChecked());
    }

    @Test
    public void switchesReloadTheHomeGridFromItsFirstPage() throws Exception {
        AnimaMainNavActivity main = main();
        RecyclerView grid = main.findViewById(R.id.rvCompleted);
        awaitGrid(grid, "River Blade");
        assertEquals(17, scrollToNextPage(grid).getItemCount());
        NavigationView nav = main.findViewById(R.id.nav_view);
        // A source switch restarts from the first page, so the 17 items loaded so far are dropped
        // and paging starts again from 12.
        nav.getHeaderView(0).findViewById(R.id.rbSourceB).performClick();
        awaitGrid(grid, "Ember Knights");
        ComicGridAdapter stream = scrollToNextPage(grid);
        assertEquals(13, stream.getItemCount());
        // Index 12 is the single item the second page of anime source B adds.
        assertEquals("Blade Echo", stream.comics.get(12).comicName);

        // anime source B showing: the Manga tap also flips the source buttons, so home loads twice
        main.findViewById(R.id.rbManga).performClick();
        // Because home loads twice, the test waits until no background task is running or queued
        // and the main looper is idle. Checking the grid earlier could catch the first load's
        // result.
        ThreadPoolExecutor loads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        AppRunner.waitUntil(() -> loads.getActiveCount() == 0 && loads.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
        ComicGridAdapter manga = (ComicGridAdapter) grid.getAdapter();
        // Exactly one page of 12 is shown, so the two loads replace rather than append.
        assertEquals(12, manga.getItemCount());
        assertEquals("Sword of Dawn", manga.comics.get(0).comicName);
        assertEquals("Red Compass", manga.comics.get(11).comicName);
    }

    @Test
    public void recreatedMainKeepsOneHomeScreenWhichSwitchesReload() throws Exception {
        ActivityController<AnimaMainNavActivity> controller = Robolectric.buildActivity(AnimaMainNavActivity.class).setup();
        awaitGrid(controller.get().findViewById(R.id.rvCompleted), "River Blade");
        // Recreation restores fragments from saved state. A count of one shows main reuses the
        // restored home fragment instead of adding a second one.
        AnimaMainNavActivity main = controller.recreate().get();
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeAni7Fragment).count());
        main.findViewById(R.id.rbManga).performClick();
        awaitGrid(main.findViewById(R.id.rvCompleted), "Sword of Dawn");
    }

    @Test
    public void drawerItemsOpenTheirScreensAndBackClosesTheDrawerFirst() throws Exception {
        AnimaMainNavActivity main = main();
        assertTrue(AppRunner.open(main, R.id.nav_search) instanceof HomeSearchAni7Fragment);
        assertTrue(AppRunner.open(main, R.id.nav_bookmark) instanceof BookMarkAni7Fragment);
        assertTrue(AppRunner.open(main, R.id.nav_download) instanceof DownloadAni7Fragment);
        assertTrue(AppRunner.open(main, R.id.nav_more) instanceof TypeAni7Fragment);
        assertTrue(AppRunner.open(main, R.id.nav_apps) instanceof AppsAni7Fragment);
        // The rate item shows a RatingDialog rather than a fragment.
        AppRunner.open(main, R.id.nav_rate);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        ShadowDialog.getLatestDialog().dismiss();
        AppRunner.open(main, R.id.nav_fb);
        assertEquals("fb://page/" + AppConstants.facebookPageId, shadowOf(main).getNextStartedActivity().getDataString());
        // Items that open a dialog or a link leave currentTab at "home".
        assertEquals("home", main.currentTab);
        AppRunner.open(main, R.id.nav_home);
        assertEquals("home", main.currentTab);

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // the drawer slides while it is drawn
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll moves the drawer toward its settled closed position once the idle time has
        // passed.
        drawer.computeScroll();
        AppRunner.idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the drawer; the second one finishes the activity.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void facebookPageOpensInTheBrowserWhenNoAppTakesItsLink() throws Exception {
        AnimaMainNavActivity main = main();
        // With activity checking on, an intent that no activity can handle fails to start. The
        // only resolvable activity below handles https, so main falls back to the web link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        AppRunner.open(main, R.id.nav_fb);
        assertEquals("https://facebook.com/" + AppConstants.facebookPageName, shadowOf(main).getNextStartedActivity().getDataString());
    }

    private static Dialog shownRating() {
        // Scans every shown dialog, because the latest one may be a different dialog. Returns null
        // when no RatingDialog is showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof RatingDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void ratingPromptShowsOnEveryThirdLaunchUntilRated() throws Exception {
        // A stored count of 4 shows no prompt and 6 does, matching every third launch.
        AppHelper.getInstance().putString(app, AppConstants.launchCountKey, "4");
        main();
        assertNull(shownRating());
        AppHelper.getInstance().putString(app, AppConstants.launchCountKey, "6");
        main();
        Dialog later = shownRating();
        // Later closes the prompt without marking the app rated, so the next start shows it again.
        later.findViewById(R.id.btnLater).performClick();
        assertNull(shownRating());
        assertFalse(AppHelper.getInstance().getBoolean(app, "KEY_RATED", false));

        main();
        Dialog rating = shownRating();
        rating.findViewById(R.id.btnRate).performClick();
        assertNull(shownRating());
        // The store intent is started from the application, so it is read from the application's
        // shadow.
        assertEquals("market://details?id=" + AppConstants.packageName, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // KEY_RATED stays true, and the next start shows no prompt.
        assertTrue(AppHelper.getInstance().getBoolean(app, "KEY_RATED", false));
        main();
        assertNull(shownRating());
    }

    @Test
    public void typeGuideTipShowsOnTheFirstStartOnly() throws Exception {
        main();
        // The tip shows after a delay, so the looper is advanced before the popup is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals("Guide", ((TextView) tip.getContentView().findViewById(R.id.tvTitle)).getText().toString());
        tip.getContentView().findViewById(R.id.btnOk).performClick();
        assertFalse(tip.isShowing());
        main();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The latest popup is still the dismissed first tip, so the second start showed none.
        assertEquals(tip, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void downloadBroadcastShowsItsSnackbar() throws Exception {
        AnimaMainNavActivity main = main();
        // A broadcast with isTotal false shows "Downloaded: " followed by the ChapName extra.
        main.sendBroadcast(new Intent("sendBroadcastComplete").putExtra("isTotal", false).putExtra("ChapName", "Chapter 7"));
        AppRunner.idle();
        TextView text = main.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals("Downloaded: Chapter 7", text.getText().toString());
        // A broadcast with isTotal true shows the finish-all message with an OK action.
        main.sendBroadcast(new Intent("sendBroadcastComplete").putExtra("isTotal", true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView total = main.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals(app.getString(R.string.finish_all_chapter), total.getText().toString());
        View ok = main.getWindow().getDecorView().findViewById(R.id.snackbar_action);
        assertEquals("OK", ((TextView) ok).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After ten seconds the snackbar is still shown; only the OK press below dismisses it.
        assertTrue(total.isShown());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(total.isShown());
    }

    @Test
    public void bookmarksListTheFollowedComicsOfTheCurrentTypeAndOpenTheirDetail() throws Exception {
        AppRunner.grantStorage();
        // One manga URL and one anime URL are bookmarked from their detail screens.
        DetailTest.detail("Lost Atlas", "https://manganato.com/manga/lost-atlas").findViewById(R.id.btnBookMark).performClick();
        DetailTest.detail("Sea Glass", "https://gogo-stream.com/videos/sea-glass").findViewById(R.id.btnBookMark).performClick();
        // With manga selected, only the manga bookmark is listed.
        choose(AppConstants.typeMangaValue, AppConstants.sourceBDefault);
        AnimaMainNavActivity main = main();
        RecyclerView marks = AppRunner.open(main, R.id.nav_bookmark).getView().findViewById(R.id.rvBookmark);
        assertEquals(1, marks.getAdapter().getItemCount());
        assertEquals("Lost Atlas", ((ComicGridAdapter) marks.getAdapter()).comics.get(0).comicName);
        // Layout creates the view holder the click needs.
        marks.measure(0, 0);
        marks.layout(0, 0, 1000, 1000);
        marks.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals("https://manganato.com/manga/lost-atlas", ((Comic) detail.getExtras().getSerializable(AppConstants.EXTRA_COMIC)).comicUrlContent);
    }

    @Test
    public void downloadsListTheSavedChaptersOrSayThereAreNone() throws Exception {
        AnimaMainNavActivity main = main();
        // An empty downloads folder shows the empty text.
        View empty = AppRunner.open(main, R.id.nav_download).getView();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tvEmpty).getVisibility());
        File folder = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // The folders are created out of order. The list puts "Chapter 1" first, and opening the
        // screen again reads the folder anew.
        new File(folder, "Lost Atlas Chapter 2").mkdirs();
        new File(folder, "Lost Atlas Chapter 1").mkdirs();
        View list = AppRunner.open(main, R.id.nav_download).getView();
        ListView chapters = list.findViewById(R.id.lvDownload);
        assertEquals(View.GONE, list.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(2, chapters.getAdapter().getCount());
        assertEquals("Lost Atlas Chapter 1", chapters.getAdapter().getItem(0));
    }

    @Test
    public void moreAppsListsTheConfigAppsWithBadgesOnTheFirstFive() throws Exception {
        // Builds a JSON array of six apps named "App 1" to "App 6", with packages com.example.app1
        // to com.example.app6.
        StringBuilder apps = new StringBuilder("[");
        for (int i = 1; i <= 6; i++) {
            apps.append(i > 1 ? "," : "").append("{\"nameApp\":\"App ").append(i).append("\",\"descApp\":\"d\",\"urlThumnailApp\":\"https://config-store.example/img/app").append(i).append(".png\",\"packageApp\":\"com.example.app").append(i).append("\"}");
        }
        AppRunner.config("apps", apps.append("]").toString());
        // The apps list comes from the config the splash loads, so this test launches through it
        // instead of calling main().
        AnimaMainNavActivity main = AppRunner.launchToMain().get();
        ListView list = AppRunner.open(main, R.id.nav_apps).getView().findViewById(R.id.lvApps);
        assertEquals(6, list.getAdapter().getCount());
        list.measure(0, 0);
        // A one-pixel-high layout creates one row, which gives the row height plus divider used
        // below.
        list.layout(0, 0, 1000, 1);
        int row = list.getChildAt(0).getHeight() + list.getDividerHeight();
        // five rows on the screen, the sixth below it
        list.layout(0, 0, 1000, 5 * row - list.getDividerHeight());
        assertEquals(5, list.getChildCount());
        // Badges load asynchronously, so the test waits until the fifth row has one.
        AppRunner.waitUntil(() -> ((ImageView) list.getChildAt(4).findViewById(R.id.imgNo)).getDrawable() != null);
        int[] badges = {R.drawable.ic_no_1, R.drawable.ic_no_2, R.drawable.ic_no_3, R.drawable.ic_no_4, R.drawable.ic_no_5};
        for (int i = 0; i < 5; i++) {
            ImageView badge = list.getChildAt(i).findViewById(R.id.imgNo);
            // Each badge bitmap must come from the ic_no resource that matches its row, 1 to 5.
            assertEquals(badges[i], shadowOf(((android.graphics.drawable.BitmapDrawable) badge.getDrawable()).getBitmap()).getCreatedFromResId());
            assertEquals("App " + (i + 1), ((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        // Keeps the five row views to show below that the sixth row reuses one of them.
        List<View> rows = Arrays.asList(list.getChildAt(0), list.getChildAt(1), list.getChildAt(2), list.getChildAt(3), list.getChildAt(4));

        // scrolled to the last row, which takes the view of a row that left the screen
        list.setSelection(5);
        // The one-pixel layout now shows only position 5.
        list.layout(0, 0, 1000, 1);
        assertEquals(5, list.getFirstVisiblePosition());
        assertTrue(rows.contains(list.getChildAt(0)));
        // The reused view had a badge. Its empty image shows the sixth row clears it, since only
        // the first five get badges.
        assertNull(((ImageView) list.getChildAt(0).findViewById(R.id.imgNo)).getDrawable());
        // Clicking the sixth app opens its store page.
        list.performItemClick(list.getChildAt(0), 5, 0);
        assertEquals(Uri.parse("market://details?id=com.example.app6"), shadowOf(main).getNextStartedActivity().getData());
    }
}
