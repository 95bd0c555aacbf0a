/*
 * Checks the contact screen against the settings that the main drawer screen fetches from the
 * backend rule. One test opens the screen from the menu, then taps the phone and the e-mail to
 * check the dial and mail intents they start. The other test logs out and checks that the fetched
 * settings survive while the session token is cleared.
 */
package com.dalbetec.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import utils.AppPreferences;

/**
 * The admin's e-mail and phone, from the settings the main screen fetched (logged out too), dial and mail.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void dialAndMailTheCompany() throws Exception {
        MainDrawerActivity main = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        // The main screen fetches the settings in the background, so the contact screen is only
        // opened once the admin phone has been stored. Opened earlier, it would show an empty
        // number.
        BackendRule.waitFor(() -> !AppPreferences.getInstance(main).getAdminPhone().isEmpty());
        main.findViewById(R.id.tvMenuContact).performClick();
        // The contact screen is built from the intent the menu started, so it gets whatever extras
        // the menu put there.
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("+252634111222", ((TextView) activity.findViewById(R.id.etAdminPhoneNo)).getText().toString());

        activity.findViewById(R.id.etAdminPhoneNo).performClick();
        // Each click starts one activity, and getNextStartedActivity takes it off the recorded
        // queue, so the mail check that follows reads the mail intent and not the dial one.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+252634111222", dial.getDataString());
        activity.findViewById(R.id.etAdminEmail).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@dalbetec.so", mail.getDataString());
    }

    @Test
    public void settingsStayAfterLogOut() throws Exception {
        backend.login("634000001", "123456");
        MainDrawerActivity main = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        AppPreferences preferences = AppPreferences.getInstance(main);
        BackendRule.waitFor(() -> !preferences.getAdminPhone().isEmpty());
        // While logged in, the menu's login entry logs out. That must empty the token but keep the
        // admin phone and the payment flag.
        main.findViewById(R.id.tvMenuLogin).performClick();
        assertEquals("", preferences.getSessionToken());
        assertEquals("+252634111222", preferences.getAdminPhone());
        assertTrue(preferences.isPaymentEnabled());
    }
}
