/*
 * Exercises the detail screen end to end under Robolectric against stubbed sites. It covers the
 * title label per source and type, following, the storage prompt, the chapter list's fifty-row
 * pages, the continue point and opening a chapter. Helpers build the screen from a Comic extra,
 * wait for its background load, switch to source B's chapter tab, and read rows, page buttons and
 * started activities. Each test starts from AppRunner.freshStart with storage granted, and waits
 * poll because loading finishes off the main thread.
 */
package com.bririno.watchanimeonl21.A_detail_Ani7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.comic.AppConstants;
import app.comic.AppHelper;
import app.comic.ChapterAdapter;
import app.comic.ChapterListFragment;
import app.comic.ComicSourceAFragment;

import com.bririno.watchanimeonl21.AppRunner;
import com.bririno.watchanimeonl21.C_content_comic_image_Ani7.ContentComicImageActivity;
import com.bririno.watchanimeonl21.L_watch_video_screen_Ani7.WatchAni7Activity;
import com.bririno.watchanimeonl21.R;
import com.bririno.watchanimeonl21.model_Ani7.Comic;
import com.bririno.watchanimeonl21.model_Ani7.ComicNomalDetailChap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppRunner.freshStart();
        AppRunner.grantStorage();
    }

    /**
     * Only name, url and a description derived from the name are set; the info tab is expected to
     * show that description, as the first test checks.
     */
    private static Intent opening(String name, String url) {
        Comic comic = new Comic();
        comic.comicName = name;
        comic.comicUrlContent = url;
        comic.comicDesc = "About " + name + ".";
        return new Intent(RuntimeEnvironment.getApplication(), DetailOfAni7Activity.class).putExtra(AppConstants.EXTRA_COMIC, comic);
    }

    public static DetailOfAni7Activity detail(String name, String url) throws InterruptedException {
        // setup() drives the activity through create, start, resume and visible. The detail then
        // arrives off the main thread, so the helper waits for comicDetail and idles the looper to
        // run what its arrival posted.
        DetailOfAni7Activity detail = Robolectric.buildActivity(DetailOfAni7Activity.class, opening(name, url)).setup().get();
        AppRunner.waitUntil(() -> detail.comicDetail != null);
        AppRunner.idle();
        return detail;
    }

    public static ChapterListFragment chapters(DetailOfAni7Activity detail) throws InterruptedException {
        // Tapping source B swaps the frameLayout fragment for the chapter list; this is only
        // meaningful once detail() has returned, since taps made before the load are ignored.
        detail.findViewById(R.id.rbSourceB).performClick();
        AppRunner.idle();
        ChapterListFragment fragment = (ChapterListFragment) detail.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        ListView rows = fragment.getView().findViewById(R.id.lvChaps);
        // Ends when rows arrive or when the latest dialog is no longer the progress dialog; the
        // second case covers a comic with no chapters, where an error dialog appears and no
        // adapter is ever set.
        AppRunner.waitUntil(() -> rows.getAdapter() != null || !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return fragment;
    }

    private static String label(DetailOfAni7Activity detail) {
        return ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void detailShowsNameSourceLabelAndInfoTab() throws Exception {
        DetailOfAni7Activity detail = detail("Quiet House", "https://manganato.com/manga/quiet-house");
        // The label is the name followed by source and type, and the url's site decides both: each
        // of the four urls here lands on a different pair.
        assertEquals("Quiet House(SOURCE A of MANGA)", label(detail));
        assertEquals("Quiet House", ((TextView) detail.findViewById(R.id.tvTitleComic)).getText().toString());
        View info = detail.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getView();
        assertEquals("About Quiet House.", ((TextView) info.findViewById(R.id.tvDesc)).getText().toString());
        ImageView thumb = info.findViewById(R.id.imgThumb);
        AppRunner.waitUntil(() -> thumb.getDrawable() != null);
        // The thumbnail url comes from the loaded detail, not from the Comic extra, which has
        // none.
        assertEquals("https://manganato.com/img/quiet-house.png", detail.comicDetail.comicUrlThumbnail);

        assertEquals("Pale House(SOURCE B of MANGA)", label(detail("Pale House", "https://mangakatana.com/manga/pale-house")));
        assertEquals("River Blade(SOURCE A of ANIME)", label(detail("River Blade", "https://www26.gogoanimes.tv/category/river-blade")));
        assertEquals("Sea Glass(SOURCE B of ANIME)", label(detail("Sea Glass", "https://gogo-stream.com/videos/sea-glass")));
    }

    @Test
    public void itemWithoutNameShowsTheErrorDialog() throws Exception {
        // An empty name alone is enough to bring up the error dialog, even with a url that loads
        // in other tests.
        detail("", "https://manganato.com/manga/quiet-house");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This comic error", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void followIsStoredPerTypeShownOnReopenAndUndone() throws Exception {
        DetailOfAni7Activity manga = detail("Lost Atlas", "https://manganato.com/manga/lost-atlas");
        TextView follow = manga.findViewById(R.id.btnBookMark);
        assertEquals(app.getString(R.string.follow), follow.getText().toString());
        follow.performClick();
        assertEquals(app.getString(R.string.unfollow), follow.getText().toString());
        assertTrue(AppHelper.getInstance().getString("COMIC_MARK", "", AppConstants.MANGA_PREF).contains("Lost Atlas"));
        // COMIC_PREF still returns the empty default, so a manga follow touches only MANGA_PREF.
        assertEquals("", AppHelper.getInstance().getString("COMIC_MARK", "", AppConstants.COMIC_PREF));
        TextView again = detail("Lost Atlas", "https://manganato.com/manga/lost-atlas").findViewById(R.id.btnBookMark);
        assertEquals(app.getString(R.string.unfollow), again.getText().toString());
        again.performClick();
        assertEquals(app.getString(R.string.follow), again.getText().toString());
        // Unfollowing the last bookmark leaves an empty JSON object, not the empty default.
        assertEquals("{}", AppHelper.getInstance().getString("COMIC_MARK", "", AppConstants.MANGA_PREF));

        // An anime follow goes to COMIC_PREF, the preference that BookMarkAni7Fragment reads for
        // non-manga types.
        detail("Sea Glass", "https://gogo-stream.com/videos/sea-glass").findViewById(R.id.btnBookMark).performClick();
        assertTrue(AppHelper.getInstance().getString("COMIC_MARK", "", AppConstants.COMIC_PREF).contains("Sea Glass"));
    }

    @Test
    public void followAndChaptersTappedBeforeTheDetailHasLoadedWaitForIt() throws Exception {
        // The chain stops before visible and does not wait for the load, so the clicks below land
        // while comicDetail is still null.
        DetailOfAni7Activity detail = Robolectric.buildActivity(DetailOfAni7Activity.class, opening("Lost Atlas", "https://manganato.com/manga/lost-atlas")).create().start().resume().get();
        // Cancelling the progress dialog keeps it from covering the screen; the load itself goes
        // on, as the wait below shows.
        detail.progressDialog.cancel();
        TextView follow = detail.findViewById(R.id.btnBookMark);
        follow.performClick();
        detail.findViewById(R.id.rbSourceB).performClick();
        assertEquals(app.getString(R.string.follow), follow.getText().toString());
        AppRunner.waitUntil(() -> detail.comicDetail != null);
        AppRunner.idle();
        // The early taps were ignored rather than queued: nothing was stored, and the source A tab
        // is still shown and checked after the load.
        assertEquals("", AppHelper.getInstance().getString("COMIC_MARK", "", AppConstants.MANGA_PREF));
        assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof ComicSourceAFragment);
        assertTrue(((RadioButton) detail.findViewById(R.id.rbSourceA)).isChecked());
    }

    private static long storageDialogs() {
        // Counts every storage prompt shown since the test began, so each assertion compares a
        // running total.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && "Access External Storage".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count();
    }

    @Test
    public void deniedStorageIsAskedForAgainOnlyWhileItMayBe() throws Exception {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
        DetailOfAni7Activity detail = detail("Quiet House", "https://manganato.com/manga/quiet-house");
        assertEquals(1, storageDialogs());
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], true);
        // Request code 200 with a denial, while a rationale may still be shown, brings the prompt
        // back: the total goes from 1 to 2.
        detail.onRequestPermissionsResult(200, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(2, storageDialogs());
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], false);
        // Once the rationale flag is false, the denial is final and the total stays at 2.
        detail.onRequestPermissionsResult(200, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(2, storageDialogs());
    }

    private static String rows(ChapterListFragment list) {
        ChapterAdapter adapter = (ChapterAdapter) ((ListView) list.getView().findViewById(R.id.lvChaps)).getAdapter();
        // Summarises the list as "count: first .. last" using the adapter's chapter names.
        return adapter.getCount() + ": " + adapter.chapters.get(0).comicChapName + " .. " + adapter.chapters.get(adapter.getCount() - 1).comicChapName;
    }

    private static String buttons(ChapterListFragment list) {
        StringBuilder shown = new StringBuilder();
        for (int id : new int[] {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5}) {
            Button button = list.getView().findViewById(id);
            // A hidden button, GONE or INVISIBLE, shows as "-", and btn5 gets no trailing comma,
            // for example "-,-,3,2,1".
            shown.append(button.getVisibility() == View.VISIBLE ? button.getText() : "-").append(id == R.id.btn5 ? "" : ",");
        }
        return shown.toString();
    }

    private static void press(ChapterListFragment list, int id) {
        list.getView().findViewById(id).performClick();
    }

    @Test
    public void chapterListPagesByFifty() throws Exception {
        ChapterListFragment few = chapters(detail("Pale House", "https://mangakatana.com/manga/pale-house"));
        // Twelve chapters fit on one page of fifty, newest first, and the page bar llTemple is
        // hidden.
        assertEquals("12: Pale House Chapter 12 .. Pale House Chapter 1", rows(few));
        assertEquals(View.GONE, few.getView().findViewById(R.id.llTemple).getVisibility());

        ChapterListFragment three = chapters(detail("Sword of Dawn", "https://manganato.com/manga/sword-of-dawn"));
        assertEquals(View.VISIBLE, three.getView().findViewById(R.id.llTemple).getVisibility());
        // 120 chapters make three pages; the buttons read highest page leftmost, so btn3 to btn5
        // show 3, 2, 1 while btn1 and btn2 are hidden.
        assertEquals("-,-,3,2,1", buttons(three));
        // Page 1 is the newest fifty, 120 down to 71; btn4 (page 2) gives 70..21, and btn3 (page
        // 3) gives the remaining 20.
        assertEquals("50: Sword of Dawn Chapter 120 .. Sword of Dawn Chapter 71", rows(three));
        press(three, R.id.btn4);
        assertEquals("50: Sword of Dawn Chapter 70 .. Sword of Dawn Chapter 21", rows(three));
        press(three, R.id.btn3);
        assertEquals("20: Sword of Dawn Chapter 20 .. Sword of Dawn Chapter 1", rows(three));

        ChapterListFragment seven = chapters(detail("Endless Road", "https://mangakatana.com/manga/endless-road"));
        String end = seven.getString(R.string.page_end);
        String start = seven.getString(R.string.page_start);
        // 320 chapters make seven pages, six of fifty plus twenty; only four page numbers show,
        // and btn1, labelled page_end, jumps to the last page.
        assertEquals(end + ",4,3,2,1", buttons(seven));
        press(seven, R.id.btn1);
        // On page 7 the window is 7..4 and btn5 becomes page_start; page 7 holds 320 - 6 * 50 = 20
        // chapters, 20..1.
        assertEquals("7,6,5,4," + start, buttons(seven));
        assertEquals("20: Endless Road Chapter 20 .. Endless Road Chapter 1", rows(seven));
        press(seven, R.id.btn4);
        // btn4 showed 4, so page 4 covers 320 - 150 = 170 down to 121, and the window centres on
        // it with both end buttons shown.
        assertEquals(end + ",5,4,3," + start, buttons(seven));
        assertEquals("50: Endless Road Chapter 170 .. Endless Road Chapter 121", rows(seven));
        press(seven, R.id.btn5);
        // page_start returns to page 1, chapters 320..271, with the first window again.
        assertEquals(end + ",4,3,2,1", buttons(seven));
        assertEquals("50: Endless Road Chapter 320 .. Endless Road Chapter 271", rows(seven));
    }

    @Test
    public void comicWithoutChaptersShowsTheErrorDialogAndStillOpensItsContinuePoint() throws Exception {
        // READ_CONTINUE maps a comic url to its last opened chapter url; it is stored here in
        // mangaPrefName before the screen opens.
        AppHelper.getInstance().putString("READ_CONTINUE", "{\"https://manganato.com/manga/shadow-ledger\":\"https://manganato.com/chapter/shadow-ledger/c1\"}", AppConstants.mangaPrefName);
        DetailOfAni7Activity detail = detail("Shadow Ledger", "https://manganato.com/manga/shadow-ledger");
        ChapterListFragment none = chapters(detail);
        assertEquals("This comic error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With no chapters, the error dialog shows and the page bar stays hidden, but the continue
        // button still works from the stored url.
        assertEquals(View.GONE, none.getView().findViewById(R.id.llTemple).getVisibility());
        none.getView().findViewById(R.id.btnReadContinue).performClick();
        assertEquals("https://manganato.com/chapter/shadow-ledger/c1", opened(detail, ContentComicImageActivity.class).comicUrlChap);
    }

    private static ComicNomalDetailChap opened(DetailOfAni7Activity detail, Class<?> screen) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call checks the
        // next screen that was opened.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return (ComicNomalDetailChap) intent.getSerializableExtra("ChapContent");
    }

    @Test
    public void chapterTapOpensItsScreenAndIsTheContinuePointWithNeighbours() throws Exception {
        DetailOfAni7Activity detail = detail("Pale House", "https://mangakatana.com/manga/pale-house");
        ChapterListFragment list = chapters(detail);
        View previous = list.getView().findViewById(R.id.btnPriviousEp);
        View next = list.getView().findViewById(R.id.btnNextEp);
        ListView rows = list.getView().findViewById(R.id.lvChaps);
        // Row 0 is the newest chapter, c12; opening it records it as the continue point.
        rows.performItemClick(null, 0, 0);
        assertEquals("https://mangakatana.com/manga/pale-house/c12", opened(detail, ContentComicImageActivity.class).comicUrlChap);
        assertTrue(AppHelper.getInstance().getString("READ_CONTINUE", "", AppConstants.mangaPrefName).contains("pale-house/c12"));
        assertEquals(View.VISIBLE, previous.getVisibility());
        // The newest chapter has no next one, so next is invisible; previous steps to c11 and
        // shows next again.
        assertEquals(View.INVISIBLE, next.getVisibility());
        previous.performClick();
        assertEquals("https://mangakatana.com/manga/pale-house/c11", opened(detail, ContentComicImageActivity.class).comicUrlChap);
        assertEquals(View.VISIBLE, next.getVisibility());
        rows.performItemClick(null, 11, 0);
        assertEquals("https://mangakatana.com/manga/pale-house/c1", opened(detail, ContentComicImageActivity.class).comicUrlChap);
        // Row 11 is the oldest, c1, so previous hides and next leads to c2.
        assertEquals(View.INVISIBLE, previous.getVisibility());
        next.performClick();
        assertEquals("https://mangakatana.com/manga/pale-house/c2", opened(detail, ContentComicImageActivity.class).comicUrlChap);

        ChapterListFragment reopened = chapters(detail("Pale House", "https://mangakatana.com/manga/pale-house"));
        // Reopening shows the quick menu with the last chapter opened, c2, and continue opens it.
        assertEquals(View.VISIBLE, reopened.getView().findViewById(R.id.quickMenu).getVisibility());
        assertEquals("Pale House Chapter 2", ((TextView) reopened.getView().findViewById(R.id.tvEpisodeName)).getText().toString());
        reopened.getView().findViewById(R.id.btnReadContinue).performClick();
        assertEquals("https://mangakatana.com/manga/pale-house/c2", opened((DetailOfAni7Activity) reopened.getActivity(), ContentComicImageActivity.class).comicUrlChap);

        DetailOfAni7Activity anime = detail("Sea Glass", "https://gogo-stream.com/videos/sea-glass");
        ((ListView) chapters(anime).getView().findViewById(R.id.lvChaps)).performItemClick(null, 0, 0);
        assertEquals("Sea Glass Episode 8", opened(anime, WatchAni7Activity.class).comicChapName);
        // An anime row opens the watch screen instead, and its continue point goes to
        // animePrefName.
        assertTrue(AppHelper.getInstance().getString("READ_CONTINUE", "", AppConstants.animePrefName).contains("sea-glass-episode-8"));
    }

    @Test
    public void watchScreenOpensTheEpisodeUnderItsName() throws Exception {
        ComicNomalDetailChap chap = new ComicNomalDetailChap();
        chap.comicChapName = "Sea Glass Episode 3";
        chap.comicUrlChap = "https://gogo-stream.com/videos/sea-glass-episode-3";
        Intent intent = new Intent(app, WatchAni7Activity.class).putExtra("ChapContent", chap);
        WatchAni7Activity watch = Robolectric.buildActivity(WatchAni7Activity.class, intent).setup().get();
        assertEquals("Sea Glass Episode 3", ((TextView) watch.findViewById(R.id.tvTitle)).getText().toString());
        // Robolectric's shadow records the last url handed to loadUrl, which must be the chapter
        // url from the extra.
        assertEquals(chap.comicUrlChap, shadowOf((WebView) watch.findViewById(R.id.webViewWatch)).getLastLoadedUrl());
    }
}
