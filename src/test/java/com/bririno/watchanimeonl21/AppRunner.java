/*
 * Gives the Robolectric tests a common way to run the app against the StubSites server and to wait
 * for its background work. freshStart resets the app's statics and the stub.data property.
 * stubData and config give a test its own writable copy of the server data, whose path travels
 * through that property. waitUntil, idle and follow drive the main looper so results posted from
 * background threads are delivered. launchToMain chains grantStorage, the splash activity and
 * follow into a ready main screen, so every test calls freshStart first to keep the last test's
 * data and lists out.
 */
package com.bririno.watchanimeonl21;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;


import androidx.fragment.app.Fragment;

import app.comic.AppConstants;

import com.bririno.watchanimeonl21.G_sflash_screen_Ani7.SflashScreenAni7Activity;
import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stub.StubSites;

/**
 * Does the host's part of running the app under Robolectric: starts the stand-in sites, launches
 * the app from its launcher as a user would, and waits for what background work delivers.
 */
public final class AppRunner {
    /**
     * No instances; every member is static.
     */
    private AppRunner() {
    }

    /** The stand-in up, and the app's statics as a fresh process has them. */
    public static void freshStart() throws Exception {
        StubSites.ensureStarted();
        // With the property cleared, the next stubData call makes a new temporary copy instead of
        // reusing the last test's edited one.
        System.clearProperty("stub.data");
        AppConstants.linkList.clear();
        AppConstants.inviteAppJson = "";
        AppConstants.appsJson = "";
        AppConstants.musicComicUrl = "";
    }

    /** A copy of the stand-in's data, which it serves from now on; the test edits the copy. */
    public static Path stubData() throws IOException {
        // Reuses the copy already made in this test, so several config calls and file edits all
        // land in one directory.
        if (System.getProperty("stub.data") != null) {
            return Paths.get(System.getProperty("stub.data"));
        }
        Path dir = Files.createTempDirectory("stub-data");
        // Only these three files are copied, so any other file a test writes there (such as
        // missing-images.txt) starts out absent; the source paths are relative to the working
        // directory.
        for (String file : new String[] {"comics.tsv", "genres.tsv", "config.json"}) {
            Files.copy(Paths.get("stubs/server/data", file), dir.resolve(file));
        }
        // The path is published only after all three files are copied, so whatever reads the
        // property never sees a half-filled directory.
        System.setProperty("stub.data", dir.toString());
        return dir;
    }

    /** Sets one value of the config.json the stand-in serves. */
    public static void config(String key, String value) throws Exception {
        Path file = stubData().resolve("config.json");
        // Read, change, write back: put replaces an existing key, and the value is always stored
        // as a JSON string, so config("check_firebase", "true") writes the string "true", not a
        // boolean.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        json.put(key, value);
        Files.write(file, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs the main looper's tasks one at a time until the condition holds, waiting for background
     * work between them; fails after 20 s.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Deadline of 20000 ms from now, checked against wall-clock time rather than the looper's
        // clock.
        long end = System.currentTimeMillis() + 20000;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (!condition.getAsBoolean()) {
            // The deadline is checked only when no task is due. While tasks are due, each pass
            // runs exactly one and then re-tests the condition, so the loop stops at the first
            // task after which the condition holds.
            if (main.isIdle()) {
                assertTrue("timed out waiting", System.currentTimeMillis() < end);
                // The short sleep gives background threads time to post their results to the main
                // looper before the next check.
                Thread.sleep(10);
            } else {
                main.runOneTask();
            }
        }
    }

    /** Runs what the main looper has to run now. */
    public static void idle() {
        // Runs every task due at the looper's current clock time; tasks posted with a delay stay
        // queued, which is why tests use idleFor to move the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The storage permission granted, as a user grants it. */
    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        // Both read and write are granted, so code that checks either permission goes on without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The intent as the started activity gets it: the system hands on a copy made through a Parcel. */
    public static Intent delivered(Intent intent) {
        // Writing the intent out and reading it back gives a new Intent whose extras went through
        // parcelling, so the receiver holds copies rather than the sender's objects.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start; without it, reading would begin at the end of the written data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The parcel is recycled only after the copy is fully read.
        parcel.recycle();
        return copy;
    }

    /** Waits for the activity to start another one and brings that one up, as the system would. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> next) throws InterruptedException {
        // A one-element array lets the lambda keep the intent it found, because each
        // getNextStartedActivity call takes that intent off Robolectric's queue.
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // The assert message is the class actually started, so a failure shows where the app went.
        assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(next.getName()));
        // setup drives the new activity through create, start, resume and visible with the
        // parcelled copy of the intent.
        return Robolectric.buildActivity(next, delivered(started[0])).setup();
    }

    /** Chooses a drawer item and returns the screen it put on top. */
    public static Fragment open(AnimaMainNavActivity main, int itemId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Calls the activity's navigation listener directly with the menu item, rather than
        // tapping inside the drawer.
        main.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        // Runs the posted fragment transaction, so the container holds the new fragment before it
        // is looked up.
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** The launcher with the storage permission granted, up to the main screen it opens. */
    public static ActivityController<AnimaMainNavActivity> launchToMain() throws Exception {
        // The permission is granted before the splash is created, so it takes the path with
        // permission already held.
        grantStorage();
        ActivityController<SflashScreenAni7Activity> splash = Robolectric.buildActivity(SflashScreenAni7Activity.class).setup();
        return follow(splash.get(), AnimaMainNavActivity.class);
    }
}
