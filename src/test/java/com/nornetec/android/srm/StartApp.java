package com.nornetec.android.srm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs the app the way its host (Robolectric) does. Robolectric creates
 * SrmApplication from the manifest; this starts the app backend stand-in, points the app's settings
 * (serverUrl, advertUrl, bossUrl) at it, starts the launcher activity BootActivity and follows each
 * activity that the current one starts, until WebActivity shows the bundled module, saving each screen
 * as a PNG under target/screens. Not a test (surefire runs it only when named with -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        System.out.println("app backend stand-in (AppBackendServer): " + WebTestSupport.backend());
        Activity activity = Robolectric.buildActivity(BootActivity.class).setup().get();
        for (int screen = 1; screen <= 6; screen++) {
            save(activity, new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"));
            if (activity instanceof WebActivity) {
                System.out.println("reached: WebActivity showing " + ((WebActivity) activity).getUrl());
                return;
            }
            Intent next = waitForNextStarted(activity, 15000);
            if (next == null) {
                throw new AssertionError(activity.getClass().getSimpleName() + " started no screen");
            }
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        throw new AssertionError("WebActivity was not reached");
    }

    /** Runs the main looper (and so the app's timers and callbacks from its worker threads) until the activity starts another. */
    static Intent waitForNextStarted(Activity activity, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = 1080, height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + activity.getClass().getName() + " -> " + file.getPath());
    }
}
