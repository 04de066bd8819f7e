// Stand-in for the Android support library's ContextCompat under the short name the app calls:
// a(Context, String) is checkSelfPermission.
package android.support.v4.a;

import android.content.Context;

public class c {
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
