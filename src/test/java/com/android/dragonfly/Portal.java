package com.android.dragonfly;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.dragonfly.network.Request;
import com.example.drangonfly.R;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import portal.PortalServer;

/** The portal stand-in, started once on the port of the dragonfly.server setting. */
final class Portal {
    private static PortalServer sServer;

    static synchronized PortalServer get() throws Exception {
        if (sServer == null) {
            sServer = new PortalServer(URI.create(System.getProperty("dragonfly.server")).getPort());
        }
        return sServer;
    }

    /** An address on this machine where nothing answers. */
    static String nowhere() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** Runs the main looper until the app's requests have made the condition true. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Logs in through the login screen and gives the intent it opens Main with. */
    static Intent login(String name, String pwd) throws Exception {
        get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user_text)).setText(name);
        ((EditText) login.findViewById(R.id.login_pwd_text)).setText(pwd);
        login.findViewById(R.id.button_login).performClick();
        await(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Opens Main after a login and waits for the answers to what it asks at start. */
    static MainActivity openMain(String name, String pwd) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, login(name, pwd)).setup().get();
        AppController controller = (AppController) main.getApplication();
        await(() -> !controller.getCurrentUser().getSchoolName().isEmpty());
        drain(controller);
        return main;
    }

    /** Waits until every request the app has queued so far has been answered. */
    static void drain(AppController controller) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        controller.getHttpProxy().pushRequest(new Request(controller.getDataServer() + "/CHECK_VER",
                Request.RequestType.POST_SINGLE, Request.OutputType.STRING), data -> done.set(true));
        await(done::get);
    }
}
