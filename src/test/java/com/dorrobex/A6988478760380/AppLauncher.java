/*
 * Reads the launch intent from the package manager and opens the activity named in it through
 * AppTestBase's open helper. The test waits four seconds of wall-clock time while the main looper
 * runs, then moves the looper clock three seconds further. It walks the decor view's tree to
 * gather the visible text. Finally it renders the same view into an ARGB bitmap saved as PNG.
 */
package com.dorrobex.A6988478760380;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start (README): does the host's part and no more. It starts the stand-in server, launches the manifest's launcher
 * activity, lets the first screen load, prints the text it shows and writes a picture of it to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class AppLauncher extends AppTestBase {

    @Test
    public void firstScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Class.forName follows whatever component the launch intent names; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Activity first = open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        long end = System.currentTimeMillis() + 4000;
        // waitUntil idles the looper every 20 ms, so queued work runs during the 4000 ms, well
        // inside waitUntil's 10 s limit.
        waitUntil(() -> System.currentTimeMillis() > end);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // past the splash
        View root = first.getWindow().getDecorView();
        StringBuilder shown = new StringBuilder();
        collectText(root, shown);
        System.out.println("First screen (" + first.getClass().getSimpleName() + "):\n" + shown);
        // Uses the decor view's laid-out size; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * Depth-first, in child order. A view that is INVISIBLE or GONE prunes its whole subtree.
     * Buttons and EditTexts count because they are TextViews, and empty texts add no line.
     */
    private static void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
