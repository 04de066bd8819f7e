/*
 * Loads two typefaces from raw resources once and keeps them in a static singleton for later
 * getInstance calls. Each font is copied to a file in the app cache directory, because
 * Typeface.createFromFile takes a path, and is then loaded from that file.
 */
package ads.lib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Font loading utility
 */

public class FontLoader {

    private static String TAG = "FontUtils";

    /**
     * Created on the first getInstance call; later calls ignore their context.
     */
    public static FontLoader instance = null;

    public Typeface openSans;
    public Typeface righteous;

    private FontLoader(Context mContext) {
        openSans = loadFont(R.raw.opensans_normal, mContext);
        righteous = loadFont(R.raw.righteous_regular, mContext);
    }

    public static FontLoader getInstance(Context context) {
        if (instance == null) {
            instance = new FontLoader(context);
        }
        return instance;
    }

    /**
     * Returns null if the font cannot be read or written, and setTypeface treats null as the
     * default typeface.
     */
    private Typeface loadFont(int rawResourceId, Context mContext) {
        InputStream is = null;
        try {
            is = mContext.getResources().openRawResource(rawResourceId);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Could not find font in resources!");
        }

        // The millisecond timestamp gives each load a new file name, so the file normally does not
        // exist yet and the copy below runs.
        String outPath = mContext.getCacheDir() + "/tmp"
                + System.currentTimeMillis() + ".raw";

        File outFile = new File(outPath);

        Typeface typeface;
        try {
            if (!outFile.exists()) {
                // The buffer is sized by available(), and the loop keeps reading until read
                // returns 0 or -1.
                byte[] buffer = new byte[is.available()];
                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(outPath));

                try {
                    int l = 0;
                    while ((l = is.read(buffer)) > 0)
                        bos.write(buffer, 0, l);
                } finally {
                    bos.close();
                    is.close();
                }
            }
            typeface = Typeface.createFromFile(outPath);
        } catch (IOException e) {
            Log.e(TAG, "Error reading in font!");
            return null;
        }

        Log.d(TAG, "Successfully loaded font.");

        return typeface;
    }

}
