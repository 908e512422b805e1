/*
 * Launches the app the way a device would, against the test server, and writes a picture of the
 * screen it reaches to target/screen.png. MainActivity is built first, and its forwarding intent
 * names the next screen, which is then built from that intent. After the feed fills, if that
 * screen has one, the main looper runs long enough for pictures and delayed work to appear. The
 * decor view is then laid out and drawn into a bitmap saved as PNG.
 */
package com.britelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.britelio.social.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): the app launched from MainActivity against the stand-in server, and
 * a picture of the screen it reaches written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp extends ServerTestBase {

    @Test
    public void start() throws Exception {
        // setup takes MainActivity through create, start and resume, when it is expected to start
        // the next screen.
        Activity launcher = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The class comes from the forwarded intent's component, so the test follows wherever the
        // app goes rather than assuming the home screen.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        RecyclerView feed = activity.findViewById(R.id.viewPager);
        // Only a screen with a view of id viewPager has a feed to wait for; other screens go
        // straight to the settling loop.
        if (feed != null) {
            waitFor(() -> feed.getAdapter().getItemCount() > 0);
        }
        // the app's own threads load the pictures; its delayed work runs as the clock moves on
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out again at its current size so every child has its
        // bounds before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory the tests run in.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The app reached " + screen.getSimpleName() + "; its screen is in " + png.getAbsolutePath());
    }
}
