package com.dalbetec.transport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ResponseHandler;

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

import javax.imageio.ImageIO;

/**
 * Job 10: after log in with a document missing, upload it and go on to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest {
    @Rule
    public BackendRule backend = new BackendRule();

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** A finger's tap on the list's item. */
    private static void tap(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View item = list.getLayoutManager().findViewByPosition(position);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, item.getLeft() + 5, item.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, item.getLeft() + 5, item.getTop() + 5, 0));
    }

    @Test
    public void uploadTheMissingDocumentThenGoOn() throws Exception {
        Intent intent = new Intent().putExtra("phone", "634000002").putExtra("country", ResponseHandler.getInstance().loadCountryList().get(0));
        EnterPasswordActivity login = Robolectric.buildActivity(EnterPasswordActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.etPassword)).setText("654321");
        login.findViewById(R.id.btnLogin).performClick();
        BackendRule.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        DocumentActivity activity = Robolectric.buildActivity(DocumentActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.rcvDocumentList);
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 2);
        activity.findViewById(R.id.btnSubmitDocument).performClick();
        assertEquals(activity.getString(R.string.msg_upload_all_document), ShadowToast.getTextOfLatestToast());

        tap(list, 0);
        Dialog upload = ShadowDialog.getLatestDialog();
        upload.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        assertEquals(activity.getString(R.string.msg_plz_enter_document_unique_code), ShadowToast.getTextOfLatestToast());

        ((EditText) upload.findViewById(R.id.etDocumentNumber)).setText("SL-200991");
        upload.findViewById(R.id.etExpireDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        upload.findViewById(R.id.ivDocumentImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvImageSourceGallery).performClick();
        File picture = new File(activity.getCacheDir(), "id_card.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        BackendRule.waitFor(() -> true);
        upload.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        BackendRule.waitFor(() -> text(list, 0, R.id.tvDocumentStatus).equals(activity.getString(R.string.text_document_uploaded)));
        assertEquals("SL-200991", text(list, 0, R.id.tvDocumentNumber));
        activity.findViewById(R.id.btnSubmitDocument).performClick();
        assertEquals(MainDrawerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
