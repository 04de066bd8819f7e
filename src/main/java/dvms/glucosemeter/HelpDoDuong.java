/*
 * Shows a fixed help text in the shared info layout, together with a bottom banner ad and a small
 * ad that can be dismissed. onCreate sets the language before inflating, fills the title and
 * message from string resources, attaches the banner to the scroll view and wires the top bar back
 * arrow; setupAds then starts the small ad. The banner kept in adView is paused, resumed and
 * destroyed along with the activity, and the options menu opens the About screen.
 */
package dvms.glucosemeter;

import ads.lib.AdsSmall;
import ads.lib.AdsSmall.AdLoadedListener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import dvms.glucosemeter.http.AppUtils;

public class HelpDoDuong extends Activity {
	// content view
	private ImageView backButton;
	private ImageView menuButton;
	private AdsSmall smallAds;
	private Button closeButton;

	private ScrollView scrollView;
	private AdView adView;

	/**
	 * The top bar back arrow behaves like the system back key.
	 */
	private OnClickListener backClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	/**
	 * The locale is set before loadAd so the ad is requested in the app's language. The close
	 * button is shown and wired only once the ad reports that it has loaded.
	 */
	public void setupAds() {
		closeButton = (Button) findViewById(R.id.ad_btn_close);
		smallAds = (AdsSmall) findViewById(R.id.ads_small);
		smallAds.setLang(AppUtils.getLocaleCode());
		smallAds.loadAd();
		smallAds.setAdsLoaded(new AdLoadedListener() {

			@Override
			public void onAdLoaded() {
				closeButton.setVisibility(View.VISIBLE);
				closeButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The button hides at once, but the ad itself is hidden only when the
						// slide-out animation ends, so the animation stays visible while it plays.
						v.setVisibility(View.GONE);
						Animation anim = AnimationUtils.loadAnimation(
								HelpDoDuong.this, R.anim.anim_bottom_out);
						anim.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								smallAds.setVisibility(View.GONE);
							}
						});
						smallAds.startAnimation(anim);
					}
				});
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// init multiple language
		AppUtils.initLanguage(this);
		setContentView(R.layout.info);
		
		// Bind control and show help message
		TextView title = (TextView) findViewById(R.id.info_title);
		TextView message = (TextView) findViewById(R.id.info_content);
		title.setText(getString(R.string.title_helpDoDuong));
		message.setText(getString(R.string.content_helpDoDuong));

		scrollView = (ScrollView) findViewById(R.id.scroll);
		// setupAdView returns the banner it set up; keeping it in adView lets the lifecycle
		// methods below pause, resume and destroy it.
		adView = AppUtils.setupAdView(this, findViewById(R.id.adView),
				scrollView);
		backButton = (ImageView) findViewById(R.id.topbar_back);
		menuButton = (ImageView) findViewById(R.id.topbar_menu);
		// This screen has no menu button in its top bar, so only the back arrow is shown.
		menuButton.setVisibility(View.GONE);
		backButton.setOnClickListener(backClickListener);
		setupAds();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.about, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each lifecycle method guards against adView being null, since its value comes from
		// setupAdView.
		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Only the About item is handled here; any other item goes to the superclass.
		if (id == R.id.about) {
			Intent intent = new Intent(this, About.class);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}
}
