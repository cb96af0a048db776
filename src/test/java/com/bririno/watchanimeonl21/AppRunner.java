package com.bririno.watchanimeonl21;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;


import app.comic.AppConstants;

import com.bririno.watchanimeonl21.G_sflash_screen_Ani7.SflashScreenAni7Activity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.StubSites;

/**
 * Does the host's part of running the app under Robolectric: starts the stand-in sites, launches
 * the app from its launcher as a user would, and waits for what background work delivers.
 */
public final class AppRunner {
    private AppRunner() {
    }

    /** The stand-in up, and the app's statics as a fresh process has them. */
    public static void freshStart() throws Exception {
        StubSites.ensureStarted();
        System.clearProperty("stub.config");
        SflashScreenAni7Activity.mainLaunched = false;
        AppConstants.linkList.clear();
        AppConstants.inviteAppJson = "";
        AppConstants.appsJson = "";
        AppConstants.musicComicUrl = "";
    }

    /** Idles the main looper until the condition holds; fails after 20 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The storage permission granted, as a user grants it. */
    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Waits for the activity to start another one and brings that one up, as the system would. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> next) throws InterruptedException {
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(next.getName()));
        return Robolectric.buildActivity(next, started[0]).setup();
    }

    /** The launcher with the storage permission granted, up to the main screen it opens. */
    public static ActivityController<AnimaMainNavActivity> launchToMain() throws Exception {
        grantStorage();
        ActivityController<SflashScreenAni7Activity> splash = Robolectric.buildActivity(SflashScreenAni7Activity.class).setup();
        return follow(splash.get(), AnimaMainNavActivity.class);
    }
}
