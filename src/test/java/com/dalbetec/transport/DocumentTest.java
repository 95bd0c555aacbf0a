/*
 * Drives the document screen of a user with documents missing, against the backend rule's
 * in-memory data. Helpers lay out the list and send a real touch to a row, which opens the upload
 * dialog, and feed a generated picture back as the gallery's result with the needed permissions
 * granted. The first test goes from log in, through the checks on submit and on the dialog's
 * fields, to a successful upload and on to the main screen. The others check that a card expiring
 * today can be sent again and that a picture picked in a cancelled dialog is not sent with another
 * document. The last one checks the refusal shown when storage permission is denied.
 */
package com.dalbetec.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClient;
import app.api.ResponseHandler;

import com.dalbetec.transport.components.ConfirmDialog2;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;

/**
 * After log in with a document missing, upload it and go on to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Reads a text view in the row at the given position. The row must be laid out and bound, or
     * the lookup gives null and this throws.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** A finger's tap on the list's item. */
    private static void tap(RecyclerView list, int position) {
        // The list is measured and laid out at a fixed 480 by 800 first, because rows only get
        // positions once laid out and the tap needs a row's coordinates.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View item = list.getLayoutManager().findViewByPosition(position);
        long now = SystemClock.uptimeMillis();
        // A down and then an up at the same point, 5 pixels inside the row's top-left corner and
        // 50 ms apart, pass through the list's own touch dispatch rather than a performClick on
        // the row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, item.getLeft() + 5, item.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, item.getLeft() + 5, item.getTop() + 5, 0));
    }

    /** A picture from the gallery for the document of the upload dialog, with the permissions granted. */
    private static void pickPicture(DocumentActivity activity, Dialog upload) throws Exception {
        // Both permissions are granted up front, so the image click goes straight to the choice of
        // source instead of a permission request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // With the inline executor, AsyncTask work that the screen starts runs on the calling
        // thread, so the picked picture is handled before this method returns.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        upload.findViewById(R.id.ivDocumentImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvImageSourceGallery).performClick();
        File picture = new File(activity.getCacheDir(), "id_card.jpg");
        // A 40 by 30 JPEG is written to the cache, so the result points at a real file that can be
        // decoded.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        // The gallery intent the screen started is answered as if the user had picked that file.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void uploadTheMissingDocumentThenGoOn() throws Exception {
        // The intent carries the phone and the first country of the list that the response handler
        // loads.
        Intent intent = new Intent().putExtra("phone", "634000002").putExtra("country", ResponseHandler.getInstance().loadCountryList().get(0));
        EnterPasswordActivity login = Robolectric.buildActivity(EnterPasswordActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.etPassword)).setText("654321");
        login.findViewById(R.id.btnLogin).performClick();
        // The log in answers asynchronously. peek leaves the started intent in the queue for the
        // next line to take.
        BackendRule.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        DocumentActivity activity = Robolectric.buildActivity(DocumentActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.rcvDocumentList);
        // The list loads in the background, and this user's data gives two rows.
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Submitting while documents are still missing must only show the toast.
        activity.findViewById(R.id.btnSubmitDocument).performClick();
        assertEquals(activity.getString(R.string.msg_upload_all_document), ShadowToast.getTextOfLatestToast());

        tap(list, 0);
        Dialog upload = ShadowDialog.getLatestDialog();
        // Submitting the dialog with no number must be refused with a toast.
        upload.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        assertEquals(activity.getString(R.string.msg_plz_enter_document_unique_code), ShadowToast.getTextOfLatestToast());

        ((EditText) upload.findViewById(R.id.etDocumentNumber)).setText("SL-200991");
        upload.findViewById(R.id.etExpireDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pickPicture(activity, upload);
        BackendRule.waitFor(() -> true);
        upload.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        // The row's status only reads uploaded once the upload's answer has come back.
        BackendRule.waitFor(() -> text(list, 0, R.id.tvDocumentStatus).equals(activity.getString(R.string.text_document_uploaded)));
        assertEquals("SL-200991", text(list, 0, R.id.tvDocumentNumber));
        // With every document present, submit now moves on to the main screen.
        activity.findViewById(R.id.btnSubmitDocument).performClick();
        assertEquals(MainDrawerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** u2 logged in, on the documents from the drawer, with both documents listed. */
    private DocumentActivity openDocuments() throws Exception {
        backend.login("634000002", "654321");
        // The drawer flag opens the screen as it is opened from the menu.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DocumentActivity.class).putExtra("is_click_inside_drawer", true);
        DocumentActivity activity = Robolectric.buildActivity(DocumentActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rcvDocumentList);
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 2);
        return activity;
    }

    private JsonObject storedDocument(int index) {
        // Index 1 of the users array is the second user, the one whose documents these tests read,
        // in the order the server stores them.
        return backend.server.data.get("accounts").getAsJsonArray("users").get(1).getAsJsonObject().getAsJsonArray("documents").get(index).getAsJsonObject();
    }

    @Test
    public void cardExpiringTodayIsTakenAndAnotherDocumentsPictureIsNot() throws Exception {
        JsonObject card = new JsonObject();
        card.addProperty("documentId", "d1");
        card.addProperty("uniqueCode", "SL-200991");
        // The expiry is today at noon UTC, built from the local date, as in
        // 2026-12-10T12:00:00.000Z.
        card.addProperty("expiredDate", LocalDate.now() + "T12:00:00.000Z");
        card.addProperty("documentPicture", "uploads/document_u2_d1.jpg");
        // The card is added to the server's data before the screen opens, so it is listed as
        // already present.
        backend.server.data.get("accounts").getAsJsonArray("users").get(1).getAsJsonObject().getAsJsonArray("documents").add(card);
        DocumentActivity activity = openDocuments();
        RecyclerView list = activity.findViewById(R.id.rcvDocumentList);
        // The API client's call factory is its OkHttp client, used below to wait until no request
        // is running.
        OkHttpClient http = (OkHttpClient) ApiClient.getClient().callFactory();

        // a picture picked for the card, whose dialog is then cancelled, is not the photo's
        tap(list, 0);
        Dialog upload = ShadowDialog.getLatestDialog();
        pickPicture(activity, upload);
        // Cancel drops the dialog holding the picture picked for the first row, and the second
        // row's dialog is then submitted on its own.
        upload.findViewById(R.id.btnDialogDocumentCancel).performClick();
        tap(list, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogDocumentSubmit).performClick();
        // Waits until the OkHttp dispatcher has no call running, then idles the main looper so
        // that answers posted back to the UI are handled before the stored data is read.
        BackendRule.waitFor(() -> http.dispatcher().runningCallsCount() == 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("uploads/document_u2_d2.jpg", storedDocument(0).get("documentPicture").getAsString());

        // the card, valid to the end of today, is sent again with a new number
        tap(list, 0);
        upload = ShadowDialog.getLatestDialog();
        ((EditText) upload.findViewById(R.id.etDocumentNumber)).setText("SL-300400");
        upload.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        // Polls the stored data until the second stored document carries the new number.
        BackendRule.waitFor(() -> storedDocument(1).get("uniqueCode").getAsString().equals("SL-300400"));
    }

    @Test
    public void pictureNeedsBothPermissionsAndAStorageRefusalIsShown() throws Exception {
        DocumentActivity activity = openDocuments();
        tap(activity.findViewById(R.id.rcvDocumentList), 0);
        // Only the camera is granted, so tapping the picture has to request storage as well.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowDialog.getLatestDialog().findViewById(R.id.ivDocumentImage).performClick();
        // Taking the request off the queue means that any activity started later comes from the
        // result handling.
        assertNotNull(shadowOf(activity).getNextStartedActivity()); // the permissions' request
        // The result is fed in directly under request code 3, with the camera granted and storage
        // denied.
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // A partial grant must not open the image source. A confirm dialog carries the notice
        // instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog2);
        assertEquals(activity.getString(R.string.msg_permission_notification),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogMessage)).getText().toString());
    }
}
