/*
 * Holds app-wide static values: fixed keys and names, defaults for the chosen type and sources,
 * and fields that screens and the remote config write and read at runtime. No field is final, so
 * any screen may reassign a value and every other screen sees the change.
 */
package app.comic;

import java.util.ArrayList;
import java.util.List;

/**
 * Values the screens share: the chosen type and sources, preference keys and files, intent keys,
 * site urls and what the splash screen stores from the remote config.
 */
public class AppConstants {
    public static String packageName = "com.bririno.watchanimeonl21";

    // The chosen type and sources, stored under these keys by AnimaMainNavActivity.
    public static String typeKey = "KEY_TYPE";
    public static String sourceAKey = "KEY_SOURCE_ANIME";
    public static String sourceBKey = "KEY_SOURCE_MANGA";
    public static String launchCountKey = "KEY_LAUNCH_COUNT";
    public static String typeAnimeValue = "anime";
    public static String typeMangaValue = "manga";
    // Anime: source A is gogoanimes, source B gogo-stream. Manga: A is manganato, B mangakatana.
    public static String sourceADefault = "gogoanimes";
    public static String sourceAAltValue = "gogo-stream";
    public static String sourceBDefault = "manganato";
    public static String sourceBAltValue = "mangakatana";
    /**
     * These start at the anime type and each type's default source; a later write by any screen
     * changes what every screen reads until the process ends.
     */
    public static String currentType = typeAnimeValue;
    public static String currentSourceAnime = sourceADefault;
    public static String currentSourceManga = sourceBDefault;

    // Preference files: bookmarks per type, and reading progress per type.
    public static String MANGA_PREF = "MANGA_PREF";
    public static String COMIC_PREF = "COMIC_PREF";
    public static String mangaPrefName = "MANGA_READ_PREF";
    public static String animePrefName = "ANIME_READ_PREF";

    // Intent extras.
    public static String EXTRA_COMIC = "EXTRA_COMIC";
    public static String EXTRA_CATEGORY_URL = "EXTRA_CATEGORY_URL";
    public static String EXTRA_SHOW_HEADER = "EXTRA_SHOW_HEADER";
    public static String EXTRA_TITLE = "EXTRA_TITLE";

    public static String gogoanimeBaseUrl = "https://www26.gogoanimes.tv";
    // Referer for every image Fresco fetches, and for the reader's WebView by site.
    public static String referer = "https://manganato.com/";
    public static String manganeloReferer = "https://manganato.com/";
    public static String defaultReferer = "https://mangakatana.com/";

    public static String facebookPageId = "100000000000000";
    public static String facebookPageName = "comic.reader.page";

    // From the remote config (SflashScreenAni7Activity).
    public static String unityAdsId = "1000000";
    /**
     * Off by default, and the ids below stay empty strings until something assigns them.
     */
    public static boolean UNITY_TEST_MODE = false;
    public static String fanBannerId = "";
    public static String fanInterstitialId = "";
    public static String appsJson = "";
    public static String inviteAppJson = "";
    /**
     * One shared list that starts empty; every reader holds the same reference, so an add by one
     * screen is seen by all.
     */
    public static List<String> linkList = new ArrayList<>();

    // The url of the comic whose reader plays music, or "" when music is off.
    public static String musicComicUrl = "";
}
