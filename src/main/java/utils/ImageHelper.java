package utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files for the pictures the user takes or picks.
 */
public class ImageHelper {
    private final Context context;

    public ImageHelper(Context context) {
        this.context = context;
    }

    /**
     * A new file for the camera to write its picture to.
     */
    public File createImageFile() {
        try {
            return File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg",
                    context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        } catch (IOException e) {
            AppLogger.handleException("ImageHelper", e);
            return null;
        }
    }

    /**
     * A file of this app holding the picture at the uri (a content or file uri).
     */
    public static File getFileFromUri(Context context, ContentResolver resolver, Uri uri) {
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            AppLogger.handleException("ImageHelper", e);
        }
        return file;
    }

    public String getRealPathFromUri(Uri uri) {
        return getFileFromUri(context, context.getContentResolver(), uri).getPath();
    }
}
