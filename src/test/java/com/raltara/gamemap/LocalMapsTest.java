/*
 * Covers the Local tab of MainActivity: a grid built from the folders in the maps folder and the
 * tb_local rows, kept in step with disk, refreshed, deleted from, and a tap that opens
 * MapDetailActivity or UploadActivity depending on the map's state. The before-hook lays out a
 * known disk and database, and uploadedMine posts on EventBus the event that ends an upload, so
 * every test starts from three folders, two rows and one stale row. Checks read row text straight
 * from GridView children by position, so they pin the order in which the tab lists its maps.
 */
package com.raltara.gamemap;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.widget.GridView;
import android.widget.TextView;

import com.raltara.gamemap.bean.LocalMapBean;
import com.raltara.gamemap.ui.MainActivity;
import com.raltara.gamemap.ui.MapDetailActivity;
import com.raltara.gamemap.ui.UploadActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.List;

import api.ApiConstants;
import db.DownloadCacheManager;
import dialog.ConfirmDialog;
import event.MapDownloadRecord;
import event.MapStateEvent;
import utils.FileUtils;
import utils.MapPackager;
import utils.PrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Local tab, the maps on disk. */
@RunWith(RobolectricTestRunner.class)
public class LocalMapsTest extends AppTestCase {

    /**
     * Logged in as Bob; in the maps folder a downloaded map (map5, its tb_local row) and two new
     * maps (fresh, mine); tb_local also holds a row of a map no longer on disk (map 7).
     */
    @Before
    public void mapsOnDisk() throws IOException {
        // The email matches the one in uploadedMine's event, which is what makes the maps below
        // count as the user's own.
        PrefUtils.put("is_login", true);
        PrefUtils.put("email", "bob@example.com");
        FileUtils.deleteFile(new File(ApiConstants.MAP_DIR));
        // 500 free blocks of 4096 bytes, enough for any download these tests make.
        ShadowStatFs.registerStats(ApiConstants.MAP_DIR, 1000, 500, 500);
        File map5 = new File(ApiConstants.MAP_DIR, "map5");
        map5.mkdirs();
        new File(map5, "map.txt").createNewFile();
        // DownloadCacheManager keeps the first test's database for the whole run: earlier rows go.
        DownloadCacheManager db = DownloadCacheManager.getInstance().init(GameMapApp.getContext());
        // Rows are removed one at a time by table name and map id, so the test starts with only
        // the two rows inserted next.
        for (MapDownloadRecord row : db.queryAll()) {
            db.delete("tb_local", row.getMapID());
        }
        // map 5's row points at its real folder and survives; map 7's row names a folder that is
        // never created, so the tab's first load drops it, leaving one row.
        db.insert("tb_local", "5", "Frozen Lake", ApiConstants.BASE_URL + "img/cover_5.png", "2.0",
                map5.getAbsolutePath(), "pwd5");
        db.insert("tb_local", "7", "Arena Duel", ApiConstants.BASE_URL + "img/cover_7.png", "3.5",
                ApiConstants.MAP_DIR + "/map7", "pwd7");
        // Two folders with no tb_local row: they start as local maps with no id.
        new File(ApiConstants.MAP_DIR, "mine").mkdirs();
        new File(ApiConstants.MAP_DIR, "fresh").mkdirs();
    }

    /** Bob's upload of "mine" (id 80, private) ends as UploadActivity ends it. */
    private static void uploadedMine() {
        // Posted on the default bus, so MainActivity's subscriber gets it as it would at the end
        // of an upload; its path matches the mine folder, which takes the name My Map and the
        // private state seen later from it.
        EventBus.getDefault().post(new MapStateEvent(90, "80", "mine", "My Map", 100,
                ApiConstants.MAP_DIR + "/mine", ApiConstants.BASE_URL + "img/cover_3.png", "0", "md5mine",
                "device", "bob@example.com"));
    }

    /**
     * Children exist only once the grid has laid them out, which is why callers first wait on
     * getChildCount.
     */
    private static String rowText(GridView grid, int position, int id) {
        return ((TextView) grid.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void localTabListsSyncsRefreshesAndDeletes() {
        MainActivity main = startMain();
        main.localRadioButton.performClick();
        GridView grid = main.localFragment.gridView;
        // Three folders on disk: fresh, map5 and mine.
        waitFor(() -> grid.getChildCount() == 3);
        assertEquals("mine", rowText(grid, 2, R.id.tv_map_name));
        // The upload's end keeps the map's state (MainActivity) and reloads the list.
        uploadedMine();
        // The new name shows the list reloaded; the types then show each state: upload for a
        // folder with no id, downloaded for a tb_local row, private for the uploaded map.
        waitFor(() -> "My Map".equals(rowText(grid, 2, R.id.tv_map_name)));
        assertEquals("fresh", rowText(grid, 0, R.id.tv_map_name));
        assertEquals(main.getString(R.string.upload), rowText(grid, 0, R.id.tv_map_type));
        assertEquals("Frozen Lake", rowText(grid, 1, R.id.tv_map_name));
        assertEquals(main.getString(R.string.downloaded), rowText(grid, 1, R.id.tv_map_type));
        assertEquals(main.getString(R.string.private_), rowText(grid, 2, R.id.tv_map_type));
        // The row of the map that is gone was removed.
        List<MapDownloadRecord> rows = DownloadCacheManager.getInstance().queryAll();
        assertEquals(1, rows.size());
        assertEquals("5", rows.get(0).getMapID());

        // A map put on disk shows after a refresh.
        new File(ApiConstants.MAP_DIR, "later").mkdirs();
        main.refreshImageView.performClick();
        // The toast comes with the click and the grid catches up later, hence the wait for four
        // children, with later placed at position 1.
        assertEquals(main.getString(R.string.refresh_ok), ShadowToast.getTextOfLatestToast());
        waitFor(() -> grid.getChildCount() == 4);
        assertEquals("later", rowText(grid, 1, R.id.tv_map_name));

        // A long press asks, then deletes the folder, the row and the list entry.
        grid.getChildAt(2).performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmDialog && confirm.isShowing());
        assertEquals(main.getString(R.string.confirm_delete),
                ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
        confirm.findViewById(R.id.tv_positive).performClick();
        assertFalse(confirm.isShowing());
        assertFalse(new File(ApiConstants.MAP_DIR, "map5").exists());
        assertTrue(DownloadCacheManager.getInstance().queryAll().isEmpty());
        waitFor(() -> grid.getChildCount() == 3);
        assertEquals("My Map", rowText(grid, 2, R.id.tv_map_name));
    }

    @Test
    public void tapOpensDetailOrUploadByState() {
        MainActivity main = startMain();
        // The event comes first, so mine already has id 80 when the list is read.
        uploadedMine();
        // Bob downloads his own map, Cave Explorer (3); it joins the Local tab's list.
        MapDetailActivity detail = openDetail(main, "3");
        TextView download = detail.findViewById(R.id.tv_download);
        download.performClick();
        waitFor(() -> detail.getString(R.string.downloaded).equals(download.getText().toString()));
        main.localRadioButton.performClick();
        GridView grid = main.localFragment.gridView;
        // Four entries: fresh, map5, mine and the new map3 folder.
        waitFor(() -> grid.getChildCount() == 4);

        // Another's downloaded map: detail "1".
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MapDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("map_from"));
        assertEquals("5", intent.getStringExtra("map_id"));
        assertNull(intent.getStringExtra("map_file_md5"));
        // The whole local list of four goes along as scan_info.
        assertEquals(4, ((List<LocalMapBean>) intent.getSerializableExtra("scan_info")).size());

        // One's own downloaded map: detail "2" with its md5.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals("2", intent.getStringExtra("map_from"));
        assertEquals("3", intent.getStringExtra("map_id"));
        assertEquals(main.localFragment.localMaps.get(3).getZipMd5(), intent.getStringExtra("map_file_md5"));

        // One's own uploaded map: detail "2" with its md5 and path.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MapDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("map_from"));
        assertEquals("80", intent.getStringExtra("map_id"));
        assertEquals("md5mine", intent.getStringExtra("map_file_md5"));
        assertEquals(ApiConstants.MAP_DIR + "/mine", intent.getStringExtra("map_path"));

        // A map with no id: the upload screen with its path.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ApiConstants.MAP_DIR + "/fresh", intent.getStringExtra("map_path"));
    }

    @Test
    public void refreshIsRefusedWhileUnpacking() {
        MainActivity main = startMain();
        MapDetailActivity detail = openDetail(main, "2");
        detail.findViewById(R.id.tv_download).performClick();
        main.localRadioButton.performClick();
        // Tasks run one at a time so the short unpacking window, while refreshing is true, is
        // caught.
        runTasksUntil(() -> main.refreshing);
        main.refreshImageView.performClick();
        assertEquals(main.getString(R.string.error_refresh), ShadowToast.getTextOfLatestToast());
        // Once unpacking ends the flag drops and the next tap refreshes.
        waitFor(() -> !main.refreshing);
        main.refreshImageView.performClick();
        assertEquals(main.getString(R.string.refresh_ok), ShadowToast.getTextOfLatestToast());
        // Four: the setup's three folders plus map2.
        assertEquals(4, main.localFragment.localMaps.size());

        // An unpacking that fails after its progress began, as MapPackager reports it, leaves the
        // refresh open again.
        Message progress = main.unpackHandler.obtainMessage(MapPackager.UNPACK_PROGRESS);
        progress.getData().putString("UN_PACK_ZIP_MAPID", "3");
        progress.getData().putInt("UN_PACK_ZIP_PERCENT", 40);
        main.unpackHandler.handleMessage(progress);
        Message failed = main.unpackHandler.obtainMessage(MapPackager.UNPACK_ERROR);
        failed.getData().putString("UN_PACK_ZIP_ERROR", "Wrong password");
        main.unpackHandler.handleMessage(failed);
        main.refreshImageView.performClick();
        assertEquals(main.getString(R.string.refresh_ok), ShadowToast.getTextOfLatestToast());
    }
}

