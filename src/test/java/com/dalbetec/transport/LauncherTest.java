/*
 * Checks two menu entries of the main drawer screen with no one logged in. The documents entry
 * starts the document screen flagged as opened from the drawer, and the profile entry shows the
 * phone dialog instead of opening the profile.
 */
package com.dalbetec.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalbetec.transport.components.VerifyAccountDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void menuOpensTheDocumentsFromTheDrawer() {
        MainDrawerActivity activity = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        activity.findViewById(R.id.tvMenuDocument).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), next.getComponent().getClassName());
        // The flag defaults to false here, so the assertion fails if the extra is missing.
        assertTrue(next.getBooleanExtra("is_click_inside_drawer", false));
    }

    @Test
    public void loggedOutProfileAsksForThePhone() {
        MainDrawerActivity activity = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        activity.findViewById(R.id.tvMenuProfile).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VerifyAccountDialog);
    }
}
