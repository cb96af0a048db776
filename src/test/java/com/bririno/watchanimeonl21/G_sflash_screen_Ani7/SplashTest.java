/*
 * Robolectric tests run the splash activity against stub config values and check where startup
 * ends: main opens, an update, maintenance or replacement dialog shows, the no-internet dialog
 * shows, or the storage permission prompt appears. Each test gets a fresh start in setUp. A test
 * sets its config values with AppRunner.config before launching, because the splash reads the
 * config as it starts. The helpers grant storage and build the activity, poll until a dialog
 * shows, and press a dialog button and then idle. Assertions read back preferences and
 * AppConstants fields.
 */
package com.bririno.watchanimeonl21.G_sflash_screen_Ani7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import app.comic.AppConstants;
import app.comic.AppHelper;

import com.bririno.watchanimeonl21.AnimaApp;
import com.bririno.watchanimeonl21.AnimaMainNavActivity;
import com.bririno.watchanimeonl21.AppRunner;
import com.bririno.watchanimeonl21.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * The application context used for preferences and cache files; the launch-count test casts it
     * to AnimaApp so it can run onCreate again.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // After this, the stored launch count is "1", which the first test asserts before changing
        // anything.
        AppRunner.freshStart();
    }

    private SflashScreenAni7Activity launch() {
        // Without this grant the splash first shows the "Access External Storage" dialog, as the
        // permission test shows, and awaitDialog would return that dialog instead of the one under
        // test.
        AppRunner.grantStorage();
        return Robolectric.buildActivity(SflashScreenAni7Activity.class).setup().get();
    }

    private AlertDialog awaitDialog() throws InterruptedException {
        // The dialog appears only after the splash's background work, so this polls for it. It
        // also checks isShowing, because the latest recorded dialog may already have been
        // dismissed.
        AppRunner.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) throws InterruptedException {
        dialog.getButton(button).performClick();
        // Idling runs the work the click posted, so the caller's next assertions see the button's
        // effects.
        AppRunner.idle();
    }

    private String pref(String key) {
        // The null default lets tests assert that a key was never written.
        return AppHelper.getInstance().getString(app, key, null);
    }

    @Test
    public void launchCountIsStoredAndTheCacheClearedOnEveryTwentiethLaunch() throws Exception {
        assertEquals("1", pref(AppConstants.launchCountKey));
        File cached = new File(app.getCacheDir(), "page.bin");
        Files.write(cached.toPath(), new byte[] {1});
        // Starting from 18, the two onCreate calls below raise the count to 19 and then 20. Only
        // the twentieth launch clears the cache, so page.bin survives 19 and is gone at 20.
        AppHelper.getInstance().putString(app, AppConstants.launchCountKey, "18");
        ((AnimaApp) app).onCreate();
        assertEquals("19", pref(AppConstants.launchCountKey));
        assertTrue(cached.exists());
        ((AnimaApp) app).onCreate();
        assertEquals("20", pref(AppConstants.launchCountKey));
        assertFalse(cached.exists());
    }

    @Test
    public void configOpensMainAndStoresItsValuesForTheirReaders() throws Exception {
        AppRunner.launchToMain();
        assertEquals("3", pref("KEY_LIMIT_DISPLAY_ADS_ANIME"));
        assertEquals("4", pref("KEY_LIMIT_DISPLAY_ADS_MANGA"));
        assertEquals("true", pref("KEY_HAVE_DISPLAY_ADS"));
        assertEquals("12", pref("KEY_NO_DOWN_CHAP"));
        // The default is true, so a false result proves the config path wrote the flag.
        assertFalse(AppHelper.getInstance().getBoolean(app, "KEY_CHECK_FIREBASE", true));
        assertEquals("4000001", AppConstants.unityAdsId);
        assertEquals("fan-inter-1", AppConstants.fanInterstitialId);
        assertEquals("fan-banner-1", AppConstants.fanBannerId);
        assertTrue(AppConstants.appsJson.contains("Anime Calendar"));
        assertTrue(AppConstants.inviteAppJson.contains("com.example.comicnotes"));
    }

    @Test
    public void inviteEntryIsStoredOnlyWhenItsShowIsTrue() throws Exception {
        // With show set to "false", the invite entry is not stored. The default stub, checked in
        // the test above, stores one that names com.example.comicnotes.
        AppRunner.config("invite_install_other_app", "{\"show\":\"false\",\"nameApp\":\"Hidden\"}");
        AppRunner.launchToMain();
        assertEquals("", AppConstants.inviteAppJson);
    }

    @Test
    public void newVersionShowsUpdateDialogWhoseButtonOpensTheStore() throws Exception {
        // A config version of 2.0 is taken as newer than the installed app, so the update dialog
        // blocks startup.
        AppRunner.config("version", "2.0");
        SflashScreenAni7Activity splash = launch();
        AlertDialog dialog = awaitDialog();
        assertEquals("Update New Version", shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals("market://details?id=com.bririno.watchanimeonl21", store.getDataString());
        // The store intent is the only activity started, and main never launches while the update
        // dialog is up.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.mainLaunched);
    }

    @Test
    public void maintenanceDialogShowsTheMessageAndItsButtonOpensMain() throws Exception {
        AppRunner.config("maintain_app", "true");
        AppRunner.config("mess_noti_in_app", "Back in an hour");
        SflashScreenAni7Activity splash = launch();
        AlertDialog dialog = awaitDialog();
        assertEquals(app.getString(R.string.maintain_title), shadowOf(dialog).getTitle().toString());
        assertEquals("Back in an hour", shadowOf(dialog).getMessage().toString());
        // Main waits for the maintenance button: nothing has started before the click.
        assertNull(shadowOf(splash).getNextStartedActivity());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(AnimaMainNavActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void replacementAppDialogInstallsItOrClosesTheSplash() throws Exception {
        AppRunner.config("link_app_thay_the", "com.example.newapp");
        SflashScreenAni7Activity splash = launch();
        AlertDialog dialog = awaitDialog();
        assertEquals(app.getString(R.string.install_new_app), shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.example.newapp", shadowOf(splash).getNextStartedActivity().getDataString());
        // Opening the store leaves the splash open, so the same dialog can still take the negative
        // click, which finishes the splash without opening main.
        assertFalse(splash.isFinishing());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
        assertFalse(splash.mainLaunched);
    }

    @Test
    public void configWithoutAnExpectedKeyStillOpensMain() throws Exception {
        AppRunner.config("check_firebase", null); // a null value takes the key out
        AppRunner.launchToMain();
    }

    @Test
    public void aSecondLaunchInTheSameProcessOpensMainAgain() throws Exception {
        // The second launch must not be blocked by state left over from the first one in the same
        // process.
        AppRunner.launchToMain();
        AppRunner.launchToMain();
    }

    @Test
    public void unreachableConfigStoresCheckModeAndOpensMain() throws Exception {
        // With no stub config file the config load fails, and the fallback stores check mode as
        // true.
        Files.delete(AppRunner.stubData().resolve("config.json"));
        AppRunner.launchToMain();
        assertTrue(AppHelper.getInstance().getBoolean(app, "KEY_CHECK_FIREBASE", false));
    }

    @Test
    public void unreachableConfigWithMoreThanThreeProgressEntriesTakesTheConfigPath() throws Exception {
        Files.delete(AppRunner.stubData().resolve("config.json"));
        // Four entries, more than three, under READ_CONTINUE in the anime preferences make the
        // failed load take the config path. Check mode ends false and the manga ad limit is stored
        // as "6" rather than the default stub's "4".
        AppHelper.getInstance().putString("READ_CONTINUE", "{\"a\":\"1\",\"b\":\"2\",\"c\":\"3\",\"d\":\"4\"}", AppConstants.animePrefName);
        AppRunner.launchToMain();
        assertFalse(AppHelper.getInstance().getBoolean(app, "KEY_CHECK_FIREBASE", true));
        assertEquals("6", pref("KEY_LIMIT_DISPLAY_ADS_MANGA"));
    }

    @Test
    public void checkFirebaseStoresCheckModeAndTheDemoLinks() throws Exception {
        AppRunner.config("check_firebase", "true");
        // The links value is split on '#' into linkList, giving two URLs here.
        AppRunner.config("links", "https://gogo-stream.com/videos/a#https://gogo-stream.com/videos/b");
        AppRunner.launchToMain();
        assertTrue(AppHelper.getInstance().getBoolean(app, "KEY_CHECK_FIREBASE", false));
        assertEquals(Arrays.asList("https://gogo-stream.com/videos/a", "https://gogo-stream.com/videos/b"), AppConstants.linkList);
        // In check mode the ad limits are never written.
        assertNull(pref("KEY_LIMIT_DISPLAY_ADS_MANGA"));
    }

    @Test
    public void withoutNetworkTheNoInternetDialogShowsAndNothingLoads() throws Exception {
        // No active network makes the splash treat the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SflashScreenAni7Activity splash = launch();
        AlertDialog dialog = awaitDialog();
        assertEquals(app.getString(R.string.no_internet_or_error_system), shadowOf(dialog).getMessage().toString());
        // Sleeping and then idling gives any delayed work time to run, so the following null
        // checks show that nothing started and KEY_DAY_TODAY was never written.
        Thread.sleep(500);
        AppRunner.idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(pref("KEY_DAY_TODAY"));
    }

    @Test
    public void storagePermissionDialogAsksWhileItMayThenLoadsTheConfig() throws Exception {
        // This build skips the storage grant, so the first dialog is the permission explanation.
        SflashScreenAni7Activity splash = Robolectric.buildActivity(SflashScreenAni7Activity.class).setup().get();
        AlertDialog first = awaitDialog();
        assertEquals("Access External Storage", shadowOf(first).getTitle().toString());
        click(first, DialogInterface.BUTTON_POSITIVE);
        // The splash requests the permission with request code 200, which the results below must
        // use.
        assertEquals(200, shadowOf(splash).getLastRequestedPermission().requestCode);
        // Discards any activity the click recorded, so later checks see only new starts.
        shadowOf(splash).getNextStartedActivity();
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // While the system says a rationale may be shown, a denial shows a new explanation dialog
        // and main stays closed.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], true);
        splash.onRequestPermissionsResult(200, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog again = awaitDialog();
        assertNotSame(first, again);
        assertFalse(splash.mainLaunched);
        AppRunner.grantStorage();
        // A grant lets the splash load the config and go on to main.
        splash.onRequestPermissionsResult(200, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        AppRunner.follow(splash, AnimaMainNavActivity.class);

        // denied for good: the splash goes on without it
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
        // Drains the recorded starts so the next launch's checks begin empty.
        while (shadowOf(splash).getNextStartedActivity() != null) {
            // the main screen's own permission requests
        }
        SflashScreenAni7Activity denied = Robolectric.buildActivity(SflashScreenAni7Activity.class).setup().get();
        // With no rationale allowed (denied for good), a denial no longer re-prompts, and the
        // splash continues to main anyway.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], false);
        denied.onRequestPermissionsResult(200, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        AppRunner.follow(denied, AnimaMainNavActivity.class);
    }
}
