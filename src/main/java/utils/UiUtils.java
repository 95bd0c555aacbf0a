/*
 * Static helpers for screens: toasts for plain messages and for backend or HTTP error codes, one
 * shared progress dialog, short address and unit strings, drawable-to-bitmap conversion, keyboard
 * hiding, and connectivity, GPS and API-level checks. The progress dialog is the only shared
 * state. showCustomProgressDialog always dismisses the previous dialog first, so at most one is
 * tracked. hideCustomProgressDialog clears the reference whether or not the dismissal succeeded.
 */
package utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dalbetec.transport.R;

public final class UiUtils {
    /**
     * Holds the dialog between show and hide; it is bound to the context it was shown with, so
     * hide sets it back to null.
     */
    private static ProgressDialog progressDialog;

    private UiUtils() {
    }

    public static void showToast(String message, Context context) {
        // A null context or a null or empty message shows nothing and throws nothing.
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the text for an error code of the backend (string error_code_[code]).
     */
    public static void showErrorToast(int errorCode, Context context) {
        if (context == null) return;
        // getIdentifier gives 0 when no such string exists. For example, code 412 looks up
        // error_code_412; if that string is absent, the toast is the try-again text followed by "
        // (412)".
        int resId = context.getResources().getIdentifier("error_code_" + errorCode, "string", context.getPackageName());
        showToast(resId != 0 ? context.getString(resId) : context.getString(R.string.text_try_again) + " (" + errorCode + ")", context);
    }

    public static void showHttpErrorToast(int httpCode, Context context) {
        if (context == null) return;
        showToast(context.getString(R.string.text_try_again) + " (HTTP " + httpCode + ")", context);
    }

    public static void showCustomProgressDialog(Context context, String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Dismissing first keeps a single tracked dialog; otherwise a second show would leave the
        // first one on screen with no reference to hide it.
        hideCustomProgressDialog();
        // A finishing activity gets no dialog, and progressDialog stays null from the hide above.
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        progressDialog = ProgressDialog.show(context, "", message, true, cancelable, cancelListener);
    }

    public static void hideCustomProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException ignored) {
            // its window is already gone with its activity
        }
        // Reset even when dismissal threw, so the next show or hide starts from a clean state.
        progressDialog = null;
    }

    /**
     * The distance unit of a trip: 0 is miles, 1 is kilometres.
     */
    public static String getUnitString(Context context, int unit) {
        // Any value other than 0 takes unit_code_1; for example, 2 gives the same text as 1.
        return context.getString(unit == 0 ? R.string.unit_code_0 : R.string.unit_code_1);
    }

    /**
     * The address up to its first comma, for short labels.
     */
    public static String trimAddress(String address) {
        if (TextUtils.isEmpty(address)) return "";
        int comma = address.indexOf(',');
        // The comma must be past index 0: "Main St, Hargeisa" gives "Main St", while ", Hargeisa"
        // has its comma at 0 and is returned whole after trimming.
        return comma > 0 ? address.substring(0, comma).trim() : address.trim();
    }

    public static Bitmap getBitmapFromDrawable(Context context, int drawableRes) {
        return drawableToBitmap(ContextCompat.getDrawable(context, drawableRes));
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // This returns the drawable's own bitmap, not a copy, so changes to it show wherever the
        // drawable is used.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1; clamping to 1 gives a 1×1 bitmap, because
        // createBitmap rejects sizes of zero or less.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view's window token is used, so the keyboard can still
        // be closed.
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isNougatOrAbove() {
        // Build.VERSION_CODES.N is API level 24.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which makes the result false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts, so a device with network location alone reports false.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
