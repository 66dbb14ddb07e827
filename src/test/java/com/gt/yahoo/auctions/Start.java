/*
 * Launches MainActivity against StandIns and waits until the home screen shows a hot item name and
 * all gallery images have finished downloading. The wait polls every 50 ms and runs the main
 * looper each time, giving up after 30 s. It then draws the decor view into an ARGB bitmap and
 * writes it as a PNG. NATIVE graphics mode makes the drawing produce real pixels. At mdpi one dp
 * is one pixel, so the configured screen is 360 by 640 pixels.
 */
package com.gt.yahoo.auctions;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.gt.widget.HttpImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.StandIns;

/**
 * The start (not a test: surefire runs it only when named, see README): launches MainActivity
 * against the stand-ins, waits until the home screen has its data and images, and saves what it
 * shows to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // StandIns is started without a reset and nothing destroys the activity afterwards, since
        // the run ends here.
        StandIns.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.hot_item_name);
        Gallery gallery = (Gallery) activity.findViewById(R.id.hot_gallery);
        long end = System.currentTimeMillis() + 30000;
        // Both the data and the images must be present, because the name alone can arrive before
        // the pictures do.
        while (name.length() == 0 || !imagesLoaded(gallery)) {
            assertTrue("the home screen got no data", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after layout, which the setup and the looper runs
        // above have done.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File file = new File("target/screenshot.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument does not change the output.
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("MainActivity shows the hot items; screenshot: " + file.getAbsolutePath());
    }

    /**
     * Checks only the gallery's current child views, not all its items. Every child must be an
     * HttpImageView.
     */
    private static boolean imagesLoaded(Gallery gallery) {
        for (int i = 0; i < gallery.getChildCount(); i++) {
            if (!((HttpImageView) gallery.getChildAt(i)).isDownloadFinish()) {
                return false;
            }
        }
        // An empty gallery does not count as loaded, so the wait continues until children exist.
        return gallery.getChildCount() > 0;
    }
}
