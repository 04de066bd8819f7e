// Stand-in for the Android support library's FragmentActivity: a framework Activity whose
// "support" fragment manager is the framework one and which keeps one support LoaderManager.
package android.support.v4.app;

import android.app.Activity;
import android.app.FragmentManager;

public class FragmentActivity extends Activity {
    private LoaderManager loaderManager;

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }

    public LoaderManager getSupportLoaderManager() {
        if (loaderManager == null) {
            loaderManager = new LoaderManager(this);
        }
        return loaderManager;
    }
}
