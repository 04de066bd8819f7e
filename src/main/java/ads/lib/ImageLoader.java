/*
 * Downloads images on one background thread, caches them on disk and in memory, and hands them to
 * a LoadCallback on the UI thread. display serves a bitmap from the in-memory map at once, or
 * pushes a request onto a stack and wakes LoaderThread. The thread pops the newest request, loads
 * it from disk or the network, and posts DeliverBitmap to the holder's activity if the holder
 * still wants that URL. typeBanner picks the callbacks: "Full" uses onLoading and onBitmapLoaded,
 * "Small" uses onLoadFailed and onBitmapReady. One listener is kept per loader.
 */
package ads.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class ImageLoader {

	/**
	 * Target length in pixels for the longest side when decoding.
	 */
	private static final int REQUIRED_SIZE = 500;

	private LoadCallback listener;
	private File cacheDir;
	private Context context;

	/**
	 * Synchronized because the worker writes it while display reads it on the UI thread; entries
	 * are never removed.
	 */
	private Map<String, Bitmap> bitmapCache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());

	RequestQueue queue = new RequestQueue();
	/**
	 * Started by the first enqueue, since a Thread can be started only once.
	 */
	LoaderThread worker = new LoaderThread();

	public ImageLoader(Context context) {
		this.context = context;
		worker.setPriority(Thread.NORM_PRIORITY - 1);

		// Find the dir to save cached images
		String sdState = android.os.Environment.getExternalStorageState();
		// Mounted external storage gets an "ads" folder; otherwise the app's private cache
		// directory is used.
		if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
			File sdDir = android.os.Environment.getExternalStorageDirectory();
			cacheDir = new File(sdDir, "ads");
		} else
			cacheDir = context.getCacheDir();

		if (!cacheDir.exists())
			cacheDir.mkdirs();

	}

	/**
	 * Decodes in two passes, bounds first and then the pixels with a power-of-two inSampleSize.
	 * Returns null on an I/O error.
	 */
	private Bitmap decodeFile(File f) {
		Bitmap b = null;

		// decode image size

		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();
			int scale = 1;
			if (o.outHeight > REQUIRED_SIZE || o.outWidth > REQUIRED_SIZE) {
				// Scale is 2 to the power of the rounded log2 of longest side over 500. A 2000px
				// side gives log(0.25)/log(0.5) = 2, so scale 4 and about 500px; 1400px gives
				// 1.49, rounded to 1, so scale 2.
				scale = (int) Math
						.pow(2,
								(int) Math.round(Math.log(REQUIRED_SIZE
										/ (double) Math.max(o.outHeight,
												o.outWidth))
										/ Math.log(0.5)));
			}
			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();
		} catch (IOException e) {
		}
		return b;
	}

	private Bitmap loadBitmap(String url) {
		// from SD cache
		String encodedURL = null;
		try {
			// The form-encoded URL is the cache file name, e.g. "/" becomes "%2F" and a space
			// becomes "+", so each URL maps to one file.
			encodedURL = URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		File f = new File(cacheDir, encodedURL);
		if (f.exists()) {
			return decodeFile(f);
		}
		// from web
		try {
			// Only spaces and square brackets are escaped before the connection opens.
			final String URLEncode = url.replaceAll(" ", "%20")
					.replaceAll("\\[", "%5B").replaceAll("\\]", "%5D");
			Bitmap bitmap = null;
			InputStream is = new URL(URLEncode).openStream();
			OutputStream os = new FileOutputStream(f);
			try {
				copyStream(is, os);
			} finally {
				is.close();
				os.close();
			}
			bitmap = decodeFile(f);
			return bitmap;
		} catch (Exception ex) {
			ex.printStackTrace();
			// a partial download is not kept in the cache
			f.delete();
			return null;
		}
	}

	/**
	 * Copies in 1 KB chunks until read returns -1; exceptions pass to the caller.
	 */
	private void copyStream(InputStream is, OutputStream os) throws IOException {
		final int buffer_size = 1024;
		try {
			byte[] bytes = new byte[buffer_size];

			while (true) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1) {
					return;
				}
				os.write(bytes, 0, count);
			}

		} catch (Exception ex) {
			// the caller drops the partial file
			throw ex;
		}
	}

	/**
	 * Keeps one pending request per holder by dropping older ones for the same holder before
	 * pushing; notifyAll wakes the worker if it is waiting.
	 */
	private void enqueue(String url, Context context, ImageViewHolder holder) {
		ImageRequest request = new ImageRequest(url, holder);
		synchronized (queue.pending) {
			queue.removeRequests(holder);
			queue.pending.push(request);
			queue.pending.notifyAll();
		}
		if (worker.getState() == Thread.State.NEW) {
			worker.start();
		}
	}

	public void setListener(LoadCallback callback) {
		listener = callback;

	}

	/**
	 * A cache hit is delivered on the calling thread; a miss queues a download and reports the
	 * loading state. Any typeBanner other than "Full" or "Small" gets no immediate callback.
	 */
	public void display(String url, ImageViewHolder holder, String typeBanner) {
		Log.i("", "Chay lay hinh anh");
		if (bitmapCache.containsKey(url)) {
			Log.i("", "Da~ co hinh set ngay va lun");
			Bitmap b = bitmapCache.get(url);

			if (listener != null) {
				if(typeBanner.equals("Full"))
					listener.onBitmapLoaded(holder, b);

				else if (typeBanner.equals("Small"))
					listener.onBitmapReady(holder, b);

			}
		} else {
			Log.i("", "Chua co hinh, tai hinh thoi");
			enqueue(url, context, holder);
			if (listener != null) {
				if(typeBanner.equals("Full"))
					listener.onLoading(holder);
				else if (typeBanner.equals("Small"))
					listener.onLoadFailed(holder);
			}
		}
	}

	class RequestQueue {
		public Stack<ImageRequest> pending;

		public RequestQueue() {
			pending = new Stack<ImageRequest>();
		}

		/**
		 * Compares holders by identity; the index advances only when nothing was removed, so
		 * adjacent matches are not skipped.
		 */
		public void removeRequests(ImageViewHolder imageView) {
			for (int i = 0; i < pending.size();) {
				if (pending.get(i).holder == imageView) {
					pending.remove(i);
				} else {
					i++;
				}
			}
		}
	}

	/**
	 * Posted to the UI thread; a null bitmap from a failed load produces no callback.
	 */
	class DeliverBitmap implements Runnable {

		Bitmap bitmap;
		ImageViewHolder holder;
		

		public DeliverBitmap(Bitmap bitmap, ImageViewHolder holder) {
			this.bitmap = bitmap;
			this.holder = holder;
		
		}

		@Override
		public void run() {

			if (bitmap != null && listener != null) {
				// Both hooks fire on every delivery; each callback implements only the one it
				// uses.
				listener.onBitmapLoaded(holder, bitmap);
				listener.onBitmapReady(holder, bitmap);
			}
		}
	}

	class LoaderThread extends Thread {
		@Override
		public void run() {

			try {
				while (true) {
					Log.i("", "waiting for image from server ...");
					// Thread waits until there are images in the
					// queue to be retrieved
					synchronized (queue.pending) {
						if (queue.pending.size() == 0) {
							// Blocks with the lock released until enqueue calls notifyAll.
							queue.pending.wait();
						}
					}
					if (queue.pending.size() != 0) {
						ImageRequest imageToLoad;
						synchronized (queue.pending) {
							// Stack pop serves the most recent request first.
							imageToLoad = queue.pending.pop();
						}
						Bitmap bmp = loadBitmap(imageToLoad.url);
						if (bmp != null) {
							bitmapCache.put(imageToLoad.url, bmp);
						}
						String tag = imageToLoad.holder.getImageUrl();
						// Delivers only if the holder still expects this URL; a holder that moved
						// on to another image ignores the old result.
						if (tag != null && tag.equals(imageToLoad.url)) {
							
							DeliverBitmap bmpDisplayer = new DeliverBitmap(
									bmp, imageToLoad.holder);
							// The image view's context must be an Activity, because delivery goes
							// through runOnUiThread.
							Activity activity = (Activity) imageToLoad.holder
									.getImageView().getContext();
							activity.runOnUiThread(bmpDisplayer);
						}
					}
					// The loop ends on interrupt, either here or through InterruptedException from
					// wait.
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
			}
		}
	}

	private class ImageRequest {
		public String url;
		public ImageViewHolder holder;

		public ImageRequest(String url, ImageViewHolder holder) {
			this.url = url;
			this.holder = holder;
		}
	}

	public interface LoadCallback {
		public void onLoading(ImageViewHolder holder);

		public void onBitmapLoaded(ImageViewHolder holder, Bitmap bitmap);
		
		public void onLoadFailed(ImageViewHolder holder);
		
		//for small ads
		public void onBitmapReady(ImageViewHolder holder, Bitmap bitmap);
	}

}
