// Stand-in for the Android support library's ActionBar under the short names the app calls,
// wrapping the framework android.app.ActionBar.
package android.support.v7.app;

import android.graphics.drawable.Drawable;

public class ActionBar {
    public static final int NAVIGATION_MODE_STANDARD = android.app.ActionBar.NAVIGATION_MODE_STANDARD;

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** setDisplayHomeAsUpEnabled */
    public void a(boolean homeAsUp) {
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /** setDisplayShowHomeEnabled */
    public void b(boolean showHome) {
        bar.setDisplayShowHomeEnabled(showHome);
    }

    /** setDisplayShowTitleEnabled */
    public void c(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    /** setHomeButtonEnabled */
    public void d(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    /** setNavigationMode */
    public void a(int mode) {
        bar.setNavigationMode(mode);
    }

    /** setBackgroundDrawable */
    public void a(Drawable background) {
        bar.setBackgroundDrawable(background);
    }

    /** setTitle */
    public void a(CharSequence title) {
        bar.setTitle(title);
    }

    /** setHomeAsUpIndicator */
    public void b(int resId) {
        bar.setHomeAsUpIndicator(resId);
    }

    /** hide */
    public void b() {
        bar.hide();
    }
}
