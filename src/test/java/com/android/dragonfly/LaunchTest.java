/*
 * Checks where the splash screen routes and how stored user data behaves, all inside Robolectric.
 * Routing tests build the splash, run one second of its posted work and read the activity it
 * started; the rest check that clearing is seen by a newly built User and that starting with no
 * active network shows a toast.
 */
package com.android.dragonfly;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.dragonfly.meta.User;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private String routeAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // If nothing is started within that second, next is null and the test fails with a
        // NullPointerException.
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void splashOpensLoginWhenNothingIsStored() {
        assertEquals(LoginActivity.class.getName(), routeAfterSplash());
    }

    @Test
    public void splashOpensMainWhenTokenAndNameAreStored() {
        User user = ((AppController) RuntimeEnvironment.getApplication()).getCurrentUser();
        user.setToken("t");
        user.setUserName("Pupil");
        assertEquals(MainActivity.class.getName(), routeAfterSplash());
    }

    @Test
    public void clearingAFreshlyLoadedUserClearsWhatWasStored() {
        Application app = RuntimeEnvironment.getApplication();
        User stored = new User(app);
        stored.setToken("t");
        stored.setUserName("Pupil");
        stored.setTitle("STUDENT");
        // Clearing through a different User instance still empties what the first one stored, and
        // a third instance reads back empty strings, not null.
        new User(app).clearAllData();
        User fresh = new User(app);
        assertEquals("", fresh.getToken());
        assertEquals("", fresh.getUserName());
        assertEquals("", fresh.getTitle());
    }

    @Test
    public void startWithoutANetworkToasts() {
        Application app = RuntimeEnvironment.getApplication();
        // Calling onCreate again after removing the active network re-runs the application's start
        // check.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.onCreate();
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
    }
}
