package com.dalbetec.transport.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.dalbetec.transport.R;

/**
 * Lets the user choose how to pay for the trip: 0 card, 1 cash (each only when the city takes it).
 */
public abstract class PaymentDialog extends Dialog implements View.OnClickListener {
    private final View cardButton, cashButton;

    public PaymentDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_payment);
        cardButton = findViewById(R.id.btnPaymentCard);
        cashButton = findViewById(R.id.btnPaymentCash);
        cardButton.setOnClickListener(this);
        cashButton.setOnClickListener(this);
    }

    /** 1 where the payment type is available, else 0. */
    public void setPaymentTypes(int cardAvailable, int cashAvailable) {
        cardButton.setVisibility(cardAvailable == 1 ? View.VISIBLE : View.GONE);
        cashButton.setVisibility(cashAvailable == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        onPaymentSelected(view.getId() == R.id.btnPaymentCard ? 0 : 1);
    }

    public abstract void onPaymentSelected(int paymentType);
}
