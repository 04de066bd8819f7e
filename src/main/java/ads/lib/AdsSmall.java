/*
 * An ImageView that fetches a small banner ad and shows it in itself. loadAd starts FetchAdTask,
 * which posts a triple Base64-encoded request and, back on the UI thread, checks shouldShowAd
 * before passing the image URL to this view's ImageLoader. imageCallback then sets the bitmap,
 * plays a slide-in animation, enables clicks and notifies the AdLoadedListener. A click opens a
 * web link in the browser and reports it with the ad id. Each constructor casts its context to
 * Activity.
 */
package ads.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdsSmall extends ImageView implements View.OnClickListener {

	private String link;
	private Activity activity;
	/**
	 * Stays -1 until an ad's "id" is read.
	 */
	private int adId = -1;
	private String language;
	/**
	 * Sent as the request's "type" field.
	 */
	private String type = "Small";
	private String typeDevice = "Android";
	private ImageLoader imageLoader;

	private AdLoadedListener adsLoadedListener;

	public AdsSmall(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Throws ClassCastException if the view is built with a context that is not an Activity.
		activity = (Activity) context;
		imageLoader = new ImageLoader(context);
	}

	public AdsSmall(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (Activity) context;
		imageLoader = new ImageLoader(context);
	}

	public AdsSmall(Context context) {
		super(context);
		activity = (Activity) context;
		imageLoader = new ImageLoader(context);
	}

	private class FetchAdTask extends AsyncTask<Void, Void, String> {
		/**
		 * loadAd always passes false, so this view never finishes its host activity.
		 */
		private boolean finishOnDone;

		public FetchAdTask(boolean finishOnDone) {
			this.finishOnDone = finishOnDone;
		}

		@Override
		protected String doInBackground(Void... params) {
			return fetchAdJson(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected void handleResult(String result) {
			super.onPostExecute(result);
			if (result != null) {
				// show the banner only when the server marks it for display
				if (shouldShowAd(result)) {
					JSONObject adsdata;
					try {
						adsdata = new JSONObject(result);
						// Read again here, although shouldShowAd has already stored it.
						link = adsdata.getString("link");
						adId = adsdata.getInt("id");
						String image = adsdata.getString("image");
						Log.w("adsActivity", "image " + image);
						String typeBanner = adsdata.getString("typebanner");
						Log.w("adsActivity", "typeBanner " + typeBanner);
						// This ProgressBar is created only to fill the holder; it is never added
						// to a layout, so toggling it shows nothing.
						ProgressBar progressbar = new ProgressBar(activity);
						ImageViewHolder holder = new ImageViewHolder(
								AdsSmall.this, progressbar);
						holder.setImageUrl(image);

						// The server's typebanner picks the callbacks: "Small" routes to
						// onLoadFailed while queued and onBitmapReady on delivery.
						imageLoader.display(image, holder, typeBanner);
						// Set after display, so on the first call a cache hit finds no listener; a
						// queued download is delivered later through this listener.
						imageLoader.setListener(imageCallback);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			if (finishOnDone) {
				activity.finish();
			}
		}

		protected String fetchAdJson(Void... params) {
			// tao json
			String adsBanner = null;
			JSONObject baseJsonObj = new JSONObject();
			try {
				baseJsonObj.put("flag", "YOUR_AD_FLAG");
				baseJsonObj.put("idtag", "YOUR_AD_ID_TAG");
				baseJsonObj.put("language", language);
				baseJsonObj.put("type", type);
				baseJsonObj.put("typedevice", typeDevice);
				String encode1 = baseJsonObj.toString();
				Log.i("iiiiiiiii Small", encode1);
				String ecode2 = AdsHttp.base64Encode(encode1);
				String code3 = AdsHttp.base64Encode(ecode2);
				String code4 = AdsHttp.base64Encode(code3);
				Map<String, String> postdata = new HashMap<String, String>();
				postdata.put("glucose", code4);
				// Errors are swallowed and yield null, which handleResult treats as no ad.
				adsBanner = AdsHttp.postForm(postdata);
			} catch (Exception e) {

			}
			return adsBanner;
		}
	}

	/**
	 * Small ads use only onLoadFailed, which ImageLoader calls for "Small" when the image is not
	 * cached and has been queued, and onBitmapReady when it arrives.
	 */
	private ImageLoader.LoadCallback imageCallback = new ImageLoader.LoadCallback() {

		@Override
		public void onLoading(ImageViewHolder holder) {

		}

		@Override
		public void onBitmapLoaded(ImageViewHolder holder, Bitmap bitmap) {

		}

		@Override
		public void onLoadFailed(ImageViewHolder holder) {
			// Hides this view until the bitmap is delivered.
			holder.getImageView().setVisibility(View.GONE);

			holder.getProgressBar().setVisibility(View.VISIBLE);
		}

		@Override
		public void onBitmapReady(ImageViewHolder holder, Bitmap bitmap) {

			holder.getImageView().setVisibility(View.VISIBLE);

			holder.getImageView().setImageBitmap(bitmap);
			holder.getProgressBar().setVisibility(View.GONE);
			holder.getImageView().setOnClickListener(AdsSmall.this);
			// Runs on every delivery, so a reload replays the slide-in.
			Animation animation = AnimationUtils.loadAnimation(activity,
					R.anim.anim_bottom_in);
			holder.getImageView().startAnimation(animation);
			// Notifies only after the bitmap is on screen.
			if (adsLoadedListener != null) {
				adsLoadedListener.onAdLoaded();
			}

		}
	};

	// stores the ad link and tells whether the ad should be shown
	private boolean shouldShowAd(String adJson) {
		// True only when "showinstalled" is the integer 1. A missing "link" or unparsable JSON
		// leaves it true, because the catch comes before result is set false. A missing or non-int
		// "showinstalled" gives false.
		boolean result = true;
		try {

			JSONObject obj = new JSONObject(adJson);
			link = obj.getString("link");
			result = false;
			int showinstalled = obj.getInt("showinstalled");
			if (showinstalled == 1)
				result = true;
			else
				result = false;

		} catch (Exception e) {

			Log.i("Error", e.getMessage());

		}

		return result;
	}

	/**
	 * Each call starts a new fetch, so repeated calls run overlapping requests.
	 */
	public void loadAd() {
		try {
			new AdsSmall.FetchAdTask(false).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		
		// Only http and https links open; other links are logged and no click is reported.
		if (link != null) {
			if (link.startsWith("http://") || link.startsWith("https://")) {
				Uri uriUrl = Uri.parse(link);
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				activity.startActivity(launchBrowser);
				new ClickReportTask().execute(adId + "");

			} else {
				Log.i("", "link bat dau khong phai la http:// no ne [" + link
						+ "]");
			}
		} else {
			Log.i("", "Link  to webpage null");
		}
	}

	public void setAdsLoaded(AdLoadedListener l) {
		adsLoadedListener = l;
	}

	/**
	 * Called on the UI thread after the banner bitmap is shown.
	 */
	public static interface AdLoadedListener {
		public void onAdLoaded();
	}

	/**
	 * Must be called before loadAd; a null language makes JSONObject.put drop the key.
	 */
	public void setLang(String language) {
		this.language = language;

	}

}
