/*
 * Collects one text value in a title-less dialog and reports the tapped button to one of three
 * subclass callbacks. The constructor sets the title, the hint and the button labels. setInputType
 * can be called afterwards to change the kind of keyboard. The positive callback receives the
 * input view itself, so the subclass reads or clears its text.
 */
package com.dalbetec.transport.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbetec.transport.R;

/**
 * Asks the user for one value (a password, a promo code, a phone number): a title, an input with
 * its hint, a positive and a negative button, and an extra button when asked for.
 */
public abstract class VerifyAccountDialog extends Dialog implements View.OnClickListener {
    private final EditText inputEdit;

    public VerifyAccountDialog(Context context, String title, String positiveText, String negativeText, String hint, boolean showExtraButton) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_verify_account);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText(title);
        inputEdit = findViewById(R.id.etDialogInput);
        inputEdit.setHint(hint);
        TextView positiveButton = findViewById(R.id.btnDialogPositive);
        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(this);
        TextView negativeButton = findViewById(R.id.btnDialogNegative);
        negativeButton.setText(negativeText);
        negativeButton.setOnClickListener(this);
        View extraButton = findViewById(R.id.btnDialogExtra);
        // The extra button is registered even when hidden. A GONE view receives no taps, so
        // onClickExtra runs only when showExtraButton was true.
        extraButton.setVisibility(showExtraButton ? View.VISIBLE : View.GONE);
        extraButton.setOnClickListener(this);
    }

    /**
     * Takes an android.text.InputType value, for example InputType.TYPE_CLASS_PHONE to bring up a
     * number keyboard for a phone number.
     */
    public void setInputType(int inputType) {
        inputEdit.setInputType(inputType);
    }

    @Override
    public void onClick(View view) {
        // Each registered button maps to its own callback; a tap from any other view matches no
        // case and does nothing.
        switch (view.getId()) {
            case R.id.btnDialogPositive:
                onClickPositive(inputEdit);
                break;
            case R.id.btnDialogNegative:
                onClickNegative();
                break;
            case R.id.btnDialogExtra:
                onClickExtra();
                break;
        }
    }

    public abstract void onClickExtra();

    public abstract void onClickNegative();

    public abstract void onClickPositive(EditText editText);
}
