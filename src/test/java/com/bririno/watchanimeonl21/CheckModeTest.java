/*
 * Tests the app when the served config sets check_firebase to "true". In that mode home and search
 * show built-in placeholder lists from HomeAni7Fragment, drawn with art from a fixed set of
 * drawables, and the genre list ignores taps. A detail opened from the grid lists demo episodes
 * whose links come from AppConstants.linkList and stores no progress. setUp resets state and
 * writes the flag into the stub config before each test launches through the splash screen.
 */
package com.bririno.watchanimeonl21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.comic.AppConstants;
import app.comic.AppHelper;
import app.comic.ChapterListFragment;
import app.comic.ComicGridAdapter;
import app.comic.GenreItem;

import com.bririno.watchanimeonl21.A_detail_Ani7.DetailOfAni7Activity;
import com.bririno.watchanimeonl21.A_detail_Ani7.DetailTest;
import com.bririno.watchanimeonl21.B_home_Ani7.HomeAni7Fragment;
import com.bririno.watchanimeonl21.B_home_Ani7.sub_fragment_3.HomeSearchAni7Fragment;
import com.bririno.watchanimeonl21.L_watch_video_screen_Ani7.WatchAni7Activity;
import com.bririno.watchanimeonl21.model_Ani7.Comic;
import com.bririno.watchanimeonl21.model_Ani7.ComicNomalDetailChap;
import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckModeTest {
    /**
     * The drawables any placeholder thumbnail may be drawn from.
     */
    private static final List<Integer> ART = Arrays.asList(R.drawable.img_art_1, R.drawable.img_art_5, R.drawable.img_art_6, R.drawable.img_art_7, R.drawable.img_art_8, R.drawable.img_art_9, R.drawable.img_art_10);

    @Before
    public void setUp() throws Exception {
        AppRunner.freshStart();
        AppRunner.config("check_firebase", "true");
    }

    /**
     * Builds the expected lists with the same static methods the app uses, so tests compare names
     * instead of repeating titles.
     */
    private static List<Comic> placeholders(boolean second) {
        List<Comic> list = new ArrayList<>();
        if (second) {
            HomeAni7Fragment.populateSecondSet(list);
        } else {
            HomeAni7Fragment.populateFirstSet(list);
        }
        return list;
    }

    private static ComicGridAdapter awaitPlaceholders(RecyclerView grid, int count) throws InterruptedException {
        // Waits for the exact item count: 50 for the second set and 80 for the first, as the tests
        // below expect.
        AppRunner.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == count);
        return (ComicGridAdapter) grid.getAdapter();
    }

    @Test
    public void homeShowsThePlaceholderListOfTheSourceWithPlaceholderArtAndNoTypeSelector() throws Exception {
        AnimaMainNavActivity main = AppRunner.launchToMain().get();
        // In this mode the anime/manga type selector is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.rgChooseAnimeOrManga).getVisibility());
        RecyclerView grid = main.findViewById(R.id.rvCompleted);
        ComicGridAdapter second = awaitPlaceholders(grid, 50);
        assertEquals(placeholders(true).get(1).comicName, second.comics.get(1).comicName);
        ImageView thumb = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgThumb);
        AppRunner.waitUntil(() -> thumb.getDrawable() != null);
        // The thumbnail's bitmap must have been created from one of the ART resources.
        assertTrue(ART.contains(shadowOf(((BitmapDrawable) thumb.getDrawable()).getBitmap()).getCreatedFromResId()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No popup appears within 1 s of looper clock.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.rbSourceB).performClick();
        // Choosing source B switches the grid to the first placeholder set of 80.
        ComicGridAdapter first = awaitPlaceholders(grid, 80);
        assertEquals(placeholders(false).get(1).comicName, first.comics.get(1).comicName);
    }

    @Test
    public void searchShowsTheSecondPlaceholderList() throws Exception {
        AnimaMainNavActivity main = AppRunner.launchToMain().get();
        HomeSearchAni7Fragment search = (HomeSearchAni7Fragment) AppRunner.open(main, R.id.nav_search);
        // Any query brings the second placeholder set of 50.
        search.searchView.setQuery("blade", false);
        awaitPlaceholders(search.getView().findViewById(R.id.rvSearch), 50);
    }

    @Test
    public void genresTakeNoTaps() throws Exception {
        AnimaMainNavActivity main = AppRunner.launchToMain().get();
        ListView genres = AppRunner.open(main, R.id.nav_more).getView().findViewById(R.id.lvTypeComic);
        AppRunner.waitUntil(() -> genres.getAdapter() != null);
        assertEquals("Anime Series", ((GenreItem) genres.getAdapter().getItem(0)).name);
        // performItemClick returns false when the list has no item click listener.
        assertFalse(genres.performItemClick(null, 0, 0));
    }

    @Test
    public void detailIsBareAndItsEpisodesPlayDemoLinksWithoutContinuePoint() throws Exception {
        AnimaMainNavActivity main = AppRunner.launchToMain().get();
        RecyclerView grid = main.findViewById(R.id.rvCompleted);
        awaitPlaceholders(grid, 50);
        // The item at position 2 opens a detail with the name Song xanh and the URL animehhh2.com.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = AppRunner.delivered(shadowOf(main).getNextStartedActivity());
        DetailOfAni7Activity detail = Robolectric.buildActivity(DetailOfAni7Activity.class, intent).setup().get();
        AppRunner.waitUntil(() -> detail.comicDetail != null);
        assertEquals("animehhh2.com", detail.comicDetail.comicUrlContent);
        assertEquals("Song xanh", detail.comicDetail.comicName);
        ChapterListFragment chapters = DetailTest.chapters(detail);
        ListView episodes = chapters.getView().findViewById(R.id.lvChaps);
        int count = episodes.getAdapter().getCount();
        // The test accepts any episode count from 1 to 4.
        assertTrue(count >= 1 && count <= 4);
        assertEquals("Song xanh Espisode 1", ((ComicNomalDetailChap) episodes.getAdapter().getItem(0)).comicChapName);
        episodes.performItemClick(null, 0, 0);
        Intent watch = shadowOf(detail).getNextStartedActivity();
        assertEquals(WatchAni7Activity.class.getName(), watch.getComponent().getClassName());
        // The episode URL passed to the watch screen in the ChapContent extra is one of the
        // linkList entries.
        assertTrue(AppConstants.linkList.contains(((ComicNomalDetailChap) watch.getSerializableExtra("ChapContent")).comicUrlChap));
        // Playing an episode in this mode leaves READ_CONTINUE in the anime preferences empty.
        assertEquals("", AppHelper.getInstance().getString("READ_CONTINUE", "", AppConstants.animePrefName));
    }
}
