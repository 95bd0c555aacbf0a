package com.dalbetec.transport.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The circular progress shown while a picture loads.
 */
public class CustomCircularProgressView extends ProgressBar {

    public CustomCircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
