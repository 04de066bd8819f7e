// Stand-in for the Android support library's PermissionChecker (called by Dexter): the
// framework's Context.checkSelfPermission.
package android.support.v4.content;

import android.content.Context;

public final class PermissionChecker {
    private PermissionChecker() {
    }

    /**
     * No app-op check here, unlike the support library's.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
