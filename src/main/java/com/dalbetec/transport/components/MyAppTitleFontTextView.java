package com.dalbetec.transport.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's large title label (the system font stands in for the app's).
 */
public class MyAppTitleFontTextView extends AppCompatTextView {

    public MyAppTitleFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
