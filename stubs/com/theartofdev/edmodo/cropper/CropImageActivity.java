/*
 * Stand-in for Android-Image-Cropper's CropImageActivity (not served by the registry). It does
 * not crop: it returns the chosen picture as it is (RESULT_OK with its uri), or, when the
 * picture can't be read, the error with result code 204, as the library does.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        Intent result = new Intent();
        // Opened only as a read check; nothing is cropped.
        try (InputStream in = getContentResolver().openInputStream(source)) {
            result.setData(source);
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.EXTRA_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }
}
