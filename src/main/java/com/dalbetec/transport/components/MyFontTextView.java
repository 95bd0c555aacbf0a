package com.dalbetec.transport.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text label (the app's font files are not in the project: the system font stands in).
 */
public class MyFontTextView extends AppCompatTextView {

    public MyFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
