package com.dalbetec.transport.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * The app's address input with suggestions (the system font stands in for the app's).
 */
public class MyFontAutocompleteView extends AppCompatAutoCompleteTextView {

    public MyFontAutocompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
