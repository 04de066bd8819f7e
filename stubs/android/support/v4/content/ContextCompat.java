// Stand-in for the Android support library's ContextCompat: the framework's
// Context.checkSelfPermission.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    /**
     * Needs API 23, unlike the support version.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
