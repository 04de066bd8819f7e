// Stand-in for the Android support library's CursorLoader: queries the ContentResolver with the
// given arguments when the support LoaderManager loads it.
package android.support.v4.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class CursorLoader extends Loader<Cursor> {
    private final Uri uri;
    private final String[] projection;
    private final String selection;
    private final String[] selectionArgs;
    private final String sortOrder;

    public CursorLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        super(context);
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    @Override
    public Cursor loadInBackground() {
        // No content observer, unlike the support library, so data changes never reload.
        Cursor cursor = getContext().getContentResolver()
                .query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            // Fill the cursor window here, off the main thread, as the real loader does.
            cursor.getCount();
        }
        return cursor;
    }
}
