/*
 * Tests ContentComicImageActivity, the chapter reader, opened from the detail screen's chapter
 * list with data from StubSites. The tests cover the list or pager style stored in AppHelper, next
 * and previous chapter with READ_CONTINUE progress, the WebView fallback and the Referer each site
 * gets, music, header auto-hide, ad-click counting and the one-time reload tip. Every test starts
 * from freshStart with storage granted. open produces the intent the chapter list would start, and
 * reader builds the activity and waits until either the image list or the WebView is ready.
 */
package com.bririno.watchanimeonl21.C_content_comic_image_Ani7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.comic.AppConstants;
import app.comic.AppHelper;
import app.comic.ChapterListFragment;

import com.bririno.watchanimeonl21.A_detail_Ani7.DetailOfAni7Activity;
import com.bririno.watchanimeonl21.A_detail_Ani7.DetailTest;
import com.bririno.watchanimeonl21.AppRunner;
import com.bririno.watchanimeonl21.R;

import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import stub.StubSites;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * Application context, used to resolve string resources and to reach the preferences AppHelper
     * reads.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppRunner.freshStart();
        AppRunner.grantStorage();
        // the device's media player, which knows each sound as 2 s long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** The reader as the chapter list opens it for the chapter at that row. */
    static Intent open(String name, String url, int row) throws Exception {
        // Builds the detail screen and its chapter list; the row picks which chapter the list
        // starts, and the intent passes through delivered as the system would hand it on.
        DetailOfAni7Activity detail = DetailTest.detail(name, url);
        ChapterListFragment list = DetailTest.chapters(detail);
        ((ListView) list.getView().findViewById(R.id.lvChaps)).performItemClick(null, row, 0);
        return AppRunner.delivered(shadowOf(detail).getNextStartedActivity());
    }

    /**
     * The reader is ready when its list adapter is set (the images loaded) or its WebView is
     * visible (the fallback); either ends the wait.
     */
    static ContentComicImageActivity reader(Intent intent) throws InterruptedException {
        ContentComicImageActivity reader = Robolectric.buildActivity(ContentComicImageActivity.class, intent).setup().get();
        AppRunner.waitUntil(() -> reader.listAdapter != null || reader.webView.getVisibility() == View.VISIBLE);
        return reader;
    }

    private static String title(ContentComicImageActivity reader) {
        return ((TextView) reader.findViewById(R.id.tvChapTitle)).getText().toString();
    }

    @Test
    public void readerShowsTheChapterInTheStoredStyleAndSwitchesIt() throws Exception {
        // Row 0 of Quiet House is chapter 30 in the stub data.
        ContentComicImageActivity reader = reader(open("Quiet House", "https://manganato.com/manga/quiet-house", 0));
        assertEquals(app.getString(R.string.chap) + " Quiet House Chapter 30", title(reader));
        ListView list = reader.findViewById(R.id.recycler_view);
        ViewPager pager = reader.findViewById(R.id.viewPager);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Five entries: the last, at index 4, is the app's chapter-end drawable as an
        // android.resource URI, so the page images take indexes 0 to 3.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("https://manganato.com/img/quiet-house-30-1.png", list.getAdapter().getItem(0));
        assertEquals("android.resource://com.bririno.watchanimeonl21/" + R.drawable.img_chapter_end, list.getAdapter().getItem(4));
        // The style toggle swaps the list for the pager and stores KEY_COMIC_VIEW_STYLE as true.
        reader.findViewById(R.id.llViewStyle).performClick();
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(AppHelper.getInstance().getBoolean(app, "KEY_COMIC_VIEW_STYLE", false));

        // A second reader on another row starts in the pager because the stored style is read at
        // start; its style label then offers read_vertical.
        ContentComicImageActivity again = reader(open("Quiet House", "https://manganato.com/manga/quiet-house", 1));
        ViewPager pages = again.findViewById(R.id.viewPager);
        assertEquals(View.VISIBLE, pages.getVisibility());
        assertEquals(5, pages.getAdapter().getCount());
        assertEquals(app.getString(R.string.read_vertical), ((TextView) again.findViewById(R.id.tvViewStyle)).getText().toString());
    }

    @Test
    public void nextAndPreviousLoadTheNeighbourAndStoreItAsProgress() throws Exception {
        // From this row, next goes to chapter 3 and previous steps back to 2 and then 1, where
        // previous hides because there is no older chapter.
        ContentComicImageActivity reader = reader(open("Pale House", "https://mangakatana.com/manga/pale-house", 10));
        View next = reader.findViewById(R.id.llNextChap);
        View previous = reader.findViewById(R.id.llPreviousChap);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        AppRunner.waitUntil(() -> title(reader).endsWith("Pale House Chapter 3"));
        // Moving to a chapter stores it as progress under READ_CONTINUE in the manga preferences,
        // and the stored value holds the chapter's path.
        assertTrue(AppHelper.getInstance().getString("READ_CONTINUE", "", AppConstants.mangaPrefName).contains("pale-house/c3"));
        previous.performClick();
        AppRunner.waitUntil(() -> title(reader).endsWith("Pale House Chapter 2"));
        previous.performClick();
        AppRunner.waitUntil(() -> title(reader).endsWith("Pale House Chapter 1"));
        assertEquals(View.GONE, previous.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        // Row 0 is the newest chapter, so next is hidden there.
        assertEquals(View.GONE, reader(open("Pale House", "https://mangakatana.com/manga/pale-house", 0)).findViewById(R.id.llNextChap).getVisibility());
    }

    @Test
    public void newestChapterShowsNoChapterButtonsAndStoresNothing() throws Exception {
        // ChapNewest is added to the already delivered copy. READ_CONTINUE is set to empty first,
        // so the last check shows this reader wrote nothing.
        Intent intent = open("Pale House", "https://mangakatana.com/manga/pale-house", 0).putExtra("ChapNewest", true);
        AppHelper.getInstance().putString("READ_CONTINUE", "", AppConstants.mangaPrefName);
        ContentComicImageActivity reader = reader(intent);
        assertEquals(View.GONE, reader.findViewById(R.id.llNextChap).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.llPreviousChap).getVisibility());
        assertEquals("", AppHelper.getInstance().getString("READ_CONTINUE", "", AppConstants.mangaPrefName));
    }

    /**
     * A bare GET request for the URL, not main-frame and with no headers, used to call the WebView
     * client's shouldInterceptRequest directly.
     */
    private static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }

    @Test
    public void failedImageSwitchesToTheWebViewWhoseRequestsCarryTheSitesReferer() throws Exception {
        // Listing this image path in missing-images.txt makes the stub server fail that one page;
        // that single failure is enough for the reader to switch to the WebView.
        Files.write(AppRunner.stubData().resolve("missing-images.txt"), Arrays.asList("/img/pale-house-12-3.png"));
        ContentComicImageActivity reader = reader(open("Pale House", "https://mangakatana.com/manga/pale-house", 0));
        WebView web = reader.findViewById(R.id.webViewRead);
        AppRunner.waitUntil(() -> web.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, reader.findViewById(R.id.recycler_view).getVisibility());
        // The generated HTML refers to the pages by their absolute site URLs and leaves out the
        // chapter-end resource image.
        String page = shadowOf(web).getLastLoadData().data;
        assertTrue(page.contains("<img src='https://mangakatana.com/img/pale-house-12-1.png'"));
        assertFalse(page.contains("android.resource"));
        // Intercepting the request makes the app fetch the image itself. The stub server records
        // the Referer it got, which is defaultReferer for mangakatana and manganeloReferer for
        // manganato.
        WebResourceResponse image = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, get("https://mangakatana.com/img/pale-house-12-2.png"));
        // The first byte of the returned body is 0x89, so the image data arrived through the
        // intercepted fetch.
        assertEquals(0x89, image.getData().read());
        assertEquals(AppConstants.defaultReferer, StubSites.imageReferers.get("/img/pale-house-12-2.png"));

        ContentComicImageActivity nato = reader(open("Quiet House", "https://manganato.com/manga/quiet-house", 0));
        WebView natoWeb = nato.findViewById(R.id.webViewRead);
        assertEquals(View.GONE, natoWeb.getVisibility());
        // Reload forces the WebView even when every image loaded, and hides the style toggle,
        // which has no meaning there.
        nato.findViewById(R.id.imgReload).performClick();
        assertEquals(View.VISIBLE, natoWeb.getVisibility());
        assertEquals(View.GONE, nato.findViewById(R.id.llViewStyle).getVisibility());
        shadowOf(natoWeb).getWebViewClient().shouldInterceptRequest(natoWeb, get("https://manganato.com/img/quiet-house-30-2.png"));
        assertEquals(AppConstants.manganeloReferer, StubSites.imageReferers.get("/img/quiet-house-30-2.png"));
    }

    @Test
    public void reloadBeforeTheImagesArriveShowsThemInTheWebViewOnceTheyDo() throws Exception {
        Intent intent = open("Quiet House", "https://manganato.com/manga/quiet-house", 0);
        // Only create, start and resume, with no wait, so the reload click lands before the
        // background image fetch reports back.
        ContentComicImageActivity reader = Robolectric.buildActivity(ContentComicImageActivity.class, intent).create().start().resume().get();
        reader.findViewById(R.id.imgReload).performClick();
        WebView web = reader.findViewById(R.id.webViewRead);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The WebView's page is rebuilt when the image list arrives, so it ends up naming the
        // first page.
        AppRunner.waitUntil(() -> shadowOf(web).getLastLoadData().data.contains("quiet-house-30-1.png"));
    }

    @Test
    public void musicPlaysAndStopsAndTheHeaderHidesThenToggles() throws Exception {
        ContentComicImageActivity reader = reader(open("Quiet House", "https://manganato.com/manga/quiet-house", 0));
        ImageView music = reader.findViewById(R.id.imgMusic);
        // The first tap plays music, records this comic's URL in musicComicUrl and switches the
        // icon to volume-off; the second tap stops it and clears the URL.
        music.performClick();
        assertEquals("https://manganato.com/manga/quiet-house", AppConstants.musicComicUrl);
        assertTrue(reader.musicPlayer.isPlaying());
        assertEquals(R.drawable.ic_volume_off_black_24dp, shadowOf(music.getDrawable()).getCreatedFromResId());
        music.performClick();
        assertFalse(reader.musicPlayer.isPlaying());
        assertEquals("", AppConstants.musicComicUrl);

        View header = reader.findViewById(R.id.rlHeader);
        assertEquals(View.VISIBLE, header.getVisibility());
        // With no touch, the header hides once the looper clock has moved on 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, header.getVisibility());
        // A down at t=0 and an up at t=50 at (100, 300) make a quick tap, which shows the header
        // again within 200 ms of clock.
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0);
        reader.dispatchTouchEvent(tap);
        reader.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, header.getVisibility());
    }

    @Test
    public void chapterClicksAreCountedAndStepBackAtTheAdThresholdWithoutAnAd() throws Exception {
        // With the limit at 2, the stored KEY_NO_CLICK_MANGA reads 1 and then 2, and stays at 2 on
        // the third and fourth clicks instead of rising to the threshold.
        AppHelper.getInstance().putString(app, "KEY_LIMIT_DISPLAY_ADS_MANGA", "2");
        ContentComicImageActivity reader = reader(open("Far Horizon", "https://mangakatana.com/manga/far-horizon", 20));
        for (String expected : new String[] {"1", "2", "2", "2"}) {
            reader.findViewById(R.id.llNextChap).performClick();
            AppRunner.idle();
            assertEquals(expected, AppHelper.getInstance().getString(app, "KEY_NO_CLICK_MANGA", ""));
        }
    }

    @Test
    public void reloadTipShowsOnce() throws Exception {
        ContentComicImageActivity reader = reader(open("Quiet House", "https://manganato.com/manga/quiet-house", 0));
        // The tip appears after 1 s of looper clock, and its text mentions RELOAD.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertTrue(((TextView) tip.getContentView().findViewById(R.id.tvDesc)).getText().toString().contains("RELOAD"));
        // After a second reader opens, the latest popup is still the same object, so no second tip
        // was shown.
        reader(open("Quiet House", "https://manganato.com/manga/quiet-house", 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(tip, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
