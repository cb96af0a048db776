/*
 * Drives ImageHelper's shared loader under Robolectric and polls until the views fill. It checks a
 * network load, a resource load by numeric id, and a failed load together with its callback.
 */
package app.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bririno.watchanimeonl21.AppRunner;
import com.bririno.watchanimeonl21.R;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppRunner.freshStart();
    }

    @Test
    public void imagesFromTheSitesAndFromNumberedResourcesEndInTheirViews() throws Exception {
        ImageView fromSite = new ImageView(app);
        ImageView fromResource = new ImageView(app);
        ImageHelper.with(app).load("https://manganato.com/img/quiet-house.png", fromSite);
        // The url is built the way decode expects: the package, then the resource id as the last
        // path segment.
        ImageHelper.with(app).load("android.resource://" + AppConstants.packageName + "/" + R.drawable.img_art_1, fromResource);
        // Both loads run on pool threads and post back, so the test polls rather than asserting
        // right away.
        AppRunner.waitUntil(() -> fromSite.getDrawable() != null && fromResource.getDrawable() != null);
        assertEquals(90, ((BitmapDrawable) fromSite.getDrawable()).getBitmap().getHeight());
        // Robolectric records the resource a bitmap was created from, which proves the id was read
        // back out of the url.
        assertEquals(R.drawable.img_art_1, shadowOf(((BitmapDrawable) fromResource.getDrawable()).getBitmap()).getCreatedFromResId());
    }

    @Test
    public void failedImageShowsTheErrorImageAndTellsTheCallback() throws Exception {
        // Marks the path /img/gone.png as missing in the stub data, so the later fetch of it fails
        // and must end in error().
        Files.write(AppRunner.stubData().resolve("missing-images.txt"), Arrays.asList("/img/gone.png"));
        ImageView view = new ImageView(app);
        boolean[] failed = {false};
        ImageHelper.with(app).load("https://manganato.com/img/gone.png", view, new ImageCallback() {
            public void onSuccess() {
            }

            public void onError() {
                failed[0] = true;
            }
        });
        AppRunner.waitUntil(() -> failed[0]);
        assertEquals(R.drawable.ic_image_error, shadowOf(view.getDrawable()).getCreatedFromResId());
        assertTrue(failed[0]);
    }
}
