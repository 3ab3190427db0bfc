package com.dorvonor.mboothmanager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import boothserver.BoothServer;

import java.net.URI;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

/** Starts the booth server's stand-in (stubs/) for each test, at the address the app is set to call. */
public abstract class BoothServerTest {
    BoothServer server;

    @Before
    public void startServer() throws Exception {
        server = new BoothServer(URI.create(Constants.SERVER).getPort(), Paths.get("stubs/booth-data.txt"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until done holds, while AsyncTasks work on their own threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
