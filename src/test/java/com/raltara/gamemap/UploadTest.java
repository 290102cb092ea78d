/*
 * Robolectric tests of UploadActivity for a new map, reached from the Local tab, and for an update
 * of a map the user already uploaded, reached through MapDetailActivity. They cover the login gate
 * and the order of form checks, picking a cover and screenshots through a popup, the camera or
 * gallery and UCrop, packing progress, the upload notification, the size limit, and skipping an
 * unchanged map file by its md5. The maps folder under ApiConstants.MAP_DIR is emptied before and
 * after every test, so the Local tab shows only the folder a test creates. The form's categories
 * come from the list the net page stores in PrefUtils, so startMainWithCategories must finish
 * before the form opens.
 */
package com.raltara.gamemap;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltara.gamemap.bean.LocalMapBean;
import com.raltara.gamemap.bean.MapTypeBean;
import com.raltara.gamemap.ui.LoginActivity;
import com.raltara.gamemap.ui.MainActivity;
import com.raltara.gamemap.ui.MapDetailActivity;
import com.raltara.gamemap.ui.UploadActivity;
import com.yalantis.ucrop.UCrop;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import api.ApiConstants;
import app.localmap.LocalMapFragment;
import event.LoginEvent;
import event.MapStateEvent;
import f6.MainPagerAdapter;
import utils.FileUtils;
import utils.PrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Uploading a new map and updating one's own, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest extends AppTestCase {
    /**
     * The email the tests log in with, and that keepUploadedState records as the author of map 1.
     */
    private static final String ALICE = "alice@example.com";

    @Before
    @After
    public void clearMaps() {
        // Running both before and after keeps one test's folders out of the next test's Local tab.
        FileUtils.deleteFile(new File(ApiConstants.MAP_DIR));
    }

    @Test
    public void newMapFromLocalTabIsUploadedAndKeptAsOwn() throws Exception {
        File folder = newMapFolder("Tower Run", 4096);
        PrefUtils.put("is_login", true);
        PrefUtils.put("email", ALICE);
        MainActivity main = startMainWithCategories();
        // A folder with no kept state opens UploadActivity with the folder path, not a detail
        // screen.
        Intent open = tapLocalMap(main);
        assertEquals(UploadActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(folder.getAbsolutePath(), open.getStringExtra("map_path"));
        UploadActivity upload = launch(Robolectric.buildActivity(UploadActivity.class, open));

        ((EditText) upload.findViewById(R.id.et_map_name)).setText("Tower Run");
        ((EditText) upload.findViewById(R.id.et_map_desc)).setText("Climb to the top.");
        upload.findViewById(R.id.rb_public).performClick();
        GridView types = upload.findViewById(R.id.grid_type);
        // The stored categories less the first ("All"): Adventure, Parkour, PvP, Survival.
        assertEquals(4, types.getCount());
        assertEquals("Adventure", ((MapTypeBean.DataBean) types.getItemAtPosition(0)).getName());
        // Position 2 of this grid is PvP; the server later records it as category_id "3".
        types.performItemClick(types.getChildAt(2), 2, 2);

        // The cover from the camera, behind the camera permission, then cropped at 9:16.
        upload.findViewById(R.id.iv_cover).performClick();
        // The popup's top entry is the camera, which first asks for the camera permission.
        latestPopup().findViewById(R.id.top_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(upload).getLastRequestedPermission();
        assertEquals(1002, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not answer permission requests itself, so the result is delivered by
        // hand with the request's own code.
        upload.onRequestPermissionsResult(1002, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(upload).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera returns no data. The photo is taken from the file named in EXTRA_OUTPUT,
        // which becomes UCrop's input.
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
        Intent coverCrop = shadowOf(upload).getNextStartedActivity();
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), coverCrop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        // Worked number: 9 / 16 = 0.5625 for the cover's width over height.
        assertEquals(9f / 16f, coverCrop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0)
                / coverCrop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1), 0.001);
        deliverCrop(upload, coverCrop);
        // A screenshot from the gallery, cropped at 16:9.
        Intent shotCrop = pickFromGallery(upload, R.id.iv_upload);
        // Screenshots use the reverse ratio, 16 / 9, about 1.778.
        assertEquals(16f / 9f, shotCrop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0)
                / shotCrop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1), 0.001);

        TextView submit = upload.findViewById(R.id.tv_upload);
        ProgressBar packBar = upload.findViewById(R.id.progress_packzip);
        ProgressBar uploadBar = upload.findViewById(R.id.progress_upload);
        NotificationManager notifications = (NotificationManager) upload.getSystemService(Context.NOTIFICATION_SERVICE);
        // Holding the server's lock keeps its answer back, as a slow network would, so the upload
        // can be seen while it runs.
        synchronized (server) {
            submit.performClick();
            waitFor(() -> uploadBar.getVisibility() == View.VISIBLE);
            // Packing finishes at 100 and its bar is hidden before the upload bar appears.
            assertEquals(100, packBar.getProgress());
            assertEquals(View.GONE, packBar.getVisibility());
            // Submit stays disabled, with the uploading text, until the upload ends.
            assertFalse(submit.isEnabled());
            assertEquals(upload.getString(R.string.uploading), submit.getText().toString());
            Notification shown = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals("Tower Run", shown.extras.getString(Notification.EXTRA_TITLE));
        }
        // A successful upload finishes the screen and removes its notification.
        waitFor(upload::isFinishing);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        // The packed zip next to the folder is deleted after sending.
        assertFalse(new File(folder.getPath() + ".zip").exists());
        LocalMapFragment local = localFragment(main);
        // The Local tab now lists the folder as the user's own map, not as a download.
        assertEquals(1, local.localMaps.size());
        LocalMapBean own = local.localMaps.get(0);
        assertEquals(ALICE, own.getAuthorEmail());
        assertFalse(own.isDownload());
        Map<String, String> game = server.game(own.getMapID());
        assertEquals("Tower Run", game.get("name"));
        assertEquals("Climb to the top.", game.get("description"));
        assertEquals("3", game.get("category_id"));
        assertEquals(ALICE, game.get("email"));
        // The archive is sent under the folder name plus ".zip".
        assertEquals("Tower Run.zip", game.get("name_key"));
        // One screenshot was picked, so the server holds one image, and the cover URL matches the
        // kept state.
        assertEquals(1, game.get("images").split(",").length);
        assertEquals(own.getMapCover(), game.get("img_url"));
    }

    @Test
    public void formAsksLoginRefusesEachMissingPartAndReportsNetworkError() throws Exception {
        newMapFolder("Tower Run", 4096);
        MainActivity main = startMainWithCategories();
        UploadActivity upload = launch(Robolectric.buildActivity(UploadActivity.class, tapLocalMap(main)));
        View submit = upload.findViewById(R.id.tv_upload);
        submit.performClick();
        // The login gate comes before every form check.
        assertEquals(LoginActivity.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());

        // Logging in leaves the stored state and a LoginEvent, as LoginActivity does.
        PrefUtils.put("is_login", true);
        PrefUtils.put("email", ALICE);
        // Posting the LoginEvent tells the open form that the user is now logged in.
        EventBus.getDefault().post(new LoginEvent(true));
        submit.performClick();
        // Missing parts are reported one at a time, in a fixed order: name, description, public or
        // private choice, cover, screenshots.
        assertEquals(upload.getString(R.string.enter_map_name), ShadowToast.getTextOfLatestToast());
        ((EditText) upload.findViewById(R.id.et_map_name)).setText("Tower Run");
        submit.performClick();
        assertEquals(upload.getString(R.string.enter_map_desc), ShadowToast.getTextOfLatestToast());
        ((EditText) upload.findViewById(R.id.et_map_desc)).setText("Climb to the top.");
        submit.performClick();
        assertEquals(upload.getString(R.string.enetr_check), ShadowToast.getTextOfLatestToast());
        upload.findViewById(R.id.rb_private).performClick();
        submit.performClick();
        assertEquals(upload.getString(R.string.set_cover), ShadowToast.getTextOfLatestToast());
        pickFromGallery(upload, R.id.iv_cover);
        submit.performClick();
        assertEquals(upload.getString(R.string.set_images), ShadowToast.getTextOfLatestToast());

        GridView shots = upload.findViewById(R.id.grid_image);
        String[] picked = new String[3];
        for (int i = 0; i < 3; i++) {
            picked[i] = pickFromGallery(upload, R.id.iv_upload).getParcelableExtra(UCrop.EXTRA_OUTPUT_URI).toString();
        }
        // Three screenshots is the most the form takes.
        assertEquals(3, shots.getCount());
        View popupBefore = latestPopup();
        upload.findViewById(R.id.iv_upload).performClick();
        assertEquals(upload.getString(R.string.max_pics), ShadowToast.getTextOfLatestToast());
        // The fourth tap only toasts max_pics; the latest popup is still the old one, so no new
        // picker opened.
        assertEquals(popupBefore, latestPopup());

        // Deleting the second screenshot from the grid makes room for another.
        shots.getAdapter().getView(1, null, shots).findViewById(R.id.iv_delete).performClick();
        assertEquals(2, shots.getCount());
        assertEquals(picked[0], shots.getItemAtPosition(0));
        // Deleting the second item keeps the first and third in order.
        assertEquals(picked[2], shots.getItemAtPosition(1));
        upload.findViewById(R.id.iv_upload).performClick();
        // With room again, the tap opens a new popup.
        assertNotEquals(popupBefore, latestPopup());

        // All filled, but the network fails: error_net, the notification goes, the screen stays.
        server.stop();
        submit.performClick();
        waitFor(() -> upload.getString(R.string.error_net).equals(ShadowToast.getTextOfLatestToast()));
        NotificationManager notifications = (NotificationManager) upload.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertFalse(upload.isFinishing());
        // After a failed upload the screen stays open and submit is enabled again, so the form can
        // be sent once more.
        assertTrue(submit.isEnabled());
    }

    @Test
    public void mapOverOneHundredMegabytesIsRefused() throws Exception {
        // Worked number: 101 × 1024 × 1024 bytes is written as 101 one-megabyte blocks, just over
        // the 100 MB limit.
        newMapFolder("Huge", 101 * 1024 * 1024);
        PrefUtils.put("is_login", true);
        PrefUtils.put("email", ALICE);
        MainActivity main = startMainWithCategories();
        UploadActivity upload = launch(Robolectric.buildActivity(UploadActivity.class, tapLocalMap(main)));
        ((EditText) upload.findViewById(R.id.et_map_name)).setText("Huge");
        ((EditText) upload.findViewById(R.id.et_map_desc)).setText("Too big to send.");
        upload.findViewById(R.id.rb_public).performClick();
        pickFromGallery(upload, R.id.iv_cover);
        pickFromGallery(upload, R.id.iv_upload);
        upload.findViewById(R.id.tv_upload).performClick();
        // Packing 101 MB is slow: it is followed by tenths, each within waitFor's time.
        ProgressBar packBar = upload.findViewById(R.id.progress_packzip);
        for (int tenth = 1; tenth <= 10; tenth++) {
            int percent = tenth * 10;
            // A single waitFor for 100 could run out while the pack is still working, so progress
            // is followed in steps of ten.
            waitFor(() -> packBar.getProgress() >= percent);
        }
        // The limit is checked on the packed archive, after packing, and the too_big toast
        // follows.
        waitFor(() -> upload.getString(R.string.too_big).equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is sent.
        assertEquals(View.GONE, upload.findViewById(R.id.progress_upload).getVisibility());
        NotificationManager notifications = (NotificationManager) upload.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertFalse(upload.isFinishing());
    }

    @Test
    public void ownMapUpdatedFromDetailWithoutSendingTheUnchangedFile() throws Exception {
        File folder = newMapFolder("castle", 4096);
        // The state recorded here makes the folder count as map 1, already uploaded by ALICE.
        String md5 = keepUploadedState(folder);
        PrefUtils.put("is_login", true);
        PrefUtils.put("email", ALICE);
        Map<String, String> before = server.game("1");
        MainActivity main = startMainWithCategories();
        Intent open = tapLocalMap(main);
        // A kept own map opens the detail screen with map_from "2".
        assertEquals("2", open.getStringExtra("map_from"));
        MapDetailActivity detail = launch(Robolectric.buildActivity(MapDetailActivity.class, open));
        TextView title = detail.findViewById(R.id.tv_map_title);
        waitFor(() -> "Castle Siege".equals(title.getText().toString()));
        View update = detail.findViewById(R.id.tv_upload);
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();
        // Tapping update finishes the detail screen and starts the form.
        assertTrue(detail.isFinishing());

        UploadActivity upload = launch(Robolectric.buildActivity(UploadActivity.class, shadowOf(detail).getNextStartedActivity()));
        EditText name = upload.findViewById(R.id.et_map_name);
        assertEquals("Castle Siege", name.getText().toString());
        assertEquals(before.get("description"), ((EditText) upload.findViewById(R.id.et_map_desc)).getText().toString());
        GridView shots = upload.findViewById(R.id.grid_image);
        // The form is filled from the server's record, screenshots included.
        assertEquals(before.get("images").split(",")[1], shots.getItemAtPosition(1));
        name.setText("Castle Siege II");
        upload.findViewById(R.id.rb_public).performClick();
        upload.findViewById(R.id.tv_upload).performClick();
        waitFor(upload::isFinishing);

        Map<String, String> after = server.game("1");
        assertEquals("Castle Siege II", after.get("name"));
        assertEquals("3", after.get("category_id"));
        // The images and cover are unchanged, because none were picked again.
        assertEquals(before.get("images"), after.get("images"));
        assertEquals(before.get("img_url"), after.get("img_url"));
        // The map file was not sent again: the server keeps its own archive.
        assertEquals("map1.zip", after.get("name_key"));
        // The kept state still holds the map's md5, so the next unchanged update is not sent either.
        LocalMapBean kept = FileUtils.getLocalMaps().get(0);
        assertEquals("Castle Siege II", kept.getMapName());
        // The kept state is rewritten with the new name but the same md5.
        assertEquals(md5, kept.getZipMd5());
        assertFalse(new File(folder.getPath() + ".zip").exists());
    }

    @Test
    public void updateRefusesAnotherAuthorAndSendsAChangedFile() throws Exception {
        File folder = newMapFolder("castle", 4096);
        String md5 = keepUploadedState(folder);
        PrefUtils.put("is_login", true);
        PrefUtils.put("email", "bob@example.com");
        MainActivity main = startMainWithCategories();
        Intent open = tapLocalMap(main);

        MapDetailActivity bobs = launch(Robolectric.buildActivity(MapDetailActivity.class, open));
        TextView bobsTitle = bobs.findViewById(R.id.tv_map_title);
        waitFor(() -> "Castle Siege".equals(bobsTitle.getText().toString()));
        bobs.findViewById(R.id.tv_upload).performClick();
        // A logged-in user who is not the recorded author gets not_author, and nothing starts.
        assertEquals(bobs.getString(R.string.not_author), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(bobs).getNextStartedActivity());

        PrefUtils.put("email", ALICE);
        // Appending to map.txt changes the packed archive and so its md5.
        try (OutputStream out = new FileOutputStream(new File(folder, "map.txt"), true)) {
            out.write("changed".getBytes());
        }
        MapDetailActivity detail = launch(Robolectric.buildActivity(MapDetailActivity.class, open));
        TextView title = detail.findViewById(R.id.tv_map_title);
        waitFor(() -> "Castle Siege".equals(title.getText().toString()));
        detail.findViewById(R.id.tv_upload).performClick();
        UploadActivity upload = launch(Robolectric.buildActivity(UploadActivity.class, shadowOf(detail).getNextStartedActivity()));
        upload.findViewById(R.id.rb_public).performClick();
        upload.findViewById(R.id.tv_upload).performClick();
        waitFor(upload::isFinishing);
        // The changed archive is sent under the folder's name.
        assertEquals("castle.zip", server.game("1").get("name_key"));
        String changed = FileUtils.getLocalMaps().get(0).getZipMd5();
        // The new md5 is kept in place of the old one.
        assertNotEquals(md5, changed);
        assertFalse(changed.isEmpty());
    }

    /** The content of the popup menu shown last. */
    private static View latestPopup() {
        // Robolectric's latest popup for the whole application, which is the one the last tap
        // opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Picks an image through the popup's gallery entry and UCrop; returns UCrop's request.
     */
    private static Intent pickFromGallery(UploadActivity upload, int viewId) throws IOException {
        upload.findViewById(viewId).performClick();
        // The popup's middle entry opens the gallery with ACTION_GET_CONTENT.
        latestPopup().findViewById(R.id.mid_button).performClick();
        Intent gallery = shadowOf(upload).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Any content Uri will do as the chosen image, since it is only handed on to UCrop as
        // input.
        shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(upload).getNextStartedActivity();
        deliverCrop(upload, crop);
        // The crop request is returned so callers can check its aspect ratio or output Uri.
        return crop;
    }

    /** Answers UCrop's request as UCropActivity does: the cropped image written to its output Uri. */
    private static void deliverCrop(Activity activity, Intent crop) throws IOException {
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // UCropActivity writes the image before it answers. It is written after here, because
        // Robolectric cannot decode an image file for ImageView.setImageURI (the view then just
        // stays empty).
        File file = new File(output.getPath());
        file.getParentFile().mkdirs();
        // A 160 × 90 RGB JPEG is enough to give the output Uri a real image file.
        ImageIO.write(new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    /**
     * Keeps the state that uploading Alice's map 1 ("Castle Siege") from this folder leaves (as
     * FileUtils.saveMapState keeps it), with the md5 of the folder packed as MapPackager packs it;
     * returns that md5.
     */
    private String keepUploadedState(File folder) throws IOException {
        // The folder is packed with the settings given below: standard zip encryption and no root
        // folder. The md5 of this archive is what an unchanged map must match.
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "packed.zip");
        ZipParameters params = new ZipParameters();
        params.setEncryptFiles(true);
        params.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        params.setIncludeRootFolder(false);
        try (ZipFile zipFile = new ZipFile(zip, "secret".toCharArray())) {
            zipFile.addFolder(folder, params);
        }
        // The md5 is computed over the packed archive, not over the folder.
        String md5 = FileUtils.getFileMd5(zip, 32);
        Map<String, String> game = server.game("1");
        // The state ties the folder's name and path to map 1, with the server's name and cover,
        // the md5 and ALICE as author.
        FileUtils.saveMapState(new MapStateEvent(1, "1", folder.getName(), game.get("name"), 100,
                folder.getAbsolutePath(), game.get("img_url"), "1", md5, "", ALICE));
        return md5;
    }

    /** Starts the main screen and waits until the net maps page has stored the categories. */
    private MainActivity startMainWithCategories() {
        MainActivity main = startMain();
        // The upload form's category grid reads this stored list, so it must hold entries before
        // the form opens.
        waitFor(() -> PrefUtils.getList("map_type_list", MapTypeBean.DataBean.class).size() > 0);
        return main;
    }

    private static LocalMapFragment localFragment(MainActivity main) {
        // Item 1 of the main pager is the Local tab's fragment.
        return (LocalMapFragment) ((MainPagerAdapter) main.viewPager.getAdapter()).getItem(1);
    }

    /** Opens the Local tab, taps its first map and returns the screen it starts. */
    private static Intent tapLocalMap(MainActivity main) {
        main.localRadioButton.performClick();
        GridView grid = localFragment(main).gridView;
        // clearMaps leaves only the test's own folder, so child 0 is that map.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The started intent is returned rather than launched, so each test decides which screen
        // to build from it.
        return shadowOf(main).getNextStartedActivity();
    }

    /** A map folder in the maps folder with a small text file and a data file of the given size. */
    private static File newMapFolder(String name, int size) throws IOException {
        File folder = new File(ApiConstants.MAP_DIR, name);
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, "map.txt"))) {
            out.write(name.getBytes());
        }
        // Random data, so the packed archive is as big as its files.
        byte[] block = new byte[Math.min(size, 1024 * 1024)];
        // Seeding with the size gives the same bytes on every run.
        new Random(size).nextBytes(block);
        try (OutputStream out = new FileOutputStream(new File(folder, "level.dat"))) {
            for (int written = 0; written < size; written += block.length) {
                out.write(block);
            }
        }
        return folder;
    }
}
