/*
 * Runs the app's first two screens under Robolectric with native graphics, so views really draw
 * into bitmaps. start() calls AppRunner.freshStart and grantStorage before any activity exists,
 * captures the splash, follows it to the main activity, and waits for the completed grid to hold
 * items before capturing home. save() renders each window's decor view to
 * target/screens/<name>.png.
 */
package com.bririno.watchanimeonl21;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bririno.watchanimeonl21.G_sflash_screen_Ani7.SflashScreenAni7Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the app from its launcher with the stand-in sites up, and
 * saves a PNG of each screen it reaches under target/screens/. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppRunner.freshStart();
        AppRunner.grantStorage();
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // decor view has a size before save().
        SflashScreenAni7Activity splash = Robolectric.buildActivity(SflashScreenAni7Activity.class).setup().get();
        save(splash, "1-splash");
        AnimaMainNavActivity main = AppRunner.follow(splash, AnimaMainNavActivity.class).get();
        RecyclerView grid = main.findViewById(R.id.rvCompleted);
        AppRunner.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        // let the thumbnails arrive and fade in (the looper's clock is Robolectric's)
        Thread.sleep(1500);
        // idleFor moves the paused main looper's clock on a second and runs whatever falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        save(main, "2-main-home");
        System.out.println("[start] home grid shows " + grid.getAdapter().getItemCount() + " titles; screens in target/screens/");
    }

    private static void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this needs a laid-out decor view.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // The quality argument is ignored for lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
