package com.android.dragonfly;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.URI;
import java.util.function.BooleanSupplier;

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
}
