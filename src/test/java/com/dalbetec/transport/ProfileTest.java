/*
 * Tests the profile screen of the first user against the backend rule's data. editProfile logs in,
 * waits until the country codes and the counts have loaded, and taps the toolbar icon to start
 * editing. A second tap of that icon saves, after a password dialog and, for a new phone, a
 * texted-code dialog. The tests check the booking, parcel and trip counts drawn from the stored
 * data, and that a new name and cropped picture are saved and shown on reopening. They also check
 * that an empty first name is refused before the password dialog, that a new phone is kept only
 * with the right code, and that the camera permission is requested when only storage was granted.
 */
package com.dalbetec.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbetec.transport.components.OtpDialog;
import com.dalbetec.transport.components.VerifyAccountDialog;
import com.dalbetec.transport.models.singleton.CurrentTrip;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The profile, its counts from the stand-in, editing and saving it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Rule
    public BackendRule backend = new BackendRule();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private JsonObject storedUser() {
        // Index 0 of the users array is the user that editProfile logs in.
        return backend.server.data.get("accounts").getAsJsonArray("users").get(0).getAsJsonObject();
    }

    /** Logs u1 in, opens the profile once the stand-in's answers are shown, and taps edit. */
    private ProfileActivity editProfile() throws Exception {
        backend.login("634000001", "123456");
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Editing waits until both the country codes and the booking count have arrived.
        BackendRule.waitFor(() -> CurrentTrip.getInstance().getCountryCodes() != null && !text(activity, R.id.tvBooking).isEmpty());
        activity.findViewById(R.id.ivToolbarIcon).performClick();
        return activity;
    }

    @Test
    public void changeNameAndPictureThenSave() throws Exception {
        JsonObject booking = new JsonObject();
        // The booking's phone is stored with the country code and no plus sign, and the test
        // expects it to count for this user.
        booking.addProperty("phone", "252634000001");
        backend.server.data.get("buses").getAsJsonArray("bookings").add(booking);
        JsonObject trip = new JsonObject();
        trip.addProperty("userId", "u1");
        // A trip of this user marked ended with 1, which the test expects the trips count to
        // include.
        trip.addProperty("isTripEnd", 1);
        backend.server.data.get("trips").getAsJsonArray("trips").add(trip);
        ProfileActivity activity = editProfile();
        assertEquals("1", text(activity, R.id.tvBooking));
        assertEquals("0", text(activity, R.id.tvParcel));
        assertEquals("1", text(activity, R.id.tvTrips));

        // a picture from the gallery, through the cropper
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // AsyncTask work runs inline, so the picture is handled before the next steps.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        activity.findViewById(R.id.ivProfileImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvImageSourceGallery).performClick();
        File picture = new File(activity.getCacheDir(), "gallery.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        ShadowActivity shadow = shadowOf(activity);
        // The gallery's answer leads the screen to start the cropper, whose intent is taken next
        // from the queue.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadow.getNextStartedActivity();
        // The cropper runs as a real activity on the picked image, and its result code and intent
        // are passed back to the profile just as it set them.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        BackendRule.waitFor(() -> true);

        ((EditText) activity.findViewById(R.id.etProfileFirstName)).setText("Ayan");
        // The second tap on the toolbar icon saves, which first asks for the password.
        activity.findViewById(R.id.ivToolbarIcon).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etDialogInput)).setText("123456");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
        // The screen finishes once the save is accepted.
        BackendRule.waitFor(activity::isFinishing);
        assertEquals("Ayan", storedUser().get("firstName").getAsString());
        // The stored picture path starts with the user's profile prefix, which shows the picture
        // went up with the save.
        assertTrue(storedUser().get("picture").getAsString().startsWith("uploads/profile_u1"));

        // A freshly built screen shows the new name.
        ProfileActivity reopened = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Ayan", text(reopened, R.id.etProfileFirstName));
    }

    @Test
    public void emptyFirstNameIsRefused() throws Exception {
        ProfileActivity activity = editProfile();
        EditText firstName = activity.findViewById(R.id.etProfileFirstName);
        firstName.setText("");
        activity.findViewById(R.id.ivToolbarIcon).performClick();
        assertEquals(activity.getString(R.string.msg_enter_name), firstName.getError().toString());
        // The password dialog must not appear, so nothing is sent.
        assertFalse(ShadowDialog.getLatestDialog() instanceof VerifyAccountDialog);
    }

    /** Saves the new phone with the code typed (right or wrong) and the password; the server checks the code. */
    private void saveNewPhone(ProfileActivity activity, boolean rightCode) {
        ((EditText) activity.findViewById(R.id.etProfileContactNumber)).setText("634000009");
        activity.findViewById(R.id.ivToolbarIcon).performClick();
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof OtpDialog && ShadowDialog.getLatestDialog().isShowing());
        // The server keeps codes keyed by the new number with its country code.
        String otp = backend.server.data.get("accounts").getAsJsonObject("otps").get("+252634000009").getAsString();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etSmsOtp)).setText(rightCode ? otp : otp.equals("000000") ? "111111" : "000000");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
        // The code dialog gives way to the password dialog whatever the code, and the code is only
        // checked on save.
        assertTrue(ShadowDialog.getLatestDialog() instanceof VerifyAccountDialog);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etDialogInput)).setText("123456");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
    }

    @Test
    public void newPhoneNeedsTheTextedCode() throws Exception {
        ProfileActivity activity = editProfile();
        saveNewPhone(activity, false);
        // The wrong code gets the server's error toast, and the stored phone stays unchanged.
        BackendRule.waitFor(() -> activity.getString(R.string.error_code_113).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("634000001", storedUser().get("phone").getAsString());

        // The same screen then tries again with the right code.
        saveNewPhone(activity, true);
        BackendRule.waitFor(activity::isFinishing);
        assertEquals("634000009", storedUser().get("phone").getAsString());
    }

    @Test
    public void cameraPermissionIsAskedWhenOnlyStorageIsGranted() throws Exception {
        ProfileActivity activity = editProfile();
        // Only storage is granted, so the first permission requested on the image tap is the
        // camera.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.ivProfileImage).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
