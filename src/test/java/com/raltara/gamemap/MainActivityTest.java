/*
 * Starts MainActivity against the server and checks what its start-up leaves behind: every API
 * path key saved in PrefUtils, the apps and shop tabs shown or hidden by the server's switches,
 * the four-page pager, the tabs and drawer, and the loading dialog closed with the server's
 * message when the API list is refused. Each test waits for the pager's adapter as the sign that
 * start-up has finished before asserting.
 */
package com.raltara.gamemap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;

import com.raltara.gamemap.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import api.ApiConstants;
import utils.PrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start of MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestCase {

    @Test
    public void startStoresPathsShowsTabsAndBuildsPages() {
        MainActivity activity = launch(Robolectric.buildActivity(MainActivity.class));
        waitFor(() -> activity.viewPager.getAdapter() != null);

        // Each key must hold a non-empty value after start; the key itself is the assertion
        // message, so a failure names the one missing.
        String[] keys = {ApiConstants.REGISTER_KEY, ApiConstants.LOGIN_KEY, ApiConstants.EMAIL_VERIFY_KEY,
                ApiConstants.FORGET_PASSWORD_KEY, ApiConstants.LOGOUT_KEY, ApiConstants.GAME_CATEGORY_KEY,
                ApiConstants.GAME_INFO_KEY, ApiConstants.GAME_DETAILS_KEY, ApiConstants.MERCHANDISE_LIST_KEY,
                ApiConstants.APP_LIST_KEY, ApiConstants.ABOUT_KEY, ApiConstants.NOTICE_LIST_KEY,
                ApiConstants.FEEDBACK_KEY, ApiConstants.GIVE_SCORE_KEY, ApiConstants.COMMENT_KEY,
                ApiConstants.COMMENT_LIST_KEY, ApiConstants.UPLOAD_GAME_KEY, ApiConstants.UPDATE_GAME_KEY,
                ApiConstants.UPLOAD_HEAD_KEY, ApiConstants.COUNT_DOWNLOADS_KEY, ApiConstants.UPDATE_USER_INFO_KEY};
        for (String key : keys) {
            assertTrue(key, ((String) PrefUtils.get(key, "")).length() > 0);
        }
        // With the default switches both tabs show.
        assertEquals(View.VISIBLE, activity.appsRadioButton.getVisibility());
        assertEquals(View.VISIBLE, activity.shopRadioButton.getVisibility());
        assertEquals(4, activity.viewPager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.app_name), activity.drawerTitleTextView.getText().toString());
        // The label is checked up to its end, two spaces included; the figure after it is left
        // open.
        assertTrue(activity.freeSpaceTextView.getText().toString().startsWith("Free  Space : "));

        // Local is page 1; it shows the refresh button and hides search.
        activity.localRadioButton.performClick();
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.refreshImageView.getVisibility());
        assertEquals(View.GONE, activity.searchImageView.getVisibility());
        activity.menuImageView.performClick();
        // The drawer slides in as it is drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            activity.getWindow().getDecorView().draw(canvas);
            return activity.drawerLayout.isDrawerOpen(Gravity.LEFT);
        });
        // Shop is page 3, and the title follows the chosen tab.
        activity.shopRadioButton.performClick();
        assertEquals(3, activity.viewPager.getCurrentItem());
        assertEquals(activity.getString(R.string.shop), activity.titleTextView.getText().toString());
    }

    @Test
    public void switchesOtherThanOneHideAppsAndShop() {
        // Neither value is 1, so both tabs are hidden.
        server.setSwitches("0", "2");
        MainActivity activity = launch(Robolectric.buildActivity(MainActivity.class));
        waitFor(() -> activity.viewPager.getAdapter() != null);
        assertEquals(View.GONE, activity.appsRadioButton.getVisibility());
        assertEquals(View.GONE, activity.shopRadioButton.getVisibility());
    }

    @Test
    public void refusedApiListShowsTheMessageAndClosesTheDialog() {
        // Only the next answer to API_LIST_URL is replaced: error code 201 with a message, which
        // must show as the toast while loadingDialog closes.
        server.answerNext(ApiConstants.API_LIST_URL, "{\"error_code\":\"201\",\"error_msg\":\"Closed for maintenance\"}");
        MainActivity activity = launch(Robolectric.buildActivity(MainActivity.class));
        waitFor(() -> "Closed for maintenance".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.loadingDialog.isShowing());
    }
}
