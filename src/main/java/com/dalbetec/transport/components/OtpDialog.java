/*
 * Shows a title-less dialog with up to two code inputs, a verify button and a cancel button, and
 * passes each tap to a subclass callback. The constructor flags decide which inputs are visible,
 * but both inputs are kept in fields, so onVerifyClick always receives both, hidden ones included.
 */
package com.dalbetec.transport.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.dalbetec.transport.R;

/**
 * Asks for the one-time codes sent to the user: the e-mail code and the SMS code, each shown
 * when asked for.
 */
public abstract class OtpDialog extends Dialog implements View.OnClickListener {
    private final EditText emailOtpEdit, smsOtpEdit;

    public OtpDialog(Context context, boolean askEmailOtp, boolean askSmsOtp) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_otp);
        emailOtpEdit = findViewById(R.id.etEmailOtp);
        // GONE rather than INVISIBLE, so an input that is not asked for takes no room in the
        // layout.
        emailOtpEdit.setVisibility(askEmailOtp ? View.VISIBLE : View.GONE);
        smsOtpEdit = findViewById(R.id.etSmsOtp);
        smsOtpEdit.setVisibility(askSmsOtp ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnDialogPositive).setOnClickListener(this);
        findViewById(R.id.btnDialogNegative).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the positive and negative buttons are registered, so anything other than the
        // positive button is treated as cancel.
        if (view.getId() == R.id.btnDialogPositive) {
            onVerifyClick(emailOtpEdit, smsOtpEdit);
        } else {
            onCancelClick();
        }
    }

    public abstract void onCancelClick();

    public abstract void onVerifyClick(EditText emailOtpEdit, EditText smsOtpEdit);
}
