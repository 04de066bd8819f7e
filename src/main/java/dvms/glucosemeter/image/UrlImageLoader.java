package dvms.glucosemeter.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import dvms.glucosemeter.http.AppUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads pictures from URLs off the main thread and shows them on it. Every instance shares one
 * in-memory cache, so a picture is downloaded once however many loaders ask for it.
 */
public class UrlImageLoader {

	/**
	 * Told on the main thread once a picture is there; bitmap is null when it could not be loaded.
	 */
	interface BitmapCallback {
		void onBitmapLoaded(Bitmap bitmap);
	}

	// An eighth of the memory the app may use, counted in kilobytes.
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// In kilobytes, like the maximum: with 64 MB of usable memory the cache holds up to
			// 8192 KB of pictures.
			return bitmap.getByteCount() / 1024;
		}
	};

	/**
	 * The URL each image view was last asked to show. Only touched on the main thread, so a
	 * recycled list row does not get the picture of the URL it showed before.
	 */
	private static final Map<ImageView, String> requestedUrls = new WeakHashMap<ImageView, String>();

	private int placeholder = 0;

	/**
	 * Callers pass their screen; nothing here needs it, as the cache is shared by all instances.
	 */
	public UrlImageLoader(Context context) {
	}

	/**
	 * The resource shown while a picture loads, and kept when it fails; 0 leaves the view as it is.
	 */
	public void setPlaceholder(int resId) {
		placeholder = resId;
	}

	public void displayImage(final String url, final ImageView imageView) {
		// Recorded before any early return, so a slower load for an older URL finds a different
		// URL here and is not shown.
		requestedUrls.put(imageView, url);
		// A null URL skips the lookup; loadBitmap then reports null and the view keeps its
		// placeholder.
		Bitmap cached = url == null ? null : cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (placeholder != 0) {
			imageView.setImageResource(placeholder);
		}
		loadBitmap(url, new BitmapCallback() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap) {
				// The bitmap check comes first, which also covers a null url, since loadBitmap
				// always answers null for it.
				if (bitmap != null && url.equals(requestedUrls.get(imageView))) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}

	/**
	 * Gives the cached picture at once, or downloads it in the background and caches it. Must be
	 * called on the main thread; the callback also runs there.
	 */
	void loadBitmap(final String url, final BitmapCallback callback) {
		// A null or empty URL is answered at once with null, without starting a task.
		if (url == null || url.length() == 0) {
			callback.onBitmapLoaded(null);
			return;
		}
		Bitmap cached = cache.get(url);
		if (cached != null) {
			callback.onBitmapLoaded(cached);
			return;
		}
		// The thread pool keeps slow pictures from holding up the app's other tasks, which share
		// AsyncTask's serial executor.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = download(url);
				if (bitmap != null) {
					// LruCache synchronizes itself, so the put from the worker thread needs no
					// lock. Failed downloads are not cached and are tried again on the next
					// request.
					cache.put(url, bitmap);
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				callback.onBitmapLoaded(bitmap);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Up to 30 seconds to connect and up to 30 more waiting on each read.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			try {
				// decodeStream gives null for data it cannot decode as a picture, and that null is
				// what gets reported.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			AppUtils.logError("Image not loaded [" + url + "] " + e);
			return null;
		} finally {
			if (conn != null) {
				// Runs whether the download worked or not.
				conn.disconnect();
			}
		}
	}
}
