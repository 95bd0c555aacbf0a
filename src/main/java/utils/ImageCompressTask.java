package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales a picture down to at most 1024 px a side and writes it as a JPEG in the cache; tells
 * the listener the new file's path (the original path when the picture can't be read).
 */
public class ImageCompressTask extends AsyncTask<String, Void, String> {
    private static final int MAX_SIZE = 1024;
    private final File cacheDir;
    private Callback callback;

    public interface Callback {
        void onImageCompressed(String path);
    }

    public ImageCompressTask(Context context) {
        cacheDir = context.getCacheDir();
    }

    public ImageCompressTask setListener(Callback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected String doInBackground(String... paths) {
        Bitmap bitmap = BitmapFactory.decodeFile(paths[0]);
        if (bitmap == null) return paths[0];
        float scale = Math.min(1f, (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        File file = new File(cacheDir, "compressed_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return file.getPath();
        } catch (IOException e) {
            AppLogger.handleException("ImageCompressTask", e);
            return paths[0];
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (callback != null) callback.onImageCompressed(path);
    }
}
