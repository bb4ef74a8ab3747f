package com.nornedex.infomation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.nornedex.infomation.utils.SettingsPrefs;
import com.nornedex.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app from its launcher under Robolectric against the server
 * stand-in, prints the activity on top and the texts its screen shows, and writes a PNG of it.
 * -Dstart.guideDone=true starts as after the first-run guide (the app otherwise shows it on a first run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        try {
            if (Boolean.getBoolean("start.guideDone")) {
                SettingsPrefs.setFirstRun(RuntimeEnvironment.getApplication(), false);
            }
            Activity top = Screens.launch();
            // Let the screen's requests answer and its lists fill.
            Screens.waitFor(() -> false, 6);

            View screen = top.getWindow().getDecorView();
            System.out.println("Activity on top: " + top.getClass().getName());
            System.out.println("Screen texts:");
            for (String text : Screens.texts(screen)) {
                System.out.println("  " + text.replace('\n', ' '));
            }
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("start.png", "target/app-start.png")).getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png);
        } finally {
            server.stop();
        }
    }
}
