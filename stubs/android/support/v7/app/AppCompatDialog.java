// Stand-in for the Android support library's AppCompatDialog: a framework Dialog.
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;

public class AppCompatDialog extends Dialog {

    public AppCompatDialog(Context context, int theme) {
        super(context, theme);
    }

    public boolean supportRequestWindowFeature(int featureId) {
        return requestWindowFeature(featureId);
    }

    /** The framework action bar, wrapped; null when there is none. */
    public ActionBar getSupportActionBar() {
        // A new wrapper on each call, unlike AppCompat.
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
