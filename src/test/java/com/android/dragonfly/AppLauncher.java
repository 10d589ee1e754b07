package com.android.dragonfly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, with the portal stand-in: the manifest's LAUNCHER
 * activity first, then each activity it starts. Prints the screen reached and saves it as
 * target/screen.png. Not part of the test run: `mvn -B test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        System.out.println("portal stand-in at " + Portal.get().apiUrl());
        String name = RuntimeEnvironment.getApplication().getPackageName();
        Intent next = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(name);
        Activity screen = null;
        while (next != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("screen: " + type.getSimpleName());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next = shadowOf(screen).getNextStartedActivity();
        }
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("reached " + screen.getClass().getSimpleName() + ", saved target/screen.png");
    }
}
