/*
 * Holds one object created when the class loads; getInstance ignores its Context and returns that
 * object on every call.
 */
package utils;

import android.content.Context;

public class AppHelper {
    private static final AppHelper instance = new AppHelper();

    private AppHelper() {
    }

    public static AppHelper getInstance(Context context) {
        return instance;
    }
}
