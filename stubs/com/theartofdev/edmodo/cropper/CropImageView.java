/*
 * Stand-in for Android-Image-Cropper's CropImageView (not served by the registry): only the
 * Guidelines option the app passes to CropImage.activity(..).setGuidelines(..).
 */
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
