/*
 * Shows a title-less dialog with one message and an OK button. The message can be replaced through
 * setStatusMessage while the same dialog stays open, and the OK tap goes to the subclass's
 * onClickOkButton.
 */
package com.dalbetec.transport.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalbetec.transport.R;

/**
 * Tells the user what happened to the trip (the driver started, arrived, the trip started).
 */
public abstract class TripStatusDialog extends Dialog {
    /**
     * Kept as a field so that setStatusMessage can change the text after construction.
     */
    private final TextView messageText;

    public TripStatusDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_trip_status);
        messageText = findViewById(R.id.tvTripStatusMessage);
        messageText.setText(message);
        // Uses an anonymous listener because the class does not implement OnClickListener itself.
        findViewById(R.id.btnTripStatusOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickOkButton();
            }
        });
    }

    public void setStatusMessage(String message) {
        messageText.setText(message);
    }

    public abstract void onClickOkButton();
}
