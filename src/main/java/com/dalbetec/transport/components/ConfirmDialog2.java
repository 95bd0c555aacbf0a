/*
 * Builds a title-less dialog with a message and two buttons from the shared confirm layout, and
 * sends each button tap to one of two abstract callbacks that a subclass supplies. The constructor
 * fills the views once, and onClick picks the callback by the tapped view's id.
 */
package com.dalbetec.transport.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalbetec.transport.R;

/**
 * A message with a left and a right button (the confirm dialog's layout without its title).
 */
public abstract class ConfirmDialog2 extends Dialog implements View.OnClickListener {

    public ConfirmDialog2(Context context, String message, String leftText, String rightText) {
        super(context);
        // requestWindowFeature has to run before setContentView, because Android throws an
        // AndroidRuntimeException once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        // The layout has a title view; GONE hides it and also removes the space it would take.
        findViewById(R.id.tvDialogTitle).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tvDialogMessage)).setText(message);
        TextView leftButton = findViewById(R.id.btnDialogNegative);
        leftButton.setText(leftText);
        leftButton.setOnClickListener(this);
        TextView rightButton = findViewById(R.id.btnDialogPositive);
        rightButton.setText(rightText);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only these two views have this listener, so any view that is not the left button counts
        // as the right one.
        if (view.getId() == R.id.btnDialogNegative) {
            onClickLeftButton();
        } else {
            onClickRightButton();
        }
    }

    public abstract void onClickLeftButton();

    public abstract void onClickRightButton();
}
