/*
 * Launches through the splash to main and checks that the home grid fills with the first 12 items
 * of source A, with "River Blade" first.
 */
package com.bririno.watchanimeonl21;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Before
    public void setUp() throws Exception {
        AppRunner.freshStart();
    }

    @Test
    public void launcherOpensMainWithHomeGridFromSourceA() throws Exception {
        AnimaMainNavActivity main = AppRunner.launchToMain().get();
        RecyclerView grid = main.findViewById(R.id.rvCompleted);
        // The grid fills asynchronously, so the test waits for a non-empty adapter.
        AppRunner.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        assertEquals(12, grid.getAdapter().getItemCount());
        // Measuring and laying out the grid creates the view holders that the lookup by adapter
        // position needs.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        TextView first = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTitle);
        assertEquals("River Blade", first.getText().toString());
    }
}
