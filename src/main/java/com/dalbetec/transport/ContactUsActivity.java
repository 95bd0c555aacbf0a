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

    private void dialPhone(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        }
    }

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

    private void loadAdminContact() {
        adminEmailInput.setText(Session.getAdminEmail());
        adminPhoneInput.setText(Session.getAdminPhone());
    }


    @Override
    public void navigateBack() {
        onBackPressed();
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    @Override
    public void onRetryRequested() {
        performRetry();
    }

    @Override
    public void onConnectionChanged(boolean hasInternet) {
        if (hasInternet) {
            showOfflineView();
        } else {
            hideOfflineView();
        }
    }

    @Override
    public void onDataLoaded() {
        showContent();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.etAdminEmail:
                sendEmail(Session.getAdminEmail());
                break;
            case R.id.etAdminPhoneNo:
                dialPhone(Session.getAdminPhone());
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_contact));
        adminEmailInput = findViewById(R.id.etAdminEmail);
        thankYouView = findViewById(R.id.tvThankYouFor);
        adminPhoneInput = findViewById(R.id.etAdminPhoneNo);
        thankYouView.setText(getString(R.string.text_thank_you_for_choosing, getString(R.string.app_name)));
        adminEmailInput.setOnClickListener(this);
        adminPhoneInput.setOnClickListener(this);
        loadAdminContact();


    }


}
