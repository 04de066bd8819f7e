/*
 * Shows a full-screen ad whose JSON arrives in the launching Intent's "data" extra. onCreate binds
 * the views and fonts, then populate parses the JSON and fills in the title, description, button
 * label and background. It also asks an ImageLoader for the banner image, and imageCallback swaps
 * the progress bar for the bitmap and makes the image clickable. onClick opens the ad's link in a
 * browser or store app and reports the click with the ad id that populate stored. The close button
 * just finishes the activity.
 */
package ads.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;

public class AdsActivity extends Activity implements View.OnClickListener {

	/**
	 * Stays null until populate reads a "Full" ad, so clicks before that do nothing.
	 */
	private String link = null;
	/**
	 * Ad id taken from the JSON and sent with the click report.
	 */
	private int adId;
	private Button downloadButton;
	private Button closeButton;
	private View rootView;
	private TextView titleView;
	private TextView contentView;
	/**
	 * Created lazily in populate, so one loader and its single worker thread serve the activity.
	 */
	private ImageLoader imageLoader;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_close) {
			finish();
		} else {
			// Only the download button and the banner image lead to the link; the image gets this
			// listener only after its bitmap arrives.
			if (v.getId() != R.id.download && v.getId() != R.id.image)
				return;
			if (link != null) {
				// A web URL goes straight to the browser; anything else is treated as an app
				// package name.
				if (link.startsWith("http://") || link.startsWith("https://")) {
					Uri uriUrl = Uri.parse(link);
					Intent launchBrowser = new Intent(Intent.ACTION_VIEW,
							uriUrl);
					startActivity(launchBrowser);
				} else {

					// Tries the market: scheme first; if no app handles it,
					// ActivityNotFoundException falls back to the web store details page for the
					// same id.
					try {
						Intent launchGoogleMarket = new Intent(
								Intent.ACTION_VIEW, Uri
										.parse("market://details?id=" + link));
						startActivity(launchGoogleMarket);
					} catch (ActivityNotFoundException exception) {
						Intent launchBrowser = new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id="
										+ link));
						startActivity(launchBrowser);

					}
				}
				// Sent after either branch; the int id becomes a string, e.g. 42 becomes "42".
				new ClickReportTask().execute(adId+"");
			}
		}
	}

	/**
	 * Builds a rounded rectangle filled with color and outlined by a stroke of the given width and
	 * color.
	 */
	private GradientDrawable createBackground(int color, float radius,
			int width, int strokeColor) {
		GradientDrawable back = new GradientDrawable();
		back.setColor(color);
		back.setCornerRadius(radius);
		back.setGradientType(GradientDrawable.RECTANGLE);
		back.setStroke(width, strokeColor);
		return back;
	}



	/**
	 * Only an ad whose "typebanner" is exactly "Full" is shown; a missing or null field leaves
	 * typeBanner empty and the views untouched. A missing key or a bad color string makes a call
	 * throw, and the catch finishes the activity.
	 */
	@SuppressLint("NewApi")
	private void populate(String json) {
		try {
			JSONObject adsdata = new JSONObject(json);
			String typeBanner = "";

			if (!adsdata.isNull("typebanner")) {
				typeBanner = adsdata.getString("typebanner");

			}
			if (typeBanner.equals("Full")) {
				adId = adsdata.getInt("id");
				titleView.setText(adsdata.getString("name"));
				titleView.setTextColor(Color.parseColor("#FF0000"));
				contentView.setText(adsdata.getString("description"));
				contentView.setTextColor(Color.parseColor("#FF0000"));
				link = adsdata.getString("link");
				// linkType returns 1 for http and https links, so web links get the "visit page"
				// label and package names get "download".
				if (linkType(link) == 1) {
					downloadButton.setText(getString(R.string.tv_visitpage));
				} else {
					downloadButton.setText(getString(R.string.tv_download));

				}

				String image = adsdata.getString("image");
				String bgcolor = adsdata.getString("color");
				// The color arrives without "#", e.g. "3366FF" becomes "#3366FF"; corners are
				// 15px, the stroke is 5px, and stroke color -1 is opaque white (0xFFFFFFFF).
				StateListDrawable bkg = createStateBackground(
						Color.parseColor("#" + bgcolor), 15, 5, -1);
				// setBackground exists from API 16; older devices use setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					rootView.setBackground(bkg);
				} else {
					rootView.setBackgroundDrawable(bkg);

				}
				if (imageLoader == null) {
					imageLoader = new ImageLoader(AdsActivity.this);
					imageLoader.setListener(imageCallback);
				}
				ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressbar);

				ImageViewHolder holder = new ImageViewHolder(
						(ImageView) findViewById(R.id.image), progressbar);
				// The worker delivers a bitmap only if this URL matches the request's URL, so it
				// must be set before display.
				holder.setImageUrl(image);

				// Passing "Full" makes the loader call onLoading, then onBitmapLoaded, on this
				// activity's callback.
				imageLoader.display(image, holder,typeBanner);
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * Full ads use onLoading and onBitmapLoaded; the two empty hooks belong to the small banner,
	 * and DeliverBitmap calls onBitmapReady too, so it must stay harmless here.
	 */
	private ImageLoader.LoadCallback imageCallback = new ImageLoader.LoadCallback() {

		@Override
		public void onLoading(ImageViewHolder holder) {
			holder.getImageView().setVisibility(View.GONE);
			holder.getProgressBar().setVisibility(View.VISIBLE);

		}

		@Override
		public void onBitmapLoaded(ImageViewHolder holder, Bitmap bitmap) {
			holder.getImageView().setVisibility(View.VISIBLE);
			holder.getImageView().setImageBitmap(bitmap);
			holder.getProgressBar().setVisibility(View.GONE);
			// The image becomes clickable only once a bitmap is shown.
			holder.getImageView().setOnClickListener(AdsActivity.this);
		}

		@Override
		public void onLoadFailed(ImageViewHolder holder) {

		}

		@Override
		public void onBitmapReady(ImageViewHolder holder, Bitmap bitmap) {
			
		}
	};

	/**
	 * Holds a single drawable under the empty state set, which matches every state, so the
	 * background does not change on press.
	 */
	private StateListDrawable createStateBackground(int color, float radius,
			int width, int strokeColor) {
		StateListDrawable sld = new StateListDrawable();
		GradientDrawable background = createBackground(color, radius, width,
				strokeColor);
		sld.addState(new int[] {}, background);
		return sld;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ads);

		rootView = findViewById(R.id.rootView);
		titleView = (TextView) findViewById(R.id.name);
		titleView.setTypeface(FontLoader.getInstance(this).righteous);

		contentView = (TextView) findViewById(R.id.content);
		contentView.setTypeface(FontLoader.getInstance(this).openSans);

		downloadButton = (Button) findViewById(R.id.download);
		downloadButton.setOnClickListener(this);

		closeButton = (Button) findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);
		// Without the "data" extra the layout stays empty.
		if (getIntent().hasExtra("data")) {
			String ads = getIntent().getStringExtra("data");
			populate(ads);
		}

	}

	private int linkType(String link) {

		if (link.startsWith("http://") || link.startsWith("https://")) {
			return 1;
		}
		return 2;
	}
}
