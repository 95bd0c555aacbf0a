/*
 * Lists the documents the server requires from this user and lets them upload each one. On create
 * it fetches the list into the adapter's backing list. Tapping a row opens an upload dialog that
 * pre-fills the saved number, expiry date and picture, and checks the input before a multipart
 * upload. The picture comes from the camera or gallery once camera and storage permissions are
 * granted, with results routed by request codes 3 (permission), 5 (camera) and 4 (gallery).
 * picturePath, picUri and expiryDateIso are shared by the dialog, the pickers and the upload, and
 * each new dialog resets them.
 */
package com.dalbetec.transport;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.DocumentAdapter;

import base.BaseActivity;

import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResponseHandler;

import utils.AppLogger;
import utils.Constants;
import utils.ImageCompressTask;
import utils.ImageHelper;
import utils.UiUtils;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.dalbetec.transport.components.ConfirmDialog;
import com.dalbetec.transport.components.ConfirmDialog2;
import com.dalbetec.transport.components.ImageSourceDialog;
import com.dalbetec.transport.components.MyAppTitleFontTextView;
import com.dalbetec.transport.components.MyFontButton;
import com.dalbetec.transport.components.MyFontEdittextView;
import com.dalbetec.transport.models.datamodels.Document;
import com.dalbetec.transport.models.responsemodels.DocumentResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import listeners.ItemClickListener;
import listeners.RecyclerItemClickListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DocumentActivity extends BaseActivity {

    /**
     * Image being attached: the camera output target set by prepareCameraUri, or the URI returned
     * by the gallery. It is saved across recreation and cleared after a valid upload response.
     */
    private Uri picUri;
    private RecyclerView documentList;
    private DocumentAdapter documentAdapter;
    /**
     * Local file path of the image to upload. Empty means no new image was chosen in the current
     * dialog; once compression finishes it points at the compressed copy.
     */
    private String picturePath = "";
    public ImageHelper imageFileHelper;
    private ArrayList<Document> documents;
    /**
     * Expiry date in responseHandler.isoUtcFormat, sent as expired_date. An empty value means no
     * date, which submit rejects for documents that require one.
     */
    private String expiryDateIso;
    /**
     * Views of the current upload dialog are reassigned each time showUploadDialog builds a new
     * dialog, so they always refer to the most recent one.
     */
    private Dialog uploadDialog;
    private ImageView documentImageView;
    private MyFontButton submitButton;
    private MyFontEdittextView documentNumberField, expireDateField;
    private MyAppTitleFontTextView documentTitleView;
    private TextInputLayout documentNumberLayout;
    /**
     * Read from the launching intent. When true, back navigates normally; otherwise back asks to
     * log out.
     */
    private boolean clickedInsideDrawer;
    private ImageSourceDialog imageSourceDialog;
    /**
     * One slot shared by the rationale dialog and the denied dialog, so only one permission dialog
     * is on screen at a time. It is set to null when dismissed.
     */
    private ConfirmDialog2 permissionDialog;
    private ConfirmDialog logoutDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_Document));
        submitButton = (MyFontButton) findViewById(R.id.btnSubmitDocument);
        submitButton.setOnClickListener(this);
        imageFileHelper = new ImageHelper(this);
        // Must run before loadDocuments, because the response callback adds to documents and
        // notifies documentAdapter, both of which are created here.
        setupRecyclerView();
        loadDocuments();
        if (getIntent() != null) {
            // Decides in onBackPressed whether back simply returns or shows the logout
            // confirmation.
            clickedInsideDrawer = getIntent().getExtras().getBoolean("is_click_inside_drawer");
        }
    }

    private void loadDocuments() {
        UiUtils.showCustomProgressDialog(this, getResources().getString(R.string.msg_waiting_for_get_documents), false, null);
        JSONObject object = new JSONObject();
        try {
            // The document list is requested for the stored user id and session token, sent as a
            // JSON body.
            object.put("user_id", preferenceHelper.getUserId());
            object.put("token", preferenceHelper.getSessionToken());
            ApiClient.getClient().create(ApiService.class)
                    .getDocuments(ApiClient.makeJSONRequestBody(object))
                    .enqueue(new Callback<DocumentResponse>() {
                        @Override
                        public void onResponse(Call<DocumentResponse> call, Response<DocumentResponse> response) {
                            if (responseHandler.isResponseValid(response)) {
                                if (response.body().isSuccess()) {
                                    // Processing got documents response to operate further operations.
                                    documents.addAll(response.body().getDocuments());
                                    // documents is empty before this call (it is created in
                                    // setupRecyclerView), so a size of 0 means the server listed
                                    // no documents. In that case the user is marked as fully
                                    // uploaded and sent to the main screen.
                                    if (documents.size() == 0) {
                                        preferenceHelper.putAllDocumentsUploaded(1);    // 1 is for all document was uploaded.
                                        goToMainDrawerActivity();
                                    } else {
                                        documentAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    UiUtils.showErrorToast(response.body().getErrorCode(), DocumentActivity.this);
                                }
                                // The progress dialog is hidden here for both the success body and
                                // the error-code body.
                                UiUtils.hideCustomProgressDialog();
                            }
                        }

                        @Override
                        public void onFailure(Call<DocumentResponse> call, Throwable throwable) {
                            UiUtils.hideCustomProgressDialog();
                            AppLogger.handleThrowable(DocumentActivity.class.getSimpleName(), throwable);
                        }
                    });
        } catch (JSONException e) {
            AppLogger.handleException("DOCUMENT_ACTIVITY", e);
        }
    }

    /**
     * grantResults follows the order CAMERA, READ_EXTERNAL_STORAGE used by both requestPermissions
     * calls, so index 0 is the camera result and index 1 the storage result.
     */
    private void handlePermissionResult(int[] grantResults) {
        // With both granted, re-entering checkPermissionAndOpenImageSource now skips the request
        // and shows the image source dialog.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            /*
             * Permission granted by user. Continue to pick image
             * */
            checkPermissionAndOpenImageSource();
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // A false rationale result after a denial is the case where Android will no longer
            // show the system prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
                /*
                 * User has not given permission for camera. Show dialog telling reason for camera permission.
                 * */
                showCameraPermissionDialog();
            } else {
                /*
                 * After denial for camera and storage, user might has clicked on never ask again.
                 * So show permission is required dialog.
                 * */
                dismissPermissionDialog();
                showPermissionDeniedDialog(3);
            }
        } else if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
            // Storage denial reuses the same rationale dialog as the camera; its retry button
            // requests both permissions again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                /*
                 * User has not given permission for gallery. Show dialog telling reason for gallery permission.
                 * */
                showCameraPermissionDialog();
            } else {
                /*
                 * After denial for camera and storage, user might has clicked on never ask again.
                 * So show permission is required dialog.
                 * */
                dismissPermissionDialog();
                showPermissionDeniedDialog(3);
            }
        }
    }

    private void showCameraPermissionDialog() {
        // Returns early while a permission dialog is already visible, so repeated results do not
        // stack dialogs.
        if (permissionDialog != null && permissionDialog.isShowing()) return;
        permissionDialog = new ConfirmDialog2(this, getResources().getString(R.string.msg_reason_for_camera_permission),
                getString(R.string.text_i_am_sure), getString(R.string.text_re_try)) {
            @Override
            public void onClickRightButton() {
                // Requests both permissions again with request code 3, so the answer comes back
                // through onRequestPermissionsResult into handlePermissionResult.
                ActivityCompat.requestPermissions(DocumentActivity.this, new String[]{android.Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                dismissPermissionDialog();
            }

            @Override
            public void onClickLeftButton() {
                dismissPermissionDialog();
            }
        };
        permissionDialog.show();
    }

    private void showPermissionDeniedDialog(int requestCode) {
        // Shares permissionDialog with the rationale dialog, so it is not shown on top of one that
        // is already visible.
        if (permissionDialog != null && permissionDialog.isShowing()) return;
        permissionDialog = new ConfirmDialog2(this, getResources().getString(R.string.msg_permission_notification),
                getResources().getString(R.string.text_exit_caps), getResources().getString(R.string.text_settings)) {
            @Override
            public void onClickRightButton() {
                dismissPermissionDialog();
            }

            @Override
            public void onClickLeftButton() {
                dismissPermissionDialog();
                // The exit button closes this activity and every activity below it in the same
                // task.
                finishAffinity();
            }
        };
        permissionDialog.show();
    }

    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            // Clearing the reference lets the isShowing guards build a new dialog next time.
            permissionDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which Android delivers when the request is interrupted, is
        // ignored. Otherwise only request code 3 is handled.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 3:
                    handlePermissionResult(grantResults);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from the drawer, back returns to the previous screen with a slide-right
        // animation. Otherwise this is the first screen after login, so back offers to log out
        // instead.
        if (clickedInsideDrawer) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            showLogoutDialog();
        }
    }

    protected void showLogoutDialog() {
        logoutDialog = new ConfirmDialog(DocumentActivity.this, getString(R.string.text_logout),
                getString(R.string.msg_are_you_sure), getString(R.string.text_yes), getString(R.string.text_no)) {
            @Override
            public void onClickPositiveButton() {
                logoutDialog.dismiss();
                // The dialog is dismissed before logOut runs.
                logOut();
            }

            @Override
            public void onClickNegativeButton() {
                logoutDialog.dismiss();
            }
        };
        logoutDialog.show();
    }

    private void setupRecyclerView() {
        documents = new ArrayList<>();
        documentList = (RecyclerView) findViewById(R.id.rcvDocumentList);
        documentList.setLayoutManager(new LinearLayoutManager(this));
        documentAdapter = new DocumentAdapter(this, documents);
        documentList.setAdapter(documentAdapter);
        // A tap on any row opens the upload dialog for that position; long presses do nothing.
        documentList.addOnItemTouchListener(new RecyclerItemClickListener(this, documentList, new ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                showUploadDialog(position);
            }

            @Override
            public void onLongClick(View view, int position) {

            }

        }));
    }

    private boolean isDateExpired(Date expiredDate) {
        // A null date counts as not expired. Otherwise any instant before now is expired; for
        // example, yesterday at 23:59:59 is expired, while today's 23:59:59 is not until it
        // passes.
        return expiredDate != null && expiredDate.before(new Date());
    }

    @Override
    public void onToolbarBackPressed() {
        onBackPressed();
    }

    @Override
    public void onAdminDeclined() {
        handleAdminDeclined();
    }

    @Override
    public void onAdminApproved() {
        handleAdminApproved();
    }

    @Override
    public void onGpsConnectionChanged(boolean isConnected) {
        if (isConnected) {
            closeGpsDialog();
        } else {
            openGpsDialog();
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (isConnected) {
            closeInternetDialog();
        } else {
            openInternetDialog();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmitDocument:
                // Continuing is allowed only when the stored flag is 1. That flag is written from
                // the document-list response and from every successful upload response.
                if (preferenceHelper.getAllDocumentsUploaded() == 1) {
                    goToMainDrawerActivity();
                } else {
                    UiUtils.showToast(getResources().getString(R.string.msg_upload_all_document), this);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 3 re-runs the permission check and, if both permissions are now held,
            // opens the image source dialog.
            case 3:
                /**
                 *  After requesting permission next step will be getting image from device. So check
                 *  permission again and show image source dialog.
                 * */
                checkPermissionAndOpenImageSource();
                break;

            case 5:
                /*
                 * After picture capture from camera get picture path
                 * and convert file to expected size.
                 * */
                if (resultCode == RESULT_OK) {
                    handleCapturedImage();
                }
                break;

            // Unlike the camera branch, resultCode is not checked here; handlePickedImage does
            // nothing when data is null.
            case 4:

                /*
                 * After picture capture from gallery get picture path
                 * and convert file to expected size.
                 * */
                handlePickedImage(data);
                break;
        }
    }

    private void handleCapturedImage() {
        // The camera writes to the picUri chosen before launch, so the path is resolved from that
        // URI rather than from the result intent.
        picturePath = ImageHelper.getFileFromUri(DocumentActivity.this, getContentResolver(), picUri).getPath();
        // Compression and preview run asynchronously, and the compressed path replaces picturePath
        // when it is ready.
        loadPreviewImage(picUri);
    }

    private void handlePickedImage(Intent data) {
        if (data != null) {
            // The picked URI replaces any earlier camera target, so uploadDocument can fall back
            // to it.
            picUri = data.getData();
            picturePath = ImageHelper.getFileFromUri(DocumentActivity.this, getContentResolver(), picUri).getPath();
            loadPreviewImage(picUri);
        }
    }

    private void showUploadDialog(final int position) {
        // Returns early while a dialog is open, so a second tap cannot build a second dialog and
        // overwrite the shared view fields.
        if (uploadDialog != null && uploadDialog.isShowing()) return;
        final Document document = documents.get(position);
        // Per-dialog state is cleared so an image or date from a previous document cannot be
        // submitted for this one.
        expiryDateIso = "";
        picturePath = "";
        picUri = null;
        uploadDialog = new Dialog(this);
        uploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadDialog.setContentView(R.layout.dialog_document_upload);
        documentImageView = (ImageView) uploadDialog.findViewById(R.id.ivDocumentImage);
        documentNumberField = (MyFontEdittextView) uploadDialog.findViewById(R.id.etDocumentNumber);
        expireDateField = (MyFontEdittextView) uploadDialog.findViewById(R.id.etExpireDate);
        documentNumberLayout = (TextInputLayout) uploadDialog.findViewById(R.id.tilDocumentNumber);
        documentTitleView = (MyAppTitleFontTextView) uploadDialog.findViewById(R.id.tvDocumentTitle);

        /*
         * Set document type title on top of dialog
         * */
        documentTitleView.setText(document.getName());

        // Shows the picture already stored on the server, or the ellipse drawable while loading
        // and on error, at 200×200.
        Glide.with(this)
                .load(Constants.imageBaseUrl + document.getDocumentPicture())
                .error(R.drawable.ellipse)
                .override(200, 200)
                .placeholder(R.drawable.ellipse)
                .into(documentImageView);
        // Only documents with the expiry flag show the date field and get a pre-filled
        // expiryDateIso.
        if (document.isIsExpiredDate()) {
            expireDateField.setVisibility(View.VISIBLE);
            try {
                // The stored date is converted from isoDefaultFormat into the display dateFormat.
                // The next line parses that display text back, so expiryDateIso is derived from
                // exactly what the field shows.
                expireDateField.setText(ResponseHandler.getInstance().dateFormat.format(ResponseHandler.getInstance().isoDefaultFormat.parse(document.getExpiredDate())));
                Date date = responseHandler.dateFormat.parse(expireDateField.getText().toString());
                // Adds 86399000 ms (23 h 59 min 59 s) to the parsed value; for example, a value at
                // 00:00:00 becomes 23:59:59 of the same day.
                date.setTime(date.getTime() + 86399000);
                SimpleDateFormat format = responseHandler.isoUtcFormat;
                expiryDateIso = format.format(date);
            } catch (ParseException e) {
                AppLogger.handleException(TAG, e);
            }
        }
        // Documents that need a number show the number field pre-filled with the saved code.
        if (document.isIsUniqueCode()) {
            documentNumberLayout.setVisibility(View.VISIBLE);
            documentNumberField.setText(document.getUniqueCode());
        }

        /*
         * Upload document's image with expire date and other details of document.
         * */
        uploadDialog.findViewById(R.id.btnDialogDocumentSubmit).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // expireDate stays null when no date is set, and isDateExpired treats null
                        // as not expired.
                        Date expireDate = null;
                        if (!TextUtils.isEmpty(expiryDateIso)) {
                            try {
                                expireDate = responseHandler.isoUtcFormat.parse(expiryDateIso);
                            } catch (ParseException e) {
                                AppLogger.handleException(TAG, e);
                            }
                        }
                        // Checks run in order: required number, then a required or already-passed
                        // expiry date, then an image. Only the first failing check shows a toast.
                        if (TextUtils.isEmpty(documentNumberField.getText().toString().trim())
                                && document.isIsUniqueCode()) {
                            UiUtils.showToast(getResources().getString(R.string.msg_plz_enter_document_unique_code),
                                    DocumentActivity.this);
                        } else if ((TextUtils.isEmpty(expiryDateIso) && document.isIsExpiredDate())
                                || isDateExpired(expireDate)) {
                            UiUtils.showToast(getResources().getString(R.string.msg_plz_enter_document_expire_date)
                                    , DocumentActivity.this);
                        } else if (TextUtils.isEmpty(picturePath) && TextUtils.isEmpty(document.getDocumentPicture())) {
                            UiUtils.showToast(getResources().getString(R.string.msg_plz_select_document_image)
                                    , DocumentActivity.this);
                        } else {
                            uploadDialog.dismiss();
                            // The position is passed on so the response can update the matching
                            // list entry; the dialog is dismissed first so the upload's progress
                            // dialog is shown alone.
                            uploadDocument(expiryDateIso, documentNumberField.getText().toString(), document.getId(), position);
                            expiryDateIso = "";
                        }

                    }

                });
        /*
         * Close the dialog
         * */
        uploadDialog.findViewById(R.id.btnDialogDocumentCancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadDialog.dismiss();
                    }
                });
        /*
         * Set image to it's imageView.
         * */
        documentImageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkPermissionAndOpenImageSource();
                    }
                });
        expireDateField.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showExpireDatePicker();
                    }
                });
        // The dialog window is widened to full width and given a transparent background so the
        // layout's own background shows.
        android.view.WindowManager.LayoutParams params = uploadDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        uploadDialog.getWindow().setAttributes(params);
        uploadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so only the cancel or submit buttons close the dialog.
        uploadDialog.setCancelable(false);
        uploadDialog.show();
    }

    private void loadPreviewImage(final Uri uri) {
        // Compresses the file at picturePath on a background task. Callers must set picturePath
        // before calling this.
        new ImageCompressTask(this)
                .setListener(new ImageCompressTask.Callback() {
                    @Override
                    public void onImageCompressed(String compressedImagePath) {
                        // The result is applied only while the upload dialog is still visible, so
                        // a late result cannot change state after the dialog has closed.
                        if (uploadDialog != null && uploadDialog.isShowing()) {
                            // From here on, the compressed file is what uploadDocument sends.
                            picturePath = compressedImagePath;
                            // The preview loads the original URI, not the compressed file.
                            Glide.with(DocumentActivity.this)
                                    .load(uri)
                                    .error(R.drawable.ellipse)
                                    .override(200, 200)
                                    .into(documentImageView);
                        }
                    }
                }).execute(new String[]{picturePath});
    }

    private void showExpireDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        // The time of day is fixed at 23:59:00 and kept when only year, month and day are copied
        // in, so a picked date means the end of that day.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 0);
        int year, month, day;
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DATE);
        DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
            }
        };
        // The picker opens on today's date; the actual selection is handled by the positive button
        // below.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, datePickerListener, year, month, day);
        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE,
                getResources().getString(R.string.text_select),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Applies the pick only while the picker is still showing and an upload
                        // dialog has been created.
                        if (uploadDialog != null && datePickerDialog.isShowing()) {
                            calendar.set(Calendar.YEAR, datePickerDialog.getDatePicker().getYear());
                            calendar.set(Calendar.MONTH, datePickerDialog.getDatePicker().getMonth());
                            calendar.set(Calendar.DAY_OF_MONTH, datePickerDialog.getDatePicker().getDayOfMonth());
                            expireDateField.setText(responseHandler.dateFormat.format(calendar.getTime()));
                            SimpleDateFormat format = responseHandler.isoUtcFormat;
                            // The same instant is stored in isoUtcFormat for the upload. For
                            // example, picking a day stores that day at 23:59:00 local time,
                            // formatted as UTC.
                            expiryDateIso = format.format(calendar.getTime());
                        }
                    }
                });
        // The earliest selectable date is now plus 86400000 ms (24 h), so the earliest pick is
        // tomorrow and an already-passed date cannot be chosen.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() + 86400000);
        datePickerDialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The camera output URI is kept so that, if the activity is recreated while the camera is
        // open, handleCapturedImage can still read the captured file on request code 5.
        outState.putParcelable("picUri", picUri);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        picUri = savedInstanceState.getParcelable("picUri");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are registered again on each resume so that connectivity and admin-approval
        // callbacks reach this activity.
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }

    private void uploadDocument(String expiryDate, String uniqueCode, String documentId, final int position) {
        UiUtils.showCustomProgressDialog(DocumentActivity.this, getResources().getString(R.string.msg_waiting_for_upload_document),
                false, null);
        // Text fields travel as separate multipart parts. expired_date is sent only when a date is
        // set, and unique_code is always sent, even when empty.
        HashMap<String, RequestBody> parts = new HashMap<>();
        parts.put("document_id", ApiClient.makeTextBody(documentId));
        parts.put("token", ApiClient.makeTextBody(preferenceHelper.getSessionToken()));
        parts.put("user_id", ApiClient.makeTextBody(preferenceHelper.getUserId()));
        parts.put("unique_code", ApiClient.makeTextBody(uniqueCode));
        if (!TextUtils.isEmpty(expiryDate)) {
            parts.put("expired_date", ApiClient.makeTextBody(expiryDate));
        }
        Call<Document> calls = null;
        // A file is attached when either a path or a URI is known. When the path is still empty,
        // it is resolved from picUri.
        if (!TextUtils.isEmpty(picturePath) || picUri != null) {
            /*
             * If picture path not found because of camera intent before load preview image, picture path may
             * be found in another way.
             * */
            String finalPicturePath = TextUtils.isEmpty(picturePath) ?
                    ImageHelper.getFileFromUri(DocumentActivity.this, getContentResolver(), picUri).getPath() : picturePath;
            // The image is sent under the part name pictureData; the variant without an image
            // passes null and sends only the text parts.
            calls = ApiClient.getClient().create(ApiService.class)
                    .uploadDocument(ApiClient.makeMultipartBody(this, finalPicturePath, "pictureData")
                            , parts);
        } else {
            calls = ApiClient.getClient().create(ApiService.class)
                    .uploadDocument(null, parts);
        }
        calls.enqueue(new Callback<Document>() {
            @Override
            public void onFailure(Call<Document> call, Throwable throwable) {
                UiUtils.hideCustomProgressDialog();
                AppLogger.handleThrowable(DocumentActivity.class.getSimpleName(), throwable);
            }

            @Override
            public void onResponse(Call<Document> call, Response<Document>
                    response) {
                if (responseHandler.isResponseValid(response)) {
                    // Any valid response, success or error, clears the chosen image so the next
                    // dialog starts without one.
                    picturePath = "";
                    picUri = null;
                    if (response.body().isSuccess()) {
                        /*
                         * Successfully image has been uploaded. Now update views and dismiss loader dialog.
                         * */
                        Document uploadedDocument = documents.get(position);
                        // The list entry at the original position is updated from the server's
                        // values, and the list is redrawn so the row reflects the upload.
                        uploadedDocument.setDocumentPicture(response.body().getDocumentPicture());
                        uploadedDocument.setExpiredDate(response.body().getExpiredDate());
                        uploadedDocument.setUniqueCode(response.body().getUniqueCode());
                        uploadedDocument.setIsUploaded(response.body().getIsUploaded());
                        documentAdapter.notifyDataSetChanged();
                        // The server's overall flag decides whether the submit button may now
                        // continue to the main screen.
                        preferenceHelper.putAllDocumentsUploaded(response.body().getIsDocumentUploaded());
                        UiUtils.hideCustomProgressDialog();
                    } else {
                        UiUtils.hideCustomProgressDialog();
                        UiUtils.showErrorToast(response.body().getErrorCode(), DocumentActivity.this);
                    }
                }
            }
        });
    }

    /*
     * Prepares camera intent by acquiring uri to save image and starts it.
     * */
    private void prepareCameraUri() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (UiUtils.isNougatOrAbove()) {
            picUri = FileProvider.getUriForFile(this, getPackageName(), imageFileHelper.createImageFile());
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else
            picUri = Uri.fromFile(imageFileHelper.createImageFile());
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
        // The capture result arrives in onActivityResult with request code 5; the picture itself
        // is written to picUri, not returned in the intent.
        startActivityForResult(takePictureIntent, 5);
    }

    /**
     * Starts intent to pick image from gallery of device.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        // Lets the user pick any image type; the result comes back with request code 4, with the
        // image URI in the result intent's data.
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 4);
    }

    protected void checkPermissionAndOpenImageSource() {
        // Both permissions must be held before any source is offered, even though gallery picking
        // does not use the camera.
        if (ContextCompat.checkSelfPermission(DocumentActivity.this,
                android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(DocumentActivity.this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 3 routes the answer through onRequestPermissionsResult to
            // handlePermissionResult, which calls this method again once both are granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        } else {
            // The chooser dismisses itself before starting the camera or gallery activity.
            imageSourceDialog = new ImageSourceDialog(this) {
                @Override
                public void onCameraClick() {
                    imageSourceDialog.dismiss();
                    /**
                     * Before open camera, prepare uri for saving image captured from camera.
                     * */
                    prepareCameraUri();
                }

                @Override
                public void onGalleryClick() {
                    imageSourceDialog.dismiss();
                    /*
                     * Starts activity to pick image expecting result of that image to show in it's ImageView.
                     * */
                    openGallery();
                }
            };
            imageSourceDialog.show();
        }
    }
}
