// Stand-in for the Android support library's AppCompatActivity: a FragmentActivity whose support
// action bar wraps the framework one.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    /** The framework action bar, wrapped; null when the theme has none. */
    public ActionBar getSupportActionBar() {
        // A new wrapper on each call, unlike AppCompat, which keeps one.
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
