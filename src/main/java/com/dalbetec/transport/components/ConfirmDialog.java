/*
 * A two-button confirm dialog. Title, message and button labels are set in the constructor, and
 * the message can be changed later. Each click goes to an abstract method the subclass implements.
 * Clicks do not close it; the subclass dismisses it, as the retry dialog in MainDrawerActivity
 * does.
 */
package com.dalbetec.transport.components;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalbetec.transport.R;

/**
 * Asks the user to confirm: a title, a message and a positive and a negative button.
 */
public abstract class ConfirmDialog extends Dialog implements View.OnClickListener {
    /**
     * Kept as a field so setDialogMessage can change the text while the dialog is showing.
     */
    private final MyFontTextView messageText;

    public ConfirmDialog(Context context, String title, String message, String positiveText, String negativeText) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        TextView titleText = findViewById(R.id.tvDialogTitle);
        titleText.setText(title);
        // An empty or null title hides the title view, and GONE also removes the space it would
        // take.
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        messageText = findViewById(R.id.tvDialogMessage);
        messageText.setText(message);
        TextView positiveButton = findViewById(R.id.btnDialogPositive);
        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(this);
        TextView negativeButton = findViewById(R.id.btnDialogNegative);
        negativeButton.setText(negativeText);
        negativeButton.setOnClickListener(this);
    }

    public void setDialogMessage(String message) {
        messageText.setText(message);
    }

    @Override
    public void onClick(View view) {
        // Every click other than the positive button is treated as negative.
        if (view.getId() == R.id.btnDialogPositive) {
            onClickPositiveButton();
        } else {
            onClickNegativeButton();
        }
    }

    public abstract void onClickPositiveButton();

    public abstract void onClickNegativeButton();
}
