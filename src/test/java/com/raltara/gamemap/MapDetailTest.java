/*
 * Robolectric tests that drive MapDetailActivity the way a user reaches it: a tap in
 * MainActivity's net grid starts the screen, and the started intent is launched through
 * AppTestCase.launch, so the extras are the ones the app builds itself. The tests check the
 * fields, images and comments shown for a map, and the login gate on publishing and scoring. They
 * also check the score dialog, the play intent, and the toasts for a network failure or a server
 * refusal. Login is decided by the PrefUtils keys "is_login" and "email". After writing those
 * keys, each test opens a fresh detail screen rather than reusing the one already open.
 */
package com.raltara.gamemap;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.raltara.gamemap.bean.CommentListBean;
import com.raltara.gamemap.bean.LocalMapBean;
import com.raltara.gamemap.ui.LoginActivity;
import com.raltara.gamemap.ui.MainActivity;
import com.raltara.gamemap.ui.MapDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiConstants;
import dialog.ScoreDialog;
import utils.FileUtils;
import utils.PrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A map's detail, its comments, scores and playing a downloaded map. */
@RunWith(RobolectricTestRunner.class)
public class MapDetailTest extends AppTestCase {

    /** Taps the map at this position of the net grid and opens the detail screen it starts. */
    private MapDetailActivity openDetail(MainActivity main, int position) {
        // Wait until the net fragment has a view and its grid has rows; tapping earlier would find
        // no child at the position.
        waitFor(() -> main.netFragment.getView() != null
                && ((GridView) main.netFragment.getView().findViewById(R.id.grid_view)).getCount() > 0);
        GridView grid = main.netFragment.getView().findViewById(R.id.grid_view);
        // The position doubles as the row id. The detail screen is built from the intent
        // MainActivity's shadow recorded, because Robolectric records started activities but does
        // not start them.
        grid.performItemClick(grid.getChildAt(position), position, position);
        MapDetailActivity detail = launch(Robolectric.buildActivity(MapDetailActivity.class,
                shadowOf(main).getNextStartedActivity()));
        // A non-empty title shows that the detail request has answered, so callers can assert on
        // the loaded fields at once.
        TextView title = detail.findViewById(R.id.tv_map_title);
        waitFor(() -> title.length() > 0);
        return detail;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a second call sees the next started
     * screen, or null.
     */
    private static String startedClass(MapDetailActivity detail) {
        return shadowOf(detail).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void detailShowsTheMapAndItsComments() {
        MainActivity main = startMain();
        MapDetailActivity detail = openDetail(main, 0);
        Intent intent = detail.getIntent();
        // These extras are what the net grid hands over: map_from "1" together with the map id,
        // and a List under scan_info.
        assertEquals("1", intent.getStringExtra("map_id"));
        assertEquals("1", intent.getStringExtra("map_from"));
        assertTrue(intent.getSerializableExtra("scan_info") instanceof List);

        // The server's own record for map 1, as strings, so size and images are compared against
        // its data rather than against copied values.
        Map<String, String> game = server.game("1");
        assertEquals("Castle Siege", text(detail, R.id.tv_map_title));
        assertEquals(4.5f, ((SimpleRatingBar) detail.findViewById(R.id.rb_score)).getRating(), 0f);
        assertEquals("Downloads: 120", text(detail, R.id.tv_download_num));
        assertEquals("Author: Alice", text(detail, R.id.tv_author));
        // Only the date part and the following space are fixed; the rest of the line is not
        // compared.
        assertTrue(text(detail, R.id.tv_upload_time).startsWith("Uploaded: 2024-01-01 "));
        // The size text is expected to be FileUtils.formatSize applied to the raw byte count, so
        // the test follows whatever format that method produces.
        assertEquals(FileUtils.formatSize(Long.parseLong(game.get("size"))), text(detail, R.id.tv_mapsize));
        assertEquals("Storm the castle walls with your team.", text(detail, R.id.tv_desc));
        GridView images = detail.findViewById(R.id.grid_image);
        assertEquals(2, images.getCount());
        // The server keeps images as one comma-separated string; its second entry must be adapter
        // item 1.
        assertEquals(game.get("images").split(",")[1], images.getAdapter().getItem(1));
        ImageView cover = detail.findViewById(R.id.iv_cover);
        // The cover arrives after the text fields, so the test waits for a drawable rather than
        // asserting at once.
        waitFor(() -> cover.getDrawable() != null);

        // Comments are requested only when the comment tab is tapped.
        detail.findViewById(R.id.rb_comment).performClick();
        ListView comments = detail.findViewById(R.id.list_comment);
        waitFor(() -> comments.getCount() == 2);
        assertEquals("Thanks, try the east gate.", comment(comments, 0));
        // The empty-list notice stays INVISIBLE while comments exist.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.tv_no_comment).getVisibility());

        // A map without author and comments.
        MapDetailActivity sky = openDetail(main, 1);
        // With no author on record, the author line falls back to a fixed name instead of staying
        // empty.
        assertEquals("Author: Game Map", text(sky, R.id.tv_author));
        sky.findViewById(R.id.rb_comment).performClick();
        // With no comments the notice becomes VISIBLE, which is the only sign that the request has
        // finished.
        waitFor(() -> sky.findViewById(R.id.tv_no_comment).getVisibility() == View.VISIBLE);
    }

    /**
     * Reads a TextView of the detail screen as a plain String.
     */
    private static String text(MapDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /**
     * Adapter items are CommentListBean.DataBean, and the comment text is their comment field.
     */
    private static String comment(ListView comments, int position) {
        return ((CommentListBean.DataBean) comments.getAdapter().getItem(position)).getComment();
    }

    @Test
    public void publishingNeedsLoginIgnoresAnEmptyCommentAndShowsTheNewOneFirst() {
        MainActivity main = startMain();
        MapDetailActivity detail = openDetail(main, 0);
        EditText input = detail.findViewById(R.id.et_comment);
        View publish = detail.findViewById(R.id.tv_publish);
        // With an empty box, publish starts nothing, not even login, so the empty check runs
        // before the login check.
        publish.performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
        input.setText("Nice walls");
        publish.performClick();
        // With text present but no login, publishing opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), startedClass(detail));

        PrefUtils.put("is_login", true);
        PrefUtils.put("email", "bob@example.com");
        // A fresh screen is opened after the login keys are written.
        MapDetailActivity loggedIn = openDetail(main, 0);
        loggedIn.findViewById(R.id.rb_comment).performClick();
        ListView comments = loggedIn.findViewById(R.id.list_comment);
        waitFor(() -> comments.getCount() == 2);
        EditText box = loggedIn.findViewById(R.id.et_comment);
        // A box holding only spaces counts as empty: no request is sent and the list stays at 2.
        box.setText("   ");
        loggedIn.findViewById(R.id.tv_publish).performClick();
        // Surrounding spaces are trimmed. The new comment goes to position 0, the count goes from
        // 2 to 3, the box is cleared and a toast confirms.
        box.setText(" Nice walls ");
        loggedIn.findViewById(R.id.tv_publish).performClick();
        waitFor(() -> "Nice walls".equals(comment(comments, 0)));
        assertEquals(3, comments.getCount());
        assertEquals("", box.getText().toString());
        assertEquals("Comment published", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scoringNeedsLoginRefusesZeroAndTheBarThenShowsTheScore() {
        MainActivity main = startMain();
        MapDetailActivity detail = openDetail(main, 1);
        detail.findViewById(R.id.rb_your_score).performClick();
        // A logged-out tap on your own score opens LoginActivity instead of the dialog.
        assertEquals(LoginActivity.class.getName(), startedClass(detail));

        PrefUtils.put("is_login", true);
        PrefUtils.put("email", "alice@example.com");
        MapDetailActivity loggedIn = openDetail(main, 1);
        SimpleRatingBar yours = loggedIn.findViewById(R.id.rb_your_score);
        yours.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ScoreDialog && dialog.isShowing());
        // Confirming while the dialog's bar is still at 0 is refused with the score_0 toast, and
        // the dialog closes anyway.
        dialog.findViewById(R.id.tv_positive).performClick();
        assertEquals(loggedIn.getString(R.string.score_0), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // A new ScoreDialog opens on the next tap, so the latest dialog is fetched again.
        yours.performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((SimpleRatingBar) again.findViewById(R.id.rating_bar)).setRating(5f);
        again.findViewById(R.id.tv_positive).performClick();
        waitFor(() -> "Thanks for your score".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful score, your bar shows the value you sent.
        assertEquals(5f, yours.getRating(), 0f);
        // An indicator: a touch no longer changes it.
        long now = SystemClock.uptimeMillis();
        // An ACTION_DOWN at (1, 1) would set a low rating on an editable bar; the rating staying
        // at 5 shows the bar is no longer editable.
        yours.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0));
        assertEquals(5f, yours.getRating(), 0f);
        // Sky Island had one score of 3.
        assertEquals("4.0", server.game("2").get("grade"));
    }

    @Test
    public void playSendsTheHostsActionWithTheMapsPath() {
        startMain();
        // A downloaded map as the Local tab hands it.
        LocalMapBean local = new LocalMapBean();
        local.setMapID("1");
        local.setMapName("Castle Siege");
        local.setDownPath(ApiConstants.MAP_DIR + "/map1");
        local.setIsPublic("1");
        local.setDownload(true);
        ArrayList<LocalMapBean> localMaps = new ArrayList<>();
        localMaps.add(local);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapDetailActivity.class)
                .putExtra("map_from", "1").putExtra("map_id", "1").putExtra("scan_info", localMaps);

        MapDetailActivity withoutHost = launch(Robolectric.buildActivity(MapDetailActivity.class, intent));
        // Without an "action_play_game" preference the play icon is INVISIBLE.
        assertEquals(View.INVISIBLE, withoutHost.findViewById(R.id.iv_right).getVisibility());

        PrefUtils.put("action_play_game", "com.example.game.PLAY_MAP");
        // The same intent is launched again after the preference is set.
        MapDetailActivity detail = launch(Robolectric.buildActivity(MapDetailActivity.class, intent));
        View play = detail.findViewById(R.id.iv_right);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.example.game.PLAY_MAP", started.getAction());
        // The play intent carries the stored action, with the map's download path as its data Uri.
        assertEquals(Uri.parse(ApiConstants.MAP_DIR + "/map1"), started.getData());
    }

    @Test
    public void networkErrorShowsErrorNetAndClosesTheLoadingDialog() {
        MainActivity main = startMain();
        MapDetailActivity detail = openDetail(main, 0);
        // Stopping the server after the detail has loaded makes only the comment request fail.
        server.stop();
        detail.findViewById(R.id.rb_comment).performClick();
        // The loading dialog shows as soon as the request starts.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> detail.getString(R.string.error_net).equals(ShadowToast.getTextOfLatestToast()));
        // A failed request still closes the dialog, so it cannot stay on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusalShowsTheServersMessage() {
        startMain();
        // A local map whose server copy is gone.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapDetailActivity.class)
                .putExtra("map_from", "1").putExtra("map_id", "99").putExtra("scan_info", new ArrayList<LocalMapBean>());
        launch(Robolectric.buildActivity(MapDetailActivity.class, intent));
        // The toast shows the server's own message, and the dialog is closed.
        waitFor(() -> "No such map".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
