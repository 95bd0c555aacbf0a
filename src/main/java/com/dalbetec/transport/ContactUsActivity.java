/*
 * Shows the admin's email and phone number, read from preferences, and opens a mail app or the
 * dialer when either field is tapped. onCreate finds the views, registers the activity as their
 * click listener and fills them through loadAdminContact. onClick routes by view id to sendEmail
 * or dialPhone. These read the preference values again rather than the field text. Back navigation
 * adds a slide animation.
 */
package com.dalbetec.transport;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import utils.UiUtils;

import com.dalbetec.transport.components.MyFontEdittextView;
import com.dalbetec.transport.components.MyFontTextView;

import base.BaseActivity;

public class ContactUsActivity extends BaseActivity {

    private MyFontTextView thankYouView;
    private MyFontEdittextView adminPhoneInput, adminEmailInput;

    /**
     * Does nothing for a null or empty number. ACTION_DIAL only fills in the dialer and places no
     * call. Unlike sendEmail, it has no catch for a device without a dialer.
     */
    private void dialPhone(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        }
    }

    /**
     * Skips null or empty addresses. A mailto: URI with ACTION_SENDTO limits the choice to email
     * apps. If none is installed, a toast is shown instead of a crash.
     */
    private void sendEmail(String email) {
        if (!TextUtils.isEmpty(email)) {
            String uriText = "mailto:" + email;
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(uriText));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                UiUtils.showToast(getString(R.string.text_no_email_app), this);
            }
        }
    }

    /**
     * Needs the views from onCreate to be bound first, or the setText calls hit null fields.
     */
    private void loadAdminContact() {
        adminEmailInput.setText(preferenceHelper.getAdminEmail());
        adminPhoneInput.setText(preferenceHelper.getAdminPhone());
    }


    @Override
    public void onToolbarBackPressed() {
        onBackPressed();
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
    public void onAdminApproved() {
        handleAdminApproved();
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
    public void onAdminDeclined() {
        handleAdminDeclined();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the super call so the slide animation replaces the default exit animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.etAdminEmail:
                // Uses the stored address rather than the field's text, so edits typed into the
                // field do not change where the email goes.
                sendEmail(preferenceHelper.getAdminEmail());
                break;
            case R.id.etAdminPhoneNo:
                dialPhone(preferenceHelper.getAdminPhone());
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        // Lets the layout draw behind the status bar; the next line also removes window bounds
        // limits.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_contact));
        adminEmailInput = findViewById(R.id.etAdminEmail);
        thankYouView = findViewById(R.id.tvThankYouFor);
        adminPhoneInput = findViewById(R.id.etAdminPhoneNo);
        // The app name is put into the thank-you string as its format argument.
        thankYouView.setText(getString(R.string.text_thank_you_for_choosing, getString(R.string.app_name)));
        adminEmailInput.setOnClickListener(this);
        adminPhoneInput.setOnClickListener(this);
        // Runs last, after both fields are found and their listeners are set.
        loadAdminContact();


    }


}
