/*
 * Robolectric tests of MainActivity's Shop and Apps tabs. Each tab's fragment loads a two-row list
 * from the server, reloads it on a pull of its SmartRefreshLayout, and opens a row's URL with
 * ACTION_VIEW. installBrowser, from AppTestCase, must run before a tap can start a viewer; without
 * it the tap gives the no_web toast. The server's switches, set through setSwitches, decide
 * whether the shop tab is shown at all.
 */
package com.raltara.gamemap;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltara.gamemap.ui.MainActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The Shop and Apps tabs of MainActivity, by the server's switches. */
@RunWith(RobolectricTestRunner.class)
public class ShopAppsTest extends AppTestCase {

    @Test
    public void shopListsTheItemsRefreshesAndOpensAnItemsUrl() {
        // Without a browser installed, the row tap would only toast no_web and start nothing.
        installBrowser();
        MainActivity main = startMain();
        main.shopRadioButton.performClick();
        waitFor(() -> main.shopFragment.getView() != null);
        ListView list = main.shopFragment.getView().findViewById(R.id.list_shop);
        waitFor(() -> list.getCount() == 2);
        // getView with a null convertView builds a fresh row holding item 0's texts.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Map Pack", ((TextView) row.findViewById(R.id.tv_shop_name)).getText().toString());
        assertEquals("1.99", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());

        Object first = list.getItemAtPosition(0);
        ((SmartRefreshLayout) main.shopFragment.getView().findViewById(R.id.refresh_shop)).autoRefresh();
        // The refresh leaves the count at 2, so the changed identity of item 0 is what shows that
        // the list was reloaded.
        waitFor(() -> list.getCount() == 2 && list.getItemAtPosition(0) != first);

        // The item is chosen by the position argument, 1, not by the row view, so the second
        // item's URL is opened.
        list.performItemClick(row, 1, 1);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/shop/skins", web.getDataString());
    }

    @Test
    public void appsListTheAppsRefreshesAndOpensAnAppsUrl() {
        installBrowser();
        MainActivity main = startMain();
        main.appsRadioButton.performClick();
        waitFor(() -> main.appsFragment.getView() != null);
        ListView list = main.appsFragment.getView().findViewById(R.id.list_apps);
        waitFor(() -> list.getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Pixel Painter", ((TextView) row.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("Draw pixel art for your maps.", ((TextView) row.findViewById(R.id.tv_app_desc)).getText().toString());

        Object first = list.getItemAtPosition(0);
        ((SmartRefreshLayout) main.appsFragment.getView().findViewById(R.id.refresh_apps)).autoRefresh();
        waitFor(() -> list.getCount() == 2 && list.getItemAtPosition(0) != first);

        list.performItemClick(row, 1, 1);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/apps/pixel-painter", web.getDataString());
    }

    @Test
    public void shopSwitchOtherThanOneHidesTheTabAndAsksNothing() {
        // With the switches set to "1" and "2", the shop tab is GONE.
        server.setSwitches("1", "2");
        MainActivity main = startMain();
        assertEquals(View.GONE, main.shopRadioButton.getVisibility());
        // The pager builds the shop page beside the apps page.
        main.appsRadioButton.performClick();
        // The pager builds the neighbouring shop page, so its fragment exists even though its tab
        // is hidden.
        waitFor(() -> main.shopFragment.getView() != null && main.appsFragment.getView() != null);
        ListView apps = main.appsFragment.getView().findViewById(R.id.list_apps);
        waitFor(() -> apps.getCount() == 2
                && OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) main.shopFragment.getView().findViewById(R.id.list_shop)).getCount());
    }

    @Test
    public void tapsWithoutBrowserAndRefreshesOfflineToastAndKeepTheLists() {
        MainActivity main = startMain();
        main.shopRadioButton.performClick();
        waitFor(() -> main.shopFragment.getView() != null && main.appsFragment.getView() != null);
        ListView shop = main.shopFragment.getView().findViewById(R.id.list_shop);
        ListView apps = main.appsFragment.getView().findViewById(R.id.list_apps);
        waitFor(() -> shop.getCount() == 2 && apps.getCount() == 2);
        // A null view is enough here, because the fragment reads the position.
        shop.performItemClick(null, 0, 0);
        assertEquals(main.getString(R.string.no_web), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        apps.performItemClick(null, 0, 0);
        assertEquals(main.getString(R.string.no_web), ShadowToast.getTextOfLatestToast());
        // No browser was installed, so no activity was started for either tap.
        assertNull(shadowOf(main).getNextStartedActivity());

        server.stop();
        ShadowToast.reset();
        ((SmartRefreshLayout) main.shopFragment.getView().findViewById(R.id.refresh_shop)).autoRefresh();
        waitFor(() -> main.getString(R.string.error_net).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        ((SmartRefreshLayout) main.appsFragment.getView().findViewById(R.id.refresh_apps)).autoRefresh();
        waitFor(() -> main.getString(R.string.error_net).equals(ShadowToast.getTextOfLatestToast()));
        // Failed refreshes keep the lists they already had instead of clearing them.
        assertEquals(2, shop.getCount());
        assertEquals(2, apps.getCount());
    }
}
