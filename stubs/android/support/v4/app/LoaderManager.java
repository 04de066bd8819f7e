// Stand-in for the Android support library's LoaderManager: restartLoader creates the loader
// through the callbacks, loads it on an AsyncTask and hands its result to onLoadFinished on the
// main thread, unless the id was restarted again meanwhile or the activity is gone.
package android.support.v4.app;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.SparseArray;

public class LoaderManager {

    public interface LoaderCallbacks<D> {
        Loader<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader<D> loader, D data);

        void onLoaderReset(Loader<D> loader);
    }

    private final Activity activity;
    private final SparseArray<Loader<?>> current = new SparseArray<>();

    LoaderManager(Activity activity) {
        this.activity = activity;
    }

    /** Starts a new load for id, dropping the result of any earlier one. */
    public <D> Loader<D> restartLoader(final int id, Bundle args, final LoaderCallbacks<D> callbacks) {
        final Loader<D> loader = callbacks.onCreateLoader(id, args);
        current.put(id, loader);
        if (loader == null) {
            return null;
        }
        new AsyncTask<Void, Void, D>() {
            @Override
            protected D doInBackground(Void... params) {
                return loader.loadInBackground();
            }

            @Override
            protected void onPostExecute(D data) {
                if (current.get(id) == loader && !activity.isDestroyed()) {
                    callbacks.onLoadFinished(loader, data);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return loader;
    }
}
