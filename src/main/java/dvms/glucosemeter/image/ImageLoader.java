package dvms.glucosemeter.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import dvms.glucosemeter.http.AppUtils;

/**
 * Puts a deal's avatar on its map marker. The picture comes through UrlImageLoader, so it shares
 * that loader's cache.
 */
public class ImageLoader {
	private Context context;
	private UrlImageLoader urlImageLoader;
	private boolean markerMode = false;

	/**
	 * context must be an Activity, because the marker bitmap is drawn with its display metrics.
	 */
	public ImageLoader(Context context) {
		this.context = context;
		// Each ImageLoader has its own UrlImageLoader, but all of them share its static cache.
		urlImageLoader = new UrlImageLoader(context);
	}

	public void setMarkerMode(boolean markerMode) {
		this.markerMode = markerMode;
	}

	/**
	 * Loads the avatar and, in marker mode, replaces the marker's icon by the title with the
	 * avatar. The icon stays as it was when the avatar cannot be loaded.
	 */
	public void loadMarkerIcon(String url, final Marker marker, final String title) {
		// Read now, so switching marker mode later does not change loads already started.
		final boolean setIcon = markerMode;
		urlImageLoader.loadBitmap(url, new UrlImageLoader.BitmapCallback() {
			@Override
			public void onBitmapLoaded(Bitmap avatar) {
				// A failed load, or marker mode off at call time, leaves the icon as it was.
				if (avatar == null || !setIcon) {
					return;
				}
				try {
					marker.setIcon(BitmapDescriptorFactory.fromBitmap(AppUtils
							.createMarkerBitmap(context, title, avatar)));
				} catch (Exception e) {
					// the marker may have been removed from the map meanwhile
					AppUtils.logError("Marker icon not set " + e);
				}
			}
		});
	}
}
