/*
 * Drives the map download through the screens of MainActivity and MapDetailActivity, then checks
 * what it leaves behind: Aria's task list, the progress notification, the DownloadCacheManager
 * rows, the maps folder on disk and the server's download count. Every test starts logged in, with
 * an emptied maps folder whose StatFs figures are registered. The after-hook resets Aria's speed
 * limit, which is global. downloadStopResumeUnpackAndShow follows one map from the first tap to
 * its unpacked folder. downloadRules walks the branches that refuse a tap (login, space, tap rate,
 * path, map count) and the notification prompt that does not refuse one.
 */
package com.raltara.gamemap;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.raltara.gamemap.bean.LocalMapBean;
import com.raltara.gamemap.ui.LoginActivity;
import com.raltara.gamemap.ui.MainActivity;
import com.raltara.gamemap.ui.MapDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.ApiConstants;
import db.DownloadCacheManager;
import dialog.ConfirmDialog;
import dialog.TooManyDialog;
import event.MapDownloadRecord;
import utils.FileUtils;
import utils.PrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloading a map from its detail, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppTestCase {

    @Before
    public void loggedInWithEmptyMapsFolder() {
        // Both keys are set before any activity starts; with is_login false a tap on download
        // opens LoginActivity instead, as downloadRules shows.
        PrefUtils.put("is_login", true);
        PrefUtils.put("email", "bob@example.com");
        // Deleting and recreating the folder empties MAP_DIR, so counts below, such as three
        // unpacked files and a single tb_local row, start from nothing.
        FileUtils.deleteFile(new File(ApiConstants.MAP_DIR));
        new File(ApiConstants.MAP_DIR).mkdirs();
        // 500 available blocks of 4096 bytes come to 2048000 bytes, well above the 33384-byte map,
        // so the space check passes unless a test registers fewer blocks.
        ShadowStatFs.registerStats(ApiConstants.MAP_DIR, 1000, 500, 500);
    }

    /** Aria's settings outlive the test. */
    @After
    public void fullSpeed() {
        // As an @After hook this runs even when an assertion fails, so the limit of 6 set by the
        // first test never reaches a later test in the same process.
        Aria.get(GameMapApp.getContext()).getDownloadConfig().setMaxSpeed(0);
    }

    @Test
    public void downloadStopResumeUnpackAndShow() {
        // A slow line, so that the download can be stopped while it runs.
        Aria.get(GameMapApp.getContext()).getDownloadConfig().setMaxSpeed(6);
        // Read before the tap, so the check at the end can show the download was counted exactly
        // once.
        String downloadsBefore = server.game("2").get("downloads");
        MainActivity main = startMain();
        MapDetailActivity detail = openDetail(main, "2");
        TextView download = detail.findViewById(R.id.tv_download);
        // The tap time lets the first wait last over a second, so the next tap, which stops the
        // task, is not turned away as too fast.
        long tapped = System.currentTimeMillis();
        download.performClick();

        // The task's row ties it to the map; MainActivity's notification shows its progress.
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The wait needs all three: one notification only, progress already above zero so the task
        // is really running, and more than a second since the tap.
        waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1
                && shadowOf(notifications).getAllNotifications().get(0).extras.getInt(Notification.EXTRA_PROGRESS) > 0
                && System.currentTimeMillis() - tapped > 1000);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Sky Island", notification.extras.getString(Notification.EXTRA_TITLE));
        // get(0) relies on this being the only unfinished task Aria holds.
        DownloadEntity task = Aria.download(main).getAllNotCompleteTask().get(0);
        assertEquals(ApiConstants.MAP_DIR + "/map2.zip", task.getFilePath());
        // Cache rows are keyed by the Aria task id as a string; the row must name map 2 and the
        // same zip path Aria writes to.
        MapDownloadRecord record = DownloadCacheManager.getInstance().get(String.valueOf(task.getId()));
        assertEquals("2", record.getMapID());
        assertEquals(task.getFilePath(), record.getDownPath());

        // A tap while it runs stops it; a detail opened anew finds the stopped task and resumes it.
        download.performClick();
        // The state is read afresh from Aria by id on each poll, because stopping takes effect
        // after the click returns.
        waitFor(() -> Aria.download(main).getDownloadEntity(task.getId()).getState() == IEntity.STATE_STOP);
        // Closing the first detail means the progress checked next cannot come from that
        // activity's views.
        detail.findViewById(R.id.iv_left).performClick();
        MapDetailActivity again = openDetail(main, "2");
        TextView download2 = again.findViewById(R.id.tv_download);
        ProgressBar bar = again.findViewById(R.id.progressbar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Strictly between 0 and 100: the download stopped partway, neither unstarted nor
        // finished.
        assertTrue(bar.getProgress() > 0 && bar.getProgress() < 100);
        long stopped = System.currentTimeMillis();
        // Another second passes before the resume tap, for the same tap-rate rule.
        waitFor(() -> System.currentTimeMillis() - stopped > 1000);
        download2.performClick();

        // Task by task, so that the unpacking state is seen before the done message ends it.
        runTasksUntil(() -> again.getString(R.string.unpacking_file).equals(download2.getText().toString()));
        assertEquals(View.VISIBLE, bar.getVisibility());
        waitFor(() -> again.getString(R.string.downloaded).equals(download2.getText().toString()));
        // Once the map is downloaded the button stays disabled.
        assertFalse(download2.isEnabled());

        // The zip unpacks into a folder named after it without the extension, so map2.zip becomes
        // map2 with exactly the three entries below, and the zip itself is gone.
        File folder = new File(ApiConstants.MAP_DIR, "map2");
        List<String> files = Arrays.asList(folder.list());
        assertEquals(3, files.size());
        assertTrue(files.containsAll(Arrays.asList("map.txt", "level.dat", "preview.png")));
        assertFalse(new File(ApiConstants.MAP_DIR, "map2.zip").exists());
        // After unpacking, the single row's path points at the folder, no longer at the zip.
        List<MapDownloadRecord> local = DownloadCacheManager.getInstance().queryAll();
        assertEquals(1, local.size());
        assertEquals("2", local.get(0).getMapID());
        assertEquals(folder.getAbsolutePath(), local.get(0).getDownPath());
        // The progress notification is removed once the map is in place.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(1, main.localFragment.localMaps.size());
        assertEquals("2", main.localFragment.localMaps.get(0).getMapID());
        // The count reaches the server after the screen updates, so it is polled; it must rise by
        // exactly one, for example from n to n + 1.
        waitFor(() -> !server.game("2").get("downloads").equals(downloadsBefore));
        assertEquals(Integer.parseInt(downloadsBefore) + 1, Integer.parseInt(server.game("2").get("downloads")));

        // The net tab hands its local list to the next detail, which shows the map as downloaded.
        MapDetailActivity third = openDetail(main, "2");
        assertEquals(third.getString(R.string.downloaded),
                ((TextView) third.findViewById(R.id.tv_download)).getText().toString());
        // scan_info is the local list the net tab passes on; its first entry is the unpacked
        // folder, which is what lets this detail show the map as downloaded.
        List<LocalMapBean> scanInfo = (List<LocalMapBean>) third.getIntent().getSerializableExtra("scan_info");
        assertEquals(folder.getAbsolutePath(), scanInfo.get(0).getDownPath());
    }

    /**
     * Every refusal is checked to leave no Aria task; all cases share one detail activity, so the
     * tap-rate rule carries from one case to the next.
     */
    @Test
    public void downloadRules() throws Exception {
        MainActivity main = startMain();
        // A null list and an empty list both count as no task.
        BooleanSupplier noTask = () -> Aria.download(main).getTaskList() == null
                || Aria.download(main).getTaskList().isEmpty();

        // Logged out: the login screen.
        PrefUtils.put("is_login", false);
        MapDetailActivity loggedOut = openDetail(main, "2");
        loggedOut.findViewById(R.id.tv_download).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        // Free space below the map's size (33384 bytes; 8 blocks of 4096 free), then a second tap
        // too soon; neither makes a task.
        PrefUtils.put("is_login", true);
        MapDetailActivity detail = openDetail(main, "2");
        TextView download = detail.findViewById(R.id.tv_download);
        // 8 free blocks of 4096 bytes give 32768 bytes, 616 short of the 33384-byte map.
        ShadowStatFs.registerStats(ApiConstants.MAP_DIR, 1000, 8, 8);
        download.performClick();
        assertEquals(detail.getString(R.string.no_enough_space), ShadowToast.getTextOfLatestToast());
        // The tap comes at once, without the second's wait, and gets click_fast rather than the
        // space message again.
        download.performClick();
        assertEquals(detail.getString(R.string.click_fast), ShadowToast.getTextOfLatestToast());
        assertTrue(noTask.getAsBoolean());

        // A name_key whose path leaves the maps folder (here through a link to another folder).
        ShadowStatFs.registerStats(ApiConstants.MAP_DIR, 1000, 500, 500);
        // The link is named map2.zip inside MAP_DIR but points at a file in a temporary folder
        // outside it, so the download's target path leaves the maps folder.
        Path outside = Files.createFile(Files.createTempDirectory("outside").resolve("map2.zip"));
        Path link = Files.createSymbolicLink(new File(ApiConstants.MAP_DIR, "map2.zip").toPath(), outside);
        // The app takes a tap a second after the last one it took.
        long tapped = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - tapped > 1000);
        download.performClick();
        assertEquals(detail.getString(R.string.error_argument), ShadowToast.getTextOfLatestToast());
        assertTrue(noTask.getAsBoolean());
        // Link, target and temporary folder are removed, so the next download of map 2 writes a
        // real zip into MAP_DIR.
        Files.delete(link);
        Files.delete(outside);
        Files.delete(outside.getParent());

        // Notifications off: the prompt shows and the download still goes ahead; another map's
        // detail, open meanwhile, keeps its own button.
        MapDetailActivity other = openDetail(main, "3");
        // With notifications disabled the tap shows a ConfirmDialog with notification_tips, yet
        // the download is awaited below without the dialog being answered.
        shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        long tapped2 = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - tapped2 > 1000);
        download.performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof ConfirmDialog && prompt.isShowing());
        assertEquals(detail.getString(R.string.notification_tips),
                ((TextView) prompt.findViewById(R.id.tv_content)).getText().toString());
        waitFor(() -> detail.getString(R.string.downloaded).equals(download.getText().toString()));
        assertTrue(other.findViewById(R.id.tv_download).isEnabled());

        // At 20 local maps (map2 and 19 more), the refresh hands the net tab the new list, and a
        // download is refused with TooManyDialog.
        for (int i = 1; i < 20; i++) {
            new File(ApiConstants.MAP_DIR, "new" + i).mkdirs();
        }
        // The refresh on the Local tab scans the new folders; switching back to the net tab lets
        // the next detail receive the 20-map list.
        main.localRadioButton.performClick();
        main.refreshImageView.performClick();
        main.netRadioButton.performClick();
        MapDetailActivity tooMany = openDetail(main, "3");
        // Map 3 is not on disk, so only the limit of 20 can stop this tap.
        tooMany.findViewById(R.id.tv_download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TooManyDialog && dialog.isShowing());
        assertTrue(noTask.getAsBoolean());
    }
}
