/*
 * Builds MainActivity through create, start and resume under Robolectric's native graphics, prints
 * the toolbar title, both tab labels and the simple class name of the fragment in frame_layout,
 * then paints the whole window into a bitmap and saves it as a PNG.
 */
package com.taldanix.flashalertspro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would (the host's part only) and shows what the screen holds: run by
 * the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Toolbar: " + ((TextView) activity.findViewById(R.id.toolbar_title)).getText());
        System.out.println("Tabs: " + ((TextView) activity.findViewById(R.id.text_view_flash_alert)).getText()
                + " | " + ((TextView) activity.findViewById(R.id.text_view_torch)).getText());
        System.out.println("Screen: " + activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getClass().getSimpleName());
        View screen = activity.getWindow().getDecorView();
        // The decor view has a width and height here only because setup() ran a layout pass, and
        // native graphics mode makes draw() paint real pixels into this ARGB_8888 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so the target folder must
        // already exist or FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
    }
}
