/*
 * A two-button dialog that cannot be cancelled; the subclass decides what each button does. Back
 * and outside taps do not close it, and neither button dismisses it, so the subclass must call
 * dismiss itself.
 */
package com.dalbetec.transport.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalbetec.transport.R;

/**
 * Asks the user to act (update, allow permissions): a title, a message, a positive button and a cancel button.
 */
public abstract class AppUpdateDialog extends Dialog implements View.OnClickListener {

    public AppUpdateDialog(Context context, String title, String message, String positiveText) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_app_update);
        // Not cancelable: back presses and taps outside are ignored, so the user must pick a
        // button.
        setCancelable(false);
        ((TextView) findViewById(R.id.tvUpdateTitle)).setText(title);
        ((TextView) findViewById(R.id.tvUpdateMessage)).setText(message);
        TextView positiveButton = findViewById(R.id.btnUpdatePositive);
        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(this);
        findViewById(R.id.btnUpdateNegative).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any click other than the positive button counts as negative; neither path dismisses the
        // dialog.
        if (view.getId() == R.id.btnUpdatePositive) {
            onPositiveButtonClick();
        } else {
            onNegativeButtonClick();
        }
    }

    public abstract void onPositiveButtonClick();

    public abstract void onNegativeButtonClick();
}
