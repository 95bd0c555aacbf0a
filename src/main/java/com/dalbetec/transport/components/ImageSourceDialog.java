/*
 * Shows a title-less dialog with two choices and passes the chosen one to a subclass through
 * onCameraClick or onGalleryClick. The constructor registers this dialog as the click listener of
 * both choice views.
 */
package com.dalbetec.transport.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.dalbetec.transport.R;

/**
 * Asks where a picture comes from: the camera or the gallery.
 */
public abstract class ImageSourceDialog extends Dialog implements View.OnClickListener {

    public ImageSourceDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_image_source);
        findViewById(R.id.tvImageSourceCamera).setOnClickListener(this);
        findViewById(R.id.tvImageSourceGallery).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the two choice views are registered, so any view other than the camera one is taken
        // as the gallery.
        if (view.getId() == R.id.tvImageSourceCamera) {
            onCameraClick();
        } else {
            onGalleryClick();
        }
    }

    public abstract void onCameraClick();

    public abstract void onGalleryClick();
}
