/*
 * Renders MainMenu's first screen off-device into a 480 × 800 ARGB bitmap and writes it as a PNG;
 * NATIVE graphics mode makes the draw produce real pixels instead of empty ones.
 */
package com.jalneren.diabeteslog;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, its host, and saves a picture of the first screen to
 * target/mainmenu.png. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // Runs the work queued during setup so the first screen is filled in before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = menu.getWindow().getDecorView();
        // Measure and layout are done by hand at an exact 480 × 800 so the view tree has a size
        // before draw; the bitmap uses the same size.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // Relative to the working directory; FileOutputStream fails if target does not exist. The
        // stream is closed on exit even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/mainmenu.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
