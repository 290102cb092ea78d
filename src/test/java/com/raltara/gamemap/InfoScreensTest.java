/*
 * Exercises the feedback, notices and about screens opened from MyActivity: what a feedback sends
 * to the server, what the server's data puts on screen, and how each screen behaves when the
 * server is stopped or the device has no SIM or browser. Screens reached from My are launched with
 * the intent MyActivity started, so whatever extras it adds are part of the test; the other tests
 * launch them bare after startMain. Each test waits on a visible effect (a cleared field, a list
 * count, a filled view, a toast) because the replies arrive after the click returns.
 */
package com.raltara.gamemap;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.raltara.gamemap.ui.AboutActivity;
import com.raltara.gamemap.ui.FeedbackActivity;
import com.raltara.gamemap.ui.MyActivity;
import com.raltara.gamemap.ui.NoticeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import utils.PrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback, notices and about, opened from the My screen. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest extends AppTestCase {

    @Test
    public void feedbackReachesTheServerAndTheFieldsClear() {
        // The logged-in email is sent as the email field, apart from the contact address typed
        // into the form.
        PrefUtils.put("is_login", true);
        PrefUtils.put("email", "bob@example.com");
        MyActivity my = openMy(startMain());
        my.feedbackLayout.performClick();
        // Built from the intent MyActivity recorded, so any extras My passes reach
        // FeedbackActivity.
        FeedbackActivity feedback = launch(Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(my).getNextStartedActivity()));
        feedback.titleInput.setText("Crash");
        feedback.emailInput.setText("bob.home@example.com");
        feedback.descInput.setText("The app closes when I open a map.");
        feedback.sendButton.performClick();
        // A cleared title marks that the server answered; the stored feedback is checked only
        // after it.
        waitFor(() -> feedback.titleInput.length() == 0);

        // Exactly one entry: the login email as email, the typed address as contact, then title
        // and text as content.
        assertEquals(1, server.feedbacks().size());
        Map<String, String> sent = server.feedbacks().get(0);
        assertEquals("bob@example.com", sent.get("email"));
        assertEquals("bob.home@example.com", sent.get("contact"));
        assertEquals("Crash", sent.get("title"));
        assertEquals("The app closes when I open a map.", sent.get("content"));
        assertEquals(0, feedback.emailInput.length());
        assertEquals(0, feedback.descInput.length());
        assertEquals("Thanks for your feedback", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackChecksEachInputAndKeepsThemOffline() {
        startMain();
        FeedbackActivity feedback = launch(Robolectric.buildActivity(FeedbackActivity.class));
        // Each row gives title, email, description and the expected toast, with exactly one field
        // bad; a title or description of a single space counts as missing, and an email without a
        // domain is a format error, not a missing one.
        Object[][] cases = {
                {" ", "bob@example.com", "It crashes.", R.string.ques_title},
                {"Crash", "", "It crashes.", R.string.enter_email},
                {"Crash", "bob", "It crashes.", R.string.error_email},
                {"Crash", "bob@example.com", " ", R.string.enter_ques_desc},
        };
        for (Object[] c : cases) {
            feedback.titleInput.setText((String) c[0]);
            feedback.emailInput.setText((String) c[1]);
            feedback.descInput.setText((String) c[2]);
            feedback.sendButton.performClick();
            assertEquals(feedback.getString((Integer) c[3]), ShadowToast.getTextOfLatestToast());
        }

        // The last row left a valid title and email, so once the description is fixed the send
        // passes every check and fails only on the network.
        server.stop();
        feedback.descInput.setText("It crashes.");
        feedback.sendButton.performClick();
        waitFor(() -> feedback.getString(R.string.error_net).equals(ShadowToast.getTextOfLatestToast()));
        // Nothing reaches the server, and the inputs are kept, unlike after a successful send,
        // which clears them.
        assertEquals(0, server.feedbacks().size());
        assertEquals("Crash", feedback.titleInput.getText().toString());
        assertEquals("It crashes.", feedback.descInput.getText().toString());
    }

    @Test
    public void noticesListTheServersNotices() {
        MyActivity my = openMy(startMain());
        my.noticeLayout.performClick();
        NoticeActivity notices = launch(Robolectric.buildActivity(NoticeActivity.class,
                shadowOf(my).getNextStartedActivity()));
        // Two rows mean both of the server's notices arrived; row 0 is built through the adapter's
        // getView with no view to recycle.
        waitFor(() -> notices.noticeListView.getCount() == 2);
        View row = notices.noticeListView.getAdapter().getView(0, null, notices.noticeListView);
        assertEquals("Welcome", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Share your maps and try the maps of others.",
                ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void aboutShowsTheServersContactsAndOpensThem() {
        // An installed browser lets the privacy link start its VIEW intent; without one the screen
        // toasts no_web, as the next test shows.
        installBrowser();
        MyActivity my = openMy(startMain());
        my.aboutLayout.performClick();
        AboutActivity about = launch(Robolectric.buildActivity(AboutActivity.class,
                shadowOf(my).getNextStartedActivity()));
        // The version appearing is the sign that the about reply has been shown; phone and email
        // are checked after it.
        waitFor(() -> about.versionView.length() > 0);
        assertEquals("1.0.0", about.versionView.getText().toString());
        assertEquals("+1 555 0100", about.phoneView.getText().toString());
        assertEquals("support@example.com", about.emailView.getText().toString());

        // With a ready SIM the phone row starts ACTION_DIAL, the number kept with its spaces in
        // the tel: URI.
        shadowOf((TelephonyManager) about.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        about.phoneLayout.performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1 555 0100", dial.getDataString());
        // Email goes through a chooser whose EXTRA_INTENT is a SENDTO intent with a mailto: URI.
        about.emailLayout.performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
        about.privacyView.performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/privacy", web.getDataString());
    }

    @Test
    public void aboutWithoutSimOrBrowserToastsAndStartsNothing() {
        startMain();
        AboutActivity about = launch(Robolectric.buildActivity(AboutActivity.class));
        // An absent SIM gives no_call; with no browser installed the privacy link gives no_web;
        // neither starts an activity.
        shadowOf((TelephonyManager) about.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        waitFor(() -> about.versionView.length() > 0);
        about.phoneLayout.performClick();
        assertEquals(about.getString(R.string.no_call), ShadowToast.getTextOfLatestToast());
        about.privacyView.performClick();
        assertEquals(about.getString(R.string.no_web), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(about).getNextStartedActivity());
    }

    @Test
    public void noticesAndAboutOfflineToastAndShowNothing() {
        startMain();
        // Stopped before either screen starts, so their first requests fail.
        server.stop();
        NoticeActivity notices = launch(Robolectric.buildActivity(NoticeActivity.class));
        waitFor(() -> notices.getString(R.string.error_net).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, notices.noticeListView.getCount());
        // Resetting makes the next wait see the about screen's own error toast, not the one the
        // notices screen left.
        ShadowToast.reset();
        AboutActivity about = launch(Robolectric.buildActivity(AboutActivity.class));
        waitFor(() -> about.getString(R.string.error_net).equals(ShadowToast.getTextOfLatestToast()));
        // With nothing loaded, none of the three links starts an activity and the version stays
        // empty.
        about.phoneLayout.performClick();
        about.emailLayout.performClick();
        about.privacyView.performClick();
        assertNull(shadowOf(about).getNextStartedActivity());
        assertTrue(about.versionView.getText().toString().isEmpty());
    }
}
