package com.raltara.gamemap;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.ApiConstants;
import gamemapserver.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: a fresh stand-in server for each test at the app's BASE_URL, and the main looper
 * idled while waiting for the app's network answers. Activities started through it are destroyed
 * after the test, so none stays registered on EventBus.
 */
public abstract class AppTestCase {
    protected ApiServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(URI.create(ApiConstants.BASE_URL).getPort());
        server.start();
    }

    @After
    public void stopServer() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Starts an activity through create, start, resume and visible, as a tap would. */
    protected <T extends android.app.Activity> T launch(ActivityController<T> controller) {
        controllers.add(controller);
        return controller.setup().get();
    }

    /**
     * Runs the main looper, its clock moving on as the real one does, until the condition holds;
     * fails after ten seconds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
