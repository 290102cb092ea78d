/*
 * Before each test, starts an ApiServer on the port of ApiConstants.BASE_URL and empties the
 * FileProvider cache. Activities are opened through launch, which records their controllers; after
 * the test each one is unregistered from Aria where needed and taken down to destroyed, and then
 * the server stops. waitFor and runTasksUntil drive the main looper by hand from the test thread
 * and poll a condition under a ten-second real-time limit. startMain, openMy and openDetail build
 * on these to open screens the way taps do.
 */
package com.raltara.gamemap;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.core.content.FileProvider;
import android.widget.GridView;
import android.widget.TextView;

import com.arialyy.aria.core.Aria;
import com.raltara.gamemap.bean.MapListBean;
import com.raltara.gamemap.ui.MainActivity;
import com.raltara.gamemap.ui.MapDetailActivity;
import com.raltara.gamemap.ui.MyActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.ApiConstants;
import gamemapserver.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: a fresh stand-in server for each test at the app's BASE_URL, and the main looper
 * idled while waiting for the app's network answers. Activities started through it are destroyed
 * after the test, so none stays registered on EventBus or Aria.
 */
public abstract class AppTestCase {
    /**
     * Started fresh for each test; tests stop it to cause network errors and read sent codes from
     * it.
     */
    protected ApiServer server;
    /**
     * Controllers are kept in launch order, and stopServer takes them down in the same order.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // FileProvider keeps the first test's folders in a static cache; each test has its own.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // The port comes from BASE_URL so the app's requests reach this server; URI.getPort gives
        // -1 when BASE_URL names no port.
        server = new ApiServer(URI.create(ApiConstants.BASE_URL).getPort());
        server.start();
    }

    @After
    public void stopServer() {
        for (ActivityController<?> controller : controllers) {
            // Aria forgets a registered activity when the application it first met sees it
            // destroyed; each test has an application of its own, so Aria is told here.
            if (controller.get() instanceof MainActivity || controller.get() instanceof MapDetailActivity) {
                Aria.download(controller.get()).unRegister();
            }
            // Drives each activity from resumed through destroy, so its teardown code runs in
            // every test.
            controller.pause().stop().destroy();
        }
        // The server stops last, and a test may already have stopped it.
        server.stop();
    }

    /** Starts an activity through create, start, resume and visible, as a tap would. */
    protected <T extends android.app.Activity> T launch(ActivityController<T> controller) {
        controllers.add(controller);
        // setup runs create, start, postCreate, resume and visible, in that order.
        return controller.setup().get();
    }

    /**
     * Runs the main looper, its clock moving on as the real one does, until the condition holds;
     * fails after ten seconds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // Each round idles 20 ms of looper time and then sleeps 20 ms of real time, so looper time
        // keeps roughly in step with the wall clock. The ten-second deadline allows about 250
        // rounds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idleFor moves the main looper's clock on by 20 ms and runs every task due by then,
            // delayed ones included.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is checked after idling, so even a condition that is already true
            // costs one round.
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            try {
                // The sleep gives other threads time to answer before the next round.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Opens MainActivity, the launcher, and waits until it has stored the api list and built its pages. */
    protected MainActivity startMain() {
        MainActivity main = launch(Robolectric.buildActivity(MainActivity.class));
        waitFor(() -> main.viewPager.getAdapter() != null);
        return main;
    }

    /** Opens the My screen as a tap on MainActivity's head does. */
    protected MyActivity openMy(MainActivity main) {
        main.headImageView.performClick();
        // The intent the head tap started is used, so MyActivity gets its real extras.
        return launch(Robolectric.buildActivity(MyActivity.class, shadowOf(main).getNextStartedActivity()));
    }

    /** Plays the device's part: a browser is installed that views https links. */
    protected static void installBrowser() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        // addActivityIfNotPresent registers the component, and the VIEW filter with DEFAULT and
        // https lets an implicit https view intent resolve to it.
        pm.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, filter);
    }

    /**
     * Runs the main looper's due tasks one at a time until the condition holds, for a state that
     * the very next task may end (a progress message with its done message right behind it);
     * fails after ten seconds.
     */
    protected static void runTasksUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before each task, so a state that lasts only between two posted
        // messages is still seen.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                // runOneTask runs only the next task, whereas idleFor would run the progress
                // message and the done message together.
                shadowOf(Looper.getMainLooper()).runOneTask();
                continue;
            }
            try {
                // With nothing due, the short sleep lets other threads post their next message.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Taps the map in the net tab's grid and opens the detail screen it asks for, loaded. */
    protected MapDetailActivity openDetail(MainActivity main, String mapId) {
        GridView grid = main.netFragment.getView().findViewById(R.id.grid_view);
        waitFor(() -> grid.getCount() > 0);
        // Items are matched by map id, since the grid is filled from the server's list.
        for (int i = 0; i < grid.getCount(); i++) {
            if (((MapListBean.GamelistsBean) grid.getItemAtPosition(i)).getId().equals(mapId)) {
                // The position is also passed as the item id, and the click records the detail
                // intent on MainActivity.
                grid.performItemClick(grid.getChildAt(i), i, i);
                MapDetailActivity detail = launch(Robolectric.buildActivity(MapDetailActivity.class,
                        shadowOf(main).getNextStartedActivity()));
                // A non-empty size text is the sign that the detail request has been answered.
                waitFor(() -> ((TextView) detail.findViewById(R.id.tv_mapsize)).getText().length() > 0);
                return detail;
            }
        }
        // Reached when no item in the grid has this id.
        throw new AssertionError("map " + mapId + " is not in the grid");
    }
}
