// Stand-in for the Android support library's Loader (with AsyncTaskLoader's loadInBackground
// folded in): the support LoaderManager calls loadInBackground off the main thread.
package android.support.v4.content;

import android.content.Context;

public class Loader<D> {
    private final Context context;

    public Loader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }

    public D loadInBackground() {
        return null;
    }
}
