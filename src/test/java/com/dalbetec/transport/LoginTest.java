/*
 * Tests log in and password reset through the screens, against the backend rule's accounts.
 * passwordScreen walks the logged-out drawer's menu and phone dialog to the password screen. logIn
 * types a password, taps log in and waits for either a started screen or a toast, giving back the
 * started intent or null. The tests cover a good log in, an empty password stopped before any
 * request, a wrong password's error toast, and a reset confirmed with the texted code, after which
 * only the new password works.
 */
package com.dalbetec.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dalbetec.transport.models.datamodels.Country;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import utils.AppPreferences;

/**
 * Log in from the main screen's menu, and reset a forgotten password.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public BackendRule backend = new BackendRule();

    private static AppPreferences session(android.app.Activity activity) {
        return AppPreferences.getInstance(activity);
    }

    /** The password screen for the phone, as the menu's phone dialog opens it. */
    private static EnterPasswordActivity passwordScreen(String phone) {
        MainDrawerActivity main = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        // The drawer starts the permission request first. Taking it off the queue leaves the
        // dialog's intent as the next one read below.
        shadowOf(main).getNextStartedActivity(); // the location permission's request
        main.findViewById(R.id.tvMenuLogin).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etDialogInput)).setText(phone);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(EnterPasswordActivity.class, intent).setup().get();
    }

    private static Intent logIn(EnterPasswordActivity activity, String password) {
        // Clearing toasts first keeps a toast left by an earlier log in from ending this wait at
        // once.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        // Success starts a screen and failure shows a toast, so waiting on either covers both
        // outcomes.
        BackendRule.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        // This is null when only a toast came, which is how the wrong-password cases are told
        // apart.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void logInFromTheMenu() {
        EnterPasswordActivity activity = passwordScreen("634000001");
        assertEquals("634000001", activity.getIntent().getStringExtra("phone"));
        // The country passed along is the one with the +252 code.
        assertEquals("+252", ((Country) activity.getIntent().getParcelableExtra("country")).getCountryPhoneCode());
        Intent next = logIn(activity, "123456");
        assertEquals(MainDrawerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u1", session(activity).getUserId());
        MainDrawerActivity main = Robolectric.buildActivity(MainDrawerActivity.class, next).setup().get();
        // With a session, the same menu entry reads as log out.
        assertEquals(main.getString(R.string.text_logout), ((android.widget.TextView) main.findViewById(R.id.tvMenuLogin)).getText().toString());
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyRequest() {
        EnterPasswordActivity activity = passwordScreen("634000001");
        activity.findViewById(R.id.btnLogin).performClick();
        // The error is set on the field itself, and no screen is started.
        assertEquals(activity.getString(R.string.msg_enter_password), ((EditText) activity.findViewById(R.id.etPassword)).getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // the stand-in gave no session: no log in reached it
        assertNull(backend.server.data.get("accounts").getAsJsonArray("users").get(0).getAsJsonObject().get("token"));
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        EnterPasswordActivity activity = passwordScreen("634000001");
        assertNull(logIn(activity, "000000"));
        assertEquals(activity.getString(R.string.error_code_111), ShadowToast.getTextOfLatestToast());
        // A failed log in leaves the stored token empty.
        assertEquals("", session(activity).getSessionToken());
    }

    @Test
    public void resetForgottenPasswordThenLogInWithTheNewOne() {
        EnterPasswordActivity activity = passwordScreen("634000001");
        activity.findViewById(R.id.tvForgotPassword).performClick();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) forgot.findViewById(R.id.etNewPassword)).setText("sahal2024");
        forgot.findViewById(R.id.btnResetPassword).performClick();
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.dalbetec.transport.components.OtpDialog);
        // the code the text message carries
        String otp = backend.server.data.get("accounts").getAsJsonObject("otps").get("+252634000001").getAsString();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etSmsOtp)).setText(otp);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
        // The reset screen finishes once the server accepts the code and the new password.
        BackendRule.waitFor(forgot::isFinishing);

        // Each log in opens a fresh password screen. The old password now gets the wrong-password
        // error.
        assertNull(logIn(passwordScreen("634000001"), "123456"));
        assertEquals(activity.getString(R.string.error_code_111), ShadowToast.getTextOfLatestToast());
        assertEquals(MainDrawerActivity.class.getName(), logIn(passwordScreen("634000001"), "sahal2024").getComponent().getClassName());
    }
}
