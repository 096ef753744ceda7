/*
 * Runs the app's launcher screen under Robolectric on a 360 by 640 dp screen with native graphics,
 * then writes what the screen draws to a PNG file and prints the texts it shows. The activity
 * comes from the package manager's launch intent, so whichever activity the manifest marks as the
 * launcher is built and taken through setup. The fixed wait comes before drawing, so data that
 * loads after start-up has time to reach the views.
 */
package com.zenretec;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start example (run by name: mvn test -Dtest=AppStart): starts the server stand-in, launches
 * the launcher activity as Android would, waits for the first screen's data, saves a screenshot to
 * target/appstart.png and prints the texts on screen.
 */
@RunWith(KsbTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
    @Test
    public void start() throws Exception {
        System.out.println("server stand-in: " + TestSupport.server());
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent names the launcher only by class name, so the class is loaded by
        // reflection and started with that same intent.
        Activity home = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The loop always runs the full five seconds, because the condition handed to waitFor
        // holds at once and nothing else ends it early.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            TestSupport.waitFor(() -> true);
            Thread.sleep(50);
        }
        View decor = home.getWindow().getDecorView();
        // The bitmap is sized to the decor view as it was laid out, so the image covers the whole
        // window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/appstart.png");
        // mkdirs creates target/ when the build has not made it yet; the relative path resolves
        // against the working directory of the test run.
        out.getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
        System.out.println("on screen: " + TestSupport.texts(decor));
    }
}
