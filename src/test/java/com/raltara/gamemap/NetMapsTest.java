/*
 * Robolectric tests of MainActivity's net page: the category list, 60-map pages loaded by
 * scrolling or by pulling up on a SmartRefreshLayout, pull-down reload, search, the sort popup and
 * network errors. openNetPage fills the shared activity and grid fields, and every test calls it
 * before using them. The last test starts MainActivity directly, because the category request
 * fails before any grid exists. Server behaviour is shaped through server.stop, holdNext and
 * answerNext, and a fresh ApiServer can be started on the port of ApiConstants.BASE_URL.
 */
package com.raltara.gamemap;

import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raltara.gamemap.bean.MapListBean;
import com.raltara.gamemap.ui.MainActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.concurrent.CountDownLatch;

import api.ApiConstants;
import gamemapserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The net page of MainActivity (categories, paging, search, sort). */
@RunWith(RobolectricTestRunner.class)
public class NetMapsTest extends AppTestCase {
    /**
     * Set by openNetPage or startMain; null until one of them runs.
     */
    private MainActivity activity;
    /**
     * The net fragment's grid, taken after its first page has loaded.
     */
    private GridView grid;

    /** Starts the main screen and waits for the first page of the net grid. */
    private void openNetPage() {
        activity = startMain();
        // The grid only counts once the first page has arrived, so later counts start from 60.
        waitFor(() -> activity.netFragment.getView() != null && ((GridView) netView(R.id.grid_view)).getCount() > 0);
        grid = netView(R.id.grid_view);
    }

    /**
     * Looks views up in the net fragment's view, not the activity's, because both hold their own
     * views.
     */
    private <T extends View> T netView(int id) {
        return activity.netFragment.getView().findViewById(id);
    }

    /** Pulls the grid up once the refresh layout is at rest; false when load-more is off. */
    private static boolean pullUp(SmartRefreshLayout refresh) {
        // autoLoadMore also refuses while a refresh or load is still running, so the test first
        // waits for RefreshState.None; after that, false means load-more is switched off.
        waitFor(() -> refresh.getState() == RefreshState.None);
        return refresh.autoLoadMore();
    }

    /**
     * Grid items are MapListBean.GamelistsBean objects.
     */
    private String name(int position) {
        return ((MapListBean.GamelistsBean) grid.getAdapter().getItem(position)).getName();
    }

    @Test
    public void categoriesListFirstChosenAndPickingOneLoadsIt() {
        openNetPage();
        ListView types = netView(R.id.list_type);
        // White text marks the chosen category.
        int chosen = activity.getColor(R.color.white);
        assertEquals(5, types.getCount());
        assertEquals("All", ((TextView) types.getChildAt(0)).getText().toString());
        assertEquals(chosen, ((TextView) types.getChildAt(0)).getCurrentTextColor());
        // 60 is one full page, not the whole list.
        assertEquals(60, grid.getCount());
        assertEquals("Castle Siege", name(0));

        // The category at position 3 holds two maps. Choosing it replaces the grid rather than
        // adding to it.
        types.performItemClick(types.getChildAt(3), 3, 3);
        waitFor(() -> grid.getCount() == 2);
        assertEquals("Castle Siege", name(0));
        assertEquals("Arena Duel", name(1));
        assertEquals(chosen, ((TextView) types.getChildAt(3)).getCurrentTextColor());
        // The earlier choice loses the white color, so only one row is marked at a time.
        assertTrue(chosen != ((TextView) types.getChildAt(0)).getCurrentTextColor());
    }

    @Test
    public void pagesOfSixtyLoadOnScrollAndPullUpAndEndOnAShortPage() {
        openNetPage();
        SmartRefreshLayout refresh = netView(R.id.refresh_net);
        // Scrolling into the last 20 of the first page loads page 2: the 11 left of 71.
        grid.setSelection(45);
        waitFor(() -> grid.getCount() == 71);
        // Position 60 is the first map of page 2.
        assertEquals("Parkour Run 55", name(60));
        // The short page ended load-more.
        assertFalse(pullUp(refresh));

        // Back at the top, pull-down reloads page 1 and allows load-more again.
        grid.setSelection(0);
        // autoRefresh returns true only if the pull-down actually started.
        assertTrue(refresh.autoRefresh());
        waitFor(() -> grid.getCount() == 60);
        // The reload turned load-more back on after the short page had turned it off, so pulling
        // up loads page 2 again.
        assertTrue(pullUp(refresh));
        waitFor(() -> grid.getCount() == 71);
        assertEquals("Parkour Run 55", name(60));
    }

    @Test
    public void searchBoxTogglesAndTheWordFiltersTheGrid() {
        openNetPage();
        View searchBox = activity.findViewById(R.id.ll_search);
        activity.searchImageView.performClick();
        assertEquals(View.VISIBLE, searchBox.getVisibility());
        assertEquals(View.INVISIBLE, activity.titleTextView.getVisibility());

        // Worked number: "run 6" after trimming matches Parkour Run 6 and Parkour Run 60 to 65,
        // seven maps, so both spaces and letter case are ignored.
        activity.searchEditText.setText("  run 6 ");
        activity.searchTextView.performClick();
        waitFor(() -> grid.getCount() == 7);
        assertEquals("Parkour Run 6", name(0));
        assertEquals("Parkour Run 65", name(6));

        // A second tap on the search icon hides the box and brings the title back.
        activity.searchImageView.performClick();
        assertEquals(View.INVISIBLE, searchBox.getVisibility());
        assertEquals(View.VISIBLE, activity.titleTextView.getVisibility());

        // Back on the net tab the word is dropped.
        activity.localRadioButton.performClick();
        // Switching to the local tab and back drops the search word: the grid returns to the first
        // 60.
        activity.netRadioButton.performClick();
        waitFor(() -> grid.getCount() == 60);
    }

    @Test
    public void sortPopupUnderTheIconPicksTheOrder() {
        openNetPage();
        // Each sort choice is paired with the map expected first under it; the same index is used
        // in both arrays.
        int[] choices = {R.id.tv_lastest, R.id.tv_grade, R.id.tv_downloads, R.id.tv_recommend};
        String[] firsts = {"Arena Duel", "Parkour Run 4", "Frozen Lake", "Castle Siege"};
        for (int i = 0; i < choices.length; i++) {
            // A choice closes the popup, so the popup is opened anew on each pass.
            activity.sortImageView.performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            int[] icon = new int[2];
            activity.sortImageView.getLocationOnScreen(icon);
            WindowManager.LayoutParams at = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
            // The popup's y equals the icon's screen top plus its height, so it sits right under
            // the icon.
            assertEquals(icon[1] + activity.sortImageView.getHeight(), at.y);

            popup.getContentView().findViewById(choices[i]).performClick();
            assertFalse(popup.isShowing());
            String first = firsts[i];
            // The first name is copied to a local variable so the lambda captures a fixed value
            // rather than the loop's changing index.
            waitFor(() -> name(0).equals(first));
        }
    }

    @Test
    public void networkErrorShowsErrorNetClosesTheDialogAndKeepsThePage() throws Exception {
        openNetPage();
        SmartRefreshLayout refresh = netView(R.id.refresh_net);
        String errorNet = activity.getString(R.string.error_net);
        server.stop();
        // With the server down, pull-up still starts, and it ends with the error_net toast.
        assertTrue(pullUp(refresh));
        waitFor(() -> errorNet.equals(ShadowToast.getTextOfLatestToast()));
        // The failed page is asked for again.
        server = new ApiServer(URI.create(ApiConstants.BASE_URL).getPort());
        server.start();
        // The failed page 2 is asked for again, rather than skipped, so the count reaches 71 with
        // the same first name at 60.
        assertTrue(pullUp(refresh));
        waitFor(() -> grid.getCount() == 71);
        assertEquals("Parkour Run 55", name(60));

        server.stop();
        // The reset stops the earlier error_net toast from satisfying the next wait.
        ShadowToast.reset();
        ListView types = netView(R.id.list_type);
        types.performItemClick(types.getChildAt(3), 3, 3);
        waitFor(() -> errorNet.equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog opened by the category change is closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPreloadAnsweredAfterANewQueryIsNotAddedToIt() {
        openNetPage();
        // The preload of page 2 reaches the server and is held there while a sort reloads page 1.
        CountDownLatch gate = server.holdNext("api/getgameinfo");
        grid.setSelection(45);
        waitFor(() -> gate.getCount() == 1);
        // Returning to the top before sorting keeps the grid from preloading again while the sort
        // reloads page 1.
        grid.setSelection(0);
        activity.sortImageView.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_lastest).performClick();
        waitFor(() -> name(0).equals("Arena Duel"));
        gate.countDown();
        long released = System.currentTimeMillis();
        // One second gives the released reply time to arrive. The grid staying at 60 shows that
        // the stale page 2 was dropped rather than appended.
        waitFor(() -> System.currentTimeMillis() - released > 1000);
        assertEquals(60, grid.getCount());

        // The dropped page lets the next preload, of the new query, go out.
        grid.setSelection(45);
        // The dropped reply does not leave a request marked as in flight, so scrolling down loads
        // page 2 of the new order.
        waitFor(() -> grid.getCount() == 71);
    }

    @Test
    public void anUnreadableOrUnknownTypeListClosesTheDialogAndSaysSo() {
        // answerNext replaces only the next reply to that path; text that is not JSON gives the
        // error_net toast.
        server.answerNext("api/getgamecategorylists", "not json");
        activity = startMain();
        waitFor(() -> activity.getString(R.string.error_net).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A reply with an error_code shows its error_msg as the toast, and the dialog is closed in
        // this case as well.
        server.answerNext("api/getgamecategorylists", "{\"error_code\":\"500\",\"error_msg\":\"Try again later\"}");
        activity = startMain();
        waitFor(() -> "Try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
