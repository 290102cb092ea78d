/*
 * Robolectric tests of the account screens. Each test starts MainActivity through startMain, then
 * launches every further screen from the intent the previous screen started. It types into fields,
 * taps buttons and uses waitFor to wait for the server's answer before checking toasts, views and
 * the login state PrefUtils keeps under is_login, email, username and user_headimg. Tests that
 * begin logged in seed those keys through logInAsAlice before any activity starts, since the
 * screens read them when created. Intents and results are passed on by hand through shadowOf,
 * which records started activities instead of running them.
 */
package com.raltara.gamemap;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.raltara.gamemap.ui.LoginActivity;
import com.raltara.gamemap.ui.MainActivity;
import com.raltara.gamemap.ui.MyActivity;
import com.raltara.gamemap.ui.RegisterActivity;
import com.raltara.gamemap.ui.ResetPwdActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import utils.PrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, register, reset password and the My screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestCase {

    /**
     * Follows a login started from the My screen. It checks the links to the other screens first,
     * then a valid login, whose stored session and event-driven updates are checked on the My and
     * main screens that are still open.
     */
    @Test
    public void loginStoresTheSessionAndCloses() {
        MainActivity main = startMain();
        MyActivity my = openMy(main);
        my.loginLayout.performClick();
        // LoginActivity is built from the intent MyActivity actually started, so any extras that
        // intent carries reach the screen.
        LoginActivity login = launch(Robolectric.buildActivity(LoginActivity.class, shadowOf(my).getNextStartedActivity()));

        login.forgetPwdView.performClick();
        // getNextStartedActivity takes the intent it returns off the queue, so the register check
        // below sees only the register intent.
        assertEquals(ResetPwdActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.registerView.performClick();
        IntentForResult register = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), register.intent.getComponent().getClassName());
        // Register is started for a result under request code 1999, and the register test hands
        // its result back under that request.
        assertEquals(1999, register.requestCode);

        // The email has surrounding spaces and capitals; the stored value below is expected
        // trimmed and in lower case.
        login.emailInput.setText(" Alice@Example.com ");
        login.passwordInput.setText("alice123");
        login.loginButton.performClick();
        // The answer comes back asynchronously, and the screen finishing is the sign that the
        // session was stored.
        waitFor(login::isFinishing);
        assertEquals(true, PrefUtils.get("is_login", false));
        assertEquals("alice@example.com", PrefUtils.get("email", ""));
        assertEquals("Alice", PrefUtils.get("username", ""));
        // Only the end of the head image URL is fixed by the test.
        assertTrue(((String) PrefUtils.get("user_headimg", "")).endsWith("/img/head_alice.png"));
        // The LoginEvent reaches the screens behind.
        assertEquals("Alice", my.nicknameView.getText().toString());
        // The login row now offers logout, and MainActivity's loggedIn flag has changed without a
        // restart.
        assertEquals(my.getString(R.string.logout), my.loginTextView.getText().toString());
        assertTrue(main.loggedIn);
    }

    /**
     * First the local checks, then the server's answers. A password the server refuses gets its
     * refusal text, and a stopped server gets error_net; is_login stays false both times.
     */
    @Test
    public void loginChecksEachInputThenShowsTheServersRefusal() {
        startMain();
        LoginActivity login = launch(Robolectric.buildActivity(LoginActivity.class));
        // Each row holds an email, a password and the expected toast, and each fails one check
        // later than the row before. The toast is read right after the click, so these checks
        // finish without the server.
        Object[][] cases = {
                {"", "alice123", R.string.enter_email},
                {"alice@example", "alice123", R.string.error_email},
                {"alice@example.com", " ", R.string.enter_pwd},
                {"alice@example.com", " abc12 ", R.string.error_pwd},
        };
        for (Object[] c : cases) {
            login.emailInput.setText((String) c[0]);
            login.passwordInput.setText((String) c[1]);
            login.loginButton.performClick();
            assertEquals(login.getString((Integer) c[2]), ShadowToast.getTextOfLatestToast());
        }

        // The email left by the last row is valid, so only the password changes.
        login.passwordInput.setText("bob12345");
        login.loginButton.performClick();
        waitFor(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals(false, PrefUtils.get("is_login", false));

        // Stopping the server makes the next request fail as a network error.
        server.stop();
        login.passwordInput.setText("alice123");
        login.loginButton.performClick();
        waitFor(() -> login.getString(R.string.error_net).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, PrefUtils.get("is_login", false));
    }

    /**
     * Registers a new account, feeds RegisterActivity's result back into LoginActivity, and then
     * logs in with the fields that result filled.
     */
    @Test
    public void registerHandsEmailAndPasswordBackToLogin() {
        startMain();
        LoginActivity login = launch(Robolectric.buildActivity(LoginActivity.class));
        login.registerView.performClick();
        IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // RegisterActivity gets the intent LoginActivity started for a result, so its result
        // belongs to that request.
        RegisterActivity register = launch(Robolectric.buildActivity(RegisterActivity.class, request.intent));
        register.usernameInput.setText("Carol Smith");
        register.emailInput.setText("carol@example.com");
        register.passwordInput.setText("carol123");
        register.confirmPasswordInput.setText("carol123");
        register.agreementCheck.setChecked(true);
        register.registerButton.performClick();
        waitFor(register::isFinishing);

        // The system hands the result to the screen that asked for it.
        shadowOf(login).receiveResult(request.intent, shadowOf(register).getResultCode(),
                shadowOf(register).getResultIntent());
        // LoginActivity's result handling filled both fields from the result intent.
        assertEquals("carol@example.com", login.emailInput.getText().toString());
        assertEquals("carol123", login.passwordInput.getText().toString());
        login.loginButton.performClick();
        waitFor(login::isFinishing);
        // The username comes back from the server for the new account, so the registration was
        // kept there.
        assertEquals("Carol Smith", PrefUtils.get("username", ""));
    }

    /**
     * Rows hold username, email, password, confirmation and expected toast, and each fails one
     * check later than the row before. Every field check runs before the agreement check, which in
     * turn comes before any request.
     */
    @Test
    public void registerChecksEachInputThenShowsTheServersRefusal() {
        startMain();
        RegisterActivity register = launch(Robolectric.buildActivity(RegisterActivity.class));
        Object[][] cases = {
                {"", "carol@example.com", "carol123", "carol123", R.string.enter_name},
                {" Carol ", "carol@example.com", "carol123", "carol123", R.string.error_name},
                {"Carol Smith", " ", "carol123", "carol123", R.string.enter_email},
                {"Carol Smith", "carol.example.com", "carol123", "carol123", R.string.error_email},
                {"Carol Smith", "carol@example.com", "", "", R.string.enter_pwd},
                {"Carol Smith", "carol@example.com", "abc12", "abc12", R.string.error_pwd},
                {"Carol Smith", "carol@example.com", "carol123", "carol124", R.string.error_pwd2},
        };
        for (Object[] c : cases) {
            register.usernameInput.setText((String) c[0]);
            register.emailInput.setText((String) c[1]);
            register.passwordInput.setText((String) c[2]);
            register.confirmPasswordInput.setText((String) c[3]);
            register.registerButton.performClick();
            assertEquals(register.getString((Integer) c[4]), ShadowToast.getTextOfLatestToast());
        }

        // All valid, but the privacy policy not agreed to: nothing is sent.
        register.confirmPasswordInput.setText("carol123");
        // Only the confirmation changed; the other fields still hold the last row's valid values.
        register.registerButton.performClick();
        assertEquals(register.getString(R.string.confirm_agree), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        register.agreementCheck.setChecked(true);
        // The email of an existing account, in mixed case. The server's refusal is shown and the
        // screen stays open.
        register.emailInput.setText("Bob@Example.com");
        register.passwordInput.setText("carol123");
        register.confirmPasswordInput.setText("carol123");
        register.registerButton.performClick();
        waitFor(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
    }

    /**
     * Asks the server for a code and reads it back through server.lastCode, so no inbox is needed.
     * It then sets a new password and checks, on the same LoginActivity, that the old password is
     * refused and the new one accepted.
     */
    @Test
    public void resetPasswordThenOnlyTheNewOneLogsIn() {
        startMain();
        LoginActivity login = launch(Robolectric.buildActivity(LoginActivity.class));
        login.forgetPwdView.performClick();
        ResetPwdActivity reset = launch(Robolectric.buildActivity(ResetPwdActivity.class,
                shadowOf(login).getNextStartedActivity()));
        reset.emailInput.setText("alice@example.com");
        reset.sendCodeButton.performClick();
        waitFor(() -> "The verification code has been sent".equals(ShadowToast.getTextOfLatestToast()));
        reset.codeInput.setText(server.lastCode("alice@example.com"));
        reset.newPasswordInput.setText("newpass1");
        reset.confirmPasswordInput.setText("newpass1");
        reset.resetButton.performClick();
        waitFor(reset::isFinishing);

        // LoginActivity stays open behind the reset screen and is reused for both attempts.
        login.emailInput.setText("alice@example.com");
        login.passwordInput.setText("alice123");
        login.loginButton.performClick();
        waitFor(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        login.passwordInput.setText("newpass1");
        login.loginButton.performClick();
        waitFor(login::isFinishing);
    }

    /**
     * Covers the local checks on the code request, a refusal for an unknown email, the local
     * checks on the reset fields, and a refusal for a wrong code.
     */
    @Test
    public void resetChecksEachInputThenShowsTheServersRefusal() {
        startMain();
        ResetPwdActivity reset = launch(Robolectric.buildActivity(ResetPwdActivity.class));
        Object[][] codeCases = {
                {"", R.string.enter_email},
                {"alice@", R.string.error_email},
        };
        for (Object[] c : codeCases) {
            reset.emailInput.setText((String) c[0]);
            reset.sendCodeButton.performClick();
            assertEquals(reset.getString((Integer) c[1]), ShadowToast.getTextOfLatestToast());
        }
        reset.emailInput.setText("nobody@example.com");
        reset.sendCodeButton.performClick();
        waitFor(() -> "No account with this email".equals(ShadowToast.getTextOfLatestToast()));

        // An existing account's email, so the reset rows fail on their own fields and not on the
        // email.
        reset.emailInput.setText("bob@example.com");
        Object[][] resetCases = {
                {"", "newpass1", "newpass1", R.string.enter_code},
                {"123456", "", "", R.string.enter_new_pwd},
                {"123456", "abc12", "abc12", R.string.error_pwd},
                {"123456", "newpass1", "newpass2", R.string.error_pwd2},
        };
        for (Object[] c : resetCases) {
            reset.codeInput.setText((String) c[0]);
            reset.newPasswordInput.setText((String) c[1]);
            reset.confirmPasswordInput.setText((String) c[2]);
            reset.resetButton.performClick();
            assertEquals(reset.getString((Integer) c[3]), ShadowToast.getTextOfLatestToast());
        }
        // No code was sent to bob, so any code is wrong.
        reset.confirmPasswordInput.setText("newpass1");
        // The code 123456 from the last row stays in its field, now with matching passwords.
        reset.resetButton.performClick();
        waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reset.isFinishing());
    }

    /**
     * Renames through the input dialog, replaces the head image through gallery and crop, and logs
     * out. After each step it checks the stored prefs, MyActivity's views and MainActivity's
     * fields.
     */
    @Test
    public void myScreenRenamesChangesTheHeadAndLogsOut() throws Exception {
        logInAsAlice();
        MainActivity main = startMain();
        MyActivity my = openMy(main);
        assertEquals("Alice", my.nicknameView.getText().toString());

        my.editLayout.performClick();
        // The dialog is taken from ShadowDialog, and its views are found by their layout ids.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_name)).setText("Alice Cooper");
        input.findViewById(R.id.tv_positive).performClick();
        waitFor(() -> my.nicknameView.getText().toString().equals("Alice Cooper"));
        // The new name is stored as well as shown, and the dialog closes after success.
        assertEquals("Alice Cooper", PrefUtils.get("username", ""));
        assertFalse(input.isShowing());

        my.headImageView.performClick();
        my.avatarPopup.getContentView().findViewById(R.id.mid_button).performClick();
        // The avatar popup's mid_button starts a gallery pick for a result.
        IntentForResult gallery = shadowOf(my).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A picked image goes straight into a UCrop request that uses it as input.
        shadowOf(my).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult crop = shadowOf(my).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(picked, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        // UCrop's part: the cropped image is written where the app asked and handed back.
        Uri cropped = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // A real 40 by 40 PNG is written at the crop output path, so the app has a file to send.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", new File(cropped.getPath()));
        shadowOf(my).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        // The stored URL changes once the server has answered the upload, and MainActivity then
        // holds the same URL.
        waitFor(() -> ((String) PrefUtils.get("user_headimg", "")).contains("/img/u"));
        assertEquals(PrefUtils.get("user_headimg", ""), main.headImageUrl);
        // Once the image has loaded, the head view's drawable no longer comes from the default
        // m_icon_head resource.
        waitFor(() -> my.headImageView.getDrawable() != null
                && shadowOf(my.headImageView.getDrawable()).getCreatedFromResId() != R.mipmap.m_icon_head);

        // Logout asks for confirmation first; its positive button starts the request.
        my.loginLayout.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        waitFor(() -> !(Boolean) PrefUtils.get("is_login", true));
        // The default "?" tells a stored empty string apart from a missing key; logout writes
        // empty strings.
        assertEquals("", PrefUtils.get("email", "?"));
        assertEquals("", PrefUtils.get("user_headimg", "?"));
        assertEquals(my.getString(R.string.app_name), my.nicknameView.getText().toString());
        assertEquals(my.getString(R.string.login), my.loginTextView.getText().toString());
        assertFalse(main.loggedIn);
    }

    /**
     * Logged out, the My screen shows the app name, the default head and a login row, and each of
     * its three rows leads to LoginActivity.
     */
    @Test
    public void loggedOutMyScreenShowsTheAppAndSendsToLogin() {
        MyActivity my = openMy(startMain());
        assertEquals(my.getString(R.string.app_name), my.nicknameView.getText().toString());
        assertEquals(R.mipmap.m_icon_head, shadowOf(my.headImageView.getDrawable()).getCreatedFromResId());
        assertEquals(my.getString(R.string.login), my.loginTextView.getText().toString());
        for (View row : new View[]{my.headImageView, my.editLayout, my.loginLayout}) {
            row.performClick();
            // Each getNextStartedActivity call takes one intent off the queue, so each click is
            // checked on its own.
            assertEquals(LoginActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
        }
        // The avatar popup is never built while logged out.
        assertNull(my.avatarPopup);
    }

    /**
     * Takes the head image with the camera after the permission is granted. It then checks that a
     * failed crop shows its error and that a cancelled gallery pick starts nothing, leaving
     * user_headimg empty.
     */
    @Test
    public void headImageFromTheCameraAfterThePermissionAndCancelledOrFailedPicks() {
        logInAsAlice();
        MyActivity my = openMy(startMain());
        my.headImageView.performClick();
        my.avatarPopup.getContentView().findViewById(R.id.top_button).performClick();
        // Robolectric records the permission request as an activity started for a result; 1002 is
        // the request code passed to onRequestPermissionsResult below.
        IntentForResult ask = shadowOf(my).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.intent.getAction());
        assertEquals(1002, ask.requestCode);
        // The system's answer once the user allows the camera.
        shadowOf(my.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        my.onRequestPermissionsResult(1002, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        IntentForResult camera = shadowOf(my).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes into the Uri given as EXTRA_OUTPUT, so its result carries no data and
        // the crop input must be that same Uri.
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(my).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(my).getNextStartedActivityForResult();
        assertEquals(shot, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));

        shadowOf(my).receiveResult(crop.intent, UCrop.RESULT_ERROR,
                new Intent().putExtra(UCrop.EXTRA_ERROR, new IllegalStateException("cannot crop")));
        // The toast shows the message of the throwable put under UCrop.EXTRA_ERROR.
        assertEquals("cannot crop", ShadowToast.getTextOfLatestToast());
        my.headImageView.performClick();
        my.avatarPopup.getContentView().findViewById(R.id.mid_button).performClick();
        IntentForResult gallery = shadowOf(my).getNextStartedActivityForResult();
        shadowOf(my).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        // No crop follows: the last screen started is still the gallery.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(my).peekNextStartedActivity().getAction());
        // This is still the empty value logInAsAlice stored, so neither failed path changed it.
        assertEquals("", PrefUtils.get("user_headimg", "?"));
    }

    /**
     * Cancels rename and logout, then tries both with the server stopped. It checks that the name,
     * the stored login state and the logout row stay as they were.
     */
    @Test
    public void renameAndLogoutKeepTheStateWhenCancelledOrOffline() {
        logInAsAlice();
        MyActivity my = openMy(startMain());
        my.editLayout.performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_name)).setText("Alice Cooper");
        input.findViewById(R.id.tv_cancel).performClick();
        assertFalse(input.isShowing());
        my.loginLayout.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_cancel).performClick();
        assertFalse(confirm.isShowing());

        server.stop();
        my.editLayout.performClick();
        input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_name)).setText("Alice Cooper");
        input.findViewById(R.id.tv_positive).performClick();
        waitFor(() -> my.getString(R.string.error_net).equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toasts keeps the next wait from passing on the rename failure's toast,
        // which has the same text.
        ShadowToast.reset();
        my.loginLayout.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        waitFor(() -> my.getString(R.string.error_net).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Alice", my.nicknameView.getText().toString());
        assertEquals("Alice", PrefUtils.get("username", ""));
        assertEquals(true, PrefUtils.get("is_login", false));
        assertEquals(my.getString(R.string.logout), my.loginTextView.getText().toString());
    }

    /** The stored login state, as LoginActivity stores it for alice (her head image left out). */
    private static void logInAsAlice() {
        // These keys must match the ones the screens read; an empty user_headimg gives the default
        // head image.
        PrefUtils.put("is_login", true);
        PrefUtils.put("email", "alice@example.com");
        PrefUtils.put("username", "Alice");
        PrefUtils.put("user_headimg", "");
    }
}
