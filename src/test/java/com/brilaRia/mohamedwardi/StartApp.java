/*
 * Drives each listed Audioplayer activity through its lifecycle with the intent a launcher would
 * send, waits until its track list is bound and drawn, then renders the whole window into a bitmap
 * and writes it as PNG. NATIVE graphics mode makes that drawing produce real pixels.
 */
package com.brilaRia.mohamedwardi;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app under Robolectric, its host here: launches each player screen with its launcher
 * intent, lets it load its playlist and saves a screenshot of it under target/screenshots/.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host host = new Host();
        File folder = new File("target/screenshots");
        // mkdirs returns false when the folder already exists; that result is ignored, so repeated
        // runs reuse it.
        folder.mkdirs();
        for (Class<? extends Activity> screen : new Class[] {Audioplayer_1588980662_d445e12bff.class,
                Audioplayer_1588982266_8630e0becd.class, Audioplayer_1603153051_77eafbdaa0.class}) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(host.app, screen.getName());
            // setup runs create, start, post-create, resume and visible, so the views have been
            // laid out.
            Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
            RecyclerView list = activity.findViewById(R.id.track_list);
            // Both counts are needed: the adapter may hold items before the RecyclerView has laid
            // out any child, and a screenshot taken then would show an empty list.
            host.until(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0, "no playlist");

            View window = activity.getWindow().getDecorView();
            // The bitmap matches the decor view's laid-out size; a zero width or height would make
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            File file = new File(folder, screen.getSimpleName() + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                // Quality 100 does not matter for lossless PNG; a false result from compress fails
                // the test.
                assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
            }
            System.out.println("Screenshot: " + file.getPath());
        }
    }
}
